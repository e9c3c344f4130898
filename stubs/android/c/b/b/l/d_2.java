// Stand-in for the Firebase instance-id result: carries the token.
package c.b.b.l;

public class d_2 implements a_2 {

    /** The token. */
    public final String b;

    public d_2(String token) {
        b = token;
    }
}
