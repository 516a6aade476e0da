/*
 * Exercises password recovery from the login screen. toChoice walks from a fresh launch to the
 * choice screen. recover drives one branch to the server's confirmation and checks that both
 * recovery screens finish, leaving the login screen on top. The stub server keeps each recovery
 * request as a map of its fields in state.recoveries, which lastRecovery reads under the state
 * lock. The checks test runs tables of bad or unknown entries through both branches and ends by
 * counting the requests that reached the server.
 */
package so.talktalk.android.softclient.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;

import java.util.Map;

import org.junit.Test;

import so.talktalk.android.softclient.AppTest;
import so.talktalk.tt.R;
import stub.server.State;

/** Recovering a password from the login screen, by phone or TT number and by mailbox, and the screens' checks. */
public class RetrievePWTest extends AppTest {

	/** From a fresh start to the login screen's "forgot password" choice. */
	private Activity toChoice() {
		phone.launch();
		click(R.id.auth_BT_Login);
		click(R.id.login_TV_ForgotPW);
		assertEquals(ChoiceActivity.class, phone.top.getClass());
		return phone.top;
	}

	/** Sends the entry and confirms the reply; both recovery screens close. */
	private Activity recover(int choice, String entry, String reply) {
		// The choice screen is kept so that it too can be checked for finishing after the
		// confirmation.
		Activity choiceScreen = toChoice();
		click(choice);
		Activity screen = phone.top;
		type(phone.top, R.id.RetrievePW_ET_sn, entry);
		click(R.id.retrievePW_BT);
		// The reply names where the recovery was sent, either the phone number or the mailbox.
		assertEquals(reply, String.valueOf(shadowOf(dialog()).getMessage()));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.settle();
		assertTrue(screen.isFinishing());
		assertTrue(choiceScreen.isFinishing());
		assertEquals(LoginActivity.class, phone.top.getClass());
		return screen;
	}

	/**
	 * The server's list is shared with its own thread, so the latest request is read under the
	 * lock.
	 */
	private Map<String, String> lastRecovery() {
		synchronized (state) {
			return state.recoveries.get(state.recoveries.size() - 1);
		}
	}

	@Test
	public void recoverByPhone() {
		State.User alice = account("阿丽", "13800000001");
		assertEquals(RetrievePWActivity.class,
				recover(R.id.choiceretrievePW_TV_phoneNO, alice.tel, "密码找回信息已发送至13800000001").getClass());
		// The phone branch sends the entry as "sntel" and the mailbox branch sends it as "snmail",
		// both with the user's id.
		assertEquals(alice.tel, lastRecovery().get("sntel"));
		assertEquals("" + alice.id, lastRecovery().get("userId"));
	}

	@Test
	public void recoverByMailbox() {
		State.User alice = account("阿丽", "13800000001");
		alice.mail = "alice@mail.example";
		alice.mailBound = true;
		assertEquals(RetrievePWActivity_mailbox.class,
				recover(R.id.choiceretrievePW_TV_mailBox, alice.mail, "密码找回信息已发送至alice@mail.example").getClass());
		assertEquals(alice.mail, lastRecovery().get("snmail"));
		assertEquals("" + alice.id, lastRecovery().get("userId"));
	}

	@Test
	public void badOrUnknownEntriesShowTheMessageAndKeepTheScreen() {
		// Bob has no phone number, so his TT number leads to the "not bound" messages in both
		// branches.
		State.User bob = account("阿波", "");
		Activity choice = toChoice();
		click(R.id.choiceretrievePW_TV_phoneNO);
		// Rows run from empty, through malformed entries, to an unknown number and an unbound
		// account. The final count of 4 expects one request from each branch's unknown row and one
		// from each branch's unbound row.
		String[][] byPhone = { { " ", "输入为空，请输入手机号或TT号！" }, { "abc@", "输入手机号或TT账号非法，请输入合法手机号或TT号！" },
				{ "1234", "输入手机号或TT账号非法，请输入合法手机号或TT号！" }, { "13900000009", "该账号不存在" },
				{ "" + bob.sn, "该账号未绑定手机" } };
		for (String[] c : byPhone) {
			type(phone.top, R.id.RetrievePW_ET_sn, c[0]);
			click(R.id.retrievePW_BT);
			assertEquals(c[0], c[1], message());
		}
		assertFalse(phone.top.isFinishing());
		// After each refusal the screen stays open and its button is enabled again.
		assertTrue(phone.top.findViewById(R.id.retrievePW_BT).isEnabled());
		click(R.id.retrievePW_BT_back);
		assertSame(choice, phone.top);

		// The choice screen is clicked directly, as it is no longer the top screen.
		choice.findViewById(R.id.choiceretrievePW_TV_mailBox).performClick();
		phone.settle();
		assertEquals(RetrievePWActivity_mailbox.class, phone.top.getClass());
		String[][] byMail = { { "", "输入为空，请输入邮箱！" }, { "bob@", "输入邮箱或TT账号非法，请输入合法邮箱或TT号！" },
				{ "nobody@mail.example", "该账号不存在" }, { "" + bob.sn, "该账号未绑定邮箱" } };
		for (String[] c : byMail) {
			type(phone.top, R.id.RetrievePW_ET_sn, c[0]);
			click(R.id.retrievePW_BT);
			assertEquals(c[0], c[1], message());
		}
		assertFalse(phone.top.isFinishing());
		click(R.id.retrievePW_mailbox_BT_back);
		assertSame(choice, phone.top);
		// The choice screen's own back button finishes it.
		choice.findViewById(R.id.choiceretrievePW_BT_back).performClick();
		assertTrue(choice.isFinishing());
		synchronized (state) {
			assertEquals(4, state.recoveries.size());
		}
	}
}
