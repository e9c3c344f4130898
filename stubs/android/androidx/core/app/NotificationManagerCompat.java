// Stand-in for the compat library's notification manager: wraps the system NotificationManager.
package androidx.core.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public class NotificationManagerCompat {

    public final Context mContext;
    public final NotificationManager mNotificationManager;

    private NotificationManagerCompat(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NotificationManagerCompat from(Context context) {
        return new NotificationManagerCompat(context);
    }

    /** Posts a queued (side-channel) notification through the system manager. */
    public void pushSideChannelQueue(NotifyTask task) {
        // Posts at once; the library queues this for a side-channel service.
        mNotificationManager.notify(task.tag, task.id, task.notification);
    }

    /** A notification waiting to be posted. */
    public static class NotifyTask {
        final String packageName;
        final int id;
        final String tag;
        final Notification notification;

        public NotifyTask(String packageName, int id, String tag, Notification notification) {
            this.packageName = packageName;
            this.id = id;
            this.tag = tag;
            this.notification = notification;
        }
    }
}
