/*
 * Walks group chat through the UI against the stub server: a two-person chat is opened from
 * Recent, 添加 leads to the invite screen, and picking a friend turns the chat into a group on the
 * server. Server state is checked under its lock and the app's recent table through its database,
 * and the group's management screen is used to leave. A second case covers the invite screen with
 * no one left to invite.
 */
package so.talktalk.android.softclient.talktalk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import so.talktalk.android.softclient.AppTest;
import so.talktalk.android.softclient.talktalk.db.DBFactory;
import so.talktalk.android.softclient.talktalk.db.DBOperatorInterface;
import so.talktalk.android.softclient.talktalk.entitiy.InviteGroupEntity;
import so.talktalk.tt.R;
import stub.server.State;

/** Group chat: from a chat, inviting a friend makes a group the others receive; the group's members and leaving it. */
public class GroupChatTest extends AppTest {

	@Test
	public void aThirdIsInvitedIntoTheChatAndTheGroupIsLeft() {
		State.User alice = account("阿丽", "13800000001"), bob = account("阿博", "13800000002"), carol = account("小卡", "13800000003");
		synchronized (state) {
			state.setFriends(alice.id, bob.id, true);
			state.setFriends(alice.id, carol.id, true);
			state.pairSession(alice.id, bob.id);
		}
		openInvite(alice);
		ListView friends = phone.top.findViewById(R.id.listViewFriend);
		// Waits until Carol's row exists, because position returns -1 until the list is loaded.
		phone.until("Carol among the friends", () -> position(friends, "" + carol.id) >= 0);
		assertEquals(View.GONE, phone.top.findViewById(R.id.nopeople).getVisibility());
		shadowOf(friends).performItemClick(position(friends, "" + carol.id));
		click(R.id.btnAdd);

		State.Session group;
		synchronized (state) {
			// The only group session in the stub state is the one the invite just created.
			group = state.sessions.values().stream().filter(s -> s.group).findFirst().get();
			// Set equality, so member order does not matter: the two chat partners plus the
			// inviter.
			assertEquals(new LinkedHashSet<Integer>(List.of(bob.id, carol.id, alice.id)), group.members);
			// Carol was not in the chat, so the invite reaches her as her first pending push,
			// naming the new group's session.
			Map<String, Object> invite = state.pending.get(carol.id).get(0).json;
			assertEquals("group", invite.get("type"));
			assertEquals("" + group.id, invite.get("sessionId"));
		}
		assertEquals(phone.screen(), Session.class, phone.top.getClass());
		assertTrue(phone.screen(), phone.screen().contains("群聊(3)"));
		// After the invite the app holds two recent rows for the group session, and leaving must
		// take them to 0.
		assertEquals(2, recentRows(group.id));

		// In a group chat the same 添加 button opens the group's management screen rather than the
		// invite screen.
		click(R.id.btnAdd);
		assertEquals(GroupManage.class, phone.top.getClass());
		GridView members = phone.top.findViewById(R.id.gridview);
		phone.until("the members", () -> members.getCount() >= 2);
		assertTrue(phone.screen(), phone.screen().contains("退出群聊"));
		// The exit button acts on touch events, so the test sends a down and then an up instead of
		// a click.
		touchWord(phone.top.findViewById(R.id.btnExit), MotionEvent.ACTION_DOWN);
		touchWord(phone.top.findViewById(R.id.btnExit), MotionEvent.ACTION_UP);
		phone.settle();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.until("the main tabs", () -> phone.top instanceof TabMainActivity);
		synchronized (state) {
			assertFalse(group.members.contains(alice.id));
			// the group's calls carry the token, to the host the app reaches over TLS
			assertTrue(state.uris.contains("https://api.chatservice.example/a/app/talkbox/inviteUser.do"));
			assertTrue(state.uris.contains("https://api.chatservice.example/a/app/talkbox/exitGroup.do"));
		}
		// Leaving also clears the group's recent rows on the phone.
		assertEquals(0, recentRows(group.id));
	}

	@Test
	public void withNoFriendLeftToInviteTheInviteScreenSaysSo() {
		State.User alice = account("阿丽", "13800000001"), bob = account("阿博", "13800000002");
		synchronized (state) {
			state.setFriends(alice.id, bob.id, true);
			state.pairSession(alice.id, bob.id);
		}
		openInvite(alice);
		// Bob, the only friend, is already in the chat, so nothing is left to invite and the
		// empty-state view shows.
		assertEquals(0, ((ListView) phone.top.findViewById(R.id.listViewFriend)).getCount());
		assertEquals(View.VISIBLE, phone.top.findViewById(R.id.nopeople).getVisibility());
	}

	/** Logs in, opens the chat in Recent and taps 添加: the invite screen. */
	void openInvite(State.User user) {
		login(user);
		ListView recent = phone.tab.findViewById(R.id.listViewRecent);
		// The recent list fills asynchronously, so the test waits for a row before tapping the
		// first one, the only chat.
		phone.until("the chat in Recent", () -> recent.getCount() > 0);
		shadowOf(recent).performItemClick(0);
		phone.settle();
		click(R.id.btnAdd);
		assertEquals(InviteActivity.class, phone.top.getClass());
	}

	/**
	 * Counts the app database's recent rows for a session, opening and closing the database on
	 * each call.
	 */
	int recentRows(int session) {
		DBOperatorInterface db = DBFactory.NewDbOperator(phone.app);
		int n = db.selectRecentDataUseSessionid("" + session).size();
		db.close();
		return n;
	}

	/**
	 * Linear search over the invite adapter's entities by user id; returns -1 when the id is not
	 * listed.
	 */
	static int position(ListView list, String id) {
		for (int i = 0; i < list.getCount(); i++)
			if (id.equals(((InviteGroupEntity) list.getItemAtPosition(i)).getId()))
				return i;
		return -1;
	}
}
