// Stand-in for the barcode library's "not found" exception, thrown when no pattern is found.
package c.b.c;

public final class h extends Exception {

    private static final long serialVersionUID = 1L;

    /** The shared instance; it records no stack trace. */
    public static final h d = new h();

    private h() {
        super("not found", null, false, false);
    }
}
