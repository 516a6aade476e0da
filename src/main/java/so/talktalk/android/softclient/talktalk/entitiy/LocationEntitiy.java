package so.talktalk.android.softclient.talktalk.entitiy;

/**
 * A position as text; LocationUtils gives "" for both when there is none.
 */
public class LocationEntitiy {
	private String lat;
	private String lng;

	/**
	 * There are no setters, so a position is fixed once built. Empty strings mean no position, not
	 * zero.
	 */
	public LocationEntitiy(String lat, String lng) {
		this.lat = lat;
		this.lng = lng;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}
}
