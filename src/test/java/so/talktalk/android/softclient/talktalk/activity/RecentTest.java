/*
 * Checks the recent-chats tab, the first screen after login. loginWithSessions seeds the stub
 * server with a two-person chat and a three-person group holding set numbers of messages, logs in
 * and waits until both sessions are listed; each case then works from its fields. Rows are found
 * by session id through the adapter, read through the adapter's views, and compared with the app's
 * database. Deletion is tested with the server up, and with it down, where the server-side delete
 * waits for the network to return.
 */
package so.talktalk.android.softclient.talktalk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import so.talktalk.android.softclient.AppTest;
import so.talktalk.android.softclient.talktalk.db.DBFactory;
import so.talktalk.android.softclient.talktalk.db.DBOperatorInterface;
import so.talktalk.android.softclient.talktalk.entitiy.RecentImageAndText;
import so.talktalk.tt.R;
import stub.server.State;

/** Recent chats: the sessions from the server, stored and listed; deleting one; opening one. */
public class RecentTest extends AppTest {

	/**
	 * Filled by loginWithSessions, which every test calls first.
	 */
	State.User me, zhang, bob;
	State.Session pair, group;
	ListView list;

	/** Me, friends 张三 and bob; a chat with 张三 holding `unread` of his messages, and a group of the three. */
	private void loginWithSessions(int unread, int groupUnread) {
		me = account("阿丽", "13800000001");
		zhang = account("张三", "13800000002");
		bob = account("bob", "13800000003");
		state.setFriends(me.id, zhang.id, true);
		state.setFriends(me.id, bob.id, true);
		pair = state.pairSession(me.id, zhang.id);
		// Each message from 张三 counts as unread for me, and the file stored for it holds a single
		// byte.
		for (int i = 0; i < unread; i++)
			state.addMessage(pair, zhang.id, "2", state.storeFile(".amr", new byte[] { 1 }), "");
		// A group of the three, whose messages all come from bob.
		group = state.newSession(true, List.of(me.id, zhang.id, bob.id));
		for (int i = 0; i < groupUnread; i++)
			state.addMessage(group, bob.id, "1", state.storeFile(".amr", new byte[] { 1 }), "");
		login(me);
		list = (ListView) phone.tab.findViewById(R.id.listViewRecent);
		// Both sessions arrive from the server asynchronously, so the test waits until the list
		// holds exactly two.
		phone.until("the sessions listed", () -> list.getAdapter() != null && list.getCount() == 2);
	}

	/**
	 * Index of the session's row found by its id, or -1 when it is not listed.
	 */
	private int row(State.Session s) {
		for (int i = 0; i < list.getCount(); i++)
			if (((RecentImageAndText) list.getAdapter().getItem(i)).getId().equals("" + s.id))
				return i;
		return -1;
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void sessionsFromTheServerAreStoredAndListed() {
		loginWithSessions(1, 0);
		// getView builds a fresh row, so its text can be read even if the row is not on screen.
		View one = list.getAdapter().getView(row(pair), null, list);
		assertEquals("张三", text(one, R.id.name));
		// The message was added moments before, so the date shows the app's text for just now.
		assertEquals("刚刚", text(one, R.id.date));
		assertEquals("1", text(one, R.id.unread));
		View many = list.getAdapter().getView(row(group), null, list);
		// A group row lists the other members' names followed by the member count.
		assertEquals("张三,bob(3)", text(many, R.id.name));
		// The group has no unread messages, so the count is hidden rather than showing 0.
		assertEquals(View.INVISIBLE, many.findViewById(R.id.unread).getVisibility());
		// the group's picture is the member mosaic BaseCommon.getGroupIcon draws (42 px at this screen width)
		assertEquals(42, ((BitmapDrawable) ((ImageView) many.findViewById(R.id.img)).getDrawable()).getBitmap().getWidth());

		DBOperatorInterface db = DBFactory.NewDbOperator(phone.app);
		List<String> stored = new ArrayList<String>();
		// Stored rows are read back as sessionid:userid pairs.
		for (RecentImageAndText r : db.selectRecentDataAll("" + me.id))
			stored.add(r.getId() + ":" + r.getUserid());
		db.close();
		// The pair chat is stored under the partner's id, and the group under each of its three
		// members, including me.
		assertTrue(stored.toString(), stored.containsAll(List.of(pair.id + ":" + zhang.id, group.id + ":" + me.id,
				group.id + ":" + zhang.id, group.id + ":" + bob.id)));
	}

	@Test
	public void unreadCountsShowAsTheyAreUpTo99() {
		// 12 shows as it is; 150 exceeds 99 and is capped at 99+.
		loginWithSessions(12, 150);
		assertEquals("12", text(list.getAdapter().getView(row(pair), null, list), R.id.unread));
		assertEquals("99+", text(list.getAdapter().getView(row(group), null, list), R.id.unread));
	}

	@Test
	public void longPressDeletesTheSessionOnTheServerAndTheScreen() {
		loginWithSessions(1, 0);
		// A long press opens the item menu, whose first entry deletes.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row(pair), 0);
		phone.settle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The delete reaches the server from a background thread, so the test waits on the
		// session's removedBy set under the lock.
		phone.until("the server's delete", () -> {
			synchronized (state) {
				return pair.removedBy.contains(me.id);
			}
		});
		assertEquals(phone.app.getString(R.string.deleteRecentSuccess), ShadowToast.getTextOfLatestToast());
		// Only the group row remains.
		assertEquals(1, list.getCount());
		assertEquals(-1, row(pair));
		DBOperatorInterface db = DBFactory.NewDbOperator(phone.app);
		// The app's recent table no longer has a row for 张三, which reads back as an empty string.
		assertEquals("", db.selectRecentData("" + zhang.id));
		db.close();
	}

	@Test
	public void tapOpensTheChatWithItsSession() {
		loginWithSessions(1, 0);
		list.performItemClick(null, row(pair), 0);
		phone.until("the chat", () -> phone.top instanceof Session);
		// The chat screen opens with the session id, the partner's id and the partner's name as
		// intent extras.
		assertEquals("" + pair.id, phone.top.getIntent().getStringExtra("sessionid"));
		assertEquals("" + zhang.id, phone.top.getIntent().getStringExtra("userid"));
		assertEquals("张三", phone.top.getIntent().getStringExtra("name"));
		assertFalse(phone.top.isFinishing());
	}

	/** Deleted while the server is out of service: gone from the screen at once, and from the server once the network is back. */
	@Test
	public void aSessionDeletedWhileTheServerIsDownIsDeletedThereWhenTheNetworkComesBack() {
		loginWithSessions(1, 0);
		server.setDown(true);
		list.getOnItemLongClickListener().onItemLongClick(list, null, row(pair), 0);
		phone.settle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		phone.settle();
		// The row goes at once, even though the server call fails.
		assertEquals(-1, row(pair));
		synchronized (state) {
			// The server has not recorded the delete yet.
			assertFalse(pair.removedBy.contains(me.id));
		}
		server.setDown(false);
		// A connectivity broadcast tells the app the network is back, which sends the delete it
		// held.
		phone.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		phone.until("the server's delete", () -> {
			synchronized (state) {
				return pair.removedBy.contains(me.id);
			}
		});
	}
}
