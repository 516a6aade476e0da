/*
 * Account record: it has public fields plus getters and setters, so values can be changed either
 * directly or through the accessors, and both touch the same field. LoginEntity_Login extends it
 * without adding anything. Numeric fields start at 0 and strings at null, except for the defaults
 * on state and severStateOnline.
 */
package so.talktalk.android.softclient.login.entitiy;

/**
 * The account (row 1 of loginAccountTable) and the reply of the user calls. No parser sets state
 * or severStateOnline: they start as logged in and online, as auto-login reads them.
 */
public class RegisterEntity {
	/**
	 * Outcome flag of a user call; false until a parser sets it.
	 */
	public boolean issuccess;
	/**
	 * Stays 0 unless a reply sets it.
	 */
	public long errortag;
	/**
	 * id, sn and account are separate longs; each is 0 until set.
	 */
	public long id;
	public long sn;
	public long account;
	public String token;
	public String nickname;
	public String gender;
	public String phoneNumber;
	public String vertifyCode;
	public String headImg;
	public String icon;
	public String email;
	public String emailbing;
	/**
	 * A long rather than a boolean; 0 unless set.
	 */
	public long havePW;
	public String state = "0";
	public boolean severStateOnline = true;
	/**
	 * Has a getter but no setter, so it is written only through the public field.
	 */
	public String phoneState;

	public boolean getIssuccess() {
		return issuccess;
	}

	public void setIssuccess(boolean issuccess) {
		this.issuccess = issuccess;
	}

	public long getErrortag() {
		return errortag;
	}

	public void setErrortag(long errortag) {
		this.errortag = errortag;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getSn() {
		return sn;
	}

	public void setSn(long sn) {
		this.sn = sn;
	}

	public long getAccount() {
		return account;
	}

	public void setAccount(long account) {
		this.account = account;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getVertifyCode() {
		return vertifyCode;
	}

	public void setVertifyCode(String vertifyCode) {
		this.vertifyCode = vertifyCode;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmailbing() {
		return emailbing;
	}

	public void setEmailbing(String emailbing) {
		this.emailbing = emailbing;
	}

	public long getHavePW() {
		return havePW;
	}

	public void setHavePW(long havePW) {
		this.havePW = havePW;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public boolean getSeverStateOnline() {
		return severStateOnline;
	}

	public void setSeverStateOnline(boolean severStateOnline) {
		this.severStateOnline = severStateOnline;
	}

	public String getPhoneState() {
		return phoneState;
	}

	/**
	 * Returns the same field as getVertifyCode.
	 */
	public String getVertify() {
		return vertifyCode;
	}
}
