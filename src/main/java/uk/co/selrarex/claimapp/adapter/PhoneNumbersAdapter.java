/*
 * Shows a cursor of named phone numbers as a list and turns each row into an action. A tap opens
 * the dialer with the row's number, and a long press copies the number to the clipboard and shows
 * a toast. Column positions are looked up by name whenever a cursor is attached, and each row view
 * keeps a Holder whose number field is refreshed on every bind, so the listeners always read the
 * number currently shown.
 */
package uk.co.selrarex.claimapp.adapter;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import uk.co.selrarex.claimapp.R;
import uk.co.selrarex.claimapp.utils.Logger;

public class PhoneNumbersAdapter extends ResourceCursorAdapter {

	public static final String TAG = PhoneNumbersAdapter.class.getSimpleName();
	private static final Logger LOG = Logger.getLogger(TAG);

	private Context context;

	/**
	 * These are found by the column names "name" and "number". Cursor.getColumnIndex returns -1 if
	 * a column is missing.
	 */
	private int nameIdx;
	private int numberIdx;

	public PhoneNumbersAdapter(Context context, Cursor cursor) {
		// Passing false turns off automatic requery, so new data arrives only through
		// changeCursor.
		super(context, R.layout.phone_number_list_item, cursor, false);
		this.context = context;
		findColumns(cursor);
	}

	/**
	 * The column indices are looked up again because a new cursor may order its columns
	 * differently. If the cursor is null, the previous indices are kept.
	 */
	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
		findColumns(cursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);
		// The Holder is created once for each recycled view, and bindView rewrites its number. The
		// shared listeners are attached here rather than per row.
		view.setTag(new Holder(view));
		view.setOnClickListener(onClickListener);
		view.setOnLongClickListener(onLongClickListener);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		Holder h = (Holder) view.getTag();
		h.number = cursor.getString(numberIdx);
		h.nameTv.setText(cursor.getString(nameIdx));
	}

	private void findColumns(Cursor cursor) {
		if (cursor != null) {
			nameIdx = cursor.getColumnIndex("name");
			numberIdx = cursor.getColumnIndex("number");
		}
	}

	private final View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			Holder h = (Holder) v.getTag();
			LOG.d("Long click on %s, number copied to clipboard", h.number);
			Clipboard clipboard;
			// Devices below Honeycomb only have android.text.ClipboardManager. Later ones use
			// ClipData on android.content.ClipboardManager.
			if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.HONEYCOMB){
				clipboard = new ClipboardAPI1();
			} else {
				clipboard = new ClipboardAPI11();
			}

			clipboard.setText(context, h.number);
			Toast.makeText(context, R.string.toast_copy_phone_number, Toast.LENGTH_SHORT).show();
			// Returning true consumes the long press, so the click listener does not also open the
			// dialer.
			return true;
		}
	};

	private final View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Holder h = (Holder) v.getTag();
			LOG.d("Click on %s", h.number);
			Intent intent = new Intent(Intent.ACTION_DIAL);
			// ACTION_DIAL only fills in the number in the dialer and does not place the call, so
			// no call permission is needed.
			intent.setData(Uri.parse("tel:" + h.number));
			context.startActivity(intent);
		}
	};

	private static class Holder {
		String number;
		TextView nameTv;

		public Holder(View view) {
			nameTv = (TextView) view.findViewById(R.id.number_name);
		}
	}

	private abstract class Clipboard {
		public abstract void setText(Context context, String text);
	}

	private class ClipboardAPI1 extends Clipboard {
		@Override
		public void setText(Context context, String text){
			android.text.ClipboardManager clipboard =
					(android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(text);
		}
	}

	private class ClipboardAPI11 extends Clipboard {
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public void setText(Context context, String text){
			android.content.ClipboardManager clipboard =
					(android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			// TAG becomes the clip's user-visible label.
			ClipData clip = ClipData.newPlainText(TAG, text);
			clipboard.setPrimaryClip(clip);
		}
	}
}
