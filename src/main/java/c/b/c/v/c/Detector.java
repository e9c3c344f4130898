package c.b.c.v.c;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.detector.MathUtils;

/**
 * Searches a bounded part of the image for a black/white/black run in 1:1:1 proportion, row by
 * row. The resultPointCallback is handed unchanged to every AlignmentPatternFinder this class builds.
 */
public class Detector {
    public final BitMatrix image;
    /**
     * Not set by the constructor; it stays null until assigned and is passed on as it is.
     */
    public ResultPointCallback resultPointCallback;

    /**
     * <p>Creates a finder that will search the image for alignment patterns.</p>
     *
     * @param image image to search
     */
    public Detector(BitMatrix image) {
        this.image = image;
    }

    /**
     * Estimates the module size from the black/white/black runs measured along the line
     * between the two points, in both directions.
     */
    public final float calculateModuleSize(ResultPoint startPattern, ResultPoint endPattern) {
        // Point coordinates are truncated to ints, so measuring starts from the pixel each point
        // falls in.
        float halfModuleWidthEstimate = sizeOfBlackWhiteBlackRunBothWays((int) startPattern.getX(), (int) startPattern.getY(), (int) endPattern.getX(), (int) endPattern.getY());
        float halfModuleWidthEstimate2 = sizeOfBlackWhiteBlackRunBothWays((int) endPattern.getX(), (int) endPattern.getY(),
                (int) startPattern.getX(), (int) startPattern.getY());

        // Each result is divided by 7 to give one module width. When both directions give NaN,
        // the first branch returns NaN / 7, which is still NaN.
        if (Float.isNaN(halfModuleWidthEstimate))
            return halfModuleWidthEstimate2 / 7.0f; // full module width estimate
        if (Float.isNaN(halfModuleWidthEstimate2))
            return halfModuleWidthEstimate / 7.0f; // full module width estimate

        // Averages the two estimates, each divided by 7. Runs of 70 and 72 give 142 / 14 ≈ 10.14.
        return (halfModuleWidthEstimate + halfModuleWidthEstimate2) / 14.0f;
    }

    /**
     * Measures the black/white/black run from the starting point towards the target and then
     * the other way, keeping the mirrored end point inside the image.
     */
    public final float sizeOfBlackWhiteBlackRunBothWays(int fromX, int fromY, int toX, int toY) {
        // The second run goes from the start point away from the target. Its end is the target
        // mirrored through the start point, pulled back along the same direction until it lies
        // within the image's width and height.
        float firstRun = sizeOfBlackWhiteBlackRun(fromX, fromY, toX, toY);
        // Mirror of toX about fromX. With fromX = 10 and toX = 30 this gives -10, which the next
        // branch clips to 0 with ratioToX1 = 10 / 20 = 0.5.
        int toX1 = fromX - (toX - fromX);
        float ratioToX1 = 1.0f;
        if (toX1 < 0) {
            ratioToX1 = fromX / (float)(fromX - toX1);
            toX1 = 0;
        } else if (toX1 >= this.image.getWidth()) {
            // With width 100, fromX 80 and toX1 120 the ratio is 19 / 40 = 0.475 and toX1 becomes
            // 99.
            ratioToX1 = (this.image.getWidth() - 1 - fromX) / (float)(toX1 - fromX);
            toX1 = this.image.getWidth() - 1;
        }

        // The y offset is scaled by the same ratio as x so the line keeps its slope. The int cast
        // truncates toward zero.
        int toY1 = (int) (fromY - (toY - fromY) * ratioToX1);
        float ratioToY1 = 1.0f;
        if (toY1 < 0) {
            // Same clipping for y against the top edge, giving a ratio between 0 and 1.
            ratioToY1 = fromY / (float)(fromY - toY1);
            toY1 = 0;
        } else if (toY1 >= this.image.getHeight()) {
            ratioToY1 = (this.image.getHeight() - 1 - fromY) / (float)(toY1 - fromY);
            toY1 = this.image.getHeight() - 1;
        }
        // Applies the y clipping ratio back to x so both coordinates shrink together. With no y
        // clipping the ratio is 1 and x is unchanged.
        toX1 = (int) (fromX + (toX1 - fromX) * ratioToY1);

        // On an image edge the mirrored end equals the start, the walk covers one pixel and gives
        // NaN, so this sum is NaN too.
        float secondRun = sizeOfBlackWhiteBlackRun(fromX, fromY, toX1, toY1);

        // Middle pixel is double-counted this way; subtract 1
        return firstRun + secondRun - 1.0f;
    }

    /**
     * Searches the area around the estimated position for an alignment pattern.
     *
     * @param overallEstModuleSize estimated module size so far
     * @param estAlignmentX        x coordinate of center of area probably containing alignment pattern
     * @param estAlignmentY        y coordinate of above
     * @param allowanceFactor      number of modules in all directions to search from the center
     * @return the confirmed pattern, or else the first possible pattern that was found
     * @throws NotFoundException if the area is too small or no pattern is found
     */
    public final AlignmentPattern findAlignmentInRegion(float overallEstModuleSize,
                       int estAlignmentX,
                       int estAlignmentY,
                       float allowanceFactor) throws NotFoundException {
        // Look for an alignment pattern (3 modules in size) around where it
        // should be
        int allowance = (int) (allowanceFactor * overallEstModuleSize);
        // The search box is allowance pixels either side of the estimate, clipped to the image.
        // Module size 4 and factor 15 give allowance 60, so an estimate at x = 30 yields columns 0
        // .. 90.
        int alignmentAreaLeftX = Math.max(0, estAlignmentX - allowance);
        int alignmentAreaRightX = Math.min(image.getWidth() - 1, estAlignmentX + allowance);
        // The box must span at least 3 modules each way, or NotFoundException is thrown before any
        // scanning.
        if (alignmentAreaRightX - alignmentAreaLeftX < overallEstModuleSize * 3.0f) {
            throw NotFoundException.getNotFoundInstance();
        }

        int alignmentAreaTopY = Math.max(0, estAlignmentY - allowance);
        int alignmentAreaBottomY = Math.min(image.getHeight() - 1, estAlignmentY + allowance);
        // Height is checked on its own, so an estimate near the top or bottom can fail after the
        // width passed.
        if (alignmentAreaBottomY - alignmentAreaTopY < overallEstModuleSize * 3.0f) {
            throw NotFoundException.getNotFoundInstance();
        }

        // The finder gets the box size as right minus left and bottom minus top, not as column or
        // row counts.
        AlignmentPatternFinder alignSearchInfo = new AlignmentPatternFinder(image,
                alignmentAreaLeftX,
                alignmentAreaTopY,
                alignmentAreaRightX - alignmentAreaLeftX,
                alignmentAreaBottomY - alignmentAreaTopY,
                overallEstModuleSize,
                resultPointCallback);

        // Each row is scanned from column alignSearchInfo.startX up to, but not including, iMax.
        int iMax = alignSearchInfo.startX + alignSearchInfo.width;
        int jMax = alignSearchInfo.height;
        // The middle row of the box: height 40 and startY 10 give row 30.
        int center = jMax / 2 + alignSearchInfo.startY;

        // We are looking for black/white/black modules in 1:1:1 ratio;
        // this tracks the number of black/white/black modules seen so far
        int[] stateCount = new int[3];
        // Rows go out from the middle: j0 = 0, 1, 2, 3, 4 visit center, center - 1, center + 1,
        // center - 2, center + 2.
        for (int j0 = 0; j0 < jMax; j0++) {
            // Scan rows alternately below and above the middle row
            int j = center + (((j0 & 0x01) == 0) ? ((j0 + 1) / 2) : -((j0 + 1) / 2));
            // Counts restart for every row so runs never carry over from the previous row.
            stateCount[0] = 0;
            stateCount[1] = 0;
            stateCount[2] = 0;
            // Columns skipped here are never counted, so a row that is white to its end leaves all
            // counts at 0.
            int i = alignSearchInfo.startX;
            // Burn off leading white pixels before anything else; if we start in the middle of
            // a white run, it doesn't make sense to count its length, since we don't know if the
            // white run continued to the left of the start point
            while (i < alignSearchInfo.startX + alignSearchInfo.width
                    && !alignSearchInfo.image.get(i, j)) {
                i++;
            }
            // After the burn-off i is on a black pixel or past the row, so state 0 starts on
            // black.
            int currentState = 0;

            while (i < alignSearchInfo.startX + alignSearchInfo.width) {
                if (alignSearchInfo.image.get(i, j)) { // Black pixel
                    if (currentState == 1) { // Counting white pixels
                        stateCount[currentState]++;
                    } else { // Counting black pixels
                        if (currentState == 2) {
                            // A winner?
                            if (alignSearchInfo.foundPatternCross(stateCount)) { // Yes
                                AlignmentPattern confirmed = alignSearchInfo.handlePossibleCenter(stateCount, j, i);
                                if (confirmed != null) {
                                    return confirmed;
                                }
                            }
                            // Move the counts over by one module and repeat search
                            stateCount[0] = stateCount[2];
                            // The last black run becomes the new first run, so overlapping
                            // candidates in one row are still tested.
                            stateCount[1] = 1;
                            stateCount[2] = 0;
                            currentState = 1;
                        } else {
                            currentState++;
                            stateCount[currentState]++;
                        }
                    }
                } else { // White pixel
                    if (currentState == 1) { // Counting white pixels
                        currentState++;
                    }
                    stateCount[currentState]++;
                }
                i++;
            }
            // A candidate still open at the right edge of the box is tested with iMax as its end
            // column.
            if (alignSearchInfo.foundPatternCross(stateCount)) {
                AlignmentPattern confirmed = alignSearchInfo.handlePossibleCenter(stateCount, j, iMax);
                if (confirmed != null) {
                    return confirmed;
                }
            }
        }

        // No row confirmed a pattern: the first of alignSearchInfo.possibleCenters is returned. If the
        // list is empty, the search ends in NotFoundException.
        if (!alignSearchInfo.possibleCenters.isEmpty()) {
            return alignSearchInfo.possibleCenters.get(0);
        }
        throw NotFoundException.getNotFoundInstance();

    }

    /**
     * This method traces a line from a starting point in an image, in the given direction, to find the
     * length across one black/white/black run. The starting position is assumed to be black.
     *
     * @param fromX x coordinate
     * @param fromY y coordinate
     * @param toX   x coordinate
     * @param toY   y coordinate
     * @return the length of the black/white/black run starting from the starting point and heading in the
     * supplied direction; {@link Float#NaN} if black, white, black is not found in that order
     */
    public final float sizeOfBlackWhiteBlackRun(int fromX, int fromY, int toX, int toY) {
        // Mild variant of Bresenham's algorithm
        boolean steep = Math.abs(toY - fromY) > Math.abs(toX - fromX);
        // Swapping axes makes x the longer axis, so the loop visits one pixel per step and never
        // skips along a steep line.
        if (steep) {
            int temp = fromX;
            fromX = fromY;
            fromY = temp;
            temp = toX;
            toX = toY;
            toY = temp;
        }

        int dx = Math.abs(toX - fromX);
        int dy = Math.abs(toY - fromY);
        // Starting the error at -dx/2 rounds y to the nearest pixel instead of always stepping
        // late.
        int error = -dx / 2;
        int xstep = fromX < toX ? 1 : -1;
        int ystep = fromY < toY ? 1 : -1;

        // In black pixels, looking for white, first or second time; start: 0
        int state = 0;
        // Loop up until x == toX, but not beyond
        int xLimit = toX + xstep;
        // The scan stops at xLimit, one step past toX, so toX itself is tested.
        for (int x = fromX, y = fromY; x != xLimit; x += xstep) {
            // Swaps back so the image is read in its own x, y order.
            int realX = steep ? y : x;
            int realY = steep ? x : y;

            // Does current pixel mean we have moved white to black or vice versa?
            // Scanning black in state 0,2 and white in state 1, so if we find the wrong
            // color, advance to next state or end if we are in state 2 already
            if ((state == 1) == image.get(realX, realY)) {
                if (state == 2) {
                    // Both points are in the same swapped axes, so the distance equals the
                    // unswapped one.
                    return MathUtils.distance(x, y, fromX, fromY);
                }
                state++;
            }

            // With dx 10 and dy 4 the error starts at -5 and y steps after the 2nd, 4th, 7th and
            // 9th pixels, four steps in all.
            error += dy;
            if (error > 0) {
                // Stops once y has reached toY, so the walk never passes the end row.
                if (y == toY) {
                    break;
                }
                y += ystep;
                error -= dx;
            }
        }
        // Found black-white-black; measure up to just past the end of the line
        if (state == 2) {
            // The line ended inside the third run. It is measured to xLimit, one step past the
            // end, rather than to the last pixel tested.
            return MathUtils.distance(xLimit, toY, fromX, fromY);
        }
        // NaN means fewer than three runs were seen before the line ended.
        return Float.NaN;
    }
}
