/*
 * Menu screen that reads the user's UserInfo from its start intent in onCreate, shows a plan name
 * based on the premium flag, and sends each menu tap to an in-app WebViewLauncher page, another
 * activity, an external app via ACTION_VIEW, or logout. The userInfo set in onCreate is read later
 * by openUri for the web token, by menuGoPremium as a forwarded extra, and by onActivityResult for
 * the user id, so those paths rely on onCreate having run. Logout, from the menu or from the
 * NetworkManager invalid-token callback, clears the session and restarts the app at MainActivity.
 * onResume logs a Firebase Analytics screen view each time the screen comes back to the
 * foreground.
 */
package com.zenvalio.app;

import session.SessionManager;

import network.NetworkManager;
import network.ApiResponseListener;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.zenvalio.app.webView.WebViewLauncher;
import com.zenvalio.datamodel.UserInfo;
import com.zenvalio.settings.SettingsActivity;
import com.zenvalio.util.SocialLinks;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Objects;

import account.AccountSession;

/**
 * Menu screen. It must be started with a UserInfo extra under
 * "com.zenvalio.app.EXTRA_USER_INFO", and onCreate throws without it.
 */
public class MenuActivity extends BaseActivity implements ApiResponseListener
{
    /**
     * Parcelable user data from the start intent. It is null until onCreate runs.
     */
    private UserInfo userInfo;
    /**
     * Created in onCreate with this activity as its listener, so its callbacks arrive in
     * onInvalidToken, onRequestError and onRequestSuccess. onDestroy calls cancelRequests on it.
     */
    private NetworkManager requestHelper;

    /**
     * Shared exit path for the logout button, the confirmation dialog and onInvalidToken. The
     * session is cleared before the restart, so MainActivity starts without the old session.
     */
    public void logoutToMain()
    {
        // Clear the stored session
        SessionManager.getInstance().clearSession();

        // Restart app at main activity
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity in the current task, this menu
        // included. Back from MainActivity therefore cannot return to a logged-out menu.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Parses the string, then leaves all opening and token handling to openUri.
     */
    public void openUrl(String url, boolean appendWebToken)
    {
        Uri uri = Uri.parse(url);
        openUri(uri, appendWebToken);
    }

    /**
     * Opens the URI in whichever app handles ACTION_VIEW and can tag it with the user's web token
     * first. With appendWebToken true it needs the userInfo set in onCreate.
     */
    public void openUri(Uri uri, boolean appendWebToken)
    {
        Uri target = uri;

        if(appendWebToken)
        {
            target = uri.buildUpon().appendQueryParameter("_wlac", userInfo.webToken).build();
        }

        final Intent intent = new Intent(Intent.ACTION_VIEW, target);

        try
        {
            // ActivityNotFoundException is thrown when no installed app handles the intent. It is
            // caught and shown as a toast instead of crashing the menu.
            startActivity(intent);
        } catch(ActivityNotFoundException e)
        {
            // No app can open the link
            showToast(getString(R.string.error_no_browser), Toast.LENGTH_SHORT);
        }
    }


    ///////////////////////////////////////////////////////////////
    ///////////////// CLICK HANDLER METHODS ///////////////////////
    ///////////////////////////////////////////////////////////////

    public void menuAccountSettingsClicked(View view)
    {
        // The second LoadMode argument, 19, is one of the two values onActivityResult reacts to by
        // resetting the stored drawer value.
        WebViewLauncher.LoadMode mode = new WebViewLauncher.LoadMode(true, 19);
        mode.setTitle(getString(R.string.menu_edit_profile));
        mode.setActionButton();

        WebViewLauncher wvl = new WebViewLauncher(this, "https://tripjournal.example/account?no-button=1");
        wvl.launch(mode);
    }

    public void menuAppSettingsClicked(View view)
    {
        Intent i = new Intent(this, SettingsActivity.class);
        startActivity(i);
    }

    public void menuBookmarksClicked(View view)
    {
        WebViewLauncher.LoadMode mode = WebViewLauncher.LoadMode.defaultMode();
        mode.setTitle(getString(R.string.menu_bucket_list));
        mode.setBackButton();

        WebViewLauncher wvl = new WebViewLauncher(this, "https://tripjournal.example/bucket-list");
        wvl.launch(mode);
    }

    public void menuChangePasswordClicked(View view)
    {
        WebViewLauncher.LoadMode mode = WebViewLauncher.LoadMode.defaultMode();
        mode.setTitle(getString(R.string.menu_change_password));
        mode.setActionButton();

        WebViewLauncher wvl = new WebViewLauncher(this, "https://tripjournal.example/account/password?no-button=1");
        wvl.launch(mode);
    }

    public void menuCloseFriendsClicked(View view)
    {
        WebViewLauncher.LoadMode mode = WebViewLauncher.LoadMode.defaultMode();
        mode.setTitle(getString(R.string.menu_close_friends));

        WebViewLauncher wvl = new WebViewLauncher(this, "https://tripjournal.example/account/close-friends");
        wvl.launch(mode);
    }

    public void menuFacebookClicked(View view)
    {
        SocialLinks.openFacebook(this, "tripjournal");
    }

    public void menuGoPremium(View view)
    {
        Intent i = new Intent(this, GoPremiumActivity.class);
        // Forwards the same UserInfo under the same extra key this screen requires.
        // onActivityResult does not check request code 1122, so that result changes nothing here.
        i.putExtra("com.zenvalio.app.EXTRA_USER_INFO", userInfo);
        startActivityForResult(i, 1122);
    }

    public void menuHelpClicked(View view)
    {
        // Passes false, so the help page opens in an external app without the web token.
        openUrl("https://support.tripjournal.example", false);
    }

    public void menuImprintClicked(View view)
    {
        WebViewLauncher.LoadMode mode = WebViewLauncher.LoadMode.createFullScreen();

        WebViewLauncher wvl = new WebViewLauncher(this, "https://tripjournal.example/legal-notice");
        wvl.launch(mode);
    }

    public void menuInstagramClicked(View view)
    {
        SocialLinks.openInstagram(this, "tripjournalapp");
    }

    public void menuInviteFriendsClicked(View view)
    {
        WebViewLauncher.LoadMode mode = WebViewLauncher.LoadMode.defaultMode();
        mode.setTitle(getString(R.string.menu_invite_friends));

        WebViewLauncher wvl = new WebViewLauncher(this, "https://tripjournal.example/find-friends/invite");
        wvl.launch(mode);
    }

    public void menuLogoutClicked(View view)
    {
        // Ask for confirmation before logging out
        if(AccountSession.getInstance().hasPendingChanges())
        {
            // The dialog is created before its buttons are set, so the show listener below can
            // reach the built button.
            AlertDialog dialog = new AlertDialog.Builder(this).create();

            dialog.setMessage(getString(R.string.prompt_logout_sure));

            // The positive button dismisses and logs out. The negative button only dismisses, so
            // the session stays.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.logout), this::onLogoutConfirmed);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), MenuActivity::dismissDialog);
            // AlertDialog buttons exist only once the dialog is shown, so styling waits for the
            // show callback. Calling getButton earlier would return null.
            dialog.setOnShowListener((DialogInterface d) -> MenuActivity.this.styleLogoutButton(dialog, d));

            dialog.show();
        }
        else
        {
            // Nothing is pending, so logout happens at once without a prompt.
            logoutToMain();
        }
    }

    private void onLogoutConfirmed(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        logoutToMain();
    }

    private static void dismissDialog(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }

    /**
     * Makes the confirm button bold on a rounded primary background. It reads the button from the
     * captured AlertDialog reference.
     */
    private void styleLogoutButton(AlertDialog dialog, DialogInterface d)
    {
        Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        b.setTypeface(b.getTypeface(), Typeface.BOLD);
        b.setBackground(ContextCompat.getDrawable(MenuActivity.this, R.drawable.rounded_foreground_primary_15dp));
    }

    public void menuMyBooksClicked(View view)
    {
        WebViewLauncher.LoadMode mode = WebViewLauncher.LoadMode.defaultMode();
        mode.setTitle(getString(R.string.menu_my_books));

        WebViewLauncher wvl = new WebViewLauncher(this, "https://tripjournal.example/account/orders");
        wvl.launch(mode);
    }

    public void menuNotificationSettingsClicked(View view)
    {
        WebViewLauncher.LoadMode mode = WebViewLauncher.LoadMode.defaultMode();
        mode.setTitle(getString(R.string.notification_settings_title));

        WebViewLauncher wvl = new WebViewLauncher(this, "https://tripjournal.example/account/notifications");
        wvl.launch(mode);
    }

    public void menuPlacesToolClicked(View view)
    {
        // 17 is the other value onActivityResult checks. This is the only menu page opened through
        // launchForResult rather than launch.
        WebViewLauncher.LoadMode mode = new WebViewLauncher.LoadMode(true, 17);
        mode.setTitle(getString(R.string.more_places_title));

        WebViewLauncher wvl = new WebViewLauncher(this, "https://tripjournal.example/complete-your-places");
        wvl.launchForResult(mode);
    }

    public void menuPrivacyPolicyClicked(View view)
    {
        WebViewLauncher.LoadMode mode = WebViewLauncher.LoadMode.createFullScreen();
        mode.setTitle(getString(R.string.privacy_policy));

        WebViewLauncher wvl = new WebViewLauncher(this, "https://tripjournal.example/privacy");
        wvl.launch(mode);
    }

    public void menuPrivacySettingsClicked(View view)
    {
        WebViewLauncher.LoadMode mode = WebViewLauncher.LoadMode.defaultMode();
        mode.setTitle(getString(R.string.privacy_settings));

        WebViewLauncher wvl = new WebViewLauncher(this, "https://tripjournal.example/account/privacy");
        wvl.launch(mode);
    }

    public void menuRateUsClicked(View view)
    {
        try
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
        }
        catch (android.content.ActivityNotFoundException anfe)
        {
            // With no store app installed, the same listing opens through the web store URL.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
        }
    }

    public void menuTermsConditionsClicked(View view)
    {
        WebViewLauncher.LoadMode mode = WebViewLauncher.LoadMode.createFullScreen();
        mode.setTitle(getString(R.string.menu_terms));

        WebViewLauncher wvl = new WebViewLauncher(this, "https://tripjournal.example/terms");
        wvl.launch(mode);
    }

    public void menuTravelbookClicked(View view)
    {
        WebViewLauncher wvl = new WebViewLauncher(this, "https://tripjournal.example/travelbook");
        wvl.launch(WebViewLauncher.LoadMode.defaultMode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Reset the drawer's last user request time
        if(requestCode == 17 || requestCode == 19)
        {
            // The key is made per user by appending userId. For user 42 it ends in
            // SHARED_PREF_LAST_USER_REQUEST.42, so writing 0 clears only that user's value.
            // apply() writes asynchronously.
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor spe = sp.edit();
            final String key = "com.zenvalio.app.DrawerFragment.SHARED_PREF_LAST_USER_REQUEST." + userInfo.userId;
            spe.putLong(key, 0L);
            spe.apply();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        Toolbar toolbar = findViewById(R.id.toolbar_top);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // Throws if the toolbar did not become an action bar. The up arrow enabled next is handled
        // in onOptionsItemSelected.
        Objects.requireNonNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);

        TextView tv = findViewById(R.id.menu_version_author_company);
        tv.setText("Version 8.3.3");

        Bundle extras = getIntent().getExtras();
        // Throws NullPointerException when the activity starts without extras. This enforces the
        // extra the class comment requires.
        Objects.requireNonNull(extras);
        userInfo = extras.getParcelable("com.zenvalio.app.EXTRA_USER_INFO");

        // The activity serves as both the Context and the ApiResponseListener.
        requestHelper = new NetworkManager(this, this);

        // Hide restore purchases button
        findViewById(R.id.menu_restorePurchases).setVisibility(View.GONE);

        // Set plan title based on premium status
        TextView planNameView = findViewById(R.id.menu_premiumModule_planName);
        // Premium users see the plus plan title. Everyone else sees the basic title.
        int planName = userInfo.premium ? R.string.upsell_title_plus : R.string.plan_basic_title;
        planNameView.setText(planName);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The NetworkManager is told to cancel its requests when this screen is destroyed.
        requestHelper.cancelRequests();
    }

    @Override
    public void onInvalidToken()
    {
        // A rejected token ends the session the same way as the logout button, but with no prompt.
        logoutToMain();
    }

    /**
     * Request errors and successes have no effect on this screen. Only onInvalidToken acts.
     */
    @Override
    public void onRequestError(int identifier, Bundle extras, String message)
    {

    }

    @Override
    public void onRequestSuccess(int identifier, Bundle extras)
    {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar up arrow only closes the menu. Returning false leaves the item marked as not
        // consumed.
        if(item.getItemId() == android.R.id.home)
        {
            finish();
        }

        return false;
    }

    @Override
    public void onResume()
    {
            super.onResume();

            // This runs on every resume, so returning from any sub-screen logs another screen_view
            // with name menu and class MenuActivity.
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "menu");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "MenuActivity");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }
}
