// Stand-in for the compat library's Activity base class; the app's activities only need a plain Activity.
package androidx.appcompat.app;

/**
 * Adds nothing to Activity, unlike the library class with its compat action bar.
 */
public class AppCompatActivity extends android.app.Activity {
}
