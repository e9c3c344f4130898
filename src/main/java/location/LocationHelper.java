/*
 * Obtains one device location through the fused provider and reports it to a web view. start must
 * run on the main thread. It fails at once with code 2 if Play Services are unavailable; otherwise
 * it optionally shows a PreloadDialog, requests updates and arms a 15-second timeout. The first
 * location, the timeout or any failure goes through deliverLocation, which the requesting flag
 * lets run once per start. deliverLocation closes the progress dialog and sends either latitude
 * and longitude or an error code and message to the listener's web view, then clears that web
 * view's helper reference.
 */
package location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;

import app.AppLog;
import app.AppUtils;
import dialogs.PreloadDialog;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.beltetra.rmc.olo.views.ActWebView;

import org.json.JSONObject;

public class LocationHelper {

    public Context context = null;
    /**
     * Must be an ActWebView.LocationResultListener, because deliverLocation casts it to reach the
     * web view.
     */
    public LocationListener listener = null;
    public LocationRequest locationRequest;
    public FusedLocationProviderClient client;
    /**
     * True from start until the first delivery. Later results and the timeout see false and are
     * ignored.
     */
    public boolean requesting = false;
    public PreloadDialog progressDialog = null;
    public LocationCallback callback;

    public static String localize(String key, Object... params) {
        return AppUtils.translate("GoogleLocation", key, params);
    }

    public interface LocationListener{
    }

    public void start(Context context, boolean progress, LocationListener listener){
        // The Handler created below binds to the calling thread's looper, and the dialog needs the
        // UI thread.
        if(AppUtils.isMainThread() == false){
            throw new RuntimeException("Please call it in main thread.");
        }
        this.requesting = true;
        this.context = context;
        this.listener = listener;
        // Any result other than 0 (success) ends the request with code 2 before a dialog or client
        // is created.
        if(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this.context) != 0){
            this.fail(2, localize("Google Play Services is not available."));
            return;
        }

        if(progress){
            PreloadDialog dialog = new PreloadDialog(this.context);
            dialog.setCancelable(false);
            dialog.show();
            this.progressDialog = dialog;
        }

        client = LocationServices.getFusedLocationProviderClient(this.context);

        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        locationRequest.setInterval(100L); //100 ms

        // The callback removes itself on the first result, so at most one location is taken. The
        // first entry of the list is delivered with code 0, and an empty result is delivered with
        // code 3.
        callback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                client.removeLocationUpdates(callback);
                if(locationResult != null && locationResult.getLocations().size() > 0){
                    deliverLocation(0, "", locationResult.getLocations().get(0));
                }else{
                    fail(3, localize("Failed to quest the location"));
                }
            }
        };

        // A null looper delivers updates on the calling thread's looper, here the main thread.
        client.requestLocationUpdates(locationRequest, callback, null);

        Handler handler = new Handler();
        // The timeout fires after 15000 ms even after success. At that point requesting is false
        // and deliverLocation returns without effect.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fail(4, localize("Locate timeout."));
            }
        }, 15000);
    }

    public final synchronized void fail(int code, String message){
        this.deliverLocation(code, message, null);
    }

    /**
     * Synchronized together with the requesting check, so only the first of the callback, the
     * timeout or a failure gets past it.
     */
    public final synchronized void deliverLocation(int code, String message, Location location){
        if(!requesting){
            return;
        }
        this.requesting = false;
        // Only the timeout must remove updates here. The location callback has already removed
        // itself before delivering codes 0 and 3, and code 2 never requested any.
        if(code == 4){
            this.client.removeLocationUpdates(callback);
        }
        if(progressDialog != null){
            progressDialog.dismiss();
        }

        if(location != null){
            JSONObject json = new JSONObject();
            // Coordinates are sent as strings, e.g.
            // {"type":"auto","latitude":"48.85","longitude":"2.35"}. If building or sending the
            // JSON throws, the listener's onLocationResult gets code 1 with the exception message
            // instead.
            try{
                json.put("type", "auto");
                json.put("latitude", "" + location.getLatitude());
                json.put("longitude", "" + location.getLongitude());
                AppLog.debug("Location", json.toString());
                ActWebView.LocationResultListener listener = (ActWebView.LocationResultListener)this.listener;
                listener.webView.sendLocationResponse(code, message, json);
                listener.webView.locationHelper = null;
            }catch (Exception ex){
                ((ActWebView.LocationResultListener)this.listener).onLocationResult(1, ex.getMessage(), null);
            }
        }else{
            // Without a location, the code and message go to the web view with a null payload. As
            // in the success branch, the web view's locationHelper is cleared afterwards.
            ActWebView.LocationResultListener listener = (ActWebView.LocationResultListener)this.listener;
            listener.webView.sendLocationResponse(code, message, null);
            listener.webView.locationHelper = null;
        }
    }

}
