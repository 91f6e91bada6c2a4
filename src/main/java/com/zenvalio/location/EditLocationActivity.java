/*
 * Screen that offers ways to supply a location: allowing device location, picking on a map, typing
 * coordinates, or asking the caller to open a photo location popup. onCreate reads optional
 * LATITUDE/LONGITUDE extras and an optional map parcel from the starting intent.
 * startPickerActivity forwards these, plus manualMode, to the chosen picker under request code
 * 101. When a picker returns RESULT_OK, its data intent is passed unchanged to this screen's
 * caller and the screen closes, so the caller gets the picker's coordinates directly.
 */
package com.zenvalio.location;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.PreferenceManager;

import com.zenvalio.R;
import com.zenvalio.app.BaseActivity;
import com.zenvalio.app.FindOnMapActivity;
import com.zenvalio.datamodel.Map;

import java.util.Objects;

/**
 * Let user Choose Location
 */
public class EditLocationActivity extends BaseActivity
{
    /**
     * Stays null unless both coordinate extras were present; only then are coordinates forwarded
     * to a picker.
     */
    private Location location;
    private Button locationButton;
    /**
     * Null when the map extra is absent; it is still put into the picker intent.
     */
    private Map map;
    /**
     * Starts from the manual-location extra, is cleared by onAllowLocation and is forwarded to
     * pickers.
     */
    private boolean manualMode;

    /**
     * Called when the activity is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(2131558436);

        Intent starterIntent = getIntent();
        // A missing extra counts as false, which allows the end drawable when permission is
        // granted.
        boolean hasManualLocation = starterIntent.getBooleanExtra("com.zenvalio.app.EXTRA_MANUAL_LOCATION", false);

        locationButton = findViewById(R.id.allowLocationButton);
        manualMode = hasManualLocation;

        Drawable locationDrawable = ContextCompat.getDrawable(this, 2131231333);
        DrawableCompat.setTint(locationDrawable, ContextCompat.getColor(this, 2131099833));

        // the end drawable is only shown when the location permission is already granted
        if(!hasManualLocation && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == 0)
            locationButton.setCompoundDrawablesWithIntrinsicBounds(locationDrawable, null, ContextCompat.getDrawable(this, 2131231233), null);
        else
            locationButton.setCompoundDrawablesWithIntrinsicBounds(locationDrawable, null, null, null);

        locationButton.setOnClickListener(v -> onAllowLocation(v));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        if (intent != null) {

            // Both extras are required; because hasExtra is checked first, the -1 defaults are
            // never used.
            if (intent.hasExtra("com.zenvalio.location.LATITUDE") && intent.hasExtra("com.zenvalio.location.LONGITUDE")) {
                location = new Location("unknown");
                location.setLatitude(intent.getDoubleExtra("com.zenvalio.location.LATITUDE", -1));
                location.setLongitude(intent.getDoubleExtra("com.zenvalio.location.LONGITUDE", -1));
            }

            if(intent.hasExtra("com.zenvalio.app.EXTRA_MAP"))
                map = intent.getParcelableExtra("com.zenvalio.app.EXTRA_MAP");
        }
    }

    /**
     * Resets the location reminder, asks for the location permission and closes with RESULT_OK.
     *
     * @param view the clicked button
     */
    private void onAllowLocation(View view)
    {
        manualMode = false;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Clears the reminded flag so it starts over after this choice.
        sp.edit().putBoolean("com.zenvalio.app.SHARED_PREF_LOCATION_REMINDED", false).apply();

        // No permission request is made in this method; only this preference flag is written
        // before the screen closes.
        sp.edit().putBoolean("com.zenvalio.app.SHARED_PREF_REQUEST_LOCATION_PERMISSION", true).apply();

        // Sets the same start and end drawables that onCreate uses when permission is already
        // granted.
        locationButton.setCompoundDrawablesWithIntrinsicBounds(2131231333, 0, 2131231233, 0);

        // Result without a data intent, which tells the caller apart from photoLocation's result
        // (with the popup extra) and from picker results (with coordinates).
        setResult(-1);  //RESULT_OK

        finish();
    }

    /**
     * Asks the caller to open the photo location popup.
     *
     * @param view the clicked view
     */
    public void photoLocation(View view)
    {
        Intent intent = new Intent();
        intent.putExtra("com.zenvalio.location.EXTRA_OPEN_PHOTO_LOCATION_POPUP", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * T is a Class object for the picker to start, not a type parameter.
     */
    private void startPickerActivity(Class T)
    {
        Intent intent = new Intent(this, T);

        if(location != null)
        {
            intent.putExtra("com.zenvalio.location.LATITUDE", location.getLatitude());
            intent.putExtra("com.zenvalio.location.LONGITUDE", location.getLongitude());
        }

        intent.putExtra("com.zenvalio.app.EXTRA_MAP", map);
        intent.putExtra("com.zenvalio.app.EXTRA_MANUAL_LOCATION", manualMode);

        // 101 is the request code that onActivityResult checks.
        startActivityForResult(intent, 101);
    }

    /**
     * Starts the map location picker.
     *
     * @param view the clicked view
     */
    public void findOnMap(View view)
    {
        startPickerActivity(FindOnMapActivity.class);
    }

    /**
     * Starts the manual location picker.
     *
     * @param view the clicked view
     */
    public void manualLocation(View view)
    {
        startPickerActivity(ManualLocationActivity.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 101 is handled; a picker that returns without RESULT_OK leaves this screen
        // open.
        switch(requestCode)
        {
            case 101:
            {
                if(resultCode == RESULT_OK)
                {
                    setResult(-1, data);
                    finish();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            // Home closes the screen, then the item still goes on to the superclass handler.
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
