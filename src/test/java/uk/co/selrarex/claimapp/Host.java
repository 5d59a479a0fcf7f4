package uk.co.selrarex.claimapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import uk.co.selrarex.emap.library.network.NetworkService;

/** Does the host's part in tests: runs started services, waits for background work. */
public final class Host {

    /**
     * Static helpers only.
     */
    private Host() {
    }

    public static void idleMain() {
        // Runs every task now due on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs each NetworkService command the app has started, as Android would, and delivers the
     * results; returns the other services' intents.
     */
    public static List<Intent> runNetworkCommands() {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> others = new ArrayList<Intent>();
        // Lets the main thread finish its clicks first, so the commands they start are in the
        // queue.
        idleMain();
        Intent intent;
        // Robolectric records started services without running them; each call takes the next one
        // off the list.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (NetworkService.class.getName().equals(intent.getComponent().getClassName())) {
                // Destroyed after each intent, as Android does when an IntentService's queue runs
                // dry.
                runIntentService(NetworkService.class, intent).destroy();
            } else {
                others.add(intent);
            }
        }
        // Handles what the commands posted to the main thread, so dialogs can be checked on
        // return.
        idleMain();
        return others;
    }

    /** Starts an IntentService as Android would and waits until its worker has handled the intent. */
    public static <T extends IntentService> ServiceController<T> runIntentService(Class<T> type, Intent intent) {
        // Flags 0 and start id 1; onStartCommand only queues the intent on the service's worker
        // looper.
        ServiceController<T> service = Robolectric.buildService(type, intent).create().startCommand(0, 1);
        // The worker looper is a private IntentService field, read by reflection; idling it runs
        // onHandleIntent.
        Looper looper = ReflectionHelpers.getField(service.get(), "mServiceLooper");
        shadowOf(looper).idle();
        return service;
    }

    /** Idles the main looper until the condition holds (background threads post their results). */
    public static void waitFor(BooleanSupplier condition) {
        // Ten seconds in all, checking every 20 ms, so background threads get time to post.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idleMain();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog has been shown; a dialog without a message gives "null".
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Presses the latest dialog's positive button; the dialog handles it on the main looper. */
    public static void pressDialogOk() {
        // Throws if no dialog has been shown yet.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleMain();
    }

    /**
     * The device's media provider, which SDK 35 asks to scan a file:// camera output of an app
     * targeting SDK 19 before it starts the camera; Robolectric has none.
     */
    public static void installMediaScanner() {
        // Registered under the MediaStore authority, so resolver calls for it reach MediaScanner.
        Robolectric.buildContentProvider(MediaScanner.class).create(android.provider.MediaStore.AUTHORITY);
    }

    public static class MediaScanner extends android.content.ContentProvider {
        @Override
        public android.os.Bundle call(String method, String path, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.fromFile(new java.io.File(path)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection,
                String[] args, String order) {
            return null;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection,
                String[] args) {
            return 0;
        }
    }

    /** Types the credentials on the login screen and presses Log in. */
    public static uk.co.selrarex.claimapp.ui.activity.ClaimsLoginActivity logIn(String email, String password) {
        uk.co.selrarex.claimapp.ui.activity.ClaimsLoginActivity activity = Robolectric.buildActivity(
                uk.co.selrarex.claimapp.ui.activity.ClaimsLoginActivity.class).setup().get();
        ((android.widget.EditText) activity.findViewById(R.id.login)).setText(email);
        ((android.widget.EditText) activity.findViewById(R.id.password)).setText(password);
        android.view.ViewGroup root = activity.findViewById(R.id.login_root_container);
        // Every button that is a direct child of the root is pressed; nested ones are not reached.
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof android.widget.Button) {
                root.getChildAt(i).performClick();
            }
        }
        // Runs what the click posted, such as a dialog.
        idleMain();
        return activity;
    }

    /** Each broadcast sent so far that carries this extra named this app's package, so no other app hears it. */
    public static void assertKeptInTheApp(String extra) {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // Broadcasts without the extra are not checked, and none sent at all passes.
            if (sent.hasExtra(extra)) {
                org.junit.Assert.assertEquals(extra, app.getPackageName(), sent.getPackage());
            }
        }
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
