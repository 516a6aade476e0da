/*
 * Holds the success flag of a password change result, false until setIssuccess sets it.
 */
package so.talktalk.android.softclient.talktalk.entitiy;

/**
 * 修改密码返回实体
 */
public class UpdatePwdEntity {

	private boolean issuccess;

	public boolean getIssuccess() {
		return issuccess;
	}

	public void setIssuccess(boolean issuccess) {
		this.issuccess = issuccess;
	}

}
