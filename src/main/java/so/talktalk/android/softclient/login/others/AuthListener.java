/*
 * Callback contract with entrance, end-of-auth, one-time and listener-setting hooks.
 */
package so.talktalk.android.softclient.login.others;

public interface AuthListener {

	public void doAtEntrance();

	public void doAtAuthEnd();
	
	public void doOnce();
	
	public void setAuthListener(AuthListener authListener);
}
