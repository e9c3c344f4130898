/*
 * Robolectric tests for ActWebView's page bridge. Each call is a JSON message with fnName and
 * fnParam handed to jsPostMessage. The activity answers by loading a javascript: URL that calls
 * window.JsClient.<name>_Response, and the tests read it back as the shadow WebView's last loaded
 * URL. Tests also check side effects such as preferences, started intents, brightness, dialogs,
 * toasts and finishing. Timed steps run by advancing the paused main looper.
 */
package com.beltetra.rmc.olo;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.location.*;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.*;
import app.webapi.ConfigCache;
import com.beltetra.rmc.olo.views.*;
import dialogs.AlertDialog;
import java.lang.reflect.Proxy;
import java.time.Duration;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class WebViewBridgeTest {
    /**
     * JS prefixes every answer the bridge loads, and URL is both the opened page and the page that
     * posts come from.
     */
    static final String URL = "http://127.0.0.1:8765/olo/home", JS = "javascript:window.JsClient.";
    Application app = RuntimeEnvironment.getApplication();

    /**
     * Static state outlives a single test under this runner, so it is reset on both sides of each
     * one.
     */
    @Before
    @After
    public void reset() {
        App.initialized = true;
        ConfigCache.configCache.clear();
    }

    /**
     * With IsFirstScreen "Y", back presses ask before closing; with "N", one press closes, as
     * backGoesBackElseCloses shows.
     */
    ActWebView open(String firstScreen) {
        Intent i = new Intent(app, ActWebView.class).putExtra("Url", URL)
                .putExtra("IsFirstScreen", firstScreen).putExtra("BackgroundColor", "#112233");
        return Robolectric.buildActivity(ActWebView.class, i).setup().get();
    }

    String post(ActWebView a, String fn, String param) {
        a.webView.loadUrl(URL); // a device keeps the page's URL after a script answer; the shadow does not
        // The bridge accepts single quotes, so post(a, "jsGetDeviceToken", "{}") sends
        // {'fnName':'jsGetDeviceToken','fnParam':{}}.
        a.jsPostMessage("{'fnName':'" + fn + "','fnParam':" + param + "}");
        // Runs what the bridge queued, so the result is the answer script, or URL itself when
        // nothing was answered.
        idle(0);
        return shadowOf(a.webView).getLastLoadedUrl();
    }

    /**
     * Lets expected answers be written with single quotes: {'status':1} becomes {"status":1}.
     */
    static String q(String s) {
        return s.replace('\'', '"');
    }

    static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void pageCallsAreAnswered() {
        ActWebView a = open("Y");
        post(a, "jsWriteData", "{'key':'First_Store','value':'S1'}");
        assertEquals("S1", PreferenceManager.getDefaultSharedPreferences(app).getString("AppConfig.WebCache.First_Store", null));
        post(a, "jsWriteData", "{'key':'DeviceToken','value':'tok'}");
        // The token stored by jsWriteData under DeviceToken is the one jsGetDeviceToken reports.
        assertEquals(q(JS + "getDeviceToken_Response({'deviceToken':'tok'})"), post(a, "jsGetDeviceToken", "{}"));
        assertEquals(q(JS + "supportLocation_Response({'status':1})"), post(a, "jsSupportLocation", "{}"));

        post(a, "jsSetMenuLanguage", "{'code':'fr'}");
        post(a, "jsOpenView", "{'url':'http://h/p','param':{'a':'1'},'fullScreen':true}");
        Intent next = shadowOf(a).getNextStartedActivity();
        // The menu language is appended after the caller's params, and a child view is never a
        // first screen. fullScreen true becomes "Y", and the background colour is passed on from
        // this activity's intent.
        assertEquals(ActWebView.class.getName() + " http://h/p?a=1&menu-language=fr N Y #112233", next.getComponent().getClassName() + " "
                + next.getStringExtra("Url") + " " + next.getStringExtra("IsFirstScreen") + " " + next.getStringExtra("isFullScreen") + " " + next.getStringExtra("BackgroundColor"));
        post(a, "jsOpenURLInBrowser", "{'url':'http://x/y'}");
        assertTrue(new Intent(Intent.ACTION_VIEW, Uri.parse("http://x/y")).filterEquals(shadowOf(a).getNextStartedActivity()));

        post(a, "jsSetScreenLight", "{'brightness':'5'}");
        // The page's "5" is expected as 0.5, a tenth of the value; reset restores -1, the window's
        // no-override value.
        assertEquals(0.5f, a.getWindow().getAttributes().screenBrightness, 0);
        post(a, "jsResetScreenLight", "{}");
        assertEquals(-1f, a.getWindow().getAttributes().screenBrightness, 0);

        post(a, "jsSetAppLanguage", "{'code':'zhcn'}");
        // Changing the app language restarts at ActInit, and translate then returns the Chinese
        // text.
        assertEquals(ActInit.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("退出", ActInit.translate("Exit"));
        post(a, "jsCloseView", "{}");
        assertTrue(a.isFinishing());
    }

    @Test
    public void locationIsAskedForThenFoundOrTimesOut() {
        ActWebView a = open("Y");
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Without the permission, the first call only asks for it and loads no answer.
        assertEquals(URL, post(a, "jsGetLocation", "{}"));
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);

        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(45.5);
        fix.setLongitude(-73.25);
        lm.simulateLocation(fix);
        idle(0);
        // Coordinates come back as strings with type auto, status 0 and an empty message.
        String found = q(JS + "getLocation_Response({'status':0,'message':'','location':{'type':'auto','latitude':'45.5','longitude':'-73.25'}})");
        assertEquals(found, shadowOf(a.webView).getLastLoadedUrl());
        assertTrue(lm.getLocationUpdateListeners().isEmpty());
        // Idling past the 15 s timeout changes nothing, so the fix cancelled the timeout along
        // with the listener.
        idle(16000);
        assertEquals(found, shadowOf(a.webView).getLastLoadedUrl());

        post(a, "jsGetLocation", "{}");
        idle(15000);
        // With the permission already held and no fix, 15000 ms yields status 4, and the updates
        // stop.
        assertEquals(q(JS + "getLocation_Response({'status':4,'message':'Locate timeout.'})"), shadowOf(a.webView).getLastLoadedUrl());
        assertTrue(lm.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void deniedLocationAsksForSettings() {
        ActWebView a = open("Y");
        post(a, "jsGetLocation", "{}");
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1});
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Permission Required", d.titleText.getText().toString());
        // Clicking button3 opens this app's details settings, and the page still receives status
        // 2.
        d.button3.performClick();
        idle(0);
        assertTrue(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + app.getPackageName()))
                .filterEquals(shadowOf(a).getNextStartedActivity()));
        assertEquals(q(JS + "getLocation_Response({'status':2,'message':'Location Permissions not allowed.'})"), shadowOf(a.webView).getLastLoadedUrl());
    }

    @Test
    public void backGoesBackElseCloses() {
        ActWebView a = open("Y");
        shadowOf(a.webView).pushEntryToHistory(URL);
        shadowOf(a.webView).pushEntryToHistory(URL + "/menu");
        a.onBackPressed();
        // With two history entries, back goes back once instead of closing.
        assertEquals(1, shadowOf(a.webView).getGoBackInvocations());
        a.onBackPressed();
        // History is now exhausted, so a first screen shows a toast instead of finishing.
        assertEquals(1, ShadowToast.shownToastCount());
        // After 2001 ms the earlier press no longer counts: the next press shows a second toast,
        // and only a press right after it finishes.
        idle(2001);
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        a.onBackPressed();
        assertTrue(a.isFinishing());

        ActWebView other = open("N");
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }

    @Test
    public void badMessagesAndLoadErrorsAreShown() {
        ActWebView a = open("Y");
        post(a, "jsNoSuchCall", "{}");
        assertTrue(ShadowLog.getLogsForTag("ActWebView").stream().anyMatch(l -> l.msg.contains("jsNoSuchCall")));
        a.jsPostMessage("not json");
        a.jsPostMessage("{'fnName':'jsCloseView'}");
        idle(0);
        // Invalid JSON and a message without fnParam each raise an error dialog, and the close is
        // not carried out; the unknown function raised none.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals(AlertDialog.DialogType.Error, ((AlertDialog) ShadowDialog.getLatestDialog()).type);
        assertFalse(a.isFinishing());
        a.webView.loadUrl("http://other.example/p");
        a.jsPostMessage("{'fnName':'jsWriteData','fnParam':{'key':'First_Store','value':'S9'}}");
        a.jsPostMessage("{'fnName':'jsGetDeviceToken','fnParam':{}}");
        idle(0);
        assertEquals("http://other.example/p", shadowOf(a.webView).getLastLoadedUrl());
        // After the page moves to another host, messages get no answer and write nothing; a
        // missing cache key reads as "".
        assertEquals("", ConfigCache.getWebCache("First_Store"));

        // The error page shows the intent's Url extra rather than the request's URL, so this
        // markup must come out escaped.
        a.getIntent().putExtra("Url", URL + "?q=<b>x</b>");
        WebResourceRequest req = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, x) -> m.getName().equals("getUrl") ? Uri.parse(URL) : true);
        WebResourceError err = new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED\n<retry>"; }
        };
        shadowOf(a.webView).getWebViewClient().onReceivedError(a.webView, req, err);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(a.webView).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/error-page.html", page.baseUrl);
        assertTrue(page.data.contains(">" + URL + "?q=&lt;b&gt;x&lt;/b&gt;</p>"));
        // The description's newline turns into <br/> and its angle brackets are escaped.
        assertTrue(page.data.contains("<p>net::ERR_NAME_NOT_RESOLVED<br/>&lt;retry&gt;</p>"));
    }
}
