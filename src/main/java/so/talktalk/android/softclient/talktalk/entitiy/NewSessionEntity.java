package so.talktalk.android.softclient.talktalk.entitiy;

/**
 * Session id from the new-session reply; "" when the server made none.
 */
public class NewSessionEntity {
	/**
	 * The id is null until setSessionId runs, so callers may see null as well as "".
	 */
	private String sessionId;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
