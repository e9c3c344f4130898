// Stand-in for the Firebase instance-id result interface.
package c.b.b.l;

public interface a_2 {
}
