package com.zenvalio.features.goPremium;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import app.api2.PremiumCallback;

import app.data.repository.DatabaseManager;

import base.BaseActivity;

import com.zenvalio.R;
import com.zenvalio.core.datamodel.UserInfo;

import java.util.Iterator;
import java.util.List;

/**
 * Returns the current user info to the caller when closed with Back. Premium results arrive
 * through PremiumCallback.
 */
public class GoPremiumActivity extends BaseActivity implements PremiumCallback {
    /**
     * Request code this screen answers to. Callbacks carrying any other code are ignored.
     */
    private static final int SERVICE_PREMIUM = 330;

    private UserInfo userInfo;
    private WebView webView;
    private View loadingView;
    private List products;
    private boolean yearlyPlan = false;

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void showMessageDialog(final String msg) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage(msg);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", GoPremiumActivity::dismissErrorDialog);
        alertDialog.show();
    }

    public void promptPremium() {
        // Only users that already have premium are handled here
        if(!userInfo.premium) {
            throw new NullPointerException();
        }
        showPremiumDialog();
    }

    /**
     * Hands the possibly updated userInfo back under the EXTRA_USER_INFO key with RESULT_OK, then
     * closes.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("com.zenvalio.app.EXTRA_USER_INFO", userInfo);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finishWithResult();
    }

    /**
     * Stores and persists the premium flag before choosing the view. Every view change goes
     * through runOnUiThread, so this callback need not run on the main thread.
     */
    @Override
    public void onNotification(int requestCode, Bundle bundle) {
        if(requestCode != SERVICE_PREMIUM)
            return;

        // A bundle without a "premium" key reads as false.
        userInfo.premium = bundle.getBoolean("premium");
        DatabaseManager.getInstance().updateUserAsync(userInfo);

        if(userInfo.premium) {
            runOnUiThread(this::reloadWebView);
        } else {
            verifyProducts();
        }
    }

    @Override
    public void onEvent(int requestCode, Bundle bundle, String err) {
        if(requestCode != SERVICE_PREMIUM)
            return;

        runOnUiThread(() -> showErrorState(err));
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Without a product list there is nothing to verify, and the screen stays as it is.
     */
    private void verifyProducts() {
        if(products == null)
            return;

        runOnUiThread(this::handleProducts);
    }

    /**
     * An empty product list leads straight to the success view.
     */
    private void handleProducts() {
        Iterator iterator = products.iterator();
        if(iterator.hasNext()) {
            iterator.next();
            // The product list is never filled, so any entry is an error
            throw new NullPointerException();
        }

        showSuccessOnUiThread();
    }

    private void showSuccessOnUiThread() {
        runOnUiThread(this::showSuccessView);
    }

    private void showSuccessView() {
        loadingView.setVisibility(View.GONE);
        findViewById(R.id.goPremiumSuccessHolder).setVisibility(View.VISIBLE);
    }

    private void showErrorState(final String msg) {
        loadingView.setVisibility(View.GONE);
        findViewById(yearlyPlan ? R.id.yearlyError : R.id.monthlyError).setVisibility(View.VISIBLE);

        showMessageDialog(msg);
    }

    /**
     * Loading is hidden and the web view revealed before the page reloads.
     */
    private void reloadWebView() {
        loadingView.setVisibility(View.GONE);
        findViewById(R.id.goPremiumWeb).setVisibility(View.VISIBLE);

        webView.reload();
    }

    /**
     * Dialog buttons exist only once the dialog is shown, so bolding happens in the show listener.
     */
    private void showPremiumDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getString(2132018172));
        alertDialog.setMessage(getString(2132018170));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", GoPremiumActivity::dismissOkDialog);
        alertDialog.setOnShowListener(dialogInterface -> boldPositiveButton(alertDialog, dialogInterface));

        alertDialog.show();
    }

    private static void boldPositiveButton(final AlertDialog alertDialog, final DialogInterface dialogInterface) {
        Button btn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btn.setTypeface(btn.getTypeface(), Typeface.BOLD);
    }

    private static void dismissOkDialog(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
    private static void dismissErrorDialog(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }

    /**
     * The yearly and monthly buttons behave identically here: both lead only to the premium
     * dialog.
     */
    public void subscribeYearly(View v) {
        // Only users that already have premium are handled here
        if(!userInfo.premium) {
            throw new NullPointerException();
        }
        showPremiumDialog();
    }

    public void subscribeMonthly(View v) {
        // Only users that already have premium are handled here
        if(!userInfo.premium) {
            throw new NullPointerException();
        }
        showPremiumDialog();
    }

    /**
     * Restore follows the same path and precondition as promptPremium.
     */
    public void restorePremium(View v) {
        promptPremium();
    }
}
