// Stand-in for the barcode library's bit matrix: a black/white image, one flag a pixel.
package c.b.c.q;

public class b_2 {
    /** Width in pixels. */
    public final int b;
    /** Height in pixels. */
    public final int c;
    private final boolean[] black;

    public b_2(int width, int height) {
        this.b = width;
        this.c = height;
        this.black = new boolean[width * height];
    }

    /** Whether pixel (x, y) is black. */
    public boolean b(int x, int y) {
        return black[y * b + x];
    }

    /** Makes pixel (x, y) black. */
    public void a(int x, int y) {
        black[y * b + x] = true;
    }
}
