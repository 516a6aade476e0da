/*
 * Logs in a fresh account, switches to the settings tab and checks each entry there. The feedback
 * chat's intent extras are compared with the server model's pair session with user -1. The bug
 * report dialog is submitted empty and then filled. The about and password screens must open, and
 * logout must have both its server effect and its local effect. ok() presses the positive button
 * of the dialog returned by AppTest's dialog().
 */
package so.talktalk.android.softclient.talktalk.activity;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import so.talktalk.android.softclient.AppTest;
import so.talktalk.android.softclient.login.activity.LoginActivity;
import so.talktalk.android.softclient.login.db.DBFactoryLogin;
import so.talktalk.android.softclient.login.db.DBOperatorInterfaceLogin;
import so.talktalk.tt.R;
import stub.server.State;

/** The settings tab: feedback chat, bug report, about, change password, log out. */
public class SetTest extends AppTest {

	private State.User alice;

	/**
	 * Also sets alice, so it must run before any test reads that field.
	 */
	private SetActivity openSettings() {
		alice = account("阿丽", "13800000001");
		login(alice);
		phone.top.findViewById(R.id.radio_button3).performClick();
		phone.settle();
		assertEquals(phone.screen(), SetActivity.class, phone.tab.getClass());
		return (SetActivity) phone.tab;
	}

	private void ok() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		phone.settle();
	}

	@Test
	public void feedbackOpensTheChatWithTheHelperRobot() {
		openSettings();
		click(R.id.feedBack);
		assertEquals(phone.screen(), Session.class, phone.top.getClass());
		Intent chat = phone.top.getIntent();
		String session;
		synchronized (state) {
			// pairSession returns the session the app opened for feedback, and the intent must
			// carry that same id.
			State.Session s = state.pairSession(alice.id, -1);
			session = "" + s.id;
		}
		assertEquals(session, chat.getStringExtra("sessionid"));
		assertEquals("-1", chat.getStringExtra("userid"));
		assertEquals("小秘书", chat.getStringExtra("name"));
		assertEquals("true", chat.getStringExtra("feedback"));
	}

	@Test
	public void bugReportReachesTheServer() {
		openSettings();
		click(R.id.set_TV_userBug_item);
		// Confirming with an empty box shows a toast and sends nothing to the server.
		ok();
		assertEquals("您似乎啥也没说啊", ShadowToast.getTextOfLatestToast());
		click(R.id.set_TV_userBug_item);
		((EditText) dialog().findViewById(R.id.set_AD_ET_userBug)).setText("语音发不出去");
		ok();
		// The report goes to the server asynchronously, so the success toast is awaited.
		phone.until("the report answered", () -> "报告使用问题成功".equals(ShadowToast.getTextOfLatestToast()));
		synchronized (state) {
			assertEquals(1, state.feedback.size());
			assertEquals("语音发不出去", state.feedback.get(0).get("msg"));
			assertEquals("" + alice.id, state.feedback.get(0).get("userId"));
		}
	}

	@Test
	public void aboutAndChangePasswordOpenTheirScreens() {
		SetActivity set = openSettings();
		click(R.id.about);
		assertEquals(AboutActivity.class, phone.top.getClass());
		assertEquals("版本：1.0", ((TextView) phone.top.findViewById(R.id.version)).getText().toString());
		set.findViewById(R.id.editePwd).performClick();
		phone.settle();
		assertEquals(UpdatePwdActivity.class, phone.top.getClass());
	}

	@Test
	public void logoutLeadsToTheLoginScreenNowAndAtTheNextStart() {
		openSettings();
		click(R.id.logout);
		ok();
		assertEquals(phone.screen(), LoginActivity.class, phone.top.getClass());
		// The login screen appears at once, while the server call that marks Alice offline
		// finishes later.
		phone.until("logout.do", () -> {
			synchronized (state) {
				return !alice.online;
			}
		});
		DBOperatorInterfaceLogin db = DBFactoryLogin.NewDbOperator(phone.app);
		// The saved account's state is 1 after logout, and a relaunch opens the login screen
		// again.
		assertEquals("1", db.queryAccountTable().getState());
		db.close();
		assertEquals(phone.screen(), LoginActivity.class, phone.launch().getClass());
	}
}
