// Stand-in for the barcode library's point in an image (pixel coordinates).
package c.b.c;

public class n {
    /** x coordinate. */
    public final float a;
    /** y coordinate. */
    public final float b;

    public n(float x, float y) {
        this.a = x;
        this.b = y;
    }
}
