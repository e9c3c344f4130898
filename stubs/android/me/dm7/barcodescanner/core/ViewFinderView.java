// Stand-in for the camera scanner library's default viewfinder view.
package me.dm7.barcodescanner.core;

import android.content.Context;
import android.view.View;

/**
 * Draws nothing, unlike the library's, which paints the mask, border and laser.
 */
public class ViewFinderView extends View implements IViewFinder {
    /** Whether the framing rectangle is drawn square. */
    public boolean squareViewFinder;

    public ViewFinderView(Context context) {
        super(context);
    }

    public void setSquareViewFinder(boolean square) {
        this.squareViewFinder = square;
    }
}
