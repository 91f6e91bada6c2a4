package com.zenvalio.app;

import session.SessionManager;

import settings.TrackerSettingsDialogFragment;

import adapters.TripSpinnerAdapter;

import api.ApiResponseListener;

import location.LocationChecks;

import tracking.AccountSession;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.zenvalio.app.webView.WebViewLauncher;
import com.zenvalio.contentprovider.ZenvaLioContentProvider;
import com.zenvalio.datamodel.Map;
import com.zenvalio.datamodel.Waypoint;
import com.zenvalio.util.LoaderIds;
import com.zenvalio.util.SnackbarHelper;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Objects;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TrackerActivity
    extends BaseActivity
    implements LoaderManager.LoaderCallbacks<Cursor>, ApiResponseListener {

    // Member variables.
    private ViewGroup contentLayout;
    private TextView emptyView;
    private Spinner mapSpinner;
    private SimpleCursorAdapter mapAdapter;
    private SwitchCompat trackerSwitch;
    private TextView startTimeText;
    private TextView statusText;
    private TextView statusIcon;
    private View lastUpdatedLayout;
    private TextView lastUpdatedText;
    private Snackbar snackbar;
    private AlertDialog dialog;
    private int loaderId;
    private String preselectedTripId;

    /**
     * Called when the activity is about to finish.
     */
    private void finishWithResult() {

        // Set result for the calling activity.
        Intent returnIntent = new Intent();
        // The caller always gets RESULT_OK with an empty intent.
        setResult(Activity.RESULT_OK, returnIntent);

        finish();
    }

    /*
     * OnClick listener for the empty view.
     */
    private void onEmptyViewClicked(final View v) {
        openNewTripScreen();
    }

    /**
     * Switch changed listener callback.
     *
     * @param switchView Switch view.
     * @param isChecked Switch checked state.
     */
    private void onTrackerSwitchChanged(final CompoundButton switchView, final boolean isChecked) {
        // setSwitchChecked fires this listener too, for example from startTrip and stopTracking.
        // Only changes the user made by touch get past this check, so programmatic updates never
        // start or stop tracking again.
        if (!switchView.isPressed()) {
            return;
        }

        // Set the tracker state depending on switch state.
        if (isChecked) {
            startTrackingSelected();
        }
        else {
            // Unchecking stops only a session that is actually tracking.
            if (AccountSession.getInstance().isTracking()) {
                stopTracking();
            }
        }
    }

    /**
     * Opens the app settings screen, where the permissions can be granted.
     *
     * @param v Button view.
     */
    private void openAppSettings(final View v) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package URI with this app's name opens this app's details page.
        Uri uri = Uri.fromParts("package", this.getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Requests for the permission to access fine location.
     *
     * @param dialog Dialog that was confirmed.
     * @param id     Id of the button that was clicked.
     */
    private void requestFineLocationPermission(final DialogInterface dialog,
                                               final int id) {

        // Request for location permission.
        ActivityCompat.requestPermissions(
            this,
            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
            35
        );
    }

    /**
     * Listener for the negative button.
     *
     * @param dialog Dialog that was cancelled.
     * @param id     ID of the button that was clicked.
     */
    private static void cancelDialog(final DialogInterface dialog, final int id) {
        // cancel() rather than dismiss(), so the dialog's cancel listener runs and unchecks the
        // switch.
        dialog.cancel();
    }

    /**
     * Listener for the dialog being shown.
     *
     * @param d    Dialog.
     * @param dialog Dialog interface.
     */
    private static void boldPositiveButton(final AlertDialog d,
                                           final DialogInterface dialog) {
        // Make the positive button bold.
        TextView button = d.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setTypeface(button.getTypeface(), Typeface.BOLD);
    }

    /**
     * Listener for the cancelled dialog.
     *
     * @param dialog Dialog interface.
     */
    private void uncheckSwitchOnCancel(final DialogInterface dialog) {
        setSwitchChecked(trackerSwitch, false);
    }

    /**
     * Requests for the permission to access background location.
     *
     * @param dialog Dialog that was confirmed.
     * @param id     Id of the button that was clicked.
     */
    private void requestBackgroundLocationPermission(final DialogInterface dialog,
                                                     final int id) {

        // Request for background location permission.
        ActivityCompat.requestPermissions(
            this,
            new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
            35
        );
    }

    /**
     * Listener for the negative button.
     *
     * @param dialog Dialog that was cancelled.
     * @param id     ID of the button that was clicked.
     */
    private static void cancelBackgroundDialog(final DialogInterface dialog,
                                               final int id) {
        dialog.cancel();
    }

    /**
     * Listener for the dialog being shown.
     *
     * @param d    Dialog.
     * @param dialog Dialog interface.
     */
    private static void boldBackgroundPositiveButton(final AlertDialog d,
                                                     final DialogInterface dialog) {
        // Make the positive button bold.
        TextView button = d.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setTypeface(button.getTypeface(), Typeface.BOLD);
    }

    /**
     * Listener for the cancelled dialog.
     *
     * @param dialog Dialog interface.
     */
    private void uncheckSwitchOnDialogCancel(final DialogInterface dialog) {
        setSwitchChecked(trackerSwitch, false);
    }

    /**
     * Start the tracker service.
     */
    private static void startTrackerService() {
        AccountSession.getInstance().startTracking();
    }

    /**
     * Open location settings.
     *
     * @param dialog Dialog interface.
     * @param id     Id of the button clicked.
     */
    private void openLocationSettings(final DialogInterface dialog, final int id) {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        // Dismissing also runs the dismiss listener, which unchecks the switch.
        dialog.dismiss();
    }

    /**
     * Listener for the dismissed dialog.
     *
     * @param dialog Dialog interface.
     */
    private void uncheckSwitchOnDismiss(final DialogInterface dialog) {
        setSwitchChecked(trackerSwitch, false);
    }

    /**
     * Dismiss the dialog.
     *
     * @param dialog Dialog interface.
     * @param id     Id of the button clicked.
     */
    private static void dismissDialog(final DialogInterface dialog, final int id) {
        dialog.dismiss();
    }

    /**
     * Opens notification settings page.
     *
     * @param view View.
     */
    private void openNotificationSettings(final View view) {
        Intent intent = new Intent();

        // Go to notification permission settings.
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // The settings screen opens in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Pass package name and app uid as extra values.
        intent.putExtra("app_package", getPackageName());
        intent.putExtra("app_uid", getApplicationInfo().uid);
        intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());

        startActivity(intent);
    }

    /**
     * Dismiss the info dialog.
     *
     * @param dialog Dialog.
     * @param id     Id of the button that was clicked.
     */
    private static void dismissInfoDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    /**
     * Listener method for the switch trip dialog.
     *
     * @param map      The map object.
     * @param dialog   The original dialog.
     * @param whichBtn The button identifier.
     */
    private void onSwitchTripConfirmed(final Map map, final DialogInterface dialog,
                                       final int whichBtn) {

        // Dismiss the dialog.
        dialog.dismiss();

        // Start tracking from the trip start date.
        try {
            // If starting from the trip date throws, the exception is recorded and tracking is not
            // started.
            startTrip(map, map.getStartDateTimestamp());
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Listener method for the switch trip dialog.
     *
     * @param map      The map object.
     * @param dialog   The original dialog.
     * @param whichBtn The button identifier.
     */
    private void startTripWithoutDate(final Map map, final DialogInterface dialog,
                                      final int whichBtn) {

        // Dismiss the original dialog.
        dialog.dismiss();
        startTrip(map, null);
    }

    /**
     * Listener method for the switch trip dialog.
     *
     * @param dialog  The original dialog.
     */
    private void onSwitchDialogCancelled(final DialogInterface dialog) {
        // Set the switch back to unchecked.
        setSwitchChecked(trackerSwitch, false);
    }

    /**
     * Dismiss the success dialog.
     *
     * @param dialog Dialog.
     * @param id     Id of the button that was clicked.
     */
    private static void dismissSuccessDialog(final DialogInterface dialog, final int id) {
        dialog.dismiss();
    }

    /**
     * Makes the positive button bold on the dialog.
     *
     * @param dialog Dialog interface.
     */
    private void boldDialogPositiveButton(final DialogInterface dialog) {
        // Make the positive button bold.
        TextView button = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setTypeface(button.getTypeface(), Typeface.BOLD);
    }

    /**
     * Shows an indefinite snackbar for permission denied with a feature
     * to open the app system settings where the permission can be granted.
     */
    private void showPermissionDeniedSnackbar() {

        // Stop tracking.
        stopTracking();

        // Get the content view.
        View contentView = findViewById(R.id.content_layout);

        // Show snackbar.
        int title;
        // Below Android 10 only fine location is involved. From 10 on the text refers to
        // background location.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            title = R.string.text_location_permission_denied;
        }
        else {
            title = R.string.text_background_location_permission_denied;
        }

        // Get string.
        String text = getString(title);

        // Dismiss snackbar if previously shown.
        if (snackbar != null && snackbar.L()) {
            snackbar.x();
        }

        // Make the snackbar.
        snackbar = SnackbarHelper.make(this, 0, contentView, text, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.button_go_to_settings, this::openAppSettings);
        snackbar.Y();
    }

    /**
     * Asks permission to access the location.
     */
    private void checkLocationPermission() {
        // Below Android 10 an explanation dialog comes before the fine location request. From
        // Android 10 on, fine location is requested first without a dialog, and the background
        // request with its dialog follows only once fine location is held.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Version below Android 10.

            // Build the alert dialog.
            final AlertDialog d = new AlertDialog.Builder(this).create();
            d.setView(getLayoutInflater().inflate(R.layout.location_access_dialog, null));

            d.setButton(Dialog.BUTTON_POSITIVE, getResources().getString(R.string.continue_tracking), this::requestFineLocationPermission);
            d.setButton(Dialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), TrackerActivity::cancelDialog);
            d.setOnShowListener(dialog -> boldPositiveButton(d, dialog));
            d.setOnCancelListener(this::uncheckSwitchOnCancel);
            d.show();
        }
        else {
            // Android 10 or later.

            // Check for permission required for Android 10 or later.
            int permissionState = ContextCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_FINE_LOCATION);

            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                // Request for fine location permission.
                ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    34
                );
            }
            else {
                // Build the alert dialog.
                final AlertDialog d = new AlertDialog.Builder(this).create();
                d.setView(getLayoutInflater().inflate(R.layout.location_access_dialog, null));

                d.setButton(Dialog.BUTTON_POSITIVE, getResources().getString(R.string.continue_tracking), this::requestBackgroundLocationPermission);
                d.setButton(Dialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), TrackerActivity::cancelBackgroundDialog);
                d.setOnShowListener(dialog -> boldBackgroundPositiveButton(d, dialog));
                d.setOnCancelListener(this::uncheckSwitchOnDialogCancel);
                d.show();
            }
        }
    }

    /**
     * Set switch checked status.
     *
     * @param theSwitch Switch.
     * @param checked   Checked status.
     */
    private void setSwitchChecked(final SwitchCompat theSwitch, final boolean checked) {
        theSwitch.setChecked(checked);
    }

    /**
     * Show dialog asking to enable location services.
     */
    private void showLocationServicesDialog() {

        // Hide the previous dialog.
        if (dialog != null) {
            // The old dialog's dismiss listener is cleared first, so replacing a dialog never
            // unchecks the switch by side effect.
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }

        // Build the alert dialog.
        dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(getResources().getString(R.string.location_services_disabled_title));
        dialog.setMessage(getResources().getString(R.string.location_services_disabled_message));
        dialog.setButton(Dialog.BUTTON_NEGATIVE, getResources().getString(R.string.location_services_disabled_negative), TrackerActivity::dismissDialog);
        dialog.setButton(Dialog.BUTTON_POSITIVE, getResources().getString(R.string.button_ok), this::openLocationSettings);
        // This fires on every dismissal: either button, back, or the dismiss in onStop. So the
        // switch always ends unchecked here, and only the switch changes, not the tracking state.
        dialog.setOnDismissListener(this::uncheckSwitchOnDismiss);
        dialog.show();
    }

    /**
     * Shows an info dialog when another trip than the tracked one was preselected.
     */
    private void showTripInfoDialog() {

        // Hide the previous dialog.
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
        // Build the alert dialog.
        dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(getResources().getString(R.string.tracking_other_trip_title));
        dialog.setMessage(getResources().getString(R.string.tracking_other_trip_message));
        dialog.setButton(Dialog.BUTTON_POSITIVE, getResources().getString(R.string.button_ok), TrackerActivity::dismissInfoDialog);
        dialog.show();
    }

    /**
     * Show empty view.
     */
    private void showEmptyState() {
        contentLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Show tracker content.
     */
    private void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Opens the new trip screen.
     */
    private void openNewTripScreen() {
        // No screen is started from an activity that is finishing or destroyed.
        if (!isDestroyed() && !isFinishing()) {
            final Intent intent = new Intent(this, NewEditTripActivity.class);
            // Request code 1 is matched by onActivityResult.
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Start tracking the selected map.
     */
    private void startTrackingSelected() {
        // Check if map spinner contains at least one map.
        if (mapAdapter != null) {
            Cursor cursor = mapAdapter.getCursor();
            if (cursor != null && !cursor.isClosed()) {
                if (cursor.getCount() != 0) {
                    // Check for location permission.
                    if (LocationChecks.isPermissionMissing(this)) {
                        // Permission not granted.
                        checkLocationPermission();
                        // The switch stays checked while the permission flow runs. Its cancel
                        // paths or a denial uncheck it.
                        return;
                    }

                    // Permission granted. Check for location service status.
                    if (LocationChecks.isLocationDisabled(this)) {
                        // Location services disabled.
                        showLocationServicesDialog();
                        return;
                    }

                    // Get the selected map.
                    int position = mapSpinner.getSelectedItemPosition();
                    // The spinner position is used as the cursor row, since the adapter and cursor
                    // share the same order.
                    cursor.moveToPosition(position);

                    // Get the map object.
                    final Map map = new Map(cursor);

                    // Check if trip start date is in the future.
                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    String strDate = sdf.format(calendar.getTime());

                    // Both sides are zero-padded yyyy-MM-dd strings, so text order equals calendar
                    // order. A start date equal to today is not in the future and tracks from now.
                    if (map.startDate.compareTo(strDate) > 0) {

                        // Hide the previous dialog.
                        if (dialog != null) {
                            dialog.setOnDismissListener(null);
                            dialog.dismiss();
                        }

                        // Build the alert dialog.
                        dialog = new AlertDialog.Builder(this).create();
                        dialog.setMessage(getResources().getString(R.string.switch_trip_message));
                        // "Yes" sits on the negative button and starts from the trip's own start
                        // date. "No" sits on the positive button and starts from now. Swapping the
                        // listeners swaps these meanings.
                        dialog.setButton(Dialog.BUTTON_NEGATIVE, getResources().getString(R.string.button_yes), (dialog, whichButton) -> onSwitchTripConfirmed(map, dialog, whichButton));
                        dialog.setButton(Dialog.BUTTON_POSITIVE, getResources().getString(R.string.button_no), (dialog, whichButton) -> startTripWithoutDate(map, dialog, whichButton));
                        dialog.setOnCancelListener(this::onSwitchDialogCancelled);
                        dialog.show();
                    } else {
                        // Start tracking from now.
                        startTrip(map, null);
                    }
                    // Either the dialog handles the switch from here or tracking has started, so
                    // the uncheck below is skipped.
                    return;
                } else {
                    showSnackbar(getString(R.string.text_no_maps_available));
                }
            }
        }

        // Disable tracker switch.
        setSwitchChecked(trackerSwitch, false);
    }

    /**
     * Start the trip with the specified trip and date.
     *
     * @param map            The map to start.
     * @param startTimestamp The start date of the trip.
     */
    private void startTrip(final Map map, final Long startTimestamp) {

        // Set preference values for GPS track recording.
        AccountSession.getInstance().setStartTimestamp(startTimestamp);
        AccountSession.getInstance().setTrackedMap(map.id, map.name, false);

        // Start tracking.
        AccountSession.getInstance().startTracking();
        // The status UI is refreshed again 500 ms later on this thread's looper, in addition to
        // the switch update below.
        new Handler().postDelayed(this::updateTrackingUi, 500);

        // Set switch checked.
        setSwitchChecked(trackerSwitch, true);

        // Show info message if the trip is tracked from now on.
        if (startTimestamp == null) {

            // Hide the previous dialog.
            if (dialog != null) {
                dialog.setOnDismissListener(null);
                dialog.dismiss();
            }

            // Build the alert dialog.
            dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle(getResources().getString(R.string.gps_tracking_started_title));
            dialog.setMessage(getResources().getString(R.string.gps_tracking_started_message, map.name));
            dialog.setButton(Dialog.BUTTON_POSITIVE, getResources().getString(R.string.button_ok), TrackerActivity::dismissSuccessDialog);
            dialog.setOnShowListener(this::boldDialogPositiveButton);
            dialog.show();
        }
    }

    /**
     * Stop tracking the selected map.
     */
    private void stopTracking() {

        // Set preferences to default.
        AccountSession.getInstance().setStartTimestamp(null);

        // Stop tracking.
        AccountSession.getInstance().stopTracking();

        // Uncheck tracker switch.
        setSwitchChecked(trackerSwitch, false);

        // Update tracking UI.
        updateTrackingUi();
    }

    /**
     * Update tracking start time.
     */
    private void updateStartTime() {

        // Get the tracking start time.
        final long timestamp = AccountSession.getInstance().getTrackStartTime();

        // Format the start time.
        String timeStr = "-";
        // -1 means no start time is known. The text then shows "-".
        if (timestamp != -1) {
            DateFormat dateFormat = DateFormat.getDateTimeInstance();
            timeStr = dateFormat.format(new Date(timestamp));
        }
        startTimeText.setText(getString(R.string.gps_tracking_start_time, timeStr));
    }

    /**
     * Loader completion callback.
     */
    @Override
    public void onLoadFinished(Loader loader, Cursor data) {

        // Results for any loader other than the one created in onCreate are ignored.
        if (data == null || data.isClosed() ||
            loader.getId() != loaderId) {
            // Loader data doesn't belong to this activity.
            return;
        }

        // Check data availability.
        if (data.getCount() == 0) {

            showEmptyState();
            // The empty cursor is still swapped in so the adapter count is 0.
            // startTrackingSelected then reports that no maps are available.
            mapAdapter.swapCursor(data);
        }
        else {
            showContent();
            // The row scans below read from the first row forward.
            data.moveToFirst();
            mapAdapter.swapCursor(data);

            // Check if map is currently selected for tracking.
            if (AccountSession.getInstance().isTracking()) {

                // Preselect the map in the spinner.
                while (!data.isAfterLast()) {
                    final Map map = new Map(data);
                    if (map.id.equals(AccountSession.getInstance().getTrackedMapId())) {

                        int position = data.getPosition();
                        // Selecting the row fires the map spinner listener. Because the row is the
                        // tracked map, the ids match there and tracking keeps running.
                        mapSpinner.setSelection(position);

                        // Show info message if another trip was preselected.
                        if (preselectedTripId != null) {
                            // The dialog appears only when the intent asked for a trip other than
                            // the one being tracked.
                            if (!TextUtils.equals(preselectedTripId, map.id)) {
                                showTripInfoDialog();
                            }
                        }
                        // Returning here skips the stopTracking call after the loop, which runs
                        // only when the tracked map is no longer among the loaded rows.
                        return;
                    }
                    data.moveToNext();
                }

                // Tracked trip is not in the list anymore.
                // Stop tracking.
                stopTracking();
            }
            else {
                // Check for selected trip from intent.
                if (preselectedTripId != null) {
                    // Preselect the map in the spinner.
                    while (!data.isAfterLast()) {
                        final Map map = new Map(data);
                        if (map.id.equals(preselectedTripId)) {
                            int position = data.getPosition();
                            mapSpinner.setSelection(position);
                            break;
                        }
                        data.moveToNext();
                    }

                    // Set preselected trip id to null.
                    preselectedTripId = null;

                }
            }
        }
    }

    /*
     * Open web page using webview.
     */
    public void openWebPage(String url) {
        // Show webpage.
        new WebViewLauncher(this, url).show(WebViewLauncher.LoadMode.defaultMode());
    }

    /**
     * Restart tracking if tracking is already active.
     */
    public void restartTracking() {

        // Check for tracking status.
        if (!AccountSession.getInstance().isTracking()) {
            return;
        }

        // Stop and start tracker service.
        AccountSession.getInstance().stopTracking();
        // The method reference is static and holds no reference to this activity. The restart runs
        // 2000 ms after the stop even if the activity has finished by then.
        new Handler().postDelayed(TrackerActivity::startTrackerService, 2000);
    }

    /**
     * Show notification permission info snackbar.
     */
    public void showNotificationSnackbarIfNeeded() {

        // Get the content view.
        View contentView = findViewById(R.id.content_layout);

        // Dismiss snackbar if previously shown.
        if (snackbar != null && snackbar.L()) {
            snackbar.x();
        }

        // Make the snackbar and show.
        snackbar = SnackbarHelper.make(
            this,
            0,
            contentView,
            getString(R.string.text_notifications_disabled),
            Snackbar.LENGTH_INDEFINITE
        );
        snackbar.setAction(R.string.button_enable, this::openNotificationSettings);
        snackbar.Y();
    }

    /**
     * Show the snackbar with the specified text.
     *
     * @param text Snackbar message.
     */
    public void showSnackbar(String text) {

        // Get the content view.
        View contentView = findViewById(R.id.content_layout);

        // Dismiss snackbar if previously shown.
        if (snackbar != null && snackbar.L()) {
            snackbar.x();
        }

        // Make the snackbar and show.
        snackbar = SnackbarHelper.make(
            this,
            0,
            contentView,
            text,
            Snackbar.LENGTH_LONG
        );
        snackbar.Y();
    }

    /**
     * Updates the tracking UI including last updated datetime
     * and current status.
     */
    public void updateTrackingUi() {

        // Show the last updated details if the details are available.
        // nullable
        Long updatedOn = AccountSession.getInstance().getLastUpdated();
        // The last-updated row is shown only while tracking and when a value exists. Otherwise it
        // is hidden.
        if (AccountSession.getInstance().isTracking() && updatedOn != null) {
            // Show last updated
            lastUpdatedLayout.setVisibility(View.VISIBLE);
            // DateFormat.format accepts a Long as epoch milliseconds. The MEDIUM date instance
            // shows the date without the time.
            String stringDate = DateFormat.getDateInstance(DateFormat.MEDIUM).format(updatedOn);
            String lastUpdatedDate = getString(R.string.gps_tracking_last_updated, stringDate);
            lastUpdatedText.setText(lastUpdatedDate);
        }
        else {
            // Hide last updated
            lastUpdatedLayout.setVisibility(View.GONE);
        }

        // Update status message.
        String message;
        int drawable;
        // Only 0 and 2 get their own message and icon. Every other value, including unknown ones,
        // shows as active.
        switch (AccountSession.getInstance().getMapStatus()) {
            case 0:
                message = getString(R.string.status_map_deleted);
                drawable = R.drawable.ic_warning_orange_18px;
                break;
            case 2:
                message = getString(R.string.status_map_not_online);
                drawable = R.drawable.ic_visibility_off_grey_18px;
                break;
            default:
                message = getString(R.string.status_map_active);
                drawable = R.drawable.ic_action_visibility_18px;
                break;
        }

        // Update status text.
        statusText.setText(message);
        statusIcon.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, 0, 0, 0);
    }

    /**
     * Save the selected tracker setting and update the UI.
     *
     * @param type Selected value.
     */
    public void setTransportType(int type) {

        // Save the selected value.
        AccountSession.getInstance().setTrackingMode(type);

        // Update UI.
        updateTrackingUi();

        // Restart track service if tracking.
        restartTracking();
    }

    /*
     * Open tracker settings dialog fragment.
     */
    public void showSettingsDialog() {

        // Get the fragment manager.
        FragmentManager fm = getSupportFragmentManager();
        String dialogTag = "tracker_settings_dialog_fragment";
        // A fragment already shown under this tag is not added a second time on repeated taps.
        if (fm.findFragmentByTag(dialogTag) != null) {
            return;
        }

        // Add the dialog fragment.
        TrackerSettingsDialogFragment trackerSettingsDialogFragment = new TrackerSettingsDialogFragment(this);
        trackerSettingsDialogFragment.show(getSupportFragmentManager(), dialogTag);
    }

    /*
     * OnClick listener method for the info help text.
     */
    public void openTrackerHint(View v) {
        openWebPage("https://travelapp.example/app/help/travel-tracker");
    }

    /*
     * OnClick listener method for the tracker settings button.
     */
    public void openTrackerSettings(View v) {
        showSettingsDialog();
    }

    /*
     * OnClick listener method for the accuracy hint icon-button.
     */
    public void openTrackerAccuracyHint(View v) {
        openWebPage("https://support.travelapp.example/hc/articles/4409281220242");
    }

    /*
     * OnClick listener method for the start tracker button.
     */
    public void startTracker(View v) {
        startTrackingSelected();
    }

    /**
     * Handle the result for each new trip entry.
     *
     * @param requestCode The requestCode passed with the startActivityForResult call.
     * @param resultCode  The result value returned from the called activity.
     * @param data        The intent returned from the called activity.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Process the request.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // Extract the map.
                    final Map map = data.getParcelableExtra("com.zenvalio.app.EXTRA_MAP");
                    if (map != null) {
                        // Restart loader to show new trip entry.
                        if (map.id != null) {
                            preselectedTripId = map.id;
                            getLoaderManager().restartLoader(loaderId, null, this);
                        }
                    }
                }
                break;

            default:
                // Do nothing.
                break;
        }
    }

    /**
     * Override the finish method to add transition animations.
     */
    @Override
    public void finish() {
        // overridePendingTransition must follow finish() to replace the closing animation.
        super.finish();
        overridePendingTransition(R.anim.no_left_in, R.anim.go_down_out);
    }

    /*
     * Callback when back button is clicked.
     */
    @Override
    public void onBackPressed() {
        // The caller always gets RESULT_OK with an empty intent.
        setResult(Activity.RESULT_OK, new Intent());
        super.onBackPressed();
    }

    /**
     * Lifecycle method for the activity.
     *
     * @param savedInstanceState Saved instance state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tracker);

        // Set soft input mode.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Get the toolbar.
        Toolbar toolbar = findViewById(R.id.tracker_toolbar);
        setSupportActionBar(toolbar);

        // Set action bar display.
        try {
            // If either value is null, the exception is swallowed and the remaining toolbar
            // styling is skipped.
            Objects.requireNonNull(M()).v(true);
            Objects.requireNonNull(toolbar.getNavigationIcon()).setTint(ContextCompat.getColor(this, R.color.colorAccent));
        }
        catch (NullPointerException ignored) {
        }

        final SessionManager sessionManager = SessionManager.getInstance();
        // A logged-out session leaves before any view, loader or listener is set up.
        if (sessionManager.isLoggedOut()) {
            final Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("com.zenvalio.app.LOGOUT", true);
            startActivity(intent);
            finish();
            return;
        }

        // Check if savedInstanceState is available.
        if (savedInstanceState == null) {
            // Get tracker trip id from intent.
            try {
                // With no extras the exception is caught and no trip is preselected.
                preselectedTripId = Objects.requireNonNull(getIntent().getExtras()).getString("com.zenvalio.app.EXTRA_PRESELECTED_TRIP_ID", null);
            }
            catch (NullPointerException ignored) {
            }
        }
        else {
            // After recreation the pending preselection comes from the saved state written in
            // onSaveInstanceState, not from the intent.
            preselectedTripId = savedInstanceState.getString("com.zenvalio.app.EXTRA_PRESELECTED_TRIP_ID", null);
        }

        // Setup text view.
        TextView headerTextView = findViewById(R.id.toolbar_title);

        // Measure the texts that will appear so that the gradient has the correct width.
        headerTextView.measure(0, 0);

        // Add a gradient shader to our title bar's text.
        Shader shader = new LinearGradient(0,
                                           0,
                                           headerTextView.getMeasuredWidth(),
                                           headerTextView.getMeasuredHeight(),
                                           Color.parseColor("#0088CC"),
                                           Color.parseColor("#6f0fb7"),
                                           Shader.TileMode.CLAMP
        );
        headerTextView.getPaint().setShader(shader);

        // Setup the transport spinner.
        Spinner transportSpinner = findViewById(R.id.spinner_transport);
        final ArrayAdapter transportAdapter = new TripSpinnerAdapter(this);
        transportSpinner.setAdapter(transportAdapter);
        // The spinner starts at the stored transport type.
        transportSpinner.setSelection(transportAdapter.getPosition(AccountSession.getInstance().getTransportType()));

        transportSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String type = null;
                // Only a tag that is one of the known transport type values is stored. A missing
                // or unknown tag stores null.
                if (view != null && view.getTag() != null) {
                    String tag = view.getTag().toString();
                    if (Waypoint.TRANSPORT_TYPES.containsValue(tag)) {
                        type = tag;
                    }
                }
                AccountSession.getInstance().setTransportType(type);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                AccountSession.getInstance().setTransportType(null);
            }
        });

        // Initialize loader for maps.
        loaderId = LoaderIds.nextId();
        getLoaderManager().initLoader(loaderId, null, this);

        // Get the content and empty views.
        contentLayout = findViewById(R.id.tracker_content_layout);
        emptyView = findViewById(R.id.text_empty);

        // Get the map spinner.
        mapSpinner = findViewById(R.id.spinner_map);

        // Setup map adapter.
        mapAdapter = new SimpleCursorAdapter(
            this,
            R.layout.list_item_map,
            null,
            new String[]{"um_map_name"},
            new int[]{android.R.id.text1},
            0
        );
        mapAdapter.setDropDownViewResource(R.layout.dropdown_item_map);
        mapSpinner.setAdapter(mapAdapter);

        mapSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Check if tracker is on.
                if (!AccountSession.getInstance().isTracking()) {
                    // Do nothing.
                    return;
                }

                // Stop tracking if another trip is selected.
                // Get the content.
                Cursor cursor = mapAdapter.getCursor();
                if (cursor != null && !cursor.isClosed()) {
                    // Set cursor position.
                    cursor.moveToPosition(position);

                    // Get the map object.
                    final Map map = new Map(cursor);
                    // Choosing any trip other than the tracked one while tracking stops tracking.
                    if (!TextUtils.equals(map.id, AccountSession.getInstance().getTrackedMapId())) {
                        // Uncheck tracker switch.
                        setSwitchChecked(trackerSwitch, false);
                        stopTracking();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Open the new trip edit screen.
        emptyView.setOnClickListener(this::onEmptyViewClicked);

        // Set tracker switch listener.
        trackerSwitch = findViewById(R.id.activity_tracker_switch);
        // The initial state is set before the listener is attached, so it cannot trigger start or
        // stop.
        setSwitchChecked(trackerSwitch, AccountSession.getInstance().isTracking());
        trackerSwitch.setOnCheckedChangeListener(this::onTrackerSwitchChanged);

        startTimeText = findViewById(R.id.activity_tracker_status_text);
        updateStartTime();

        // Check for permission and location services.
        if (AccountSession.getInstance().isTracking()) {

            // Check for permission.
            if (LocationChecks.isPermissionMissing(this)) {
                // Permission not granted. Request for permission.
                checkLocationPermission();
            }
            else {
                // Permission granted. Check location services status.
                if (LocationChecks.isLocationDisabled(this)) {
                    // Location services disabled.
                    showLocationServicesDialog();
                }
            }
        }

        // Get the status text and icon.
        statusText = findViewById(R.id.activity_tracker_status_map);
        statusIcon = findViewById(R.id.activity_tracker_status_map_icon);

        // Init sync layout and last updated text.
        lastUpdatedLayout = findViewById(R.id.activity_tracker_status_last_updated_layout);
        lastUpdatedText = findViewById(R.id.activity_tracker_status_last_updated_text);

        // Update tracking UI.
        updateTrackingUi();
    }

    /*
     * Callback to save instance state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("com.zenvalio.app.EXTRA_PRESELECTED_TRIP_ID", preselectedTripId);
    }

    /*
     * Instantiate and return a new Loader for the given ID.
     *
     * @param id   The ID whose loader is to be created.
     * @param args Any arguments supplied by the caller.
     * @return Return a new Loader instance that is ready to start loading.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id,
                                         Bundle args) {

        // Create a new cursor.
        Uri contentUri = null;
        String[] projection = null;
        String selection = null;
        String sortOrder = null;
        // Only the activity's own loader id gets a query. Any other id, or a missing user, gets a
        // CursorLoader with null arguments.
        if (id == loaderId) {

            // Load the list of maps from the content provider.
            // Get the session data.
            final SessionManager sessionManager = SessionManager.getInstance();
            if (sessionManager.getUser() != null) {
                // Generate the query for listed maps.
                contentUri = ZenvaLioContentProvider.s;
                projection = Map.PROJECTION;
                // Each map id is quoted and comma-joined. Ids a and b give 'a','b', so the
                // selection reads um_id_api IN('a','b').
                String idList = "'" + TextUtils.join("','", sessionManager.getUser().mapList) + "'";
                selection = "um_id_api IN(" + idList + ")";
                sortOrder = "user_maps.updated_on DESC";
            }
        }

        // Create a new cursor.
        return new CursorLoader(this, contentUri, projection, selection, null, sortOrder);
    }

    /*
     * Callback when the session token is invalid: logs the user out.
     */
    @Override
    public void onInvalidToken() {
        final Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("com.zenvalio.app.LOGOUT", true);
        startActivity(intent);
        finish();
    }

    /*
     * Resets the Loader.
     *
     * @param loader This is The Loader that is being reset.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /*
     * Callback when the user selects an option from the menu.
     *
     * @param item The menu item that was selected.
     * @return Boolean Return false to allow normal menu processing to proceed, true to consume it here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection.
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Finish with result.
            finishWithResult();
            return true;
        }

        if (itemId == R.id.menu_settings) {
            // Open tracker settings dialog.
            showSettingsDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /*
     * Notification when an API error occurs.
     *
     * @param apiId          Id of the original API.
     * @param responseParams Parameters sent to the server.
     * @param errorMessage   Error message from the service.
     */
    @Override
    public void onRequestError(final int apiId,
                               final Bundle responseParams,
                               final String errorMessage) {
        // Show error message.
        showSnackbar(errorMessage);
    }

    /*
     * Callback for the result from requesting permissions.
     *
     * @param requestCode  request code.
     * @param permissions  permissions list.
     * @param grantResults permission result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Process requested permission.
        switch (requestCode) {
            // Code 34 is only the first step on Android 10 and later. Once fine location is
            // granted, checkLocationPermission runs again and now shows the background location
            // dialog.
            case 34:
                // Check if request was cancelled.
                if (grantResults.length == 0) {
                    // The permission request was cancelled. Do nothing.
                    return;
                }

                // Check if permission was granted.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Display the alert for granting background location permission.
                    checkLocationPermission();
                    return;
                }
                break;

            // Code 35 is used both for fine location below Android 10 and for background location
            // on 10 and later. A grant in either case leads straight to starting the selected
            // trip.
            case 35:
                // Check if request was cancelled.
                if (grantResults.length == 0) {
                    // The permission request was cancelled. Do nothing.
                    return;
                }

                // Check if permission was granted.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission was granted. Track selected map.
                    startTrackingSelected();
                    return;
                }
                break;

            default:
                // Do nothing for unknown requests.
                return;
        }

        // Location permission was denied. Show snackbar.
        showPermissionDeniedSnackbar();
    }

    /*
     * Notification when an API call succeeds.
     *
     * @param apiId          Id of the original API.
     * @param responseParams Parameters sent to the server.
     */
    @Override
    public void onRequestSuccess(final int apiId, final Bundle responseParams) {
        // Process the API id.
        switch (apiId) {
            // Only api id 350 refreshes the start time. Every other success is ignored.
            case 350:
                // Update start time.
                updateStartTime();
                break;

            default:
                // Do nothing for unknown APIs.
                break;
        }
    }

    /**
     * Reports the screen view to analytics and updates the UI.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Report to analytics.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        final Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "tracker");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "TrackerActivity");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

        // Update tracking UI.
        updateTrackingUi();
    }

    /**
     * Dismisses the open dialog when the activity stops.
     */
    @Override
    public void onStop() {
        super.onStop();

        // The one dialog held in the field is cancelled on stop. For the location services dialog
        // and the future start date dialog this also unchecks the switch.
        if (dialog != null && dialog.isShowing())
            dialog.cancel();
    }
}
