/*
 * Callbacks for a bar's left button, right button and center title.
 */
package so.talktalk.android.softclient.talktalk.login;

public interface BarInterface {
	void leftButton();
	void rightButton();
	void centerTitle();
}
