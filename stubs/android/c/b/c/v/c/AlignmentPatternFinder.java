// Stand-in for ZXing's alignment-pattern search state over one image region, whose fields and
// checks Detector reads (ZXing keeps them private).
package c.b.c.v.c;

import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.BitMatrix;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the region being searched and the possible patterns seen so far. As counted by Detector the
 * three runs are outer/centre/outer; the centre run's pixel colour is taken from the image.
 */
public final class AlignmentPatternFinder {
    public final BitMatrix image;
    /** Possible patterns, in the order found. */
    public final List<AlignmentPattern> possibleCenters = new ArrayList<AlignmentPattern>();
    public final int startX;
    public final int startY;
    public final int width;
    public final int height;
    private final float moduleSize;
    private final ResultPointCallback resultPointCallback;

    public AlignmentPatternFinder(BitMatrix image, int left, int top, int width, int height, float moduleSize,
               ResultPointCallback resultPointCallback) {
        this.image = image;
        this.startX = left;
        this.startY = top;
        this.width = width;
        this.height = height;
        this.moduleSize = moduleSize;
        this.resultPointCallback = resultPointCallback;
    }

    /** Whether each of the three runs is within half a module of the module size. */
    public boolean foundPatternCross(int[] counts) {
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
    public AlignmentPattern handlePossibleCenter(int[] counts, int row, int endColumn) {
        float x = endColumn - counts[2] - counts[1] / 2f;
        int column = (int) x;
        if (column < startX || column >= startX + width) {
            return null;
        }
        // Takes the centre colour from the image; ZXing requires a black centre run.
        boolean colour = image.get(column, row);
        int bottom = startY + height;
        // Centre run up and down from row, then the opposite-coloured run each side of it.
        int top = row;
        while (top - 1 >= startY && image.get(column, top - 1) == colour) {
            top--;
        }
        int end = row + 1;
        while (end < bottom && image.get(column, end) == colour) {
            end++;
        }
        int above = 0;
        while (top - above - 1 >= startY && image.get(column, top - above - 1) != colour) {
            above++;
        }
        int below = 0;
        while (end + below < bottom && image.get(column, end + below) != colour) {
            below++;
        }
        // No total-length check or run-length cap here, unlike ZXing's vertical cross-check.
        if (!foundPatternCross(new int[]{above, end - top, below})) {
            return null;
        }
        float y = top + (end - top) / 2f;
        float size = (counts[0] + counts[1] + counts[2]) / 3f;
        for (AlignmentPattern seen : possibleCenters) {
            if (seen.aboutEquals(size, x, y)) {
                return seen.combineEstimate(x, y, size);
            }
        }
        AlignmentPattern found = new AlignmentPattern(x, y, size);
        possibleCenters.add(found);
        if (resultPointCallback != null) {
            resultPointCallback.foundPossibleResultPoint(found);
        }
        return null;
    }
}
