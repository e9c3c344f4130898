// Stand-in for the barcode library's alignment-pattern search state over one image region.
package c.b.c.v.c;

import c.b.c.o;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the region being searched and the possible patterns seen so far. As counted by c_2 the
 * three runs are outer/centre/outer; the centre run's pixel colour is taken from the image.
 */
public final class b_2 {
    public final c.b.c.q.b_2 a;
    /** Possible patterns, in the order found. */
    public final List<a_2> b = new ArrayList<a_2>();
    public final int c;
    public final int d;
    public final int e;
    public final int f;
    private final float moduleSize;
    private final o callback;

    public b_2(c.b.c.q.b_2 image, int left, int top, int width, int height, float moduleSize,
               o callback) {
        this.a = image;
        this.c = left;
        this.d = top;
        this.e = width;
        this.f = height;
        this.moduleSize = moduleSize;
        this.callback = callback;
    }

    /** Whether each of the three runs is within half a module of the module size. */
    public boolean a(int[] counts) {
        float tolerance = moduleSize / 2f;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(moduleSize - counts[i]) >= tolerance) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks the runs that end just before endColumn in row `row` along the centre column. Returns
     * the averaged pattern if one was already recorded near it; else records it and returns null.
     */
    public a_2 a(int[] counts, int row, int endColumn) {
        float x = endColumn - counts[2] - counts[1] / 2f;
        int column = (int) x;
        if (column < c || column >= c + e) {
            return null;
        }
        boolean colour = a.b(column, row);
        int bottom = d + f;
        // Centre run up and down from row, then the opposite-coloured run each side of it.
        int top = row;
        while (top - 1 >= d && a.b(column, top - 1) == colour) {
            top--;
        }
        int end = row + 1;
        while (end < bottom && a.b(column, end) == colour) {
            end++;
        }
        int above = 0;
        while (top - above - 1 >= d && a.b(column, top - above - 1) != colour) {
            above++;
        }
        int below = 0;
        while (end + below < bottom && a.b(column, end + below) != colour) {
            below++;
        }
        if (!a(new int[]{above, end - top, below})) {
            return null;
        }
        float y = top + (end - top) / 2f;
        float size = (counts[0] + counts[1] + counts[2]) / 3f;
        for (a_2 seen : b) {
            if (seen.a(size, x, y)) {
                return seen.b(x, y, size);
            }
        }
        a_2 found = new a_2(x, y, size);
        b.add(found);
        if (callback != null) {
            callback.a(found);
        }
        return null;
    }
}
