package so.talktalk.android.softclient.talktalk.login;

/**
 * Result of the avatar upload: error 1 means the server refused it, img is the stored file name.
 */
public class GroupEntity {
	/**
	 * The field is 0 until setError runs.
	 */
	private int error;
	private String img;

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	/**
	 * The value is null until setImg runs.
	 */
	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
