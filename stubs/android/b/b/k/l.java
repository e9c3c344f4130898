// Stand-in for the compat library's Activity base class; the app's activities only need a plain Activity.
package b.b.k;

public class l extends android.app.Activity {
}
