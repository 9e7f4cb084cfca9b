/*
 * Finds the activity the launcher would open by asking the package manager which activities in
 * this app answer MAIN with LAUNCHER. It then starts the first match with that same intent, prints
 * its title and every visible TextView to standard output, and checks that the first screen is the
 * registration gate and shows a device line.
 */
package tw.org.miroria.android.brinetix;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tw.org.miroria.android.hymnsdrm.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Starts the app as its launcher does (the README's start command) and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensTheLicenceGate() throws Exception {
        // Limiting the query to this package keeps launcher activities of other packages out of
        // the result.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        // Only the first resolved activity is used; asSubclass fails if that class is not an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() runs the full create, start, resume and layout sequence, so the printed views
        // are the laid-out first screen.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        StringBuilder screen = new StringBuilder(activity.getTitle() + "\n");
        print(activity.getWindow().getDecorView(), screen);
        System.out.println(screen);

        assertEquals("RegisterActivity", launcher.getSimpleName());
        String deviceLine = ((TextView) activity.findViewById(R.id.license_id)).getText().toString();
        // The device line must read the device-id label, " : ", and exactly 15 digits; the message
        // argument puts the actual text in a failure report.
        assertTrue(deviceLine, deviceLine.matches(activity.getString(R.string.device_id) + " : \\d{15}"));
    }

    /**
     * Walks the view tree depth first in child order and appends the text of each shown TextView
     * on its own bracketed line, so hidden views are left out.
     */
    private static void print(View view, StringBuilder screen) {
        if (view instanceof TextView && view.isShown()) {
            screen.append("[").append(((TextView) view).getText()).append("]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }
}
