/*
 * Tests the QR scan screen: its title and bar colours, the camera following pause and resume, a
 * scanned code returned as JSON, the denied-permission dialog that leads to the app's settings,
 * the close button, and the redirect to ActInit when startup has not run.
 */
package com.beltetra.rmc.olo;

import static android.Manifest.permission.CAMERA;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.TextView;
import app.webapi.ConfigCache;
import com.beltetra.rmc.olo.ard.clubversante.R;
import com.beltetra.rmc.olo.views.ActInit;
import com.beltetra.rmc.olo.views.ActQRScan;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import dialogs.AlertDialog;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class QrScanTest {

    @Before
    public void setUp() {
        // Marks startup as done so the screen stays open instead of sending the user to ActInit,
        // as the last test shows.
        App.initialized = true;
        ConfigCache.configCache.clear();
        ConfigCache.setConfig("Language", "en");
        // #C8640A is rgb(200, 100, 10), the bar colour that the first test checks.
        ConfigCache.setWebCache("PrimaryColor", "#C8640A");
    }

    @Test
    public void grantedScansAndACodeCloses() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        var c = Robolectric.buildActivity(ActQRScan.class, new Intent().putExtra("Title", "Scan table")).setup();
        ActQRScan a = c.get();
        assertEquals("Scan table", ((TextView) a.findViewById(R.id.c_txtDialogTitle)).getText().toString());
        assertEquals(Color.rgb(200, 100, 10), ((ColorDrawable) a.findViewById(R.id.c_lnrNavigationBar).getBackground()).getColor());
        // The border colour is each channel times 0.8, so 200, 100 and 10 become 160, 80 and 8.
        assertEquals(Color.rgb(160, 80, 8), ((ColorDrawable) a.findViewById(R.id.c_lnrNavigationBarBorder).getBackground()).getColor());
        assertTrue(a.scannerView.cameraRunning);
        assertFalse(a.isFinishing());
        c.pause();
        assertFalse(a.scannerView.cameraRunning);
        c.resume();
        // handleResult must return true for a QR result, after which the screen finishes with
        // RESULT_OK and the text wrapped as {"value":"T12"}.
        assertTrue(a.scannerView.handleResult(new Result("T12", null, null, BarcodeFormat.QR_CODE)));
        assertTrue(a.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("{\"value\":\"T12\"}", shadowOf(a).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void deniedShowsDialogAndSettingOpensAppSettings() {
        var c = Robolectric.buildActivity(ActQRScan.class).setup();
        ActQRScan a = c.get();
        // Without the camera permission, the camera stays off even after pause and resume, and the
        // permission is requested instead.
        c.pause().resume();
        assertFalse(a.scannerView.cameraRunning);
        assertEquals(CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // Drains any activity started so far, so the later read sees only the settings page.
        shadowOf(a).getNextStartedActivity();
        // Request code 1 with -1, the denied grant result, answers the camera request.
        a.onRequestPermissionsResult(1, new String[]{CAMERA}, new int[]{-1});
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Permission Required", d.title);
        assertEquals("Setting", d.button3.getText().toString());
        // The screen stays open until the dialog's Setting button is pressed.
        assertFalse(a.isFinishing());
        d.button3.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", i.getAction());
        // The settings page opens for this app's own package, and then the screen finishes.
        assertEquals("package:" + a.getPackageName(), i.getDataString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void closeButtonAndOpeningBeforeStartupFinish() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        ActQRScan a = Robolectric.buildActivity(ActQRScan.class).setup().get();
        a.findViewById(R.id.c_imgDialogCloseButton).performClick();
        assertTrue(a.isFinishing());
        // With startup not yet done, create alone finishes the screen and starts ActInit.
        App.initialized = false;
        a = Robolectric.buildActivity(ActQRScan.class).create().get();
        assertTrue(a.isFinishing());
        assertEquals(ActInit.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
