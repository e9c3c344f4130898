/*
 * Saves long values as decimal strings in the default shared preferences, under keys with an
 * "AppCache." prefix, and copies each value into a static map.
 */
package app.webapi;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.beltetra.rmc.olo.App;

import java.util.HashMap;
import java.util.Map;

public class AppCache {


    /**
     * In-memory copy of the saved values, keyed without the prefix; AppDownloader looks here
     * before it reads preferences.
     */
    public static Map<String, String> cache = new HashMap<String, String>();

    public static void putLong(String key, long value) {
        String text = "" + value;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App.appContext).edit();
        editor.putString("AppCache." + key, text);
        editor.commit();
        cache.put(key, text);
    }

}
