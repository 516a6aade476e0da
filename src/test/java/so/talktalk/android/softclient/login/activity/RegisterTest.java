/*
 * Walks through registration screen by screen: nickname and gender, then phone number, then
 * password, all against the stub server. It then checks the server's new user, the stored account
 * record and the main tabs with their guide. registerAs is shared by the full flow and by the
 * warning test. That test first lets a logged-in account store a friend, so the friend count shows
 * whether the old data survived a cancelled registration. The checks test feeds tables of bad
 * input with their expected messages, and ends with a number an account already holds.
 */
package so.talktalk.android.softclient.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

import so.talktalk.android.softclient.AppTest;
import so.talktalk.android.softclient.framework.util.BaseEncryptUtil;
import so.talktalk.android.softclient.login.db.DBFactoryLogin;
import so.talktalk.android.softclient.login.db.DBOperatorInterfaceLogin;
import so.talktalk.android.softclient.login.entitiy.RegisterEntity;
import so.talktalk.android.softclient.talktalk.activity.NoviceGuideActivity;
import so.talktalk.android.softclient.talktalk.activity.TabMainActivity;
import so.talktalk.android.softclient.talktalk.db.DBFactory;
import so.talktalk.android.softclient.talktalk.db.DBOperatorInterface;
import so.talktalk.tt.R;
import stub.server.State;

/** Registering a new account from a fresh start (then logging out and in again with it), and the registration's checks. */
public class RegisterTest extends AppTest {

	/**
	 * Goes from a fresh launch to the register screen, using phone.screen() as the failure message
	 * when another screen is on top.
	 */
	private void toRegister() {
		assertEquals(AuthActivity.class, phone.launch().getClass());
		click(R.id.auth_BT_Registered);
		assertEquals(phone.screen(), RegisterActivity.class, phone.top.getClass());
	}

	/** From the register screen: a nickname and a phone number; lands on the password screen. */
	private void registerAs(String nickname, String tel) {
		type(phone.top, R.id.register_ET_nickName, nickname);
		click(R.id.register_BT_Register);
		assertEquals(phone.screen(), PhoneNumberActivity.class, phone.top.getClass());
		type(phone.top, R.id.phonenNumber_ET_phoneNumber, tel);
		click(R.id.phoneNumber_BT);
		reach(SetPWActivity.class);
	}

	/**
	 * Counts the friend rows in the main database. It opens a new handle on each call, so until
	 * can poll it.
	 */
	private int storedFriends() {
		DBOperatorInterface db = DBFactory.NewDbOperator(phone.app);
		int n = db.selectFriendData().size();
		db.close();
		return n;
	}

	@Test
	public void registerLogOutAndLogInAgain() {
		toRegister();
		((Spinner) phone.top.findViewById(R.id.register_SP_gender)).setSelection(1);
		registerAs("小王", "13900000002");
		// A five-character password is first refused with the app's warning, and then the real
		// password is accepted.
		type(phone.top, R.id.setPW_CB_PW, "abc12");
		click(R.id.setPW_BT_OK);
		assertEquals(phone.top.getString(R.string.setpw_TV_setPWwarning), message());
		type(phone.top, R.id.setPW_CB_PW, PASSWORD);
		click(R.id.setPW_BT_OK);

		// the main tabs open on the card tab with the novice guide over them
		reach(NoviceGuideActivity.class);
		// The tabs are the screen opened just before the guide.
		TabMainActivity tabs = (TabMainActivity) phone.opened.get(phone.opened.size() - 2);
		assertEquals("card_tab", tabs.tabHost.getCurrentTabTag());
		assertEquals(tabs.getString(R.string.regsuccess), ((TextView) tabs.findViewById(R.id.tab_title)).getText().toString());
		// Two taps on the guide image close it, leaving the tabs on top.
		click(R.id.noviceguide_IV_guide);
		click(R.id.noviceguide_IV_guide);
		assertSame(tabs, phone.top);

		State.User me = state.byAccount("13900000002");
		assertEquals("小王", me.name);
		assertEquals("true", me.gender);
		// The server holds the MD5 of the password, computed here with the app's own helper.
		assertEquals(BaseEncryptUtil.toMD5String(PASSWORD), me.pwd);
		DBOperatorInterfaceLogin db = DBFactoryLogin.NewDbOperator(phone.app);
		RegisterEntity stored = db.queryAccountTable();
		db.close();
		assertEquals(me.id, stored.getId());
		assertEquals(me.token, stored.getToken());
		// havePW 1 is what makes a restart go straight to the tabs, as EntranceTest shows.
		assertEquals(1, stored.getHavePW());

		// a restart goes straight to the main tabs, the guide shown only once
		assertEquals(TabMainActivity.class, phone.launch().getClass());
		// The size is noted so that only the screens opened by the logout are checked for the
		// guide.
		int opened = phone.opened.size();
		logout();
		for (int i = opened; i < phone.opened.size(); i++)
			assertTrue(!(phone.opened.get(i) instanceof NoviceGuideActivity));
		// The logout reaches the server off the test thread, so its flag is polled under the state
		// lock.
		phone.until("logout.do", () -> {
			synchronized (state) {
				return !me.online;
			}
		});

		// logged out, a restart opens the login screen with the account filled in
		assertEquals(LoginActivity.class, phone.launch().getClass());
		// The login field is prefilled with the TT number, not with the phone number.
		assertEquals("" + me.sn, ((TextView) phone.top.findViewById(R.id.login_ET_sn)).getText().toString());
		type(phone.top, R.id.login_ET_password, PASSWORD);
		click(R.id.login_BT_login);
		reach(TabMainActivity.class);
		assertTrue(me.online);
		assertEquals(TabMainActivity.class, phone.launch().getClass());
	}

	@Test
	public void cancellingTheWarningOfAnotherAccountKeepsTheStoredChats() {
		State.User alice = account("阿丽", "13800000001");
		// Alice and bob are friends on the server, and opening the friends tab stores that friend
		// in the local database.
		state.setFriends(alice.id, account("阿波", "13800000002").id, true);
		login(alice);
		phone.top.findViewById(R.id.radio_button1).performClick();
		phone.until("the friend stored", () -> storedFriends() == 1);
		logout();
		click(R.id.login_BT_gotoRegister);
		registerAs("小王", "13900000002");
		type(phone.top, R.id.setPW_CB_PW, PASSWORD);
		click(R.id.setPW_BT_OK);
		// Finishing a registration while another account's data is stored asks before that data is
		// cleared.
		assertEquals("登录会清除以前账号的数据，您要继续吗？", String.valueOf(shadowOf(dialog()).getMessage()));
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		reach(LoginActivity.class);
		assertEquals(1, storedFriends());
	}

	@Test
	public void badNicknameOrPhoneShowsTheAppsMessageAndATakenPhoneLeadsToLogin() {
		toRegister();
		// Nickname cases: blanks only, special characters only, one letter (too short), and seven
		// Chinese characters (too long).
		String[][] nicknames = { { "  ", "输入不能为空!" }, { "!@#", "输入不能为特殊字符!" }, { "a", "请输入2-12个字母或1-6个汉字" },
				{ "一二三四五六七", "请输入2-12个字母或1-6个汉字" } };
		for (String[] n : nicknames) {
			type(phone.top, R.id.register_ET_nickName, n[0]);
			click(R.id.register_BT_Register);
			assertEquals(n[0], n[1], message());
		}
		assertEquals(RegisterActivity.class, phone.top.getClass());
		type(phone.top, R.id.register_ET_nickName, "小王");
		// A valid nickname moves on to the phone-number screen.
		click(R.id.register_BT_Register);

		// Phone cases: empty, ten digits, and eleven digits not starting with 1.
		String[][] phones = { { "", "手机号为空，请输入手机号码！" }, { "1390000000", "手机号码非法，请输入11位合法手机号码！" },
				{ "23900000002", "手机号码非法，请输入合法手机号码！" } };
		for (String[] p : phones) {
			type(phone.top, R.id.phonenNumber_ET_phoneNumber, p[0]);
			click(R.id.phoneNumber_BT);
			assertEquals(p[0], p[1], message());
		}

		// A server account with this number makes it taken, which brings the question of going to
		// login instead.
		account("阿丽", "13800000001");
		type(phone.top, R.id.phonenNumber_ET_phoneNumber, "13800000001");
		click(R.id.phoneNumber_BT);
		assertEquals(phone.top.getString(R.string.PhoneNumber_NOreg), String.valueOf(shadowOf(dialog()).getMessage()));
		// Cancelling stays on the phone screen with the field cleared.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		phone.settle();
		assertEquals("", ((TextView) phone.top.findViewById(R.id.phonenNumber_ET_phoneNumber)).getText().toString());
		type(phone.top, R.id.phonenNumber_ET_phoneNumber, "13800000001");
		click(R.id.phoneNumber_BT);
		// Confirming leads to the login screen, and no account is made.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		reach(LoginActivity.class);
		synchronized (state) {
			assertEquals(2, state.users.size()); // the helper bot and 阿丽: no account was made
		}
	}
}
