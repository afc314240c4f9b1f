// Stand-in for Google Play services' LocationServices (see GoogleApiClient).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {

    public static final Object API = new Object();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static class FusedLocationProviderApi {

        private static LocationManager manager(GoogleApiClient client) {
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        public Location getLastLocation(GoogleApiClient client) {
            // Reads only the platform GPS provider, whereas the real fused provider combines
            // several sources.
            return manager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                           LocationListener listener) {
            // Only the request's interval is used, with no distance threshold.
            manager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0, listener);
        }

        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            manager(client).removeUpdates(listener);
        }
    }
}
