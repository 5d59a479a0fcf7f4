/*
 * Lets the user mark car body areas as damaged, attach a photo to each, then send the claim. Each
 * of eleven buttons stands for an area named by its label, and a click opens an options dialog.
 * The dialog's choice returns as an ACTION_DIALOG broadcast that either toggles the mark or starts
 * a camera or gallery pick through the fragment. The image returns as an ACTION_IMAGE broadcast,
 * with the area and camera Uri carried in static ClaimFragment fields. The image is then
 * compressed and its file Uri stored for that area.
 */
package uk.co.selrarex.claimapp.ui.control.claim;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.selrarex.claimapp.R;
import uk.co.selrarex.claimapp.dialog.DamagedAreaOptionsDialog;
import uk.co.selrarex.claimapp.model.Claim;
import uk.co.selrarex.claimapp.ui.activity.BaseActivity;
import uk.co.selrarex.claimapp.ui.control.TitlebarControl;
import uk.co.selrarex.claimapp.ui.fragment.ClaimFragment;
import uk.co.selrarex.claimapp.utils.IOHelper;
import uk.co.selrarex.claimapp.utils.ImageCompressor;
import uk.co.selrarex.claimapp.utils.Logger;

public class DamageAreasControl extends BaseClaimControl {

	/**
	 * The ACTION values arrive in KEY_ACTION from the dialog broadcast. The REQUEST codes are
	 * passed to startActivityForResult and come back in KEY_RESULT_CODE.
	 */
	public static final int ACTION_PICK_FROM_CAMERA = 0x20;
	public static final int ACTION_PICK_FROM_GALLERY = 0x30;
	public static final int ACTION_MARK_UNMARK = 0x40;
	public static final int REQUEST_GALLERY_IMAGE_CODE = 0x100;
	public static final int REQUEST_CAMERA_IMAGE_CODE = 0x200;

	private static final String TAG = DamageAreasControl.class.getSimpleName();
	private static final Logger LOG = Logger.getLogger(TAG);

	public static final String KEY_ACTION = TAG + ".KEY_ACTION";
	public static final String KEY_URI = TAG + ".KEY_URI";
	public static final String KEY_RESULT_CODE = TAG + ".KEY_RESULT_CODE";

	public static final String ACTION_DIALOG = TAG + ".ACTION_DIALOG";
	public static final String ACTION_IMAGE = TAG + ".ACTION_IMAGE";

	/**
	 * Keys are area names taken from button labels. A value is null for a marked area with no
	 * photo, or else the file Uri string of the compressed image.
	 */
	private final Map<String, String> damagedAreas = new HashMap<String, String>();
	private final List<Button> buttons = new ArrayList<Button>();

	/**
	 * These hold the button and area of the last click and are read by the dialog receiver when
	 * the choice arrives.
	 */
	private Button currentView;
	private String currentArea;
	private Uri currentUri;
	private Fragment fragment;

	private final View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			currentView = (Button) view;
			// area name is the button label on a single line, without " /"
			currentArea = currentView.getText().toString().replace('\n', ' ').replace(" /", "");
			final DamagedAreaOptionsDialog dialog = DamagedAreaOptionsDialog.getInstance(damagedAreas.containsKey(currentArea));
			dialog.show(((BaseActivity) getContext()).getSupportFragmentManager(), DamagedAreaOptionsDialog.TAG);
		}
	};

	private final BroadcastReceiver dialogReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// An intent without an action extra defaults to toggling the mark.
			final int action = intent.getIntExtra(KEY_ACTION, ACTION_MARK_UNMARK);
			// kept in the fragment so the image result can find the area again
			ClaimFragment.currentArea = currentArea;
			switch (action) {
			case ACTION_PICK_FROM_CAMERA:
				// Both picks mark the area before launching, so the area stays marked even if no
				// image comes back.
				pickPhotoFromCamera(currentView, currentArea);
				break;
			case ACTION_PICK_FROM_GALLERY:
				pickPhotoFromGallery(currentView, currentArea);
				break;
			case ACTION_MARK_UNMARK:
				changeMark(currentArea);
				break;
			}
		}
	};

	private final BroadcastReceiver imageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final int requestCode = intent.getIntExtra(DamageAreasControl.KEY_RESULT_CODE, -1);
			// The area comes from the static ClaimFragment field that was set when the dialog
			// choice arrived.
			currentArea = ClaimFragment.currentArea;
			switch (requestCode) {
			case DamageAreasControl.REQUEST_GALLERY_IMAGE_CODE:
				LOG.d("Get image from gallery: " + intent.getParcelableExtra(KEY_URI));
				compressAndSaveImage(currentArea, (Uri) intent.getParcelableExtra(KEY_URI));
				break;
			case DamageAreasControl.REQUEST_CAMERA_IMAGE_CODE:
				// For camera results the Uri is not read from the intent. The output file Uri
				// stored in ClaimFragment before launch is used instead.
				currentUri = ClaimFragment.currentUri;
				LOG.d("Get image from camera: " + currentUri);
				compressAndSaveImage(currentArea, currentUri);
				break;
			default:
				LOG.d("Unsupported request code " + Integer.toHexString(requestCode));
				break;
			}
		}
	};

	public DamageAreasControl(Fragment fragment, Claim claim) {
		super(fragment.getActivity(), claim);
		this.fragment = fragment;
		initViews();
		// Both receivers accept only senders holding ClaimFragment.PERMISSION_BROADCAST. Each
		// construction must be matched by onDestroy to unregister them.
		getContext().registerReceiver(dialogReceiver, new IntentFilter(DamageAreasControl.ACTION_DIALOG),
				ClaimFragment.PERMISSION_BROADCAST, null);
		getContext().registerReceiver(imageReceiver, new IntentFilter(DamageAreasControl.ACTION_IMAGE),
				ClaimFragment.PERMISSION_BROADCAST, null);
		LOG.d("REGISTER RECEIVERS");
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.damage_areas_layout;
	}

	@Override
	protected void initTitlebar(TitlebarControl titlebar) {
		titlebar.setTitle(R.string.title_damage);
		titlebar.setTitleBtnText(R.string.send);
	}

	@Override
	public void saveUserInput(final Claim claim) {
		claim.setDamagedAreas(damagedAreas);
		LOG.d("Save damager areas %s", claim);
	}

	@Override
	public void init(final Claim claim) {
		LOG.d("setup %s with %s", TAG, claim);
		this.claim = claim;
		// The map content is replaced by the claim's areas, and a null claim leaves every area
		// unmarked.
		damagedAreas.clear();
		if (claim != null)
			damagedAreas.putAll(claim.getDamagedAreas());
		for (Button button : buttons) {
			// This uses the same label-to-name rule as the click handler, so a label "Rear\nwing
			// /" becomes "Rear wing". The background level then shows whether that area is marked.
			final String area = button.getText().toString().replace('\n', ' ').replace(" /", "");
			button.getBackground().setLevel(damagedAreas.containsKey(area) ? 1 : 0);
		}
	}

	@Override
	protected void onUserInputDone(final Claim claim) {
		final Intent data = new Intent(ClaimFragment.ACTION_SEND);
		// Restricting the broadcast to this app's package means only its own receivers get the
		// claim.
		data.setPackage(getContext().getPackageName());
		// a snapshot, as a parcelled broadcast carries it: the claim itself is emptied below
		final Parcel parcel = Parcel.obtain();
		claim.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		data.putExtra(ClaimFragment.KEY_CLAIM, Claim.CREATOR.createFromParcel(parcel));
		parcel.recycle();
		getContext().sendBroadcast(data);
		// After sending, the shared claim's text fields and damaged areas are set to null, so a
		// later claim starts empty.
		clearDataFromClaim();
	}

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

	private void clearView() {
		damagedAreas.clear();
		for (Button button : buttons)
			checkUncheckButton(button, false);
		claim.setDamagedAreas(new HashMap<String, String>());
		LOG.w("!!!!CLEAR DAMAGE AREAS");
		IOHelper.clearTempDirAsynk();
	}

	@Override
	public void clearView(final Claim claim) {
		LOG.w("!!!!CLEAR DAMAGE AREAS");
	}

	@Override
	public void onDestroy() {
		getContext().unregisterReceiver(dialogReceiver);
		getContext().unregisterReceiver(imageReceiver);
		LOG.d("UNREGISTER RECEIVERS");
		super.onDestroy();
	}

	private void initViews() {
		buttons.add((Button) findViewById(R.id.front_area_btn));
		buttons.add((Button) findViewById(R.id.left_front_wing_area_btn));
		buttons.add((Button) findViewById(R.id.bonnet_area_btn));
		buttons.add((Button) findViewById(R.id.right_front_wing_area_btn));
		buttons.add((Button) findViewById(R.id.left_side_area_btn));
		buttons.add((Button) findViewById(R.id.roof_area_btn));
		buttons.add((Button) findViewById(R.id.right_side_area_btn));
		buttons.add((Button) findViewById(R.id.left_rear_wing_area_btn));
		buttons.add((Button) findViewById(R.id.boot_area_btn));
		buttons.add((Button) findViewById(R.id.right_rear_wing_area_btn));
		buttons.add((Button) findViewById(R.id.rear_area_btn));

		for (View button : buttons)
			button.setOnClickListener(onClickListener);
	}

	private void changeMark(final String area) {
		if (area != null) {
			// Toggles the mark: a marked area is removed, and an unmarked one is added with a null
			// photo value.
			final boolean isChecked = damagedAreas.containsKey(area);
			checkUncheckButton(currentView, !isChecked);
			LOG.d("Checked Areas: " + Arrays.toString(damagedAreas.keySet().toArray()));
		}
	}

	/**
	 * The map is keyed by the currentArea field, not by the button passed in, so the button and
	 * currentArea must refer to the same area.
	 */
	private void checkUncheckButton(final View button, final boolean isChecked) {
		if (isChecked) {
			button.getBackground().setLevel(1);
			damagedAreas.put(currentArea, null);
		} else {
			button.getBackground().setLevel(0);
			damagedAreas.remove(currentArea);
		}
	}

	private void pickPhotoFromGallery(final Button btn, final String area) {
		if (btn != null || area != null) {
			btn.getBackground().setLevel(1);
			damagedAreas.put(currentArea, null);
			final Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			Intent chooser = Intent.createChooser(intent, getContext().getString(R.string.from_gallery));
			fragment.startActivityForResult(chooser, REQUEST_GALLERY_IMAGE_CODE);
		}
	}

	private void pickPhotoFromCamera(final Button btn, final String area) {
		if (btn != null || area != null) {
			btn.getBackground().setLevel(1);
			damagedAreas.put(area, null);
			// The camera writes to a temp file obtained for the area. Its Uri is kept both here
			// and in ClaimFragment, since the result is matched to it later.
			final File file = IOHelper.getTempFile(area);
			currentUri = Uri.fromFile(file);
			ClaimFragment.currentUri = currentUri;
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, currentUri);
			intent.putExtra("android.intent.extra.videoQuality", 1);
			Intent chooser = Intent.createChooser(intent, getContext().getString(R.string.from_camera));
			fragment.startActivityForResult(chooser, REQUEST_CAMERA_IMAGE_CODE);
		}
	}

	private void compressAndSaveImage(final String currentArea, final Uri uri) {
		LOG.d("COMPRESS file: %s", uri);
		// An empty area or a null Uri skips the save, leaving the area's previous value.
		if (!TextUtils.isEmpty(currentArea) && uri != null)
			try {
				final File file = ImageCompressor.compressImage(getContext(), currentArea, uri.toString());
				// On success the area maps to the compressed copy's file Uri. The file at uri is
				// removed asynchronously whether or not compression produced a file.
				if (file != null)
					damagedAreas.put(currentArea, Uri.fromFile(file).toString());
				IOHelper.removeFileByUriAsynk(uri.toString());
			} catch (Exception e) {
				LOG.e(e, "fail COMPRESS image");
			}
	}

}
