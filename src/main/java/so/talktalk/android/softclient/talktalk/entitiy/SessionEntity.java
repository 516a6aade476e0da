/*
 * One message row of the session table, passed to updateSessionData and updateSessionDataFilename
 * in DBOperatorInterface. All thirteen values are strings set by the constructor, including the
 * read flags and timestamps. Only messageid can be changed afterward, through setMessageid.
 */
package so.talktalk.android.softclient.talktalk.entitiy;

public class SessionEntity {
	private String sessionid;
	private String messageid;
	private String seconds;
	private String createtime;
	private String id;
	private String isread;
	private String filename;
	private String session_updated_at;
	private String delete_flag;
	private String messagetext;
	private String sendread;
	private String type;
	private String name;
	/**
	 * 实体构造函数
	 */
	public SessionEntity(String sessionid, String type, String messageid,
			String seconds, String createtime, String id, String isread,
			String filename, String session_updated_at, String delete_flag,
			String messagetext, String sendread,String name) {
		// The constructor takes type second, right after sessionid, unlike the field order; the
		// remaining arguments follow the field order and end with name, so a call that follows the
		// field order would shift every value after sessionid.
		super();
		this.sessionid = sessionid;
		this.type = type;
		this.messageid = messageid;
		this.seconds = seconds;
		this.createtime = createtime;
		this.id = id;
		this.isread = isread;
		this.filename = filename;
		this.session_updated_at = session_updated_at;
		this.delete_flag = delete_flag;
		this.messagetext = messagetext;
		this.sendread = sendread;
		this.name =name;
	}
	public String getSessionid() {
		return sessionid;
	}
	public String getMessageid() {
		return messageid;
	}
	public String getSeconds() {
		return seconds;
	}
	public String getCreatetime() {
		return createtime;
	}
	public String getId() {
		return id;
	}
	public String getIsread() {
		return isread;
	}
	public String getFilename() {
		return filename;
	}
	public String getSession_updated_at() {
		return session_updated_at;
	}
	public String getDelete_flag() {
		return delete_flag;
	}
	public String getMessagetext() {
		return messagetext;
	}
	public String getSendread() {
		return sendread;
	}
	public String getType() {
		return type;
	}
	public String getName() {
		return name;
	}
	/**
	 * Lets the message id be replaced after construction; every other field keeps its constructor
	 * value.
	 */
	public void setMessageid(String messageid) {
		this.messageid = messageid;
	}


}
