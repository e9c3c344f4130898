// Stand-in for the camera scanner library's scanner view. A plain stand-in of the camera device:
// no camera is opened; a() and b() only set cameraRunning, and a decoded code is handed in by
// handleResult(l), which passes it to the result handler as the camera would.
package f.a.a.b;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import f.a.a.a.e_2;
import f.a.a.a.h;

public class a_2 extends FrameLayout {

    /** Receives each code read by the camera (on the main thread). */
    public interface b_2 {
        void a(c.b.c.l result);
    }

    /** The viewfinder made by a(Context), added as a child when it is a View. */
    public final e_2 viewFinder;
    public b_2 resultHandler;
    /** True between a() (start camera) and b() (stop camera). */
    public boolean cameraRunning;

    public a_2(Context context) {
        super(context);
        viewFinder = a(context);
        if (viewFinder instanceof View) {
            addView((View) viewFinder);
        }
    }

    /** Makes the viewfinder; subclasses give their own. */
    public e_2 a(Context context) {
        return new h(context);
    }

    public void setResultHandler(b_2 handler) {
        this.resultHandler = handler;
    }

    /** Starts the camera. */
    public void a() {
        cameraRunning = true;
    }

    /** Stops the camera. */
    public void b() {
        cameraRunning = false;
    }

    /**
     * Hands a decoded code to the result handler, as the camera does when it reads one. Nothing
     * happens unless the camera is running and a handler is set; returns whether it was handed.
     */
    public boolean handleResult(c.b.c.l result) {
        if (!cameraRunning || resultHandler == null) {
            return false;
        }
        resultHandler.a(result);
        return true;
    }
}
