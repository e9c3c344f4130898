// Stand-in for the compat library's Activity helpers: runtime permission requests.
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {

    /** Asks the activity for the permissions; the answer arrives in onRequestPermissionsResult. */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Calls straight through; below API 23 the library answers the result itself.
        activity.requestPermissions(permissions, requestCode);
    }
}
