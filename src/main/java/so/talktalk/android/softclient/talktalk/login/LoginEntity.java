/*
 * Holds a reply's status, its status text and its data; only data can be read back.
 */
package so.talktalk.android.softclient.talktalk.login;

/**
 * Reply envelope {status, statusText, data}.
 */
public class LoginEntity {
	private String status;
	private String statusText;
	/**
	 * Created up front and never replaced, so getData never returns null.
	 */
	private AuthEntity data = new AuthEntity();

	public void setStatus(String status) {
		this.status = status;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	public AuthEntity getData() {
		return data;
	}
}
