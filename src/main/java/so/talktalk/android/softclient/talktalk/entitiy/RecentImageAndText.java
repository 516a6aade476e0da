/*
 * Row data for the recent session list, filled by the constructor. Only imageUrl, name, userid and
 * count can be changed afterwards, and these are the fields a group merge rewrites.
 */
package so.talktalk.android.softclient.talktalk.entitiy;

/**
 * 最近会话的一行. id is the session id; userid, name and imageUrl become comma-joined lists
 * when SessionUtil.groupList merges a group's rows, and count counts the merged members.
 */
public class RecentImageAndText {
	private String imageUrl;
	private String name;
	private String date;
	private String id;
	/**
	 * The unread count is kept as the text passed to the constructor and is never parsed here.
	 */
	private String unread;
	private String userid;
	private String groupFlag;
	/**
	 * Starts at 1 because an unmerged row stands for one member; merging three rows of a group
	 * would bring it to 3.
	 */
	private int count = 1;

	public RecentImageAndText(String imageUrl, String name, String date,
			String id, String unread, String userid, String groupFlag) {
		this.imageUrl = imageUrl;
		this.name = name;
		this.date = date;
		this.id = id;
		this.unread = unread;
		this.userid = userid;
		this.groupFlag = groupFlag;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public String getId() {
		return id;
	}

	public String getUnread() {
		return unread;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getGroupFlag() {
		return groupFlag;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
