package app;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import app.webapi.ConfigCache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import network.FormPostRequest;
import network.ResponseBody;
import strings.StringEntry;
import strings.StringLoader;
import strings.StringSection;

import com.beltetra.rmc.olo.ard.clubversante.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * The app's helpers: settings, assets, translated texts, URLs, network state, colours, sizes and
 * blocking form requests.
 */
public class AppUtils {

    /**
     * The setting named key (a string resource of that name), or "" when there is none.
     */
    public static String getSetting(Context context, String key) {
        // getIdentifier returns 0 when no string resource has that name, which maps to the empty
        // string instead of an exception.
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    /**
     * The text of an asset file, read as UTF-8.
     */
    public static String readAsset(Context context, String path) throws Exception {
        try (InputStream input = context.getAssets().open(path)) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Ends when read returns -1 at end of stream.
            for (int n = input.read(buffer); n > 0; n = input.read(buffer)) {
                output.write(buffer, 0, n);
            }
            // Decoding once at the end keeps a multi-byte character whole when it is split across
            // two buffer reads.
            return output.toString("UTF-8");
        }
    }

    /**
     * The key translated for the current language from the section of that name, else the key
     * itself, formatted with the arguments.
     */
    public static String translate(String section, String key, Object... args) {
        String language = ConfigCache.getLanguage();
        String text = key;
        // Every matching section is scanned to its end, so a key listed more than once takes its
        // last value. With no match the key itself is formatted.
        for (StringSection stringSection : StringLoader.sections) {
            if (language.equals(stringSection.lang) && section.equals(stringSection.name)) {
                for (StringEntry entry : stringSection.entries) {
                    if (key.equals(entry.key)) {
                        text = entry.value;
                    }
                }
            }
        }
        return StringLoader.format(text, args);
    }

    /**
     * The URL with one more query parameter.
     */
    public static String addQueryParameter(String url, String name, String value) {
        try {
            // Only the name and value are encoded; the url is appended as given. A null value
            // gives an empty parameter, so name x on "a" becomes "a?x=".
            return url + (url.contains("?") ? "&" : "?") + URLEncoder.encode(name, "UTF-8") + "="
                    + URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception ex) {
            // The checked encoding exception is rethrown unchecked.
            throw new RuntimeException(ex);
        }
    }

    /**
     * The two parts joined by one "/".
     */
    public static String joinPath(String base, String path) {
        // Any number of slashes on either side collapse to one: "a//" and "/b" give "a/b", and an
        // empty path gives "a/".
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return base + "/" + path;
    }

    /**
     * Whether a network is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager is treated as no network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Whether the internet answers: the web service's host resolves.
     */
    public static boolean isInternetAvailable() {
        try {
            // Only the host name is resolved; no connection is opened. A malformed URL also counts
            // as unavailable.
            InetAddress.getByName(new URL(ConfigCache.getServerUrl(ConfigCache.ServerType.api)).getHost());
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Whether this runs on the main thread.
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * The primary colour that the web service gave, else the default one.
     */
    public static int getPrimaryColor(Context context) {
        return color(context, "PrimaryColor", R.color.primary);
    }

    /**
     * The primary dark colour that the web service gave, else the default one.
     */
    public static int getPrimaryDarkColor(Context context) {
        return color(context, "PrimaryDarkColor", R.color.primary_dark);
    }

    private static int color(Context context, String key, int defaultColor) {
        try {
            // A missing or malformed colour makes parseColor throw, which falls back to the
            // resource colour.
            return Color.parseColor(ConfigCache.getWebCache(key));
        } catch (Exception ex) {
            return context.getColor(defaultColor);
        }
    }

    /**
     * The screen width in pixels.
     */
    public static int getScreenWidth(Resources resources) {
        return resources.getDisplayMetrics().widthPixels;
    }

    /**
     * A dialog width: the screen width times ratio, at most maxDp.
     */
    public static int getDialogWidth(Resources resources, float ratio, int maxDp) {
        // Width 1080, ratio 0.9, maxDp 400 and density 2.625 give min(972, 1050) = 972 px.
        return (int) Math.min(getScreenWidth(resources) * ratio,
                maxDp * resources.getDisplayMetrics().density);
    }

    /**
     * Sends a form request and waits for its body; the request's own error is thrown.
     */
    public static ResponseBody sendFormRequest(Context context, String method, String url,
                                               Map<String, String> params, Map<String, String> headers,
                                               int timeoutMs, int retries) throws Exception {
        // The future is both the success and the error listener, so either outcome completes get.
        RequestFuture<ResponseBody> future = new RequestFuture<>();
        FormPostRequest request = new FormPostRequest(
                "GET".equalsIgnoreCase(method) ? Request.Method.GET : Request.Method.POST, url, params, headers,
                future, future);
        // timeoutMs per attempt, retries extra attempts, backoff multiplier 1 so the timeout never
        // grows.
        request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, retries, 1f));
        new RequestQueue().add(request);
        try {
            // Waits for every attempt plus one second: 5000 ms with 2 retries gives 16000 ms.
            return future.get(timeoutMs * (retries + 1) + 1000L, TimeUnit.MILLISECONDS);
        } catch (ExecutionException ex) {
            // Unwraps the future's wrapper so callers see the request's own error.
            throw (Exception) ex.getCause();
        }
    }
}
