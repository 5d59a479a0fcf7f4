/*
 * Builds claim reports with HtmlBuilder from sparse claims, saves each to a temp file and reads
 * the HTML back to check which sections and fallback texts appear. The first test also checks that
 * the saved file is renamed from the MD5 of its own bytes.
 */
package uk.co.selrarex.claimapp.utils.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.selrarex.claimapp.model.Claim;
import uk.co.selrarex.claimapp.model.Damage;
import uk.co.selrarex.claimapp.utils.IOHelper;

/** The claim report's branches: sections left out, areas without photos, the MD5 file name. */
@RunWith(RobolectricTestRunner.class)
public class HtmlBuilderTest {

    @Test
    public void reportWithoutWhereListsAreasWithoutPhotosAndIsNamedByItsMd5() throws Exception {
        Claim claim = new Claim();
        claim.setName("Jo");
        // This claim sets no where, how or witnesses, an empty postcode and no policy number; only
        // the claimant and damage sections are expected.
        claim.setPostcode("");
        claim.setVehicleRegNum("AB12 CDE");
        claim.setDamage(new Damage());
        // An area mapped to null still appears under Damaged areas, by name alone.
        claim.getDamagedAreas().put("Roof", null);

        File report = new HtmlBuilder(RuntimeEnvironment.getApplication()).build(claim)
                .save(IOHelper.getTempFile("claim_details.html"));
        String html = new String(Files.readAllBytes(report.toPath()), "UTF-8");
        assertTrue(html.contains("<h2>Claimant</h2>"));
        // A policy number that was never set reads "Unknown".
        assertTrue(html.contains("<td>Insurance policy number</td><td>Unknown</td>"));
        assertTrue(html.contains("<h2>Damage</h2>"));
        assertFalse(html.contains("<h2>Where</h2>"));
        assertFalse(html.contains("<h2>How</h2>"));
        assertFalse(html.contains("<h2>Witnesses</h2>"));
        assertTrue(html.contains("<h2>Damaged areas</h2>\n<p>Roof</p>"));

        // The MD5 of the saved bytes is formatted as 32 hex digits, zero-padded by %032x, and
        // split 8-4-4-4-12 between "claim_details_" and ".html".
        String md5 = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest(Files.readAllBytes(report.toPath()))));
        String expected = "claim_details_" + md5.substring(0, 8) + "-" + md5.substring(8, 12) + "-"
                + md5.substring(12, 16) + "-" + md5.substring(16, 20) + "-" + md5.substring(20) + ".html";
        assertEquals(expected, report.getName());
    }

    @Test
    public void noAreasReadNone() throws Exception {
        // With no damage and no areas set, the areas part reads "None".
        Claim claim = new Claim();
        claim.setName("Jo");
        claim.setPostcode("LS1 1AA");
        claim.setVehicleRegNum("AB12 CDE");
        File report = new HtmlBuilder(RuntimeEnvironment.getApplication()).build(claim)
                .save(IOHelper.getTempFile("claim_details.html"));
        assertTrue(new String(Files.readAllBytes(report.toPath()), "UTF-8").contains("<p>None</p>"));
    }
}
