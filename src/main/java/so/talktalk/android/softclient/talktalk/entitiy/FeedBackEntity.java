/*
 * Carries the success flag of a feedback response; issuccess stays false until setIssuccess
 * changes it.
 */
package so.talktalk.android.softclient.talktalk.entitiy;

/**
 * 反馈的返回实体类
 */
public class FeedBackEntity {
	/**
	 * "issuccess":true
	 */
	private boolean issuccess;

	public boolean getIssuccess() {
		return issuccess;
	}

	public void setIssuccess(boolean issuccess) {
		this.issuccess = issuccess;
	}

}
