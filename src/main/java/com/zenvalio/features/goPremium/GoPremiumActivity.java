/*
 * Runs the premium screen from pricing to the server's verdict. onCreate loads the web page,
 * connects the billing client and queries both plans; the result lands in products, and
 * verifyProducts passes it to handleProducts, which fills monthlyProduct and yearlyProduct and
 * shows the prices. The plan buttons start Play's purchase flow through launchPurchase, whose
 * outcome comes back in onPurchasesUpdated, while restorePremium reaches onPurchaseHistory; both
 * feed handlePurchase. userInfo is the shared state: its premium flag gates the buttons and the
 * restore, onNotification overwrites it, and finishWithResult returns it.
 */
package com.zenvalio.features.goPremium;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;

import app.api2.PremiumCallback;
import app.api2.ZenvaLioApi;

import app.data.repository.DatabaseManager;

import base.BaseActivity;

import com.zenvalio.R;
import com.zenvalio.core.datamodel.UserInfo;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Shows the premium web page and sells the monthly and yearly subscriptions through Google Play
 * Billing. A purchase is acknowledged and then sent to the server; only the server's answer sets
 * the premium flag. Returns the current user info to the caller when closed with Back. Premium
 * results arrive through PremiumCallback.
 */
public class GoPremiumActivity extends BaseActivity implements PremiumCallback {
    /**
     * Request code for premium server calls; onNotification and onEvent ignore any other code.
     */
    private static final int SERVICE_PREMIUM = 330;

    /**
     * Comes from the launching intent. Its premium flag blocks new purchases, is overwritten by
     * the server's answer and is handed back by finishWithResult.
     */
    private UserInfo userInfo;
    private WebView webView;
    private View loadingView;
    /**
     * Null until the product details query answers; verifyProducts does nothing while it is null.
     */
    private List<ProductDetails> products;
    /**
     * Records which plan the last purchase attempt was for; showErrorState uses it to reveal that
     * plan's error view.
     */
    private boolean yearlyPlan = false;

    private ZenvaLioApi premiumHelper;
    private BillingClient billingClient;
    /**
     * Set by handleProducts only for a product with a first pricing phase; launchPurchase buys
     * from these two fields.
     */
    private ProductDetails monthlyProduct;
    private ProductDetails yearlyProduct;
    private PurchasesResponseListener purchaseListener;

    @Override
    public void onDestroy() {
        // Ends the billing connection before the WebView is destroyed.
        if (billingClient != null) {
            billingClient.endConnection();
        }
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_go_premium);

        Toolbar toolbar = findViewById(R.id.goPremiumToolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // The intent must carry extras; without them requireNonNull throws here.
        Bundle extras = Objects.requireNonNull(getIntent().getExtras());
        userInfo = extras.getParcelable("com.zenvalio.app.EXTRA_USER_INFO");

        premiumHelper = new ZenvaLioApi(this, this);

        loadingView = findViewById(R.id.goPremiumLoading);
        // The spinner stays up until pricing, an unavailable billing result or a server answer
        // replaces it.
        loadingView.setVisibility(View.VISIBLE);

        webView = findViewById(R.id.goPremiumWeb);
        webView.getSettings().setUserAgentString("android");
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());

        // The page receives the stored access token and the default locale, such as en_US, as
        // query parameters.
        Uri jumpUri = Uri.parse("https://tripjournal.example/app/premium").buildUpon()
                .appendQueryParameter("_aaac", DatabaseManager.getInstance().getAccessToken())
                .appendQueryParameter("hl", Locale.getDefault().toString())
                .build();
        webView.loadUrl(jumpUri.toString());

        // Kept in a field so promptPremium can pass the same listener on every query.
        purchaseListener = this::onPurchaseHistory;
        PurchasesUpdatedListener purchasesUpdatedListener = this::onPurchasesUpdated;

        // Results of launchBillingFlow arrive in onPurchasesUpdated through this listener.
        billingClient = BillingClient.newBuilder(this)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();

        // Setup is asynchronous, and products are queried only after it reports OK. A failed setup
        // and a later disconnect both show the unavailable view.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Both subscription IDs go into one query; handleProducts later tells them
                    // apart by product ID.
                    ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId("premium_monthly")
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build(),
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId("premium_yearly")
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build());

                    QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                            .setProductList(productList)
                            .build();

                    billingClient.queryProductDetailsAsync(params, (detailsResult, list) -> {
                        // The list is stored before verifyProducts posts the pricing work, so
                        // onNotification can run it again later from the same field.
                        products = list;
                        verifyProducts();
                    });
                } else {
                    showBillingUnavailable();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                showBillingUnavailable();
            }
        });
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
        // Message dialog with a single Ok button that only dismisses it; used for billing errors,
        // restore results and server errors.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage(msg);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", GoPremiumActivity::dismissErrorDialog);
        alertDialog.show();
    }

    /**
     * Restores an earlier subscription: Play's purchases of this account go through
     * handlePurchase, so each is acknowledged and sent to the server like a new purchase.
     */
    public void promptPremium() {
        // A user who is already premium gets the premium dialog instead of a restore query.
        if(userInfo.premium) {
            showPremiumDialog();
            return;
        }

        // If the billing client reports subscriptions unsupported, the unavailable view is shown
        // and no query is made.
        BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
            showBillingUnavailable();
            return;
        }

        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build(),
                purchaseListener);
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        // Uses the same extra key that onCreate read, so the caller gets back the object with any
        // premium change.
        intent.putExtra("com.zenvalio.app.EXTRA_USER_INFO", userInfo);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finishWithResult();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The Up arrow closes the screen the same way Back does, with the user info as the
            // result.
            finishWithResult();
        }
        return false;
    }

    @Override
    public void onNotification(int requestCode, Bundle bundle) {
        if(requestCode != SERVICE_PREMIUM)
            return;

        // The server's answer replaces the local premium flag, which is then saved through
        // updateUserAsync.
        userInfo.premium = bundle.getBoolean("premium");
        DatabaseManager.getInstance().updateUserAsync(userInfo);

        // On success the page is reloaded. Otherwise verifyProducts runs handleProducts again,
        // whose success view hides the spinner that submitPurchase showed.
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

        // A server error marks the last chosen plan and shows err in a dialog.
        runOnUiThread(() -> showErrorState(err));
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Called both from the product query and from onNotification; it runs handleProducts on the UI
     * thread only once products exist.
     */
    private void verifyProducts() {
        if(products == null)
            return;

        runOnUiThread(this::handleProducts);
    }

    /**
     * Shows the two plans' prices and the yearly saving. A missing plan, or one priced at zero,
     * shows the billing-unavailable view instead.
     */
    private void handleProducts() {
        double monthlyPrice = 0.0;
        double yearlyPrice = 0.0;

        // Only the first offer's first pricing phase of each product is read; for example,
        // 4,990,000 price micros become 4.99. A product without offers or phases keeps a price of
        // 0.
        for (ProductDetails productDetails : products) {
            List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
            if (offers == null || offers.isEmpty()) {
                continue;
            }

            List<ProductDetails.PricingPhase> pricingPhaseList = offers.get(0).getPricingPhases().getPricingPhaseList();
            if (pricingPhaseList.isEmpty()) {
                continue;
            }
            ProductDetails.PricingPhase pricingPhase = pricingPhaseList.get(0);

            // The product IDs match the ones queried in onCreate; any other ID is ignored.
            if (productDetails.getProductId().equals("premium_monthly")) {
                monthlyPrice = pricingPhase.getPriceAmountMicros() / 1000000.0;
                monthlyProduct = productDetails;
                ((TextView) findViewById(R.id.monthlyPrice)).setText(getString(R.string.premium_month, pricingPhase.getFormattedPrice()));
            } else if (productDetails.getProductId().equals("premium_yearly")) {
                yearlyPrice = pricingPhase.getPriceAmountMicros() / 1000000.0;
                yearlyProduct = productDetails;
                ((TextView) findViewById(R.id.yearlyPrice)).setText(getString(R.string.premium_year, pricingPhase.getFormattedPrice()));
            }
        }

        if (monthlyPrice == 0.0 || yearlyPrice == 0.0 || monthlyProduct == null || yearlyProduct == null) {
            showBillingUnavailable();
            return;
        }

        // Share saved by paying yearly instead of twelve months, rounded. For example, 4.99
        // monthly and 39.99 yearly give 1 - 39.99/59.88 = 0.332, shown as "33%".
        int perc = (int) Math.round((1 - yearlyPrice / (monthlyPrice * 12)) * 100);
        ((TextView) findViewById(R.id.yearlyDiscount)).setText(getString(R.string.yearly_discount, perc + "%"));

        showSuccessOnUiThread();
    }

    /**
     * Posts through runOnUiThread, so billing callbacks can call it directly.
     */
    private void showBillingUnavailable() {
        runOnUiThread(this::showUnavailableView);
    }

    private void showUnavailableView() {
        loadingView.setVisibility(View.GONE);
        findViewById(R.id.billingUnavailable).setVisibility(View.VISIBLE);
    }

    /**
     * Hides the plans and shows the spinner while the server checks a purchase; each server answer
     * hides the spinner again.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        findViewById(R.id.goPremiumSuccessHolder).setVisibility(View.GONE);
    }

    /**
     * Posts showSuccessView, so callers need not be on the UI thread.
     */
    private void showSuccessOnUiThread() {
        runOnUiThread(this::showSuccessView);
    }

    private void showSuccessView() {
        loadingView.setVisibility(View.GONE);
        findViewById(R.id.goPremiumSuccessHolder).setVisibility(View.VISIBLE);
    }

    private void showErrorState(final String msg) {
        loadingView.setVisibility(View.GONE);
        // yearlyPlan picks the error view next to the plan last tried.
        findViewById(yearlyPlan ? R.id.yearlyError : R.id.monthlyError).setVisibility(View.VISIBLE);

        showMessageDialog(msg);
    }

    /**
     * Called after the server confirms premium; reloading fetches the page again now that the
     * user's status has changed.
     */
    private void reloadWebView() {
        loadingView.setVisibility(View.GONE);
        findViewById(R.id.goPremiumWeb).setVisibility(View.VISIBLE);

        webView.reload();
    }

    private void showPremiumDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getString(2132018172));
        alertDialog.setMessage(getString(2132018170));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", GoPremiumActivity::dismissOkDialog);
        // The button is styled in the show listener because getButton returns it only once the
        // dialog has been shown.
        alertDialog.setOnShowListener(dialogInterface -> boldPositiveButton(alertDialog, dialogInterface));

        alertDialog.show();
    }

    private static void boldPositiveButton(final AlertDialog alertDialog, final DialogInterface dialogInterface) {
        Button btn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btn.setTypeface(btn.getTypeface(), Typeface.BOLD);
    }

    /**
     * Both dismiss handlers only close the dialog they belong to.
     */
    private static void dismissOkDialog(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
    private static void dismissErrorDialog(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }

    /**
     * A premium user gets the premium dialog; anyone else starts Play's purchase flow for the
     * plan. The chosen plan decides where a later error is shown.
     */
    public void subscribeYearly(View v) {
        if(userInfo.premium) {
            showPremiumDialog();
            return;
        }
        yearlyPlan = true;
        launchPurchase(yearlyProduct);
    }

    public void subscribeMonthly(View v) {
        if(userInfo.premium) {
            showPremiumDialog();
            return;
        }
        yearlyPlan = false;
        launchPurchase(monthlyProduct);
    }

    private void launchPurchase(ProductDetails product) {
        // Checked again for each purchase, as in promptPremium.
        BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
            showBillingUnavailable();
            return;
        }

        // Uses the first offer's token; handleProducts stored this product only if that offer had
        // a pricing phase.
        String token = product.getSubscriptionOfferDetails().get(0).getOfferToken();
        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = ImmutableList.of(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(product)
                        .setOfferToken(token)
                        .build());

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(userInfo.id)
                .build();

        // OK means only that Play's flow started; the purchase outcome arrives later in
        // onPurchasesUpdated.
        billingResult = billingClient.launchBillingFlow(this, billingFlowParams);
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                break;
            // An existing subscription is run through the restore path, so it is acknowledged and
            // submitted like a new purchase.
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                promptPremium();
                break;
            default:
                showGenericError();
        }
    }

    private void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            // Each returned purchase is acknowledged or reported separately.
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // The user cancelled the purchase flow; nothing to do.
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // Handled as in launchPurchase: the restore query picks up the owned subscription.
            promptPremium();
        } else {
            // Every other code shows the generic message tagged [Code 0].
            runOnUiThread(this::showGenericError);
        }
    }

    private void onPurchaseHistory(BillingResult billingResult, List<Purchase> purchaseList) {
        Runnable r;
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // A non-empty list sends each purchase to handlePurchase with no dialog, since a
            // server answer follows; an empty one tells the user that nothing was found.
            if (!purchaseList.isEmpty()) {
                for (Purchase purchase : purchaseList) {
                    handlePurchase(purchase);
                }
                return;
            }
            r = this::showNoPurchases;
        } else {
            // Any failing query code shows the restore-failed message.
            r = this::showRestoreFailed;
        }
        runOnUiThread(r);
    }

    /**
     * Acknowledges a completed purchase or reports its state to the user. Play refunds
     * subscriptions that stay unacknowledged, so the purchase goes to the server only after an
     * acknowledgement returns OK, or at once when it is already acknowledged.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                // The listener holds on to the purchase, so onAcknowledged submits that same
                // purchase.
                AcknowledgePurchaseResponseListener listener = billingResult -> onAcknowledged(purchase, billingResult);
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
            } else {
                submitPurchase(purchase);
            }
        } else {
            // A pending purchase shows its state, e.g. "[Code 2P]".
            runOnUiThread(() -> showPurchaseFailure(purchase));
        }
    }

    private void onAcknowledged(Purchase purchase, BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            submitPurchase(purchase);
        }
    }

    /**
     * The server verifies the purchase; its answer arrives in onNotification or onEvent, and the
     * loading view stays up until then.
     */
    private void submitPurchase(Purchase purchase) {
        // The spinner goes up on the UI thread before the request is sent.
        runOnUiThread(this::showLoading);
        premiumHelper.submitPurchase(purchase);
    }

    private void showNoPurchases() {
        showMessageDialog(getString(R.string.purchase_history_no_purchases));
    }

    private void showRestoreFailed() {
        showMessageDialog(getString(R.string.restore_failed));
    }

    private void showGenericError() {
        // [Code 0] marks billing response errors, while purchase states appear as the state number
        // with a P suffix.
        showMessageDialog(getString(R.string.generic_purchase_error) + "\n[Code 0]");
    }

    private void showPurchaseFailure(Purchase purchase) {
        showMessageDialog(getString(R.string.generic_purchase_error) + "\n[Code " + purchase.getPurchaseState() + "P]");
    }

    public void restorePremium(View v) {
        // Entry point taking a View; it shares promptPremium's premium check and restore query.
        promptPremium();
    }
}
