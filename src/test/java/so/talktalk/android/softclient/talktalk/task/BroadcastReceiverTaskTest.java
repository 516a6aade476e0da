/*
 * Logs Alice in with services on and queues hand-made poll events in the server model through
 * batch(). It then checks what the app does with them: notifications are looked up by id on the
 * notification manager shadow, and rows are read from the app's database. Each batch is delivered
 * as one poll reply.
 */
package so.talktalk.android.softclient.talktalk.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static stub.server.State.map;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

import so.talktalk.android.softclient.AppTest;
import so.talktalk.android.softclient.talktalk.db.DBFactory;
import so.talktalk.android.softclient.talktalk.db.DBOperatorInterface;
import so.talktalk.android.softclient.talktalk.session.SessionImageAndText;
import so.talktalk.tt.R;
import stub.server.State;

/** The poll's events as BroadcastReceiverTask handles them on the main tabs. */
public class BroadcastReceiverTaskTest extends AppTest {

	/**
	 * Set by loggedIn, which every test calls first.
	 */
	State.User alice, bob, carol;
	ShadowNotificationManager notifications;

	void loggedIn() {
		alice = account("阿丽", "13800000001");
		bob = account("阿博", "13800000002");
		carol = account("小卡", "13800000003");
		phone.services = true;
		server.setHoldMillis(25000); // the poll waits for events as the server does (the poll loop reuses one Intent)
		login(alice);
		notifications = shadowOf((NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** Queues events for Alice as one poll reply. */
	void batch(Object... events) {
		synchronized (state) {
			for (Object e : events)
				state.event(alice.id, cast(e), List.of(bob.id, carol.id));
		}
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> cast(Object e) {
		return (Map<String, Object>) e;
	}

	/**
	 * Waits until the shadow manager holds a notification with this id, then returns it.
	 */
	Notification waitFor(int id) {
		phone.until("notification " + id, () -> notifications.getNotification(id) != null);
		return notifications.getNotification(id);
	}

	/**
	 * Builds a voice event with the same fields as a stored message. userId is the fixed text 2,
	 * and filename is m plus the message id plus .amr.
	 */
	static Map<String, Object> voice(String session, String messageId) {
		return map("type", "amr", "sessionId", session, "messageId", messageId, "seconds", "2", "createTime",
				State.now(), "userId", "2", "isread", "false", "filename", "m" + messageId + ".amr", "messageText", "",
				"updated_at", "2030-01-01 00:00:00.000", "delete_flag", "false");
	}

	@Test
	public void eachEventTypeIsStoredAndNotified() {
		loggedIn();
		batch(map("type", "friend", "userId", "" + bob.id, "status", "1"), map("type", "txt"));
		// A friend notification's id is the decimal concatenation of the user id and the status;
		// for example, user id 2 with status 1 gives 21.
		assertEquals("好友邀请", waitFor(Integer.parseInt(bob.id + "1")).tickerText);
		batch(map("type", "friend", "userId", "" + carol.id, "status", "2"));
		assertEquals("邀请成功", waitFor(Integer.parseInt(carol.id + "2")).tickerText);
		batch(map("type", "group", "sessionId", "77", "createTime", State.now(), "updated_at", "2030-01-01 00:00:00.000",
				"delete_flag", "false", "userIds", bob.id + "," + carol.id + "," + alice.id, "text", "阿博邀请你加入了群聊"));
		// A group event is notified under its session id, 77. It stores three recent rows for that
		// session, as many as the user ids listed.
		assertEquals("群组邀请", waitFor(77).tickerText);
		DBOperatorInterface db = DBFactory.NewDbOperator(phone.app);
		assertEquals(3, db.selectRecentDataUseSessionid("77").size());
		db.close();
	}

	@Test
	public void aMessageToAnUnknownSessionIsKeptAndAMalformedBatchIsDropped() {
		loggedIn();
		Map<String, Object> broken = voice("5", "41");
		// Removing filename makes this voice event malformed.
		broken.remove("filename");
		batch(broken, map("type", "friend", "userId", "" + bob.id, "status", "1")); // handling stops at the bad event
		// The bad batch counts as delivered once the server holds no pending events for Alice.
		phone.until("the bad batch delivered", () -> {
			synchronized (state) {
				return !state.pending.containsKey(alice.id);
			}
		});
		batch(voice("99", "42"));
		// A message notification uses the app name resource id as its notification id.
		assertEquals("新消息", waitFor(R.string.app_name).tickerText);
		phone.until("the message stored", () -> messages("99").size() == 1);
		assertEquals("42", messages("99").get(0).getMsgId());
		// The friend event after the bad one is never notified, and the bad message for session 5
		// is not stored. Session 99, unknown to the app, still keeps its message.
		assertNull(notifications.getNotification(Integer.parseInt(bob.id + "1")));
		assertEquals(0, messages("5").size());
	}

	List<SessionImageAndText> messages(String session) {
		DBOperatorInterface db = DBFactory.NewDbOperator(phone.app);
		List<SessionImageAndText> rows = db.selectSessionData(20, session);
		db.close();
		return rows;
	}
}
