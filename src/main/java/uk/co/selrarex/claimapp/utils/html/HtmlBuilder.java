/*
 * Renders a Claim as an HTML report and writes it to disk under a name taken from the content's
 * MD5 hash. build must run before save: it resets the shared result buffer and appends six
 * sections in fixed order. Each section is filled by String.format from a raw HTML template
 * resource, with user text escaped by avoidEscapeCharacters and blank optional values replaced by
 * the localized unknown text. save streams the buffer through an MD5 digest, and getRenamedFile
 * moves the file to a temp file named from that hash.
 */
package uk.co.selrarex.claimapp.utils.html;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

import uk.co.selrarex.claimapp.R;
import uk.co.selrarex.claimapp.model.Claim;
import uk.co.selrarex.claimapp.model.Damage;
import uk.co.selrarex.claimapp.model.How;
import uk.co.selrarex.claimapp.model.Person;
import uk.co.selrarex.claimapp.model.Where;
import uk.co.selrarex.claimapp.model.Who;
import uk.co.selrarex.claimapp.ui.fragment.ClaimFragment;
import uk.co.selrarex.claimapp.utils.IOHelper;
import uk.co.selrarex.claimapp.utils.Logger;

public class HtmlBuilder {

  private static final boolean LOG_HTML_BUILDER = false;

  private static final String  TAG = ClaimFragment.class.getSimpleName();
  private static final Logger  LOG = Logger.getLogger(TAG);
  private static final Logger LOG_HTML = Logger.getLogger(TAG, LOG_HTML_BUILDER);

  private final Resources res;
  /**
   * Localized placeholder strings, read once in the constructor and reused for every section.
   */
  private final String UNKNOWN;
  private final String YES;
  private final String NO;
  private final String NONE;

  /**
   * Output buffer shared by all build steps; it stays null until build is first called, which save
   * checks.
   */
  private StringBuilder result;

  public HtmlBuilder(Context context) {
    res = context.getResources();
    UNKNOWN = res.getString(R.string.html_unknown);
    YES = res.getString(R.string.html_yes);
    NO = res.getString(R.string.html_no);
    NONE = res.getString(R.string.html_none);
  }

  /**
   * Returns null when build has not run; otherwise it returns the renamed file, or the given file
   * itself if the rename fails. The digest is computed as the bytes pass through
   * DigestOutputStream, so the file never has to be read back, and digest() is read only after
   * writing finishes. The bytes come from getBytes() with the platform default charset.
   */
  public File save(File file) throws Exception {
    File resultFile = null;
    if (result == null) {
      LOG.d("Result HTML is NULL, pleace call build Method first");
    } else {
      String patern = res.getString(R.string.html_details_filename_patern);
      FileOutputStream fos = null;
      BufferedOutputStream bos = null;
      DigestOutputStream dos =  null;
      MessageDigest md = null;
      try {
        fos = new FileOutputStream(file);
        bos = new BufferedOutputStream(fos);
        md = MessageDigest.getInstance("MD5");
        dos = new DigestOutputStream(bos, md);
        dos.write(result.toString().getBytes());
        dos.flush();
      } finally {
        IOHelper.closeQuaitly(dos, bos, fos);
      }
      resultFile = getRenamedFile(file, patern, md.digest());
    }
    return resultFile;
  }

  private File getRenamedFile(File file, String patern, byte[] digest) {
    LOG.d("MD5 info bytes length=%d, %s", digest.length, Arrays.toString(digest));
    StringBuilder resultMD5 = new StringBuilder();
    // Each byte becomes two lowercase hex digits, for example -1 becomes ff and 10 becomes 0a,
    // giving 32 characters for MD5's 16 bytes.
    for (byte b : digest) {
      String hexString = Integer.toHexString(b & 0xFF); // suppress prefix 0xffffff** of negative integers
      if (hexString.length() == 1) { // add 0 before short integers
        resultMD5.append('0');
      }
      resultMD5.append(hexString);
    }
    LOG.d("calculated MD5 hex for file %s is %s", file, resultMD5);
    // The 32 hex digits are split 8-4-4-4-12 like a UUID. Each index also counts the dashes
    // already inserted; for example, 13 = 8 digits + 1 dash + 4 digits.
    resultMD5.insert(8, "-");
    resultMD5.insert(13, "-");
    resultMD5.insert(18, "-");
    resultMD5.insert(23, "-");

    // The pattern's format slot receives the dashed hash, and the new file goes into the temp
    // folder from IOHelper. renameTo can fail, for example across file systems, and in that case
    // the content stays at the original path.
    String newName = String.format(patern, resultMD5.toString());
    File newFile = IOHelper.getTempFile(newName);
    boolean isRenamed = file.renameTo(newFile);
    if (!isRenamed) {
      newFile = file;
    }
    return newFile;
  }

  /**
   * Each call starts a fresh buffer, so calling build again replaces an earlier report instead of
   * appending to it. Sections whose part of the claim is null are skipped and only logged. The
   * claimant and damaged-areas sections are the exception: they always append.
   */
  public HtmlBuilder build(Claim claim) {
    result = new StringBuilder();
    buildClaimantSection(claim);
    buildLocationSection(claim);
    buildDamageSection(claim);
    buildHowSection(claim);
    buildDamagerAreasSection(claim);
    buildOtherDriversWitnessesSection(claim);
    LOG_HTML.d("Build FINISHED result: %s", result);
    return this;
  }

  /**
   * Name, postcode and registration number are escaped without a blank check, so they must be
   * non-null here; only the policy number falls back to the unknown text.
   */
  private void buildClaimantSection(Claim claim) {
    String claimantPatern = IOHelper.inputStreamToString(res.openRawResource(R.raw.claimant_section_html));
    String name = avoidEscapeCharacters(claim.getName());
    String postcode = avoidEscapeCharacters(claim.getPostcode());
    String vrn = avoidEscapeCharacters(claim.getVehicleRegNum());
    String insurancePolicyNumber = TextUtils.isEmpty(claim.getInsuransePolicyNum()) ? UNKNOWN : avoidEscapeCharacters(claim.getInsuransePolicyNum());
    String claimantResult = String.format(claimantPatern, name, postcode, vrn, insurancePolicyNumber);
    result.append(claimantResult);
    LOG_HTML.d("Build CLAIMANT section result: %s", claimantResult);
  }

  private void buildLocationSection(Claim claim) {
    Where where = claim.getWhere();
    if (where == null) {
      LOG.d("WHERE section is NULL");
    } else {
      String locationPatern = IOHelper.inputStreamToString(res.openRawResource(R.raw.location_section_html));
      // When the vehicle was not in the incident, the description is ignored and the unknown text
      // is used; an empty description also becomes unknown.
      String inIncidentDesc = where.isInIncident() ? where.getDesc() : UNKNOWN;
      if (TextUtils.isEmpty(inIncidentDesc)) {
        inIncidentDesc = UNKNOWN;
      } else {
        inIncidentDesc = avoidEscapeCharacters(inIncidentDesc);
      }
      // Street has no blank fallback and must be non-null, unlike town and postcode.
      String street = avoidEscapeCharacters(where.getStreet());
      String town = TextUtils.isEmpty(where.getTown()) ? UNKNOWN : avoidEscapeCharacters(where.getTown());
      String postcode = TextUtils.isEmpty(where.getPostcode()) ? UNKNOWN : avoidEscapeCharacters(where.getPostcode());
      String locationResult = String.format(locationPatern, inIncidentDesc, street, town, postcode);
      result.append(locationResult);
      LOG_HTML.d("Build LOCATION section result: %s", locationResult);
    }
  }

  private void buildDamageSection(Claim claim) {
    Damage damage = claim.getDamage();
    if (damage == null) {
      LOG.d("DAMAGE section is NULL");
    } else {
      String damagePatern = IOHelper.inputStreamToString(res.openRawResource(R.raw.damage_section_html));
      String isDamaged = damage.isVehicleDamaged() ? YES : NO;
      String isGlass = damage.isGlassOnly() ? YES : NO;
      String isAccident = damage.isAccident() ? YES : NO;
      String isFire = damage.isFire() ? YES : NO;
      String isTheft = damage.isTheft() ? YES : NO;
      String isWeather = damage.isWeather() ? YES : NO;
      String damageResult = String.format(damagePatern, isDamaged, isGlass, isAccident, isFire, isTheft, isWeather);
      result.append(damageResult);
      LOG_HTML.d("Build DAMAGE section result: %s", damageResult);
    }
  }

  private void buildHowSection(Claim claim) {
    How how = claim.getHow();
    if (how == null) {
      LOG.d("HOW section is NULL");
    } else {
      String howPatern = IOHelper.inputStreamToString(res.openRawResource(R.raw.how_section_html));
      String howDesc = TextUtils.isEmpty(how.getDescription()) ? UNKNOWN : avoidEscapeCharacters(how.getDescription());
      // The vehicle count is passed as an int, so the second slot of the template must be one that
      // formats a number.
      int numberOfVehicles = how.getNumberOfVehicles();
      String isCrossroad = how.isCrossroad() ? YES : NO;
      String isRoundaround = how.isRoundaround() ? YES : NO;
      String isTrafficLights = how.isTrafficLights() ? YES : NO;
      String isTjunction = how.isTjunction() ? YES : NO;
      String isCarPark = how.isCarPark() ? YES : NO;
      String isOncoming = how.isOncoming() ? YES : NO;
      String howResult = String.format(howPatern, howDesc, numberOfVehicles,
                                          isCrossroad, isRoundaround, isTrafficLights, isTjunction, isCarPark, isOncoming);
      result.append(howResult);
      LOG_HTML.d("Build HOW section result: %s", howResult);
    }
  }

  /**
   * Lists the keys of the damaged-areas map, which must be non-null, separated by commas. For
   * example, keys front and rear give "front, rear" once the trailing comma and space are cut. An
   * empty map gives the none text.
   */
  private void buildDamagerAreasSection(Claim claim) {
    String damagePatern = IOHelper.inputStreamToString(res.openRawResource(R.raw.damager_areas_section_html));
    StringBuilder builder = new StringBuilder();
    for (String area : claim.getDamagedAreas().keySet()) {
      builder.append(area).append(", ");
    }
    String damageResult;
    if (builder.length() != 0) {
      damageResult = String.format(damagePatern, builder.toString().substring(0, builder.length() - 2));
    } else {
      damageResult = String.format(damagePatern, NONE);
    }
    result.append(damageResult);
    LOG_HTML.d("Build DAMAGED AREAS section result: %s", damageResult);
  }

  private void buildOtherDriversWitnessesSection(Claim claim) {
    Who who = claim.getWho();
    if (who == null) {
      LOG.d("WHO section is NULL");
    } else {
      String otherPatern = IOHelper.inputStreamToString(res.openRawResource(R.raw.other_drivers_and_witnesses_section_html));
      String personPatern = IOHelper.inputStreamToString(res.openRawResource(R.raw.person_section_html));
      String emptyPersonPatern = IOHelper.inputStreamToString(res.openRawResource(R.raw.empty_oter_persons_section_html));
      // Both lists start as the empty-persons template, and only buildPersons replaces it, so a
      // section with no people still shows that placeholder.
      StringBuilder driversHtml = new StringBuilder(emptyPersonPatern);
      StringBuilder witnessesHtml = new StringBuilder(emptyPersonPatern);
      buildPersons(driversHtml, personPatern, who.getDrivers());
      buildPersons(witnessesHtml, personPatern, who.getWitnesses());
      String otherResult = String.format(otherPatern, driversHtml, witnessesHtml);
      result.append(otherResult);
      LOG_HTML.d("Build OTHER PERSONS section result: %s", otherResult);
    }
  }

  /**
   * The parameter shadows the result field and serves as the buffer for one list. It is cleared
   * only when the list has people, so the placeholder stays for an empty list. Each person's name
   * must be non-null, while the other fields fall back to unknown. Each rendered person is
   * followed by a newline.
   */
  private void buildPersons(StringBuilder result, String personPatern, List<Person> list) {
    if (!list.isEmpty()) {
      result.delete(0, result.length());
      for (Person p : list) {
        String name = avoidEscapeCharacters(p.getName());
        String phone = TextUtils.isEmpty(p.getPhoneNum()) ? UNKNOWN : avoidEscapeCharacters(p.getPhoneNum());
        String phoneAlt = TextUtils.isEmpty(p.getAltPhoneNum()) ? UNKNOWN : avoidEscapeCharacters(p.getAltPhoneNum());
        String vrn = TextUtils.isEmpty(p.getVehicleReg()) ? UNKNOWN : avoidEscapeCharacters(p.getVehicleReg());
        String comments = TextUtils.isEmpty(p.getComments()) ? UNKNOWN : avoidEscapeCharacters(p.getComments());
        String personResult = String.format(personPatern, name, phone, phoneAlt, vrn, comments);
        result.append(personResult).append('\n');
      }
    }
  }
  /**
   * Escapes the five HTML-special characters. The & must be replaced first, otherwise the & of
   * each entity added below would be escaped a second time. Throws on null input through
   * String.replace.
   */
  private static String avoidEscapeCharacters(String str) {
    String result = str;
    result = result.replace("&", "&amp;");
    result = result.replace("<", "&lt;");
    result = result.replace(">", "&gt;");
    result = result.replace("\"", "&quot;");
    result = result.replace("'", "&#39;");
    return result;
  }
}
