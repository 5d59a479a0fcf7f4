/*
 * Abstract login screen: onCreate stores the device's ANDROID_ID, and each onResume registers the
 * result receiver and binds the login and password fields. onLogin validates the input, starts a
 * LoginCommand and shows a progress dialog. Replies arrive in onReguestSucceed or onReguestFailed,
 * which dismiss that dialog and hand results or error codes to the subclass hooks. Touching the
 * password field's right drawable opens ResetPasswordDialogs, whose command reports through the
 * same receiver. This class never calls setContentView, so a subclass must set a layout holding
 * R.id.login and R.id.password before onResume.
 */
package uk.co.selrarex.emap.library.appinterface.auth;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import uk.co.selrarex.emap.library.AppResultReceiver;
import uk.co.selrarex.emap.library.PreferenceHelper;
import uk.co.selrarex.emap.library.R;
import uk.co.selrarex.emap.library.appinterface.AlertDialogFragment;
import uk.co.selrarex.emap.library.appinterface.CommonActivity;
import uk.co.selrarex.emap.library.network.NetworkConsts;
import uk.co.selrarex.emap.library.network.commands.LoginCommand;
import uk.co.selrarex.emap.library.network.commands.ResetPasswordCommand;
import uk.co.selrarex.emap.library.network.utils.App;
import uk.co.selrarex.emap.library.network.utils.Logger;

@SuppressLint("ValidFragment")
public abstract class LoginActivity extends CommonActivity implements AppResultReceiver.Receiver,
        AlertDialogFragment.ActionAlertDialog {

    /**
     * Intent action of the broadcast that notifyListeners sends with the TOKEN and SECRET extras.
     */
    public static final String AUTH_ACTION = "uk.co.selrarex.auth";

    protected EditText login;

    /**
     * Progress dialog from the latest onLogin, kept so both result callbacks can dismiss it; it is
     * null before the first attempt.
     */
    protected ProgressDialog dialog;


    private EditText password;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved on every creation, before any login is attempted.
        String deviceId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        PreferenceHelper.saveDeviceId(this, deviceId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_login, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both run on every resume, so the password touch listener is rebuilt each time the
        // activity returns to the front.
        initReceiver(this);
        initialization();
    }

    @Override
    public void onReguestSucceed(Bundle resultData) {
        Logger.d("Receive result", this);
        // A success that carries App.RESET_PASSWORD is a reset-password reply and only gets a
        // warning; any other success is a login reply for proceedWithResult. A false flag shows
        // the server's App.ERROR_MESSAGE.
        boolean success = resultData.getBoolean(App.SUCCESS);
        if (success) {
            if (resultData.containsKey(App.RESET_PASSWORD)) {
                String title = getString(R.string.dialog_title_warning);
                String msg = getString(R.string.dialog_reset_password_msg);
                showAlertDialog(title, msg, null);
            } else {
                proceedWithResult(resultData);
            }
        } else {
            String title = getString(R.string.dialog_error_title);
            String msg = resultData.getString(App.ERROR_MESSAGE);
            showAlertDialog(title, msg, null);
        }

        dismissDialog();
    }

    @Override
    public void onReguestFailed(Bundle resultData) {
        Logger.d("Receive fail", this);
        dismissDialog();

        int errorCode = resultData.getInt(App.ERROR_CODE);
        // NETWORK_IS_NOT_AVAILABLE is treated as "no connection" and gets its own message; every
        // other code goes to the subclass.
        if (errorCode == NetworkConsts.NETWORK_IS_NOT_AVAILABLE) {
            String title = getString(R.string.dialog_title_warning);
            String msg = getString(R.string.dialog_no_connection_msg);
            showAlertDialog(title, msg, null);
        } else {
            // Without App.ERROR_MESSAGE in the bundle, the subclass gets default_error_msg
            // instead.
            processErrorCodes(errorCode, resultData.containsKey(App.ERROR_MESSAGE) ?
            resultData.getString(App.ERROR_MESSAGE) : getString(R.string.default_error_msg));
        }
    }

    protected abstract void processSuccessLoginResult(Bundle arg);

    protected abstract void processErrorCodes(int errorCode, String defaultMsg);

    @Override
    public void onPostivieButtonClick(int token) {
        //Nothind to do
    }

    public void onLogin(View v){
        // TODO put in release mode.
        boolean debug = getResources().getBoolean(R.bool.debug);
        // When the debug boolean resource is true, fixed credentials replace whatever was typed.
        String login = (debug)? "debug.user@example.com" : this.login.getText().toString();
        String password = (debug)? "DEBUG_PASSWORD_PLACEHOLDER" : this.password.getText().toString();
        Logger.d("Login is "+login, this);

        // Emptiness is checked first, then the email format and the inherited valid check on the
        // password; each failure shows its own error dialog and sends no request.
        if(fieldsNotNull(login, password)) {
            if (emailValid(login) && valid(password)) {
                // Saved before the server answers, so it is kept even when the login then fails.
                PreferenceHelper.saveUserName(this, login);
                String phone = getAndroidId();
                LoginCommand command = new LoginCommand(phone, login, password);
                command.start(this, receiver);

                dialog = ProgressDialog.show(LoginActivity.this, "Connection",
                        "Try to check your credentials");
            } else {
                String title = getString(R.string.dialog_error_title);
                String message = getString(R.string.dialog_not_valid_credentials);
                showAlertDialog(title, message, null);
            }
        }else{
            String title = getString(R.string.dialog_error_title);
            String message = getString(R.string.error_msg_empty_field);
            showAlertDialog(title, message, null);
        }
    }


    /**
     * Shows this package's versionName in R.id.version; a failed lookup is only logged and leaves
     * the text unchanged.
     */
    protected void setVersion() {
        try {
            TextView view = (TextView) findViewById(R.id.version);
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            view.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(e, "Failed to ger version", this);
        }
    }

    protected void deleteLogs() {
        // Targets emap_log.txt at the root of external storage.
        File file = new File(Environment.getExternalStorageDirectory(), "emap_log.txt");
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    protected void notifyListeners(String token, String secret) {
        // setPackage limits delivery to receivers in this app's own package.
        Intent i = new Intent(AUTH_ACTION);
        i.setPackage(getPackageName());
        i.putExtra("TOKEN", token);
        i.putExtra("SECRET", secret);
        sendBroadcast(i);
    }


    private boolean fieldsNotNull(String login, String password) {
        // Only length is checked, so a field of spaces counts as filled.
        return login.length()>0 && password.length()>0;
    }

    private boolean emailValid(String email) {
        return (Patterns.EMAIL_ADDRESS.matcher(email).matches()) ? true : false;
    }

    private void initialization() {
        login = (EditText) findViewById(R.id.login);
        password = (EditText) findViewById(R.id.password);
        // The reset dialog is prefilled with the login field's text at the moment of the touch.
        password.setOnTouchListener(new TouchOnRightDrawableListener(password) {
            @Override
            public boolean onTouch(MotionEvent event) {
                Logger.d("Reset password is touched!", getApplicationContext());
                // A hit calls this method twice per touch, once inside the bounds check and once
                // after it. The first call sets the flag and opens one dialog, and the second
                // clears it for the next touch.
                if(!processed) {
                    processed = true;
                    ResetPasswordDialogs resetDialog = new ResetPasswordDialogs
                            (login.getText().toString());
                    resetDialog.show(getSupportFragmentManager(), "eMap");
                }else{
                    processed = false;
                }
                return true;
            }
        });
    }

    private void dismissDialog(){
        if(dialog!=null)
            dialog.dismiss();
    }

    private void proceedWithResult(Bundle resultData) {
        // Reads App.SUCCESS again; true passes the whole bundle to the subclass, otherwise a
        // warning appears only if App.ERROR_MESSAGE is present.
        boolean success = resultData.getBoolean(App.SUCCESS);
        if(success){
            processSuccessLoginResult(resultData);
        }else if(resultData.containsKey(App.ERROR_MESSAGE)){
            String msg = resultData.getString(App.ERROR_MESSAGE);
            String title = getString(R.string.dialog_title_warning);
            showAlertDialog(title, msg, null);
        }
    }

    /**
     * Static, with an empty constructor, so the system can recreate it after a configuration
     * change; it reaches the activity's receiver through getActivity().
     */
    public static class ResetPasswordDialogs extends DialogFragment {

        private EditText email;

        /**
         * Set only by the String constructor; the empty constructor used on recreation leaves it
         * null, so the field then starts without the prefill.
         */
        private String emailText;

        public ResetPasswordDialogs() {
        }

        public  ResetPasswordDialogs(String email){
            this.emailText = email;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            View v = LayoutInflater.from(getActivity()).inflate(R.layout.forgot_password_layout, null);
            email = (EditText) v.findViewById(R.id.forgot_pwd_email);
            email.setText(emailText);
            builder.setView(v);
            builder.setTitle(getString(R.string.dialog_forgot_pwd_title));
            builder.setMessage(getString(R.string.dialog_forgot_pwd_msg))
                    .setPositiveButton("Reset", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Logger.d("Drawable is touched!", getActivity().getApplicationContext());
                            // A valid address starts ResetPasswordCommand on the host's receiver,
                            // which requires the host to be a LoginActivity; an invalid one shows
                            // an error through the host's showAlertDialog.
                            if (emailIsValid()) {
                                ResetPasswordCommand command =
                                        new ResetPasswordCommand(email.getText().toString());
                                command.start(getActivity().getApplicationContext(),
                                        ((LoginActivity) getActivity()).receiver);
                            } else {
                                String title = getString(R.string.dialog_error_title);
                                String message = getString(R.string.dialog_not_valid_email_msg);
                                ((CommonActivity) getActivity()).showAlertDialog(title, message, null);
                            }
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ResetPasswordDialogs.this.dismiss();
                        }
                    });
            return builder.create();
        }

        private boolean emailIsValid() {
            String email = this.email.getText().toString();
            return (email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches()) ? true : false;
        }
    }

    /**
     * Inner listener that reacts only to ACTION_DOWN inside an EditText's right compound drawable
     * and passes such touches to the abstract onTouch(MotionEvent).
     */
    public abstract class TouchOnRightDrawableListener implements View.OnTouchListener {

        /**
         * Index of the right drawable in the left, top, right, bottom array returned by
         * getCompoundDrawables.
         */
        private static final int RIGHT_DRAWABLES = 2;

        protected boolean processed = false;

        private Drawable drawable;
        private int smoothed = 0;

        public TouchOnRightDrawableListener(EditText view) {
            // The drawable is captured once, so one set on the view later is not seen. With no
            // right drawable it stays null and every touch is ignored.
            Drawable[] drawables = view.getCompoundDrawables();
            if (drawables != null) {
                drawable = drawables[RIGHT_DRAWABLES];
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && drawable != null) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                Rect bound = drawable.getBounds();
                if (isClickIntoTheDrawable(x, y, bound, v, event)) {
                    onTouch(event);
                }
            }
            // Always false, so the EditText still receives the touch for focus and cursor
            // placement.
            return false;
        }

        /**
         * Example: a width of 400, a drawable width of 48, right padding of 16 and smoothed 0 give
         * hits for x from 352 to 384, with y anywhere within the padded content height.
         */
        private boolean isClickIntoTheDrawable(int x, int y, Rect bound, View v, MotionEvent event) {
            // Both event x and the range are relative to the view. smoothed widens the area and
            // is 0.
            return (x >= (v.getWidth() - bound.width() - smoothed)
                    && x <= (v.getWidth() - v.getPaddingRight() + smoothed)
                    && y >= v.getPaddingTop() - smoothed
                    && y <= (v.getHeight() - v.getPaddingBottom() + smoothed)) ? onTouch(event) : false;
        }

        /**
         * Its return value becomes the result of the bounds check.
         */
        public abstract boolean onTouch(MotionEvent event);
    }
}
