/*
 * Drives the phone-number login and code verification screens against the backend that WithBackend
 * provides. submitNumber and submitCode fill the field and press the button the way a user would.
 * Replies arrive asynchronously, so waitForStarted and waitForToast wait on the next started
 * intent or on the latest toast before anything is asserted. The tests cover these cases: a new
 * number through verification to a session, a repeat login that skips verification, input the app
 * refuses before sending, a number the backend refuses, an unreachable backend or a server error,
 * and the example login.
 */
package com.oblavo.whatswhat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.oblavo.whatswhat.activity.MainActivity;
import com.oblavo.whatswhat.activity.otp.LoginActivity;
import com.oblavo.whatswhat.activity.otp.VerificationActivity;
import com.oblavo.whatswhat.helper.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends WithBackend {

    /**
     * Built on the test application, the same context the activities run in, so isLoggedIn
     * reflects what the screens stored.
     */
    private final SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());

    private static LoginActivity submitNumber(String number) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editTextPhoneNumberRegistration)).setText(number);
        activity.findViewById(R.id.buttonSubmitPhoneNumber).performClick();
        return activity;
    }

    /**
     * VerificationActivity reuses the editTextPhoneNumberRegistration id for its code field. Its
     * submit button is that field's next sibling, which is why the click goes to getChildAt(1).
     */
    private static VerificationActivity submitCode(Intent intent, String code) {
        VerificationActivity activity = Robolectric.buildActivity(VerificationActivity.class, intent).setup().get();
        EditText field = (EditText) activity.findViewById(R.id.editTextPhoneNumberRegistration);
        field.setText(code);
        ((LinearLayout) field.getParent()).getChildAt(1).performClick();
        return activity;
    }

    private static Intent waitForStarted(Activity activity) throws InterruptedException {
        // peekNextStartedActivity leaves the intent queued while the wait runs.
        // getNextStartedActivity then removes it, so a later call sees only newer starts.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void waitForToast(String text) throws InterruptedException {
        // Only an exact match with the latest toast ends the wait, so an earlier toast with
        // different text cannot satisfy it.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void newNumberVerifiesItsCodeThenLogsInStraightAway() throws InterruptedException {
        String number = "9876543210";
        LoginActivity login = submitNumber(number);

        Intent verification = waitForStarted(login);
        assertEquals(VerificationActivity.class.getName(), verification.getComponent().getClassName());
        assertEquals(number, verification.getStringExtra("phone_number"));
        // The toast and the finishing LoginActivity show that the number was registered. There is
        // still no session until the code is verified.
        assertEquals("Welcome, Register Successfull.", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
        assertFalse(session.isLoggedIn());

        // backend.sms.lastCode returns the code the backend produced for this number, the one an
        // SMS would carry.
        VerificationActivity verify = submitCode(verification, backend.sms.lastCode(number));
        assertEquals(MainActivity.class.getName(), waitForStarted(verify).getComponent().getClassName());
        assertTrue(session.isLoggedIn());
        assertTrue(verify.isFinishing());

        // Clearing the session and sending the same number again checks that a verified number
        // goes straight to MainActivity without passing through VerificationActivity.
        session.setLogin(false);
        LoginActivity again = submitNumber(number);
        assertEquals(MainActivity.class.getName(), waitForStarted(again).getComponent().getClassName());
        assertTrue(session.isLoggedIn());
    }

    @Test
    public void badOrRefusedNumbersDoNotLogIn() throws InterruptedException {
        String error = RuntimeEnvironment.getApplication().getString(R.string.error_invalid_phone_number);
        // Both the empty and the five-digit number fail the app's own check. The field shows
        // error_invalid_phone_number and takes focus, and the absence of any dialog shows that no
        // request went out.
        for (String number : new String[]{"", "98765"}) {
            LoginActivity activity = submitNumber(number);
            EditText field = (EditText) activity.findViewById(R.id.editTextPhoneNumberRegistration);
            assertEquals(error, field.getError().toString());
            assertTrue(field.hasFocus());
            assertNull("nothing is sent", ShadowDialog.getLatestDialog());
        }

        // Ten characters pass the app's check, but the backend wants ten digits.
        LoginActivity refused = submitNumber("98765abcde");
        // The backend's refusal shows "Try Again" and starts no activity.
        waitForToast("Try Again");
        assertNull(shadowOf(refused).getNextStartedActivity());
        assertFalse(session.isLoggedIn());
    }

    @Test
    public void noBackendOrAServerErrorShowsFailure() throws Exception {
        pointAtNoBackend();
        LoginActivity activity = submitNumber("9876543210");
        // With no backend reachable the call fails, and the failure toast is shown.
        waitForToast("Try Again. failure");
        assertNull(shadowOf(activity).getNextStartedActivity());

        pointAtMissingScripts();
        // Toasts are reset between cases so that waitForToast cannot match the previous case's
        // identical text.
        ShadowToast.reset();
        LoginActivity refused = submitNumber("9876543210");
        waitForToast("Try Again. failure");
        // The dialog shown while sending must be dismissed once the failure arrives.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(refused).getNextStartedActivity());

        ShadowToast.reset();
        // A code sent with only the phone_number extra hits the same server error and leaves no
        // session.
        submitCode(new Intent().putExtra("phone_number", "9876543210"), "1234");
        waitForToast("Try Again. failure");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(session.isLoggedIn());
    }

    @Test
    public void badOrWrongCodeDoesNotLogIn() throws InterruptedException {
        String number = "9123456780";
        // Three digits fail the app's code check, so error_invalid_OTP is shown and nothing is
        // sent.
        VerificationActivity shortCode = submitCode(new Intent().putExtra("phone_number", number), "123");
        EditText field = (EditText) shortCode.findViewById(R.id.editTextPhoneNumberRegistration);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_invalid_OTP), field.getError().toString());
        assertNull("nothing is sent", ShadowDialog.getLatestDialog());

        Intent verification = waitForStarted(submitNumber(number));
        // The wrong code is chosen against the real one so it never matches by chance: 1111, or
        // 2222 when 1111 was the code sent.
        String wrong = backend.sms.lastCode(number).equals("1111") ? "2222" : "1111";
        VerificationActivity wrongCode = submitCode(verification, wrong);
        waitForToast("Error");
        assertNull(shadowOf(wrongCode).getNextStartedActivity());
        assertFalse(session.isLoggedIn());
    }

    @Test
    public void exampleLoginOpensMainWithoutSession() {
        // The third child of the number field's layout is the example login. It opens MainActivity
        // directly and stores no login.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View field = activity.findViewById(R.id.editTextPhoneNumberRegistration);
        ((LinearLayout) field.getParent()).getChildAt(2).performClick();

        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(session.isLoggedIn());
    }
}
