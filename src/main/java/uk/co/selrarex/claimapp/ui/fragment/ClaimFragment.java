/*
 * Runs a multi-page claim wizard in a ViewPager, with ClaimWizardAdapter building the pages from
 * one shared Claim object. Pages move the wizard and ask for sending by broadcasting
 * ACTION_MOVE_FORWARD, ACTION_MOVE_BACK and ACTION_SEND. The receivers for these are registered in
 * onStart and removed in onStop. The latest device location from LocationReceiver is kept in
 * fields and written into the claim's Where just before SendEmailTask runs. Image picks and email
 * results come back through onActivityResult and are passed on as a broadcast or as a status
 * dialog.
 */
package uk.co.selrarex.claimapp.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import uk.co.selrarex.claimapp.R;
import uk.co.selrarex.claimapp.adapter.ClaimWizardAdapter;
import uk.co.selrarex.claimapp.dialog.EmailStatusAlertDialog;
import uk.co.selrarex.claimapp.model.Claim;
import uk.co.selrarex.claimapp.model.Where;
import uk.co.selrarex.claimapp.service.LocationReceiver;
import uk.co.selrarex.claimapp.service.LocationService;
import uk.co.selrarex.claimapp.task.SendEmailTask;
import uk.co.selrarex.claimapp.ui.AlertDialogFragment;
import uk.co.selrarex.claimapp.ui.activity.BaseActivity;
import uk.co.selrarex.claimapp.ui.control.LifecycleListener;
import uk.co.selrarex.claimapp.ui.control.claim.DamageAreasControl;
import uk.co.selrarex.claimapp.utils.AppUtils;
import uk.co.selrarex.claimapp.utils.Logger;

/**
 * The claim field is replaced as a whole on restore and on forward moves, so any page that holds
 * it must get the current instance through adapter.setClaim or initItem.
 */
public class ClaimFragment extends Fragment {
    public static final int                   EMERGENCY_NUMBER_LOADER_ID     = 0x30;
    public static final int                   INSURER_NUMBER_LOADER_ID       = 0x40;
    public static final int                   WINDSCREEN_NUMBER_LOADER_ID    = 0x60;
    public static final int                   AUTOGLASS_NUMBER_LOADER_ID     = 0x70;

    /**
     * The back button must be pressed twice within this many milliseconds on the first page to
     * finish the activity.
     */
    private static final long                 MAX_BACK_PRESS_INTERVAL        = 2000; // 2 second

    public static final int                   SEND_EMAIL_RRSULT_CODE         = 0x300;

    public static final String                EMERGENCY_NUMBER_ID            = "9";
    public static final String                INSURER_NUMBER_ID              = "10";
    public static final String                WINDSCREEN_NUMBER_ID           = "11";
    public static final String                AUTOGLASS_NUMBER_ID            = "12";

    private static final String               TAG                            = ClaimFragment.class.getSimpleName();
    private static final Logger               LOG                            = Logger.getLogger(TAG);
    public static final String                ACTION_SEND                    = TAG + ".ACTION_SEND";
    public static final String                ACTION_MOVE_FORWARD            = TAG + ".ACTION_MOVE_FORWARD";
    public static final String                ACTION_MOVE_BACK               = TAG + ".ACTION_MOVE_BACK";
    public static final String                KEY_CLAIM                      = TAG + ".KEY_CLAIM";
    public static final String                KEY_IMAGE_INTENT               = TAG + ".KEY_IMAGE_INTENT";
    /** The signature permission a sender needs for the app's own broadcasts to reach its receivers. */
    public static final String                PERMISSION_BROADCAST           = "uk.co.selrarex.claimapp.permission.BROADCAST";

    /**
     * Passed to AlertDialogFragment as the id of the erase confirmation dialog that moveBack shows
     * on page one.
     */
    public static final int                   ERASE_CLAIM                    = 0x01;

    private ViewPager                         viewPager;
    private ClaimWizardAdapter                adapter;
    /**
     * Starts empty and is handed to the adapter in onCreate, before any view exists.
     */
    private Claim                             claim                          = new Claim();
    private LifecycleListener                 lifecycleListener;

    public static Uri                         currentUri;
    public static String                      currentArea;
    /**
     * Holds the last image result broadcast so sendImageIntent can deliver it again; it is saved
     * in and restored from the instance state.
     */
    private Intent                            imageIntent;

    private LocationReceiver                  locationReceiver               = new LocationReceiver();
    /**
     * Double.MIN_VALUE is the smallest positive double, used here to mean that no location has
     * arrived yet; sendClaim leaves the Where coordinates untouched while a field still holds it.
     */
    private double                            lat                            = Double.MIN_VALUE;
    private double                            lon                            = Double.MIN_VALUE;
    private String                            desc;

    /**
     * Time of the last unconfirmed back press on page zero; -1 makes the first press always fall
     * outside the window.
     */
    private long                              lastBackBtnTime                = -1;
    /**
     * Set when a dialog has to wait until the fragment resumes before it can be shown.
     */
    private boolean                           showDialog                     = false;
    private EmailStatusAlertDialog            dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreate has already built the adapter, so the restored claim can be pushed into it here
        // before the pager is attached.
        if (savedInstanceState != null) {
            claim = savedInstanceState.getParcelable(KEY_CLAIM);
            adapter.setClaim(claim);
            imageIntent = savedInstanceState.getParcelable(KEY_IMAGE_INTENT);
        }
        return inflater.inflate(R.layout.claim_fragment_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // The listener only fills the lat, lon and desc fields; the receiver itself starts
        // delivering once onStart registers it.
        locationReceiver.setLocationListener(locationListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both image request codes share one handler, which records which one arrived as
        // KEY_RESULT_CODE.
        switch (requestCode) {
            // image picked from camera or from SD card
            case DamageAreasControl.REQUEST_GALLERY_IMAGE_CODE:
            case DamageAreasControl.REQUEST_CAMERA_IMAGE_CODE:
                onImagePickResult(requestCode, resultCode, data);
                break;
            case SEND_EMAIL_RRSULT_CODE:
                onSendEmailResult(requestCode, resultCode, data);
                break;
            default:
                LOG.w("onActivityResult: Unsupported request code: %d", requestCode);
        }
    }

    private void initViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.claip_wizard_pager);
        viewPager.setAdapter(adapter);
        // Keeps up to five pages on each side of the current one alive, so pages further back keep
        // their views while the user moves through the wizard.
        viewPager.setOffscreenPageLimit(5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ClaimWizardAdapter(this);
        adapter.setClaim(claim);

        // lifecycleListener refers to the same adapter object, so the adapter receives onStart's
        // adapter.onCreate() and the lifecycle calls made through this field as well.
        if (adapter instanceof LifecycleListener) {
            lifecycleListener = adapter;
            lifecycleListener.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        registerBroadcastReceivers(getActivity());
        adapter.onCreate();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Location updates are only requested while the fragment is resumed, and are stopped again
        // in onPause.
        LocationService.start(getActivity());

        // onActivityResult runs before the fragment resumes, so onSendEmailResult only stores the
        // dialog, and it is shown here once the fragment manager can take it.
        if (showDialog && dialog != null) {
            showDialog = false;
            dialog.show(getFragmentManager(), EmailStatusAlertDialog.TAG);
        }
        if (lifecycleListener != null) {
            lifecycleListener.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LocationService.stop(getActivity());
        if (lifecycleListener != null) {
            lifecycleListener.onPause();
        }
    }

    @Override
    public void onStop() {
        // Balances registerBroadcastReceivers from onStart; unregistering a receiver that is not
        // registered throws IllegalArgumentException, so the two calls must stay paired.
        unregisterBroadcastReceivers(getActivity());
        super.onStop();
    }

    @Override
    public void onDestroy() {
        adapter.onDestroy();
        if (lifecycleListener != null) {
            lifecycleListener.onDestroy();
        }
        super.onDestroy();

    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Runs before the claim is put into the bundle, so anything the adapter writes into the
        // claim for the current page is saved with it.
        adapter.saveCurrentState(claim, viewPager.getCurrentItem());
        bundle.putParcelable(KEY_CLAIM, claim);
        bundle.putParcelable(KEY_IMAGE_INTENT, imageIntent);
        if (lifecycleListener != null) {
            lifecycleListener.onSaveInstanceState(bundle);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (lifecycleListener != null) {
            lifecycleListener.onLowMemory();
        }
    }

    /**
     * Delivers the stored image result at most once, because the field is cleared after sending; a
     * second call without a new pick does nothing.
     */
    public void sendImageIntent() {
        if (imageIntent != null) {
            getActivity().sendBroadcast(imageIntent);
            imageIntent = null;
        }
    }

    private void onImagePickResult(int requestCode, int resultCode, Intent data) {
        LOG.d("IMAGE PICK result");

        // Any result other than RESULT_CANCELED, including failures, is passed on. The Uri is
        // added only when the result Intent is present; with no Intent the receiver gets only the
        // request code.
        if (resultCode == Activity.RESULT_CANCELED) {
            LOG.d("Get image RESULT_CANCELED");
        } else {
            imageIntent = new Intent(DamageAreasControl.ACTION_IMAGE);
            if (data != null) {
                imageIntent.putExtra(DamageAreasControl.KEY_URI, data.getData());
            }
            imageIntent.putExtra(DamageAreasControl.KEY_RESULT_CODE, requestCode);
            getActivity().sendBroadcast(imageIntent);
        }
    }

    private void onSendEmailResult(int requestCode, int resultCode, Intent data) {
        LOG.d("SEND EMAIL result");

        // A status dialog is set up only when there is no connection; when a connection exists
        // nothing further happens here.
        if (!AppUtils.isInternerConnectionAvailable(getActivity())) {
            dialog = EmailStatusAlertDialog.getInstance(R.string.send_claim_no_interner_title,
                    R.string.send_claim_no_interner_message, true);
            showDialog = true;
        }
    }

    private void moveForward() {
        // For example, with six pages and page 5 current, position becomes 6, which is not below
        // getCount(), so the call does nothing on the last page.
        int position = viewPager.getCurrentItem() + 1;
        if (position < adapter.getCount()) {
            ((BaseActivity) getActivity()).hideKeyboard();
            viewPager.setCurrentItem(position);
            adapter.initItem(position, claim);
        }
    }

    public void moveBack() {
        int position = viewPager.getCurrentItem();
        int newPosition = position - 1;

        // Page zero has no previous page, so back there goes through the double-press exit check.
        if (position <= 0) {
            finishApp(System.currentTimeMillis());
        } else {
            // Leaving page one means returning to the start, so the user must confirm erasing the
            // claim data first; if they cancel, the pager stays on page one.
            if (position == 1) {
                AlertDialogFragment dialog = AlertDialogFragment.newInstance(getString(R.string.warning),
                        getString(R.string.dialog_erase), ERASE_CLAIM, getString(R.string.dialog_positive_button),
                        getString(R.string.dialog_cancel_button), new AlertDialogFragment.ActionAlertDialog() {

                            @Override
                            public void onPostivieButtonClick() {
                                clearDataFromClaim();
                                viewPager.setCurrentItem(0);
                            }
                        });
                dialog.show(getActivity().getSupportFragmentManager(), "The_last_chance");
            } else {
                ((BaseActivity) getActivity()).hideKeyboard();
                // For example, from page 3 the pager moves to 2, then page 3's data is cleared
                // from the claim and page 2 is initialised from it.
                viewPager.setCurrentItem(newPosition);
                adapter.clearItem(position, claim);
                adapter.initItem(newPosition, claim);
            }

        }
    }

    /**
     * Only the user-entered fields are cleared. The claim object itself stays the same instance
     * that the adapter holds.
     */
    private void clearDataFromClaim() {
        claim.setDamage(null);
        claim.setDamagedAreas(null);
        claim.setHow(null);
        claim.setInsuransePolicyNum(null);
        claim.setName(null);
        claim.setPostcode(null);
        claim.setVehicleRegNum(null);
        claim.setWhere(null);
        claim.setWho(null);
    }

    private void finishApp(long currentTime) {
        // Example: the first press at 10000 ms compares against -1, giving 10001, which is not
        // below 2000, so a toast is shown and 10000 is stored. A press at 11500 gives 1500 and
        // finishes the activity. A press at 12500 instead gives 2500, so the toast is shown again
        // and the time is reset.
        if (currentTime - lastBackBtnTime < MAX_BACK_PRESS_INTERVAL) {
            LOG.d("FINISH Activity");
            getActivity().finish();
        } else {
            LOG.d("press again Back to finish Activity");
            Toast.makeText(getActivity(), R.string.toast_press_back_again, Toast.LENGTH_SHORT).show();
            lastBackBtnTime = currentTime;
        }
    }

    private void registerBroadcastReceivers(FragmentActivity dest) {
        // The permission argument means only senders that hold PERMISSION_BROADCAST can reach
        // these receivers.
        dest.registerReceiver(moveForwardReceiver, new IntentFilter(ACTION_MOVE_FORWARD), PERMISSION_BROADCAST, null);
        dest.registerReceiver(moveBackReceiver, new IntentFilter(ACTION_MOVE_BACK), PERMISSION_BROADCAST, null);
        dest.registerReceiver(sendReceiver, new IntentFilter(ACTION_SEND), PERMISSION_BROADCAST, null);
        dest.registerReceiver(locationReceiver, new IntentFilter(LocationService.ACTION_NEW_LOCATION),
                PERMISSION_BROADCAST, null);
    }

    private void unregisterBroadcastReceivers(FragmentActivity dest) {
        dest.unregisterReceiver(moveForwardReceiver);
        dest.unregisterReceiver(moveBackReceiver);
        dest.unregisterReceiver(sendReceiver);
        dest.unregisterReceiver(locationReceiver);
    }

    private final BroadcastReceiver moveBackReceiver      = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LOG.d("RECEIVE BROADCAST moveBackReceiver");
            moveBack();
        }
    };
    private final BroadcastReceiver       moveForwardReceiver   = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LOG.d("RECEIVE BROADCAST moveForwardReceiver");

            // A forward move may come with or without an updated claim; when the extra is absent,
            // the current claim is kept.
            Claim update = intent.getParcelableExtra(KEY_CLAIM);
            if (update != null) {
                claim = update;
            }
            moveForward();
        }
    };
    private final BroadcastReceiver       sendReceiver          = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // This local variable hides the fragment's claim field, so the claim sent is the one
            // from the broadcast, not the wizard's own copy.
            Claim claim = intent.getParcelableExtra(KEY_CLAIM);
            LOG.d("RECEIVE BROADCAST sendReceiver: %s", claim);

            Where where = claim.getWhere();
            // Each location part is applied only once it has been received, so the claim keeps its
            // own values for any part that has not arrived.
            if (lat != Double.MIN_VALUE) {
                where.setLat(lat);
            }
            if (lon != Double.MIN_VALUE) {
                where.setLon(lon);
            }
            if (desc != null) {
                where.setDesc(desc);
            }

            claim.setWhere(where);
            sendClaim(claim);
        }
    };

    /**
     * Fills in the location from the fields the same way as the receiver does and then starts
     * SendEmailTask with this fragment and the claim.
     */
    private void sendClaim(Claim claim) {
        // set location
        Where where = claim.getWhere();
        if (lat != Double.MIN_VALUE) {
            where.setLat(lat);
        }
        if (lon != Double.MIN_VALUE) {
            where.setLon(lon);
        }
        if (desc != null) {
            where.setDesc(desc);
        }
        claim.setWhere(where);
        new SendEmailTask(this, claim).execute();
    }

    /**
     * Keeps only the most recent location; the values are never reset, so a stale fix is still
     * used after updates stop.
     */
    private final LocationReceiver.LocationListener locationListener = new LocationReceiver.LocationListener() {

        @Override
        public void onLocationReceive(double lat, double lon, String desc) {
            LOG.d("receive LOCATION in %s lon=%f, lat=%f, %s", TAG, lat, lon, desc);
            ClaimFragment.this.lat = lat;
            ClaimFragment.this.lon = lon;
            ClaimFragment.this.desc = desc;
        }
    };

}
