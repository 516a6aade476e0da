/*
 * Profile of one user, the type passed to DBOperatorInterface.updateUserData and returned by
 * readUserInfos and getUsers. It can be filled at once through the ten-argument constructor, or
 * built empty with the no-argument constructor and completed field by field through the setters.
 * Every field is a string, including the update timestamp and gender.
 */
package so.talktalk.android.softclient.talktalk.entitiy;

public class UserEntity {
    private String id;
    private String name;
    private String pinyin;// 名字拼音
    private String imageUrl;
    private String user_updated_at;
    private String imei;
    private String tel;
    private String sn;
    private String gender;
    private String email;

    /**
     * 实体构造函数
     * <p/>
     * 用户列表
     *
     * @param pinyin 名字拼音
     */
    public UserEntity(String imageUrl, String name, String pinyin, String id, String user_updated_at, String imei,
                      String tel, String sn, String gender, String email) {
        // The parameter list starts with imageUrl rather than id and puts user_updated_at fifth,
        // between id and imei, which differs from the field order, so arguments must follow the
        // parameter list.
        super();
        this.imageUrl = imageUrl;
        this.name = name;
        this.pinyin = pinyin;
        this.id = id;
        this.imei = imei;
        this.tel = tel;
        this.sn = sn;
        this.gender = gender;
        this.email = email;
        this.user_updated_at = user_updated_at;
    }

    /**
     * Leaves every field null, so each getter returns null until its setter has been called.
     */
    public UserEntity() {
        super();
    }


    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUser_updated_at() {
        return user_updated_at;
    }

    public String getImei() {
        return imei;
    }

    public String getTel() {
        return tel;
    }

    public String getEmail() {
        return email;
    }

    public String getSn() {
        return sn;
    }

    public String getGender() {
        return gender;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * The update timestamp is stored as given, with no parsing or check.
     */
    public void setUser_updated_at(String user_updated_at) {
        this.user_updated_at = user_updated_at;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
