/*
 * Sets the active network of the Robolectric ConnectivityManager shadow to connected Wi-Fi, then
 * disconnected mobile, then null. It checks NetManager.isNetworkAvailable after each, and only the
 * connected case gives true. The test runs on its own Robolectric application, without the AppTest
 * phone and server.
 */
package so.talktalk.android.softclient.talktalk.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Start-up, uploads and the location upload are skipped when there is no network. */
@RunWith(RobolectricTestRunner.class)
public class NetManagerTest {

	@Test
	public void networkAvailableOnlyWhenActiveNetworkIsConnected() {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(NetManager.isNetworkAvailable(context));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(NetManager.isNetworkAvailable(context));
		// With no active network at all, the call must return false rather than fail.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(NetManager.isNetworkAvailable(context));
	}
}
