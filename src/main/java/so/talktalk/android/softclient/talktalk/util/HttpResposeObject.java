/*
 * Carries one HTTP result, the status code and the body text, as filled in by HttpEngine.doPost
 * and HttpTools.httpGet.
 */
package so.talktalk.android.softclient.talktalk.util;

/**
 * Post，Get请求返回对象
 */
public class HttpResposeObject {
	/**
	 * Boxed, so it stays null when no setter runs, for example for an unmapped status.
	 */
	public Integer resposeCode;
	public String resposeResult;

	public void setResposeCode(int inResposeCode) {
		this.resposeCode = inResposeCode;
	}

	public Integer getResposeCode() {
		return this.resposeCode;
	}

	public void setResposeResult(String inResposeResult) {
		this.resposeResult = inResposeResult;
	}

	public String getResposeResult() {
		return this.resposeResult;
	}

}
