/*
 * Robolectric checks of what the launcher opens. launch reads the package's launch intent, asserts
 * that it names LoginActivity, and then builds that activity through setup. One test expects the
 * phone-number form with its hint, its submit button and an "Example login" button. The other test
 * stores a login first and expects LoginActivity to finish after starting MainActivity.
 */
package com.oblavo.whatswhat;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.oblavo.whatswhat.activity.MainActivity;
import com.oblavo.whatswhat.activity.otp.LoginActivity;
import com.oblavo.whatswhat.helper.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private LoginActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Checking the component first makes both tests fail plainly if the manifest's launcher
        // changes, instead of testing an activity users never see first.
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
    }

    @Test
    public void launcherShowsNumberFieldAndButtons() {
        LoginActivity activity = launch();

        assertFalse(activity.isFinishing());
        EditText number = (EditText) activity.findViewById(R.id.editTextPhoneNumberRegistration);
        assertTrue(number.isShown());
        assertEquals("Phone number", number.getHint().toString());
        assertTrue(activity.findViewById(R.id.buttonSubmitPhoneNumber).isShown());
        LinearLayout screen = (LinearLayout) number.getParent();
        // getChildAt(2) depends on layout order: the number field's parent must hold the example
        // button as its third child.
        assertEquals("Example login", ((Button) screen.getChildAt(2)).getText().toString());
    }

    @Test
    public void savedSessionGoesStraightToMain() {
        // The session is written before launch because LoginActivity already acts on it while
        // setup runs.
        new SessionManager(RuntimeEnvironment.getApplication()).setLogin(true);

        LoginActivity activity = launch();

        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
