package so.talktalk.android.softclient.login.entitiy;

/**
 * Reply of the update check. url stays "" when the reply has none.
 */
public class AutoUpdateEntity {
	private boolean update;
	/**
	 * url starts as "" rather than null, so reading it gives a string even when the reply carries
	 * no url.
	 */
	private String url = "";
	public String version;

	public boolean getUpdate() {
		return update;
	}

	public void setUpdate(boolean update) {
		this.update = update;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
