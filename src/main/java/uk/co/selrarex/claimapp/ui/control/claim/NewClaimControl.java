/*
 * Runs the first claim step, with fields for name, postcode, vehicle registration and policy
 * number. The fields are filled from the default SharedPreferences when the views are built and
 * written back whenever input is saved, so they carry over to the next claim. The start button
 * validates, saves into the claim and broadcasts the move-forward action, because the titlebar
 * button is hidden on this step. A second button dials an insurer number, which a loader on the
 * host fragment reads from the content provider into a field.
 */
package uk.co.selrarex.claimapp.ui.control.claim;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import uk.co.selrarex.claimapp.R;
import uk.co.selrarex.claimapp.model.Claim;
import uk.co.selrarex.claimapp.store.ClaimAppContentProvider;
import uk.co.selrarex.claimapp.ui.PostcodeListener;
import uk.co.selrarex.claimapp.ui.control.TitlebarControl;
import uk.co.selrarex.claimapp.ui.fragment.ClaimFragment;
import uk.co.selrarex.claimapp.utils.AppUtils;
import uk.co.selrarex.claimapp.utils.Logger;

public class NewClaimControl extends BaseClaimControl {

    private static final String TAG = NewClaimControl.class.getSimpleName();
    private static final Logger LOG = Logger
            .getLogger(TAG);

    /**
     * Keys are prefixed with the class name to keep them apart from other entries in the shared
     * default preferences file.
     */
    private static final String KEY_NAME = TAG + ".KEY_NAME";
    private static final String KEY_POSTCODE = TAG + ".KEY_POSTCODE";
    private static final String KEY_REG_NUM = TAG + ".KEY_REG_NUM";
    private static final String KEY_INSURANSE = TAG + ".KEY_INSURANSE";

    private static final int MIN_NAME_LENGTH = 1;
    private static final int MIN_VEHICLE_REG_NUM_LENGTH = 2;

    private EditText nameEditText;
    private EditText postcodeEditText;
    private EditText insuranseEditText;
    private EditText vehicleEditText;
    private String insurerNumber;
    private Fragment claimFragment;

    /**
     * initViews runs before init, so the text boxes already hold the saved preference values when
     * the claim's values are applied.
     */
    public NewClaimControl(Fragment claimFragment, Claim claim) {
        super(claimFragment.getActivity(), claim);
        this.claimFragment=claimFragment;
        initViews();
        loadInsurerPhoneNumber();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.new_claim_layout;
    }

    @Override
    protected void initTitlebar(TitlebarControl titlebar) {
        titlebar.setTitle(R.string.new_claim);
        titlebar.setTitleBtnVisibility(false);
    }

    /**
     * Only non-null claim fields overwrite a text box. A null field leaves what the box already
     * holds, such as the value loaded from preferences.
     */
    @Override
    public void init(Claim claim) {
        if (claim != null) {
            if (claim.getName() != null) {
                nameEditText.setText(claim.getName());
            }
            if (claim.getPostcode() != null) {
                postcodeEditText.setText(claim.getPostcode());
            }
            if (claim.getVehicleRegNum() != null) {
                vehicleEditText.setText(claim.getVehicleRegNum());
            }
            if (claim.getInsuransePolicyNum() != null) {
                insuranseEditText.setText(claim.getInsuransePolicyNum());
            }
        }
    }

    /**
     * The postcode is formatted with AppUtils.formatPostcode and written back to its field before
     * any check, even if validation then fails. It is not itself checked here. Name is checked
     * before registration, so only the first failure is toasted. The policy number is not checked.
     */
    @Override
    protected boolean validateUserInput() {
        boolean valid = false;
        String name = nameEditText.getText().toString().trim();
        String vehicleRegNum = vehicleEditText.getText().toString().trim();
        String postcode = postcodeEditText.getText().toString().trim();
        postcode = AppUtils.formatPostcode(postcode);
        postcodeEditText.setText(postcode);
        if (!AppUtils.validateString(name, MIN_NAME_LENGTH)) {
            Toast.makeText(getContext(), R.string.toast_invalid_name, Toast.LENGTH_LONG).show();
        }
        else if (!AppUtils.validateString(vehicleRegNum, MIN_VEHICLE_REG_NUM_LENGTH)) {
            Toast.makeText(getContext(), R.string.toast_invalid_veh_reg_num, Toast.LENGTH_LONG)
                    .show();
        }
        else {
            valid = true;
        }
        return valid;
    }

    /**
     * Only the name is trimmed, and the other three are stored as the fields hold them. Reached
     * through the start button, the postcode has already been formatted by validateUserInput.
     */
    @Override
    public void saveUserInput(Claim claim) {
        claim.setName(nameEditText.getText().toString().trim());
        claim.setPostcode(postcodeEditText.getText().toString());
        claim.setVehicleRegNum(vehicleEditText.getText().toString());
        claim.setInsuransePolicyNum(insuranseEditText.getText().toString());
        saveFieldsToPreferences();
    }

    @Override
    protected void onUserInputDone(Claim claim) {
        LOG.d("SEND ACTION_START_NEW_CLAIM: %s", claim);
        Intent intent = new Intent(ClaimFragment.ACTION_MOVE_FORWARD);
        intent.setPackage(getContext().getPackageName());
        intent.putExtra(ClaimFragment.KEY_CLAIM, claim);
        getContext().sendBroadcast(intent);
    }

    /**
     * Unlike the other steps, nothing is saved into the claim first. Preferences are left intact,
     * so a newly built control fills the fields again.
     */
    @Override
    public void clearView(Claim claim) {
        nameEditText.setText("");
        postcodeEditText.setText("");
        vehicleEditText.setText("");
        insuranseEditText.setText("");
    }

    private void initViews() {
        nameEditText = (EditText) findViewById(R.id.name_et);
        postcodeEditText = (EditText) findViewById(R.id.postcode_et);
        insuranseEditText = (EditText) findViewById(R.id.insuranse_et);
        vehicleEditText = (EditText) findViewById(R.id.vehicle_reg_num_et);
        postcodeEditText.setOnFocusChangeListener(new PostcodeListener());
        findViewById(R.id.start_new_claim_btn).setOnClickListener(onClickListener);
        findViewById(R.id.call_octogon_btn).setOnClickListener(onClickListener);
        initFieldsPreferences();
    }

    /**
     * getString returns "" for keys not yet stored. setSelection puts the cursor at the end of
     * each restored text.
     */
    private void initFieldsPreferences() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        nameEditText.setText(pref.getString(KEY_NAME, ""));
        postcodeEditText.setText(pref.getString(KEY_POSTCODE, ""));
        vehicleEditText.setText(pref.getString(KEY_REG_NUM, ""));
        insuranseEditText.setText(pref.getString(KEY_INSURANSE, ""));
        nameEditText.setSelection(nameEditText.getText().length());
        postcodeEditText.setSelection(postcodeEditText.getText().length());
        vehicleEditText.setSelection(vehicleEditText.getText().length());
        insuranseEditText.setSelection(insuranseEditText.getText().length());
    }

    /**
     * commit writes the values synchronously on the calling thread, and its boolean result is not
     * checked.
     */
    private void saveFieldsToPreferences() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_NAME, nameEditText.getText().toString());
        editor.putString(KEY_POSTCODE, postcodeEditText.getText().toString());
        editor.putString(KEY_REG_NUM, vehicleEditText.getText().toString());
        editor.putString(KEY_INSURANSE, insuranseEditText.getText().toString());
        editor.commit();
    }

    /**
     * The start button saves and moves forward only when validation passes, so invalid input
     * leaves both the claim and preferences unchanged.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.start_new_claim_btn:
                    if (validateUserInput()) {
                        saveUserInput(claim);
                        onUserInputDone(claim);
                    }
                    break;

                case R.id.call_octogon_btn:
                    // insurerNumber stays null until the loader delivers a row, and until then the
                    // click only logs.
                    if (insurerNumber == null) {
                        LOG.d("!!!!Insurer number not already fetched from DB");
                    }
                    else {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + insurerNumber));
                        getContext().startActivity(intent);
                    }
                    break;

                default:
                    LOG.w("Unsupported btn: %x", v.getId());
                    break;
            }

        }
    };

    /**
     * The loader is bound to a single row of the provider's phone table, addressed by
     * ClaimFragment.INSURER_NUMBER_ID.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> callback = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {

            return new CursorLoader(getContext(),
                    Uri.withAppendedPath(ClaimAppContentProvider.PHONES_URI, ClaimFragment.INSURER_NUMBER_ID), null, null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // An empty cursor leaves insurerNumber unchanged. Otherwise column 0 of the first row
            // is used.
            if (cursor.moveToFirst()) {
                insurerNumber = cursor.getString(0);
                LOG.d("!Insurer number fetched from DB: %s", insurerNumber);  
            }
            else { 
                LOG.d("!Insurer number can't fetched from DB: cursor size: %d", cursor.getCount()); 
                
            }

        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    /**
     * This loader id must differ from other loaders on the fragment's LoaderManager, or initLoader
     * would reuse an existing loader together with its callbacks.
     */
    private void loadInsurerPhoneNumber() {
        LOG.d("!start load INSURER PHONE NUMBER from db");
        // The loader id must differ from other loaders on the same fragment's LoaderManager, or
        // initLoader would reuse that loader and its callbacks.
        claimFragment.getLoaderManager().initLoader(
                ClaimFragment.INSURER_NUMBER_LOADER_ID, null, callback);

    }
}
