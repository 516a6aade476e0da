package so.talktalk.android.softclient.talktalk.entitiy;

/**
 * A friend request; inviteTime is "yyyy-MM-dd HH:mm:ss".
 */
public class InviteEntity extends PeopleEntity {
	/**
	 * The time is kept as the server's text and is not parsed here.
	 */
	private String inviteTime;

	public String getInviteTime() {
		return inviteTime;
	}

	public void setInviteTime(String inviteTime) {
		this.inviteTime = inviteTime;
	}
}
