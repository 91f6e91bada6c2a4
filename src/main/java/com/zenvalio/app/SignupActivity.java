/*
 * Collects first name, last name, email and password for account creation, then submits them
 * through NetworkManager, which answers through the ApiResponseListener callbacks implemented
 * here. The form can arrive prefilled from SignupChooserActivity's intent extras, which carry
 * names, email and a Facebook or Google token. A prefilled email locks the email field until the
 * pencil icon is tapped. onCreate also starts an install-referrer lookup, whose result is sent
 * with the request if it has arrived by submit time. A type-100 success stores the returned user
 * info, and a type-20 success opens the tour when the session holds an auth token. Form text,
 * tokens and the email lock survive recreation through onSaveInstanceState.
 */
package com.zenvalio.app;

import session.SessionManager;

import dialogs.LoadingDialogs;

import network.NetworkManager;
import network.ApiResponseListener;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.zenvalio.datamodel.UserInfo;
import com.zenvalio.tour.TourActivity;
import com.zenvalio.app.webView.WebViewLauncher;
import com.zenvalio.util.SnackbarHelper;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Arrays;
import java.util.List;

public class SignupActivity extends BaseActivity implements ApiResponseListener {
    private EditText firstNameInput, lastNameInput, emailInput, passwordInput;
    private CheckBox termsCheckBox;
    /**
     * Created in onCreate with this activity as both context and listener, so every request result
     * comes back to onRequestSuccess or onRequestError; onPause, onResume and onDestroy forward
     * the lifecycle to it.
     */
    private NetworkManager presenter;
    private ImageView passwordToggleIcon; // riferimento alla tua icona personalizzata

    private String facebookToken;
    private String googleToken;

    /**
     * True when the email came prefilled from the intent. It keeps the email field disabled and
     * the edit icon visible, is cleared by enableEmailEditing and is persisted in the saved state.
     */
    private boolean elementsDisabled = false;

    private boolean passwordVisible = false; // stato per sapere se la password è visibile
    private InstallReferrerClient referrerClient;
    /**
     * Null until the install-referrer callback succeeds. submitSignup sends whatever this holds at
     * the moment of submission, null included.
     */
    private String referrer;
    /**
     * Set by showFacebookLoading and reset to null after a successful dismiss, so a second dismiss
     * call does nothing.
     */
    private DialogFragment loadingDialog;
    /**
     * Also read by SignupChooserActivity for its Facebook login, which then refuses to continue
     * unless "email" is among the granted permissions.
     */
    public static List facebookPermissions = Arrays.asList("public_profile", "email");

    /**
     * Skips the dismiss while the activity is finishing or destroyed. If dismiss throws
     * IllegalStateException, the exception is swallowed and the field keeps its reference.
     */
    private void dismissLoadingDialog() {
        if (!isDestroyed() && !isFinishing()) {
            try {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            } catch (IllegalStateException ignored) {
            }
        }
    }

    /**
     * Delegates to the presenter, unlike SignupChooserActivity, which queries ConnectivityManager
     * directly.
     */
    private boolean isNetworkAvailable() {
        return this.presenter.isConnected();
    }

    private static void dismissDialog(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }

    /**
     * Reapplies the button's current typeface with the BOLD style. It runs from the show listener
     * because AlertDialog.getButton returns null before the dialog is shown.
     */
    private static void boldPositiveButton(AlertDialog alertDialog, DialogInterface dialog) {
        TextView positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Typeface boldTypeface = positiveButton.getTypeface();
        positiveButton.setTypeface(boldTypeface, Typeface.BOLD);
    }

    /**
     * Undoes the lock set for a prefilled email. Because elementsDisabled becomes false, a later
     * saved state restores the field as editable.
     */
    private void enableEmailEditing(ImageView editIcon, View v) {

        // Nasconde l'icona matita
        editIcon.setVisibility(View.GONE);

        // Disabilita il blocco
        elementsDisabled = false;

        // Rende modificabile l'email
        emailInput.setEnabled(true);
        // Focus must move to the email field before showSoftInput, so that the keyboard opens for
        // that field.
        emailInput.requestFocus();

        // Mostra la tastiera
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(emailInput, InputMethodManager.SHOW_IMPLICIT);

    }

    /**
     * Swaps the URLSpan for a ClickableSpan over the same range with the same flags, so a tap
     * opens the URL through openUrl instead of the URLSpan's own handling. Removing the URLSpan
     * leaves the ClickableSpan as the only click target on that range.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                String url = span.getURL();
                openUrl(url);
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
        // An UnderlineSpan whose draw state turns underlining off, so the link text is drawn
        // without an underline.
        strBuilder.setSpan(new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, start, end, 0);
    }

    public void openUrl(String url) {
        WebViewLauncher webViewLauncher = new WebViewLauncher(SignupActivity.this, url);
        webViewLauncher.open(WebViewLauncher.LoadMode.defaultMode());
    }

    /**
     * Parses the HTML, rewrites every anchor found in it through makeLinkClickable, and sets the
     * result on the view. For example, a string holding one anchor around "terms" yields one
     * URLSpan over those five characters, which becomes a ClickableSpan.
     */
    protected void setLinkText(TextView textView, String htmlText) {
        CharSequence sequence = Html.fromHtml(htmlText);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        textView.setText(strBuilder);
        // Without LinkMovementMethod, the TextView never delivers taps to ClickableSpan.onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * A null transformation shows the plain text, and a new PasswordTransformationMethod masks it
     * again. The icon tint follows the state: orange_dark while visible, sub_text while masked.
     */
    private void togglePasswordVisibility(View v) {
        if (!passwordVisible) {
            // Mostra password
            passwordInput.setTransformationMethod(null);
            passwordVisible = true;
            passwordToggleIcon.setColorFilter(ContextCompat.getColor(this, R.color.orange_dark), android.graphics.PorterDuff.Mode.SRC_IN); // attivo
        } else {
            // Nasconde password
            passwordInput.setTransformationMethod(new PasswordTransformationMethod());
            passwordVisible = false;
            passwordToggleIcon.setColorFilter(ContextCompat.getColor(this, R.color.sub_text),
                    PorterDuff.Mode.SRC_IN); // non attivo
        }
    }

    @Override
    public void onBackPressed() {
        // Clears the session before leaving. The slide-left animation mirrors the slide-right
        // animation SignupChooserActivity uses when it opens this screen.
        clearSessionState();
        // INDIETRO dalla registrazione manuale -> torna alla scelta login/registrazione
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The connection is started before the layout is set, and the callback fills referrer
        // asynchronously. Any response code other than OK, or a RemoteException, leaves referrer
        // null.
        referrerClient = InstallReferrerClient.newBuilder(this).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {

                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        try {
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            referrer = response.getInstallReferrer();
                        } catch (RemoteException ignored) {
                        }
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });

        setContentView(R.layout.activity_signup);

        this.presenter = new NetworkManager(this, this);


        this.firstNameInput = (EditText) findViewById(R.id.activity_signup_input_first_name);
        this.lastNameInput = (EditText) findViewById(R.id.activity_signup_input_last_name);
        this.emailInput = (EditText) findViewById(R.id.activity_signup_input_email);
        this.passwordInput = (EditText) findViewById(R.id.activity_signup_input_password);
        this.termsCheckBox = (CheckBox) findViewById(R.id.activity_signup_checkbox_terms);

        ImageView editIcon = findViewById(R.id.activity_signup_icon_edit_email);
        editIcon.setOnClickListener(v -> enableEmailEditing(editIcon, v));

        TextView txtTerms = findViewById(R.id.activity_signup_txt_terms);

        txtTerms.setText(Html.fromHtml(getResources().getString(R.string.user_agree_terms)));
        // setLinkText replaces the text set on the previous line with the rewritten spans.
        this.setLinkText(txtTerms, getResources().getString(R.string.user_agree_terms));

        this.passwordToggleIcon = findViewById(R.id.activity_signup_icon_answer_password);
        this.passwordToggleIcon.setOnClickListener(this::togglePasswordVisibility);

        // A saved state takes priority over the intent. It uses the same keys for names and email,
        // so typed edits outlive recreation, and focus is not requested on this path.
        if (savedInstanceState != null) {
            this.firstNameInput.setText(savedInstanceState.getString("com.zenvalio.app.EXTRA_FIRST_NAME"));
            this.lastNameInput.setText(savedInstanceState.getString("com.zenvalio.app.EXTRA_LAST_NAME"));
            this.emailInput.setText(savedInstanceState.getString("com.zenvalio.app.EXTRA_EMAIL"));
            this.passwordInput.setText(savedInstanceState.getString("com.zenvalio.app.EXTRA_PASSWORD"));
            this.facebookToken = savedInstanceState.getString("com.zenvalio.SignUpActivity.EXTRA_FACEBOOK_TOKEN");
            this.googleToken = savedInstanceState.getString("com.zenvalio.SignUpActivity.EXTRA_GOOGLE_TOKEN");
            this.elementsDisabled = savedInstanceState.getBoolean("com.zenvalio.SignUpActivity.EXTRA_ELEMENTS_DISABLED");
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                String firstName, lastName, email;
                this.facebookToken = intent.getStringExtra("com.zenvalio.SignUpActivity.EXTRA_FACEBOOK_TOKEN");
                this.googleToken = intent.getStringExtra("com.zenvalio.SignUpActivity.EXTRA_GOOGLE_TOKEN");
                firstName = intent.getStringExtra("com.zenvalio.app.EXTRA_FIRST_NAME");
                lastName = intent.getStringExtra("com.zenvalio.app.EXTRA_LAST_NAME");
                email = intent.getStringExtra("com.zenvalio.app.EXTRA_EMAIL");
                if (firstName != null) {
                    this.firstNameInput.setText(firstName);
                }
                if (lastName != null) {
                    this.lastNameInput.setText(lastName);
                }
                // A non-null email, even if empty, locks the field: it is treated as coming from a
                // social login.
                if (email != null) {
                    this.emailInput.setText(email);
                    this.elementsDisabled = true;
                }
            }
            // With a social token the sign-in data is usually prefilled, so focus goes to the
            // password; otherwise the email field gets it.
            if (this.facebookToken != null || this.googleToken != null) {
                this.passwordInput.requestFocus();
            } else {
                this.emailInput.requestFocus();
            }
        }

        // Runs for both the restored path and the fresh path, so the lock and the edit icon always
        // match elementsDisabled.
        if (this.elementsDisabled) {
            this.emailInput.setEnabled(false);
            editIcon.setVisibility(View.VISIBLE);
        }

        Toolbar toolbar = findViewById(R.id.toolbar_v7);
        this.setSupportActionBar(toolbar);
        int title = R.string.title_activity_signup;
        // When both tokens are set, the Facebook title wins.
        if (this.facebookToken != null) {
            title = R.string.title_activity_signup_with_facebook;
        } else if (this.googleToken != null) {
            title = R.string.title_activity_signup_with_google;
        }
        this.getSupportActionBar().z(title);
        java.util.Objects.requireNonNull(this.getSupportActionBar()).v(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the presenter and closes the install-referrer connection opened in onCreate.
        this.presenter.destroy();
        this.referrerClient.endConnection();
    }

    @Override
    public void onInvalidToken() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation clears the session like onBackPressed, but finishes directly rather than
        // through the back handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                // UP dalla registrazione manuale -> torna alla scelta login/registrazione
                this.clearSessionState();
                this.finish();
                this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.presenter.pause();
    }

    @Override
    public void onRequestError(int requestType, Bundle params, String message) {
        // The loading dialog is dismissed first so that the error dialog does not appear while it
        // is still showing.
        this.dismissLoadingDialog();
        this.showErrorDialog(message);
    }

    @Override
    public void onRequestSuccess(int requestType, Bundle result) {
        // A type-100 result carries the user info parcel. On success the loading dialog stays up;
        // the failure branch is the only place it is dismissed here.
        if (requestType == 100) {
            UserInfo userInfo = result.getParcelable("com.zenvalio.app.EXTRA_USER_INFO");
            if (userInfo != null) {
                this.presenter.saveUserInfo(userInfo);

                //AnalyticsTracker
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
                firebaseAnalytics.logEvent("sign_up", new Bundle());
            } else {
                this.dismissLoadingDialog();
                this.showErrorResId(R.string.error_user_signup, Toast.LENGTH_SHORT);
            }
        } else if (requestType == 20) {
            // Only the presence of an auth token in the SessionManager singleton decides between
            // opening the tour and showing a login error.
            if (SessionManager.getInstance().getAuthToken() != null) {
                this.openTour();
            } else {
                this.dismissLoadingDialog();
                this.showErrorResId(R.string.error_user_login, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.presenter.resume();

        //AnalyticsTracker
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "signup");
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "SignupActivity");
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Names, email and password are saved as typed, untrimmed; onCreate reads them back with
        // the same keys.
        state.putString("com.zenvalio.app.EXTRA_FIRST_NAME", this.firstNameInput.getText().toString());
        state.putString("com.zenvalio.app.EXTRA_LAST_NAME", this.lastNameInput.getText().toString());
        state.putString("com.zenvalio.app.EXTRA_EMAIL", this.emailInput.getText().toString());
        state.putString("com.zenvalio.app.EXTRA_PASSWORD", this.passwordInput.getText().toString());
        state.putString("com.zenvalio.SignUpActivity.EXTRA_FACEBOOK_TOKEN", this.facebookToken);
        state.putString("com.zenvalio.SignUpActivity.EXTRA_GOOGLE_TOKEN", this.googleToken);
        state.putBoolean("com.zenvalio.SignUpActivity.EXTRA_ELEMENTS_DISABLED", this.elementsDisabled);
    }

    private void showFacebookLoading() {
        // Called for every form submission, whatever the token state.
        this.loadingDialog = LoadingDialogs.newInstance(-1, this.getResources().getString(R.string.progress_dialog_loading_message_generic), true);
        loadingDialog.show(getFragmentManager(), "facebook_loading_dialog");
    }

    public void showErrorDialog(String message) {
        this.showDialog(null, message, "OK", null);
    }

    private void openTour() {
        Intent intent = new Intent(this, TourActivity.class);
        // CLEAR_TOP plus finish leaves this screen off the back stack once the tour opens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
        finish();
    }

    /**
     * Any exception while building or showing the dialog is swallowed, and then nothing is shown.
     * The icon is never attached to the dialog; a non-null icon only makes the positive button
     * bold.
     */
    public void showDialog(String title, String message, String positiveButtonText, final Drawable icon) {
        try {
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            if (title != null) {
                alertDialog.setTitle(title);
            }
            alertDialog.setMessage(message);

            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveButtonText,
                    (dialog, which) -> dismissDialog(dialog, which));

            if (icon != null) {
                alertDialog.setOnShowListener(dialog -> boldPositiveButton(alertDialog, dialog));
            }

            alertDialog.show();
        } catch (Exception ignored) {
        }
    }

    private void submitSignup(String firstName, String lastName, String email, String password, String facebookToken, String googleToken) {
        // The fifth argument is always null. The referrer is read from the field at call time.
        this.presenter.signup(firstName, lastName, email, password, null, facebookToken, googleToken, this.referrer);
    }

    public void showErrorResId(int data, int dur) {
        // dur receives Toast.LENGTH_* constants from every caller here, and they are passed
        // through unchanged.
        this.showSnackbar(this.getString(data), dur);
    }

    public void showSnackbar(String message, int dur) {
        SnackbarHelper.make(this, 0, this.findViewById(R.id.coordinator_layout), message, dur).Y();
    }

    /**
     * Hides the keyboard for whichever field has focus, then validates in a fixed order and shows
     * only the first failing message: required fields, password length, terms checkbox,
     * connectivity. For example, a password typed as "  abc1234 " trims to 7 characters and fails
     * the length check of at least 8.
     */
    public void signup(View v) {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (this.firstNameInput.isFocused()) {
            imm.hideSoftInputFromWindow(this.firstNameInput.getWindowToken(), 0);
        } else if (this.lastNameInput.isFocused()) {
            imm.hideSoftInputFromWindow(this.lastNameInput.getWindowToken(), 0);
        } else if (this.emailInput.isFocused()) {
            imm.hideSoftInputFromWindow(this.emailInput.getWindowToken(), 0);
        } else if (this.passwordInput.isFocused()) {
            imm.hideSoftInputFromWindow(this.passwordInput.getWindowToken(), 0);
        }
        String password, email;
        // The password and email are trimmed, and blank text becomes null, so whitespace-only
        // input counts as empty.
        password = this.passwordInput.getText() != null ? (this.passwordInput.getText().toString().trim().length() != 0 ? this.passwordInput.getText().toString().trim() : null) : null;
        email = this.emailInput.getText() != null ? (this.emailInput.getText().toString().trim().length() != 0 ? this.emailInput.getText().toString().trim() : null) : null;
        // Names are checked in trimmed form, so a name of only spaces is rejected.
        if (this.firstNameInput.getText() == null || this.firstNameInput.getText().toString().trim().length() == 0 ||
                this.lastNameInput.getText() == null || this.lastNameInput.getText().toString().trim().length() == 0 ||
                email == null) {
            this.showErrorResId(R.string.error_not_all_fields_filled, Toast.LENGTH_SHORT);
        } else if (password == null || password.length() < 8) {
            this.showErrorResId(R.string.error_password_invalid_length, Toast.LENGTH_SHORT);
        } else if (!this.termsCheckBox.isChecked()) {
            this.showErrorResId(R.string.error_user_terms_not_accepted, Toast.LENGTH_SHORT);
        } else if (!this.isNetworkAvailable()) {
            this.showErrorResId(R.string.error_no_internet_connection, Toast.LENGTH_SHORT);
        } else {
            this.showFacebookLoading();
            // Names are sent exactly as typed, untrimmed. The email and password arguments are
            // the trimmed copies.
            this.submitSignup(this.firstNameInput.getText().toString(), this.lastNameInput.getText().toString(),
                    email, password, this.facebookToken, this.googleToken);
        }
    }

    private void clearSessionState() {
        // Shared by the back and Up paths, so leaving this screen either way clears the session.
        SessionManager.getInstance().clearSession();
    }

}
