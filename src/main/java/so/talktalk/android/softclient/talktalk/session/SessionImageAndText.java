/*
 * Holds one row of a chat session list as strings. The adapter reads type to pick a layout (title,
 * date, group, amr, txt or img) and compares id with the logged-in user's id to put the row on the
 * right or the left. Only isread, status, msgid and amrUrl can change after construction.
 */
package so.talktalk.android.softclient.talktalk.session;

/**
 * 一条聊天记录数据
 *
 */
public class SessionImageAndText {

	private String imageUrl;
	private String seconds;
	private String time;
	private String id;
	/**
	 * The adapter compares this with the literal "true"; any other value, such as "false", counts
	 * as unread.
	 */
	private String isread;
	/**
	 * For img rows the adapter loads the picture from ConfigManager.PHOTO_PATH plus this value, so
	 * there it holds a file name under that directory.
	 */
	private String amrUrl;
	private String msgid;
	private String sessionid;
	private String type;
	private String name;
	//文字信息
	private String messagetext;
	/**
	 * 语音信息状态值，默认为"1"；为"0"时显示进度动画
	 */
	private String status;
	
	public SessionImageAndText(String imageUrl, String seconds, String time,
			String id, String isread, String amrUrl, String msgid,
			String sessionid, String type, String name, String messagetext) {
		super();
		this.imageUrl = imageUrl;
		this.seconds = seconds;
		this.time = time;
		this.id = id;
		this.isread = isread;
		this.amrUrl = amrUrl;
		this.msgid = msgid;
		this.sessionid = sessionid;
		this.type = type;
		this.name = name;
		this.messagetext = messagetext;
		status = "1";
	}
	public String getImageUrl() {
		return imageUrl;
	}

	public String getSeconds() {
		return seconds;
	}

	public String getTime() {
		return time;
	}

	public String getId() {
		return id;
	}

	public String getIsread() {
		return isread;
	}

	public void setIsread(String isread) {
		this.isread = isread;
	}

	public String getAmrUrl() {
		return amrUrl;
	}

	public String getMsgId() {
		return msgid;
	}

	public String getSessionId() {
		return sessionid;
	}

	public String getMessagetext() {
		return messagetext;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String strStatus) {
		status = strStatus;
	}
	
	public void setMsgId(String msgid) {
		this.msgid = msgid;
	}
	
	public void setAmrUrl(String amrUrl) {
		this.amrUrl = amrUrl;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}
}
