// Stand-in for Google Play services' LocationListener (see GoogleApiClient).
package com.google.android.gms.location;

/**
 * Unlike Play services, this extends the platform listener.
 */
public interface LocationListener extends android.location.LocationListener {
}
