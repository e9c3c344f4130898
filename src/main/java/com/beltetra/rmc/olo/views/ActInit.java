/*
 * Startup screen that checks the connection and app version before opening the main web view.
 * onCreate shows the layout, then either jumps to ActTest in a debug build that asks for it, or
 * starts a LoadTask. LoadTask calls runStartupChecks on a background thread, which moves the
 * progress bar forward and returns a LoadResult. On the main thread, showLoadResult then does one
 * of three things: shows a retry or exit dialog, offers an update, or opens ActWebView. When the
 * activity was launched from FmService's notification, it first shows that message in a dialog.
 * runStartupChecks also sets App.initialized, which other screens check.
 */
package com.beltetra.rmc.olo.views;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.AppUtils;
import app.webapi.AppDownloader;
import app.webapi.ConfigCache;
import app.webapi.WebApi;
import dialogs.AlertDialog;
import dialogs.InitDismissListener;
import dialogs.NotificationDialog;
import dialogs.RestartAfterUpdate;
import dialogs.ShowDownloadNotice;
import dialogs.ShowDownloadNoticeAndExit;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.beltetra.rmc.olo.App;
import com.beltetra.rmc.olo.ard.clubversante.R;

import java.lang.ref.WeakReference;

public class ActInit extends AppCompatActivity {

    public ProgressBar progressBar;
    public TextView buildTypeText;
    public TextView copyrightText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActInit.this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.act_init_layout);

        buildTypeText = (TextView) findViewById(R.id.c_txtBuildType);
        progressBar = (ProgressBar) findViewById(R.id.c_pgbMain);
        copyrightText = (TextView) findViewById(R.id.c_txtCopyRight);

        if (App.isDebugBuild()) {
            // In debug builds, the label shows the SDK level and the screen size as width x height
            // in pixels.
            buildTypeText.setText("" + Build.VERSION.SDK_INT + ", " + AppUtils.getScreenWidth(ActInit.this.getResources()) + "x"
                    + getResources().getDisplayMetrics().heightPixels);
            buildTypeText.setVisibility(View.VISIBLE);
        } else {
            buildTypeText.setVisibility(View.INVISIBLE);
        }
        if (ConfigCache.copyright == null) {
            ConfigCache.copyright = AppUtils.getSetting(App.appContext, "COMPANY_COPY_RIGHT");
        }
        copyrightText.setText(ConfigCache.copyright);

        // The test-screen shortcut needs both a DEBUG build type and the DEBUG_ENTER_TEST_ACTIVITY
        // setting equal to "Y". In that case no startup checks run.
        if (App.isDebugBuild() && "Y".equals(AppUtils.getSetting(App.appContext, "DEBUG_ENTER_TEST_ACTIVITY"))) {
            Intent intent = new Intent(ActInit.this, ActTest.class);
            startActivity(intent);
            finish();
            ActInit.this.overridePendingTransition(R.animator.app_activity_slide_right_in_animator,
                    R.animator.app_activity_slide_left_out_animator);
        } else {
            // The bar is switched to determinate from 0 to 100, starting at 5, before the task
            // moves it to 10, 30, 50 and 70.
            progressBar.setIndeterminate(false);
            progressBar.setMax(100);
            progressBar.setProgress(5);

            new LoadTask(ActInit.this).execute();
        }
    }

    /**
     * Holds the activity weakly so a running task does not keep a destroyed activity alive; once it
     * is collected, the task does nothing more.
     */
    public static class LoadTask extends AsyncTask<Void, Integer, LoadResult> {
        public final WeakReference<ActInit> activityRef;

        public LoadTask(ActInit activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public LoadResult doInBackground(Void... params) {
            // A null result here goes to onPostExecute, which only uses it while the activity is
            // alive.
            ActInit activity = getActivity();
            if (activity == null) return null;
            return activity.runStartupChecks(this);
        }

        public ActInit getActivity() {
            return activityRef.get();
        }

        public void updateProgress(int progress) {
            // publishProgress can be called from the background thread; the value reaches the bar
            // through onProgressUpdate on the main thread.
            publishProgress(progress);
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            ActInit activity = getActivity();
            if (activity == null) return;
            activity.progressBar.setProgress(values[0].intValue());
        }

        @Override
        public void onPostExecute(LoadResult result) {
            ActInit activity = getActivity();
            if (activity == null) return;
            activity.showLoadResult(result);
        }
    }

    /**
     * Runs on the LoadTask background thread and must not touch views directly; progress goes
     * through loadTask.updateProgress. The first failing step returns a result with its state set,
     * and later steps are skipped. Success is set only after every check passes.
     */
    public final LoadResult runStartupChecks(LoadTask loadTask) {
        App.initialized = true;

        LoadResult result = new LoadResult();

        int progress = 10;
        loadTask.updateProgress(progress);
        try {
            Thread.sleep(50);
        } catch (Exception ex) {
        }

        boolean isNetworkOpen = false;
        // The network is tried up to 5 times, one second apart, so it waits about 5 seconds at
        // most. The bar moves from 10 to 14 meanwhile.
        for (int i = 0; i < 5; i++) {
            if (AppUtils.isNetworkConnected(this)) {
                isNetworkOpen = true;
                break;
            }
            loadTask.updateProgress(progress + i);
            try {
                Thread.sleep(1000);
            } catch (Exception ex) {
            }
        }

        if (isNetworkOpen == false) {
            result.state = LoadState.NetworkNotOpen;
            result.error = WebApi.getLastError();
            return result;
        }

        progress = 30;
        loadTask.updateProgress(progress);
        try {
            Thread.sleep(50);
        } catch (Exception ex) {
        }

        // A connected network is not enough: this second check fails with InternetNotAvailable
        // when the network is up but AppUtils cannot reach the internet.
        if (AppUtils.isInternetAvailable() == false) {
            result.state = LoadState.InternetNotAvailable;
            result.error = WebApi.getLastError();
            return result;
        }

        progress = 50;
        loadTask.updateProgress(progress);
        try {
            Thread.sleep(50);
        } catch (Exception ex) {
        }

        WebApi.CheckVersionResult pageData;
        try {
            // update returns NeedUpdate with the server's URL, noStore returns Error, and any
            // other status continues. Every failing path returns, so pageData is always set below.
            pageData = WebApi.checkVersion();
            if (pageData.status == WebApi.ResultStatus.update) {
                String url = pageData.updateUrl;
                result.state = LoadState.NeedUpdate;
                result.updateUrl = url;
                return result;
            } else if (pageData.status == WebApi.ResultStatus.noStore) {
                result.state = LoadState.Error;
                result.error = new Exception("No Online Store");
                return result;
            }
        } catch (Exception ex) {
            // A thrown exception, such as a failed request, is reported through the same Error
            // dialog as the no-store case.
            result.state = LoadState.Error;
            result.error = ex;
            return result;
        }

        progress = 70;
        loadTask.updateProgress(progress);
        try {
            Thread.sleep(50);
        } catch (Exception ex) {
        }

        // The fields of the version check's result become the page to open, the window mode, the
        // fallback value and the store code passed to openWebView.
        String pageUrl = pageData.firstUrl;
        boolean webNewWindow = pageData.fullScreen;
        String fallbackUrl = pageData.backgroundColor;
        String storeCode = pageData.singleStoreCode;

        result.state = LoadState.Success;
        result.pageUrl = pageUrl;
        result.webNewWindow = webNewWindow;
        result.fallbackUrl = fallbackUrl;
        result.storeCode = storeCode;

        return result;
    }

    /**
     * Runs on the main thread. Error and connection failures show a dialog: a positive answer
     * restarts this activity so all checks run again, any other answer closes it. NeedUpdate picks
     * a dialog and handler based on the update URL. Anything else is treated as success.
     */
    public final void showLoadResult(LoadResult result) {
        if (result.state == LoadState.Error) {
            // The dialog shows the exception's own message, so a null error here would throw.
            AlertDialog.showYesNo(ActInit.this, result.error.getMessage(), translate("Exit"), translate("Try again"),
                    translate("Access Error"), new AlertDialog.ResultCallback() {
                        @Override
                        public void onResult(boolean yesResult) {
                            if (yesResult) {
                                restart(ActInit.this);
                            } else {
                                ActInit.this.finish();
                            }
                        }
                    });
        } else if (result.state == LoadState.NetworkNotOpen || result.state == LoadState.InternetNotAvailable) {
            AlertDialog.showYesNo(ActInit.this,
                    translate("Can't connect to the internet!\nPlease check your network connection and try again."),
                    translate("Exit"), translate("Try again"), translate("Connection Lost"), new AlertDialog.ResultCallback() {
                        @Override
                        public void onResult(boolean yesResult) {
                            if (yesResult) {
                                restart(ActInit.this);
                            } else {
                                ActInit.this.finish();
                            }
                        }
                    });
        } else if (result.state == LoadState.NeedUpdate) {
            AlertDialog.ResultCallback resultCallback = null;
            String msg = translate("Please update this app to continue.");
            String leftText = translate("Exit");
            String rightText = translate("Update Now");
            String midText = null;

            if (result.updateUrl.toLowerCase().startsWith("https://play.google") ||
                    result.updateUrl.toLowerCase().startsWith("market://")) {
                midText = translate("Update");
                resultCallback = new RestartAfterUpdate(ActInit.this, result.updateUrl);
            } else {
                // If a download is already running, the dialog asks whether to download again, and
                // its handler also exits.
                if (AppDownloader.isDownloading(ActInit.this)) {
                    msg = translate("The new version is downloading, do you want to download again?");
                    leftText = translate("Try Later");
                    rightText = translate("Download Again");
                    resultCallback = new ShowDownloadNoticeAndExit(ActInit.this, result.updateUrl);
                } else {
                    resultCallback = new ShowDownloadNotice(ActInit.this, result.updateUrl);
                }
            }

            // The fifth argument, the title in the other dialogs, is "Update" for store links and
            // null for downloads.
            AlertDialog.showYesNo(ActInit.this, msg, leftText, rightText, midText, resultCallback);
        } else {
            if (ConfigCache.isSupportNotificationEnabled()) {
                // The token is fetched asynchronously and only cached. The code does not wait for
                // it before opening the page, and failures are only logged.
                FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w("ActInit", "Unable to get the device token.", task.getException());
                            return;
                        }

                        if (task.getResult() == null) {
                            Log.w("ActInit", "Unable to get the device token.");
                            return;
                        }

                        InstanceIdResult result = task.getResult();
                        String token = result.getToken();
                        Log.w("ActInit", "Device token received.");
                        ConfigCache.setWebCache("DeviceToken", token);
                    }
                });
            }

            Intent showIntent = getIntent();
            // openType "notification" is the marker FmService puts on the intent it builds.
            boolean startFromMessage = "notification".equals(showIntent.getStringExtra("openType"));
            if (startFromMessage) {
                String title = showIntent.getStringExtra("title");
                String body = showIntent.getStringExtra("body");
                // The dialog cannot be cancelled, so the page opens only through the dismiss
                // listener, which is given the load result through NoticeDismissHandler.
                NotificationDialog.NotificationDismissCallback resultCallback =
                        new NoticeDismissHandler(ActInit.this, result);
                NotificationDialog notificationDialog = new NotificationDialog(this);
                notificationDialog.titleText = title;
                notificationDialog.bodyText = body;
                notificationDialog.setCancelable(false);
                notificationDialog.setOnDismissListener(new InitDismissListener(resultCallback));
                notificationDialog.show();
            } else {
                openWebView(result.pageUrl, result.webNewWindow, result.fallbackUrl, result.storeCode);
            }

        }
    }

    /**
     * Builds the full page URL from the web server URL, the base path and the relative url, in
     * that order. It then adds the language, app flags, device model and store code as query
     * parameters, opens ActWebView and finishes so that Back does not return to this screen.
     */
    public final void openWebView(String url, boolean webNewWindow, String fallbackUrl, String tag) {
        progressBar.setProgress(100);

        String baseUrl = AppUtils.joinPath(ConfigCache.getServerUrl(ConfigCache.ServerType.web), ConfigCache.getBasePath());
        url = AppUtils.joinPath(baseUrl, url);

        url = AppUtils.addQueryParameter(url, "menu-language", ConfigCache.getLanguage());
        url = AppUtils.addQueryParameter(url, "isApp", "Y");
        url = AppUtils.addQueryParameter(url, "appOS", "Android");
        url = AppUtils.addQueryParameter(url, "appDevice", Build.MODEL);
        url = AppUtils.addQueryParameter(url, "singleStoreCode", tag);

        ActWebView.startWebView(ActInit.this, url, true, webNewWindow, fallbackUrl);
        finish();
    }

    /**
     * Splits the argument at its first ';' into a URL and a fallback. For example, "a;b" opens "a"
     * and keeps "b". The fallback is opened only when starting the first activity throws, for
     * example when nothing handles the URI, and only if a fallback was given.
     */
    public final void openUrl(String directUrl) {
        String fallbackUrl = "";
        int pos = directUrl.indexOf(";");
        if (pos >= 0) {
            fallbackUrl = directUrl.substring(pos + 1);
            directUrl = directUrl.substring(0, pos);
        }

        try {
            Uri uri = Uri.parse(directUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception ex) {
            if (!"".equals(fallbackUrl)) {
                Uri uri = Uri.parse(fallbackUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        }
    }

    public enum LoadState {
        NetworkNotOpen,
        InternetNotAvailable,
        NeedUpdate,
        Error,
        Success,
    }

    /**
     * Defaults to Error with empty strings, so a result that is never filled in is handled as an
     * error.
     */
    public static class LoadResult {
        public LoadState state = LoadState.Error;
        public Exception error;
        public String updateUrl = "";
        public String pageUrl = "";
        public boolean webNewWindow = false;
        public String fallbackUrl = "";
        public String storeCode = "";

        public static LoadResult of(LoadState state, Exception error) {
            LoadResult loadResult = new LoadResult();
            loadResult.state = state;
            loadResult.error = error;
            return loadResult;
        }
    }

    /**
     * Opens the web view once the message dialog started from a notification is dismissed.
     */
    public static class NoticeDismissHandler implements NotificationDialog.NotificationDismissCallback {
        public final ActInit activity;
        public final LoadResult loadResult;

        public NoticeDismissHandler(ActInit activity, LoadResult loadResult) {
            this.activity = activity;
            this.loadResult = loadResult;
        }
    }

    /**
     * Finishes this instance and starts a new ActInit, so the whole startup check runs again from
     * the beginning.
     */
    public static void restart(ActInit activity) {
        activity.finish();
        Intent intent = new Intent(activity, ActInit.class);
        activity.startActivity(intent);
    }

    /**
     * The message text is the lookup key, translated within the "ActInit" section.
     */
    public static String translate(String message, Object... args) {
        return AppUtils.translate("ActInit", message, args);
    }
}
