/*
 * Logs in through the app's screens against the stub server. It checks the server's online flag
 * and the account record that the login database holds afterwards. The bad-input test runs a table
 * of entries through the same two fields and button, then checks that nothing was stored and the
 * user stayed offline.
 */
package so.talktalk.android.softclient.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import org.junit.Test;

import so.talktalk.android.softclient.AppTest;
import so.talktalk.android.softclient.login.db.DBFactoryLogin;
import so.talktalk.android.softclient.login.db.DBOperatorInterfaceLogin;
import so.talktalk.android.softclient.login.entitiy.RegisterEntity;
import so.talktalk.android.softclient.talktalk.activity.TabMainActivity;
import so.talktalk.tt.R;
import stub.server.State;

/** Logging in from the start with a server account, another account after logging out, and the login's checks. */
public class LoginTest extends AppTest {

	/**
	 * Returns the one account record in the login database, or null when none is stored, opening
	 * and closing its own handle on each call.
	 */
	private RegisterEntity stored() {
		DBOperatorInterfaceLogin db = DBFactoryLogin.NewDbOperator(phone.app);
		RegisterEntity stored = db.queryAccountTable();
		db.close();
		return stored;
	}

	@Test
	public void loginStoresTheAccountAndReachesTheMainTabs() {
		State.User alice = account("阿丽", "01080000001");
		login(alice);
		assertTrue(alice.online);
		assertEquals(alice.id, stored().getId());
		assertEquals(alice.token, stored().getToken());
		assertEquals("01080000001", stored().getPhoneNumber());
	}

	@Test
	public void anotherAccountAsksBeforeReplacingTheStoredOne() {
		State.User alice = account("阿丽", "13800000001");
		State.User bob = account("阿波", "13800000002");
		// Bob logs in by his mailbox, so it must be bound on the server.
		bob.mail = "bob@mail.example";
		bob.mailBound = true;
		login(alice);
		logout();
		type(phone.top, R.id.login_ET_sn, bob.mail);
		type(phone.top, R.id.login_ET_password, PASSWORD);
		click(R.id.login_BT_login);
		// A login with an account other than the stored one brings a warning before anything is
		// replaced.
		assertEquals(phone.top.getString(R.string.login_AD_warning), String.valueOf(shadowOf(dialog()).getMessage()));
		// Cancelling keeps the login screen and alice's record.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		phone.settle();
		assertEquals(LoginActivity.class, phone.top.getClass());
		assertEquals(alice.id, stored().getId());

		// The fields still hold bob's entries, so a second click brings the warning again, and
		// confirming replaces the record with bob's.
		click(R.id.login_BT_login);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		reach(TabMainActivity.class);
		assertEquals(bob.id, stored().getId());
		assertEquals(bob.token, stored().getToken());
	}

	@Test
	public void badAccountOrPasswordShowsTheAppsMessage() {
		State.User alice = account("阿丽", "13800000001");
		phone.launch();
		click(R.id.auth_BT_Login);
		// Each row holds an entry, a password and the expected message. The rows cover an empty
		// entry, a nickname instead of a number, a five-character password, an unknown number, and
		// a wrong password for a real phone number.
		String[][] cases = { { "", PASSWORD, "输入为空，请输入合法账号！" }, { "阿丽", PASSWORD, "请输入合法账号！" },
				{ "" + alice.sn, "abc12", "请输入合法6-16位字符密码" },
				{ "999999", PASSWORD, phone.top.getString(R.string.login_respones_error_0) },
				{ alice.tel, "abc1234", phone.top.getString(R.string.login_respones_error_1) } };
		for (String[] c : cases) {
			type(phone.top, R.id.login_ET_sn, c[0]);
			type(phone.top, R.id.login_ET_password, c[1]);
			click(R.id.login_BT_login);
			// The entry is passed as the assertion message so that a failure names its case.
			assertEquals(c[0], c[2], message());
		}
		assertEquals(LoginActivity.class, phone.top.getClass());
		assertNull(stored());
		assertTrue(!alice.online);
	}
}
