/*
 * Checks the two terms screens: the app's activity, which loads a bundled HTML asset by file URL
 * under a title bar, and the library's activity, which gives its WebView the HTML as data with a
 * base URL. The first test turns the loaded URL back into an asset path, so it can read the page
 * the screen was pointed at. The second test must poll, because the library screen's load can be
 * recorded only after setup returns.
 */
package uk.co.selrarex.claimapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.selrarex.claimapp.Host;
import uk.co.selrarex.claimapp.R;
import uk.co.selrarex.claimapp.ui.activity.TermsAndConditionActivity;
import uk.co.selrarex.claimapp.utils.IOHelper;
import uk.co.selrarex.emap.library.appinterface.auth.TermsAndConditionsActivity;

/** Job 6: the terms, from the app's asset and from the library's raw resource. */
@RunWith(RobolectricTestRunner.class)
public class TermsTest {

    @Test
    public void appScreenShowsTheAssetUnderItsTitleBar() throws Exception {
        TermsAndConditionActivity activity = Robolectric.buildActivity(TermsAndConditionActivity.class).setup().get();
        assertEquals("Terms and conditions", ((TextView) activity.findViewById(R.id.title_tv)).getText().toString());
        WebView web = activity.findViewById(R.id.web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        // The asset prefix is cut off below, so the rest,
        // terms_and_conditions/terms_and_conditions.htm, is the relative path AssetManager.open
        // expects.
        assertEquals("file:///android_asset/terms_and_conditions/terms_and_conditions.htm", url);
        String asset = IOHelper.inputStreamToString(RuntimeEnvironment.getApplication().getAssets()
                .open(url.substring("file:///android_asset/".length())));
        assertTrue(asset.contains("<h2>Terms and conditions</h2>"));
    }

    @Test
    public void libraryScreenShowsTheRawResource() {
        TermsAndConditionsActivity activity = Robolectric.buildActivity(TermsAndConditionsActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.web_view);
        // The test polls because no data load may be recorded yet when setup returns, and reading
        // it at once would give null.
        Host.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h2>Terms and conditions</h2>"));
        assertEquals("text/html", shadowOf(web).getLastLoadDataWithBaseURL().mimeType);
    }
}
