/*
 * Offers three ways to start account creation: email, Facebook and Google. Each one ends by
 * opening SignupActivity with whatever names, email and token it gathered. The Facebook path goes
 * through LoginManager, with results delivered by forwarding onActivityResult into the
 * CallbackManager, followed by a Graph "me" request for email and names. The Google path runs
 * through an activity-result launcher and reads the signed-in account. Both social paths check
 * connectivity and post the launch 250 ms later on a Handler. onResume closes this screen as soon
 * as the session holds an auth token.
 */
package com.zenvalio.app;

import session.SessionManager;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.zenvalio.util.SnackbarHelper;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import f.h_2;

import org.json.JSONObject;

public class SignupChooserActivity extends BaseActivity {
    private DialogFragment loadingDialog;

    /**
     * Created in onCreate before the Facebook callback is registered. onActivityResult must feed
     * it, or the callback never fires.
     */
    private CallbackManager callbackManager;
    /**
     * Built at the end of onCreate from the options holding the web client id; googleLogin needs
     * it to be non-null.
     */
    private GoogleSignInClient googleSignInClient;
    /**
     * Registered during construction, because the activity-result API requires registration before
     * the activity starts. Results are routed to onGoogleSignInResult.
     */
    e.b_2 googleSignInLauncher = registerForActivityResult(
            new h_2(),
            this::onGoogleSignInResult
    );

    /**
     * Skips the dismiss while the activity is finishing or destroyed, and swallows any
     * IllegalStateException from dismiss.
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
     * A failed sign-in makes getResult throw the caught exception type, which leads to the error
     * dialog. With no network, a snackbar is shown and SignupActivity is not opened.
     */
    private void handleGoogleSignInTask(k7.l_2<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(B6.b_2.class);
            if (this.isNetworkAvailable()) {
                // The no-argument Handler posts to the current thread's looper, so the launch runs
                // 250 ms later outside this try block.
                new Handler().postDelayed(() -> SignupChooserActivity.this.launchSignupWithGoogleAccount(account), 250L);
            } else {
                this.showErrorResId(R.string.error_no_internet_connection, Toast.LENGTH_SHORT);
            }
        } catch (B6.b_2 ignored) {
            this.dismissLoadingDialog();
            this.showErrorDialog(this.getString(R.string.error_signup_with_google));
        }
    }

    private static void dismissDialog(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }

    private static void boldPositiveButton(AlertDialog alertDialog, DialogInterface dialog) {
        TextView positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Typeface boldTypeface = positiveButton.getTypeface();
        positiveButton.setTypeface(boldTypeface, Typeface.BOLD);
    }

    private void launchSignupWithGoogleAccount(GoogleSignInAccount account) {
        // The four account values become the first name, last name and email, plus the id, which
        // is passed in the Google-token position; the Facebook token is null.
        String email = account.Z();
        String firstName = account.F0();
        String lastName = account.B0();
        String id = account.d1();
        this.launchSignupActivity(firstName, lastName, email, null, id);
    }

    private void onGoogleSignInResult(ActivityResult result) {
        // A cancelled or failed sign-in activity, or one with no data, returns silently and leaves
        // the user on this screen.
        if (result.getResultCode() != RESULT_OK) {
            return;
        }

        Intent data = result.getData();
        if (data == null) {
            return;
        }

        k7.l_2<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        handleGoogleSignInTask(task);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the Facebook SDK; the null check covers results arriving before
        // onCreate has created the manager.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Null arguments become absent extras. SignupActivity then leaves those fields empty and, with
     * no email, does not lock the email field.
     */
    private void launchSignupActivity(String firstName, String lastName, String email, String facebookToken, String googleToken) {
        Intent intent = new Intent(this, SignupActivity.class);
        intent.putExtra("com.zenvalio.app.EXTRA_FIRST_NAME", firstName);
        intent.putExtra("com.zenvalio.app.EXTRA_LAST_NAME", lastName);
        intent.putExtra("com.zenvalio.app.EXTRA_EMAIL", email);
        intent.putExtra("com.zenvalio.SignUpActivity.EXTRA_FACEBOOK_TOKEN", facebookToken);
        intent.putExtra("com.zenvalio.SignUpActivity.EXTRA_GOOGLE_TOKEN", googleToken);
        this.startActivity(intent);
        // overridePendingTransition: permette di sovrascrivere l'animazione standard tra due Activity.
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }



    public void showErrorResId(int data, int dur) {
        // Resolves the string resource and shows it as a snackbar for the given duration.
        this.showSnackbar(this.getString(data), dur);
    }

    public void showSnackbar(String message, int dur) {
        SnackbarHelper.make(this, 0, this.findViewById(R.id.coordinator_layout), message, dur).Y();
    }

    public void showErrorDialog(String message) {
        this.showDialog(null, message, "OK", null);
    }

    /**
     * Any exception while building or showing the dialog is swallowed. The icon only switches the
     * positive button to bold and is not attached to the dialog.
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

    /**
     * Returns false when the connectivity service is unavailable, when there is no active network,
     * or when the active network is not connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void emailLogin(View v) {
        // All nulls open a blank form with the default title and focus on the email field.
        this.launchSignupActivity(null, null, null, null, null);
    }

    public void facebookLogin(View v) {
        // Uses the permission list shared with SignupActivity. The outcome arrives through
        // onActivityResult and then the callback registered in onCreate.
        LoginManager.getInstance().logInWithReadPermissions(this, SignupActivity.facebookPermissions);
    }

    public void googleLogin(View v) {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        // The launcher delivers the outcome to onGoogleSignInResult.
        googleSignInLauncher.b(signInIntent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_signup_chooser);

        Toolbar toolbar =  findViewById(R.id.toolbar_v7);
        this.setSupportActionBar(toolbar);
        java.util.Objects.requireNonNull(this.getSupportActionBar()).v(true);

        this.callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(this.callbackManager,
                new FacebookCallback<LoginResult>() {
                    private void launchSignupWithProfile(JSONObject profile, String token) {
                        // optString returns an empty string, not null, for a missing field.
                        String email = profile.optString("email");
                        String firstName = profile.optString("first_name");
                        String lastName = profile.optString("last_name");
                        SignupChooserActivity.this.launchSignupActivity(firstName, lastName, email, token, null);
                    }

                    private void onProfileLoaded(String token, JSONObject profile, GraphResponse response) {
                        // A null profile means the Graph request returned no object, so an error
                        // dialog is shown and the signup screen is not opened.
                        if (profile == null) {
                            // Richiesta del profilo fallita -> alert
                            SignupChooserActivity.this.dismissLoadingDialog();
                            SignupChooserActivity.this.showErrorDialog(SignupChooserActivity.this.getString(R.string.error_signup_with_facebook));
                            return;
                        }
                        try {
                            // The try only covers scheduling; an exception thrown later inside
                            // launchSignupWithProfile is not caught here.
                            new Handler().postDelayed(() -> launchSignupWithProfile(profile, token), 250L);
                        } catch (Exception e) {
                            SignupChooserActivity.this.dismissLoadingDialog();
                            SignupChooserActivity.this.showErrorDialog(SignupChooserActivity.this.getString(R.string.error_signup_with_facebook));
                        }
                    }

                    // Checks in order: whether the email permission was granted, then
                    // connectivity, then sends an asynchronous Graph request whose fields
                    // parameter asks only for email and names. Any exception clears the SDK's
                    // current access token and is recorded to Crashlytics.
                    public void handleLoginResult(final LoginResult loginResult) {
                        try {
                            if (!loginResult.getRecentlyGrantedPermissions().contains("email")) {
                                // Utente non ha concesso email -> informare
                                SignupChooserActivity.this.showErrorDialog(SignupChooserActivity.this.getString(R.string.error_facebook_session_missing_email));
                                return;
                            }

                            if (!SignupChooserActivity.this.isNetworkAvailable()) {
                                SignupChooserActivity.this.showErrorResId(R.string.error_no_internet_connection, Toast.LENGTH_SHORT);
                                return;
                            }

                            String token = loginResult.getAccessToken().getToken();
                            GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                                    (profile, response) -> onProfileLoaded(token, profile, response));
                            Bundle parameters = new Bundle();
                            parameters.putString("fields", "email,first_name,last_name");
                            request.setParameters(parameters);
                            request.executeAsync();
                        } catch (Exception e) {
                            SignupChooserActivity.this.dismissLoadingDialog();
                            SignupChooserActivity.this.showErrorDialog(SignupChooserActivity.this.getString(R.string.error_signup_with_facebook));
                            AccessToken.setCurrentAccessToken(null);
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }

                    @Override
                    public void onCancel() {
                        // FB signup cancellato -> resta in chooser
                    }

                    @Override
                    public void onError(FacebookException error) {
                        // FB signup errore -> alert -> resta in chooser
                        SignupChooserActivity.this.dismissLoadingDialog();
                        SignupChooserActivity.this.showErrorDialog(SignupChooserActivity.this.getString(R.string.error_signup_with_facebook));
                        // Clears the SDK's current token, as the exception path in
                        // handleLoginResult does.
                        AccessToken.setCurrentAccessToken(null);
                    }

                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        handleLoginResult(loginResult);
                    }
                });

        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.A)
                .d(this.getString(R.string.google_web_client_id))
                .b()
                .build();
        // googleLogin reads this client; the launcher it calls was already registered at field
        // initialisation.
        this.googleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Unlike SignupActivity's Up handling, this does not clear the session before
            // finishing.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Closing here returns before the analytics call, so no screen view is logged for an
        // already-authenticated user.
        if (SessionManager.getInstance().getAuthToken() != null) {
            // Utente già autenticato -> chiude la scelta di registrazione
            finish();
            return;
        }

        //AnalyticsTracker
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "signup_chooser");
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "SignupChooserActivity");
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(SignupChooserActivity.this);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

}
