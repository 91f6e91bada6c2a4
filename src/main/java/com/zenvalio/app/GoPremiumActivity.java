/*
 * Shows a premium web page in a WebView and sells two subscriptions, "premium_monthly" and
 * "premium_yearly", through Google Play Billing. When the device is online, onCreate loads the
 * page with the session auth token and locale added to the URL, connects the BillingClient and
 * asks for details of both products. updatePriceLabels then fills in the prices and the yearly
 * discount. Purchases from the billing flow or from a restore query go through handlePurchase,
 * which acknowledges them if needed before grantPremium passes them to the NetworkManager. That
 * helper's callbacks update the shared userInfo, whose premium flag gates every buy and restore
 * entry point and which finishWithResult hands back to the caller.
 */
package com.zenvalio.app;

import session.SessionManager;

import network.NetworkManager;
import network.ApiResponseListener;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.MailTo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.zenvalio.app.webView.WebViewLauncher;
import com.zenvalio.datamodel.UserInfo;
import com.google.common.collect.ImmutableList;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Objects;

import java.util.List;
import java.util.Locale;

/**
 *  Activity that shows the premium web page and handles premium subscription
 *  purchases through Google Play Billing.
 */
public class GoPremiumActivity extends BaseActivity implements ApiResponseListener {

    /**
     * Read from the launching intent's "com.zenvalio.app.EXTRA_USER_INFO" extra in onCreate. Its
     * premium flag is overwritten on a code 330 success and it is returned unchanged in shape by
     * finishWithResult.
     */
    private UserInfo userInfo;

    private ProgressBar progressBar;

    private ViewGroup offlineContainer;

    /**
     * Built with this activity as its ApiResponseListener, so its results come back through
     * onRequestSuccess and onRequestError. It is paused, resumed and destroyed alongside the
     * activity lifecycle.
     */
    private NetworkManager premiumHelper;

    private View loadingView;

    /**
     * Becomes true only once both prices and the discount have been shown. showLoadError uses it
     * to choose between revealing premiumStatus and plansContainer.
     */
    private boolean premiumActive = false;
    private WebView webView;

    private BillingClient billingClient;
    /**
     * Null until queryProductDetailsAsync answers. It is replaced wholesale by each answer and
     * read by onProductsLoaded and updatePriceLabels.
     */
    private List<ProductDetails> productDetails;

    /**
     * Assigned only inside updatePriceLabels when the product id matches. Both stay null if
     * details never arrive, and the subscribe methods read them without a check.
     */
    private ProductDetails monthlyProduct;
    private ProductDetails yearlyProduct;

    /**
     * Method reference to onPurchaseHistory, assigned only in the online branch of onCreate and
     * passed to queryPurchasesAsync by restorePurchases.
     */
    private PurchasesResponseListener purchaseListener;

    /**
     * Swaps the status panel for the spinner while a purchase is being submitted.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        findViewById(R.id.premiumStatus).setVisibility(View.GONE);
    }

    /**
     * Hides the spinner and shows the billing-unavailable panel, leaving other panels as they are.
     */
    private void showUnavailableView() {
        loadingView.setVisibility(View.GONE);
        findViewById(R.id.billingUnavailable).setVisibility(View.VISIBLE);
    }

    /**
     * Entered from the product-details callback and from a non-premium code 330 success. The null
     * check covers the second path when details have not arrived yet.
     */
    private void onProductsLoaded() {

        if (productDetails == null) {
            return;
        }

        // Posts to the main thread because updatePriceLabels touches views; runOnUiThread runs it
        // at once if already there.
        runOnUiThread(this::updatePriceLabels);
    }

    /**
     * Walks every returned product and reads the first pricing phase of its first offer. It fills
     * the matching price label and remembers the product for the subscribe buttons. The discount
     * is computed only when both a monthly and a yearly price were found; otherwise the
     * billing-unavailable panel is shown.
     */
    private void updatePriceLabels () {

        // Zero marks a price as not found; the check after the loop relies on this.
        double monthlyPrice = 0.0;
        double yearlyPrice = 0.0;

        for (ProductDetails productDetails : this.productDetails) {

            // Products without offers are skipped, so they can never become monthlyProduct or
            // yearlyProduct.
            List<ProductDetails.SubscriptionOfferDetails> categoryDetails =
                    productDetails.getSubscriptionOfferDetails();
            if (categoryDetails == null || categoryDetails.size() == 0) {
                continue;
            }

            // Only the first offer and its first phase are read. Its formatted price is what the
            // user sees and later buys with that offer's token.
            List<ProductDetails.PricingPhase> pricingPhaseList =
                    categoryDetails.get(0).getPricingPhases().getPricingPhaseList();

            if (pricingPhaseList.size() == 0) {
                continue;
            }

            ProductDetails.PricingPhase pricingPhase = pricingPhaseList.get(0);

            // Ids other than the two queried ones are ignored.
            if (productDetails.getProductId().equals("premium_monthly")) {

                // Micros are millionths of the currency unit; for example 4990000 becomes 4.99.
                monthlyPrice = pricingPhase.getPriceAmountMicros() / 1000000.0;
                monthlyProduct = productDetails;

                TextView w = (TextView) findViewById(R.id.monthlyPrice);

                w.setText(getString(R.string.premium_month, pricingPhase.getFormattedPrice()));

            } else if (productDetails.getProductId().equals("premium_yearly")) {

                yearlyPrice = pricingPhase.getPriceAmountMicros() / 1000000.0;
                yearlyProduct = productDetails;

                TextView w = (TextView) findViewById(R.id.yearlyPrice);

                w.setText(getString(R.string.premium_year,
                        "" + pricingPhase.getFormattedPrice()));
            }
        }

        // Both prices must be non-zero, which also keeps the division below from dividing by zero.
        if (monthlyPrice != 0.0 && yearlyPrice != 0.0 &&
                monthlyProduct != null && yearlyProduct != null) {

            // Discount compares a year of monthly payments with one yearly payment. For example,
            // monthly 4.99 and yearly 39.99 give 1 - 39.99/59.88 ≈ 0.332, which becomes 33.2,
            // rounds to 33 and shows "33%".
            int perc = (int)Math.round((1 - yearlyPrice/(monthlyPrice * 12))*100);
            ((TextView) findViewById(R.id.actualYearsDiscount))
                    .setText(getString(R.string.yearly_discount, perc + "%"));

        } else {
            // Returning here keeps the spinner up behind the unavailable panel and leaves
            // premiumActive false.
            showBillingUnavailable();
            return;
        }

        // Reached only when both plans are priced. premiumActive then makes later load errors
        // reveal premiumStatus.
        loadingView.setVisibility(View.GONE);
        findViewById(R.id.premiumStatus).setVisibility(View.VISIBLE);
        premiumActive = true;
    }

    /**
     * Used when the server reports premium. Reloading the WebView lets the page reflect the new
     * status.
     */
    private void showPremiumReady() {
        loadingView.setVisibility(View.GONE);
        findViewById(R.id.premiumContainer).setVisibility(View.VISIBLE);
        webView.reload();
    }

    /**
     * Wraps the view change in runOnUiThread so billing callbacks can call it directly.
     */
    private void showBillingUnavailable() {
        runOnUiThread(this::showUnavailableView);
    }

    /**
     * Click handler taking a View, so it can be wired from a layout; the view argument is unused.
     */
    public void restorePremium(View view) {
        restorePurchases();
    }

    /**
     * Click handler that starts a Play purchase of the monthly plan using the first offer of the
     * loaded product details.
     */
    public void subscribeMonthly(View view) {

        // Already premium users get the manage-subscription dialog instead of a second purchase.
        if (userInfo.premium) {
            showAlreadyPremium();
            return;
        }

        // Only FEATURE_NOT_SUPPORTED stops here; any other response falls through to launching the
        // flow.
        BillingResult billingResult =
                billingClient.isFeatureSupported("subscriptions");

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
            showBillingUnavailable();
            return;
        }

        // Reads offer 0, the same offer whose price updatePriceLabels displayed.
        String token = monthlyProduct.getSubscriptionOfferDetails().get(0)
                .getOfferToken();

        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(monthlyProduct)
                                .setOfferToken(token)
                                .build()
                );

        // Launch the billing flow
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(userInfo.userId)
                .build();

         // The result only says whether the flow started. The purchase outcome itself arrives
         // later in onPurchasesUpdated.
         billingResult = billingClient.launchBillingFlow(this, billingFlowParams);

         switch (billingResult.getResponseCode()) {

             case BillingClient.BillingResponseCode.OK:
                 break;

             // Play reports the plan as owned, so a restore query picks up the existing purchase
             // instead.
             case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                 restorePurchases();
                 break;

             // Any other start failure shows the generic error tagged "[Code 0]".
             default:
                 showGenericError();
         }

    }

    /**
     * Same sequence as subscribeMonthly, applied to the yearly product.
     */
    public void subscribeYearly(View view) {

        if (userInfo.premium) {
            showAlreadyPremium();
            return;
        }

        BillingResult billingResult =
                billingClient.isFeatureSupported("subscriptions");

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
            showBillingUnavailable();
            return;
        }

        // yearlyProduct is set only after updatePriceLabels matched "premium_yearly".
        String token = yearlyProduct.getSubscriptionOfferDetails().get(0)
                .getOfferToken();

        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(yearlyProduct)
                                .setOfferToken(token)
                                .build()
                );

        // Launch the billing flow
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(userInfo.userId)
                .build();

        billingResult = billingClient.launchBillingFlow(
                this, billingFlowParams);

        switch (billingResult.getResponseCode()) {

            case BillingClient.BillingResponseCode.OK:
                break;

            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                restorePurchases();
                break;

            default:
                showGenericError();
        }
    }

    /// Shows the user the no purchases message.
    private void showNoPurchases() {
        // Shown when a restore query succeeds but returns an empty list.
        showMessageDialog(
                getString(R.string.purchase_history_no_purchases));
    }

    /// Shows the user the restore failure message.
    private void showRestoreFailed() {
        showMessageDialog(getString(R.string.restore_failed));
    }

    /// Shows the generic purchase error message.
    private void showGenericError() {
        // The fixed "[Code 0]" tag marks errors raised without a Purchase object.
        showMessageDialog(
                getString(R.string.generic_purchase_error) +
                        "\n[Code 0]");
    }

    /// Shows the user the purchase failure message.
    private void showPurchaseFailure(Purchase purchase) {

        // The tag carries the numeric purchase state followed by "P", e.g. "[Code 0P]" for a state
        // of 0.
        showMessageDialog(
                getString(R.string.generic_purchase_error) +
                        "\n[Code " + purchase.getPurchaseState() + "P]");
    }

    /// Shows the user the purchase error message for a pending purchase.
    private void showPurchaseError(Purchase purchase) {

        // Same text as showPurchaseFailure; it is called for pending purchases.
        showMessageDialog(
                getString(R.string.generic_purchase_error) +
                        "\n[Code " + purchase.getPurchaseState() + "P]");
    }

    /**
     * Only the toolbar home button is handled, and it returns the updated userInfo to the caller.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:

                finishWithResult();
                // Returns false even after finishing, matching the fall-through return for all
                // other items.
                return false;
        }

        return false;
    }

    /**
     * Show an alert with the message passed as parameter.
     *
     * @param message The message to be shown on the alert dialog.
     */
    public void showMessageDialog(String message) {

        // Plain dialog with a single "Ok" button; it is used for every purchase and restore
        // message here.
        AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setMessage(message);

        // The static helper only dismisses the dialog, so the dialog holds no reference back to
        // this activity.
        alert.setButton(Dialog.BUTTON_POSITIVE,"Ok",
                GoPremiumActivity::dismissAlert);

        alert.show();
    }

    /**
     * Matches DialogInterface.OnClickListener so it can be passed as a method reference.
     */
    private static void dismissAlert (DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Callback from acknowledgePurchase. Premium is granted only on OK; other results are dropped
     * silently.
     */
    private void onAcknowledged(Purchase purchase, BillingResult billingResult) {

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

            grantPremium(purchase);

        }
    }

    /**
     * Restore result handler. Every returned purchase is handled, an empty list gives the
     * no-purchases message, and any non-OK code gives the restore-failed message.
     */
    private void onPurchaseHistory(BillingResult billingResult, List<Purchase> purchaseList) {

        Runnable r;

        switch (billingResult.getResponseCode()) {

            case BillingClient.BillingResponseCode.OK:

                // Returning here skips the runOnUiThread at the end, because handlePurchase posts
                // its own UI work.
                if (purchaseList.size() > 0) {

                    // Is there a purchase?
                    for (Purchase purchase : purchaseList) {
                        handlePurchase(purchase);
                    }

                    return;
                }

                // OK with an empty list, e.g. a user who never subscribed.
                r = this::showNoPurchases;

                break;

            // The listed codes and the default share one branch, so every non-OK response shows
            // the same message.
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.ERROR:
            case BillingClient.BillingResponseCode.NETWORK_ERROR:
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
            default:
                r = this::showRestoreFailed;
                break;
        }

        // The chosen dialog must be built on the main thread.
        runOnUiThread(r);
    }

    /**
     * Listener given to the BillingClient for results of launchBillingFlow. A null list with OK is
     * treated as an error.
     */
    private void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                purchases != null) {

            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }

        } else if (billingResult.getResponseCode() ==
                BillingClient.BillingResponseCode.USER_CANCELED) {
            // The user cancelled the purchase flow; nothing to do.

        } else if (billingResult.getResponseCode() ==
                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // Same recovery as at flow launch: query owned subscriptions and process them.
            restorePurchases();

        } else {

            // Covers every remaining code, including network and service errors.
            runOnUiThread(this::showGenericError);
        }
    }

    ///  The user is already premium
    private void showAlreadyPremium() {

        // Dialog title and message come from resources; the positive button is made bold once the
        // dialog is shown.
        AlertDialog alert = new AlertDialog.Builder(this).create();

        alert.setTitle(getString(R.string.already_premium));
        alert.setMessage(getString(R.string.manage_subscription));

        alert.setButton(Dialog.BUTTON_POSITIVE, "Ok",
                GoPremiumActivity::dismissOkDialog);

        // getButton only returns the button after show has created it, hence the work in the show
        // listener.
        alert.setOnShowListener(
                dialog -> {

                    Button positive = alert.getButton(Dialog.BUTTON_POSITIVE);
                    positive.setTypeface(positive.getTypeface(), Typeface.BOLD);
                });

        alert.show();
    }

    /**
     * Second dismiss helper with the same behaviour as dismissAlert.
     */
    private static void dismissOkDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Wires views and the WebView, then either shows the offline panels or loads the page and
     * starts billing. Billing is set up only in the online branch, so billingClient and
     * purchaseListener stay null when offline.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);

        /// Get the toolbar {@see AppCompatActivity}.
        Toolbar toolbar = findViewById(R.id.toolbar_premium_activity);

        setSupportActionBar(toolbar);

        /// Make the back button available.
        ActionBar actionBar =
                getSupportActionBar();
        // Throws if the layout's toolbar did not become the support action bar.
        Objects.requireNonNull(actionBar)
                .setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        Objects.requireNonNull(extras);
        // The caller must supply a UserInfo under this key; the extras bundle itself is required
        // above.
        userInfo = extras.getParcelable("com.zenvalio.app.EXTRA_USER_INFO");

        // The second argument registers this activity as the receiver of request results.
        premiumHelper = new NetworkManager(this, this);

        loadingView = findViewById(R.id.loadingPremiumData);
        // Spinner stays up until prices load, an error arrives or billing is found unavailable.
        loadingView.setVisibility(View.VISIBLE);

        progressBar = findViewById(R.id.network_progress_bar);
        offlineContainer = findViewById(R.id.offline_message_container);

        final ViewGroup noNetworkContainer =
                findViewById(R.id.no_network_container);

        webView = findViewById(R.id.premium_web_view);

        // The page receives the literal user agent "android" instead of the WebView default.
        webView.getSettings().setUserAgentString("android");

        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.setHorizontalScrollBarEnabled(false);

        String premiumUrl = "https://";

        premiumUrl += "tripjournal.example/app/premium";

        Uri webUri = Uri.parse(premiumUrl);

        // Appends the session auth token as "_aaac" and the device locale as "hl". For an English
        // US device this gives premium?_aaac=<token>&hl=en_US.
        final Uri jumpUri = webUri.buildUpon()
                .appendQueryParameter("_aaac", SessionManager.getInstance().getAuthToken())
                .appendQueryParameter("hl", Locale.getDefault().toString())
                .build();

        // Page events control the progress bar and visibility, and link taps are routed out of or
        // into the WebView.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {

                progressBar.setVisibility(View.GONE);

                // A page ending in "#closeWebview" closes the activity without setting a result.
                if (url.endsWith("#closeWebview")) {
                    finish();
                } else {
                    webView.setVisibility(View.VISIBLE);
                }
            }

            // Error text goes to a snackbar; the offline panel is added only if connectivity is
            // actually gone.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {

                progressBar.setVisibility(View.GONE);

                showSnackbar(error.getDescription(), -1);

                // Checked at error time, so a page error while online leaves the offline panel
                // hidden.
                final boolean networkUnavailable = isNetworkUnavailable();

                // Show the offline container if the network is unavailable.

                if (networkUnavailable) {
                    offlineContainer.setVisibility(View.VISIBLE);
                }
            }

            // Builds an ACTION_SEND intent typed as an email message. A missing CC puts null
            // instead of a one-item array.
            private Intent buildEmailIntent(String receiverTo, String receiverSubject,
                                            String receiverBody, String receiverCC) {

                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{receiverTo});
                emailIntent.putExtra(Intent.EXTRA_TEXT, receiverBody);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, receiverSubject);
                emailIntent.putExtra(Intent.EXTRA_CC,
                        receiverCC == null ? null : new String[]{receiverCC});
                emailIntent.setType("message/rfc822");

                return emailIntent;
            }

            // Returning false keeps the load inside this WebView; returning true means the app
            // handled the link elsewhere.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Uri uri = Uri.parse(url);

                // Links without a scheme, such as bare relative text, load in place.
                if (url == null || uri.getScheme() == null) {
                    return false;
                }

                // Closes the activity as soon as navigation to the close marker starts.
                if (url.endsWith("#closeWebview")) {
                    finish();
                    return false;
                }

                // Tagged links open in a separate WebViewLauncher screen with its default mode.
                if (url.contains("#appModal") || url.contains("#appStack")) {

                    WebViewLauncher myWebViewLauncher =
                            new WebViewLauncher(GoPremiumActivity.this, url);

                    myWebViewLauncher.open(
                            WebViewLauncher.LoadMode.defaultMode());

                    return true;
                }

                // Compares host plus path only. For example, "tripjournal.example/app/premium"
                // matches the jump URL whatever its query, so such links stay inside.
                String hostUrl = uri.getHost() + uri.getPath();
                String selfUrl = jumpUri.getHost() + jumpUri.getPath();

                // Any URL already carrying the "_aaac=" parameter also stays in the WebView.
                if (hostUrl.equals(selfUrl) || url.contains("_aaac=")) {
                    return false;
                }

                // Mail links are turned into a compose intent from the parsed to, subject, body
                // and cc.
                if (uri.getScheme().equals("mailto")) {

                    MailTo mailTo = MailTo.parse(url);

                    Intent intent = buildEmailIntent(mailTo.getTo(),
                            mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());

                    startActivity(intent);
                    // Reloads the page after handing the mail link off.
                    view.reload();
                    return true;
                }

                // Any other link goes to an external app. startActivity throws when no app can
                // handle the URI, which the snackbar reports.
                try {

                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                    startActivity(intent);

                } catch (Exception e) {
                    showSnackbar("Application not found.", 0);
                }

                return true;
            }

        });

        // Offline at start shows both offline panels and skips billing setup entirely.
        if (isNetworkUnavailable()) {

            offlineContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);

            noNetworkContainer.setVisibility(View.VISIBLE);

        } else {

            // The page loads in parallel with billing setup; neither waits for the other.
            webView.loadUrl(jumpUri.toString());

            purchaseListener = GoPremiumActivity.this::onPurchaseHistory;

            PurchasesUpdatedListener purchasesUpdatedListener =
                    GoPremiumActivity.this::onPurchasesUpdated;

            // enablePendingPurchases lets Play return PENDING purchases, which handlePurchase
            // reports with an error dialog.
            billingClient = BillingClient.newBuilder(this)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();

            // Product details are requested only after the connection reports OK. Any other setup
            // result or a later disconnect shows the unavailable panel.
            billingClient.startConnection(new BillingClientStateListener() {

                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {

                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                        // The ids queried here must match the ids compared in updatePriceLabels.
                        ImmutableList<QueryProductDetailsParams.Product> productList =
                                ImmutableList.of(
                                        QueryProductDetailsParams.Product.newBuilder()
                                                .setProductId("premium_monthly")
                                                .setProductType(BillingClient.ProductType.SUBS)
                                                .build(),

                                        QueryProductDetailsParams.Product.newBuilder()
                                                .setProductId("premium_yearly")
                                                .setProductType(BillingClient.ProductType.SUBS)
                                                .build());

                        QueryProductDetailsParams params =
                                QueryProductDetailsParams.newBuilder()
                                        .setProductList(productList)
                                        .build();

                        // The response code is not checked; the list is stored as given, and
                        // onProductsLoaded skips a null list.
                        billingClient.queryProductDetailsAsync(params,
                                (detailsResult, list) -> {

                                    productDetails = list;
                                    onProductsLoaded();
                                }
                                 );

                    } else {
                        // Billing unavailable.
                        showBillingUnavailable();
                    }

                }

                // No reconnect is attempted here; the unavailable panel is shown instead.
                @Override
                public void onBillingServiceDisconnected() {
                    // Disconnected.
                    showBillingUnavailable();
                }
            });
        }
    }

    /**
     * Pauses the WebView before the superclass call and the network helper after it.
     */
    @Override
    public void onPause() {

        if (webView != null) {
            webView.onPause();
        }

        super.onPause();
        premiumHelper.pause();
    }

    @Override
    public void onResume() {

        if (webView != null) {
            webView.onResume();
        }

        super.onResume();

        // Logs a screen view named "premium" on every resume, including returns from the billing
        // flow.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "premium");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "GoPremiumActivity");
        mFirebaseAnalytics.logEvent(
                FirebaseAnalytics.Event.SCREEN_VIEW,
                bundle);

        premiumHelper.resume();
    }

    /**
     * Called when a request reports the auth token as invalid. It sends MainActivity a LOGOUT flag
     * and closes this screen.
     */
    @Override
    public void onInvalidToken() {

        // Logout and then show the main page login view again.
        // This is done because the token is no longer valid.

        Intent intent = new Intent(this,
                MainActivity.class);

        intent.putExtra("com.zenvalio.app.LOGOUT", true);
        startActivity(intent);
        finish();
    }

    /**
     * Ends the billing connection only if it was created, i.e. the activity started online.
     */
    @Override
    public void onDestroy() {

        if (billingClient != null) {
            billingClient.endConnection();
        }

        premiumHelper.destroy();

        if (webView != null) {
            webView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * Missing ConnectivityManager or no active network both count as offline; a connecting network
     * counts as online.
     */
    private boolean isNetworkUnavailable() {

        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            return true;
        }

        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        return activeNetwork == null || !activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Only request code 330 is handled, and its bundle must carry a "premium" boolean.
     */
    @Override
    public void onRequestSuccess(int requestCode, Bundle data) {

        switch (requestCode) {

            case 330:

                // Updates the shared userInfo before storing it, so finishWithResult returns the
                // new flag.
                userInfo.premium = data.getBoolean("premium");

                // Store the updated user info.
                SessionManager.getInstance().setUserInfo(userInfo);

                // Premium shows the premium container and reloads the page. Otherwise the plan
                // prices are shown again if details are already loaded.
                if (userInfo.premium) {

                    runOnUiThread(this::showPremiumReady);

                } else {

                    // onProductsLoaded posts to the main thread itself, so no extra wrapping is
                    // needed here.
                    onProductsLoaded();
                }

                break;

            default:

        }
    }

    /**
     * Errors for code 330 hide the spinner and show the error code as a dialog; other codes are
     * ignored.
     */
    @Override
    public void onRequestError(int requestCode,
                               Bundle data, String errorCode) {

        switch (requestCode) {

            case 330:

                runOnUiThread(
                        () -> showLoadError(errorCode));

                break;

            default:

        }
    }

    private void showLoadError(String errorCode) {

        loadingView.setVisibility(View.GONE);

        // If prices were already shown, premiumStatus is revealed again; otherwise plansContainer
        // is shown.
        findViewById(
                premiumActive ?
                        R.id.premiumStatus : R.id.plansContainer)
                .setVisibility(View.VISIBLE);

        showMessageDialog(errorCode);
    }

    /// Acknowledges a completed purchase or reports its state to the user.
    void handlePurchase(Purchase purchase) {

        // Only PURCHASED leads to premium. PENDING and any other state show a dialog tagged with
        // the numeric state.
        if (purchase.getPurchaseState() ==
                Purchase.PurchaseState.PURCHASED) {

            // An unacknowledged purchase is acknowledged first, and premium is granted from
            // onAcknowledged only if that succeeds.
            if (!purchase.isAcknowledged()) {

                AcknowledgePurchaseResponseListener listener =
                        billingResult -> onAcknowledged(purchase, billingResult);

                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                billingClient.acknowledgePurchase(
                        acknowledgePurchaseParams, listener);

            } else {

                // Already acknowledged purchases, e.g. from a restore, go straight to the server.
                grantPremium(purchase);
            }

        } else if (purchase.getPurchaseState() ==
                Purchase.PurchaseState.PENDING) {

            runOnUiThread(() -> showPurchaseError(purchase));
        } else {
            // unspecified

            // handle invalid purchase here
            runOnUiThread(() -> showPurchaseFailure(purchase));
        }
    }

    /**
     * Shows the spinner and submits the purchase through the network helper; the UI changes again
     * only when a request callback arrives.
     */
    private void grantPremium(Purchase purchase) {

        runOnUiThread(this::showLoading);

        premiumHelper.submitPurchase(purchase);
    }

    /**
     * Finish the activity with result. Passes back the intent with
     * the user info in the result.
     */
    private void finishWithResult() {

        // The result carries userInfo under the same key it arrived with, always with RESULT_OK.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("com.zenvalio.app.EXTRA_USER_INFO", userInfo);
        setResult(RESULT_OK, returnIntent);

        finish();
    }

    /**
     * Public restore entry point, also used when Play reports an item as already owned. It needs
     * billingClient, which exists only after an online onCreate.
     */
    public void restorePurchases() {

        // Premium users see the manage-subscription dialog instead of a query.
        if (userInfo.premium) {
            showAlreadyPremium();
            return;
        }

        BillingResult billingResult =
                billingClient.isFeatureSupported("subscriptions");

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
            showBillingUnavailable();
            return;
        }

        // Queries owned subscriptions; results go to onPurchaseHistory through purchaseListener.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build(),
                purchaseListener);
    }
}
