/*
 * Reads the network provider's cached fix without asking for a new one and turns its coordinates
 * into decimal strings.
 */
package so.talktalk.android.softclient.talktalk.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import so.talktalk.android.softclient.talktalk.entitiy.LocationEntitiy;

public class LocationUtils {

	/**
	 * The last known position from the network provider, or "" for both when there is none.
	 */
	public static LocationEntitiy getLocation(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// A missing location service and a missing cached fix both end in the "" pair, so callers
		// have to test for "" rather than null.
		Location location = locationManager == null ? null : locationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location == null) {
			return new LocationEntitiy("", "");
		}
		// For example, a latitude of 39.9 becomes "39.9".
		return new LocationEntitiy(String.valueOf(location.getLatitude()),
				String.valueOf(location.getLongitude()));
	}
}
