// Stand-in for the compat library's notification manager: wraps the system NotificationManager.
package b.f.e;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public class l {

    public final Context a_5;
    public final NotificationManager b_4;

    private l(Context context) {
        a_5 = context;
        b_4 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static l a(Context context) {
        return new l(context);
    }

    /** Posts a queued (side-channel) notification through the system manager. */
    public void a(a_2 task) {
        b_4.notify(task.tag, task.id, task.notification);
    }

    /** A notification waiting to be posted. */
    public static class a_2 {
        final String packageName;
        final int id;
        final String tag;
        final Notification notification;

        public a_2(String packageName, int id, String tag, Notification notification) {
            this.packageName = packageName;
            this.id = id;
            this.tag = tag;
            this.notification = notification;
        }
    }
}
