/*
 * Holds the result of a phone-number request as HttpDataHandlePhoneNO fills it: a success flag, an
 * error code, and the showtext string from the reply.
 */
package so.talktalk.android.softclient.login.entitiy;

public class CardHandlePhoneNOEntity {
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
