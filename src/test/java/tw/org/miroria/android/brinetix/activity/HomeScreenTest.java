/*
 * Starts the home, about and settings screens under Robolectric and follows what the user can
 * change from them. Menu picks on the toolbar must start the matching screens, and the about text
 * must show the name and version. A theme picked in settings must be stored and change the
 * directory list's background, and the portrait lock must apply to the settings screen at once and
 * to screens opened later. Settings and other screens share state only through the default
 * SharedPreferences.
 */
package tw.org.miroria.android.brinetix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tw.org.miroria.android.hymnsdrm.R;

/**
 * The home screen's menu, the about screen, the stored theme and the portrait lock.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * The application context and its default preferences are the same store the settings screen
     * writes to and the other screens read from.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    @Test
    public void eachMenuItemOpensItsScreen() {
        HymnalActivity home = Robolectric.buildActivity(HymnalActivity.class).setup().get();
        // Runs any work posted to the main looper during setup before the toolbar menu is read.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        int[] ids = {R.id.about, R.id.index, R.id.main, R.id.play_list, R.id.search, R.id.setting};
        Class<?>[] screens = {AboutActivity.class, HymnalDirActivity.class, HymnalActivity.class,
                PlayListActivity.class, HymnalSearchActivity.class, PreferencesActivity.class};
        // The menu must hold exactly these six items, so an added or removed item fails here.
        assertEquals(ids.length, menu.size());
        for (int i = 0; i < ids.length; i++) {
            MenuItem item = menu.findItem(ids[i]);
            home.onOptionsItemSelected(item);
            // getNextStartedActivity takes the intent off Robolectric's queue, so each turn of the
            // loop sees only the intent started by its own pick.
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Building the target screen from the started intent checks that it opens with what
            // the menu passes and does not finish during setup.
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started).setup().get();
            assertFalse(screen.isFinishing());
        }
    }

    @Test
    public void aboutShowsNameAndVersion() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String text = ((TextView) about.findViewById(R.id.about_text)).getText().toString();
        // The text is the app name, a newline, the version label and " 1.0".
        assertEquals(context.getString(R.string.app_name) + "\n" + context.getString(R.string.version) + " 1.0", text);
    }

    /**
     * Sets the theme through the settings screen's own ListPreference, so the value reaches
     * storage by the screen's own path and not by a direct write.
     */
    private int listBackground(String theme) {
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        ((ListPreference) settings.findPreference("theme")).setValue(theme);
        // Lets posted work finish before the stored value is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(theme, prefs.getString("theme", null));
        HymnalDirActivity dir = Robolectric.buildActivity(HymnalDirActivity.class).setup().get();
        // A fresh directory screen is built after the change, so its colour comes from the stored
        // theme when it is created.
        return ((ColorDrawable) dir.findViewById(R.id.mainLayer).getBackground()).getColor();
    }

    @Test
    public void storedThemeChangesListColours() {
        int beige = listBackground("1");
        int black = listBackground("4");
        // Theme "1" gives the opaque colour 0xFFF5F5DC and theme "4" opaque black.
        assertEquals(0xFFF5F5DC, beige);
        assertEquals(0xFF000000, black);
        assertNotEquals(beige, black);
    }

    @Test
    public void portraitLockSetsOrientation() {
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        // Before the lock is set the screen follows the user's full rotation setting.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_USER, settings.getRequestedOrientation());
        ((CheckBoxPreference) settings.findPreference("check_box_preference_1")).setChecked(true);
        // Checking the box changes the settings screen's own orientation at once, without
        // restarting it.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, settings.getRequestedOrientation());

        HymnalDirActivity dir = Robolectric.buildActivity(HymnalDirActivity.class).setup().get();
        // A screen created after the change reads the stored lock and starts in portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, dir.getRequestedOrientation());
    }
}
