/*
 * Keeps app configuration as strings in the default shared preferences under an "AppConfig."
 * prefix, with a static map in front that setConfig fills and getConfig checks first. Web-cache
 * entries are ordinary config entries with an extra "WebCache." prefix, so they are stored as
 * "AppConfig.WebCache.<key>". The language getters reduce stored codes to en, fr, zhcn or zhtw.
 * Server URLs are read once from AppUtils settings, replaced in debug builds when an override is
 * set, and kept in static fields.
 */
package app.webapi;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.AppUtils;

import com.beltetra.rmc.olo.App;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ConfigCache {

    // ===========================================================
    // Constants
    // ===========================================================
    static final String c_CompanyCode = "COMPANY_CODE";
    private static final String c_DebugUrlApi = "DEBUG_SERVER_URL_API";
    private static final String c_DebugUrlWeb = "DEBUG_SERVER_URL_WEB";

    // ===========================================================
    // Fields
    // ===========================================================

    public static Map<String, String> configCache = new HashMap<String, String>();
    /**
     * Saved results of getServerUrl; once they are non-null they are returned without reading the
     * settings again, so later setting changes are not seen.
     */
    public static String apiUrl = null;
    public static String webUrl = null;

    /**
     * WebApi fills this from the COMPANY_CODE setting the first time a request needs it.
     */
    public static String companyCode = null;
    public static String cachedLanguage = null;
    public static String copyright = null;

    // Language is the current customer language
    // en: English
    // fr: French
    // zhcn: Chinese (China)
    // zhtw: Chinese (Taiwan)
    // If it is not set, it is taken from the device locale
    public static String getLanguage() {
        // Any stored value other than the four codes falls through to the device locale, and this
        // includes the "" that getConfig returns when nothing is set.
        String language = getConfig("Language");
        if ((!"en".equals(language)) && (!"fr".equals(language)) && (!"zhcn".equals(language)) && (!"zhtw".equals(language))) {
            String localeLanguage = Locale.getDefault().getLanguage();
            String localeCountry = Locale.getDefault().getCountry();
            if ((localeLanguage != null) && (localeCountry != null)) {
                localeLanguage = localeLanguage.toLowerCase();
                localeCountry = localeCountry.toLowerCase();
                if ("en".equals(localeLanguage)) {
                    return "en";
                }
                // A Chinese locale whose country is not CN maps to zhtw: zh-HK gives zhtw and
                // zh-CN gives zhcn. Languages other than en, zh and fr give en.
                if ("zh".equals(localeLanguage)) {
                    if ("cn".equals(localeCountry)) {
                        return "zhcn";
                    }
                    return "zhtw";
                }
                if ("fr".equals(localeLanguage)) {
                    return "fr";
                } else return "en";
            }
            return "en";
        }
        return language;
    }

    public static String getDeviceToken() {
        return getConfig(ConfigCache.c_WebCache + "DeviceToken");
    }

    // MenuLanguage is the menu Language
    // en: English
    // fr: French
    // zhcn: Chinese (China)
    // zhtw: Chinese (Taiwan)
    // If MenuLanguage not exists, then it is as same as Language
    public static String getMenuLanguage() {
        String menuLanguage = getConfig("MenuLanguage");
        if ((!"en".equals(menuLanguage)) && (!"fr".equals(menuLanguage)) && (!"zhcn".equals(menuLanguage)) && (!"zhtw".equals(menuLanguage))) {
            // Unlike getLanguage, this fallback returns the raw Language config with no check and
            // no locale lookup, so it can be "".
            return getConfig("Language");
        }
        return menuLanguage;
    }

    public static boolean isSupportNotificationEnabled() {
        return "Y".equals(AppUtils.getSetting(App.appContext, "SUPPORT_NOTIFICATION"));
    }

    public static String getBasePath() {
        return AppUtils.getSetting(App.appContext, c_BasePath);
    }

    public static String getConfig(String key) {
        // A key that is already in the map is answered from memory, even if the preference has
        // changed since. A key that was never set returns "".
        if (configCache.containsKey(key))
            return configCache.get(key);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.appContext);
        String value = sharedPreferences.getString(ConfigCache.c_AppConfig + key, "");
        if (value == null) {
            return "";
        }
        return value;
    }

    public static String getServerUrl(ServerType serverType) {
        if (serverType == ServerType.api) {
            if (apiUrl != null)
                return apiUrl;
            apiUrl = AppUtils.getSetting(App.appContext, c_ServerUrl);

            // In debug builds a non-empty DEBUG_SERVER_URL_API setting replaces SERVER_URL; a null
            // or empty one leaves SERVER_URL in place.
            if (App.isDebugBuild()) {
                String debugUrlApi = AppUtils.getSetting(App.appContext, c_DebugUrlApi);
                if ((debugUrlApi != null) && (!"".equals(debugUrlApi))) {
                    apiUrl = debugUrlApi;
                }
            }
            return apiUrl;

        } else {
            if (webUrl != null)
                return webUrl;
            // Both server types start from the same SERVER_URL setting; they differ only in which
            // debug override key they check.
            webUrl = AppUtils.getSetting(App.appContext, c_ServerUrl);

            if (App.isDebugBuild()) {
                String debugUrlWeb = AppUtils.getSetting(App.appContext, c_DebugUrlWeb);
                if ((debugUrlWeb != null) && (!"".equals(debugUrlWeb))) {
                    webUrl = debugUrlWeb;
                }
            }
            return webUrl;
        }
    }

    public static void setConfig(String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App.appContext).edit();
        editor.putString(ConfigCache.c_AppConfig + key, value);
        // The map is updated whatever commit returns.
        editor.commit();
        configCache.put(key, value);
    }

    public static String getWebCache(String key) {
        return getConfig(ConfigCache.c_WebCache + key);
    }

    public static void setWebCache(String key, String value) {
        setConfig(ConfigCache.c_WebCache + key, value);
    }


    public enum ServerType {
        api,
        web
    }

    // ===========================================================
    // Constants
    // ===========================================================
    static final String c_AppConfig = "AppConfig.";
    private static final String c_ServerUrl = "SERVER_URL";
    private static final String c_BasePath = "WEB_BASE_PATH";
    /**
     * This prefix sits inside c_AppConfig, so WebApi finds web-cache entries by the combined
     * prefix "AppConfig.WebCache.".
     */
    static final String c_WebCache = "WebCache.";
    /**
     * WebApi.registerDeviceToken sends each web-cache key that starts with this prefix as an extra
     * form parameter.
     */
    static final String c_First = "First_";
}
