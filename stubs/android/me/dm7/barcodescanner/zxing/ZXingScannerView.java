// Stand-in for the camera scanner library's scanner view. A plain stand-in of the camera device:
// no camera is opened; startCamera() and stopCamera() only set cameraRunning, and a decoded code
// is handed in by handleResult(Result), which passes it to the result handler as the camera would.
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.google.zxing.Result;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.core.ViewFinderView;

public class ZXingScannerView extends FrameLayout {

    /** Receives each code read by the camera (on the main thread). */
    public interface ResultHandler {
        void handleResult(Result result);
    }

    /** The viewfinder made by createViewFinderView(Context), added as a child when it is a View. */
    public final IViewFinder viewFinder;
    public ResultHandler resultHandler;
    /** True between startCamera() and stopCamera(). */
    public boolean cameraRunning;

    public ZXingScannerView(Context context) {
        super(context);
        viewFinder = createViewFinderView(context);
        if (viewFinder instanceof View) {
            addView((View) viewFinder);
        }
    }

    /** Makes the viewfinder; subclasses give their own. */
    public IViewFinder createViewFinderView(Context context) {
        return new ViewFinderView(context);
    }

    public void setResultHandler(ResultHandler handler) {
        this.resultHandler = handler;
    }

    /** Starts the camera. */
    public void startCamera() {
        cameraRunning = true;
    }

    /** Stops the camera. */
    public void stopCamera() {
        cameraRunning = false;
    }

    /**
     * Hands a decoded code to the result handler, as the camera does when it reads one. Nothing
     * happens unless the camera is running and a handler is set; returns whether it was handed.
     */
    public boolean handleResult(Result result) {
        if (!cameraRunning || resultHandler == null) {
            return false;
        }
        // The library unsets the handler and stops the preview first, giving one result until
        // resumeCameraPreview(); here each call passes.
        resultHandler.handleResult(result);
        return true;
    }
}
