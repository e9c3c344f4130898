/*
 * Talks to the api server with two form POSTs. checkVersion asks whether the server answers OK,
 * Update or NoStore. registerDeviceToken sends the device token together with each web-cache item
 * whose key starts with First_. Both build the URL from ConfigCache.getServerUrl, send language,
 * company and device headers, and go through AppUtils.sendFormRequest. checkVersion parses the
 * reply as JSON, unwraps an optional envelope flagged by isCommonObject, and turns the inner
 * status into a CheckVersionResult or an exception; on success it also saves backgroundColor into
 * the web cache. Error messages are localised through getLocalizedString and the exception
 * factories at the end of the class.
 */
package app.webapi;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import exceptions.InvalidDataException;
import exceptions.MissingResourceException;
import exceptions.NetworkDataException;
import exceptions.StringParseException;
import network.JsonHelper;
import network.ResponseBody;

import app.AppUtils;

import com.beltetra.rmc.olo.App;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every request blocks and refuses to run when AppUtils.isMainThread() is true.
 */
public class WebApi {

    /**
     * Paths that AppUtils.joinPath appends to the api server URL.
     */
    private static final String c_CheckVersion = "/api/AppClient/CheckVersion";

    private static final String c_RegisterDeviceToken = "/api/Account/RegisterDeviceToken";

    /**
     * Set only when the send step of checkVersion fails; other failures are thrown without
     * changing it, and no code in this class clears it.
     */
    public static Exception lastError = null;

    public static Exception getLastError() {
        return lastError;
    }

    public static CheckVersionResult checkVersion() throws Exception {
        // This check runs before any setting is read, so a main-thread call has no side effects.
        if (AppUtils.isMainThread()) {
            throw new Exception("Can't call it in main thread.");
        }

        // Make URL
        String checkVersionUrl = AppUtils.joinPath(
                ConfigCache.getServerUrl(ConfigCache.ServerType.api), WebApi.c_CheckVersion);

        // Make Header
        Map<String, String> checkVersionHeader = new HashMap<String, String>();

        // Only checkVersion sends this header; registerDeviceToken builds the same headers without
        // it.
        checkVersionHeader.put("X-Requested-With", "XMLHttpRequest");

        // Customer Language
        checkVersionHeader.put("sysLang", ConfigCache.getLanguage());

        // Company Code
        if (ConfigCache.companyCode == null)
            ConfigCache.companyCode = AppUtils.getSetting(App.appContext, ConfigCache.c_CompanyCode);
        // The company code is read from settings once and kept in ConfigCache.companyCode for
        // later requests from either method.
        checkVersionHeader.put("sysCompany", ConfigCache.companyCode);

        // Menu Language
        checkVersionHeader.put("SysMenuLanguage", ConfigCache.getMenuLanguage());

        // Operating system
        checkVersionHeader.put("sysAppOS", "Android");

        // Operating System Version
        int sdkVersion = Build.VERSION.SDK_INT;
        // The SDK level is sent as decimal text; for example, 33 becomes "33".
        checkVersionHeader.put("sysAppOSVersion", "" + sdkVersion);

        // Operating System Model
        checkVersionHeader.put("sysAppDevice", "" + Build.MODEL);

        // Make Parameters
        Map<String, String> checkVersionParameters = new HashMap<String, String>();

        // App code
        App.getPlatformName();
        // AppCode is a fixed string, and AppVersion is App.getVersionCode() as text.
        checkVersionParameters.put("AppCode", "Android-OLO3");

        // App version
        checkVersionParameters.put("AppVersion", "" + App.getVersionCode());


        // Send request
        ResponseBody checkVersionResponse = null;
        try {
            // Posts the parameters as a form with the headers and passes 15000 and 3 through
            // unchanged; any exception from the send is classified below.
            checkVersionResponse = AppUtils.sendFormRequest(
                    App.appContext, "POST", checkVersionUrl,
                    checkVersionParameters, checkVersionHeader, 15000, 3);

        } catch (Exception ex) {

            Exception exception;
            // Failures map to MissingResourceException only when the network is up and the internet answers.
            // Every other failure becomes the no-connection exception.
            if ((AppUtils.isNetworkConnected(App.appContext)) && (AppUtils.isInternetAvailable()))
            // Can't connect to web service
            {
                // When both connectivity checks pass, the failure is put down to the service, and
                // a non-empty original message goes into the %s placeholder; for example,
                // "timeout" gives "Web service is not available.\ntimeout" before translation.
                String message = ex.getMessage();
                if ((message != null) && (message.length() > 0)) // Include the message when there is one
                    exception = new MissingResourceException(
                            getLocalizedString("Web service is not available.\n%s", message));
                else
                    exception = new MissingResourceException(
                            getLocalizedString("Web service is not available.", new Object[0]));
            } else
            // There is no connection to internet
            {
                exception = newNoConnectionException();
            }
            // Saved before it is rethrown, so callers can read it later through getLastError.
            lastError = exception;
            throw exception;
        }

        // Translate response to json object
        JSONObject checkVersionResultJson = null;

        try {
            // A body that is not a JSON object becomes a NetworkDataException through
            // newServerErrorException.
            checkVersionResultJson = new JSONObject(checkVersionResponse.body);

        } catch (Exception ex) {
            // Wrong data returned from web service
            throw newServerErrorException("Invalid json data.");
        }

        // Check whether the result is common object
        boolean isCommonObject = false;
        try {
            // If isCommonObject is missing or not a boolean, the flag stays false and the whole
            // body is read as the result.
            isCommonObject = checkVersionResultJson.getBoolean("isCommonObject");
        } catch (Exception ex) {
        }

        if (isCommonObject) // common object, extract result field
        {
            // Extract return data
            String status = "";
            // A missing status or errorMessage defaults to "", so an envelope without a status
            // ends in the unknown-result exception.
            try {
                status = checkVersionResultJson.getString("status");
                if (status == null)
                    status = "";
            } catch (Exception ex) {
            }

            String errorMessage = "";
            try {
                errorMessage = checkVersionResultJson.getString("errorMessage");
                if (errorMessage == null)
                    errorMessage = "";
            } catch (Exception ex) {
            }

            if (!status.equals("OK")) // Error in Server
            {
                // Envelope statuses map to exceptions: BIZ to InvalidDataException carrying the
                // server message, SYS to NetworkDataException, and INVALID_REQUEST or any other
                // value to a plain Exception. None of these set lastError.
                if (status.equals("BIZ")) // Business error
                    throw new InvalidDataException(errorMessage);

                if (status.equals("SYS")) // system error
                    throw newServerErrorException(errorMessage);

                if (status.equals("INVALID_REQUEST")) // Error of invalid request data
                    throw new Exception(getLocalizedString("Invalid Request Data.", new Object[0]));

                throw new Exception(getLocalizedString("Unknown result from web service.", new Object[0]));
            } else // status is OK, continue this method with new data
            {
                JSONObject resultJson = null;
                try {
                    // When the status is OK, the envelope's result object replaces the parsed
                    // body, so the status check below reads the inner status. A missing result
                    // throws the unknown-error exception.
                    resultJson = checkVersionResultJson.getJSONObject("result");
                    if (resultJson == null)
                        resultJson = null;
                } catch (Exception ex) {
                }
                if (resultJson == null) {
                    throw newUnknownErrorException();
                } else
                    checkVersionResultJson = resultJson;
            }
        }

        // Analyze the returned data
        JsonHelper checkVersionResultHelper = new JsonHelper(checkVersionResultJson);

        // The inner status picks one of three results: OK, NoStore or Update. Any other value
        // throws the unknown-error exception.
        String resultStatus = checkVersionResultHelper.getString("status");

        // Analyze server result
        if (resultStatus.equals("OK")) {
            CheckVersionResult result = new CheckVersionResult();

            result.status = ResultStatus.ok;
            result.firstUrl = checkVersionResultHelper.getString("firstUrl");
            result.fullScreen = checkVersionResultHelper.getBoolean("fullScreen");
            result.backgroundColor = checkVersionResultHelper.getString("backgroundColor");
            result.singleStoreCode = checkVersionResultHelper.getString("singleStoreCode");

            // backgroundColor is also saved as both PrimaryColor and PrimaryDarkColor in the web
            // cache, stored as AppConfig.WebCache.PrimaryColor and
            // AppConfig.WebCache.PrimaryDarkColor.
            ConfigCache.setWebCache("PrimaryColor", checkVersionResultHelper.getString("backgroundColor"));
            ConfigCache.setWebCache("PrimaryDarkColor", checkVersionResultHelper.getString("backgroundColor"));

            return result;

        } else if (resultStatus.equals("NoStore")) {
            CheckVersionResult result = new CheckVersionResult();

            // A noStore result keeps the default values of every other field in
            // CheckVersionResult.
            result.status = ResultStatus.noStore;

            return result;

        } else if (resultStatus.equals("Update")) {
            CheckVersionResult result = new CheckVersionResult();

            result.status = ResultStatus.update;
            // Only the update result carries updateUrl; the ok result leaves it as "".
            result.updateUrl = checkVersionResultHelper.getString("updateUrl");

            return result;

        } else // Unknown status
        {
            throw newUnknownErrorException();
        }
    }

    public static void registerDeviceToken() throws Exception {
        if (AppUtils.isMainThread()) {
            throw new Exception("Can't call it in main thread.");
        }

        // Make URL
        String registerDeviceUrl = AppUtils.joinPath(
                ConfigCache.getServerUrl(ConfigCache.ServerType.api), WebApi.c_RegisterDeviceToken);

        // Make Header
        Map<String, String> registerDeviceHeader = new HashMap<String, String>();

        // Customer Language
        registerDeviceHeader.put("sysLang", ConfigCache.getLanguage());

        // Company Code
        if (ConfigCache.companyCode == null)
            ConfigCache.companyCode = AppUtils.getSetting(App.appContext, ConfigCache.c_CompanyCode);
        registerDeviceHeader.put("sysCompany", ConfigCache.companyCode);

        // Menu Language
        registerDeviceHeader.put("SysMenuLanguage", ConfigCache.getMenuLanguage());

        // Operating system
        registerDeviceHeader.put("sysAppOS", "Android");

        // Operating System Version
        int sdkVersion = Build.VERSION.SDK_INT;
        registerDeviceHeader.put("sysAppOSVersion", "" + sdkVersion);

        // Operating System Model
        registerDeviceHeader.put("sysAppDevice", "" + Build.MODEL);

        // Make Parameters
        Map<String, String> registerDeviceParameters = new HashMap<String, String>();

        // App code
        App.getPlatformName();
        registerDeviceParameters.put("AppCode", "Android-OLO3");

        // App version
        registerDeviceParameters.put("AppVersion", "" + App.getVersionCode());

        // Device Token

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.appContext);
        // Reads every preference to find web-cache entries and strips the combined prefix; for
        // example, AppConfig.WebCache.First_X becomes First_X.
        Map<String, ?> all = sharedPreferences.getAll();

        Map<String, String> allAppCache = new HashMap<String, String>();

        for ( String sharedPreferenceKey : all.keySet()) {

            // Try to get the web cache item
            if (sharedPreferenceKey.startsWith(ConfigCache.c_AppConfig + ConfigCache.c_WebCache))
            {
                String item = sharedPreferenceKey.substring(ConfigCache.c_AppConfig.length() + ConfigCache.c_WebCache.length());
                // toString turns values that are not strings into text.
                allAppCache.put(item, all.get(sharedPreferenceKey).toString());

            }
        }

        // Get all "First_**" items in the web cache, and put them into the parameters
        for ( String allAppCacheKey : allAppCache.keySet()){
            // Only web-cache items whose key begins with First_ are forwarded, each as a form
            // parameter under its own key.
            if (allAppCacheKey.startsWith(ConfigCache.c_First)) {
                String value = allAppCache.get(allAppCacheKey);
                registerDeviceParameters.put(allAppCacheKey, value);
            }
        }
        // The token is read from the web cache through ConfigCache and is "" if none was stored.
        registerDeviceParameters.put("DeviceToken", ConfigCache.getDeviceToken());


        // Send request
        try {
            // The response body is not read. Any send failure becomes a plain Exception with a
            // fixed, untranslated message, without the original exception attached and without
            // setting lastError.
            AppUtils.sendFormRequest(
                    App.appContext, "POST", registerDeviceUrl,
                    registerDeviceParameters, registerDeviceHeader, 15000, 3);

        } catch (Exception ex) {
            throw new Exception("Store Device Token Failed.");
        }
    }

    /**
     * Fields that the returned status does not set keep these defaults.
     */
    public static class CheckVersionResult {

        public ResultStatus status = ResultStatus.ok;
        public String updateUrl = "";
        public String firstUrl = "";
        public boolean fullScreen = false;
        public String backgroundColor = "";
        public String singleStoreCode = "";
    }

    public enum ResultStatus {
        update,
        noStore,
        ok
    }

    /**
     * Server errors and unknown errors both use NetworkDataException; this form adds the server
     * message through %s.
     */
    public static Exception newServerErrorException(String message) {
        return new NetworkDataException(getLocalizedString("An unknown error occurred in web service.\n%s", message));
    }

    /**
     * Every user-facing message goes to AppUtils.translate with "AppWebApi" as its first argument,
     * and args are passed for placeholders such as %s.
     */
    public static String getLocalizedString(String message, Object... args) {
        return AppUtils.translate("AppWebApi", message, args);
    }

    /**
     * A missing connection is reported as StringParseException, so callers that tell failure kinds
     * apart must check for that type.
     */
    public static Exception newNoConnectionException() {
        return new StringParseException(getLocalizedString("Can't connect to the internet.", new Object[0]));
    }

    public static Exception newUnknownErrorException() {
        return new NetworkDataException(getLocalizedString("An unknown error occurred in web service.", new Object[0]));
    }
}
