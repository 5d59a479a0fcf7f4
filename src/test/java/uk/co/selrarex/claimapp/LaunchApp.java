/*
 * Launches the app inside Robolectric the way the home screen would, and records each screen it
 * reaches. launch resolves the activity that answers a MAIN/LAUNCHER intent for the package,
 * builds it and passes it to show. show idles the main looper, prints every visible non-empty text
 * and writes a PNG of the window. launch then reads the comma-separated "click" system property.
 * For each text, it presses the first view showing exactly that text, follows any activity the
 * press started, and shows the current screen again.
 */
package uk.co.selrarex.claimapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher would, in Robolectric: the manifest's MAIN/LAUNCHER activity.
 * Writes a screenshot to target/screens/ and prints the texts on screen. Run with
 * {@code mvn test -Dtest=LaunchApp}; the default test run leaves it out. With
 * {@code -Dclick="Sign up"} (texts separated by commas) it then presses each of those buttons in
 * turn, following the screen each one opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("uk.co.selrarex.claimapp");
        // queryIntentActivities answers from the manifest. Only the first match is used, and an
        // empty list makes get(0) throw IndexOutOfBoundsException.
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        String name = launchers.get(0).activityInfo.name;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        // The resolved class name is set on the launch intent, so the built activity receives an
        // explicit version of the same MAIN/LAUNCHER intent.
        Activity activity = Robolectric.buildActivity(type, main.setClassName(
                "uk.co.selrarex.claimapp", name)).setup().get();
        show(activity);
        // With the property unset, the default "" splits into one empty entry that the blank check
        // skips, so only the first screen is shown.
        for (String text : System.getProperty("click", "").split(",")) {
            if (text.trim().isEmpty()) {
                continue;
            }
            System.out.println("Press \"" + text.trim() + "\"");
            // findByText returns null when no view shows the text, so a label that is not on
            // screen ends here in a NullPointerException.
            findByText(activity.getWindow().getDecorView(), text.trim()).performClick();
            // Idling runs the work the click posted before the started activity is read.
            shadowOf(Looper.getMainLooper()).idle();
            // If the press started no activity, the same screen is shown again. Otherwise the new
            // activity is built from that intent, and later presses search it instead.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> nextType = (Class<? extends Activity>) Class.forName(
                        next.getComponent().getClassName());
                activity = Robolectric.buildActivity(nextType, next).setup().get();
            }
            show(activity);
        }
    }

    private static View findByText(View view, String text) {
        // contentEquals compares exactly, including case and spaces. The search goes depth-first
        // in child order, so the first match wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void show(Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Showing " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // Width and height are at least 1, because createBitmap rejects a zero size, which a view
        // that has not been laid out would report.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The file is named after the activity's simple class name, so showing the same activity
        // twice overwrites the earlier screenshot.
        File shot = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + shot.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
