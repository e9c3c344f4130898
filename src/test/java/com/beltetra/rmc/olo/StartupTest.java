/*
 * Tests the startup that ActInit runs against the web service stub: the path to the store page,
 * each failure dialog and its buttons, the update paths through the store or an APK download, the
 * load task once its screen is gone, and how WebApi turns error answers into messages. Each test
 * begins with an empty config, no company code and a fresh stub on port 8765, which stopServer
 * stops.
 */
package com.beltetra.rmc.olo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;

import app.webapi.AppCache;
import app.webapi.AppDownloader;
import app.webapi.ConfigCache;
import app.webapi.WebApi;
import com.beltetra.rmc.olo.views.ActInit;
import com.beltetra.rmc.olo.views.ActWebView;
import com.sun.net.httpserver.HttpServer;
import dialogs.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import server.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    WebServiceStub server;

    @Before
    public void startServer() throws Exception {
        ConfigCache.configCache.clear();
        ConfigCache.companyCode = null;
        server = new WebServiceStub(8765, "stubs/server/stores.properties");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static Object startup() throws Exception {
        // Clears earlier dialogs so that awaitOutcome cannot return one left over from a previous
        // startup.
        ShadowDialog.reset();
        Robolectric.buildActivity(ActInit.class).setup();
        return StartApp.awaitOutcome();
    }

    static void press(android.widget.Button button) {
        button.performClick();
        // Idles the main looper so the work the click posts runs before the next check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void startupOpensTheStorePageInTheWebView() throws Exception {
        Intent intent = (Intent) startup();
        // The expected URL joins the store page with the language, the app flags, the device name
        // that Robolectric reports and the single store code CV001.
        String url = "http://127.0.0.1:8765/olo/home/index.html?menu-language=en&isApp=Y&appOS=Android"
                + "&appDevice=robolectric&singleStoreCode=CV001";
        assertEquals(url, intent.getStringExtra("Url"));
        assertEquals("Y", intent.getStringExtra("IsFirstScreen"));
        ActWebView webView = Robolectric.buildActivity(ActWebView.class, intent).setup().get();
        assertEquals(url, shadowOf(webView.webView).getLastLoadedUrl());
        assertEquals(Color.parseColor("#2E7D32"), webView.getWindow().getStatusBarColor());
    }

    @Test
    public void failedStartupsShowTheirDialogAndTryAgainOrExit() throws Exception {
        // A company whose shop is closed gets the Access Error dialog, and that dialog's third
        // button restarts ActInit.
        ConfigCache.companyCode = "CLOSEDSHOP";
        AlertDialog dialog = (AlertDialog) startup();
        assertEquals("Access Error", dialog.title);
        assertEquals("No Online Store", dialog.message);
        press(dialog.button3);
        assertEquals(ActInit.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // An unknown company code appears by name in the message.
        ConfigCache.companyCode = "NOBODY";
        dialog = (AlertDialog) startup();
        assertEquals("The company NOBODY is not registered.", dialog.message);

        // With the stub stopped, only the message prefix is fixed; the detail after the newline
        // comes from the failed request.
        server.stop();
        dialog = (AlertDialog) startup();
        assertTrue(dialog.message, dialog.message.startsWith("Web service is not available.\n"));

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the Connection Lost dialog appears and its second button
        // finishes ActInit; the controller is kept so the test can check that.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Reset by hand because startup() does not return the controller this case needs.
        ShadowDialog.reset();
        ActivityController<ActInit> controller = Robolectric.buildActivity(ActInit.class).setup();
        dialog = (AlertDialog) StartApp.awaitOutcome();
        assertEquals("Connection Lost", dialog.title);
        press(dialog.button2);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void updateOpensTheStoreOrDownloadsTheApk() throws Exception {
        // A minimum version of 2 is expected to make the startup demand an update.
        server.data.setProperty("minVersion", "2");
        // The update URL lists a store link and a web link separated by ';', and the update button
        // opens the first.
        server.data.setProperty("updateUrl", "market://details?id=clubversante;https://example.org/app");
        AlertDialog dialog = (AlertDialog) startup();
        assertEquals("Please update this app to continue.", dialog.message);
        press(dialog.button3);
        assertEquals("market://details?id=clubversante", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // An unrelated download takes the first id, so the id stored under DownloadingId must be
        // the app's own request for its URL to match.
        downloads.enqueue(new DownloadManager.Request(android.net.Uri.parse("http://127.0.0.1/other"))); // real ids start at 1
        // A plain http APK link turns the dialog into a direct download through DownloadManager.
        server.data.setProperty("updateUrl", "http://127.0.0.1:8765/files/app-release.apk");
        dialog = (AlertDialog) startup();
        assertEquals("Update Now", dialog.button3.getText().toString());
        press(dialog.button3);
        DownloadManager.Request request = shadowOf(downloads).getRequest(Long.parseLong(AppCache.cache.get("DownloadingId")));
        assertEquals("http://127.0.0.1:8765/files/app-release.apk", shadowOf(request).getUri().toString());
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The new version is downloading, please have a try after re-installed.", notice.message);

        // Marking that download as running makes the next startup offer to download again.
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        dialog = (AlertDialog) startup();
        assertEquals("The new version is downloading, do you want to download again?", dialog.message);
        assertEquals("Download Again", dialog.button3.getText().toString());

        java.util.List<Cursor> cursors = new java.util.ArrayList<>();
        // Every system service this context is asked for is a DownloadManager whose queries go to
        // the shadowed manager and whose cursors are recorded, so the test can check that
        // isDownloading closes each cursor it opens.
        Context watched = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Object getSystemService(String name) {
                return new DownloadManager(getBaseContext()) {
                    @Override
                    public Cursor query(Query query) {
                        cursors.add(downloads.query(query));
                        return cursors.get(cursors.size() - 1);
                    }
                };
            }
        };
        assertTrue(AppDownloader.isDownloading(watched));
        // An id that the download manager does not know counts as not downloading.
        AppCache.cache.put("DownloadingId", "999");
        assertFalse(AppDownloader.isDownloading(watched));
        assertTrue(cursors.size() == 2 && cursors.get(0).isClosed() && cursors.get(1).isClosed());
    }

    @Test
    public void taskStopsOnceTheScreenIsCollected() {
        // An ActInit that was never created is the referent, and clearing the weak reference acts
        // as a collected screen.
        ActInit.LoadTask task = new ActInit.LoadTask(new ActInit());
        task.activityRef.clear();
        // With no screen, each stage must end quietly: no result, no progress shown and no dialog.
        assertNull(task.doInBackground());
        task.onProgressUpdate(50);
        task.onPostExecute(new ActInit.LoadResult());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void webApiTurnsEachErrorAnswerIntoItsMessage() throws Exception {
        server.stop();
        String[] answer = new String[1];
        // A JDK HTTP server takes over port 8765 and answers every path with HTTP 200 and the
        // current answer, so each case tests only how WebApi reads the body.
        HttpServer canned = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        canned.createContext("/", exchange -> {
            byte[] body = answer[0].getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        canned.start();
        // Each pair is a response body and the message the thrown exception must carry; a status
        // of OK still ends in an error here, and a body without isCommonObject gets the generic
        // message.
        String[][] cases = {
                {"{\"isCommonObject\":true,\"status\":\"SYS\",\"errorMessage\":\"Disk full\"}", "An unknown error occurred in web service.\nDisk full"},
                {"<html>", "An unknown error occurred in web service.\nInvalid json data."},
                {"{\"isCommonObject\":true,\"status\":\"DOWN\"}", "Unknown result from web service."},
                {"{\"isCommonObject\":true,\"status\":\"INVALID_REQUEST\"}", "Invalid Request Data."},
                {"{\"isCommonObject\":true,\"status\":\"OK\"}", "An unknown error occurred in web service."},
                {"{\"status\":\"Closed\"}", "An unknown error occurred in web service."},
        };
        // Each call runs on one worker thread, off the test thread that owns the main looper, and
        // hands back its exception message or "no error".
        java.util.concurrent.ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            for (String[] c : cases) {
                answer[0] = c[0];
                String message = worker.submit(() -> {
                    try {
                        WebApi.checkVersion();
                        return "no error";
                    } catch (Exception ex) {
                        return ex.getMessage();
                    }
                }).get();
                // The body serves as the failure message, so a failure shows which case broke.
                assertEquals(c[0], c[1], message);
            }
        } finally {
            // Stopping the worker and the canned server runs even when an assertion fails, which
            // frees the port.
            worker.shutdown();
            canned.stop(0);
        }
    }
}
