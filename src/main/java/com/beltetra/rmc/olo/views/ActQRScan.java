/*
 * Camera screen that scans a barcode and returns its text to the calling activity. onCreate styles
 * the bar in the app's colours, sets the title from the "Title" extra and adds a ZXingScannerView
 * with a square viewfinder. It starts the camera right away, or first asks for camera permission
 * on Android M and later. handleResult returns the scanned text as JSON in the "result" extra and
 * finishes. onRequestPermissionsResult starts the camera once permission is granted, or offers the
 * app's settings page and closes. onPause and onResume stop and restart the camera through the
 * restartCamera flag.
 */
package com.beltetra.rmc.olo.views;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.AppUtils;
import dialogs.AlertDialog;

import com.beltetra.rmc.olo.App;
import com.beltetra.rmc.olo.ard.clubversante.R;

import com.google.zxing.Result;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONObject;

public class ActQRScan extends AppCompatActivity implements ZXingScannerView.ResultHandler {
    /**
     * Lets the anonymous listeners below refer to the activity without ActQRScan.this.
     */
    public ActQRScan activity = this;

    public ZXingScannerView scannerView;
    /**
     * Starts false, so the first onResume does not start the camera a second time; onCreate or the
     * permission callback has already done it.
     */
    public boolean restartCamera = false;

    @Override
    public void handleResult(Result result) {
        // The scanned text is put into JSON and handed back to the caller as the "result" extra.
        String content = result.getText();
        // For example, a scan of "ABC" is returned as {"value":"ABC"}.
        JSONObject json = new JSONObject();
        try {
            json.put("value", content);
        } catch (Exception ex) {
        }

        setResult(RESULT_OK, new Intent().putExtra("result", json.toString()));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(AppUtils.getPrimaryDarkColor(ActQRScan.this));
        }

        setContentView(R.layout.act_qrscan_layout);
        findViewById(R.id.c_lnrNavigationBar).setBackgroundColor(AppUtils.getPrimaryColor(ActQRScan.this));
        View viewDialogFrameBorder = findViewById(R.id.c_lnrNavigationBarBorder);
        int dialogFrameColor = AppUtils.getPrimaryColor(ActQRScan.this);
        // Each channel is scaled to 80% to darken the border. For example, a primary colour of
        // (200, 100, 50) becomes (160, 80, 40).
        float red = Color.red(dialogFrameColor) * 0.8f;
        red = (red > 255f) ? 255f : red;
        float green = Color.green(dialogFrameColor) * 0.8f;
        green = (green > 255f) ? 255f : green;
        float blue = Color.blue(dialogFrameColor) * 0.8f;
        blue = (blue > 255f) ? 255f : blue;
        viewDialogFrameBorder.setBackgroundColor(Color.rgb((int) red, (int) green, (int) blue));

        // If startup has not run in this process, the user is sent to ActInit.
        if (App.initialized == false) {
            finish();
            Intent goTo = new Intent(ActQRScan.this, ActInit.class);
            startActivity(goTo);
        }

        ((ImageView) findViewById(R.id.c_imgDialogCloseButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });

        ((TextView) findViewById(R.id.c_txtDialogTitle)).setText(getTitleText());

        LinearLayout lnrContainer = (LinearLayout) findViewById(R.id.c_lnrContainer);
        // The subclass only replaces the viewfinder with the square one defined below.
        scannerView = new ZXingScannerView(ActQRScan.this) {
            @Override
            public IViewFinder createViewFinderView(Context context) {
                return new ViewFinderView(context);
            }
        };
        lnrContainer.addView(scannerView);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Request code 1 must match the case handled in onRequestPermissionsResult.
                // Returning here leaves the camera off until permission is granted.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
                return;
            }
        }

        scannerView.setResultHandler(ActQRScan.this);
        scannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the camera so it is released while the screen is not shown; with the permission
        // granted it was running, so onResume starts it again.
        scannerView.stopCamera();
        restartCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // An empty result array, which happens when the request is interrupted, is handled
                // the same as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    scannerView.setResultHandler(ActQRScan.this);
                    scannerView.startCamera();
                }
                else {
                    String msg =
                            translate("It looks like you have turned off permissions required for camera, " +
                                    "it can be enabled under Phone settings > Apps > %s > Permissions", App.getAppLabel());
                    String leftText = translate("Cancel");
                    String rightText = translate("Setting");
                    AlertDialog.showYesNo(activity, msg, leftText, rightText, translate("Permission Required"), new AlertDialog.ResultCallback() {
                        @Override
                        public void onResult(boolean yesResult) {
                            // If the user chooses settings, the system app-details page is opened.
                            // Either way, the scanner then closes, so the user has to open it
                            // again after granting permission.
                            if (yesResult) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", ActQRScan.this.getPackageName(), null);
                                intent.setData(uri);
                                ActQRScan.this.startActivityForResult(intent, 0);
                            }
                            ActQRScan.this.finish();
                        }
                    });
                }
            }
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (restartCamera) {
            scannerView.startCamera();
        }
    }

    public static String translate(String message, Object... args) {
        return AppUtils.translate("ActQRScan", message, args);
    }

    public String getTitleText() {
        // The title text comes from the caller's "Title" extra and may be null if the caller did
        // not set it.
        return getIntent().getStringExtra("Title");
    }

    public static class ViewFinderView extends me.dm7.barcodescanner.core.ViewFinderView {
        public final Paint paint;

        public ViewFinderView(Context context) {
            super(context);
            this.paint = new Paint();
            this.paint.setColor(Color.WHITE);
            this.paint.setAntiAlias(true);
            // In sp, so the 40 size follows the user's font scale.
            float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40f, getResources().getDisplayMetrics());
            this.paint.setTextSize(textSize);
            // Keeps the scan frame square.
            this.setSquareViewFinder(true);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
        }
    }
}
