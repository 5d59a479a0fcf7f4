/*
 * Runs the damage step of a claim form. Its checkboxes are copied from the claim's Damage object
 * and back into it, and a button dials an emergency number. The constructor finds the views, then
 * starts a loader on the host fragment's LoaderManager. That loader reads the emergency number
 * from the content provider into a field, and the dial button only logs until the load has
 * delivered a row. init fills the boxes from an existing Damage, saveUserInput builds a fresh
 * Damage from them, and onUserInputDone broadcasts the claim with the move-forward action.
 */
package uk.co.selrarex.claimapp.ui.control.claim;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import uk.co.selrarex.claimapp.R;
import uk.co.selrarex.claimapp.dialog.GlassOnlyDamageDialog;
import uk.co.selrarex.claimapp.model.Claim;
import uk.co.selrarex.claimapp.model.Damage;
import uk.co.selrarex.claimapp.store.ClaimAppContentProvider;
import uk.co.selrarex.claimapp.ui.control.TitlebarControl;
import uk.co.selrarex.claimapp.ui.fragment.ClaimFragment;
import uk.co.selrarex.claimapp.utils.Logger;

public class DamageControl extends BaseClaimControl {

    private static final String TAG = DamageControl.class.getSimpleName();
    private static final Logger LOG = Logger
            .getLogger(TAG);
    private CheckBox vehicleDamagedCb;
    private CheckBox injuryCb;
    private CheckBox glassOnyCb;
    private CheckBox accidentCb;
    private CheckBox fireCb;
    private CheckBox theftCb;
    private CheckBox weatherCb;
    private View vehicleDamagedSection;
    private View callEmergencyBtn;
    private View vehicleDamagedSectionLabel;
    private String emergencyNumber;

    /**
     * claimFragment must be assigned before loadEmergencyPhoneNumber runs, because that method
     * reaches the LoaderManager through it.
     */
    public DamageControl(Fragment claimFragment, Claim claim) {
        super(claimFragment.getActivity(), claim);
        this.claimFragment=claimFragment;
        initViews();
        loadEmergencyPhoneNumber();

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.damage_layout;
    }

    @Override
    protected void initTitlebar(TitlebarControl titlebar) {
        titlebar.setTitle(R.string.title_damage);
        titlebar.setTitleBtnText(R.string.next);
    }

    /**
     * If the claim or its Damage is null, the boxes keep their current state. The vehicle-damaged
     * box is set first on purpose. Changing it fires onCheckedListener, which clears the five
     * sub-boxes, so restoring them before it would wipe them again.
     */
    @Override
    public void init(Claim claim) {
        LOG.d("setup %s with %s", TAG, claim);
        this.claim = claim;
        if (claim != null && claim.getDamage() != null) {
            vehicleDamagedCb.setChecked(claim.getDamage().isVehicleDamaged());
            injuryCb.setChecked(claim.getDamage().isPersonalInjury());
            glassOnyCb.setChecked(claim.getDamage().isGlassOnly());
            accidentCb.setChecked(claim.getDamage().isAccident());
            fireCb.setChecked(claim.getDamage().isFire());
            theftCb.setChecked(claim.getDamage().isTheft());
            weatherCb.setChecked(claim.getDamage().isWeather());
        }
    }

    /**
     * A new Damage is built on every call, so the claim's previous Damage is replaced, not
     * updated. The sub-boxes are false whenever vehicle damaged is unticked, because unticking
     * clears them.
     */
    @Override
    public void saveUserInput(Claim claim) {
        Damage damage = new Damage();
        damage.setVehicleDamaged(vehicleDamagedCb.isChecked());
        damage.setPersonalInjury(injuryCb.isChecked());
        damage.setGlassOny(glassOnyCb.isChecked());
        damage.setAccident(accidentCb.isChecked());
        damage.setFire(fireCb.isChecked());
        damage.setTheft(theftCb.isChecked());
        damage.setWeather(weatherCb.isChecked());
        claim.setDamage(damage);
    }

    @Override
    protected void onUserInputDone(Claim claim) {
        // setPackage keeps the broadcast to receivers inside this app.
        Intent intent = new Intent(ClaimFragment.ACTION_MOVE_FORWARD);
        intent.setPackage(getContext().getPackageName());
        intent.putExtra(ClaimFragment.KEY_CLAIM, claim);
        getContext().sendBroadcast(intent);
    }

    /**
     * The current answers are written into the claim before the boxes are reset. Unticking vehicle
     * damaged only fires the listener if the box was ticked, so the explicit clearDamageSection
     * covers the case where it was already unticked.
     */
    @Override
    public void clearView(Claim claim) {
        saveUserInput(claim);
        vehicleDamagedCb.setChecked(false);
        injuryCb.setChecked(false);
        clearDamageSection();
    }

    private void initViews() {
        callEmergencyBtn = findViewById(R.id.call_emergency_btn);
        vehicleDamagedSection = findViewById(R.id.vehicle_damaged_section);
        vehicleDamagedSectionLabel = findViewById(R.id.vehicle_damaged_section_label);
        vehicleDamagedCb = (CheckBox) findViewById(R.id.vehicle_damaged_cb);
        injuryCb = (CheckBox) findViewById(R.id.personal_injury_cb);
        glassOnyCb = (CheckBox) findViewById(R.id.glass_only_damage_cb);
        accidentCb = (CheckBox) findViewById(R.id.accident_cb);
        fireCb = (CheckBox) findViewById(R.id.fire_cb);
        theftCb = (CheckBox) findViewById(R.id.theft_or_vandalism_cb);
        weatherCb = (CheckBox) findViewById(R.id.weather_cb);

        // These two boxes show or hide dependent views. Ticking glass-only asks whether only the
        // glass is damaged: a click is the user's, while restoring or clearing the box is not.
        vehicleDamagedCb.setOnCheckedChangeListener(onCheckedListener);
        injuryCb.setOnCheckedChangeListener(onCheckedListener);
        glassOnyCb.setOnClickListener(glassOnlyClickListener);
        callEmergencyBtn.setOnClickListener(emergencyClickListener);
    }

    /**
     * One listener serves both boxes and dispatches on the view id. Ids it does not expect are
     * logged in hex.
     */
    private final CompoundButton.OnCheckedChangeListener onCheckedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.vehicle_damaged_cb:
                    vehicleDamagedSectionLabel.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    vehicleDamagedSection.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    // The sub-boxes are cleared on both tick and untick. Ticking opens an empty
                    // section, and unticking drops hidden answers so saveUserInput records them as
                    // false.
                    clearDamageSection();
                    break;

                case R.id.personal_injury_cb:
                    callEmergencyBtn.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    break;

                default:
                    LOG.w("Unsupported button id: %x", buttonView.getId());
                    break;
            }

        }
    };
    /**
     * Host fragment, used for its FragmentManager to show the glass-only dialog and for its
     * LoaderManager.
     */
    private Fragment claimFragment;

    /**
     * onClick runs after the box has toggled, so isChecked being true means the user has just
     * ticked it. Unticking shows no dialog.
     */
    private final View.OnClickListener glassOnlyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (glassOnyCb.isChecked()) {
                GlassOnlyDamageDialog.show(claimFragment.getFragmentManager().beginTransaction());
            }
        }
    };
    private final LoaderManager.LoaderCallbacks<Cursor> callback = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {

            // Loads the emergency number's row from the provider's phone table.
            return new CursorLoader(getContext(),
                    Uri.withAppendedPath(ClaimAppContentProvider.PHONES_URI, ClaimFragment.EMERGENCY_NUMBER_ID), null, null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // moveToFirst is false on an empty cursor, and then emergencyNumber keeps its old
            // value. Only column 0 of the first row is read.
            if (cursor.moveToFirst()) {
                emergencyNumber = cursor.getString(0);
                LOG.d("!Emergency number fetched from DB: %s", emergencyNumber);  
            }
            else { 
                LOG.d("!Emergency number can't fetched from DB: cursor size: %d", cursor.getCount());  
            }

        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    private final View.OnClickListener emergencyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
           // Clicks before the loader has delivered a row are ignored apart from a log line.
           if (emergencyNumber == null) {
               LOG.d("!!!!Emergency number not already fetched from DB");
           }
           else {
           // ACTION_DIAL opens the dialer with the number filled in, but does not place the call.
           Intent intent = new Intent(Intent.ACTION_DIAL);
           intent.setData(Uri.parse("tel:" + emergencyNumber));
           getContext().startActivity(intent);
               }
        }
    };

    private void loadEmergencyPhoneNumber() {
        LOG.d("!start load EMERGENCY PHONE NUMBER from db");
        // The loader id must differ from other loaders on the same fragment's LoaderManager, or
        // initLoader would reuse that loader and its callbacks.
        claimFragment.getLoaderManager().initLoader(
                ClaimFragment.EMERGENCY_NUMBER_LOADER_ID, null, callback);

    }
    
    /**
     * Resets the five sub-boxes but leaves vehicle damaged and injury alone. setChecked does not
     * fire the glass-only click listener, so clearing never opens the dialog.
     */
    private void clearDamageSection() {
        glassOnyCb.setChecked(false);
        accidentCb.setChecked(false);
        fireCb.setChecked(false);
        theftCb.setChecked(false);
        weatherCb.setChecked(false);
    }

}
