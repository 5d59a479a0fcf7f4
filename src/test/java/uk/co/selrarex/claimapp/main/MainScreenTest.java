/*
 * Drives the splash and main screens in Robolectric and reads their views, system services and
 * provider for the assertions. The splash schedules a daily alarm whose pending intent starts
 * WakeFullService and shows the version. Once the main looper has run one second, the splash
 * starts MainActivity and finishes, unless back was pressed first. The main screen has three tabs
 * over a ViewPager, and each tab's background drawable level marks whether it is selected. The
 * emergency and other-products lists fill from the content provider after setup, so loadedList
 * waits for their rows before any row is read.
 */
package uk.co.selrarex.claimapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import uk.co.selrarex.claimapp.Host;
import uk.co.selrarex.claimapp.R;
import uk.co.selrarex.claimapp.service.cache.WakeFullService;
import uk.co.selrarex.claimapp.store.ClaimAppContentProvider;
import uk.co.selrarex.claimapp.ui.activity.MainActivity;
import uk.co.selrarex.claimapp.ui.activity.SplashScreenActivity;
import uk.co.selrarex.claimapp.ui.activity.TermsAndConditionActivity;

/** Jobs 7 to 10: splash, main screen tabs, emergency numbers, other products. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * This is the application context, used for the alarm and clipboard services, string resources
     * and the content resolver.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void splashSchedulesThePostponedClaimsAlarmAndOpensTheMainScreenAfterASecond() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // The next alarm is the one the splash scheduled, and its interval must be exactly one
        // day.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(WakeFullService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals("1.0", ((TextView) splash.findViewById(R.id.app_version)).getText().toString());

        // The paused main looper is moved on 900 ms and then 100 ms: nothing has started at 900
        // ms, and MainActivity has started by 1000 ms, which pins the delay to one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backOnTheSplashCancelsTheMainScreen() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        splash.onBackPressed();
        // Two seconds is well past the one-second delay, so a start still missing here means back
        // cancelled the posted launch and did not only finish the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    /**
     * A tab shows its selection as the level of its background drawable: 1 when it is selected, 0
     * when it is not.
     */
    private static int level(View tab) {
        return tab.getBackground().getLevel();
    }

    @Test
    public void tabsSwitchPagesAndBackReturnsToNewClaim() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.tab_viewpager);
        View newClaim = main.findViewById(R.id.new_calim_btn);
        View emergency = main.findViewById(R.id.emergency_btn);
        // The pager opens on page 0, the new-claim tab, which is already marked.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(1, level(newClaim));

        emergency.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, level(emergency));
        assertEquals(0, level(newClaim));
        // getCompoundDrawables returns left, top, right and bottom, so index 1 is the top icon,
        // and it follows the same level as the background.
        assertEquals(1, ((TextView) emergency).getCompoundDrawables()[1].getLevel());

        main.findViewById(R.id.other_btn).performClick();
        assertEquals(2, pager.getCurrentItem());
        // From page 2, back returns to page 0 and keeps the activity open, because it does not
        // finish.
        main.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(1, level(newClaim));
        assertFalse(main.isFinishing());

        pager.setCurrentItem(1); // where a swipe to the next page ends
        // The tab levels follow a page change that came from the pager and not from a tab click.
        assertEquals(1, level(emergency));
        assertEquals(0, level(newClaim));
        newClaim.performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    /**
     * The list is looked up inside the given page's layout, since each page has its own R.id.list.
     * Rows arrive after setup, so this waits until the adapter holds count rows. populateItems
     * then makes the row views, so that getChildAt(position) returns a view.
     */
    private static ListView loadedList(MainActivity main, int layoutId, int count) {
        ListView list = main.findViewById(layoutId).findViewById(R.id.list);
        Host.waitFor(() -> list.getAdapter().getCount() == count);
        shadowOf(list).populateItems();
        return list;
    }

    /**
     * Reads the number_name label of one row, and works only after loadedList has made the row
     * views.
     */
    private static String name(ListView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.number_name)).getText().toString();
    }

    @Test
    public void emergencyNumbersAreListedInOrderDialledAndCopied() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = loadedList(main, R.id.emergency_layout_id, 3);
        assertEquals("Emergency services", name(list, 0));
        assertEquals("Breakdown recovery", name(list, 1));
        assertEquals("Accident helpline", name(list, 2));

        // A click opens the dialler with a tel: URI and does not place a call, while a long click
        // copies the number and shows a toast.
        list.getChildAt(0).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:999", dial.getDataString());

        list.getChildAt(1).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("01632 960001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(context.getString(R.string.toast_copy_phone_number), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherProductsListTheirNumbersAndOpenTheWebsiteAndTerms() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The page is kept so that header and footer are looked up inside the other-products page
        // only.
        View page = main.findViewById(R.id.other_prod_layout_id);
        ListView list = loadedList(main, R.id.other_prod_layout_id, 3);
        assertEquals("Home insurance", name(list, 0));
        assertEquals("Pet insurance", name(list, 2));
        list.getChildAt(2).performClick();
        // The tel: URI keeps the space that is in the stored number.
        assertEquals("tel:01632 960103", shadowOf(main).getNextStartedActivity().getDataString());

        // The header opens the website with ACTION_VIEW, and the footer opens the app's terms
        // screen.
        page.findViewById(R.id.header).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.example.com/", web.getDataString());
        page.findViewById(R.id.footer).performClick();
        assertEquals(TermsAndConditionActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bundledNumbersReachTheProviderOnce() {
        // Nine rows make up the bundled numbers, and a second launch of the main screen must leave
        // the count at nine and not insert them again.
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.waitFor(() -> count(ClaimAppContentProvider.PHONES_URI) == 9);
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.waitFor(() -> count(ClaimAppContentProvider.PHONES_URI) == 9);
    }

    /**
     * Counts every row under uri, with no projection or selection, and closes the cursor; it
     * expects the query to return a cursor.
     */
    private int count(android.net.Uri uri) {
        android.database.Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
