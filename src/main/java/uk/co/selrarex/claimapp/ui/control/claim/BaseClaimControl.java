/*
 * Abstract claim screen that inflates a shared frame holding a title bar and a content holder. The
 * subclass configures the title bar and supplies the content layout, which is inflated into the
 * holder. Pressing the title bar button runs validateUserInput, then saveUserInput, then
 * onUserInputDone, all with the shared claim. Subclasses also implement init for loading and
 * clearView for resetting.
 */
package uk.co.selrarex.claimapp.ui.control.claim;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import uk.co.selrarex.claimapp.R;
import uk.co.selrarex.claimapp.model.Claim;
import uk.co.selrarex.claimapp.ui.control.TitlebarControl;
import uk.co.selrarex.claimapp.utils.AppUtils;

public abstract class BaseClaimControl extends FrameLayout {

	protected Claim claim;

	private TitlebarControl titlebar;

	public BaseClaimControl(Context context) {
		this(context, null);
	}

	public BaseClaimControl(Context context, Claim claim) {
		super(context);
		this.claim = claim;
		inflate(context, R.layout.base_claim_layout, this);
		// initViews calls the abstract getContentLayoutId and initTitlebar from this constructor,
		// so subclass fields are not yet assigned when those methods run.
		initViews(context);
	}

	private void initViews(Context context) {
		titlebar = (TitlebarControl) findViewById(R.id.titlebar);
		titlebar.setTitleBtnOnClickListener(onClickListener);
		initTitlebar(titlebar);
		FrameLayout holder = (FrameLayout) findViewById(R.id.content_holder);
		View content = LayoutInflater.from(context).inflate(getContentLayoutId(), null);
		AppUtils.fixBackgroundRepeat(content);
		holder.addView(content);
	}

	protected abstract int getContentLayoutId();

	protected abstract void initTitlebar(TitlebarControl titlebar);

	protected boolean validateUserInput() {
		// The default accepts all input; an override returning false blocks the save and the
		// hand-off.
		return true;
	}

	public abstract void saveUserInput(final Claim claim);

	protected abstract void onUserInputDone(final Claim claim);

	public abstract void init(final Claim claim);

	public abstract void clearView(final Claim claim);

	// Title bar button: validate, store the input in the claim and hand it on
	private final View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (validateUserInput()) {
				saveUserInput(claim);
				onUserInputDone(claim);
			}
		}
	};

	public void onDestroy() {

	}

	public void onCreate() {
		
	}

}
