/*
 * Main tabbed screen: a ViewPager of tab fragments kept in step with a TabPanel in both
 * directions, in a fullscreen window, with a numbers download started on creation. A tab change
 * moves the pager to the tab's ordinal, and a swiped page selects the tab at that index, so the
 * TabFragmentType order stands for the page order. Back on the first page is passed to
 * ClaimFragment as a broadcast; on other pages it returns to NEW_CLAIM.
 */
package uk.co.selrarex.claimapp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;

import uk.co.selrarex.claimapp.R;
import uk.co.selrarex.claimapp.TabFragmentType;
import uk.co.selrarex.claimapp.adapter.TabFragmentsAdapter;
import uk.co.selrarex.claimapp.task.NumbersDownloadTask;
import uk.co.selrarex.claimapp.ui.control.TabPanel;
import uk.co.selrarex.claimapp.ui.fragment.ClaimFragment;
import uk.co.selrarex.claimapp.utils.Logger;

public class MainActivity extends BaseActivity {

	private static final String TAG = MainActivity.class.getSimpleName();

	private static final Logger LOG = Logger.getLogger(TAG);

	private ViewPager viewPager;

	private TabPanel tabPanel;

	private final TabPanel.OnTabChangedListener tabListener = new TabPanel.OnTabChangedListener() {

		@Override
		public void onTabChanged(final TabFragmentType oldTab,
				final TabFragmentType newTab) {
			LOG.d("Change TAB from %s to %s", oldTab, newTab);
			viewPager.setCurrentItem(newTab.ordinal());
		}
	};

	public static void start(final Context context) {
		context.startActivity(new Intent(context, MainActivity.class));
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so both window calls come
		// before super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		initViews();
		downloadNumbers();
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called, so back never closes this activity from here.
		final int current = viewPager.getCurrentItem();
		if (current == 0) {
			sendBroadcast(new Intent(ClaimFragment.ACTION_MOVE_BACK));
		} else {
			tabPanel.selectTab(TabFragmentType.NEW_CLAIM);
		}
	}

	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.tab_viewpager);
		viewPager.setAdapter(new TabFragmentsAdapter(
				getSupportFragmentManager()));
		// Keeps up to two pages on each side of the current one alive, so tab fragments are not
		// rebuilt when switching between them.
		viewPager.setOffscreenPageLimit(2);

		tabPanel = (TabPanel) findViewById(R.id.tab_panel);
		tabPanel.setTabListener(tabListener);
		tabPanel.selectTab(TabFragmentType.NEW_CLAIM);
		// a page reached by swiping marks its tab too
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(final int position) {
				tabPanel.selectTab(TabFragmentType.values()[position]);
			}
		});
	}
        
        private void downloadNumbers() {
            // Starts a new download each time the activity is created, including after recreation.
            new NumbersDownloadTask(this).execute();
        }

}
