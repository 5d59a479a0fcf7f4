/*
 * Form that collects a person's name, phone numbers, vehicle registration and comments for a given
 * PersonType, and hands the result back as a broadcast. startForResult passes the type by its enum
 * name, and onCreate restores it. The title bar's save button checks the name, builds a Person and
 * sends it under ACTION_NEW_PERSON with KEY_PERSON before closing.
 */
package uk.co.selrarex.claimapp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import uk.co.selrarex.claimapp.PersonType;
import uk.co.selrarex.claimapp.R;
import uk.co.selrarex.claimapp.model.Person;
import uk.co.selrarex.claimapp.ui.control.TitlebarControl;
import uk.co.selrarex.claimapp.utils.AppUtils;

public class CreatePersonActivity extends BaseActivity {
	
	private static final String TAG = CreatePersonActivity.class.getSimpleName();
	
	public static final String ACTION_NEW_PERSON = TAG + ".ACTION_NEW_PERSON";
	
	public static final String KEY_PERSON_TYPE = TAG + ".KEY_PERSON_TYPE";

	public static final String KEY_PERSON = TAG + ".KEY_PERSON";

	private static final int MIN_NAME_LENGTH = 1;

	private static final int PERSON_REQEST_CODE = 0x10;

	private TitlebarControl titlebar;

	private EditText personNameEt;

	private EditText commentsEt;

	private EditText phoneNumberEt;

	private EditText altPhoneNumberEt;

	private EditText vehicleRegEt;

	/**
	 * Stays NONE until onCreate reads the type from the starting intent.
	 */
	private PersonType type = PersonType.NONE;

	/**
	 * The type travels as its name() string and is turned back into a constant with valueOf in
	 * onCreate.
	 */
	public static void startForResult(Activity activity, PersonType type) {
		final Intent intent = new Intent(activity, CreatePersonActivity.class);
		intent.putExtra(KEY_PERSON_TYPE, type.name());
		activity.startActivityForResult(intent, PERSON_REQEST_CODE);
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_person_layout);
		final Intent intent = getIntent();
		if (intent != null) {
			// The intent must carry the type as an exact constant name, as startForResult writes
			// it; valueOf throws on a missing or unknown name.
			type = PersonType.valueOf(intent.getStringExtra(KEY_PERSON_TYPE));
		}
		AppUtils.fixBackgroundRepeat(findViewById(R.id.create_person_layout_id));
		initViews();
	}

	/**
	 * Kept in a field so that one listener instance is handed to the title bar.
	 */
	private final View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			onTitleBtnClick();
		}
	};

	private void initViews() {
		titlebar = (TitlebarControl) findViewById(R.id.titlebar);
		titlebar.setTitle(R.string.title_who);
		titlebar.setTitleBtnText(R.string.save);
		titlebar.setTitleBtnOnClickListener(onClickListener);
		personNameEt = (EditText) findViewById(R.id.person_name_et);
		phoneNumberEt = (EditText) findViewById(R.id.phone_number_et);
		altPhoneNumberEt = (EditText) findViewById(R.id.alt_phone_num);
		vehicleRegEt = (EditText) findViewById(R.id.vehicle_reg_et);
		commentsEt = (EditText) findViewById(R.id.comments_et);
	}
	
	private void onTitleBtnClick() {
		// Only the name is trimmed and checked against MIN_NAME_LENGTH; the other fields are
		// stored as typed, possibly empty.
		final String name = personNameEt.getText().toString().trim();
		if (!AppUtils.validateString(name, MIN_NAME_LENGTH)) {
			Toast.makeText(this, R.string.toast_invalid_name, Toast.LENGTH_LONG).show();
		} else {
			hideKeyboard();
			final Person person = new Person();
			person.setType(type);
			person.setName(name);
			person.setPhoneNum(phoneNumberEt.getText().toString());
			person.setAltPhoneNum(altPhoneNumberEt.getText().toString());
			person.setVehicleReg(vehicleRegEt.getText().toString());
			person.setComments(commentsEt.getText().toString());
			final Intent data = new Intent(ACTION_NEW_PERSON);
			// The person is delivered by a broadcast limited to this package rather than through
			// setResult, so the caller must listen for ACTION_NEW_PERSON.
			data.setPackage(getPackageName());
			data.putExtra(KEY_PERSON, person);
			sendBroadcast(data);
			finish();
		}
	}
	
}
