/*
 * Form for typing a latitude and longitude, prefilled with LocationChecks.formatCoordinate output
 * when the starting intent has both coordinate extras. The submit menu item hides the keyboard and
 * calls submitCoordinates. That method rejects empty fields, parses each field with
 * LocationChecks.parseCoordinate and stops at the first failure with an error for that field. On
 * success the two doubles are returned under the same extra keys with RESULT_OK. The result is set
 * to 0 (RESULT_CANCELED) at creation, so leaving any other way reports cancellation.
 */
package com.zenvalio.location;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.zenvalio.R;
import com.zenvalio.app.BaseActivity;

import geo.LocationChecks;

import java.util.Objects;

public class ManualLocationActivity extends BaseActivity
{
    private EditText latitudeField;
    private EditText longitudeField;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(2131558444);

        latitudeField = findViewById(R.id.latitude);
        longitudeField = findViewById(R.id.longitude);

        // Get the Intent that started the activity.
        Intent intent = getIntent();
        // Both extras must be present; the boolean argument tells formatCoordinate whether the
        // value is a latitude (true) or a longitude (false).
        if(intent != null && intent.hasExtra("com.zenvalio.location.LATITUDE") && intent.hasExtra("com.zenvalio.location.LONGITUDE"))
        {
            latitudeField.setText(LocationChecks.formatCoordinate(intent.getDoubleExtra("com.zenvalio.location.LATITUDE", -1), true));
            longitudeField.setText(LocationChecks.formatCoordinate(intent.getDoubleExtra("com.zenvalio.location.LONGITUDE", -1), false));
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);

        // 0 is RESULT_CANCELED, so home or back without a valid submit returns no coordinates.
        setResult(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(2131689481, menu);
        return true;
    }

    public void showError(int idRes)
    {
        showMessage(getString(idRes), 0);
    }

    public void submitCoordinates()
    {
        // Both strings are upper-cased, so parseCoordinate gets the same text whether letters were
        // typed in lower or upper case.
        String latString = latitudeField.getText().toString().toUpperCase();
        String lngString = longitudeField.getText().toString().toUpperCase();

        // Only zero length is rejected here; any other text is left for parseCoordinate to accept
        // or refuse.
        if(latString.length() == 0 || lngString.length() == 0)
        {
            showError(2132017548);
            return;
        }

        double latitude;
        double longitude;
        // Separate try blocks let the error name the field that failed, and any exception from
        // parsing counts as invalid input.
        try
        {
            latitude = LocationChecks.parseCoordinate(latString, true);
        }
        catch(Exception ee)
        {
            showError(2132017546);
            return;
        }
        try
        {
            longitude = LocationChecks.parseCoordinate(lngString, false);
        }
        catch(Exception ee)
        {
            showError(2132017547);
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("com.zenvalio.location.LATITUDE", latitude);
        intent.putExtra("com.zenvalio.location.LONGITUDE", longitude);

        setResult(-1, intent); // valid result
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;

            case R.id.menu_submit_location:
                {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Only the focused field's window token is used to hide the keyboard; if
                    // neither field has focus, nothing is hidden.
                    if(longitudeField.isFocused())
                        imm.hideSoftInputFromWindow(longitudeField.getWindowToken(),0);
                    else if(latitudeField.isFocused())
                        imm.hideSoftInputFromWindow(latitudeField.getWindowToken(),0);
                    // Runs whether or not the keyboard was hidden; on failure it shows an error
                    // and the screen stays open.
                    submitCoordinates();
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

}
