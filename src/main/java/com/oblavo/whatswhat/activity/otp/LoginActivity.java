/*
 * Collects a phone number, checks that it is ten characters long and posts it to the register
 * endpoint through ApiService. The reply decides which screen opens next. onCreate sends a session
 * that is already logged in straight to MainActivity, then wires the button to smsVerification,
 * which validates the input and calls requestOTP. If the reply has no error, error_code 1 logs the
 * session in and opens MainActivity, and any other code opens VerificationActivity with the number
 * in the "phone_number" extra. A spinner dialog stays up while the request runs, and the callbacks
 * dismiss it.
 */
package com.oblavo.whatswhat.activity.otp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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

public class LoginActivity extends AppCompatActivity {

    EditText editText;
    Button submitNumber;
    /**
     * Built from the application context in onCreate. Its login flag decides whether this screen
     * is skipped, and requestOTP sets it when the reply carries error_code 1.
     */
    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);


        editText = (EditText) findViewById(R.id.editTextPhoneNumberRegistration);
        submitNumber = (Button) findViewById(R.id.buttonSubmitPhoneNumber);
        session = new SessionManager(getApplicationContext());

        // finish removes this screen from the back stack, so Back from MainActivity does not
        // return here. The code below still runs and attaches the listener to an activity that is
        // finishing.
        if (session.isLoggedIn()) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }

        submitNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                smsVerification();
            }
        });
    }


    /**
     * Both checks below set the same error text, so an empty field and a number of the wrong
     * length look the same to the user. Only input that passes both reaches requestOTP.
     */
    public void smsVerification()
    {
        // Reset errors.
        editText.setError(null);

        String phoneNumber = editText.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid phone number.
        if (!TextUtils.isEmpty(phoneNumber) && !isPhoneNumberValid(phoneNumber)) {
            editText.setError(getString(R.string.error_invalid_phone_number));
            focusView = editText;
            cancel = true;
        }

        // Check for a non-empty phone_number.
        if (TextUtils.isEmpty(phoneNumber)) {
            editText.setError(getString(R.string.error_invalid_phone_number));
            focusView = editText;
            cancel = true;
        }

        // focusView is set in every branch that sets cancel, so it is never null here.
        if (cancel) {
            focusView.requestFocus();
        } else {
            requestOTP(phoneNumber);
        }
    }

    /**
     * Number is final because the anonymous callback captures it. On Android, Retrofit's enqueue
     * runs the callbacks on the main thread, so they can show toasts and start activities
     * directly.
     */
    private void requestOTP(final String Number)
    {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        ApiService apiservice = ApiClient.getClient().create(ApiService.class);

        Call<LoginResponse> call = apiservice.loginUser(Number);

        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                Log.d("LoginActivity"," phone number : "+Number);
                // body() is null for a non-2xx reply, which is handled as a failure. error and
                // error_code are unboxed below and must not be null.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                final Boolean error = response.body().getError();
                final String error_msg = response.body().getErrorMsg();
                final Integer error_code = response.body().getError_code();
                Log.d("LoginActivity"," error : "+error);
                Log.d("LoginActivity"," error_msg : "+error_msg);
                progressDialog.dismiss();
                // error false with error_code 1 logs the session in directly, with no OTP step.
                // Any other code, for example 0, hands the number to VerificationActivity, which
                // reads it back from the "phone_number" extra.
                if(!error)
                {
                    if(error_code==1)
                    {
                        session.setLogin(true);
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    else
                    {
                        Toast.makeText(LoginActivity.this, "Welcome, Register Successfull.",Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(LoginActivity.this, VerificationActivity.class);
                        intent.putExtra("phone_number",Number);
                        startActivity(intent);
                        finish();
                    }

                }
                else
                {
                        // The server answered with error true. Nothing else changes, and the user
                        // can submit again from the same screen.
                        Toast.makeText(LoginActivity.this, "Try Again",Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                }

            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                // Reached on a network failure and also from onResponse when the reply has no
                // body.
                progressDialog.dismiss();
                Toast.makeText(LoginActivity.this, "Try Again. failure",Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Only the length is tested, so any ten characters pass, digits or not. For example
     * "9876543210" passes and "98765" fails.
     */
    private boolean isPhoneNumberValid(String phoneNumber) {
        return phoneNumber.length() == 10 ;
    }

    /**
     * Opens MainActivity without touching the session and without finishing this screen. The View
     * parameter fits a layout onClick attribute.
     */
    public void exampleLogin(View view)
    {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

}
