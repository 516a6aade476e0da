/*
 * Mutable member entry returned by selectFriendData(List<String>) in DBOperatorInterface, holding
 * image URL, name, id, sn and gender, each of which can be replaced through its setter after
 * construction.
 */
package so.talktalk.android.softclient.talktalk.entitiy;

public class InviteGroupEntity{
	private String imageUrl;
	private String name;
	private String id;
	private String sn;
	private String gender;

	public InviteGroupEntity(String imageUrl, String name,
			String id, String sn, String gender) {
		super();
		this.imageUrl = imageUrl;
		this.name = name;
		this.id = id;
		this.sn = sn;
		this.gender=gender;

	}

	public String getImageUrl() {
		return imageUrl;
	}

	public  String getName() {
		// An empty name becomes a fixed placeholder and is written back into the field, so it
		// stays the placeholder until setName is called again; a null name throws here, because
		// equals is called on it.
		if(name.equals("")){
		name = "无法取得姓名";
		}
		return name;
	}

	public String getId() {
		return id;
	}
	
	public String getSn() {
		return sn;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

}
