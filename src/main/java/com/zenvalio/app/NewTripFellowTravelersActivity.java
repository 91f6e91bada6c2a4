/*
 * Step of the new-trip flow at page indicator position 2, where the user can open the trip's
 * invite page before moving on to NewTripCategoriesActivity. The trip Map arrives as an extra and
 * is forwarded to the categories screen with request code 14. On return it is replaced by that
 * screen's copy, unless the screen sends closePreviousScreen; then this screen finishes and passes
 * the flag to its own caller. Back and up return the current trip with RESULT_OK.
 */
package com.zenvalio.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.zenvalio.app.webView.WebViewLauncher;
import com.zenvalio.datamodel.Map;
import com.rd.PageIndicatorView;

import java.util.Objects;

public class NewTripFellowTravelersActivity extends BaseActivity
{
    /**
     * Package-private trip of the flow. It stays null if the activity starts without extras,
     * because onCreate swallows that case.
     */
    Map trip;
    Button nextButton;

    /**
     * Same result contract as the categories screen: either the flag that closes the caller or the
     * trip.
     */
    private void finishWithResult(boolean closeMainActivity)
    {
        Intent intent = new Intent();

        if(closeMainActivity)
        {
            intent.putExtra("closePreviousScreen", true);
        }
        else
        {
            intent.putExtra("com.zenvalio.app.EXTRA_MAP", trip);
        }

        setResult(RESULT_OK, intent);
        finish();
    }

    private void openCategoriesScreen()
    {
        Intent i = new Intent(this,NewTripCategoriesActivity.class);
        i.putExtra("com.zenvalio.app.EXTRA_MAP", trip);
        startActivityForResult(i, 14);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_fade);
    }

    public void openInviteLink()
    {
        // Built from trip.id, so for id 7 it opens .../account/trips/7/invite.
        String url = "https://tripjournal.example/account/trips/" + trip.id + "/invite";

        WebViewLauncher.LoadMode mode = new WebViewLauncher.LoadMode(true, null);
        mode.setTitle(getString(R.string.new_trip_invite_title));

        WebViewLauncher wvl = new WebViewLauncher(this, url);
        wvl.launch(mode);
    }


    ////////////////////////////////////////////////////
    ///////////////// WEB CALL HANDLERS ///////////////////
    ////////////////////////////////////////////////////

    public void nextButtonClicked(View v)
    {
        // Next and skip behave the same way, since this screen stores nothing in the trip.
        openCategoriesScreen();
    }

    public void skipButtonClicked(View v)
    {
        openCategoriesScreen();
    }

    public void openFellowTravelers(View v)
    {
        // The label changes to Continue once the invite page has been opened and is not changed
        // back.
        nextButton.setText(R.string.continue_button);
        openInviteLink();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode == 14 && resultCode == RESULT_OK)
        {
            // The flag defaults to false. When true, the close request is passed one step further
            // back.
            boolean closePreviousScreen = data.getBooleanExtra("closePreviousScreen", false);

            // Skip this screen if the next screen requests it
            if(closePreviousScreen)
            {
                finishWithResult(true);
            }
            else
            {
                // Keeps the trip as edited by the categories screen.
                trip = data.getParcelableExtra("com.zenvalio.app.EXTRA_MAP");
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        finishWithResult(false);

        overridePendingTransition(R.anim.slide_in_fade, R.anim.slide_out_to_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_trip_fellow_travelers);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Setup top toolbar with back button
        Toolbar toolbar = findViewById(R.id.toolbar_top);
        setSupportActionBar(toolbar);

        if(savedInstanceState == null)
        {
            try
            {
                trip = getIntent().getExtras().getParcelable("com.zenvalio.app.EXTRA_MAP");
            }
            catch (NullPointerException e) { /* Ignore */ };
        }
        else
        {
            trip = savedInstanceState.getParcelable("com.zenvalio.app.EXTRA_MAP");
        }

        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar);
        actionBar.setTitle("");

        try
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) { /* Ignore */ };

        ((PageIndicatorView) findViewById(R.id.newTrip_pageIndicator)).setSelected(2);
        nextButton = findViewById(R.id.new_trip_next_button);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == android.R.id.home)
        {
            finishWithResult(false);
            overridePendingTransition(R.anim.slide_in_fade, R.anim.slide_out_to_right);
        }

        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // Only the trip is saved. The Continue label on nextButton is not restored after
        // recreation.
        savedInstanceState.putParcelable("com.zenvalio.app.EXTRA_MAP", trip);
    }
}
