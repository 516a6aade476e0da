/*
 * Display data for one friend entry, the item type returned by selectFriendData() and getAllRobot
 * in DBOperatorInterface.
 */
package so.talktalk.android.softclient.talktalk.entitiy;

public class FriendImageAndText {
	private String imageUrl;
	private String name;
	private String pinyin;// 名字拼音
	private String id;
	private String sn;
	private String gender;

	/**
	 * 好友信息
	 */
	public FriendImageAndText(String imageUrl, String name,  String pinyin,
			String id, String sn, String gender) {
		super();
		this.imageUrl = imageUrl;
		this.name = name;
		this.pinyin = pinyin;
		this.id = id;
		this.sn = sn;
		this.gender=gender;

	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getName() {
		// An empty name is replaced by a fixed placeholder and stored back, so later calls return
		// the placeholder too; name must not be null, because equals is called on it.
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

	public String getPinyin() {
		return pinyin;
	}

}
