// Stand-in for the barcode library's decode result: the text read from a code.
package c.b.c;

public class l {
    /** The decoded text. */
    public final String a;

    public l(String text) {
        this.a = text;
    }
}
