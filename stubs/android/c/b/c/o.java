// Stand-in for the barcode library's callback told of each possible pattern point found.
package c.b.c;

public interface o {
    void a(n point);
}
