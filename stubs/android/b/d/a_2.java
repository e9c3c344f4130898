// Stand-in for the compat library's array map: a plain hash map does the same job for the app.
package b.d;

import java.util.HashMap;

public class a_2<K, V> extends HashMap<K, V> {
}
