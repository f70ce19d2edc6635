/*
 * Sets up process-wide state when the app starts: it points every endpoint at the configured
 * server, then takes a one-time snapshot of where the device was last seen. The position and
 * address stay in static fields for other code to read, and nothing here refreshes them after
 * startup.
 */
package cn.calteno.wostoreunion;

import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import cn.calteno.wostoreunion.constans.UrlConstans;

import java.util.List;

public class WoApplication extends Application {

    /**
     * The agent's last known position, sent with the login request.
     */
    public static double latitude;
    public static double lontitude;
    /**
     * Stays "" when no geocoder is present, the lookup finds nothing or an exception cuts it
     * short.
     */
    public static String address = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any screen sends a request, because every UrlConstans getter appends its
        // path to this base.
        UrlConstans.BASE_URL = getString(R.string.server_url);
        initLocation();
    }

    private void initLocation() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // Only enabled providers are tried, and the first one with a last known fix wins; the
            // method returns after it even when no address is found.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    latitude = location.getLatitude();
                    lontitude = location.getLongitude();
                    if (Geocoder.isPresent()) {
                        List<Address> addresses = new Geocoder(this).getFromLocation(latitude, lontitude, 1);
                        if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null) {
                            address = addresses.get(0).getAddressLine(0);
                        }
                    }
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
