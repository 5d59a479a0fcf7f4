/*
 * Drives the sign-up, login, password-reset and auth-broadcast flows through their real screens
 * against an ApiServer that is started before each test and stopped after it. The screens send
 * requests as started NetworkService commands; Host.runNetworkCommands runs those commands and
 * delivers their results. The checks then read the latest dialog message, the stored preferences,
 * and the server's accounts and outbox. Tests of input mistakes stop before any request and assert
 * that no service was started.
 */
package uk.co.selrarex.claimapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.selrarex.claimapp.Host.idleMain;
import static uk.co.selrarex.claimapp.Host.latestDialogMessage;
import static uk.co.selrarex.claimapp.Host.logIn;
import static uk.co.selrarex.claimapp.Host.pressDialogOk;
import static uk.co.selrarex.claimapp.Host.runNetworkCommands;
import static uk.co.selrarex.claimapp.Host.string;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import apiserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import uk.co.selrarex.claimapp.Host;
import uk.co.selrarex.claimapp.R;
import uk.co.selrarex.claimapp.ui.activity.ClaimsLoginActivity;
import uk.co.selrarex.claimapp.ui.activity.ClaimsStartActivity;
import uk.co.selrarex.claimapp.ui.activity.SplashScreenActivity;
import uk.co.selrarex.claimapp.utils.PreferenceHelper;
import uk.co.selrarex.emap.library.appinterface.auth.RegistrationActivity;

/** Jobs 2 to 5: sign up, log in, reset password, auth broadcasts, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private static final String EMAIL = "jane.doe@example.com";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set in startServer before each test and stopped in stopServer after it.
     */
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Fills every registration field except the postcode, which is fixed to a valid value. It
     * returns the screen without pressing Register, so each test decides when, and whether, to
     * submit.
     */
    private static RegistrationActivity fillRegistration(String first, String last, String reg, String model,
            String email) {
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        type(activity, R.id.firstname, first);
        type(activity, R.id.surname, last);
        type(activity, R.id.car_reg, reg);
        type(activity, R.id.car_name, model);
        type(activity, R.id.postcode, "LS1 1AA");
        type(activity, R.id.email, email);
        return activity;
    }

    @Test
    public void signUpCreatesTheAccountAndTheSuccessDialogClosesTheScreen() {
        RegistrationActivity activity = fillRegistration("Jane", "Doe", "AB12 CDE", "Ford Focus", EMAIL);
        // The press only starts a NetworkService command; nothing reaches the server until
        // runNetworkCommands runs it.
        activity.findViewById(R.id.registration).performClick();
        runNetworkCommands();

        assertEquals(string(R.string.dialog_registration), latestDialogMessage());
        // The server stored the registration number from the form. It also chose the password, and
        // its first outbox message must contain it.
        assertEquals("AB12 CDE", server.account(EMAIL).vrn);
        assertTrue(server.outbox().get(0).text.contains(server.account(EMAIL).password));
        // Pressing OK on the success dialog is what finishes the registration screen.
        pressDialogOk();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signUpTwiceShowsTheServersMessage() {
        // The account already exists, so the server refuses the form and its own text appears in
        // the dialog; the screen then stays open.
        server.addAccount(EMAIL, "secret12", "AB12 CDE");
        RegistrationActivity activity = fillRegistration("Jane", "Doe", "AB12 CDE", "Ford Focus", EMAIL);
        activity.findViewById(R.id.registration).performClick();
        runNetworkCommands();

        assertEquals("An account with this email address already exists", latestDialogMessage());
        pressDialogOk();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void eachRegistrationFieldIsCheckedInTurn() {
        // A 101-character surname, which is expected to fail the last-name check.
        String longName = new String(new char[101]).replace('\0', 'a');
        // Each row holds the first name, surname, registration, model, email and expected error
        // string id. In each row the fields before the broken one are valid, so every check is
        // reached in turn.
        Object[][] cases = {
                {"", "Doe", "AB12", "Focus", EMAIL, R.string.dialog_non_valid_first_name},
                {"Jane<", "Doe", "AB12", "Focus", EMAIL, R.string.dialog_non_valid_first_name},
                {"Jane", longName, "AB12", "Focus", EMAIL, R.string.dialog_non_valid_last_name},
                {"Jane", "Doe", "AB12", " ", EMAIL, R.string.dialog_non_valid_model},
                {"Jane", "Doe", "AB12 CDE FGH IJKL", "Focus", EMAIL, R.string.dialog_non_valid_vrn},
                {"Jane", "Doe", "AB12", "Focus", "jane.example.com", R.string.dialog_non_valid_email},
        };
        for (Object[] c : cases) {
            RegistrationActivity activity = fillRegistration((String) c[0], (String) c[1], (String) c[2],
                    (String) c[3], (String) c[4]);
            activity.findViewById(R.id.registration).performClick();
            // Only the main looper is idled, because a refused form should start no command.
            idleMain();
            assertEquals(string((Integer) c[5]), latestDialogMessage());
        }
        // No row may have started a NetworkService command.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void signUpWithoutConnectionSaysSo() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network reported, the dialog shows the no-connection text and the server
        // never gets the account.
        shadowOf(manager).setActiveNetworkInfo(null);
        fillRegistration("Jane", "Doe", "AB12 CDE", "Ford Focus", EMAIL).findViewById(R.id.registration).performClick();
        runNetworkCommands();
        assertEquals(string(R.string.dialog_no_connection_msg), latestDialogMessage());
        assertNull(server.account(EMAIL));
    }

    @Test
    public void logInWithTheNewAccountStoresTheTokenOpensTheSplashAndTheNextLaunchSkipsLogin() {
        fillRegistration("Jane", "Doe", "AB12 CDE", "Ford Focus", EMAIL).findViewById(R.id.registration).performClick();
        runNetworkCommands();
        // The password is read from the server record that the registration just created.
        ClaimsLoginActivity activity = logIn(EMAIL, server.account(EMAIL).password);
        // This second run executes the command that the login screen started.
        runNetworkCommands();

        assertTrue(PreferenceHelper.isLogin(context));
        assertNotNull(PreferenceHelper.getToken(context));
        assertNotNull(PreferenceHelper.getOAuthSecret(context));
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Every broadcast so far that carries a "Token" extra must name this app's package.
        Host.assertKeptInTheApp("Token");

        // A new start screen now goes straight to the splash screen, because the login state was
        // stored.
        ClaimsStartActivity relaunch = Robolectric.buildActivity(ClaimsStartActivity.class).setup().get();
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(relaunch).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginMistakesAreShownAndNothingIsSent() {
        // logIn builds a new login screen on each call. The empty email and the malformed one are
        // refused on the device, with different messages.
        logIn("", "secret12");
        assertEquals(string(R.string.error_msg_empty_field), latestDialogMessage());
        logIn("jane.example.com", "secret12");
        assertEquals(string(R.string.dialog_not_valid_credentials), latestDialogMessage());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        server.addAccount(EMAIL, "secret12", "AB12 CDE");
        ClaimsLoginActivity activity = logIn(EMAIL, "wrong123");
        runNetworkCommands();
        // The server's text is shown, and neither a login state nor a next screen is set.
        assertEquals("Wrong email or password", latestDialogMessage());
        assertFalse(PreferenceHelper.isLogin(context));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void accountWithoutCarIsWarned() {
        // An empty vehicle registration gives an account without a car; login then warns the user
        // and stores no login.
        server.addAccount(EMAIL, "secret12", "");
        ClaimsLoginActivity activity = logIn(EMAIL, "secret12");
        runNetworkCommands();
        assertEquals(string(R.string.dialog_has_not_car), latestDialogMessage());
        assertFalse(PreferenceHelper.isLogin(context));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void staleClockOffsetIsReplacedFromTheServersDateAndTheLoginRetried() {
        // A stale one-hour offset, 60 * 60 * 1000 ms, is stored first. A successful login with the
        // offset ending under five minutes shows it was recomputed from the server's date.
        PreferenceHelper.setOffsetWithServerTime(context, 60 * 60 * 1000L);
        server.addAccount(EMAIL, "secret12", "AB12 CDE");
        logIn(EMAIL, "secret12");
        runNetworkCommands();
        assertTrue(PreferenceHelper.isLogin(context));
        assertTrue(Math.abs(PreferenceHelper.getOffsetWithServerTime(context)) < 5 * 60 * 1000L);
    }

    private static void touchResetIcon(ClaimsLoginActivity activity) {
        EditText password = activity.findViewById(R.id.password);
        // The touch point is 4 px inside the right padding, at the field's right end, and at the
        // field's vertical middle. Only an ACTION_DOWN is sent.
        int x = password.getWidth() - password.getPaddingRight() - 4;
        int y = password.getHeight() / 2;
        long now = SystemClock.uptimeMillis();
        password.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        idleMain();
    }

    @Test
    public void resetIconMailsANewPassword() {
        server.addAccount(EMAIL, "secret12", "AB12 CDE");
        ActivityController<ClaimsLoginActivity> screen = Robolectric.buildActivity(ClaimsLoginActivity.class).setup();
        type(screen.get(), R.id.login, EMAIL);
        touchResetIcon(screen.get());
        // recreate destroys and rebuilds the activity, and the dialog found afterwards must still
        // hold the typed email.
        screen.recreate(); // the device turns with the dialog open
        idleMain();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(EMAIL, ((EditText) dialog.findViewById(R.id.forgot_pwd_email)).getText().toString());
        pressDialogOk();
        runNetworkCommands();

        assertEquals(string(R.string.dialog_reset_password_msg), latestDialogMessage());
        // The password has changed, and the new one was mailed.
        assertFalse("secret12".equals(server.account(EMAIL).password));
        assertTrue(server.outbox().get(0).text.contains(server.account(EMAIL).password));
    }

    @Test
    public void resetWithAnInvalidEmailIsRefusedBeforeSending() {
        ClaimsLoginActivity activity = Robolectric.buildActivity(ClaimsLoginActivity.class).setup().get();
        activity.findViewById(R.id.login_root_container).setPadding(100, 48, 100, 0); // the field off the left edge
        // The layout is idled after the padding change, so the touch uses the field's new position
        // and size.
        idleMain();
        type(activity, R.id.login, "jane");
        touchResetIcon(activity);
        // OK is pressed on the reset dialog holding "jane", which must be refused without starting
        // a service.
        pressDialogOk();
        idleMain();
        assertEquals(string(R.string.dialog_not_valid_email_msg), latestDialogMessage());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void resetForAnUnknownEmailShowsTheServersMessage() {
        ClaimsLoginActivity activity = Robolectric.buildActivity(ClaimsLoginActivity.class).setup().get();
        type(activity, R.id.login, EMAIL);
        touchResetIcon(activity);
        pressDialogOk();
        runNetworkCommands();
        // No account was added, so the server's message for an unknown address is shown.
        assertEquals("There is no account with this email address", latestDialogMessage());
    }

    @Test
    public void authBroadcastsLogInAndOut() {
        // The auth broadcast stores "Token" as the token and "Secret_key" as the OAuth secret, and
        // marks the app as logged in. Idling delivers it.
        context.sendBroadcast(new Intent("uk.co.selrarex.auth").putExtra("Token", "t-1").putExtra("Secret_key", "s-1"));
        idleMain();
        assertTrue(PreferenceHelper.isLogin(context));
        assertEquals("t-1", PreferenceHelper.getToken(context));
        assertEquals("s-1", PreferenceHelper.getOAuthSecret(context));

        // The logout broadcast clears the login state and the token.
        context.sendBroadcast(new Intent("uk.co.selrarex.auth.logout"));
        idleMain();
        assertFalse(PreferenceHelper.isLogin(context));
        assertNull(PreferenceHelper.getToken(context));
    }
}
