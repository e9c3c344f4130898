/*
 * Runs the whole app start as a JUnit test: it serves the web service stub on port 8765, or uses a
 * server already bound there, then launches the launcher activity and waits for the startup's
 * outcome. It prints either the dialog's title, message and visible buttons, or the URL that the
 * web view loads. Other tests share awaitOutcome to wait out the startup.
 */
package com.beltetra.rmc.olo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.beltetra.rmc.olo.ard.clubversante.R;
import com.beltetra.rmc.olo.views.ActWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.BindException;

import server.WebServiceStub;

/**
 * The start: runs the web service stand-in and the app in Robolectric from its launcher activity,
 * lets the startup run to its end and prints what the screen then shows.
 * Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        WebServiceStub server = null;
        try {
            server = new WebServiceStub(8765, "stubs/server/stores.properties");
        } catch (BindException ex) {
            System.out.println("Using the web service already on port 8765");
        }
        Application app = RuntimeEnvironment.getApplication();
        // The launcher activity comes from the manifest's launch intent rather than being named
        // here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup();
        Object outcome = awaitOutcome();
        if (outcome instanceof Dialog) {
            Dialog dialog = (Dialog) outcome;
            System.out.println("Dialog: " + text(dialog, R.id.c_txtTitle) + "\n" + text(dialog, R.id.c_txtMessage));
            for (int id : new int[]{R.id.c_btnButton1, R.id.c_btnButton2, R.id.c_btnButton3}) {
                Button button = dialog.findViewById(id);
                if (button.isShown()) {
                    System.out.println("[" + button.getText() + "]");
                }
            }
        } else {
            // An intent outcome is the start of the web view; building ActWebView with it shows
            // which URL gets loaded.
            ActWebView webView = Robolectric.buildActivity(ActWebView.class, (Intent) outcome).setup().get();
            System.out.println("ActWebView loads " + shadowOf(webView.webView).getLastLoadedUrl());
        }
        if (server != null) {
            server.stop();
        }
    }

    /**
     * A hidden view yields an empty string, so the printout holds only what is on screen.
     */
    static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        return view.isShown() ? view.getText().toString() : "";
    }

    /** Idles the main looper until the startup shows a dialog or starts an activity. */
    static Object awaitOutcome() throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // A started activity is checked before a dialog and is used up by this read; up to
            // 1000 rounds of idling plus a 20 ms sleep give background startup work time to
            // finish.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a showing dialog counts, so a dismissed dialog left as the latest one is not
            // returned.
            if (dialog != null && dialog.isShowing()) {
                return dialog;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("The startup did not end");
    }
}
