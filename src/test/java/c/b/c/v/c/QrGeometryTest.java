/*
 * Checks the detector's QR geometry on hand-drawn bit matrices: it finds an alignment pattern near
 * its centre, rejects stripes and a too-small search region, and measures the module size between
 * two finder patterns.
 */
package c.b.c.v.c;

import static org.junit.Assert.assertEquals;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import org.junit.Test;

public class QrGeometryTest {

    /** Draws `size` x `size` modules of px pixels, second ring white, centred on (cx, cy). */
    private static void draw(BitMatrix m, int cx, int cy, int size, int px) {
        // Pixel offsets run from -half to half-1, and (x + half) / px is the module index; d is
        // that module's ring distance from the centre module, and ring size/2 - 1 is left white.
        // Size 5 gives black, white and black rings, which is an alignment pattern, while size 7
        // gives a 3x3 black core, a white ring and a black border, which is a finder pattern.
        int half = size * px / 2;
        for (int y = -half; y < half; y++) {
            for (int x = -half; x < half; x++) {
                int d = Math.max(Math.abs((x + half) / px - size / 2),
                        Math.abs((y + half) / px - size / 2));
                if (d != size / 2 - 1) {
                    m.set(cx + x, cy + y);
                }
            }
        }
    }

    @Test
    public void findsAlignmentPatternNearItsCentre() throws NotFoundException {
        BitMatrix m = new BitMatrix(60, 60);
        draw(m, 34, 28, 5, 4);
        AlignmentPattern found = new Detector(m).findAlignmentInRegion(4f, 30, 30, 5f);
        assertEquals(34f, found.getX(), 0.25f);
        assertEquals(28f, found.getY(), 0.25f);
    }

    @Test(expected = NotFoundException.class)
    public void stripesAreNotAnAlignmentPattern() throws NotFoundException {
        BitMatrix m = new BitMatrix(60, 60);
        for (int y = 0; y < 60; y++) {
            // Four-pixel black stripes at x 20, 28 and 36 run the full height, so each row
            // alternates like a pattern but each column stays black.
            for (int x = 20; x < 40; x += 8) {
                m.set(x, y); m.set(x + 1, y); m.set(x + 2, y); m.set(x + 3, y);
            }
        }
        new Detector(m).findAlignmentInRegion(4f, 30, 30, 5f);
    }

    @Test(expected = NotFoundException.class)
    public void regionUnderThreeModulesIsRejected() throws NotFoundException {
        BitMatrix m = new BitMatrix(60, 60);
        draw(m, 30, 30, 5, 4);
        new Detector(m).findAlignmentInRegion(4f, 30, 30, 1f);
    }

    @Test
    public void moduleSizeFromTwoFinderPatterns() {
        BitMatrix m = new BitMatrix(120, 40);
        draw(m, 20, 20, 7, 4);
        draw(m, 90, 20, 7, 4);
        assertEquals(4f, new Detector(m).calculateModuleSize(new ResultPoint(20, 20), new ResultPoint(90, 20)), 0.3f);
    }
}
