/*
 * Checks the start screen in Robolectric: where its three buttons lead, and when it skips straight
 * to the splash screen. Each test builds ClaimsStartActivity, then reads the class of the next
 * started activity and whether the start screen is finishing. A saved login state, or both token
 * extras in the launch intent, send the screen to SplashScreenActivity; the tests read back what
 * PreferenceHelper stored.
 */
package uk.co.selrarex.claimapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uk.co.selrarex.claimapp.ui.activity.ClaimsLoginActivity;
import uk.co.selrarex.claimapp.ui.activity.ClaimsStartActivity;
import uk.co.selrarex.claimapp.ui.activity.SplashScreenActivity;
import uk.co.selrarex.claimapp.ui.activity.TermsAndConditionActivity;
import uk.co.selrarex.claimapp.utils.PreferenceHelper;
import uk.co.selrarex.emap.library.appinterface.auth.RegistrationActivity;

/** Job 1: the launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * The application context reaches the same shared preferences storage that the activities
     * write through PreferenceHelper.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void buttonsLeadToLoginSignUpAndTerms() {
        ClaimsStartActivity activity = Robolectric.buildActivity(ClaimsStartActivity.class).setup().get();
        Button login = activity.findViewById(R.id.start_login_btn);
        assertEquals("Log in", login.getText().toString());

        // Each getNextStartedActivity call takes one recorded start off the queue, so every press
        // is followed by its own check.
        activity.findViewById(R.id.start_signup_btn).performClick();
        assertEquals(RegistrationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.start_termscons_btn).performClick();
        assertEquals(TermsAndConditionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Sign up and the terms button leave the start screen open; only Log in finishes it, as
        // the check after the login press confirms.
        assertFalse(activity.isFinishing());
        login.performClick();
        assertEquals(ClaimsLoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedLoginGoesStraightToSplash() {
        // The state must be saved before the activity is built, because the redirect is checked
        // straight after setup.
        PreferenceHelper.saveAuthState(context, true);
        ClaimsStartActivity activity = Robolectric.buildActivity(ClaimsStartActivity.class).setup().get();
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tokensFromAnotherAppAreStoredAndCountAsLogin() {
        // The second extra is named "OAUTH_TOKEN", but the asserts below show it is stored as the
        // OAuth secret.
        Intent intent = new Intent(context, ClaimsStartActivity.class)
                .putExtra("TOKEN", "token-1").putExtra("OAUTH_TOKEN", "secret-1");
        ClaimsStartActivity activity = Robolectric.buildActivity(ClaimsStartActivity.class, intent).setup().get();
        assertEquals("token-1", PreferenceHelper.getToken(context));
        assertEquals("secret-1", PreferenceHelper.getOAuthSecret(context));
        assertTrue(PreferenceHelper.isLogin(context));
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlyOneOfTheTwoExtrasIsNoLogin() {
        // With only the token extra, the screen stays open and the login state stays false.
        Intent intent = new Intent(context, ClaimsStartActivity.class).putExtra("TOKEN", "token-1");
        ClaimsStartActivity activity = Robolectric.buildActivity(ClaimsStartActivity.class, intent).setup().get();
        assertFalse(PreferenceHelper.isLogin(context));
        assertFalse(activity.isFinishing());
    }
}
