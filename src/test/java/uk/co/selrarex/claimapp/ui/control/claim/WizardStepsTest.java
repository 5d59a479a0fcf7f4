/*
 * Runs the New claim wizard as a user would, building a fresh MainActivity through Wizard in each
 * test. It covers claimant checks and formatting, the location fix kept on the where step, damage
 * boxes with their dialogs and dial buttons, the how counter, adding people through
 * CreatePersonActivity while the main screen is stopped, and the back key. Toasts, dialogs and
 * started intents are read from Robolectric shadows, and each read returns the latest one at that
 * moment, so assertions follow straight after the action they check. Expected texts come from
 * string resources, and dial numbers are literal tel: URIs.
 */
package uk.co.selrarex.claimapp.ui.control.claim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.selrarex.claimapp.ui.control.claim.Wizard.next;
import static uk.co.selrarex.claimapp.ui.control.claim.Wizard.press;
import static uk.co.selrarex.claimapp.ui.control.claim.Wizard.type;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import uk.co.selrarex.claimapp.Host;
import uk.co.selrarex.claimapp.PersonType;
import uk.co.selrarex.claimapp.R;
import uk.co.selrarex.claimapp.service.LocationService;
import uk.co.selrarex.claimapp.ui.activity.CreatePersonActivity;
import uk.co.selrarex.claimapp.ui.fragment.ClaimFragment;

/** Jobs 11 to 15 and 17: the New claim wizard's first five steps and the back key. */
@RunWith(RobolectricTestRunner.class)
public class WizardStepsTest {

    /**
     * Application context, used only to resolve string ids for comparison with toasts and dialogs.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private String string(int id) {
        return context.getString(id);
    }

    @Test
    public void claimantIsCheckedFormattedRememberedAndTheInsurerDialled() {
        Wizard wizard = new Wizard();
        // The name is checked before the reg, so an empty name gives the name toast even with a
        // good reg. The next call fixes the name, and the one-letter reg gives the reg toast;
        // neither call leaves step 0.
        wizard.claimant("", "AB12 CDE");
        assertEquals(string(R.string.toast_invalid_name), toast());
        wizard.claimant("Jo Bloggs", "A");
        assertEquals(string(R.string.toast_invalid_veh_reg_num), toast());
        assertEquals(0, wizard.position());

        wizard.claimant("Jo Bloggs", "AB12 CDE");
        assertEquals(1, wizard.position());
        // The "ls11aa" typed by Wizard.claimant is stored upper-cased with a space before the
        // inward code.
        assertEquals("LS1 1AA", wizard.claim().getPostcode());
        assertEquals("POL-123", wizard.claim().getInsuransePolicyNum());

        Intent dial = wizard.dialled(() -> press(wizard.step(NewClaimControl.class), R.id.call_octogon_btn));
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:01632 960010", dial.getDataString());

        // A second Wizard builds a new MainActivity, so finding its first step pre-filled shows
        // that the claimant values outlive the first activity.
        Wizard next = new Wizard();
        NewClaimControl first = next.step(NewClaimControl.class);
        assertEquals("Jo Bloggs", ((EditText) first.findViewById(R.id.name_et)).getText().toString());
        assertEquals("AB12 CDE", ((EditText) first.findViewById(R.id.vehicle_reg_num_et)).getText().toString());
    }

    @Test
    public void whereChecksStreetAndOptionalPostcodeAndKeepsTheLocationFromTheService() {
        Wizard wizard = new Wizard();
        wizard.claimant("Jo Bloggs", "AB12 CDE");
        WhereControl where = wizard.step(WhereControl.class);

        // The GPS provider is enabled and a fix is simulated before the service starts, so the
        // service has a location to deliver.
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(53.7997);
        fix.setLongitude(-1.5492);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(fix);
        // From the intents Host.runNetworkCommands returns, this takes the one aimed at
        // LocationService, builds the service with it, then creates it and delivers one start
        // command with flags 0 and start id 1.
        Robolectric.buildService(LocationService.class,
                Host.runNetworkCommands().stream().filter(i -> i.getComponent().getClassName()
                        .equals(LocationService.class.getName())).findFirst().get()).create().startCommand(0, 1);
        Host.idleMain();
        MapView map = where.findViewById(R.id.rounded_map_view);
        // The map gets exactly one marker, and its camera centres on the simulated latitude.
        assertEquals(1, map.getMap().getMarkers().size());
        assertEquals(53.7997, map.getMap().getCameraTarget().latitude, 1e-9);

        // A one-letter street gives the street toast. A good street with a malformed postcode then
        // gives the postcode toast, and the wizard stays on step 1.
        wizard.where("H");
        assertEquals(string(R.string.toast_invalid_street), toast());
        type(where, R.id.postcode_et, "not a postcode");
        wizard.where("High Street");
        assertEquals(string(R.string.toast_invalid_postcode), toast());
        assertEquals(1, wizard.position());

        // An empty postcode is accepted, so the postcode on this step is optional.
        type(where, R.id.postcode_et, "");
        wizard.where("High Street");
        assertEquals(2, wizard.position());
        assertEquals("High Street", wizard.claim().getWhere().getStreet());
        assertEquals(53.7997, wizard.claim().getWhere().getLat(), 1e-9);
        assertEquals(-1.5492, wizard.claim().getWhere().getLon(), 1e-9);
        // The description starts with the coordinates to five decimals: 53.7997 becomes "53.79970"
        // and -1.5492 becomes "-1.54920".
        assertTrue(wizard.claim().getWhere().getDesc().startsWith("53.79970, -1.54920"));
    }

    @Test
    public void damageSectionsFollowTheirBoxesAndEmergencyIsDialled() {
        Wizard wizard = new Wizard();
        DamageControl damage = wizard.step(DamageControl.class);
        View section = damage.findViewById(R.id.vehicle_damaged_section);
        // The damage section stays hidden until the vehicle damaged box is checked.
        assertEquals(View.GONE, section.getVisibility());
        press(damage, R.id.vehicle_damaged_cb);
        assertEquals(View.VISIBLE, section.getVisibility());
        assertEquals(View.VISIBLE, damage.findViewById(R.id.vehicle_damaged_section_label).getVisibility());
        // Fire is checked inside the section, then the vehicle box is unchecked. The section hides
        // again and fire is cleared with it.
        press(damage, R.id.fire_cb);
        press(damage, R.id.vehicle_damaged_cb);
        assertEquals(View.GONE, section.getVisibility());
        assertFalse(((android.widget.CheckBox) damage.findViewById(R.id.fire_cb)).isChecked());

        // The emergency button shows only after personal injury is checked, and it dials 999.
        assertEquals(View.GONE, damage.findViewById(R.id.call_emergency_btn).getVisibility());
        press(damage, R.id.personal_injury_cb);
        assertEquals(View.VISIBLE, damage.findViewById(R.id.call_emergency_btn).getVisibility());
        assertEquals("tel:999", wizard.dialled(() -> press(damage, R.id.call_emergency_btn)).getDataString());
    }

    /**
     * Checks vehicle damaged and then glass only, expects the glass-only question, and answers it
     * with button. After idling it returns whatever dialog is latest, which is the follow-up call
     * offer.
     */
    private static AlertDialog answerGlassOnly(Wizard wizard, int button) {
        DamageControl damage = wizard.step(DamageControl.class);
        press(damage, R.id.vehicle_damaged_cb);
        press(damage, R.id.glass_only_damage_cb);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.glass_only_damage_dialog_title),
                shadowOf(ask).getTitle().toString());
        ask.getButton(button).performClick();
        Host.idleMain();
        AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
        return call;
    }

    @Test
    public void glassOnlyYesOffersAutoglass() {
        Wizard wizard = new Wizard();
        // Yes to glass only offers the glass repair call, and accepting it dials that number.
        AlertDialog call = answerGlassOnly(wizard, AlertDialog.BUTTON_POSITIVE);
        assertEquals(string(R.string.call_autoglass_dialog_title), shadowOf(call).getTitle().toString());
        Intent dial = wizard.dialled(() -> {
            call.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Host.idleMain();
        });
        assertEquals("tel:01632 960012", dial.getDataString());
    }

    @Test
    public void glassOnlyNoOffersTheWindscreenCoverAndRestoringTheBoxAsksNothing() {
        Wizard wizard = new Wizard();
        // No to glass only offers the insurer call instead, and accepting it dials a different
        // number.
        AlertDialog call = answerGlassOnly(wizard, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(string(R.string.call_insurer_dialog_title), shadowOf(call).getTitle().toString());
        Intent dial = wizard.dialled(() -> {
            call.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Host.idleMain();
        });
        assertEquals("tel:01632 960011", dial.getDataString());

        DamageControl damage = wizard.step(DamageControl.class);
        // Saving, re-initialising and clearing the step puts the glass-only box back from the
        // claim. The latest dialog is still the call offer, so restoring the box raises no new
        // question.
        damage.saveUserInput(wizard.claim());
        damage.init(wizard.claim());
        damage.clearView(wizard.claim());
        Host.idleMain();
        assertEquals(call, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void howCounterStaysWithinOneAndNinetyNineAndAccidentSectionsShowForAccidents() {
        Wizard wizard = new Wizard();
        wizard.claimant("Jo Bloggs", "AB12 CDE");
        wizard.where("High Street");
        wizard.damage(R.id.vehicle_damaged_cb, R.id.accident_cb);
        assertEquals(3, wizard.position());
        HowControl how = wizard.step(HowControl.class);
        assertEquals(View.VISIBLE, how.findViewById(R.id.car_number_section).getVisibility());
        assertEquals(View.VISIBLE, how.findViewById(R.id.where_was_accident_section).getVisibility());

        // The counter starts at 1 with minus disabled. The 120 plus presses are more than enough
        // to reach the cap: it stops at 99 and plus is disabled, then one minus leaves 98, which
        // next stores in the claim.
        TextView counter = how.findViewById(R.id.conter);
        View minus = how.findViewById(R.id.minus_btn);
        View plus = how.findViewById(R.id.plus_btn);
        assertEquals("1", counter.getText().toString());
        assertFalse(minus.isEnabled());
        for (int i = 0; i < 120; i++) {
            plus.performClick();
        }
        assertEquals("99", counter.getText().toString());
        assertFalse(plus.isEnabled());
        assertTrue(minus.isEnabled());
        minus.performClick();
        type(how, R.id.incident_desc_et, "Hit at the lights");
        press(how, R.id.traffic_lights_cb);
        next(how);
        assertEquals(98, wizard.claim().getHow().getNumberOfVehicles());
        assertTrue(wizard.claim().getHow().isTrafficLights());
        // Because accident was checked on the damage step, the who step shows its drivers section.
        assertEquals(View.VISIBLE, wizard.step(WhoControl.class).findViewById(R.id.drivers_section).getVisibility());
    }

    @Test
    public void nonAccidentHidesTheAccidentSectionsAndTheDrivers() {
        Wizard wizard = new Wizard();
        wizard.claimant("Jo Bloggs", "AB12 CDE");
        wizard.where("High Street");
        // Theft instead of accident hides the accident sections here and the drivers section on
        // the who step.
        wizard.damage(R.id.vehicle_damaged_cb, R.id.theft_or_vandalism_cb);
        HowControl how = wizard.step(HowControl.class);
        assertEquals(View.GONE, how.findViewById(R.id.car_number_section).getVisibility());
        assertEquals(View.GONE, how.findViewById(R.id.where_was_accident_label).getVisibility());
        next(how);
        assertEquals(View.GONE, wizard.step(WhoControl.class).findViewById(R.id.drivers_section).getVisibility());
    }

    /**
     * Presses the add button, takes the for-result intent it started and builds
     * CreatePersonActivity from it. A first save with no name must give the name toast; the second
     * save, with a name and phone, must finish the activity.
     */
    private static void addPerson(Wizard wizard, int button, String name) {
        press(wizard.step(WhoControl.class), button);
        Intent start = shadowOf(wizard.main).getNextStartedActivityForResult().intent;
        CreatePersonActivity person = Robolectric.buildActivity(CreatePersonActivity.class, start).setup().get();
        person.findViewById(R.id.title_btn).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_invalid_name),
                ShadowToast.getTextOfLatestToast());
        ((EditText) person.findViewById(R.id.person_name_et)).setText(name);
        ((EditText) person.findViewById(R.id.phone_number_et)).setText("01632 960999");
        person.findViewById(R.id.title_btn).performClick();
        assertTrue(person.isFinishing());
    }

    @Test
    public void driversAndWitnessesAreAddedOnceEachAcrossAStopOfTheMainScreen() {
        Wizard wizard = new Wizard();
        wizard.claimant("Jo Bloggs", "AB12 CDE");
        wizard.where("High Street");
        wizard.damage(R.id.vehicle_damaged_cb, R.id.accident_cb);
        next(wizard.step(HowControl.class));
        assertEquals(4, wizard.position());

        for (String[] added : new String[][] {{"driver", "Dan Driver"}, {"witness", "Wendy Witness"},
                {"witness", "Walt Witness"}}) {
            // The main screen is paused and stopped around each add, as when another activity
            // covers it, then restarted. The counts below check that each person is added exactly
            // once.
            wizard.controller.pause().stop();
            addPerson(wizard, added[0].equals("driver") ? R.id.add_driver_btn : R.id.add_witness_btn, added[1]);
            wizard.controller.restart().resume();
            Host.idleMain();
        }
        WhoControl who = wizard.step(WhoControl.class);
        LinearLayout witnesses = who.findViewById(R.id.witness_holder);
        assertEquals(2, witnesses.getChildCount());
        // The last witness added is the second row, so rows keep the order in which people were
        // added.
        assertEquals("Walt Witness", ((TextView) witnesses.getChildAt(1).findViewById(R.id.person_tv)).getText());
        assertEquals(1, ((LinearLayout) who.findViewById(R.id.drivers_holder)).getChildCount());
        assertEquals(PersonType.DRIVER, wizard.claim().getWho().getDrivers().get(0).getType());
        assertEquals(2, wizard.claim().getWho().getWitnesses().size());
        next(who);
        assertEquals(5, wizard.position());
        Host.assertKeptInTheApp(CreatePersonActivity.KEY_PERSON);
        Host.assertKeptInTheApp(ClaimFragment.KEY_CLAIM);
    }

    @Test
    public void backGoesToThePreviousStepAndFromStepTwoErasesAfterConfirming() {
        Wizard wizard = new Wizard();
        wizard.claimant("Jo Bloggs", "AB12 CDE");
        wizard.where("High Street");
        assertEquals(2, wizard.position());
        // Back from step 2 only returns to step 1.
        wizard.back();
        assertEquals(1, wizard.position());

        // Back on step 1 asks to erase instead of moving. Declining keeps both the step and the
        // entered name.
        wizard.back();
        assertEquals(1, wizard.position());
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.dialog_erase), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idleMain();
        assertEquals(1, wizard.position());
        assertEquals("Jo Bloggs", wizard.claim().getName());

        wizard.back();
        // Confirming the erase returns to step 0 and leaves the claim with no name and no where.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idleMain();
        assertEquals(0, wizard.position());
        assertNull(wizard.claim().getName());
        assertNull(wizard.claim().getWhere());
    }

    @Test
    public void twoBacksOnTheFirstStepCloseTheApp() {
        Wizard wizard = new Wizard();
        // The first back on step 0 only toasts; the second finishes the activity.
        wizard.back();
        assertEquals(string(R.string.toast_press_back_again), toast());
        assertFalse(wizard.main.isFinishing());
        wizard.back();
        assertTrue(wizard.main.isFinishing());
    }
}
