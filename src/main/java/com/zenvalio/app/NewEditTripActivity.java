/*
 * Creates or edits one trip, held in the Map field trip, which every handler reads and writes:
 * name, description, start and end dates, privacy, advanced flags and a preview photo. Saving
 * copies the form into trip and calls NetworkManager.updateTrip when trip.id is set, otherwise
 * createTrip. The outcome comes back through the ApiResponseListener callbacks onRequestSuccess
 * and onRequestError. The isSaving flag, set by showSaveProgress and cleared by
 * dismissSaveProgress, blocks repeat saves, back and home while a request is pending. Dates are
 * stored as yyyy-MM-dd strings and shown in the locale's medium format. onCreate must run first,
 * since it creates trip, dateFormat, tripService, the views and privacyDialog that the other
 * methods use.
 */
package com.zenvalio.app;

import session.SessionManager;

import dialogs.LoadingDialogs;

import network.NetworkManager;
import network.ApiResponseListener;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.zenvalio.app.webView.WebViewLauncher;
import com.zenvalio.datamodel.Map;
import com.zenvalio.util.AssetJsonReader;
import com.zenvalio.util.SnackbarHelper;
import com.zenvalio.util.BottomSheetMenu;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Objects;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.gotev.uploadservice.observer.request.GlobalRequestObserver;

public class NewEditTripActivity extends BaseActivity implements ApiResponseListener {
	private GlobalRequestObserver requestObserver;
/**
 * The single trip being edited; it is replaced by the restored parcel on recreation and by the
 * server's copy after a create succeeds.
 */
protected Map trip;
/**
 * True only when onCreate had to build a fresh Map; it hides the delete view, picks the analytics
 * screen name and is kept across recreation.
 */
protected boolean isNewTrip = false;
	private Snackbar snackbar;
	private DialogFragment progressDialog;
protected ViewGroup startDateContainer;
	private TextView startDateView;
	protected ViewGroup endDateContainer;
	private TextView endDateView;
	private TextView noEndDateView;
protected EditText nameEdit;
	protected EditText descriptionEdit;
	private ImageView previewImageView;
	private ImageButton removePreviewButton;
protected Button saveButton;
	private BottomSheetDialog privacyDialog;
	protected Button privacyButton;

private NetworkManager tripService;
/**
 * While true, onSaveClicked, onBackPressed and the home item do nothing, so the screen cannot
 * close or save twice mid-request.
 */
protected boolean isSaving = false;

	/**
	 * Storage format for trip.startDate and trip.endDate, created in onCreate before any
	 * formatDate or parseDate call; Locale.US keeps the digits stable whatever the device locale.
	 */
	private SimpleDateFormat dateFormat;

/**
 * Registered as a field initializer because registerForActivityResult must be called before the
 * activity is started; the chosen Uri, or null, goes to onPhotoPicked.
 */
e.b_2 photoPickerLauncher =
		registerForActivityResult(new f.e_2(), uri -> {
			onPhotoPicked((Uri) uri);
		}
		);

	/**
	 * Returns early on a destroyed or finishing activity, leaving isSaving as it was;
	 * dismissAllowingStateLoss avoids the exception a plain dismiss throws after state has been
	 * saved.
	 */
	private void dismissSaveProgress() {
		if(isDestroyed() || isFinishing()) return;
		isSaving = false;
		setSaveEnabled(true);
		if(progressDialog != null) {
			progressDialog.dismissAllowingStateLoss();
			progressDialog = null;
		}
	}

	/**
	 * Run from the show listener because getButton returns null until the dialog has been shown.
	 */
	private static void boldPositiveButton(AlertDialog dialog, DialogInterface _dialog) {
		TextView positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		positive.setTypeface(positive.getTypeface(), Typeface.BOLD);
	}

	private static void dismissDialog(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	private void onPhotoPicked(Uri uri) {
		// A null Uri means the picker was closed without a choice.
		if(uri == null) return;
		processPreviewImage(uri);
	}

	/**
	 * Order matters: the isSaving guard, then the session check (which shows the active-account
	 * message), then trimmed form text copied into trip, then the empty-name check (a name of only
	 * spaces trims to empty), and only then the network call.
	 */
	private void onSaveClicked(View view) {
		if(isSaving) {
			return;
		}
		if(!isSessionValid()) {
			showNameRequiredError();
			return;
		}
		trip.name = nameEdit.getText().toString().trim();
		trip.description = descriptionEdit.getText().toString().trim();
		if(TextUtils.isEmpty(trip.name)) {
			showMessageById(R.string.you_must_provide_a_name_for);
			return;
		}
		// Progress is shown before the request so a second tap already sees isSaving set.
		showSaveProgress();
		// The chosen privacy becomes the default that getDefaultPrivacy hands to the next new
		// trip.
		saveDefaultPrivacy(getSelf(), trip.privacy);
		if(trip.id != null) {
			tripService.updateTrip(trip);
		} else {
			tripService.createTrip(trip);
		}
	}

/**
 * Both picker buttons route here; only the positive button writes. The Calendar keeps today's time
 * of day, which formatDate drops.
 */
private void onStartDateSet(DatePickerDialog picker, DialogInterface dialog, int which) {
	if (which == DialogInterface.BUTTON_POSITIVE) {
		DatePicker datePicker = picker.getDatePicker();
		Calendar selected = Calendar.getInstance();
		selected.set(Calendar.YEAR, datePicker.getYear());
		selected.set(Calendar.MONTH, datePicker.getMonth());
		selected.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
		trip.startDate = formatDate(selected);
		startDateView.setText(formatDisplayDate(trip.startDate));
	}
}

	private static void boldDatePickerButton(DatePickerDialog dialog, DialogInterface _dialog) {
		TextView positive = dialog.getButton(DatePickerDialog.BUTTON_POSITIVE);
		positive.setTypeface(positive.getTypeface(), Typeface.BOLD);
	}

	/**
	 * Opens the picker on the stored start date, or today when none is set. Unlike the end-date
	 * picker, a start date that fails to parse is not tolerated: requireNonNull throws.
	 */
	private void onStartDateClicked(NewEditTripActivity context, View view) {
		hideKeyboard();
		Calendar now = Calendar.getInstance();
		if(trip.startDate != null) {
			Date date = parseDate(trip.startDate);
			Objects.requireNonNull(date);
			now.setTime(date);
		}
		// The listener is null because both buttons are replaced below; Calendar months are
		// zero-based, as DatePickerDialog expects, so no adjustment is needed.
		DatePickerDialog picker = new DatePickerDialog(context, R.style.DialogTheme, null, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		DialogInterface.OnClickListener startListener = (dialog, which) -> {
			onStartDateSet(picker, dialog, which);
		};
		picker.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), startListener);
		// The cancel button shares the listener, and onStartDateSet ignores it, so it only closes
		// the dialog.
		picker.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), startListener);
		picker.setOnShowListener((dialog) -> {
			boldDatePickerButton(picker, dialog);
		});
		picker.show();
	}

/**
 * The negative button, labelled no end date, clears endDate and shows the placeholder; the
 * positive button stores the picked day; any other value changes nothing.
 */
private void onEndDateSet(DatePickerDialog picker, DialogInterface dialog, int which) {
	switch (which) {
		case DialogInterface.BUTTON_NEGATIVE:
			trip.endDate = null;
			noEndDateView.setVisibility(View.VISIBLE);
			endDateView.setVisibility(View.GONE);
			break;
		case DialogInterface.BUTTON_POSITIVE:
			DatePicker datePicker = picker.getDatePicker();
			Calendar selected = Calendar.getInstance();
			selected.set(Calendar.YEAR, datePicker.getYear());
			selected.set(Calendar.MONTH, datePicker.getMonth());
			selected.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
			trip.endDate = formatDate(selected);
			endDateView.setText(formatDisplayDate(trip.endDate));
			noEndDateView.setVisibility(View.GONE);
			endDateView.setVisibility(View.VISIBLE);
			break;
	}
}

	private static void boldEndDatePickerButton(DatePickerDialog dialog, DialogInterface _dialog) {
		TextView positive = dialog.getButton(DatePickerDialog.BUTTON_POSITIVE);
		positive.setTypeface(positive.getTypeface(), Typeface.BOLD);
	}

	/**
	 * Starts on the stored end date, falling back to today when it is null or fails to parse.
	 */
	private void onEndDateClicked(NewEditTripActivity context, View view) {
		hideKeyboard();
		Calendar now = Calendar.getInstance();
		if(trip.endDate != null) {
			Date date = parseDate(trip.endDate);
			if(date != null) {
				now.setTime(date);
			}
		}
		DatePickerDialog picker = new DatePickerDialog(context, R.style.DialogTheme, null, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		DialogInterface.OnClickListener startListener = (dialog, which) -> {
			onEndDateSet(picker, dialog, which);
		};
		picker.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), startListener);
		// The negative button is relabelled so that it clears the end date instead of just
		// cancelling.
		picker.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no_end_date), startListener);
		picker.setOnShowListener((dialog) -> {
			boldEndDatePickerButton(picker, dialog);
		});
		picker.show();
	}

	/**
	 * Expands the privacy sheet and shows only the marker that matches trip.privacy; a null or
	 * unknown value leaves all four markers invisible.
	 */
	private void onPrivacyClicked(View view) {
		BottomSheetBehavior behavior = privacyDialog.getBehavior();
		behavior.W0(BottomSheetBehavior.STATE_EXPANDED);
		behavior.L0(true);
		behavior.V0(true);
		try {
			privacyDialog.findViewById(R.id.privacy_public).setVisibility(TextUtils.equals(trip.privacy, "public") ? View.VISIBLE : View.INVISIBLE);
			privacyDialog.findViewById(R.id.privacy_followers).setVisibility(TextUtils.equals(trip.privacy, "followers") ? View.VISIBLE : View.INVISIBLE);
			privacyDialog.findViewById(R.id.privacy_close_friends).setVisibility(TextUtils.equals(trip.privacy, "close_friends") ? View.VISIBLE : View.INVISIBLE);
			privacyDialog.findViewById(R.id.privacy_private).setVisibility(TextUtils.equals(trip.privacy, "private") ? View.VISIBLE : View.INVISIBLE);
		} catch(NullPointerException e) {
		}
		privacyDialog.show();
	}

	/**
	 * Opens the system details page for this package, where a permission that was refused can be
	 * granted.
	 */
	private void openAppSettings(View view) {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", getPackageName(), (String) null);
		intent.setData(uri);
		startActivity(intent);
	}

	/**
	 * Any stored snackbar is dismissed first so the messages do not stack; the indefinite length
	 * keeps this one up until the user acts.
	 */
	private void showPermissionSnackbar(int messageId) {
		if(snackbar != null && snackbar.L()) {
			snackbar.x();
		}
		snackbar = SnackbarHelper.make(this, 0, findViewById(R.id.coordinator), getString(messageId), Snackbar.LENGTH_INDEFINITE);

		snackbar.setAction(R.string.app_settings, (view) -> { openAppSettings(view); });
		snackbar.Y();
	}

	/**
	 * Copies the picked image into a cache JPEG for upload: it reads the source EXIF, decodes the
	 * bitmap, lets Glide size it, compresses it to the temp file, copies the EXIF, checks the size
	 * and then shows the file. Each failure path ends in resetPreviewImage.
	 */
	private void processPreviewImage(Uri photoUri) {
		try {
			// A SecurityException is ignored; the reads below can still succeed with the access
			// the picker already granted.
			grantUriPermission(getPackageName(), photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} catch(SecurityException e) {}

		ExifInterface exif = null;
		try {
			File cacheDir = getCacheDir();
			// The previous temp file is deleted so each trip keeps at most one pending preview
			// file.
			if(trip.previewUploadFile != null && trip.previewUploadFile.exists()) {
				trip.previewUploadFile.delete();
			}
			// String concatenation turns a null id into the text null, so a new trip gets the
			// prefix tripImagenull.
			trip.previewUploadFile = File.createTempFile("tripImage" + trip.id, ".jpg", cacheDir);
			trip.previewUploadFile.deleteOnExit();

			// EXIF is read from its own stream; any failure leaves exif null, and the photo is
			// still processed without metadata.
			try (InputStream inputStream = getContentResolver().openInputStream(photoUri)) {
				if (inputStream != null) {
					exif = new ExifInterface(inputStream);
				}
			} catch (Exception e) {}

			// Decodes the whole image in memory; an IOException here reaches the outer catch and
			// resets the preview.
			Bitmap photoBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), photoUri);
			// An effectively final copy is needed so the anonymous target below can read it.
			ExifInterface finalExif = exif;

			Glide.with(this)
					.asBitmap()
					.load(photoBitmap)
					.l0(true)
					.h(q2.j_2.b)
					.override(3500, 3500)
					.m()
					.into(new H2.c_2<Bitmap>() {
								@Override
								public void onResourceReady(Bitmap resource, I2.f_2<? super Bitmap> _transition) {
									// The callback can arrive after the bitmap was recycled or
									// trip was cleared; in that case nothing is written.
									if (resource.isRecycled() || trip == null) return;
									try {
										BufferedOutputStream bos;
										try {
											// append is false, so the file is overwritten at
											// quality 75 rather than extended.
											bos = new BufferedOutputStream(new FileOutputStream(trip.previewUploadFile, false));
											resource.compress(Bitmap.CompressFormat.JPEG, 75, bos);
											bos.close();
										} catch (FileNotFoundException e) {
											resetPreviewImage();
											return;
										}
										try {
											if (finalExif != null) {
												// Bitmap.compress writes no metadata from the
												// source, so the original EXIF is passed with the
												// new file's ExifInterface to
												// AssetJsonReader.copyExifAttributes; failure only
												// loses the metadata.
												ExifInterface destExif = new ExifInterface(trip.previewUploadFile);
												AssetJsonReader.copyExifAttributes(finalExif, destExif);
											}
										} catch (IOException e) {
										}
										// Integer division by 1024 gives whole KiB, so a file of
										// 1023 bytes counts as 0 and is rejected, while one of
										// 2048 bytes gives 2.
										int sizeKb = Integer.parseInt(String.valueOf(trip.previewUploadFile.length() / 1024L));
										if (sizeKb == 0) {
											FirebaseCrashlytics.getInstance().recordException(new Exception("TripImage Filesize zero"));
											resetPreviewImage();
											showSnackbar(getString(R.string.an_error_has_occurred), Snackbar.LENGTH_LONG);
											return;
										}
										// The preview loads the written file, so it shows exactly
										// what will be uploaded.
										Glide.with(getSelf())
												.load(trip.previewUploadFile)
												.into(previewImageView);
										removePreviewButton.setVisibility(View.VISIBLE);
									} catch (Exception e) {
										FirebaseCrashlytics.getInstance().recordException(e);
										resetPreviewImage();
									}
								}

								@Override
								public void onLoadCleared(Drawable placeholder) {
								}


							}
					);
		} catch (IOException e) {
			resetPreviewImage();
		}
	}

	/**
	 * saveButton is null until onCreate finds it, so calls made before then do nothing.
	 */
	private void setSaveEnabled(Boolean enabled) {
		if (saveButton == null) {
			return;
		}
		saveButton.setEnabled(enabled);
	}

	/**
	 * Sets isSaving, disables save, hides the keyboard and keeps the loading dialog in
	 * progressDialog so dismissSaveProgress can close it.
	 */
	private void showSaveProgress() {
		isSaving = true;
		setSaveEnabled(false);
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

		progressDialog = LoadingDialogs.newInstance(-1, getResources().getString(R.string.saving));
		progressDialog.show(getFragmentManager(), "dialog");
	}

	/**
	 * Any value other than followers, close_friends or private, including null, is labelled as
	 * public; only private gets the secondary style.
	 */
	private void updatePrivacyLabel() {
		int resId;
		if(TextUtils.equals(trip.privacy, "followers")) {
			resId = R.string.followers;
		} else if(TextUtils.equals(trip.privacy, "close_friends")) {
			resId = R.string.close_friends;
		} else if(TextUtils.equals(trip.privacy, "private")) {
			resId = R.string.only_me;
		} else {
			resId = R.string.public_access;
		}
		privacyButton.setText(getString(resId));
		if(TextUtils.equals(trip.privacy, "private")) {
			TextViewCompat.setTextAppearance(privacyButton, R.style.TextEnd_SecondaryOutline);
		} else {
			TextViewCompat.setTextAppearance(privacyButton, R.style.TextEnd_TertiaryOutline);
		}
	}

	private NewEditTripActivity getSelf() {
		return this;
	}

	private String formatDate(Calendar calendar) {
		return dateFormat.format(calendar.getTime());
	}

	/**
	 * Returns null on unparsable input; callers check for null or, as onStartDateClicked does,
	 * require non-null.
	 */
	private Date parseDate(String value) {
		try {
			return dateFormat.parse(value);
		} catch (ParseException exception) {
			return null;
		}
	}

	/**
	 * Turns a stored yyyy-MM-dd value into the device's medium date format; null or unparsable
	 * input gives an empty string.
	 */
	private String formatDisplayDate(String value) {
		if(value == null) {
			return "";
		}
		Date date = parseDate(value);
		if(date == null) {
			return "";
		}
		return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
	}

/**
 * Falls back to public when nothing has been saved yet; a null context yields null, which
 * updatePrivacyLabel shows as public.
 */
public static String getDefaultPrivacy(Context context) {
	if (context == null) return null;
		return PreferenceManager.getDefaultSharedPreferences(context).getString("com.zenvalio.app.SHARED_PREF_DEFAULT_PRIVACY", "public");
	}

	/**
	 * False until onCreate has created tripService.
	 */
	public boolean isSessionValid() {
		return tripService != null && tripService.isSessionValid();
	}

/**
 * Reached through onInvalidToken; MainActivity gets the logout extra and this screen closes.
 */
public void logout() {
	Intent mainIntent = new Intent(this, MainActivity.class);
	mainIntent.putExtra("com.zenvalio.app.LOGOUT", true);
		startActivity(mainIntent);
		finish();
	}

	/**
	 * Deletes any pending temp file, then shows the trip's existing picture or, when it has none,
	 * the location placeholder, and hides the remove button.
	 */
	public void resetPreviewImage() {
		if(trip.previewUploadFile != null && trip.previewUploadFile.exists()) {
			trip.previewUploadFile.delete();
			trip.previewUploadFile = null;
		}
		if(trip.picture != null) {
			Glide.with(getSelf())
					.m(trip.picture)
					.into(previewImageView);
		} else {
			previewImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.v_baseline_location_on_24));
		}
		removePreviewButton.setVisibility(View.GONE);
	}

	protected void showNameRequiredError() {
		showSnackbar(getString(R.string.you_must_have_an_active_account), Snackbar.LENGTH_LONG);
	}

/**
 * On API 33 and above the launcher registered as photoPickerLauncher is used and its result
 * reaches onPhotoPicked; older versions use ACTION_PICK with request code 1126, handled in
 * onActivityResult.
 */
public void openPhotoPicker() {
if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
	photoPickerLauncher.b(new e.f_2.a_2()
			.b(f.e_2.c_2.a).a());
} else {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		photoPickerIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, false);
	startActivityForResult(photoPickerIntent, 1126);
}
}

	public void showSnackbar(String text, int length) {
		// Anchored on the coordinator view.
		Snackbar snackbar = SnackbarHelper.make(this, 0, findViewById(R.id.coordinator), text, length);
		snackbar.Y();
	}

	public void showMessageById(int messageId) {
		showMessage(this.getString(messageId));
	}

	public void showMessage(String text) {
		showAlertDialog((String) null, text, "OK");
	}

	/**
	 * The positive button just dismisses; bolding waits for the show listener because the button
	 * exists only after show. Any exception while building or showing is swallowed.
	 */
	public void showAlertDialog(String title, String text, String okButtonTitle) {
		try {
			AlertDialog.Builder contextThemeWrapper = new AlertDialog.Builder(this);
			final AlertDialog alertDialog = contextThemeWrapper.create();
			if(title != null) {
				alertDialog.setTitle(title);
			}
			alertDialog.setMessage(text);

			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, okButtonTitle, (dialog, which) -> {
				dismissDialog(dialog, which);
			});
			alertDialog.setOnShowListener(_dialog -> {
				boldPositiveButton(alertDialog, _dialog);
			});
			alertDialog.show();
		} catch(Exception e) { }
	}


	public void hideKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focusedView = getCurrentFocus();
		// With nothing focused, a new unattached View supplies a null window token.
		if(focusedView == null) {
			focusedView = new View(this);
		}
		inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
	}

	public void chooseTripPhoto(View view) {
		openPhotoPicker();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 1124 is the code openAdvancedSettings uses and 1126 the one the pre-33 branch of
		// openPhotoPicker uses.
		switch(requestCode) {
            case 1124:
                if (resultCode == RESULT_OK) {
                    if (data != null && data.getExtras() != null) {
						// Missing keys read as false; privacy, which is sent to the settings
						// screen, is not read back here.
						trip.route = data.getExtras().getBoolean("com.zenvalio.map.EXTRA_ROUTE");
						trip.countDays = data.getExtras().getBoolean("com.zenvalio.map.EXTRA_COUNT_DAYS");
						trip.commentsDisabled = data.getExtras().getBoolean("com.zenvalio.map.EXTRA_COMMENTS_DISABLED");
					}
                }
				break;
			case 1126: {
				if(resultCode == RESULT_OK) {
					Uri photoUri = data.getData();
					if(photoUri != null) {
						processPreviewImage(photoUri);
					}
				}
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while a save is pending.
		if(isSaving) {
			//no op
		} else {
			super.onBackPressed();
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_edit_trip);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		try {
			ActionBar actionBar = getSupportActionBar();
			Objects.requireNonNull(actionBar);
			actionBar.v(true);
		} catch(NullPointerException exception) { }

		// On a fresh launch the trip comes from the intent; a missing extras bundle throws inside
		// the try and leaves trip null.
		if(savedInstanceState == null) {
			try {
				Bundle extras = getIntent().getExtras();
				Objects.requireNonNull(extras);
				trip = extras.getParcelable("com.zenvalio.app.EXTRA_MAP");
			} catch(NullPointerException exception) { }
		} else {
			trip = savedInstanceState.getParcelable("com.zenvalio.app.EXTRA_MAP");
			isNewTrip = savedInstanceState.getBoolean("com.zenvalio.app.EXTRA_MAP_NEW");
		}

		// Also covers a saved state with no parcel; a new trip starts with route and countDays
		// enabled.
		if(trip == null) {
			trip = new Map();
			trip.route = true;
			trip.countDays = true;
			isNewTrip = true;
		}

		if(isNewTrip) {
			findViewById(R.id.delete).setVisibility(View.GONE);
		}

		// Must be set before the formatDisplayDate and formatDate calls below.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		nameEdit = findViewById(R.id.trip_new_name);
		descriptionEdit = findViewById(R.id.trip_new_description);
		startDateContainer = findViewById(R.id.trip_new_start_date_container);
		startDateView = findViewById(R.id.trip_new_start_date);
		endDateContainer = findViewById(R.id.trip_new_end_date_container);
		endDateView = findViewById(R.id.trip_new_end_date);
		noEndDateView = findViewById(R.id.trip_new_no_end_date);
		privacyButton = findViewById(R.id.trip_new_privacy_button);


		saveButton = findViewById(R.id.button_save);
		saveButton.setOnClickListener((view) -> { onSaveClicked(view); });

		previewImageView = findViewById(R.id.button_choose_preview_photo);
		removePreviewButton = findViewById(R.id.trip_preview_remove_button);
		// Shows the trip's existing picture, or the placeholder, before any new photo is picked.
		resetPreviewImage();

		// tripService reports to this activity as ApiResponseListener and is created before the
		// observer that takes it.
		tripService = new NetworkManager(NewEditTripActivity.this, this);
		// Only a fresh launch fills the fields; after recreation the EditTexts restore their own
		// text, so only dates and privacy are redrawn.
		if(savedInstanceState == null) {
			// A set id means an existing trip: the fields are filled from it and the button is
			// relabelled.
			if(trip.id != null) {
				ActionBar actionBar = getSupportActionBar();
				Objects.requireNonNull(actionBar);
				actionBar.z(R.string.edit_map);
				nameEdit.setText(trip.name);
				saveButton.setText(R.string.save_changes);
				saveButton.setCompoundDrawables(null, null, null, null);

				descriptionEdit.setText(trip.description);

				startDateView.setText(formatDisplayDate(trip.startDate));
				if(trip.endDate != null) {
					endDateView.setText(formatDisplayDate(trip.endDate));
					noEndDateView.setVisibility(View.GONE);
					endDateView.setVisibility(View.VISIBLE);
				} else {
					noEndDateView.setVisibility(View.VISIBLE);
					endDateView.setVisibility(View.GONE);
				}
			} else {
				ActionBar actionBar = getSupportActionBar();
				Objects.requireNonNull(actionBar);
				actionBar.z(R.string.new_map);
				// A new trip starts today with no end date and the stored default privacy.
				Calendar today = Calendar.getInstance();
				trip.startDate = formatDate(today);
				startDateView.setText(formatDisplayDate(trip.startDate));
				saveButton.setText(R.string.create_map_button);
				noEndDateView.setVisibility(View.VISIBLE);
				endDateView.setVisibility(View.GONE);

				trip.privacy = getDefaultPrivacy(getSelf());
			}
			updatePrivacyLabel();
		} else {
			startDateView.setText(formatDisplayDate(trip.startDate));
			if(trip.endDate != null) {
				endDateView.setText(formatDisplayDate(trip.endDate));
				noEndDateView.setVisibility(View.GONE);
				endDateView.setVisibility(View.VISIBLE);
			} else {
				noEndDateView.setVisibility(View.VISIBLE);
				endDateView.setVisibility(View.GONE);
			}

			updatePrivacyLabel();

			if(requestObserver != null)
				requestObserver.unregister();
		}
// Created on every onCreate and unregistered in onDestroy.
requestObserver = new GlobalRequestObserver(getApplication(), tripService);

		startDateContainer.setOnClickListener((view) -> { onStartDateClicked(getSelf(), view); });
		endDateContainer.setOnClickListener((view) -> { onEndDateClicked(getSelf(), view); });
		privacyButton.setOnClickListener((view) -> { onPrivacyClicked(view); });

		// Built here so onPrivacyClicked can use it; the updatePrivacy handlers close it after a
		// choice.
		privacyDialog = new BottomSheetMenu(this);
	View privacyBinding = getLayoutInflater().inflate(R.layout.bottom_sheet_update_privacy, null);
	privacyDialog.setContentView(privacyBinding);
}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The network manager and observer are released when the screen goes away.
		tripService.destroy();
		if(requestObserver != null)
			requestObserver.unregister();
	}

	@Override
	public void onInvalidToken() {
		logout();
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home follows the same rule as back: ignored while saving, otherwise the keyboard is
        // hidden and the screen closes. Returning false does not consume the event.
        final int homeId = android.R.id.home;
        if(item.getItemId() == homeId) {
			if (isSaving) {
				//no op
			} else {
				View view = this.getCurrentFocus();
				if (view != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				finish();
			}
		}
        return false;
    }

	@Override
	public void onRequestError(int requestId, Bundle parameters, String errorMessage) {
		// Re-enables saving so the user can retry after reading the server's message.
		dismissSaveProgress();
		showMessage(errorMessage);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
	String[] permissions,
	int[] grantResults) {
	super.onRequestPermissionsResult(requestCode, permissions, grantResults);

	// Request code 2 opens the picker once granted; a refusal, or an empty result from a cancelled
	// request, shows the snackbar that leads to the app settings.
	switch(requestCode) {
		case 2: {
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openPhotoPicker();
			} else {
				showPermissionSnackbar(R.string.we_need_permission_to);
			}
			break;
		}
	}
	}

	@Override
	public void onRequestSuccess(int requestId, Bundle result) {
// Runs for every successful request and resets this user's stored value to 0 before the request id
// is checked.
PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("com.zenvalio.app.DrawerFragment.SHARED_PREF_LAST_USER_REQUEST." + SessionManager.getInstance().getUserId(), 0L).apply();
		switch(requestId) {
			// trip created
			case 50: {
				dismissSaveProgress();
				// The server's copy, with its id, replaces the local trip before it is passed on
				// and returned to the caller.
				trip = result.getParcelable("com.zenvalio.app.EXTRA_MAP");
				Intent intent = new Intent(this, NewTripTrackerActivity.class);
				intent.putExtra("com.zenvalio.app.EXTRA_MAP", trip);
				startActivityForResult(intent, 14);
				Intent data = new Intent();
				data.putExtra("com.zenvalio.app.EXTRA_MAP", trip);
				setResult(RESULT_OK, data);
				finish();
				overridePendingTransition(R.anim.v_slide_up, R.anim.v_stay);
				break;
			}
			// trip changes saved
			case 220: {
				dismissSaveProgress();
				setResult(RESULT_OK);
				finish();
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
		Bundle bundle = new Bundle();
		// Logged on each resume, with trip/new or trip/edit chosen by isNewTrip.
		bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "trip/" + (isNewTrip ? "new" : "edit"));
		bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "NewEditTripActivity");
		analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
	}

@Override
public void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);
	// The key is the same one the intent uses, so onCreate reads both paths alike.
	outState.putParcelable("com.zenvalio.app.EXTRA_MAP", trip);
	outState.putBoolean("com.zenvalio.app.EXTRA_MAP_NEW", isNewTrip);
}

@Override
public void onStop() {
	super.onStop();
}

/**
 * apply writes asynchronously; the value is read back by getDefaultPrivacy.
 */
public static void saveDefaultPrivacy(Context context, String value) {
	PreferenceManager.getDefaultSharedPreferences(context).edit()
		.putString("com.zenvalio.app.SHARED_PREF_DEFAULT_PRIVACY", value)
		.apply();
}

	/**
	 * The id is sent only for a saved trip; the flags come back in onActivityResult under request
	 * code 1124.
	 */
	public void openAdvancedSettings(View view) {
		Intent intent = new Intent(this, NewEditTripAdvancedSettingsActivity.class);
		if(trip.id != null) {
			intent.putExtra("com.zenvalio.map.EXTRA_ID", trip.id);
		}
		intent.putExtra("com.zenvalio.map.EXTRA_ROUTE", trip.route);
		intent.putExtra("com.zenvalio.map.EXTRA_COUNT_DAYS", trip.countDays);
		intent.putExtra("com.zenvalio.map.EXTRA_COMMENTS_DISABLED", trip.commentsDisabled);
        intent.putExtra("com.zenvalio.map.EXTRA_PRIVACY", trip.privacy);
		startActivityForResult(intent, 1124);
	}

public void openFellowTravelers(View view) {
	// The invite path is built from trip.id, which for an unsaved trip turns into the text null.
	String invitePath = "https://trips.example/account/trips/" + trip.id + "/invite";
	WebViewLauncher.LoadMode loadMode = WebViewLauncher.LoadMode.create();
	loadMode.setTitle(getString(R.string.invite_fellow_travelers));
	(new WebViewLauncher(this, invitePath)).open(loadMode);
}

	public void openTravelTracker(View view) {
		Intent intent = new Intent(this, TrackerActivity.class);
		// Preselects this trip in TrackerActivity; the id is null for an unsaved trip.
		intent.putExtra("com.zenvalio.app.EXTRA_PRESELECTED_TRIP_ID", trip.id);
		startActivity(intent);
		overridePendingTransition(R.anim.v_open_enter, R.anim.v_open_exit);
	}

public void resetTripPreviewImage(View view) {
	resetPreviewImage();
}

/**
 * Each privacy handler stores its value, refreshes the button label and closes the sheet; the
 * value is sent to the server only on the next save.
 */
public void updatePrivacyCloseFriends(View view) {
	trip.privacy = "close_friends";
	updatePrivacyLabel();
	privacyDialog.dismiss();
}

	public void updatePrivacyFollowers(View view) {
		trip.privacy = "followers";
		updatePrivacyLabel();
		privacyDialog.dismiss();
	}

public void updatePrivacyPrivate(View view) {
	trip.privacy = "private";
	updatePrivacyLabel();
	privacyDialog.dismiss();
}

public void updatePrivacyPublic(View view) {
	trip.privacy = "public";
	updatePrivacyLabel();
	privacyDialog.dismiss();
}
}
