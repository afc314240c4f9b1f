// Stand-in for Google Play services' LocationRequest (see GoogleApiClient).
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    /**
     * Priority is ignored here, unlike Play services, which stores it.
     */
    public LocationRequest setPriority(int priority) {
        return this;
    }
}
