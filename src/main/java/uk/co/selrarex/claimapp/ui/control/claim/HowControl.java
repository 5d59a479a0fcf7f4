/*
 * Runs the "how" step of a claim. It covers a free-text description, a vehicle counter limited to
 * 1..99 with plus and minus buttons, and six location checkboxes, all copied to and from the
 * claim's How object. The accident-only sections are shown according to the claim's Damage, so
 * this step reads what the damage step saved earlier. The counter label and the enabled state of
 * the buttons are refreshed only in onPlusBtnClick and onMinusBtnClick. Code elsewhere that sets
 * the counter therefore sets it one above the target and calls onMinusBtnClick.
 */
package uk.co.selrarex.claimapp.ui.control.claim;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import uk.co.selrarex.claimapp.R;
import uk.co.selrarex.claimapp.model.Claim;
import uk.co.selrarex.claimapp.model.How;
import uk.co.selrarex.claimapp.ui.control.TitlebarControl;
import uk.co.selrarex.claimapp.ui.fragment.ClaimFragment;
import uk.co.selrarex.claimapp.utils.Logger;

public class HowControl extends BaseClaimControl {

    private static final String TAG = HowControl.class.getSimpleName();
    private static final Logger LOG = Logger
            .getLogger(TAG);

    /**
     * Inclusive bounds for the counter, which both button handlers enforce.
     */
    protected static final int MIN_COUNTER_VALUE = 1;
    protected static final int MAX_COUNTER_VALUE = 99;
    private EditText incidentDescEt;
    private View carNumberSection;
    private View whereWasSection;
    private View whereWasLabel;
    private View plusBtn;
    private View minusBtn;
    private TextView vehiclesCounterTv;
    private CheckBox crossroadCb;
    private CheckBox roundaboutCb;
    private CheckBox trafficLightsCb;
    private CheckBox tJunctionCb;
    private CheckBox carParkCb;
    private CheckBox oncomingCb;

    private boolean isAccident = false;
    private int counter = MIN_COUNTER_VALUE;

    public HowControl(Context context, Claim claim) {
        super(context, claim);
        initViews();

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.how_layout;
    }

    @Override
    protected void initTitlebar(TitlebarControl titlebar) {
        titlebar.setTitle(R.string.title_how);
        titlebar.setTitleBtnText(R.string.next);
    }

    /**
     * When the claim or its Damage is null, nothing is restored, not even How, and the sections
     * keep the visibility they had before.
     */
    @Override
    public void init(Claim claim) {
        LOG.d("setup %s with %s", TAG, claim);
        this.claim = claim;
        if (claim != null && claim.getDamage() != null) {
            isAccident = claim.getDamage().isAccident();
            carNumberSection.setVisibility(isAccident ? View.VISIBLE : View.GONE);
            whereWasLabel.setVisibility(isAccident ? View.VISIBLE : View.GONE);
            whereWasSection.setVisibility(isAccident ? View.VISIBLE : View.GONE);
            LOG.d("updateUI isAccident: %b", isAccident);

            if (claim.getHow() != null) {
                incidentDescEt.setText(claim.getHow().getDescription());
                // set one above the target and step down so buttons and label get refreshed
                counter = claim.getHow().getNumberOfVehicles() + 1;
                // With 3 stored, counter becomes 4 and steps down to 3, enabling both buttons.
                // With 0 stored, counter becomes 1, is not decremented, and minus is disabled.
                onMinusBtnClick();
                crossroadCb.setChecked(claim.getHow().isCrossroad());
                roundaboutCb.setChecked(claim.getHow().isRoundaround());
                trafficLightsCb.setChecked(claim.getHow().isTrafficLights());
                tJunctionCb.setChecked(claim.getHow().isTjunction());
                carParkCb.setChecked(claim.getHow().isCarPark());
                oncomingCb.setChecked(claim.getHow().isOncoming());
            }
        }
    }

    /**
     * A new How replaces the old one. The description is stored untrimmed, and the counter is
     * stored as it stands.
     */
    @Override
    public void saveUserInput(Claim claim) {
        How how = new How();
        how.setDescription(incidentDescEt.getText().toString());
        how.setNumberOfVehicles(counter);
        how.setCrossroad(crossroadCb.isChecked());
        how.setRoundaround(roundaboutCb.isChecked());
        how.setTrafficLights(trafficLightsCb.isChecked());
        how.setTjunction(tJunctionCb.isChecked());
        how.setCarPark(carParkCb.isChecked());
        how.setOncoming(oncomingCb.isChecked());
        claim.setHow(how);
    }

    @Override
    protected void onUserInputDone(Claim claim) {
        Intent intent = new Intent(ClaimFragment.ACTION_MOVE_FORWARD);
        intent.setPackage(getContext().getPackageName());
        intent.putExtra(ClaimFragment.KEY_CLAIM, claim);
        getContext().sendBroadcast(intent);
    }

    /**
     * Saves first, then resets. counter 2 steps down to 1, which disables minus, enables plus and
     * shows "1".
     */
    @Override
    public void clearView(Claim claim) {
        saveUserInput(claim);
        incidentDescEt.setText("");
        counter = 2;
        onMinusBtnClick();
        crossroadCb.setChecked(false);
        roundaboutCb.setChecked(false);
        trafficLightsCb.setChecked(false);
        tJunctionCb.setChecked(false);
        carParkCb.setChecked(false);
        oncomingCb.setChecked(false);
    }

    private void initViews() {
        incidentDescEt = (EditText) findViewById(R.id.incident_desc_et);
        carNumberSection = findViewById(R.id.car_number_section);
        whereWasLabel = findViewById(R.id.where_was_accident_label);
        whereWasSection = findViewById(R.id.where_was_accident_section);
        plusBtn = findViewById(R.id.plus_btn);
        minusBtn = findViewById(R.id.minus_btn);
        vehiclesCounterTv = (TextView) findViewById(R.id.conter);

        crossroadCb = (CheckBox) findViewById(R.id.cressroad_cb);
        roundaboutCb = (CheckBox) findViewById(R.id.roundabout_cb);
        trafficLightsCb = (CheckBox) findViewById(R.id.traffic_lights_cb);
        tJunctionCb = (CheckBox) findViewById(R.id.t_junction_cb);
        carParkCb = (CheckBox) findViewById(R.id.car_park_cb);
        oncomingCb = (CheckBox) findViewById(R.id.oncoming_cb);

        plusBtn.setOnClickListener(onClickListener);
        minusBtn.setOnClickListener(onClickListener);
        // The same one-above trick gives the starting state: counter 1, minus disabled, label "1".
        counter = 2;
        onMinusBtnClick();
    }

    /**
     * Shared by the plus and minus buttons and dispatched on the view id.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.plus_btn:
                    onPlusBtnClick();
                    break;

                case R.id.minus_btn:
                    onMinusBtnClick();
                    break;

                default:
                    LOG.w("Unsupported button id: %x", v.getId());
                    break;
            }

        }
    };

    /**
     * From 98, counter rises to 99 and plus is disabled. From 99 nothing changes and plus stays
     * disabled. Any increase enables minus again.
     */
    private void onPlusBtnClick() {
        if (counter < MAX_COUNTER_VALUE) {
            counter++;
            minusBtn.setEnabled(true);
        }
        plusBtn.setEnabled(counter != MAX_COUNTER_VALUE);
        vehiclesCounterTv.setText(String.valueOf(counter));
    }

    /**
     * From 2, counter falls to 1 and minus is disabled. plusBtn is only updated when a decrease
     * happens, so at 1 its state is left as it was.
     */
    private void onMinusBtnClick() {
        if (counter > MIN_COUNTER_VALUE) {
            counter--;
            plusBtn.setEnabled(counter != MAX_COUNTER_VALUE);
        }
        minusBtn.setEnabled(counter != MIN_COUNTER_VALUE);
        vehiclesCounterTv.setText(String.valueOf(counter));
    }

}
