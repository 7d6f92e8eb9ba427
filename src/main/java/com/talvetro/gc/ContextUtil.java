package com.talvetro.gc;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device facts the SDK reports as events.
 */
public class ContextUtil {

    /**
     * The type of the active network, e.g. "WIFI" or "MOBILE"; "NONE" when there is no connection.
     */
    public static String getNetWorkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getTypeName();
    }

    /**
     * The last known location as JSON, {"latitude":..,"longitude":..,"accuracy":..,"provider":..},
     * or null when no provider has one (or the app may not read it).
     */
    public static String getLocationJson(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        Location best = null;
        try {
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        if (best == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("latitude", best.getLatitude());
            json.put("longitude", best.getLongitude());
            json.put("accuracy", (double) best.getAccuracy());
            json.put("provider", best.getProvider());
            return json.toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
