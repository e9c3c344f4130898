// Stand-in for the barcode library's alignment pattern: its centre and estimated module size.
package c.b.c.v.c;

import c.b.c.n;

public final class a_2 extends n {
    /** Estimated size of one module, in pixels. */
    public final float moduleSize;

    public a_2(float x, float y, float moduleSize) {
        super(x, y);
        this.moduleSize = moduleSize;
    }

    /** Whether a pattern at (x, y) of the given module size is this one seen again. */
    public boolean a(float size, float x, float y) {
        float near = Math.max(1f, moduleSize);
        return Math.abs(x - a) <= near && Math.abs(y - b) <= near
                && Math.abs(size - moduleSize) <= Math.max(1f, moduleSize / 2f);
    }

    /** This pattern averaged with a second sighting at (x, y). */
    public a_2 b(float x, float y, float size) {
        return new a_2((a + x) / 2f, (b + y) / 2f, (moduleSize + size) / 2f);
    }
}
