/*
 * Read-only record for one row of the recent table, passed to
 * DBOperatorInterface.updateRecentData. Every value, including the unread count and the time, is
 * kept as a string and set once by the constructor.
 */
package so.talktalk.android.softclient.talktalk.entitiy;

public class RecentEntity {
	private  String sessionid;
	private  String id;
	private  String unreadcount;
	private  String time;
	private String recent_updated_at;
	private String delete_flag;
	private String groupflag;

	/**
	 * 实体构造函数
	 */
	public RecentEntity(String sessionid, String id, String unreadcount,
			String time, String recent_updated_at, String groupflag,
			String delete_flag) {
		// The constructor takes groupflag before delete_flag, the reverse of the field order, so
		// callers must pass the two in constructor order or the flags end up swapped.
		super();
		this.sessionid = sessionid;
		this.id = id;
		this.unreadcount = unreadcount;
		this.time = time;
		this.recent_updated_at = recent_updated_at;
		this.groupflag = groupflag;
		this.delete_flag = delete_flag;
	}

	public String getSessionid() {
		return sessionid;
	}

	public String getId() {
		return id;
	}

	public String getUnreadcount() {
		return unreadcount;
	}

	public String getTime() {
		return time;
	}

	public String getRecent_updated_at() {
		return recent_updated_at;
	}

	public String getDelete_flag() {
		return delete_flag;
	}

	public String getGroupflag() {
		return groupflag;
	}


}
