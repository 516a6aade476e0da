/*
 * Logs in, opens the password screen from the settings tab and submits an old and a new password
 * through change(). The server model keeps the MD5 of the plain password, so comparing it shows
 * whether the change took effect. PASSWORD, type, click, message, logout and reach come from
 * AppTest.
 */
package so.talktalk.android.softclient.talktalk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import so.talktalk.android.softclient.AppTest;
import so.talktalk.android.softclient.framework.util.BaseEncryptUtil;
import so.talktalk.tt.R;
import stub.server.State;

/** Changing the password from the settings tab, and the change's checks. */
public class UpdatePwdTest extends AppTest {

	private void toUpdatePwd(State.User user) {
		login(user);
		phone.top.findViewById(R.id.radio_button3).performClick();
		phone.settle();
		click(R.id.editePwd);
		assertEquals(UpdatePwdActivity.class, phone.top.getClass());
	}

	private void change(String old, String fresh) {
		type(phone.top, R.id.thisPwd, old);
		type(phone.top, R.id.newPwd, fresh);
		click(R.id.set_ok);
	}

	@Test
	public void newPasswordWorksAtTheNextLoginAndTheOldDoesNot() {
		State.User alice = account("阿丽", "13800000001");
		toUpdatePwd(alice);
		change(PASSWORD, "newpw456");
		// On success the screen returns to the main tabs and shows the success toast.
		phone.until("the change", () -> phone.top instanceof TabMainActivity);
		assertEquals(phone.top.getString(R.string.pwdsuccess), ShadowToast.getTextOfLatestToast());
		synchronized (state) {
			assertEquals(BaseEncryptUtil.toMD5String("newpw456"), alice.pwd);
		}

		// A relaunch still opens the main tabs because the login stays saved. After logout the old
		// password gets the error-1 message.
		assertEquals(TabMainActivity.class, phone.launch().getClass());
		logout();
		type(phone.top, R.id.login_ET_password, PASSWORD);
		click(R.id.login_BT_login);
		assertEquals(phone.top.getString(R.string.login_respones_error_1), message());
		type(phone.top, R.id.login_ET_password, "newpw456");
		click(R.id.login_BT_login);
		reach(TabMainActivity.class);
	}

	@Test
	public void shortNewOrWrongOldPasswordShowsTheMessageAndChangesNothing() {
		State.User alice = account("阿丽", "13800000001");
		toUpdatePwd(alice);
		// abc12 is five characters long and gets the length warning.
		change(PASSWORD, "abc12");
		assertEquals(phone.top.getString(R.string.setpw_TV_setPWwarning), message());
		change("wrong123", "newpw456");
		assertEquals(phone.top.getString(R.string.pwdfail), message());
		// After a wrong old password the screen stays open with its button enabled for another
		// try, and the stored password is unchanged.
		assertFalse(phone.top.isFinishing());
		assertTrue(phone.top.findViewById(R.id.set_ok).isEnabled());
		synchronized (state) {
			assertEquals(BaseEncryptUtil.toMD5String(PASSWORD), alice.pwd);
		}
	}
}
