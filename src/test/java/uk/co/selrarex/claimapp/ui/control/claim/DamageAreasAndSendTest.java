/*
 * Drives the claim wizard's damage-areas step with native graphics, so that JPEG encoding and
 * decoding of real bitmaps work, and with a local ApiServer started and stopped around each test.
 * atDamageAreas fills the earlier steps with text that holds HTML-special characters and stops at
 * position 5. choose presses an area and picks an item in its options dialog, and answer replies
 * to the request the step started for a result. The tests check marks through background levels,
 * and each photo shrunk into a temp file named after its area. They also check the mail chooser
 * with its zipped report and photos, the statistics post, and a claim stored when that post fails
 * and later sent by WakeFullService.
 */
package uk.co.selrarex.claimapp.ui.control.claim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.selrarex.claimapp.ui.control.claim.Wizard.next;
import static uk.co.selrarex.claimapp.ui.control.claim.Wizard.press;
import static uk.co.selrarex.claimapp.ui.control.claim.Wizard.type;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import apiserver.ApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import uk.co.selrarex.claimapp.Host;
import uk.co.selrarex.claimapp.R;
import uk.co.selrarex.claimapp.service.cache.WakeFullService;
import uk.co.selrarex.claimapp.store.ClaimAppContentProvider;
import uk.co.selrarex.claimapp.ui.fragment.ClaimFragment;
import uk.co.selrarex.claimapp.utils.IOHelper;

/** Jobs 16, 18 and 19: damage areas with photos, sending the claim, postponed claims. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DamageAreasAndSendTest {

    /**
     * These are item positions in an area's options dialog; the third item toggles the mark, and
     * on a marked area its label is remove_damage.
     */
    private static final int CAMERA = 0;
    private static final int GALLERY = 1;
    private static final int MARK = 2;

    private final Context context = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The name and the description contain <, >, & and quotes, so the report's HTML escaping can
     * be checked. Position 5 is the damage-areas step, reached after filling claimant, where,
     * damage, how and who.
     */
    private static Wizard atDamageAreas() {
        Wizard wizard = new Wizard();
        wizard.claimant("Jo <Bloggs>", "AB12 CDE");
        wizard.where("High Street");
        wizard.damage(R.id.vehicle_damaged_cb, R.id.accident_cb);
        HowControl how = wizard.step(HowControl.class);
        type(how, R.id.incident_desc_et, "Hit & run at \"the\" lights");
        next(how);
        next(wizard.step(WhoControl.class));
        assertEquals(5, wizard.position());
        return wizard;
    }

    /**
     * After the click, the main looper is idled, so any work the choice posted has run before the
     * caller asserts.
     */
    private static void choose(Wizard wizard, int area, int option) {
        press(wizard.step(DamageAreasControl.class), area);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(options).clickOnItem(option);
        Host.idleMain();
    }

    /**
     * A marked area's button has background level 1, and an unmarked one has level 0.
     */
    private static int level(Wizard wizard, int area) {
        return wizard.step(DamageAreasControl.class).findViewById(area).getBackground().getLevel();
    }

    /**
     * Paints one colour and writes a JPEG at quality 90; the tests use sizes above 960 on the long
     * side, so the step must scale them down.
     */
    private static void writeJpeg(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The photo app or gallery answers the request the step made. */
    private static void answer(Wizard wizard, Intent data) {
        // Replies RESULT_OK to the latest request started for a result. The gallery reply carries
        // the picked Uri, and the camera reply is null because the photo was already written to
        // the Uri from the request.
        ShadowActivity main = shadowOf(wizard.main);
        main.receiveResult(main.getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
        Host.idleMain();
    }

    /**
     * Decodes only the bounds of the temp file named after the area. The file must be a JPEG with
     * a longest side of at most 960 and a nonzero width; for example, a 1920 by 1440 photo must
     * come back no larger than 960 on its long side.
     */
    private static void assertCompressed(String area) throws Exception {
        File file = IOHelper.getTempFile(area + ".jpg");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
        assertEquals("image/jpeg", bounds.outMimeType);
        assertTrue(Math.max(bounds.outWidth, bounds.outHeight) <= 960);
        assertTrue(bounds.outWidth > 0);
    }

    @Test
    public void areasAreMarkedAndUnmarked() {
        Wizard wizard = atDamageAreas();
        choose(wizard, R.id.front_area_btn, MARK);
        assertEquals(1, level(wizard, R.id.front_area_btn));
        assertEquals(0, level(wizard, R.id.rear_area_btn));
        assertEquals(context.getString(R.string.remove_damage),
                openOptions(wizard, R.id.front_area_btn).getListView().getAdapter().getItem(MARK));
        // Choosing the toggle again on a marked area removes the mark, and its level drops back to
        // 0.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(MARK);
        Host.idleMain();
        assertEquals(0, level(wizard, R.id.front_area_btn));
    }

    private static AlertDialog openOptions(Wizard wizard, int area) {
        press(wizard.step(DamageAreasControl.class), area);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void galleryAndCameraPhotosAreCompressedForTheirArea() throws Exception {
        Wizard wizard = atDamageAreas();
        choose(wizard, R.id.roof_area_btn, GALLERY);
        File picked = new File(context.getCacheDir(), "picked.jpg");
        writeJpeg(picked, 1920, 1440);
        answer(wizard, new Intent().setData(Uri.fromFile(picked)));
        assertCompressed("Roof");
        assertEquals(1, level(wizard, R.id.roof_area_btn));
        // Every descriptor the step opened to read the picked photo must be closed by now.
        assertEquals("descriptors still open on the picked photo", 0, openDescriptors(picked));

        Host.installMediaScanner();
        choose(wizard, R.id.bonnet_area_btn, CAMERA);
        // The camera choice records the area and the output Uri in static fields of ClaimFragment,
        // and the test writes the camera's photo to that path.
        assertEquals("Bonnet windscreen", ClaimFragment.currentArea);
        File taken = new File(ClaimFragment.currentUri.getPath());
        writeJpeg(taken, 1280, 960);
        answer(wizard, null);
        assertCompressed("Bonnet windscreen");
        // The camera photo is deleted after compression on a later pass, so the test waits for
        // that, while the gallery's own file must stay.
        Host.waitFor(() -> !taken.exists());
        assertTrue("the gallery's own photo is left alone", picked.exists());
    }

    /**
     * Lists the process's descriptors under /proc/self/fd and counts those whose link target
     * starts with the file's path, so a prefix match also counts a link to a deleted file. A
     * descriptor that closes between the listing and the read throws IOException, and it is not
     * counted.
     */
    private static long openDescriptors(File file) throws IOException {
        try (Stream<Path> descriptors = Files.list(Paths.get("/proc/self/fd"))) {
            return descriptors.filter(fd -> {
                try {
                    // a deleted file's link reads "<path> (deleted)"
                    return Files.readSymbolicLink(fd).toString().startsWith(file.getAbsolutePath());
                } catch (IOException closedMeanwhile) {
                    return false;
                }
            }).count();
        }
    }

    /**
     * Next on the damage step builds the report off the main thread, so the test waits for the
     * chooser request. It then checks the recipients and the subject of the wrapped intent, and
     * returns the zip named by EXTRA_STREAM.
     */
    private static File send(Wizard wizard) {
        next(wizard.step(DamageAreasControl.class));
        ShadowActivity main = shadowOf(wizard.main);
        Host.waitFor(() -> main.peekNextStartedActivityForResult() != null);
        Intent chooser = main.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"claims@example.com", "claims.copy@example.com"},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("New motor claim", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        return new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    @Test
    public void sendMailsTheZippedReportWithThePhotosAndTellsTheStatisticsServer() throws Exception {
        Wizard wizard = atDamageAreas();
        choose(wizard, R.id.front_area_btn, MARK);
        choose(wizard, R.id.roof_area_btn, GALLERY);
        File picked = new File(context.getCacheDir(), "picked.jpg");
        writeJpeg(picked, 1920, 1440);
        answer(wizard, new Intent().setData(Uri.fromFile(picked)));

        File zip = send(wizard);
        assertTrue(wizard.main.isFinishing());
        List<String> names = new ArrayList<String>();
        String report = null;
        try (ZipFile archive = new ZipFile(zip)) {
            for (ZipEntry entry : Collections.list(archive.entries())) {
                names.add(entry.getName());
                if (entry.getName().endsWith(".html")) {
                    report = IOHelper.inputStreamToString(archive.getInputStream(entry));
                }
            }
        }
        // The names are sorted so the zip's entry order does not matter; "Roof.jpg" sorts first
        // because uppercase R comes before lowercase c.
        Collections.sort(names);
        assertEquals(2, names.size());
        assertEquals("Roof.jpg", names.get(0));
        // The report's file name carries a token shaped 8-4-4-4-12, in the form of a UUID.
        assertTrue(names.get(1).matches("claim_details_\\w{8}-\\w{4}-\\w{4}-\\w{4}-\\w{12}\\.html"));
        // In the report, < and > become &lt; and &gt;, and & and double quotes become &amp; and
        // &quot;.
        assertTrue(report.contains("<td>Jo &lt;Bloggs&gt;</td>"));
        assertTrue(report.contains("<td>LS1 1AA</td>"));
        assertTrue(report.contains("<p>Hit &amp; run at &quot;the&quot; lights</p>"));
        assertTrue(report.contains("<td>Street</td><td>High Street</td>"));
        // The areas may be listed in either order, so both orders are accepted.
        assertTrue(report.matches("(?s).*<p>(Front, Roof|Roof, Front)</p>.*"));

        Host.runNetworkCommands();
        assertEquals(1, server.statistics().size());
        // The statistics JSON holds the name unescaped, unlike the HTML report.
        assertTrue(server.statistics().get(0).contains("\"HolderName\":\"Jo <Bloggs>\""));
        // A successful statistics post leaves no postponed claim stored.
        assertEquals(0, postponed());
        Host.assertKeptInTheApp(ClaimFragment.KEY_CLAIM);
        // No log line may contain the claim JSON's HolderName key.
        for (ShadowLog.LogItem logged : ShadowLog.getLogs()) {
            assertFalse(logged.msg, logged.msg.contains("HolderName"));
        }
    }

    /** Back and Next again shows exactly the areas the claim holds, and Send carries exactly those shown. */
    @Test
    public void afterBackAndNextTheMarksShownAreTheAreasSent() throws Exception {
        Wizard wizard = atDamageAreas();
        choose(wizard, R.id.rear_area_btn, MARK);
        choose(wizard, R.id.left_side_area_btn, MARK);
        // Going back and then forward again drops the marks made before: the claim holds no areas,
        // and all eleven buttons show level 0.
        wizard.back();
        next(wizard.step(WhoControl.class));
        assertEquals(5, wizard.position());
        assertTrue(wizard.claim().getDamagedAreas().isEmpty());
        for (int area : new int[] {R.id.front_area_btn, R.id.left_front_wing_area_btn, R.id.bonnet_area_btn,
                R.id.right_front_wing_area_btn, R.id.left_side_area_btn, R.id.roof_area_btn, R.id.right_side_area_btn,
                R.id.left_rear_wing_area_btn, R.id.boot_area_btn, R.id.right_rear_wing_area_btn, R.id.rear_area_btn}) {
            assertEquals(0, level(wizard, area));
        }

        choose(wizard, R.id.rear_area_btn, MARK);
        // Only Rear is marked, and no photo was added, so the zip holds just the report.
        try (ZipFile archive = new ZipFile(send(wizard))) {
            assertEquals(1, archive.size());
            ZipEntry report = archive.entries().nextElement();
            assertTrue(IOHelper.inputStreamToString(archive.getInputStream(report)).contains("<p>Rear</p>"));
        }
        Host.runNetworkCommands();
        assertTrue(server.statistics().get(0).contains("\"Area\":\"Rear\""));
        assertFalse(server.statistics().get(0).contains("Left side"));
    }

    @Test
    public void turningTheDeviceWhileSendingStillMailsTheClaimAndClosesTheScreen() {
        Wizard wizard = atDamageAreas();
        choose(wizard, R.id.front_area_btn, MARK);
        List<Runnable> building = new ArrayList<Runnable>();
        // AsyncTasks are collected and not run, so the report is still being built when the
        // orientation changes.
        ShadowPausedAsyncTask.overrideExecutor(building::add);
        next(wizard.step(DamageAreasControl.class));
        Configuration landscape = new Configuration(wizard.main.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        wizard.controller.configurationChange(landscape);
        // The tasks are run from a copy, so any task added while they run does not change the list
        // being walked.
        new ArrayList<Runnable>(building).forEach(Runnable::run);
        ShadowActivity main = shadowOf(wizard.main);
        Host.waitFor(() -> main.peekNextStartedActivityForResult() != null);
        assertTrue(wizard.main.isFinishing());
        // The controller still holds the same activity instance, so the orientation change did not
        // recreate it, and the send finished that instance.
        assertTrue(wizard.main == wizard.controller.get());
    }

    /**
     * Counts the claims stored under CLAIM_URI, where a claim the statistics server missed is
     * kept.
     */
    private int postponed() {
        Cursor cursor = context.getContentResolver().query(ClaimAppContentProvider.CLAIM_URI, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void claimTheStatisticsServerMissedIsStoredAndSentLaterByThePostponedClaimsService() throws Exception {
        Wizard wizard = atDamageAreas();
        choose(wizard, R.id.front_area_btn, MARK);
        send(wizard);
        // The server is stopped after the mail step but before network commands run, so the
        // statistics post fails and the claim is stored.
        server.stop();
        Host.runNetworkCommands();
        assertEquals(1, postponed());

        server = ApiServer.start();
        // With a server up again, running WakeFullService sends the stored claim and removes its
        // row.
        Host.runIntentService(WakeFullService.class, new Intent(context, WakeFullService.class));
        assertEquals(1, server.statistics().size());
        assertTrue(server.statistics().get(0).contains("\"Area\":\"Front\""));
        assertEquals(0, postponed());
    }
}
