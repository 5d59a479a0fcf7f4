/*
 * Title bar with a text title and one button, inflated from a layout. Callers set the title and
 * the button label by resource id and attach the button's click handler.
 */
package uk.co.selrarex.claimapp.ui.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.selrarex.claimapp.R;

public class TitlebarControl extends RelativeLayout {
	
	private TextView title;
	private Button titleBtn;

	public TitlebarControl(Context context) {
		this(context, null);
	}

	public TitlebarControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.titlebar_layout, this);
		initViews();
	}

	private void initViews() {
		title = (TextView) findViewById(R.id.title_tv);
		titleBtn = (Button) findViewById(R.id.title_btn);
	}
	
	public void setTitle(int resId) {
		title.setText(resId);
	}
	
	public void setTitleBtnText(int resId) {
		titleBtn.setText(resId);
		// Setting the button text always makes the button visible too.
		setTitleBtnVisibility(true);
	}
	
	public void setTitleBtnVisibility(boolean isVisible) {
		// Hiding uses INVISIBLE, so the button still keeps its space in the layout.
		titleBtn.setVisibility(isVisible ? VISIBLE : INVISIBLE);
	}
	
	public void setTitleBtnOnClickListener(View.OnClickListener listener) {
		titleBtn.setOnClickListener(listener);
	}

}
