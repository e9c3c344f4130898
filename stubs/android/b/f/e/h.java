// Stand-in for the compat library's notification builder: collects the fields the app sets and
// builds a framework Notification from them.
package b.f.e;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class h {

    /** Carries the small icon (N.icon). */
    public Notification N = new Notification();
    /** Content intent. */
    public PendingIntent f;
    /** Category. */
    public String A;
    /** Priority. */
    public int l;

    private final Context context;
    private final String channelId;
    private CharSequence title;
    private CharSequence text;
    private int colour;
    private boolean autoCancel;
    private Uri sound;
    private int defaults;

    public h(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    /** Title. */
    public h b(CharSequence title) {
        this.title = title;
        return this;
    }

    /** Text. */
    public h a(CharSequence text) {
        this.text = text;
        return this;
    }

    /** Accent colour. */
    public h a(int colour) {
        this.colour = colour;
        return this;
    }

    public h a(boolean autoCancel) {
        this.autoCancel = autoCancel;
        return this;
    }

    public h a(Uri sound) {
        this.sound = sound;
        return this;
    }

    /** Notification.DEFAULT_* flags (-1 for all). */
    public h b(int defaults) {
        this.defaults = defaults;
        return this;
    }

    /** Priority; the same as setting {@code l}. */
    public h c(int priority) {
        this.l = priority;
        return this;
    }

    /** Builds the notification. */
    @SuppressWarnings("deprecation")
    public Notification a() {
        return new Notification.Builder(context, channelId)
                .setSmallIcon(N.icon)
                .setContentTitle(title)
                .setContentText(text)
                .setColor(colour)
                .setAutoCancel(autoCancel)
                .setSound(sound)
                .setDefaults(defaults)
                .setPriority(l)
                .setContentIntent(f)
                .setCategory(A)
                .build();
    }
}
