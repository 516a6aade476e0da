/*
 * Drives the welcome screen on the shared test phone. It counts the launcher's install-shortcut
 * broadcasts after each of two launches and follows each button by the screen left on top and the
 * list of screens opened so far.
 */
package so.talktalk.android.softclient.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.List;

import org.junit.Test;

import so.talktalk.android.softclient.AppTest;
import so.talktalk.tt.R;

/** The welcome screen: its shortcut on the first start only, and its two buttons with the screens' links between them. */
public class AuthActivityTest extends AppTest {

	/**
	 * Counts every broadcast sent so far with the launcher's install-shortcut action, checking
	 * that each one carries the app's name and launches EntranceActivity. The count is cumulative
	 * over the whole test, so a result of 1 after the second launch means that launch sent none.
	 */
	private int shortcuts() {
		int n = 0;
		for (Intent i : shadowOf(phone.app).getBroadcastIntents())
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
				assertEquals(phone.app.getString(R.string.app_name), i.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
				Intent launch = i.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
				assertEquals(EntranceActivity.class.getName(), launch.getComponent().getClassName());
				n++;
			}
		return n;
	}

	@Test
	public void shortcutOnceAndTheButtonsLeadOn() {
		assertEquals(AuthActivity.class, phone.launch().getClass());
		assertEquals(1, shortcuts());
		click(R.id.auth_BT_Registered);
		// The screen at index 1 of the opened list must be finishing once the register button has
		// been clicked.
		assertTrue(phone.opened.get(1).isFinishing());
		assertEquals(RegisterActivity.class, phone.top.getClass());
		click(R.id.register_BT_gotoLogin);
		assertEquals(LoginActivity.class, phone.top.getClass());
		click(R.id.login_BT_gotoRegister);
		assertEquals(RegisterActivity.class, phone.top.getClass());

		assertEquals(AuthActivity.class, phone.launch().getClass());
		assertEquals(1, shortcuts());
		click(R.id.auth_BT_Login);
		assertEquals(LoginActivity.class, phone.top.getClass());
		// The second-to-last screen opened is the one the login button left, and it must be
		// finishing.
		assertTrue(phone.opened.get(phone.opened.size() - 2).isFinishing());
	}
}
