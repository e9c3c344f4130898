/*
 * Sets up process-wide state when the application starts and records crashes. onCreate saves the
 * previous default uncaught-exception handler and installs one that calls logException.
 * logException prepends each crash report to the "ErrorLog" entry in ConfigCache, then hands the
 * crash on to the saved handler. onCreate also stores the application context in a static field
 * and loads the zhcn and zhtw message tables into StringLoader. getAppLabel, getVersionCode and
 * isDebugBuild all read through that static context.
 */
package com.beltetra.rmc.olo;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.util.Log;

import app.AppUtils;
import app.webapi.ConfigCache;
import strings.StringLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class App extends Application {
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;
    private static final Map<String, Typeface> cachedFonts = new HashMap<>();
    /**
     * ActInit.runStartupChecks sets this to true. ActQRScan sends the user back to ActInit while
     * it is still false.
     */
    public static boolean initialized = false;

    public static String getPlatformName() {
        return "Android-OLO3";
    }

    public static String getAppLabel() {
        try {
            PackageManager packageManager = appContext.getPackageManager();
            String packageName = appContext.getPackageName();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            return packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (Exception ex) {
            throw new RuntimeException("Can't get app label(" + ex.getMessage() + ")");
        }
    }

    public static int getVersionCode() {
        try {
            return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
        } catch (Exception ex) {
            throw new RuntimeException("Can't get app version code(" + ex.getMessage() + ")");
        }
    }

    public Thread.UncaughtExceptionHandler defaultHandler;

    @Override
    public void onCreate() {
        super.onCreate();

        // The current handler has to be read before it is replaced; otherwise logException would
        // have no previous handler to pass the crash on to.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                App.this.logException(thread, throwable);
            }
        });

        appContext = getApplicationContext();
        // The sections are cleared first so the two tables below are loaded fresh and do not add
        // to what an earlier run left behind.
        StringLoader.sections.clear();
        try {
            // Each table is loaded in its own try block, so a missing or bad zhcn file is only
            // logged and the zhtw table still loads.
            StringLoader.parse(AppUtils.readAsset(this, "language/zhcn-message.txt"), "zhcn", "M");
        } catch (Exception ex) {
            Log.i("Application", ex.getMessage());
        }
        try {
            StringLoader.parse(AppUtils.readAsset(this, "language/zhtw-message.txt"), "zhtw", "M");
        } catch (Exception ex) {
            Log.i("Application", ex.getMessage());
        }
    }

    public final void logException(Thread thread, Throwable throwable) {
        throwable.printStackTrace();

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("");

        Date date = new Date();
        String datetime;
        try {
            // If formatting fails, the date line is left empty so the report is still written.
            datetime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date);
        } catch (Exception ex) {
            datetime = "";
        }
        stringBuilder.append(datetime).append("\n");
        stringBuilder.append(throwable.toString()).append("\n");
        for (StackTraceElement element : throwable.getStackTrace()) {
            stringBuilder.append(element.toString()).append("\n");
        }

        String exceptionMsg = stringBuilder.toString();
        exceptionMsg = exceptionMsg + "\n";
        // The earlier log is appended after the new report, so the newest crash always comes
        // first.
        exceptionMsg = exceptionMsg + ConfigCache.getConfig("ErrorLog");

        // Over 5000 characters, only the first 2000 are kept. For example, a 5200-character text
        // is cut to its first 2000, which keeps the newest report and drops the older ones at the
        // tail.
        if (exceptionMsg.length() > 5000) {
            exceptionMsg = exceptionMsg.substring(0, 2000);
        }

        ConfigCache.setConfig("ErrorLog", exceptionMsg);

        // The saved handler still runs after the report is stored, so the crash then takes its
        // usual course.
        defaultHandler.uncaughtException(thread, throwable);
    }

    public static boolean isDebugBuild() {
        // The literal comes first in the comparison, so a missing setting gives false. The match
        // is case-sensitive: "debug" does not count.
        return "DEBUG".equals(AppUtils.getSetting(appContext, "BUILD_TYPE"));
    }

}
