/*
 * Loads a URL taken from the launching Intent, or from saved state after recreation, into a
 * WebView after removing in-app markers and adding locale and view query parameters, then decides
 * where each later navigation goes. A close marker finishes the activity, modal or stack markers
 * open a new instance, the loaded page and a fixed list of URLs stay in place, mailto links open
 * an email composer, and any other link goes to an external app. The page can end the activity
 * with a result string through the "Android" JavaScript object. When javascriptBackButton is set
 * and a page has finished loading, back and home call a page function instead of navigating. File
 * inputs go through the system chooser, and the page's callback is held until the result arrives.
 */
package com.zenvalio.app.webView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.MailTo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;

import com.zenvalio.app.BaseActivity;
import com.zenvalio.app.R;
import com.zenvalio.util.SnackbarHelper;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import java.util.Locale;

/**
 * WebViewActivity shows a web page in an Activity.
 * <p>
 * Links whose URL contains "#appModal" or "#appStack" open in a new instance of this activity,
 * stacked over this one.
 * <p>
 * Returning back within the web view happens before hardware back is used to go
 * back to the parent activity.
 **/
public class WebViewActivity extends BaseActivity {

  private WebView webView;
  private ProgressBar progressBar;
  private ViewGroup errorContainer;
  private String title;
  private String url;
  private Snackbar snackbar;

  /**
   * Set once any page finishes loading and kept in saved state; together with javascriptBackButton
   * it decides whether back and home are handed to the page.
   */
  private boolean isLoaded = false;
  private boolean showCheckMark = false;
  /**
   * True from onCreate until the first onResume, so the reload-on-resume option skips the initial
   * resume.
   */
  private boolean justCreated = false;
  private boolean reloadOnResume = false;
  private boolean javascriptBackButton = false;

  // Handle file chooser result
  private ValueCallback filePathCallback;
  /**
   * Registered at field initialisation because AndroidX requires result launchers to be registered
   * before the activity is started.
   */
  ActivityResultLauncher<Intent> fileChooserLauncher = registerForActivityResult(
    new ActivityResultContracts.StartActivityForResult(), this::handleFileResult);

  /**
   * Reverse of a connectivity check: a missing connectivity service counts as offline.
   */
  private boolean isOffline() {
    final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

    if (connectivityManager == null) {
      return true;
    } else {
      final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
      return networkInfo == null || !networkInfo.isConnected();
    }
  }

  /**
   * The stored callback is cleared after it is answered so a later result cannot reach it; a
   * cancelled or failed pick answers it with null.
   */
  private void handleFileResult(final ActivityResult result) {
    if (result.getResultCode() == RESULT_OK) {
      if (filePathCallback == null) {
        return;
      }

      Uri[] results = WebChromeClient.FileChooserParams.parseResult(
        result.getResultCode(), result.getData());

      filePathCallback.onReceiveValue(results);
      filePathCallback = null;
    } else if (filePathCallback != null) {
      filePathCallback.onReceiveValue(null);
      filePathCallback = null;
    }
  }

  /*
  JS calls this with a string parameter; the activity finishes with that string
  as its result.
   */
  public void returnResult(final String result) {
    final Intent i = new Intent();
    i.putExtra("com.zenvalio.app.EXTRA_RESULT_STRING", result);
    setResult(RESULT_OK, i);
    finish();
  }

  public void showMessageRes(int id) {
    showMessage(getString(id));
  }

  /**
   * The snackbar is created once and reused, so later messages only replace its text.
   */
  public void showMessage(final String message) {
    if (snackbar == null) {
      snackbar = SnackbarHelper.make(this,
        0, findViewById(R.id.LL),
        message,
        0);
    }
    snackbar.setText(message);
    snackbar.Y();
  }

  protected WebView getWebView() {
    return webView;
  }

  /**
   * The child instance inherits the reload and JavaScript back flags but not the check mark or
   * loaded state; the title extra is added only when one is given.
   */
  public void openInNewWindow(final String url, final String title) {
    final Intent webIntent = new Intent(WebViewActivity.this, WebViewActivity.class);
    webIntent.putExtra("com.zenvalio.app.WEB_URL", url);
    webIntent.putExtra("com.zenvalio.app.WEB_WITH_BACK_RELOAD", reloadOnResume);
    webIntent.putExtra("com.zenvalio.app.EXTRA_JAVASCRIPT_BACK_BUTTON", javascriptBackButton);

    if (title != null) {
      webIntent.putExtra("com.zenvalio.app.WEB_TITLE", title);
    }
    WebViewActivity.this.startActivity(webIntent);
  }

  /**
   * Registered under the name "Android" in onCreate, so page script can end this activity with a
   * result string.
   */
  public static class JsBridge {

    WebViewActivity activity;

    JsBridge(WebViewActivity activity) {
      this.activity = activity;
    }

    @JavascriptInterface
    public void closeWithResult(final String data) {
      activity.returnResult(data);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
  }

  @Override
  public void onBackPressed() {
    // Order: the page handles back when enabled and loaded; otherwise web history is popped; only
    // with no history does the activity close.
    if (javascriptBackButton && isLoaded) {
      getWebView().evaluateJavascript("backButtonPressed();", null);
    } else {
      if (webView.canGoBack()) {
        webView.goBack();
      } else {
        super.onBackPressed();
      }
    }
  }

  @Override
  public void onConfigurationChanged(Configuration config) {
    super.onConfigurationChanged(config);
  }

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    justCreated = true;
    setContentView(R.layout.activity_web);

    // Find the WebView
    webView = findViewById(R.id.webview);
    progressBar = findViewById(R.id.progress_bar);
    errorContainer = findViewById(R.id.error_container);

    WebSettings webSettings = getWebView().getSettings();
    // The bridge is added before any page load so the first page can already call it.
    getWebView().addJavascriptInterface(new JsBridge(this), "Android");
    try {
      // A fresh launch reads its settings from the Intent extras; a recreation reads them from the
      // same keys that onSaveInstanceState writes.
      if (savedInstanceState == null) {
        // Get the URL from intent
        final Intent i = getIntent();
        url = i.getStringExtra("com.zenvalio.app.WEB_URL");
        title = i.getStringExtra("com.zenvalio.app.WEB_TITLE");
        showCheckMark = i.getBooleanExtra("com.zenvalio.app.WEB_WITH_CHECK_MARK", false);
        reloadOnResume = i.getBooleanExtra("com.zenvalio.app.WEB_WITH_BACK_RELOAD", false);
        javascriptBackButton = i.getBooleanExtra("com.zenvalio.app.EXTRA_JAVASCRIPT_BACK_BUTTON", false);
        isLoaded = i.getBooleanExtra("com.zenvalio.app.WEB_IS_LOADED", false);

      } else {
        url = savedInstanceState.getString("com.zenvalio.app.WEB_URL");
        title = savedInstanceState.getString("com.zenvalio.app.WEB_TITLE");
        showCheckMark = savedInstanceState.getBoolean("com.zenvalio.app.WEB_WITH_CHECK_MARK");
        reloadOnResume = savedInstanceState.getBoolean("com.zenvalio.app.WEB_WITH_BACK_RELOAD");
        javascriptBackButton = savedInstanceState.getBoolean("com.zenvalio.app.EXTRA_JAVASCRIPT_BACK_BUTTON");
        isLoaded = savedInstanceState.getBoolean("com.zenvalio.app.WEB_IS_LOADED");

      }
      // A missing URL is thrown and caught just below, so it is recorded, an error message is
      // shown, and onCreate returns without setting up the toolbar or the web view.
      if (url == null) {
        throw new NullPointerException("Empty url");
      }

    } catch (final NullPointerException e) {
      FirebaseCrashlytics.getInstance().recordException(e);
      showMessageRes(R.string.error);
      return;
    }
    final Toolbar myToolbar = findViewById(R.id.toolbar);
    setSupportActionBar(myToolbar);
    Objects.requireNonNull(getSupportActionBar()).v(true);

    // A null title becomes an empty string.
    getSupportActionBar().A(title != null ? title : "");

    // When offline the error container is shown and no page is loaded in onCreate.
    if (isOffline()) {
      errorContainer.setVisibility(View.VISIBLE);
      progressBar.setVisibility(View.GONE);
    } else {
      // Markers are removed before loading; for example a URL ending in "#appStack" loses the
      // marker and then gets hl set to the default locale, such as en_US, and _view=app appended
      // as query parameters.
      url = TextUtils.replace(url, new String[]{"#appModal"}, new String[]{""}).toString();
      url = TextUtils.replace(url, new String[]{"#appStack"}, new String[]{""}).toString();

      final Uri loadUri = Uri.parse(url)
        .buildUpon()
        .appendQueryParameter("hl", Locale.getDefault().toString())
        .build()
        .buildUpon()
        .appendQueryParameter("_view", "app")
        .build();

      webSettings.setJavaScriptEnabled(true);
      webSettings.setUserAgentString("android");
      webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
      webSettings.setAllowFileAccess(true);
      webSettings.setAllowContentAccess(true);

      // Necessary for file upload
      webView.setWebChromeClient(new WebChromeClient() {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {


          final String[] acceptTypes = fileChooserParams.getAcceptTypes();
          final List<String> acceptTypeList = new ArrayList<>();

          for (String acceptType : acceptTypes) {
            if (acceptType != null && !acceptType.isEmpty()) {
              acceptTypeList.add(acceptType);
            }
          }

          final String mimeType;

          if (acceptTypeList.size() == 1) {
            mimeType = acceptTypeList.get(0);
          } else {
            mimeType = "*/*";
          }

          // The callback is stored before launching so handleFileResult can answer it; returning
          // true tells the WebView the chooser is being handled here.
          WebViewActivity.this.filePathCallback = filePathCallback;

          Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
          getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);
          getContentIntent.setType(mimeType);
          if (acceptTypeList.size() > 1) {
            getContentIntent.putExtra(Intent.EXTRA_MIME_TYPES, acceptTypeList.toArray(new String[0]));
          }

          fileChooserLauncher.launch(Intent.createChooser(getContentIntent, "File Chooser"));

          return true;
        }
      });

      webView.setWebViewClient(new WebViewClient() {
        // Builds a send Intent with the rfc822 message type; a comma-separated cc string becomes
        // an array of addresses.
        private Intent composeEmail(final String address, final String subject, final String body, final String cc) {
          final Intent intent = new Intent(Intent.ACTION_SEND);
          intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
          intent.putExtra(Intent.EXTRA_TEXT, body);
          intent.putExtra(Intent.EXTRA_SUBJECT, subject);
          if (cc != null) {
            intent.putExtra(Intent.EXTRA_CC, cc.split(","));
          }
          intent.setType("message/rfc822");
          return intent;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
          // The progress bar is hidden even when the page was the close marker and the activity is
          // finishing.
          isLoaded = true;
          progressBar.setVisibility(View.GONE);
          if (url.endsWith("#closeWebview")) {
            finish();
          } else {
            if (TextUtils.isEmpty(Objects.requireNonNull(getSupportActionBar()).l()) && !TextUtils.isEmpty(view.getTitle())) {
              getSupportActionBar().A(view.getTitle());
            }
            webView.setVisibility(View.VISIBLE);
          }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
          // Errors for sub-resources are ignored; a main-frame error hides the progress bar, shows
          // its description, and shows the error container only if the device is offline.
          if (!req.isForMainFrame()) return;

          progressBar.setVisibility(View.GONE);
          WebViewActivity.this.showSnackbar(rerr.getDescription(), 0);
          if (isOffline()) {
            errorContainer.setVisibility(View.VISIBLE);
          }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
          final Uri u = Uri.parse(url);
          if (url != null && u.getScheme() != null) {
            if (url.endsWith("#closeWebview")) {
              WebViewActivity.this.finish();
              return false;

            } else if (url.contains("#appModal") || url.contains("#appStack")) {
              openInNewWindow(url, null);
              return true;

            } else if ((u.getHost() + u.getPath()).equals(loadUri.getHost() + loadUri.getPath()) ||
              url.equals("https://site.example/account/picture/delete") ||
              url.equals("https://site.example/account/email/resend-confirmation") ||
              url.startsWith("https://site.example/account/trips/archive?map_secret=") ||
              url.startsWith("https://support.site.example/hc/") ||
              url.contains("_aaac=")) {

              return false;

            } else if (u.getScheme().equals("mailto")) {
              // The composer is started from the parsed mailto fields; if no app can take it a
              // message is shown, and the page is reloaded either way.
              final MailTo mailToObject = MailTo.parse(url);
              final Intent intent = composeEmail(mailToObject.getTo(), mailToObject.getSubject(), mailToObject.getBody(), mailToObject.getCc());

              try {
                WebViewActivity.this.startActivity(intent);
              } catch (Exception e) {
                showMessage("Application not found.");
              }
              view.reload();
              return true;

            } else {
              try {
                // Any other URL is passed to an external app; if none can take it a message is
                // shown and the WebView stays on the current page.
                final Intent intent = new Intent(Intent.ACTION_VIEW, u);
                WebViewActivity.this.startActivity(intent);
              } catch (Exception e) {
                showMessage("Application not found.");
              }
              return true;
            }
          }
          return false;
        }
      });

      getWebView().loadUrl(loadUri.toString());
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    if (showCheckMark) {
      getMenuInflater().inflate(R.menu.webview, menu);
    }
    return true;
  }

  @Override
  protected void onDestroy() {
    // The web view is destroyed before super so its resources are released while the activity
    // still exists.
    if (webView != null) {
      webView.destroy();
    }
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      // Home behaves like back, except that with no web history it finishes directly; the check
      // item asks the page to submit only when online. Cases that are not returned early fall
      // through to super.
      if (javascriptBackButton && isLoaded) {
        getWebView().evaluateJavascript("backButtonPressed();", null);
        return true;
      } else {
        if (webView.canGoBack()) {
          webView.goBack();
          return true;
        } else {
          finish();
        }
      }
    } else if (item.getItemId() == R.id.action_check) {
      if (isOffline()) {
        showMessageRes(R.string.no_connection);
      } else {
        getWebView().evaluateJavascript("submitAndClose();", null);
      }
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    if (webView != null) {
      webView.onPause();
    }
    super.onPause();
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);

    // Restores the web view's history from the bundle written by saveState.
    webView.restoreState(savedInstanceState);
  }

  @Override
  protected void onResume() {
    if (webView != null) {
      webView.onResume();
      // With reloadOnResume set, every resume after the first reloads the page, for example after
      // a child window opened by openInNewWindow is closed.
      if (!justCreated && reloadOnResume) {
        webView.reload();
      }
    }
    justCreated = false;
    super.onResume();
  }

  @Override
  protected void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);

    // These keys match the ones read in onCreate, so a recreated activity gets back its URL, title
    // and flags; the web view's own history is saved into the same bundle.
    savedInstanceState.putString("com.zenvalio.app.WEB_TITLE", title);
    savedInstanceState.putString("com.zenvalio.app.WEB_URL", url);
    savedInstanceState.putBoolean("com.zenvalio.app.WEB_WITH_CHECK_MARK", showCheckMark);
    savedInstanceState.putBoolean("com.zenvalio.app.WEB_WITH_BACK_RELOAD", reloadOnResume);
    savedInstanceState.putBoolean("com.zenvalio.app.WEB_IS_LOADED", isLoaded);
    savedInstanceState.putBoolean("com.zenvalio.app.EXTRA_JAVASCRIPT_BACK_BUTTON", javascriptBackButton);

    webView.saveState(savedInstanceState);
  }
}
