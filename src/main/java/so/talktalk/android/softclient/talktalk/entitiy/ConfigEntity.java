/*
 * Read-only holder for one configuration row, a key with its updated_at value and session id,
 * passed to DBOperatorInterface.updateConfigData for storage.
 */
package so.talktalk.android.softclient.talktalk.entitiy;

public class ConfigEntity {
	private String key;
	private String updated_at;
	private String sessionid;
	/**
	 * 实体构造函数
	 */
	public ConfigEntity(String key, String updated_at, String sessionid) {
		super();
		this.key = key;
		this.updated_at = updated_at;
		this.sessionid = sessionid;
	}
	public String getKey() {
		return key;
	}
	public String getUpdated_at() {
		return updated_at;
	}
	public String getSessionid() {
		return sessionid;
	}

}
