/*
 * Holds a set-password reply as HttpDataSetPW fills it: the success flag, the error code read only
 * on failure, and the showtext string.
 */
package so.talktalk.android.softclient.login.entitiy;

public class SetPWEntity {
	public long errortag;
	public boolean issuccess;
	public String showtext;
	public String getShowtext() {
		return showtext;
	}
	public void setShowtext(String showtext) {
		this.showtext = showtext;
	}
	public long getErrortag() {
		return errortag;
	}
	public void setErrortag(long errortag) {
		this.errortag = errortag;
	}
	public boolean getIssuccess() {
		return issuccess;
	}
	public void setIssuccess(boolean issuccess) {
		this.issuccess = issuccess;
	}

	
}
