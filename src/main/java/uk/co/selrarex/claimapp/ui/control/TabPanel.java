/*
 * Three-tab bar built from an inflated layout, where each TextView is tagged with its
 * TabFragmentType. A click or a selectTab call reports the old and new tab to the listener,
 * restyles the buttons so only the chosen one looks selected, then records it in current. The
 * current tab survives view state saving through SavedState, which parcels the enum name and
 * reselects the tab on restore. The listener must be set before any click, selectTab call or
 * restore, because it is called without a null check.
 */
package uk.co.selrarex.claimapp.ui.control;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import uk.co.selrarex.claimapp.R;
import uk.co.selrarex.claimapp.TabFragmentType;

public class TabPanel extends LinearLayout {

	public interface OnTabChangedListener {
		void onTabChanged(final TabFragmentType oldTab, final TabFragmentType newTab);
	}

	private TextView newClaimBtn;
	private TextView emergencyBtn;
	private TextView otherBtn;

	private final List<TextView> buttons = new ArrayList<TextView>();

	private OnTabChangedListener tabListener;

	/**
	 * Starts as NEW_CLAIM, and no button is restyled until a click or a selectTab call.
	 */
	private TabFragmentType current = TabFragmentType.NEW_CLAIM;

	public TabPanel(Context context) {
		super(context);
		initViews();
	}

	public TabPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState state = new SavedState(superState);
		state.tab = current;
		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable parcelable) {
		if (parcelable instanceof SavedState) {
			SavedState state = (SavedState) parcelable;
			super.onRestoreInstanceState(state.getSuperState());
			// Restoring goes through selectTab, so the listener is notified with oldTab equal to
			// newTab.
			current = state.tab;
			selectTab(current);
		} else
			super.onRestoreInstanceState(parcelable);
	}

	private void initViews() {
		inflate(getContext(), R.layout.tab_panel, this);
		newClaimBtn = (TextView) findViewById(R.id.new_calim_btn);
		emergencyBtn = (TextView) findViewById(R.id.emergency_btn);
		otherBtn = (TextView) findViewById(R.id.other_btn);
		newClaimBtn.setTag(TabFragmentType.NEW_CLAIM);
		emergencyBtn.setTag(TabFragmentType.EMERGENCY);
		otherBtn.setTag(TabFragmentType.OTHER);
		buttons.add(newClaimBtn);
		buttons.add(emergencyBtn);
		buttons.add(otherBtn);

		// The tags set above let this one shared listener map any button back to its tab.
		for (TextView tv : buttons)
			tv.setOnClickListener(onCLickListener);
	}

	private final View.OnClickListener onCLickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final TabFragmentType fragment = (TabFragmentType) v.getTag();
			// Clicking the tab that is already selected does nothing and makes no listener call.
			if (fragment != current) {
				tabListener.onTabChanged(current, fragment);
				unselectAllButThis((TextView) v);
				current = fragment;
			}
		}
	};

	public void setTabListener(OnTabChangedListener tabListener) {
		this.tabListener = tabListener;
	}

	public void selectTab(TabFragmentType fr) {
		TextView btn = null;
		switch (fr) {
		case NEW_CLAIM:
			btn = newClaimBtn;
			break;
		case EMERGENCY:
			btn = emergencyBtn;
			break;
		case OTHER:
			btn = otherBtn;
			break;
		}
		// Unlike a click, this notifies the listener even when fr is already current.
		tabListener.onTabChanged(current, fr);
		unselectAllButThis(btn);
		current = fr;
	}

	private void unselectAllButThis(TextView btn) {
		for (TextView button : buttons) {
			if (button == btn) {
				// Level 1 switches the background and the top compound drawable (index 1) to their
				// selected look, so every button must have both.
				button.getBackground().setLevel(1);
				button.getCompoundDrawables()[1].setLevel(1);
				button.setTextColor(Color.WHITE);
			} else {
				button.getBackground().setLevel(0);
				button.getCompoundDrawables()[1].setLevel(0);
				button.setTextColor(getResources().getColor(R.color.tab_btn_text_unselected_color));
			}
		}
	}

	private static class SavedState extends BaseSavedState {

		TabFragmentType tab;

		public SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel parcel) {
			super(parcel);
			readData(parcel);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			writeData(dest, flags);
		}

		private void writeData(Parcel dest, int flags) {
			// Stored by enum name and read back with valueOf, so tab must be non-null when
			// parcelled.
			dest.writeString(tab.toString());
		}

		private void readData(Parcel parcel) {
			tab = TabFragmentType.valueOf(parcel.readString());
		}

		@SuppressWarnings("unused")
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}
}
