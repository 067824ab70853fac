/*
 * Second login step: reads the phone number that LoginActivity passed in, takes a four-character
 * OTP and posts both to the verify endpoint. submitOTP validates the input and calls verifyOTP. A
 * reply with error false sets the session's login flag, opens MainActivity and finishes this
 * screen. An error reply or a failure shows a toast and leaves the user here to try again.
 */
package com.oblavo.whatswhat.activity.otp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.oblavo.whatswhat.R;
import com.oblavo.whatswhat.activity.MainActivity;
import com.oblavo.whatswhat.api.ApiClient;
import com.oblavo.whatswhat.api.ApiService;
import com.oblavo.whatswhat.helper.SessionManager;
import com.oblavo.whatswhat.model.LoginResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class VerificationActivity extends AppCompatActivity {

    EditText editTextOTP;
    /**
     * Taken from the "phone_number" extra in onCreate. It is null if the activity was started
     * without that extra.
     */
    String  phoneNumber;
    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);
        session = new SessionManager(getApplicationContext());
        // Inside activity_verification, the OTP field uses the id editTextPhoneNumberRegistration.
        editTextOTP = (EditText)findViewById(R.id.editTextPhoneNumberRegistration);
        Intent intent = getIntent();
        // The key must match the one LoginActivity uses in putExtra.
        phoneNumber = intent.getStringExtra("phone_number");
    }
    /**
     * Called from the layout's onClick, hence the public View parameter. An empty OTP or one of
     * the wrong length is rejected.
     */
    public void submitOTP(View view)
    {
        // Reset errors.
        editTextOTP.setError(null);

        String otp = editTextOTP.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid OTP
        if (TextUtils.isEmpty(otp) || !isOTPNumberValid(otp)) {
            editTextOTP.setError(getString(R.string.error_invalid_OTP));
            focusView = editTextOTP;
            cancel = true;
        }

        // focusView is always set when cancel is true, because the single check sets both.
        if (cancel) {
            focusView.requestFocus();
        } else {
            verifyOTP(otp);
        }
    }

    /**
     * The dialog is created per call and captured by the callback. Every branch that reaches the
     * error check dismisses it, as does onFailure.
     */
    private void verifyOTP(String otp)
    {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // Sends the stored phone number together with the OTP, so both have to belong to the same
        // registration request.
        Call<LoginResponse> call = apiService.verifyUserOtp(phoneNumber,otp);

        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                // Like LoginActivity, a reply without a body (a non-2xx status) is a failure, and
                // the error flag must not be null.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                Boolean error  = response.body().getError();

                // Any reply with error false counts as verified. error_code is not read here,
                // unlike in LoginActivity.
                if(!error)
                {
                    progressDialog.dismiss();
                    // Setting the flag before leaving means LoginActivity's onCreate skips
                    // straight to MainActivity on later launches.
                    session.setLogin(true);
                    Toast.makeText(VerificationActivity.this, "Welcome",Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(VerificationActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
                else
                {
                    progressDialog.dismiss();
                    // A rejected OTP keeps the screen open, so the user can correct the code and
                    // submit again.
                    Toast.makeText(VerificationActivity.this, "Error",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(VerificationActivity.this, "Try Again. failure",Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Exactly four characters: "1234" passes, while "123" and "12345" fail. Digits are not
     * enforced.
     */
    private boolean isOTPNumberValid(String otp) {
        return otp.length() == 4 ;
    }
}
