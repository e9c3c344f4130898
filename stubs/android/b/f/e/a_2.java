// Stand-in for the compat library's Activity helpers: runtime permission requests.
package b.f.e;

import android.app.Activity;

public class a_2 {

    /** Asks the activity for the permissions; the answer arrives in onRequestPermissionsResult. */
    public static void a(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
