// Stand-in for the camera scanner library's default viewfinder view.
package f.a.a.a;

import android.content.Context;
import android.view.View;

public class h extends View implements e_2 {
    /** Whether the framing rectangle is drawn square. */
    public boolean squareViewFinder;

    public h(Context context) {
        super(context);
    }

    public void setSquareViewFinder(boolean square) {
        this.squareViewFinder = square;
    }
}
