/*
 * Changes the token the stub server holds for the account, so the token the app stored is no
 * longer accepted, then follows the resulting dialog's positive button to the login screen.
 */
package so.talktalk.android.softclient.talktalk.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;

import so.talktalk.android.softclient.AppTest;
import so.talktalk.android.softclient.login.activity.LoginActivity;
import stub.server.State;

/** Forced offline: once the server refuses the stored token (status 3), the app's dialog leads to the login screen. */
public class ForcedOfflineTest extends AppTest {

	@Test
	public void aRefusedTokenLeadsThroughTheDialogToLogin() {
		State.User alice = account("阿丽", "13800000001");
		phone.services = true;
		login(alice);
		// The stub server reads the user from its own thread, so the token is changed under the
		// state lock.
		synchronized (state) {
			alice.token = "logged-in-elsewhere";
		}
		AlertDialog offline = dialog();
		assertEquals("您的账号已在别处登录，请重新登录", String.valueOf(shadowOf(offline).getMessage()));
		offline.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.settle();
		assertEquals(LoginActivity.class, phone.top.getClass());
	}
}
