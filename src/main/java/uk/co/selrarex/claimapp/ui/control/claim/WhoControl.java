/*
 * Collects the drivers and witnesses for a claim. The add buttons open CreatePersonActivity, and
 * each new Person arrives by a broadcast registered in the constructor and unregistered in
 * onDestroy. The Person is appended to the matching list and row container and saved into the
 * claim at once. init rebuilds both lists and their rows from the claim's Who, and shows the
 * drivers section only when the claim's Damage marks an accident. saveUserInput wraps the lists in
 * a new Who, and onUserInputDone broadcasts the claim forward.
 */
package uk.co.selrarex.claimapp.ui.control.claim;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import uk.co.selrarex.claimapp.PersonType;
import uk.co.selrarex.claimapp.R;
import uk.co.selrarex.claimapp.model.Claim;
import uk.co.selrarex.claimapp.model.Person;
import uk.co.selrarex.claimapp.model.Who;
import uk.co.selrarex.claimapp.ui.activity.CreatePersonActivity;
import uk.co.selrarex.claimapp.ui.control.TitlebarControl;
import uk.co.selrarex.claimapp.ui.fragment.ClaimFragment;
import uk.co.selrarex.claimapp.utils.Logger;

public class WhoControl extends BaseClaimControl {
    private static final String TAG = WhoControl.class.getSimpleName();
    private static final Logger LOG = Logger.getLogger(TAG);

    public static final int PERSON_REQEST_CODE = 0x10;

    /**
     * Each list mirrors the rows in its holder layout; every add updates both, and init clears
     * both together so they stay aligned.
     */
    private final List<Person> drivers = new ArrayList<Person>();
    private final List<Person> witnesses = new ArrayList<Person>();

    private LinearLayout driversSection;
    private LinearLayout driversHolder;
    private LinearLayout witnessesHolder;

    /**
     * Defaults to true, so the drivers section is visible until init reads a Damage.
     */
    private boolean isAccident = true;

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.add_driver_btn:
                    // The cast requires the control's context to be an Activity.
                    CreatePersonActivity.startForResult((Activity) getContext(), PersonType.DRIVER);
                    break;
                case R.id.add_witness_btn:
                    CreatePersonActivity
                            .startForResult((Activity) getContext(), PersonType.WITNESS);
                    break;
                default:
                    // %x logs the unexpected view id in hexadecimal.
                    LOG.w("Unsupported button id: %x", v.getId());
                    break;
            }
        }
    };

    private final BroadcastReceiver personReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Person person = intent.getParcelableExtra(CreatePersonActivity.KEY_PERSON);
            // A broadcast without a Person is logged and otherwise ignored.
            if (person == null) {
                LOG.w("Receive NULL Perosn");
            } else {
                LOG.d("Receive new Person: %s", person.getName());
                addPerson(person);
                // Saves into the control's current claim field straight away, so the new person
                // reaches the claim without waiting for the Next button.
                saveUserInput(claim);
            }
        }
    };

    public WhoControl(Context context, Claim claim) {
        super(context, claim);
        initViews();
        // Only senders holding ClaimFragment.PERMISSION_BROADCAST can deliver new persons.
        getContext().registerReceiver(personReceiver,
                new IntentFilter(CreatePersonActivity.ACTION_NEW_PERSON), ClaimFragment.PERMISSION_BROADCAST, null);
        LOG.d("REGISTER PERSON RECEIVER");
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.who_layout;
    }

    @Override
    protected void initTitlebar(TitlebarControl titlebar) {
        titlebar.setTitle(R.string.title_who);
        titlebar.setTitleBtnText(R.string.next);
    }

    @Override
    public void init(Claim claim) {
        LOG.d("setup %s with %s", TAG, claim);
        this.claim = claim;

        // init isAccident from Damage model
        if (claim != null && claim.getDamage() != null) {
            isAccident = claim.getDamage().isAccident();
            LOG.d("Who: setupView: isAcicdent" + isAccident);
            driversSection.setVisibility(isAccident ? View.VISIBLE : View.GONE);
            drivers.clear();
            witnesses.clear();
            driversHolder.removeAllViews();
            witnessesHolder.removeAllViews();

            // With no Who, the lists stay empty after the clear above.
            if (claim.getWho() != null) {
                for (Person driver : claim.getWho().getDrivers()) {
                    addDriver(driver);
                }
                for (Person witness : claim.getWho().getWitnesses()) {
                    addWitness(witness);
                }
            }
        }
    }

    @Override
    protected void onUserInputDone(Claim claim) {
        Intent intent = new Intent(ClaimFragment.ACTION_MOVE_FORWARD);
        intent.setPackage(getContext().getPackageName());
        intent.putExtra(ClaimFragment.KEY_CLAIM, claim);
        getContext().sendBroadcast(intent);
    }

    @Override
    public void saveUserInput(Claim claim) {
        Who who = new Who();
        who.setDrivers(drivers);
        who.setWitnesses(witnesses);

        claim.setWho(who);
    }

    @Override
    public void clearView(Claim claim) {
    }


    @Override
    public void onDestroy() {
        // Pairs with the registration in the constructor.
        getContext().unregisterReceiver(personReceiver);
        LOG.d("UNREGISTER PERSON RECEIVER");
        super.onDestroy();
    }

    private void initViews() {
        driversSection = (LinearLayout) findViewById(R.id.drivers_section);
        driversHolder = (LinearLayout) findViewById(R.id.drivers_holder);
        witnessesHolder = (LinearLayout) findViewById(R.id.witness_holder);
        findViewById(R.id.add_driver_btn).setOnClickListener(onClickListener);
        findViewById(R.id.add_witness_btn).setOnClickListener(onClickListener);
        driversSection.setVisibility(isAccident ? View.VISIBLE : View.GONE);
    }


    private void addPerson(Person person) {
        // Type NONE adds nothing, so such a person is neither listed nor shown.
        switch (person.getType()) {
            case NONE:
                LOG.d("No op for person type NONE");
                break;
            case DRIVER:
                addDriver(person);
                break;
            case WITNESS:
                addWitness(person);
                break;
        }
    }

    private void addDriver(Person person) {
        drivers.add(person);
        // Each row is inflated without a parent and then appended to the holder, so the rows
        // appear in the order the people were added.
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.person_item, null);
        TextView tv = (TextView) layout.findViewById(R.id.person_tv);
        tv.setText(person.getName());
        driversHolder.addView(layout);
    }

    private void addWitness(Person person) {
        witnesses.add(person);
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.person_item, null);
        TextView tv = (TextView) layout.findViewById(R.id.person_tv);
        tv.setText(person.getName());
        witnessesHolder.addView(layout);
    }

}
