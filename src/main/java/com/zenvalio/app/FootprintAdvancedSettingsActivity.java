/*
 * Lets the user edit extra settings for one footprint (weather icon, temperature, altitude and
 * three on/off flags) and hands them back to the caller as a result intent. onCreate seeds the
 * fields from the launching intent's extras, or from the saved state after recreation, then builds
 * two spinners whose positions index the parallel weatherIcons and weatherTemps arrays. The switch
 * listeners and the altitude dialog write straight into the fields. Both back and the up button
 * call returnResult, which reads the spinners, packs the choices under the same extra keys and
 * finishes with RESULT_OK. onSaveInstanceState writes the same keys so a recreated screen resumes
 * where it was.
 */
package com.zenvalio.app;

import dialogs.AttachmentDialogHost;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.zenvalio.app.webView.WebViewLauncher;

import java.util.Objects;

public class FootprintAdvancedSettingsActivity extends BaseActivity {
	/**
	 * Values returned per spinner position; index 0 is the empty string meaning no icon and lines
	 * up with the unknown label at index 0 of the display items built in onCreate, so both arrays
	 * must keep the same length and order.
	 */
	String[] weatherIcons = {"", "clear-day", "clear-night", "rain", "snow", "sleet", "wind", "fog", "cloudy", "partly-cloudy-day", "thunderstorms"};
	/**
	 * Filled in onCreate: index 0 stays null for unknown and indices 1 to 81 hold Celsius values
	 * as strings, for example index 28 holds "23".
	 */
	String[] weatherTemps = new String[82];
	boolean hideOnMap;
	boolean asideRoute;
	boolean wasUploaded;
	boolean pushOff;
	/**
	 * -9999 marks an unknown altitude; it is shown as unknown, left blank in the edit dialog and
	 * returned unchanged.
	 */
	int altitude = -9999;
	private Spinner weatherIconSpinner;
	private Spinner weatherTempSpinner;
	private TextView altitudeView;

	/**
	 * Spinner positions index straight into the value arrays, so the result carries "" or null
	 * when unknown is selected.
	 */
	private void returnResult() {
		final Intent intent = new Intent();
		int choice = weatherIconSpinner.getSelectedItemPosition();
		intent.putExtra("com.zenvalio.app.EXTRA_WEATHER_ICON", weatherIcons[choice]);
		choice = weatherTempSpinner.getSelectedItemPosition();
		intent.putExtra("com.zenvalio.app.EXTRA_WEATHER_TEMP", weatherTemps[choice]);
		intent.putExtra("com.zenvalio.app.EXTRA_ASIDE_ROUTE", asideRoute);
		intent.putExtra("com.zenvalio.app.EXTRA_HIDE_ON_MAP", hideOnMap);
		intent.putExtra("com.zenvalio.app.EXTRA_PUSH_OFF", pushOff);
		intent.putExtra("com.zenvalio.app.EXTRA_ALTITUDE", altitude);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Resources r = getResources();
		setContentView(R.layout.activity_advanced_footprint_settings);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		final Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		try {
			Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
		} catch (NullPointerException ignored) {
		}
		// These stay null when the source lacks them, which leaves both spinners on position 0.
		String wi = null, wt = null;
		if (savedInstanceState == null) {
			// getExtras() is used without a null check, so the launcher must always supply extras.
			hideOnMap = getIntent().getExtras().getBoolean("com.zenvalio.app.EXTRA_HIDE_ON_MAP", false);
			asideRoute = getIntent().getExtras().getBoolean("com.zenvalio.app.EXTRA_ASIDE_ROUTE", false);
			pushOff = getIntent().getExtras().getBoolean("com.zenvalio.app.EXTRA_PUSH_OFF", false);
			wasUploaded = getIntent().getExtras().getBoolean("com.zenvalio.app.EXTRA_WAS_UPLOADED");
			altitude = getIntent().getExtras().getInt("com.zenvalio.app.EXTRA_ALTITUDE", -9999);
			wt = getIntent().getExtras().getString("com.zenvalio.app.EXTRA_WEATHER_TEMP");
			wi = getIntent().getExtras().getString("com.zenvalio.app.EXTRA_WEATHER_ICON");
		}
		else {
			hideOnMap = savedInstanceState.getBoolean("com.zenvalio.app.EXTRA_HIDE_ON_MAP", false);
			asideRoute = savedInstanceState.getBoolean("com.zenvalio.app.EXTRA_ASIDE_ROUTE", false);
			pushOff = savedInstanceState.getBoolean("com.zenvalio.app.EXTRA_PUSH_OFF", false);
			wasUploaded = savedInstanceState.getBoolean("com.zenvalio.app.EXTRA_WAS_UPLOADED");
			altitude = savedInstanceState.getInt("com.zenvalio.app.EXTRA_ALTITUDE", -9999);
			wt = savedInstanceState.getString("com.zenvalio.app.EXTRA_WEATHER_TEMP");
			wi = savedInstanceState.getString("com.zenvalio.app.EXTRA_WEATHER_ICON");
		}
		altitudeView = findViewById(R.id.altitude_preview);
		// Without a known altitude the view keeps whatever text the layout gives it.
		if (altitude != -9999) altitudeView.setText(altitude + " m");
		weatherIconSpinner = findViewById(R.id.weather_icon_spinner);
		weatherTempSpinner = findViewById(R.id.weather_temp_spinner);
		// Display labels parallel to weatherIcons by index; position 0 is the localized unknown
		// label.
		String[] items = {r.getString(R.string.unknown), "\u2600\uFE0F", "\uD83C\uDF19", "\uD83C\uDF27", "\u2744\uFE0F", "\uD83C\uDF28", "\uD83C\uDF2C", "\uD83C\uDF2B", "\u2601\uFE0F", "\u26C5", "\uD83C\uDF29\uFE0F"};
		ArrayAdapter<String> iconAdapter = new ArrayAdapter<>(this, R.layout.activity_advanced_footprint_settings_spinner, items);
		iconAdapter.setDropDownViewResource(R.layout.activity_advanced_footprint_settings_dropdown);
		weatherIconSpinner.setAdapter(iconAdapter);
		// An empty or unmatched icon leaves the spinner at position 0.
		if (!TextUtils.isEmpty(wi)) for (int i = 0; i < weatherIcons.length; i++) {
			if (TextUtils.equals(weatherIcons[i], wi)) {
				weatherIconSpinner.setSelection(i);
				break;
			}
		}
		// temperatures from 50 °C down to -30 °C
		int index = 51;
		int tempC;
		int tempF;
		items = new String[82];
		weatherTemps[0] = null;
		items[0] = r.getString(R.string.unknown);
		// Example: i = 1 gives 50 °C and round(122.0) = 122 °F; i = 52 gives -1 °C and round(30.2)
		// = 30 °F; i = 81 gives -30 °C and -22 °F.
		for (int i = 1; i <= 81; i++) {
			tempC = index - i;
			tempF = Math.round(tempC * 9f / 5 + 32);
			weatherTemps[i] = tempC + "";
			items[i] = tempC + " \u00B0C \u00B7 " + tempF + " \u00B0F";
		}
		ArrayAdapter<String> tempAdapter = new ArrayAdapter<>(this, R.layout.activity_advanced_footprint_settings_spinner, items);
		tempAdapter.setDropDownViewResource(R.layout.activity_advanced_footprint_settings_dropdown);
		weatherTempSpinner.setAdapter(tempAdapter);
		// Matching is an exact string comparison, so "23" selects index 28, while "23.5" or a
		// value outside the listed range matches nothing and stays unknown.
		if (!TextUtils.isEmpty(wt)) for (int i = 0; i < weatherTemps.length; i++) {
			if (TextUtils.equals(weatherTemps[i], wt)) {
				weatherTempSpinner.setSelection(i);
				break;
			}
		}
		final SwitchCompat setHidden = findViewById(R.id.switch_hide_map);
		final SwitchCompat asideRouteHidden = findViewById(R.id.switch_aside_route);
		final SwitchCompat setPushOff = findViewById(R.id.switch_push_off);
		// Initial states are set before the listeners are attached, so these calls do not run the
		// setters.
		setSwitchState(setPushOff, pushOff);
		setSwitchState(setHidden, hideOnMap);
		setSwitchState(asideRouteHidden, asideRoute);
		setHidden.setOnCheckedChangeListener((c, s) -> setHideOnMap(c, s));
		asideRouteHidden.setOnCheckedChangeListener((c, s) -> setAsideRoute(c, s));
		setPushOff.setOnCheckedChangeListener((c, s) -> setPushOff(c, s));
		findViewById(R.id.help_button).setOnClickListener(v -> openHelpArticle(v));
		// Back delivers RESULT_OK with the current choices instead of cancelling, the same as the
		// up button.
		final OnBackPressedCallback callback = new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				returnResult();
			}
		};
		getOnBackPressedDispatcher().addCallback(this, callback);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Returns false even after finishing, leaving the event unconsumed.
		if (item.getItemId() == android.R.id.home) returnResult();
		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the selected values rather than positions; onCreate maps them back with the same
		// lookups it uses for incoming extras.
		int choice = weatherIconSpinner.getSelectedItemPosition();
		outState.putString("com.zenvalio.app.EXTRA_WEATHER_ICON", weatherIcons[choice]);
		choice = weatherTempSpinner.getSelectedItemPosition();
		outState.putString("com.zenvalio.app.EXTRA_WEATHER_TEMP", weatherTemps[choice]);
		outState.putBoolean("com.zenvalio.app.EXTRA_ASIDE_ROUTE", asideRoute);
		outState.putBoolean("com.zenvalio.app.EXTRA_HIDE_ON_MAP", hideOnMap);
		outState.putBoolean("com.zenvalio.app.EXTRA_PUSH_OFF", pushOff);
		outState.putInt("com.zenvalio.app.EXTRA_ALTITUDE", altitude);
		// wasUploaded is kept across recreation here but is not part of the result intent.
		outState.putBoolean("com.zenvalio.app.EXTRA_WAS_UPLOADED", wasUploaded);
	}

	private void setHideOnMap(final CompoundButton v, final boolean c) {
		hideOnMap = c;
	}

	private void setAsideRoute(final CompoundButton v, final boolean c) {
		asideRoute = c;
	}

	private void setPushOff(final CompoundButton v, final boolean c) {
		pushOff = c;
	}

	private void openHelpArticle(final View v) {
		final String url = "https://help.example/hc/articles/360014001373";
		final WebViewLauncher wvLauncher = new WebViewLauncher(FootprintAdvancedSettingsActivity.this, url);
		wvLauncher.open(WebViewLauncher.LoadMode.standard());
	}

	private void setSwitchState(SwitchCompat switchObj, boolean b) {
		switchObj.setChecked(b);
	}

	public void editAltitude(View v) {
		// Prefills the dialog with the current altitude, or leaves it empty when unknown.
		String com = altitude != -9999 ? altitude + "" : "";
		final AttachmentDialogHost dialog = AttachmentDialogHost.newInstance(R.string.altitude, R.string.change_altitude_description, R.string.action_delete, R.string.action_ok, 0, true, com, true, 4, true, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
		dialog.setResultListener(new AttachmentDialogHost.DialogResultListener() {
			@Override
			public void onDialogPositiveResult(final int requestCode, final String com) {
				ZenvaLioApplication.setActivityOrientation(FootprintAdvancedSettingsActivity.this);
				// Empty input resets the altitude to -9999.
				if (!TextUtils.equals(com, "")) {
					try {
						// Commas become points and the fraction is cut, so "12,7" gives 12. The
						// value is then clamped to -415..8849, so "9000" becomes 8849 and "-500"
						// becomes -415. Unparsable input falls into the catch and resets the
						// altitude.
						altitude = (int) Double.parseDouble(com.replace(",", "."));
						altitude = Math.min(8849, altitude);
						altitude = Math.max(-415, altitude);
						altitudeView.setText(altitude + " m");
					} catch (Exception e) {
						altitudeView.setText(R.string.unknown);
						altitude = -9999;
					}
				}
				else {
					altitudeView.setText(R.string.unknown);
					altitude = -9999;
				}
			}

			@Override
			public void onDialogNegativeResult(final int requestCode, final String result) {
				ZenvaLioApplication.setActivityOrientation(FootprintAdvancedSettingsActivity.this);
			}
		});
		dialog.show(getSupportFragmentManager(), "dialog");
		// Orientation stays locked while the dialog is open; both result callbacks hand it back
		// through ZenvaLioApplication.setActivityOrientation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
	}
}
