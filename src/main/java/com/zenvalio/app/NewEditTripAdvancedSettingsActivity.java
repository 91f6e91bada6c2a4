/*
 * Edits a trip's advanced options. Three on/off switches (route, day counting, comments disabled)
 * are kept in fields and returned to the caller, and the other options open trip-specific web
 * pages through WebViewLauncher. onCreate loads the trip id, the privacy value and the switch
 * states from the start intent on first launch, or from saved state after recreation;
 * onSaveInstanceState writes the same five keys back. Each switch listener copies its new value
 * straight into its field. Leaving by Back or by the toolbar up arrow finishes with RESULT_OK and
 * the three booleans; tripId and privacy are read but not returned.
 */
package com.zenvalio.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.zenvalio.app.webView.WebViewLauncher;

import java.util.Objects;

public class NewEditTripAdvancedSettingsActivity extends BaseActivity
{
    /**
     * Inputs for building the web page URLs. privacy is used only as a query parameter of the
     * exclude-followers page.
     */
    protected String tripId, privacy;
    /**
     * Boxed values that are put into the result intent. They are unboxed when passed to bindSwitch
     * and putBoolean.
     */
    protected Boolean routeEnabled, countDaysEnabled, commentsDisabled;

    ///////////////////////////////////////////////////////////////
    ///////////////////// WEB VIEW HANDLING ///////////////////////
    ///////////////////////////////////////////////////////////////

    public void openWebPage(String url, String title, boolean actionButton, boolean closeButton)
    {
        // Each call builds a fresh LoadMode. The close button is requested only when closeButton
        // is true.
        WebViewLauncher.LoadMode mode = new WebViewLauncher.LoadMode(actionButton, null);

        if(closeButton)
        {
            mode.setCloseButton();
        }

        // A null title skips setTitle, so the page keeps whatever title LoadMode gives it by
        // default.
        if(title != null)
        {
            mode.setTitle(title);
        }

        WebViewLauncher wvl = new WebViewLauncher(this, url);
        wvl.launch(mode);
    }

    @Override
    public void onBackPressed()
    {
        // Back returns the switch values instead of discarding them, exactly like the up arrow.
        sendResultAndFinish();
    }

    private void sendResultAndFinish()
    {
        // Only the three switch values are returned, under the same keys the start intent used.
        // RESULT_OK is set even when nothing changed.
        Intent intent = new Intent();
        intent.putExtra("com.zenvalio.map.EXTRA_ROUTE", routeEnabled);
        intent.putExtra("com.zenvalio.map.EXTRA_COUNT_DAYS", countDaysEnabled);
        intent.putExtra("com.zenvalio.map.EXTRA_COMMENTS_DISABLED", commentsDisabled);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_trip_advanced_settings);

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Setup top toolbar with back button
        Toolbar toolbar = findViewById(R.id.toolbar_top);
        setSupportActionBar(toolbar);

        // requireNonNull throws if the toolbar gave no action bar. The catch lets the screen open
        // without an up arrow instead of crashing.
        try
        {
            ActionBar actionBar = getSupportActionBar();
            Objects.requireNonNull(actionBar);
            actionBar.setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {}

        if(savedInstanceState == null)
        {
            // On first launch everything comes from the start intent. A missing boolean reads as
            // false. A missing string reads as null, which turns every web page handler below into
            // a no-op.
            tripId = getIntent().getExtras().getString("com.zenvalio.map.EXTRA_ID", null);
            privacy = getIntent().getExtras().getString("com.zenvalio.map.EXTRA_PRIVACY", null);
            routeEnabled = getIntent().getExtras().getBoolean("com.zenvalio.map.EXTRA_ROUTE");
            countDaysEnabled = getIntent().getExtras().getBoolean("com.zenvalio.map.EXTRA_COUNT_DAYS");
            // Pointing savedInstanceState at the intent extras lets the commentsDisabled read
            // below use one bundle for both branches.
            savedInstanceState = getIntent().getExtras();
        }
        else
        {
            // After recreation the values come from onSaveInstanceState, which stores them under
            // the same keys.
            tripId = savedInstanceState.getString("com.zenvalio.map.EXTRA_ID", null);
            privacy = savedInstanceState.getString("com.zenvalio.map.EXTRA_PRIVACY", null);
            routeEnabled = savedInstanceState.getBoolean("com.zenvalio.map.EXTRA_ROUTE");
            countDaysEnabled = savedInstanceState.getBoolean("com.zenvalio.map.EXTRA_COUNT_DAYS");
        }

        commentsDisabled = savedInstanceState.getBoolean("com.zenvalio.map.EXTRA_COMMENTS_DISABLED");

        // Handle toggles
        SwitchCompat routeEnabledView = findViewById(R.id.newEditTripAdvancedSettings_route_toggle);
        SwitchCompat countDaysEnabledView = findViewById(R.id.newEditTripAdvancedSettings_countDays_toggle);
        SwitchCompat commentsDisabledView = findViewById(R.id.newEditTripAdvancedSettings_fellowTravelersOnly_toggle);

        // Listeners are attached before bindSwitch sets the initial state, so setChecked may fire
        // them. They only write back the value just read, so the fields stay the same.
        routeEnabledView.setOnCheckedChangeListener(this::onRouteChanged);
        countDaysEnabledView.setOnCheckedChangeListener(this::onCountDaysChanged);
        commentsDisabledView.setOnCheckedChangeListener(this::onCommentsDisabledChanged);

        // Update UI
        bindSwitch(routeEnabledView, routeEnabled);
        bindSwitch(countDaysEnabledView, countDaysEnabled);
        bindSwitch(commentsDisabledView, commentsDisabled);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == android.R.id.home)
        {
            sendResultAndFinish();
        }

        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putBoolean("com.zenvalio.map.EXTRA_ROUTE", routeEnabled);
        savedInstanceState.putBoolean("com.zenvalio.map.EXTRA_COUNT_DAYS", countDaysEnabled);
        savedInstanceState.putBoolean("com.zenvalio.map.EXTRA_COMMENTS_DISABLED", commentsDisabled);
        savedInstanceState.putString("com.zenvalio.map.EXTRA_ID", tripId);
        savedInstanceState.putString("com.zenvalio.map.EXTRA_PRIVACY", privacy);
    }


    ////////////////////////////////////////////////////
    ///////////////// WEB CALL HANDLERS ///////////////////
    ////////////////////////////////////////////////////

    public void openCategories(View v)
    {
        // Without a trip id no URL can be built, so the tap is silently ignored. Every web page
        // handler below has the same guard.
        if(tripId == null)
        {
            return;
        }

        // For trip id abc this opens .../account/trips/abc/categories. It is the only page here
        // that asks for a close button.
        String url = "https://tripjournal.example/account/trips/" + tripId + "/categories";
        openWebPage(url, getString(R.string.settings_categories_title), true, true);
    }

    public void openDistanceUnits(View v)
    {
        if(tripId == null)
        {
            return;
        }

        String url = "https://tripjournal.example/account/trips/" + tripId + "/settings/distance-units";
        openWebPage(url, getString(R.string.settings_units_title), true, false);
    }

    public void openExcludeFollowers(View v)
    {
        if(tripId == null)
        {
            return;
        }

        String url = "https://tripjournal.example/account/trips/" + tripId + "/settings/exclude-followers?privacy=" + privacy;
        openWebPage(url, getString(R.string.settings_exclude_followers), true, false);
    }

    public void openImportGPX(View v)
    {
        if(tripId == null)
        {
            return;
        }

        String url = "https://tripjournal.example/account/trips/" + tripId + "/settings/gpx-import";
        // A null title leaves LoadMode's default title in place.
        openWebPage(url, null, true, false);
    }

    public void openOverrideDistance(View v)
    {
        if(tripId == null)
        {
            return;
        }

        String url = "https://tripjournal.example/account/trips/" + tripId + "/settings/distance";
        openWebPage(url, getString(R.string.settings_override_distance), true, false);
    }

    public void openTravelTrackerDelay(View v)
    {
        if(tripId == null)
        {
            return;
        }

        String url = "https://tripjournal.example/account/trips/" + tripId + "/settings/tracker/delay";
        openWebPage(url, null, true, false);
    }

    public void openTravelTrackerSettings(View v)
    {
        if(tripId == null)
        {
            return;
        }

        String url = "https://tripjournal.example/account/trips/" + tripId + "/settings/tracker";
        openWebPage(url, null, true, false);
    }


    ////////////////////////////////////////////////////
    ///////////////// UI EVENT HANDLERS ///////////////////
    ////////////////////////////////////////////////////

    private void onRouteChanged(CompoundButton button, boolean value)
    {
        // Switch listeners store the new state immediately. Nothing is sent until the screen is
        // left.
        routeEnabled = value;
    }

    private void onCountDaysChanged(CompoundButton button, boolean value)
    {
        countDaysEnabled = value;
    }

    private void onCommentsDisabledChanged(CompoundButton button, boolean value)
    {
        commentsDisabled = value;
    }


    ////////////////////////////////////////////////////
    ///////////////// UI METHODS ///////////////////
    ////////////////////////////////////////////////////

    private void bindSwitch(SwitchCompat button, boolean value)
    {
        // Sets the displayed state, which may fire the listener attached in onCreate.
        button.setChecked(value);
    }
}
