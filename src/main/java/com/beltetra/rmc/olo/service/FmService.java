/*
 * Turns each incoming push message into a system notification that opens ActInit.
 * onMessageReceived first fills the message's data map from its bundle if that map is empty. It
 * then copies key, title and body into the launch intent, marked with openType "notification";
 * ActInit later reads these to show the message. The notification is built on the
 * "channel_messaging_1" channel, which is created on Android O and later. It is posted directly or
 * through the compat side-channel queue, under an id derived from the time of year. onNewToken
 * caches a refreshed device token and tries to register it with the server.
 */
package com.beltetra.rmc.olo.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.collection.ArrayMap;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.AppUtils;
import app.webapi.ConfigCache;
import app.webapi.WebApi;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.beltetra.rmc.olo.ard.clubversante.R;
import com.beltetra.rmc.olo.views.ActInit;

import java.util.Calendar;
import java.util.Map;

public class FmService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // message data is built from the bundle on first access, skipping the service's own keys
        if (remoteMessage.data == null) {
            Bundle bundle = remoteMessage.bundle;
            ArrayMap<String, String> data = new ArrayMap<>();
            for (String dataKey : bundle.keySet()) {
                Object value = bundle.get(dataKey);
                if (value instanceof String) {
                    String stringValue = (String) value;
                    // Only String values are kept. Keys starting with "google." or "gcm.", and the
                    // keys "from", "message_type" and "collapse_key", are left out, so only the
                    // sender's own fields remain.
                    if (!dataKey.startsWith("google.") && !dataKey.startsWith("gcm.") && !dataKey.equals("from")
                            && !dataKey.equals("message_type") && !dataKey.equals("collapse_key")) {
                        data.put(dataKey, stringValue);
                    }
                }
            }
            // The filled map is stored back on the message, so later reads of data reuse it
            // instead of building it again.
            remoteMessage.data = data;
        }

        Map<String, String> msgData = remoteMessage.data;
        Intent intent = new Intent(this, ActInit.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("openType", "notification");

        String key = "";
        String title = "";
        String body = "";
        PendingIntent pendingIntent;

        // A missing key, title or body is sent as an empty string, so ActInit never receives a
        // null extra from this path.
        if (msgData.containsKey("key")) {
            key = msgData.get("key");
        }
        intent.putExtra("key", key);

        if (msgData.containsKey("title")) {
            title = msgData.get("title");
        }
        intent.putExtra("title", title);

        if (msgData.containsKey("body")) {
            body = msgData.get("body");
        }
        intent.putExtra("body", body);

        // The request code from the time keeps each notification's PendingIntent, and its extras,
        // apart from the others.
        pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "channel_messaging_1");
        // The small icon is written straight into the builder's notification.
        notificationBuilder.mNotification.icon = R.mipmap.notification;

        if (msgData.containsKey("title")) {
            notificationBuilder.setContentTitle(msgData.get("title"));
        } else {
            notificationBuilder.setContentTitle("");
        }

        if (msgData.containsKey("body")) {
            notificationBuilder.setContentText(msgData.get("body"));
        } else {
            notificationBuilder.setContentText("");
        }

        // The notification accent colour follows the app's primary colour.
        int color = AppUtils.getPrimaryColor(getApplicationContext());
        notificationBuilder.setColor(color);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        notificationBuilder.mContentIntent = pendingIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The message category is only set on Lollipop and later.
            notificationBuilder.mCategory = Notification.CATEGORY_MESSAGE;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notificationBuilder.mPriority = 4;
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Re-creating a channel that already exists does not change its importance, so calling
        // this on every message only matters for the first one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "channel_messaging_1";
            NotificationChannel channel = new NotificationChannel(channelId,
                    AppUtils.translate("FmService", "Messaging"),
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        // notification id from the time within the year, in seconds
        Calendar c = Calendar.getInstance();
        // Worked example: day 2 at 03:04:05 gives 2*86400 + 3*3600 + 4*60 + 5 = 183845.
        int time = c.get(Calendar.DAY_OF_YEAR) * 86400;
        time += c.get(Calendar.HOUR_OF_DAY) * 60 * 60;
        time += c.get(Calendar.MINUTE) * 60;
        time += c.get(Calendar.SECOND);

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());
        Notification notification = notificationBuilder.build();

        // When the built notification asks for the side channel, it is queued there and any system
        // copy with the same id is cancelled. Otherwise it is posted normally.
        boolean useSideChannel = notification.extras != null
                && notification.extras.getBoolean("android.support.useSideChannel");
        if (useSideChannel) {
            NotificationManagerCompat.NotifyTask notifyTask =
                    new NotificationManagerCompat.NotifyTask(notificationManagerCompat.mContext.getPackageName(), time, null, notification);
            notificationManagerCompat.pushSideChannelQueue(notifyTask);
            notificationManagerCompat.mNotificationManager.cancel(null, time);
        } else {
            notificationManagerCompat.mNotificationManager.notify(null, time, notification);
        }

    }

    @Override
    public void onNewToken(String token) {
        Log.d("MyFirebaseMsgService", "Device Token refreshed");
        // The token is cached before registering, so it stays stored even if registering fails.
        ConfigCache.setWebCache("DeviceToken", token);
        try {
            // Any registration error is ignored, so a failed call never breaks the token refresh
            // callback.
            WebApi.registerDeviceToken();
        } catch (Exception ex) {
        }
    }
}
