/*
 * Lets the user choose between two map styles, stored as an int in the default SharedPreferences
 * under the SHARED_PREF_MAP_STYLE key. onCreate reads the stored value, defaulting to 0, and marks
 * it. Each of the two public handlers clears MarkerImages and then calls saveMapStyle, which
 * writes the new value, copies it into mapStyle and calls updateSelection to move the visible
 * marker to the chosen row.
 */
package com.zenvalio.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.zenvalio.app.BaseToolbarActivity;
import com.zenvalio.app.R;

import java.util.Objects;

import markers.MarkerImages;

public class SettingsMapStyleActivity extends BaseToolbarActivity {
    /**
     * Holds the style currently marked on screen, and must match the stored value. updateSelection
     * reads it to pick the row.
     */
    private int mapStyle;

    /**
     * Remembers the last icon made visible, so only one row shows as selected at a time.
     */
    private ImageView selectedIcon;

    private void saveMapStyle(int style) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        sharedPreferences.edit()
                .putInt("com.zenvalio.app.SHARED_PREF_MAP_STYLE", style)
                .apply();

        mapStyle = style;
        updateSelection();
    }

    private void updateSelection() {
        if (selectedIcon != null) {
            selectedIcon.setVisibility(View.GONE);
        }
        // Any mapStyle other than 0 or 1 leaves layout null, so the old icon is hidden and no new
        // one is shown.
        ViewGroup layout = null;

        // 0 is the satellite style, 1 the road style
        switch (mapStyle) {
            case 0:
                layout = findViewById(R.id.satelliteLayoutMapStyle);
                break;
            case 1:
                layout = findViewById(R.id.roadLayoutMapStyle);
                break;
        }

        if (layout != null) {
            // Relies on the first child of each style row being the selection ImageView.
            selectedIcon = (ImageView)layout.getChildAt(0);
            selectedIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_map_style_activity);

        Toolbar toolbar = findViewById(R.id.app_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).v(true);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mapStyle = sharedPreferences.getInt("com.zenvalio.app.SHARED_PREF_MAP_STYLE", 0);

        updateSelection();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // handle app icon action when clicked
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    public void updateMapStyleSatellite(View view) {
        // MarkerImages is cleared on every tap, even when the chosen style is already the current
        // one.
        MarkerImages.clear();

        saveMapStyle(0);
    }

    public void updateMapStyleRoad(View view) {
        MarkerImages.clear();

        saveMapStyle(1);
    }
}
