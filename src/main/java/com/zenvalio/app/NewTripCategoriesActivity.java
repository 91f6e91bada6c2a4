/*
 * Category step of the new-trip flow, marked as position 3 on the page indicator. The user picks
 * up to 10 categories for the trip passed in as a Map extra, shown as buttons built from the
 * trip_categories asset. Selections are kept in selectedCategories and copied into the trip with
 * setCategories("default", ...) before each exit, save and state save. Continue saves the trip
 * through NetworkManager when it is ready and skip does not; both then open NewTripSuccessActivity
 * with request code 14. If that screen returns closePreviousScreen, this one finishes and passes
 * the flag to its own caller; otherwise it takes back the updated trip.
 */
package com.zenvalio.app;

import network.NetworkManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.zenvalio.datamodel.Map;
import com.zenvalio.util.AssetJsonReader;
import com.google.android.flexbox.FlexboxLayout;
import com.rd.PageIndicatorView;

import java.util.Objects;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class NewTripCategoriesActivity extends BaseActivity
{
    /**
     * The trip being built. It moves between screens of the flow as a Parcelable extra and is
     * replaced by the copy the success screen returns.
     */
    private Map trip;
    /**
     * Category names as read from the asset, not their displayed labels. toggleCategory keeps the
     * list at no more than 10 entries and free of duplicates.
     */
    private ArrayList<String> selectedCategories;
    private NetworkManager requestHelper;
    private Button nextButton;

    /**
     * The result carries either the closePreviousScreen flag or the trip, never both. A true flag
     * makes the caller finish too, so the close request passes back through each screen that
     * checks it.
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

    private void toggleCategory(Button button, final String category, final TextView catCounter, final View v)
    {
        // A tap flips the button's current selected state.
        boolean select = !button.isSelected();

        // Size is read before the change so the limit is checked against the current count. With
        // 10 chosen, tapping an unselected button returns early, while deselecting still works.
        final int size = selectedCategories.size();

        // At most 10 categories can be selected
        if(select && size >= 10)
        {
            return;
        }

        if(select)
        {
            // The contains check stops the name being added twice if the list already holds it.
            if(!selectedCategories.contains(category))
            {
                selectedCategories.add(category);
            }
        }
        else
        {
            // remove(Object) drops the first equal entry and does nothing if the name is absent.
            selectedCategories.remove(category);
        }

        button.setSelected(select);

        // Update text color
        int textColor = ContextCompat.getColor(this, (select ? R.color.buttonPrimary_text : R.color.categoryButton_text));
        button.setTextColor(textColor);

        // The counter and button text follow the new count. For example, 3 selected shows 3/10 and
        // Continue, while 0 shows 0/10 and Skip.
        int count = selectedCategories.size();

        nextButton.setText(count > 0 ? R.string.continue_button : R.string.skip);
        catCounter.setText(count + "/10");
    }


    ////////////////////////////////////////////////////
    ///////////////// WEB CALL HANDLERS ///////////////////
    ////////////////////////////////////////////////////

    public void nextButtonClicked(View v)
    {
        // Categories are written into the trip first, so both the save request and the next screen
        // see them.
        trip.setCategories("default", selectedCategories);

        // The save is sent only when NetworkManager reports ready. Either way the flow moves on to
        // the success screen.
        if(requestHelper.isReady())
        {
            requestHelper.save(trip);
        }

        openSuccessScreen();
    }

    public void skipButtonClicked(View v)
    {
        // Skip keeps the current selection in the trip but sends no save request.
        trip.setCategories("default", selectedCategories);
        openSuccessScreen();
    }

    // Launch activity for result
    private void openSuccessScreen()
    {
        Intent i = new Intent(this,NewTripSuccessActivity.class);
        i.putExtra("com.zenvalio.app.EXTRA_MAP", trip);
        // 14 is the code onActivityResult checks. The slide animation applies to this forward
        // transition.
        startActivityForResult(i, 14);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_fade);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 14 && resultCode == RESULT_OK)
        {
            // A RESULT_OK result for code 14 is read for the flag, which defaults to false and
            // keeps this screen open.
            boolean closePreviousScreen = data.getBooleanExtra("closePreviousScreen", false);

            // Skip this screen if the next screen requests it
            if(closePreviousScreen)
            {
                finishWithResult(true);
            }
            else
            {
                // Adopts the trip as returned by the success screen, so later back navigation
                // hands on the newer copy.
                trip = data.getParcelableExtra("com.zenvalio.app.EXTRA_MAP");
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // The selection is stored in the trip before returning, so the previous screen receives
        // it.
        trip.setCategories("default", selectedCategories);
        finishWithResult(false);

        overridePendingTransition(R.anim.slide_in_fade, R.anim.slide_out_to_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_trip_categories);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Setup top toolbar with back button
        Toolbar toolbar = findViewById(R.id.toolbar_top);
        setSupportActionBar(toolbar);

        // No listener is passed, so this screen has no request callbacks of its own.
        requestHelper = new NetworkManager(this, null);

        if(savedInstanceState == null)
        {
            try
            {
                // On first launch the trip comes from the start intent. A missing extras bundle is
                // caught and leaves trip null.
                trip = getIntent().getExtras().getParcelable("com.zenvalio.app.EXTRA_MAP");
            }
            catch (NullPointerException e) { /* Ignore */ };
        }
        else
        {
            // After recreation the trip saved in onSaveInstanceState is used, including its
            // categories.
            trip = savedInstanceState.getParcelable("com.zenvalio.app.EXTRA_MAP");
        }

        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar);
        actionBar.setTitle("");

        try
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) { /* Ignore */ };

        ((PageIndicatorView) findViewById(R.id.newTrip_pageIndicator)).setSelected(3);

        // Cache views
        nextButton = findViewById(R.id.new_trip_next_button);
        FlexboxLayout layout = findViewById(R.id.categories_box);
        final TextView catCounter = (TextView) findViewById(R.id.new_trip_categories_counter);

        // Setup selected categories
        selectedCategories = trip.getCategories("default");
        nextButton.setText(selectedCategories.size() > 0 ? R.string.continue_button : R.string.skip);

        // Inflate layout buttons
        JSONArray categories = AssetJsonReader.readArray(this, "trip_categories");

        // Each entry in the asset array becomes one button. An entry that getString cannot read
        // raises JSONException and is skipped.
        for(int i = 0; i < categories.length(); i++)
        {
            try
            {
                String name = categories.getString(i);
                // Inflated with attachToRoot false, so it gets layout parameters from the Flexbox
                // parent and is added explicitly below.
                Button button = (Button) LayoutInflater.from(layout.getContext()).inflate(R.layout.category_button, layout, false);

                final boolean selected = selectedCategories.contains(name);
                button.setSelected(selected);

                // Set text color to button color
                int color = ContextCompat.getColor(this, (selected ? R.color.buttonPrimary_text : R.color.categoryButton_text));
                button.setTextColor(color);

                // The raw category name is kept as a tag, separate from the displayed text.
                button.setTag(R.id.categoryBtn_name, name);

                // Update button text if possible
                String buttonName = "trip_category_" + name;
                // Looks up a label such as trip_category_hiking. getIdentifier returns 0 when no
                // such string exists, and the button then keeps its layout text.
                int textId = getResources().getIdentifier(buttonName, "string", getPackageName());

                if(textId > 0)
                {
                    button.setText(textId);
                }

                // Each listener captures its own button and name, so a tap toggles only that
                // category.
                button.setOnClickListener((View v) ->
                {
                    NewTripCategoriesActivity.this.toggleCategory(button, name, catCounter, v);
                });

                layout.addView(button);
            }
            catch (JSONException e)
            {
                // Ignore
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The up arrow saves the selection and returns the trip, the same as Back.
        if(item.getItemId() == android.R.id.home)
        {
            trip.setCategories("default", selectedCategories);
            finishWithResult(false);
            overridePendingTransition(R.anim.slide_in_fade, R.anim.slide_out_to_right);
        }

        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        // The selection is copied into the trip before it is parceled, so a recreated screen
        // restores it.
        trip.setCategories("default", selectedCategories);
        savedInstanceState.putParcelable("com.zenvalio.app.EXTRA_MAP", trip);
    }
}
