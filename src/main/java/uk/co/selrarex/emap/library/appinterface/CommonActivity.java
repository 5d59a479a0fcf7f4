package uk.co.selrarex.emap.library.appinterface;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.io.File;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uk.co.selrarex.emap.library.AppResultReceiver;
import uk.co.selrarex.emap.library.R;
import uk.co.selrarex.emap.library.network.utils.Logger;

/**
 * Base activity of the library.
 * Contains next methods:
 * - method of preparation of email with logs and information about device and open client for sending this message
 * - init Receiver method
 * - base functionality of callback from receiver
 */
public class CommonActivity extends FragmentActivity {

    protected AppResultReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeActivity();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        processPressOnMenu(item.getItemId());
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dropping the receiver on pause means callbacks arriving while paused find no receiver;
        // subclasses must call initReceiver again after resuming.
        receiver = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Use this method to add additional effect on options menu press
     * @param item
     */
    protected void processPressOnMenu(int item) {

    }

    /**
     * Initialized receiver on callback from server.
     *
     * The receiver is dropped in onPause.
     *
     * @param receiver Representative of subscriber
     */
    protected void initReceiver(AppResultReceiver.Receiver receiver) {
        // Only the first call creates a receiver; later subscribers are ignored until onPause
        // clears it.
        if (this.receiver == null) {
            this.receiver = new AppResultReceiver(new Handler(), receiver);
        }
    }

    /**
     * Allow to send logs to some email, if we do not have any other way to analyze issues
     */
    protected void collectLogs() {
        String appVersion = null;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int appCode = pInfo.versionCode;
            appVersion = pInfo.versionName;
            // Code and name are joined with no separator, so code 12 and name "1.3" log as
            // "121.3".
            Logger.d("App version: " + appCode + appVersion, this);
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the version stays null and the mail subject shows "build v. null".
            Logger.e(e, "Failed to get version name", this);
        }
        // Device info is written to the log before sending so it ends up in the attached file.
        setPhoneInfo();
        sendLogs(appVersion);
    }

    private class RenameFileAsyncTask extends AsyncTask<String, Void, String> {

        private String version;

        public void setVersion(String version) {
            this.version = version;
        }

        @Override
        protected String doInBackground(String... unused) {
            // Returns a fixed name; the argument given to execute is not read.
            String logPath =  "emap_log.txt";

            return logPath;
        }

        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            String email = getString(R.string.developer_email);
            Date date = new Date(System.currentTimeMillis());
            String extraSubj = "Log from eTouch Mobile Android at %s, build v. %s";
            extraSubj = String.format(extraSubj, date.toString(), version);

            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, extraSubj);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Logs are attached as txt file to email");

            // getExternalCacheDir can return null, which concatenates to "null/eTouch_telematics".
            String extStorageDirectory = getExternalCacheDir() + "/eTouch_telematics";
            emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(extStorageDirectory, path)));
            // Request code 0 leads to onActivityResult, which logs the send whether or not a mail
            // was sent.
            startActivityForResult(Intent.createChooser(emailIntent, "Send logs to developer"), 0);
        }
    }

    protected void sendLogs(String version) {
        RenameFileAsyncTask renameFileAsyncTask = new RenameFileAsyncTask();
        renameFileAsyncTask.setVersion(version);
        renameFileAsyncTask.execute("emap_log.txt");
    }

    /**
     * Custom launcher for dialogs. Keeps dialogs in library
     *
     * @param title
     * @param message
     * @param listener
     */
    public void showAlertDialog(String title, String message, AlertDialogFragment.ActionAlertDialog listener) {
        // Create and show the dialog.
        AlertDialogFragment newFragment = AlertDialogFragment.newInstance(title, message, listener);
        newFragment.show(getSupportFragmentManager(), "AlertDialog");
    }

    /**
     * Simple template check for validation.
     * @param value
     * @return
     */
    protected boolean valid(String value) {
        boolean result = false;
        // Accepts one or more characters, none of which is <, >, / or &; the doubled backslash is
        // part of the class, so backslash is rejected as well. An empty string fails, and null
        // makes matcher throw.
        String regEx = "[^<>/\\&]+";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(value);
        if (matcher.matches()) {
            result = true;
        }
        return result;
    }

    /**
     *
     * This method fetches device information and prints it into logs
     */
    private void setPhoneInfo() {
        String info = "Device is " +
                android.os.Build.BRAND + File.separator +
                android.os.Build.DEVICE + File.separator +
                android.os.Build.MANUFACTURER + File.separator+
                android.os.Build.MODEL+ File.separator+
                android.os.Build.VERSION.SDK_INT;

        Logger.d(info, this);
    }

    protected void initializeActivity() {
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            // setDisplayOptions replaces every flag with DISPLAY_SHOW_HOME alone, clearing the
            // title and the other options. The setDisplayShowHomeEnabled call before it has no
            // lasting effect.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME);
        }
    }

    /*
     * Common callback for any receiver. Could use template methods for mild processing.
     */
    protected void notifyListeners() {

    }

    /**
     * Returns Settings.Secure.ANDROID_ID.
     */
    protected String getAndroidId() {
        return android.provider.Settings.Secure.getString(getContentResolver(),
                                                          android.provider.Settings.Secure.ANDROID_ID);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.i("Log is sent", this);
    }
}
