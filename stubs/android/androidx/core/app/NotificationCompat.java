// Stand-in for the compat library's notification builder: collects the fields the app sets and
// builds a framework Notification from them.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class NotificationCompat {

    public static class Builder {

        /** Carries the small icon (mNotification.icon). */
        public Notification mNotification = new Notification();
        /** Content intent. */
        public PendingIntent mContentIntent;
        /** Category. */
        public String mCategory;
        /** Priority. */
        public int mPriority;

        private final Context context;
        private final String channelId;
        private CharSequence title;
        private CharSequence text;
        private int colour;
        private boolean autoCancel;
        private Uri sound;
        private int defaults;

        public Builder(Context context, String channelId) {
            this.context = context;
            this.channelId = channelId;
        }

        /** Title. */
        public Builder setContentTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /** Text. */
        public Builder setContentText(CharSequence text) {
            this.text = text;
            return this;
        }

        /** Accent colour. */
        public Builder setColor(int colour) {
            this.colour = colour;
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            this.autoCancel = autoCancel;
            return this;
        }

        public Builder setSound(Uri sound) {
            this.sound = sound;
            return this;
        }

        /** Notification.DEFAULT_* flags (-1 for all). */
        public Builder setDefaults(int defaults) {
            this.defaults = defaults;
            return this;
        }

        /** Priority; the same as setting {@code mPriority}. */
        public Builder setPriority(int priority) {
            this.mPriority = priority;
            return this;
        }

        /** Builds the notification. */
        @SuppressWarnings("deprecation")
        public Notification build() {
            // Notification.Builder(Context, String) exists only from API 26, so this stub cannot
            // build below it, while the compat builder also works on older levels, where it
            // ignores the channel.
            return new Notification.Builder(context, channelId)
                    .setSmallIcon(mNotification.icon)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setColor(colour)
                    .setAutoCancel(autoCancel)
                    .setSound(sound)
                    .setDefaults(defaults)
                    .setPriority(mPriority)
                    .setContentIntent(mContentIntent)
                    .setCategory(mCategory)
                    .build();
        }
    }
}
