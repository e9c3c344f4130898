/*
 * Starts an APK download through the system DownloadManager and saves the returned id through
 * AppCache. isDownloading later reads that id back and asks the manager whether the download is
 * still running. startDownload must have saved an id before isDownloading can return true.
 * onReceive does nothing.
 */
package app.webapi;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import com.beltetra.rmc.olo.App;

public class AppDownloader extends BroadcastReceiver {

    public static void startDownload(Context context, String url) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

        int sdkVersion = Build.VERSION.SDK_INT;
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(true);

        request.setTitle(App.getAppLabel());

        // The MIME type tells the system that the file is an Android package archive.
        request.setMimeType("application/vnd.android.package-archive");

        // Remember the download id so its state can be looked up later
        AppCache.putLong("DownloadingId", downloadManager.enqueue(request));
    }

    public static boolean isDownloading(Context context) {
        long downloadId;
        String storedId;
        // The in-memory copy is used first. After a process restart the map is empty, so the
        // committed preference string is read instead, with "" as the default.
        if (AppCache.cache.containsKey("DownloadingId")) {
            storedId = AppCache.cache.get("DownloadingId");
        } else {
            storedId = PreferenceManager.getDefaultSharedPreferences(App.appContext).getString("AppCache." + "DownloadingId", "");
        }
        long noId = 0;
        // A missing, empty or non-numeric id turns into 0, which means there is no download; for
        // example, "" throws NumberFormatException and the method returns false.
        try {
            downloadId = Long.parseLong(storedId);
        } catch (Exception e) {
            downloadId = noId;
        }
        if (downloadId == 0) {
            return false;
        }
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(new long[]{downloadId});
        Cursor cursor = downloadManager.query(query);
        // If the manager no longer knows the id, the cursor is empty and the answer is false.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return false;
        }
        int status = cursor.getInt(cursor.getColumnIndex("status"));
        cursor.close();
        // Pending, paused, successful and failed downloads all give false; only STATUS_RUNNING
        // counts.
        return DownloadManager.STATUS_RUNNING == status;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
