/*
 * Read-only record of one friend row, built by a single constructor call and passed to
 * DBOperatorInterface.updateFriendData. All four values are strings, including the update
 * timestamp and the delete flag.
 */
package so.talktalk.android.softclient.talktalk.entitiy;

public class FriendEntity {
	private String id;
	private String sn;
	private String friend_updated_at;
	private String delete_flag;

	/**
	 * 实体构造函数
	 */
	public FriendEntity(String id, String sn, String friend_updated_at,
			String delete_flag) {
		super();
		this.id = id;
		this.sn = sn;
		this.friend_updated_at = friend_updated_at;
		this.delete_flag = delete_flag;
	}

	public String getId() {
		return id;
	}

	public String getFriend_updated_at() {
		return friend_updated_at;
	}

	public String getDelete_flag() {
		return delete_flag;
	}

	public String getSn() {
		return sn;
	}

}
