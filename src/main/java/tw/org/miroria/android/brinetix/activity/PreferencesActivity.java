/*
 * Shows the settings screen from R.xml.preferences, styled with the theme stored in preferences.
 * It registers as a change listener. A change to "theme" recreates the screen so the new style
 * applies, and every change sets the screen orientation again from check_box_preference_1. The
 * listener is removed in onDestroy.
 */
package tw.org.miroria.android.brinetix.activity;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import brinetix.support.ThemeUtils;

import tw.org.miroria.android.hymnsdrm.R;

public class PreferencesActivity 
	extends PreferenceActivity 
	implements SharedPreferences.OnSharedPreferenceChangeListener {

	SharedPreferences prefs;

    private void applyTheme() {

		// applyTheme does nothing until prefs is assigned; onCreate assigns prefs before the first
		// call.
		if (prefs == null) {
			return;
		}

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int index = Integer.parseInt(
                prefs.getString("theme", "1"));
        // ThemeUtils turns the stored theme number into the style resource id that setTheme needs.
        index = ThemeUtils.getThemeStyle(index);
        setTheme(index);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(this);

		// The theme is set before super.onCreate so that views created from this point on use it.
		applyTheme();
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(this);

        boolean lock_screen_orientation = prefs.getBoolean("check_box_preference_1", false);
        if (lock_screen_orientation == true)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
    }

    @Override
    protected void onDestroy() {
        // Removes the listener so no change callbacks reach this activity after it is destroyed.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }
    
	@Override	
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

			applyTheme();
        if (key.equals("theme")) {
            // recreate runs onCreate again, which applies the new theme to every view.
            this.recreate();
        }

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(this);

        boolean lock_screen_orientation = prefs.getBoolean("check_box_preference_1", true);
        if (lock_screen_orientation == true)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
	}
}
