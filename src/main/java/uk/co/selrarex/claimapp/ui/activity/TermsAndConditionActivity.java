/*
 * Displays the terms and conditions page bundled in the app's assets in a zoomable WebView, under
 * a title bar.
 */
package uk.co.selrarex.claimapp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import uk.co.selrarex.claimapp.R;
import uk.co.selrarex.claimapp.ui.control.TitlebarControl;

public class TermsAndConditionActivity extends BaseActivity {
	
	private WebView webView;
	
	/**
	 * Launcher helper; ClaimsStartActivity builds its own Intent for this screen instead.
	 */
	public static void start(final Context context) {
		context.startActivity(new Intent(context,
				TermsAndConditionActivity.class));
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms_and_conditions_layout);
		initView();
	}
	
	private void initView() {
		((TitlebarControl) findViewById(R.id.titlebar)).setTitle(R.string.terms_and_conditions);
		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		webView.getSettings().setSupportZoom(true);
		webView.loadUrl("file:///android_asset/terms_and_conditions/terms_and_conditions.htm");
		webView.getSettings().setBuiltInZoomControls(true);
	}
}
