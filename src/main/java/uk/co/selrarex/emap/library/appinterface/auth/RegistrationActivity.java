/*
 * Registration form: onCreate sets the layout and binds the seven fields and the button once, and
 * onResume registers the result receiver. A button click validates the fields in a fixed order and
 * shows a warning for the first one that fails. If all pass, it starts a RegistrationCommand and a
 * progress dialog. Both result callbacks dismiss that dialog; a success opens a dialog whose
 * positive button closes the activity, while failures only show warnings.
 */
package uk.co.selrarex.emap.library.appinterface.auth;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import uk.co.selrarex.emap.library.AppResultReceiver;
import uk.co.selrarex.emap.library.R;
import uk.co.selrarex.emap.library.appinterface.AlertDialogFragment;
import uk.co.selrarex.emap.library.appinterface.CommonActivity;
import uk.co.selrarex.emap.library.network.NetworkConsts;
import uk.co.selrarex.emap.library.network.commands.RegistrationCommand;
import uk.co.selrarex.emap.library.network.utils.App;
import uk.co.selrarex.emap.library.network.utils.Logger;

public class RegistrationActivity extends CommonActivity implements AppResultReceiver.Receiver,
        AlertDialogFragment.ActionAlertDialog{

    /**
     * Upper length for the first name, surname and car name, counted before trimming.
     */
    private static final int MAX_CHARS = 100;

    /**
     * Upper length of the vehicle registration number.
     */
    private static final int CAR_NUMBER_MAX_CHARS = 15;

    /**
     * Upper length of the email address.
     */
    private static final int MAIL_MAX_NUMBER = 50;

    /**
     * Tokens handed to AlertDialogFragment and returned to onPostivieButtonClick; only
     * SUCCESS_TOKEN triggers an action.
     */
    private static final int ERROR_TOKEN = 0;

    private static final int SUCCESS_TOKEN = 1;

    private EditText firstname;

    private EditText surname;

    private EditText car_reg;

    private EditText car_name;

    private EditText postcode;

    private EditText email;

    private EditText activationCode;

    private Button registration;

    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_layout);
        initialization();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is set up again on each resume, so callbacks reach this instance.
        initReceiver(this);
    }

    protected void showProgressDialog(){
        dialog = ProgressDialog.show(RegistrationActivity.this, "Connection",
                "Register new account");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_login, menu);
        return true;
    }

    @Override
    protected void processPressOnMenu(int item) {
    }

    @Override
    public void onPostivieButtonClick(int token) {
        // Only the success dialog registers this activity as its listener, so finish runs after
        // the user confirms a completed registration.
        switch (token) {
            case SUCCESS_TOKEN:
                finish();
            default:
                break;
        }
    }

    protected void processErrorCodes(int errorCode, String defaultMsg) {

    }

    private void initialization(){
        firstname = (EditText) findViewById(R.id.firstname);
        surname = (EditText) findViewById(R.id.surname);
        car_reg = (EditText) findViewById(R.id.car_reg);
        car_name = (EditText) findViewById(R.id.car_name);
        postcode = (EditText) findViewById(R.id.postcode);
        email = (EditText) findViewById(R.id.email);
        activationCode = (EditText) findViewById(R.id.activation_code);
        registration = (Button) findViewById(R.id.registration);
        registration.setOnClickListener(listener);
    }

    private void processRegistration(boolean success, Bundle resultData){
        // Reached only with success true from onReguestSucceed; the dialog uses this activity as
        // its listener with SUCCESS_TOKEN, so its positive button finishes the activity.
        if(success){
            String title = getString(R.string.dialog_success_title);
            String msg = getString(R.string.dialog_registration);
            showDialog(title, msg, this, SUCCESS_TOKEN);
        }else{
            if(resultData.containsKey(App.ERROR_MESSAGE)){
                String title = getString(R.string.dialog_error_title);
                String errorMsg = resultData.getString(App.ERROR_MESSAGE);
                showDialog(title, errorMsg, null, ERROR_TOKEN);
                Logger.e(errorMsg, this);
            }
            if(resultData.containsKey(App.ERROR_MESSAGE)) {
                int errorCode = resultData.getInt(App.ERROR_CODE);
                Logger.e("Registrtion failed with code "+errorCode, this);
            }
        }
    }

    /**
     * Each call builds a new AlertDialogFragment under the tag Warning; the token identifies the
     * dialog to the listener.
     */
    private void showDialog(String title, String msg,
                            AlertDialogFragment.ActionAlertDialog listener, int token){
        AlertDialogFragment dialog =
                AlertDialogFragment.newInstance(title, msg, token, listener);
        dialog.show(getSupportFragmentManager(), "Warning");
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String name = firstname.getText().toString();
            String lastName = surname.getText().toString();
            String carReqNumber = car_reg.getText().toString();
            String carNameValue = car_name.getText().toString();
            String postcodeValue = postcode.getText().toString();
            String emailValue = email.getText().toString();
            String activationCodeValue = activationCode.getText().toString();

            // Argument order differs between the two calls: isValid takes the car name before the
            // registration number, and RegistrationCommand takes them the other way round.
            if (isValid(name, lastName, carNameValue, carReqNumber, postcodeValue, emailValue,
                    activationCodeValue)) {
                RegistrationCommand command = new RegistrationCommand(name, lastName, carReqNumber,
                        carNameValue, postcodeValue, emailValue, activationCodeValue);
                // The progress dialog appears only after the command starts and is dismissed in
                // either result callback.
                command.start(getApplicationContext(), receiver);
                showProgressDialog();
            }
        }

        private boolean isValid(String firstname, String lastname,
                                String model, String vrn,
                                String postcode, String email, String code) {
            // The nested checks stop at the first failing field, in the order first name, surname,
            // car name, registration number, email, and show exactly one warning. valid becomes
            // true only when all five pass.
            boolean valid = false;
            String title = getString(R.string.dialog_title_warning);
            // Emptiness is judged on the trimmed text but length on the raw text: "   " fails as
            // empty, while " Ann " counts as five characters.
            if (!TextUtils.isEmpty(firstname.trim()) && !moreThanMaximum(firstname.length()) &&
                    valid(firstname)) {
                if (!TextUtils.isEmpty(lastname.trim()) && !moreThanMaximum(lastname.length()) &&
                        valid(lastname)) {
                    if (!TextUtils.isEmpty(model.trim()) && !moreThanMaximum(model.length()) &&
                            valid(model)) {
                        // The registration number is not passed to valid; it is only checked for
                        // content and a length of at most 15, so a 16-character entry fails.
                        if (!TextUtils.isEmpty(vrn.trim()) &&
                                vrn.length()<=CAR_NUMBER_MAX_CHARS) {
                            // The email needs content, at most 50 characters and a match with the
                            // Android email pattern.
                            if(!TextUtils.isEmpty(email.trim()) && (email.length()<=MAIL_MAX_NUMBER)
                                    && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                                valid = true;
                            }else{
                                showDialog(title, getString(R.string.dialog_non_valid_email),
                                        null, ERROR_TOKEN);
                            }
                        } else {
                            showDialog(title,
                                    getString(R.string.dialog_non_valid_vrn),
                                    null, ERROR_TOKEN);
                        }
                    } else {
                        showDialog(title, getString(R.string.dialog_non_valid_model),
                                null, ERROR_TOKEN);
                    }
                } else {
                    showDialog(title, getString(R.string.dialog_non_valid_last_name),
                            null, ERROR_TOKEN);
                }
            } else {
                showDialog(title, getString(R.string.dialog_non_valid_first_name),
                        null, ERROR_TOKEN);
            }
            return valid;
        }

        private boolean moreThanMaximum(int length) {
            return length > MAX_CHARS;
        }
    };

    @Override
    public void onReguestSucceed(Bundle resultData) {
        boolean success = resultData.getBoolean(App.SUCCESS);
        // A false App.SUCCESS shows the server's message, or dialog_app_issue when that message is
        // null or empty.
        if(success){
            processRegistration(success, resultData);
        }else{
            String title = getString(R.string.dialog_title_warning);
            String errorMsg = resultData.getString(App.ERROR_MESSAGE);
            String msg = (!TextUtils.isEmpty(errorMsg)) ? errorMsg : getString(R.string.dialog_app_issue);
            showDialog(title, msg, null, ERROR_TOKEN);
        }
        // Dismissed for success and failure alike; the field is null if no registration was
        // started.
        if(dialog!=null)
            dialog.dismiss();
    }

    @Override
    public void onReguestFailed(Bundle resultData) {
        int errorCode = resultData.getInt(App.ERROR_CODE);
        Logger.e("RegistrationActivity recevie erro code "+errorCode, this);
        // Only the no-network code gets a specific message; every other code is logged and shows
        // the generic dialog_app_issue text.
        if(errorCode == NetworkConsts.NETWORK_IS_NOT_AVAILABLE){
            String msg = getString(R.string.dialog_no_connection_msg);
            String title = getString(R.string.dialog_title_warning);
            showDialog(title,msg, null, ERROR_TOKEN);
        }else{
            String title = getString(R.string.dialog_title_warning);
            String msg = getString(R.string.dialog_app_issue);
            showDialog(title,msg, null, ERROR_TOKEN);
        }
        if(dialog!=null)
            dialog.dismiss();
    }
}
