/*
 * A plain bean for a user in the people lists. Every field is a String that stays null until its
 * setter runs. Subclasses add the fields their own list needs, such as an invite time or a
 * distance.
 */
package so.talktalk.android.softclient.talktalk.entitiy;

/**
 * A user in a people list (search, nearby, friend requests). status: "0" not a friend,
 * "1" invited, "2" friend.
 */
public class PeopleEntity {
	private String id;
	private String name;
	private String headUrl;
	private String sn;
	/**
	 * Kept as the raw code string, so compare it with "0", "1" or "2" as text.
	 */
	private String status;
	private String gender;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}
}
