/*
 * Reformats a TextView's text through AppUtils.formatPostcode when the view loses focus, and
 * ignores other views and focus gains.
 */
package uk.co.selrarex.claimapp.ui;

import android.view.View;
import android.widget.TextView;

import uk.co.selrarex.claimapp.utils.AppUtils;

public class PostcodeListener implements View.OnFocusChangeListener {

	@Override
	public void onFocusChange(final View v, final boolean hasFocus) {
		if (v instanceof TextView && !hasFocus) {
			final TextView tv = (TextView) v;
			final String formated = AppUtils
					.formatPostcode(tv.getText().toString());
			tv.setText(formated);
		}
	}
}
