// Stand-in for the Play services task completion listener.
package c.b.a.b.l;

public interface c_2<T> {

    void a(g<T> task);
}
