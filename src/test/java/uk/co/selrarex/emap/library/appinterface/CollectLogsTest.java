/*
 * Starts RegistrationActivity in Robolectric and checks two of its helpers. collectLogs starts a
 * chooser that wraps a send intent addressed to a single address and attaches a non-empty log
 * file. showAlertDialog passes the OK press back to its listener.
 */
package uk.co.selrarex.emap.library.appinterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import uk.co.selrarex.claimapp.Host;
import uk.co.selrarex.emap.library.appinterface.auth.RegistrationActivity;

/** Job 20: collectLogs mails the log file to the developer through the chooser; showAlertDialog answers its caller. */
@RunWith(RobolectricTestRunner.class)
public class CollectLogsTest {

    @Test
    public void logFileIsMailedToTheDeveloper() {
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        activity.collectLogs();
        ShadowActivity shadow = shadowOf(activity);
        // The chooser may start later than collectLogs returns, so this waits until a for-result
        // start is recorded.
        Host.waitFor(() -> shadow.peekNextStartedActivityForResult() != null);

        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent as its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"developer@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The attachment's URI path is opened as a local file to check its name and that something
        // was written to it.
        File log = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("emap_log.txt", log.getName());
        assertTrue("the device details were logged to the attached file", log.length() > 0);
    }

    @Test
    public void alertDialogTellsTheListenerItWasGiven() {
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        // A one-element array lets the lambda record the token, and -1 marks that the listener was
        // never called.
        int[] heard = { -1 };
        activity.showAlertDialog("Title", "Message", token -> heard[0] = token);
        Host.idleMain();
        Host.pressDialogOk();
        assertEquals(0, heard[0]);
        // Answering the dialog reports token 0 and does not finish the activity.
        assertFalse(activity.isFinishing());
    }
}
