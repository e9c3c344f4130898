package c.b.c.v.c;

import static org.junit.Assert.assertEquals;

import c.b.c.h;
import c.b.c.n;
import c.b.c.q.b_2;
import org.junit.Test;

public class QrGeometryTest {

    /** Draws `size` x `size` modules of px pixels, second ring white, centred on (cx, cy). */
    private static void draw(b_2 m, int cx, int cy, int size, int px) {
        int half = size * px / 2;
        for (int y = -half; y < half; y++) {
            for (int x = -half; x < half; x++) {
                int d = Math.max(Math.abs((x + half) / px - size / 2),
                        Math.abs((y + half) / px - size / 2));
                if (d != size / 2 - 1) {
                    m.a(cx + x, cy + y);
                }
            }
        }
    }

    @Test
    public void findsAlignmentPatternNearItsCentre() throws h {
        b_2 m = new b_2(60, 60);
        draw(m, 34, 28, 5, 4);
        a_2 found = new c_2(m).a(4f, 30, 30, 5f);
        assertEquals(34f, found.a, 0.25f);
        assertEquals(28f, found.b, 0.25f);
    }

    @Test(expected = h.class)
    public void stripesAreNotAnAlignmentPattern() throws h {
        b_2 m = new b_2(60, 60);
        for (int y = 0; y < 60; y++) {
            for (int x = 20; x < 40; x += 8) {
                m.a(x, y); m.a(x + 1, y); m.a(x + 2, y); m.a(x + 3, y);
            }
        }
        new c_2(m).a(4f, 30, 30, 5f);
    }

    @Test(expected = h.class)
    public void regionUnderThreeModulesIsRejected() throws h {
        b_2 m = new b_2(60, 60);
        draw(m, 30, 30, 5, 4);
        new c_2(m).a(4f, 30, 30, 1f);
    }

    @Test
    public void moduleSizeFromTwoFinderPatterns() {
        b_2 m = new b_2(120, 40);
        draw(m, 20, 20, 7, 4);
        draw(m, 90, 20, 7, 4);
        assertEquals(4f, new c_2(m).a(new n(20, 20), new n(90, 20)), 0.3f);
    }
}
