/*
 * Checks AppUtils' postcode formatting and validation and its trimmed minimum-length string check,
 * using fixed examples that include empty and null input.
 */
package uk.co.selrarex.claimapp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules the claimant and where steps rest on. */
public class AppUtilsTest {

    @Test
    public void postcodeIsUpperCasedWithOneSpaceBeforeTheInwardCode() {
        // Spaces are dropped, letters are upper-cased and a space goes before the last three
        // characters: "m 1 1 a e" becomes "M11AE" and then "M1 1AE". Two letters get no space, and
        // empty input stays empty.
        assertEquals("SW1A 1AA", AppUtils.formatPostcode(" sw1a1aa "));
        assertEquals("M1 1AE", AppUtils.formatPostcode("m 1 1 a e"));
        assertEquals("AB", AppUtils.formatPostcode("ab"));
        assertEquals("", AppUtils.formatPostcode(""));
    }

    @Test
    public void ukPostcodeForms() {
        assertTrue(AppUtils.validatePostcode("SW1A 1AA"));
        assertTrue(AppUtils.validatePostcode("M1 1AE"));
        assertTrue(AppUtils.validatePostcode("B33 8TH"));
        assertTrue(AppUtils.validatePostcode("CR2 6XH"));
        assertTrue(AppUtils.validatePostcode("DN55 1PT"));
        // Rejected are digits only, a two-character inward code, one character too many, empty
        // input and null.
        assertFalse(AppUtils.validatePostcode("12345"));
        assertFalse(AppUtils.validatePostcode("SW1A 1A"));
        assertFalse(AppUtils.validatePostcode("SW1A1AAA"));
        assertFalse(AppUtils.validatePostcode(""));
        assertFalse(AppUtils.validatePostcode(null));
    }

    @Test
    public void stringNeedsMinimumLengthOnceTrimmed() {
        assertTrue(AppUtils.validateString("AB", 2));
        // " A " trims to one character, which is below the minimum of 2.
        assertFalse(AppUtils.validateString(" A ", 2));
        assertFalse(AppUtils.validateString(null, 1));
        assertTrue(AppUtils.validateString("x", 1));
    }
}
