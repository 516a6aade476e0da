/*
 * Offers a shared instance alongside a static connectivity check. The check asks the context's
 * ConnectivityManager and does not use the instance.
 */
package so.talktalk.android.softclient.talktalk.login;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetManager {
	private static NetManager instance = new NetManager();

	public static NetManager getInstance() {
		return instance;
	}

	/**
	 * True when there is an active, connected network (roaming included).
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network the info is null, which counts as unavailable.
		return info != null && info.isConnected();
	}
}
