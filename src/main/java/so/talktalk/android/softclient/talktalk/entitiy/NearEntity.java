package so.talktalk.android.softclient.talktalk.entitiy;

/**
 * A user nearby; distance in metres, valid when the server knows the position.
 */
public class NearEntity extends PeopleEntity {
	/**
	 * The distance is text. The field is false until setValid runs.
	 */
	private String distance;
	private boolean valid;

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}
}
