/*
 * Drives the main screen's New claim wizard in Robolectric tests through its ViewPager. Building a
 * Wizard builds and sets up a fresh MainActivity, and each step is then found among the pager's
 * children by class. Helpers type into fields, click views and press back, and after each click or
 * back press they idle the main looper through Host so that posted work runs before the caller
 * asserts. The per-step helpers fill one step with fixed postcode, town and policy values and then
 * move on. dialled keeps pressing until an activity start has been recorded.
 */
package uk.co.selrarex.claimapp.ui.control.claim;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import uk.co.selrarex.claimapp.Host;
import uk.co.selrarex.claimapp.R;
import uk.co.selrarex.claimapp.model.Claim;
import uk.co.selrarex.claimapp.ui.activity.MainActivity;

/** The main screen's New claim tab, driven as a user would: type, press, go back. */
class Wizard {

    /**
     * setup takes the activity through create, start and resume, so the pager already holds its
     * step views when the fields below are set in declaration order.
     */
    final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    final MainActivity main = controller.get();
    final ViewPager pager = main.findViewById(R.id.claip_wizard_pager);

    <T extends BaseClaimControl> T step(Class<T> type) {
        // Returns the first attached child that is an instance of type, so a subclass also
        // matches; if nothing matches it fails with an AssertionError naming the class.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (type.isInstance(pager.getChildAt(i))) {
                return type.cast(pager.getChildAt(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    int position() {
        return pager.getCurrentItem();
    }

    /** The claim the steps fill in. */
    Claim claim() {
        // Every step shares this one Claim, read from the first step's field, so tests of later
        // steps check their input here too.
        return step(NewClaimControl.class).claim;
    }

    static void type(BaseClaimControl step, int id, String text) {
        ((EditText) step.findViewById(id)).setText(text);
    }

    static void press(BaseClaimControl step, int id) {
        step.findViewById(id).performClick();
        // Idling after the click lets handlers posted by it, such as page changes and toasts, run
        // before the caller checks them.
        Host.idleMain();
    }

    /** The title bar's button: Next, or Send on the last step. */
    static void next(BaseClaimControl step) {
        press(step, R.id.title_btn);
    }

    void back() {
        main.onBackPressed();
        Host.idleMain();
    }

    /** Fills the claimant step and goes on. */
    void claimant(String name, String reg) {
        NewClaimControl step = step(NewClaimControl.class);
        type(step, R.id.name_et, name);
        // The postcode is typed in lower case with no space; the claimant test expects the claim
        // to hold it as "LS1 1AA".
        type(step, R.id.postcode_et, "ls11aa");
        type(step, R.id.vehicle_reg_num_et, reg);
        type(step, R.id.insuranse_et, "POL-123");
        press(step, R.id.start_new_claim_btn);
    }

    void where(String street) {
        WhereControl step = step(WhereControl.class);
        type(step, R.id.street_et, street);
        type(step, R.id.town_et, "Leeds");
        next(step);
    }

    void damage(int... boxes) {
        DamageControl step = step(DamageControl.class);
        for (int box : boxes) {
            press(step, box);
        }
        next(step);
    }

    /** Waits for the bundled numbers the steps dial, presses until the dialler opens. */
    Intent dialled(Runnable press) {
        // Each try presses again and then only peeks at the queue of started activities, so the
        // recorded intent stays queued.
        Host.waitFor(() -> {
            press.run();
            return shadowOf(main).peekNextStartedActivity() != null;
        });
        // getNextStartedActivity takes that same intent off the queue, so a later dialled call
        // starts from an empty queue.
        return shadowOf(main).getNextStartedActivity();
    }
}
