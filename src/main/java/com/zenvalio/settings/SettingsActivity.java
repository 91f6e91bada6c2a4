package com.zenvalio.settings;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.zenvalio.app.BaseToolbarActivity;
import com.zenvalio.app.R;

import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;

/**
 * SettingsActivity holds the Preferences shown in the settings screen.
 */
public class SettingsActivity extends BaseToolbarActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback,  PreferenceChangeListener {

    /**
     * Root screen of the settings; its entries come from the settings_preferences XML resource.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Load the preferences from an XML resource
            addPreferencesFromResource(R.xml.settings_preferences);

        }

    }

    /**
     * Opens the fragment a preference names, passing it that preference's arguments. Returning
     * true tells the preference library the navigation was handled here.
     */
    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        // Instantiate the new Fragment
        Bundle args = pref.A();
        Fragment fragment = getSupportFragmentManager().y0().a(getClassLoader(), pref.C());
        fragment.setArguments(args);
        // Links the new fragment back to the preference fragment that asked for it.
        fragment.setTargetFragment(caller, 0);

        getSupportFragmentManager().q().p(R.id.settings, fragment).g(null).h();

        return true;
    }

    @Override
    public void preferenceChange(PreferenceChangeEvent preferenceChangeEvent) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_activity);

        Toolbar toolbar = findViewById(R.id.app_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.v(true);

        // Check whether the layout has the settings container. If so, we must add the first fragment
        if (findViewById(R.id.settings) != null) {

            // On recreation the fragment manager restores the existing fragment, so adding another
            // here would put a second copy in the container.
            if (savedInstanceState != null) {
                // Restored from a previous state: the fragment is already there
                return;
            }

            // Create a new Fragment to be placed in the activity layout
            SettingsFragment settingsFragment = new SettingsFragment();

            // Add the fragment to the settings container
            getSupportFragmentManager().q().p(R.id.settings, settingsFragment).h();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // handle app icon action when clicked
        if (id == android.R.id.home) {
            // The toolbar's up button acts the same as the back button.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume(){
        super.onResume();

    }
}
