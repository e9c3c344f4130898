/*
 * Hosts one web screen of the app in a WebView and lets the loaded page call back into the app
 * over a JavaScript bridge. Each screen gets its URL, first-screen flag, full-screen flag and
 * status-bar color as intent extras, which startWebView writes and onCreate and the getters read
 * back. Page scripts post a JSON message to jsPostMessage. It checks that the current page shares
 * the configured web server's origin, then dispatches by function name to handlers that open
 * screens, store settings, adjust brightness or fetch the location. Results go back to the page by
 * running a window.JsClient callback through loadUrl.
 */
package com.beltetra.rmc.olo.views;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.AppUtils;
import app.webapi.ConfigCache;
import dialogs.AlertDialog;
import location.LocationHelper;
import network.ProgressOverlay;

import com.beltetra.rmc.olo.App;
import com.beltetra.rmc.olo.ard.clubversante.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActWebView extends Activity {
    /**
     * Used both as the log tag and as the namespace passed to AppUtils.translate, so every
     * localized string here is looked up under this name.
     */
    private static final String TAG = "ActWebView";
    /**
     * Echoed back in onRequestPermissionsResult to recognise the answer to the location permission
     * prompt.
     */
    private static final int PERMISSION_REQUEST_CODE_LOCATION = 1;

    public WebView webView;
    public ProgressOverlay progressHolder;
    /**
     * Set by the first BACK press on the first screen and cleared by a delayed task two seconds
     * later; a second press while it is true exits.
     */
    public boolean exitPending = false;
    /**
     * Set from shouldInterceptRequest when a main-frame request starts and cleared at 100%
     * progress, so on Lollipop and later subresource loads alone never raise the progress overlay.
     */
    public boolean mainFrameLoading = false;
    /**
     * Held only while a lookup is running; the result listener sets it back to null after
     * delivering the result.
     */
    public LocationHelper locationHelper;

    /**
     * Formats a translated string, filling any placeholders such as the app label in the
     * permission message from params.
     */
    public static String localize(String key, Object... params) {
        return AppUtils.translate(TAG, key, params);
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the app has not been initialised, this screen closes itself and restarts the init
        // activity in a fresh task, returning before any layout or WebView is set up.
        if (!App.initialized) {
            finish();
            Intent intent1 = new Intent(getApplicationContext(), ActInit.class);
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent1);
            return;
        }

        if ("Y".equals(getIntent().getStringExtra("isFullScreen"))) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.act_web_view_layout);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boolean isUseDefaultColor = true;
            // The color extra is optional; an empty, missing or unparseable value falls back to
            // the theme's primary dark color, because Color.parseColor throws on bad input and
            // leaves isUseDefaultColor true.
            if (getBackgroundColor() != null && !"".equals(getBackgroundColor())) {
                try {
                    int color = Color.parseColor(getBackgroundColor());
                    getWindow().setStatusBarColor(color);
                    isUseDefaultColor = false;
                } catch (Exception ignored) {
                }
            }
            if (isUseDefaultColor) {
                getWindow().setStatusBarColor(AppUtils.getPrimaryDarkColor(this));
            }
        }

        webView = findViewById(R.id.c_wvMain);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100% progress the page is treated as finished whatever triggered the load, so
                // the overlay hides and the main-frame flag resets for the next navigation.
                if (newProgress == 100) {
                    mainFrameLoading = false;
                    progressHolder.progressContainer.setVisibility(View.INVISIBLE);
                } else {
                    // On newer platforms the overlay is shown only while a main-frame request is loading
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (mainFrameLoading) {
                            progressHolder.progressContainer.setVisibility(View.VISIBLE);
                        }
                    } else {
                        progressHolder.progressContainer.setVisibility(View.VISIBLE);
                    }
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.w(TAG, cm.message());
                return super.onConsoleMessage(cm);
            }

        });
        webView.setWebViewClient(new WebViewClient() {

            // The pre-M callback reports only main-frame failures, so it is honoured only below M;
            // from M on the request-based overload below handles errors instead.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    showErrorPage(getUrl(), description);
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (request.isForMainFrame()) {
                        // HTTP error statuses on subresources are ignored; only a failing main
                        // document replaces the page with the error template.
                        showErrorPage(getUrl(), localize("Server Error."));
                    }
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (request.isForMainFrame()) {
                        // Runs before the request is served and returns the default response, so
                        // this override only marks that a main-frame navigation has begun.
                        mainFrameLoading = true;
                    }
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (request.isForMainFrame()) {
                        // The error page is built with the intent URL from getUrl, not the failing
                        // request's URL, so a tap to retry reloads the screen's starting address.
                        showErrorPage(getUrl(), error.getDescription().toString());
                    }
                }
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lollipop and later block third-party cookies in a WebView unless they are enabled
            // per view; older versions only have the global accept switch.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Exposes this activity to page scripts as the global WebClient object; only methods
        // marked with JavascriptInterface, here jsPostMessage, are callable from the page.
        webView.addJavascriptInterface(this, "WebClient");

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadWithOverviewMode(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setTextZoom(100);
        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Created after setContentView so it can attach to the inflated layout; the progress
        // callbacks dereference it, so it must exist before loadUrl starts a load.
        progressHolder = new ProgressOverlay(this);

        webView.loadUrl(getUrl());
    }

    public String getBackgroundColor() {
        return getIntent().getStringExtra("BackgroundColor");
    }

    /**
     * Defaults to full brightness, but setScreenBrightness overwrites it with the window's own
     * value the first time brightness is changed.
     */
    public float savedBrightness = 1;
    public boolean brightnessSaved = false;

    // Renders the bundled error page template with the failing URL and error text, HTML-escaped
    public final void showErrorPage(String url, String error) {
        // The asset URL is the base so relative links and resources inside the error template
        // resolve against the app's assets.
        String baseURL = String.format("file:///android_asset/%s", "error-page.html");
        String html;
        try {
            html = AppUtils.readAsset(this, "error-page.html");
        } catch (Exception e) {
            // If the template cannot be read the current page is left as it is and no error is
            // shown.
            return;
        }

        html = html.replace("##TITLE##", localize("Error"));
        html = html.replace("##URL##", TextUtils.htmlEncode(url));
        // The error text is escaped first and then its newlines turned into line breaks, so a
        // multi-line description keeps its layout without letting the text inject markup.
        html = html.replace("##ERROR##", TextUtils.htmlEncode(error).replace("\n", "<br/>"));
        html = html.replace("##INFORMATION##", localize("Please touch screen to try again."));

        webView.loadDataWithBaseURL(baseURL, html, "text/html", "utf-8", null);
    }

    public String getUrl() {
        return getIntent().getStringExtra("Url");
    }

    public boolean isFirstScreen() {
        return "Y".equals(getIntent().getStringExtra("IsFirstScreen"));
    }

    @Override
    public void onBackPressed() {
        // History inside the WebView is walked back before the screen itself is closed.
        if (webView.canGoBack()) {
            webView.goBack();

        } else {
            if (!isFirstScreen()) {
                finish();
            } else {
                // On the first screen a second BACK within two seconds is required to exit
                if (exitPending) {
                    finish();
                } else {
                    exitPending = true;

                    String msg = localize("Please click BACK again to exit");

                    // The toast uses a custom layout so the message matches the app's dialog
                    // styling.
                    View layout = getLayoutInflater().inflate(R.layout.dlg_toast_text_layout,
                            (ViewGroup) findViewById(R.id.c_lnrRoot));
                    ((TextView) layout.findViewById(R.id.c_txtMessage)).setText(msg);
                    Toast toast = new Toast(this);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(layout);
                    toast.show();
                    // The Handler is created on the main thread here, so the reset runs there too
                    // and exitPending is only touched on that thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            exitPending = false;
                        }
                    }, 2000);
                }
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every close, including from closeView and the back logic, slides out opposite to the
        // opening animation set in startWebView.
        overridePendingTransition(R.animator.app_activity_slide_left_in_animator, R.animator.app_activity_slide_right_out_animator);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // The WebView is torn down explicitly and the field cleared; later bridge calls see the
        // null and return, and late location responses fail inside the surrounding catch.
        try {
            webView.removeAllViews();
            webView.setTag(null);
            webView.clearHistory();
            webView.destroy();
            webView = null;
        } catch (Exception ignored) {
        }
    }

    public void restoreBrightness() {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Restores whatever value was captured before the first brightness change, or 1 if no
        // change was ever made.
        attributes.screenBrightness = savedBrightness;
        getWindow().setAttributes(attributes);
    }

    // Brightness arrives as a value on a 0-10 scale; the level before the first set is remembered for a later reset
    public final void setScreenBrightness(JSONObject param) {
        String brightness = "";
        try {
            brightness = param.getString("brightness");
            if (brightness == null) brightness = "";
        } catch (Exception ignored) {
        }

        float value = 0;
        try {
            // A missing or unparseable value leaves 0, which is then applied as the darkest level
            // rather than being rejected.
            value = Float.parseFloat(brightness);
        } catch (Exception ignored) {
        }

        // Maps the 0-10 scale to the window's 0-1 range, for example "7" becomes 0.7 and "10"
        // becomes 1.0.
        value = value / 10;

        // Only the first call captures the original brightness, so repeated adjustments still
        // restore to the level before any of them.
        if (!brightnessSaved) {
            savedBrightness = getWindow().getAttributes().screenBrightness;
            brightnessSaved = true;
        }

        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.screenBrightness = value;
        getWindow().setAttributes(attributes);
    }

    public void closeView() {
        finish();
    }

    public final void writeData(JSONObject param) {
        String key = "";
        try {
            key = param.getString("key");
            if (key == null) key = "";
        } catch (Exception ignored) {
        }

        String value = "";
        try {
            value = param.getString("value");
            if (value == null) value = "";
        } catch (Exception ignored) {
        }

        // A missing key or value is stored as an empty string instead of being skipped.
        ConfigCache.setWebCache(key, value);
    }

    public final void setAppLanguage(JSONObject param) {
        String value = "";
        try {
            value = param.getString("code");
            if (value == null) value = "";
        } catch (Exception ignored) {
        }

        // The new language is saved, then the init activity restarts in a cleared task so every
        // screen is rebuilt with it.
        ConfigCache.setConfig("Language", value);

        Intent intent = new Intent(this, ActInit.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public final void setMenuLanguage(JSONObject param) {
        String value = "";
        try {
            value = param.getString("code");
            if (value == null) value = "";
        } catch (Exception ignored) {
        }

        // Unlike the app language, the menu language is only stored; openView reads it back for
        // the next screens it opens.
        ConfigCache.setConfig("MenuLanguage", value);
    }

    public final void requestLocation(boolean requestPermission) {
        if (requestPermission) {
            boolean granted = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Permission is requested only when neither fine nor coarse location is held;
                // having either one lets the lookup start at once.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ActWebView.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            PERMISSION_REQUEST_CODE_LOCATION);
                    // Stopping here leaves the page waiting; the response is sent later from
                    // onRequestPermissionsResult on either outcome.
                    granted = false;
                }
            }
            // The lookup continues from onRequestPermissionsResult once permission is granted
            if (!granted) return;
        }

        locationHelper = new LocationHelper();
        // Passing false is forwarded to LocationHelper.start unchanged; the result reaches the
        // page through LocationResultListener.
        locationHelper.start(this, false, new LocationResultListener(this));
    }

    /**
     * Static nested listener that holds the activity explicitly, forwarding the location result to
     * the page and then releasing the helper.
     */
    public static class LocationResultListener implements LocationHelper.LocationListener {
        public final ActWebView webView;

        public LocationResultListener(ActWebView webView) {
            this.webView = webView;
        }

        public void onLocationResult(int status, String message, JSONObject location) {
            webView.sendLocationResponse(status, message, location);
            webView.locationHelper = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case PERMISSION_REQUEST_CODE_LOCATION: {
                // An empty result array, which the platform can deliver when the request is
                // interrupted, is treated as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Called with false so the permission check is skipped and the lookup starts
                    // directly.
                    requestLocation(false);
                } else {
                    AlertDialog.showYesNo(ActWebView.this, localize("It looks like you have turned off permissions required for location, it can be enabled under Phone settings > Apps > %s > Permissions", App.getAppLabel()), localize("Cancel"), localize("Setting"), localize("Permission Required"), new AlertDialog.ResultCallback() {
                        @Override
                        public void onResult(boolean result) {
                            if (result) {
                                Intent intent = new Intent();
                                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                            // Whichever button is chosen, the page receives status 2 so its
                            // pending location request is always answered.
                            sendLocationResponse(2, "Location Permissions not allowed.", null);
                        }
                    });
                }
            }
        }
    }

    public final void sendLocationResponse(int status, String message, JSONObject location) {
        try {
            JSONObject jresult = new JSONObject();
            try {
                jresult.put("status", status);
                jresult.put("message", message);
                // A null location is stored as a removed key by JSONObject.put, so the page sees
                // no location field on failure.
                jresult.put("location", location);
            } catch (Exception ignored) {
            }
            // The JSON is inlined as a script argument, so the page's getLocation_Response handler
            // receives it as an object literal.
            String script = "javascript:window.JsClient.getLocation_Response(" + jresult.toString() + ")";
            webView.loadUrl(script);
        } catch (Exception ignored) {
        }
    }

    // Opens a new web screen, appending the given query parameters and the current menu language
    public final void openView(JSONObject param) throws JSONException {
        String url = "";
        try {
            url = param.getString("url");
            if (url == null) url = "";
        } catch (Exception ignored) {
        }

        Map<String, String> queryParameters = new HashMap<String, String>();
        JSONObject query = null;
        try {
            query = param.getJSONObject("param");
            // A missing or non-object "param" throws into the catch and leaves query null, so no
            // extra query parameters are added.
            if (query == null) query = null;
        } catch (Exception ignored) {
        }
        if (query != null) {
            for (Iterator<String> iter = query.keys(); iter.hasNext(); ) {
                String key = iter.next();
                // A value that is not a string makes getString throw, which escapes this method
                // and shows an error dialog through jsPostMessage.
                String value = query.getString(key);
                queryParameters.put(key, value);
            }
        }

        boolean fullScreen;
        try {
            fullScreen = param.getBoolean("fullScreen");
        } catch (Exception ignored) {
            fullScreen = false;
        }
        for (Map.Entry<String, String> p : queryParameters.entrySet()) {
            url = AppUtils.addQueryParameter(url, p.getKey(), p.getValue());
        }
        // The stored menu language is always appended last, after the page's own parameters.
        url = AppUtils.addQueryParameter(url, "menu-language", ConfigCache.getMenuLanguage());

        // The new screen is never the first screen, so BACK on it closes directly, and it reuses
        // this screen's status bar color.
        startWebView(this, url, false, fullScreen, getBackgroundColor());
    }

    public final void openUrlInBrowser(JSONObject param) {
        String url = "";
        try {
            url = param.getString("url");
            if (url == null) url = "";
        } catch (Exception ignored) {
        }

        try {
            // Delegates to whichever app handles ACTION_VIEW for the URL; an unparseable URL or no
            // matching app is only logged.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } catch (Exception e) {
            Log.e("invalid url", e.getMessage());
        }
    }

    public final void sendDeviceToken() throws JSONException {
        JSONObject jresult = new JSONObject();
        // Unlike the other responses, a failure to build the JSON here propagates and is shown as
        // an error dialog by jsPostMessage.
        jresult.put("deviceToken", ConfigCache.getDeviceToken());
        String script = "javascript:window.JsClient.getDeviceToken_Response(" + jresult.toString() + ")";
        try {
            webView.loadUrl(script);
        } catch (Exception ignored) {
        }
    }

    public final void sendSupportLocation() {
        try {
            JSONObject jresult = new JSONObject();
            try {
                // Always reports status 1, telling the page that location lookups are available on
                // this client.
                jresult.put("status", 1);
            } catch (Exception ignored) {
            }
            String script = "javascript:window.JsClient.supportLocation_Response(" + jresult.toString() + ")";
            webView.loadUrl(script);
        } catch (Exception ignored) {
        }
    }

    // Entry point for the page script; the call is dispatched on the main thread by function name
    @JavascriptInterface
    public void jsPostMessage(final String msg) {
        // JavaScript interface calls arrive on a WebView background thread, so the work is posted
        // to the main looper before touching the WebView or views.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only pages from the web server may call the app
                if (webView == null || !origin(webView.getUrl()).equalsIgnoreCase(origin(ConfigCache.getServerUrl(ConfigCache.ServerType.web)))) {
                    return;
                }
                try {
                    JSONObject jmsg = new JSONObject(msg);
                    String fnName = jmsg.getString("fnName");
                    // Every message must carry an fnParam object, even for functions that ignore
                    // it; without one getJSONObject throws and an error dialog is shown.
                    JSONObject fnParam = jmsg.getJSONObject("fnParam");

                    switch (fnName) {
                        case "jsOpenView":
                            openView(fnParam);
                            break;
                        case "jsCloseView":
                            closeView();
                            break;
                        case "jsWriteData":
                            writeData(fnParam);
                            break;
                        case "jsGetDeviceToken":
                            sendDeviceToken();
                            break;
                        case "jsSetAppLanguage":
                            setAppLanguage(fnParam);
                            break;
                        case "jsSetMenuLanguage":
                            setMenuLanguage(fnParam);
                            break;
                        case "jsSupportLocation":
                            sendSupportLocation();
                            break;
                        case "jsGetLocation":
                            requestLocation(true);
                            break;
                        case "jsSetScreenLight":
                            setScreenBrightness(fnParam);
                            break;
                        case "jsResetScreenLight":
                            restoreBrightness();
                            break;
                        case "jsOpenURLInBrowser":
                            openUrlInBrowser(fnParam);
                            break;
                        default:
                            // Unknown function names are only logged with the raw message; nothing
                            // is sent back to the page.
                            Log.e(TAG, msg);
                            break;
                    }
                } catch (Exception ex) {
                    // Any JSON or handler failure becomes an error dialog on this screen rather
                    // than a response to the page.
                    AlertDialog.showError(ActWebView.this, ex, null);
                }
            }
        });
    }

    public static String origin(String url) {
        // A null URL is parsed as an empty string, and the result is the scheme, "://", and the
        // still-encoded authority, so a URL with host, port, path and query keeps only its scheme,
        // host and port.
        Uri uri = Uri.parse(url == null ? "" : url);
        return uri.getScheme() + "://" + uri.getEncodedAuthority();
    }

    /**
     * Encodes the flags as "Y" or "N" strings, which onCreate and isFirstScreen compare against
     * "Y"; any other value counts as false.
     */
    public static void startWebView(Activity context, String address, boolean isFirstScreen, boolean isFullScreen, String backgroundColor) {
        Intent intent = new Intent(context, ActWebView.class);
        intent.putExtra("Url", address);
        intent.putExtra("IsFirstScreen", isFirstScreen ? "Y" : "N");
        intent.putExtra("isFullScreen", isFullScreen ? "Y" : "N");
        intent.putExtra("BackgroundColor", backgroundColor);
        context.startActivity(intent);
        context.overridePendingTransition(R.animator.app_activity_slide_right_in_animator, R.animator.app_activity_slide_left_out_animator);
    }
}
