// Stand-in for ZXing's alignment pattern (its constructor is package-private there): its centre
// and estimated module size.
package c.b.c.v.c;

import com.google.zxing.ResultPoint;

public final class AlignmentPattern extends ResultPoint {
    /** Estimated size of one module, in pixels. */
    public final float estimatedModuleSize;

    public AlignmentPattern(float x, float y, float estimatedModuleSize) {
        super(x, y);
        this.estimatedModuleSize = estimatedModuleSize;
    }

    /** Whether a pattern at (x, y) of the given module size is this one seen again. */
    public boolean aboutEquals(float size, float x, float y) {
        float near = Math.max(1f, estimatedModuleSize);
        // Size gap up to half here; ZXing allows the whole estimate.
        return Math.abs(x - getX()) <= near && Math.abs(y - getY()) <= near
                && Math.abs(size - estimatedModuleSize) <= Math.max(1f, estimatedModuleSize / 2f);
    }

    /** This pattern averaged with a second sighting at (x, y). */
    public AlignmentPattern combineEstimate(float x, float y, float size) {
        return new AlignmentPattern((getX() + x) / 2f, (getY() + y) / 2f, (estimatedModuleSize + size) / 2f);
    }
}
