/*
 * Checks that a stored offset of minus ten minutes makes the login header's oauth_timestamp come
 * out ten minutes ahead of the device clock.
 */
package uk.co.selrarex.emap.library.network;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.selrarex.emap.library.PreferenceHelper;
import uk.co.selrarex.emap.library.network.commands.LoginCommand;

/** The signed time every command (log in first) rests on, after a 410 stored the server's offset. */
@RunWith(RobolectricTestRunner.class)
public class HttpCommandTest {

    @Test
    public void aDeviceClockTenMinutesBehindTheServerSignsTheServersTime() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceHelper.setOffsetWithServerTime(context, -10 * 60 * 1000L);
        LoginCommand command = new LoginCommand("", "jo@example.com", "secret12");
        command.setContext(context);

        String header = command.getHeader("POST", "{}", false, "login");
        // With no oauth_timestamp in the header the regex leaves the header unchanged, so
        // parseLong throws and the test fails.
        long signed = Long.parseLong(header.replaceAll(".*oauth_timestamp=\"(\\d+)\".*", "$1"));
        long serverNow = (System.currentTimeMillis() + 10 * 60 * 1000L) / 1000;
        // Both sides are whole seconds; five seconds of slack covers the time since signing.
        assertTrue(header, Math.abs(signed - serverNow) <= 5);
    }
}
