/*
 * Creates one AuthListener instance in init and hands it to seven login-flow activities through
 * their static setAuthListeners methods, so all of them hold the same object. Each callback here
 * only writes a log line under BaseActivity.TAG. The activities receive the instance only once
 * init has run, and each later call to init replaces the stored instance with a new one.
 */
package so.talktalk.android.softclient.login.others;

import android.util.Log;

import so.talktalk.android.softclient.framework.activity.BaseActivity;
import so.talktalk.android.softclient.login.activity.AuthActivity;
import so.talktalk.android.softclient.login.activity.EntranceActivity;
import so.talktalk.android.softclient.login.activity.LoginActivity;
import so.talktalk.android.softclient.login.activity.PhoneNumberActivity;
import so.talktalk.android.softclient.login.activity.RegisterActivity;
import so.talktalk.android.softclient.login.activity.RetrievePWActivity;
import so.talktalk.android.softclient.login.activity.SetPWActivity;

public class AppHandle implements AuthListener {
	/**
	 * The instance made by init and passed to every activity; it is null until init is called.
	 */
	private static AppHandle appHandle;

	public void doAtEntrance() {
		Log.i(BaseActivity.TAG, "doAtEntrance");
	}

	public void doAtAuthEnd() {

		Log.i(BaseActivity.TAG, "doAtAuthEnd");
	}

	public void doOnce() {
		Log.i(BaseActivity.TAG, "doOnce");
		
	}

	/**
	 * Only logs; the given listener is not stored anywhere.
	 */
	public void setAuthListener(AuthListener authListener) {
		Log.i(BaseActivity.TAG, "setAuthListener");
		
	}
	
	/**
	 * Builds a fresh instance on every call and passes that same object to all seven activities.
	 */
	public static void init() {
		appHandle = new AppHandle();
		EntranceActivity.setAuthListeners(appHandle);
		AuthActivity.setAuthListeners(appHandle);
		LoginActivity.setAuthListeners(appHandle);
		RegisterActivity.setAuthListeners(appHandle);
		SetPWActivity.setAuthListeners(appHandle);
		PhoneNumberActivity.setAuthListeners(appHandle);
		RetrievePWActivity.setAuthListeners(appHandle);
	}
}
