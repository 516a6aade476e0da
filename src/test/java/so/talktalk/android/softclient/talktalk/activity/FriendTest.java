package so.talktalk.android.softclient.talktalk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import so.talktalk.android.softclient.AppTest;
import so.talktalk.android.softclient.talktalk.adapter.FriendImageAndTextListAdapter;
import so.talktalk.android.softclient.talktalk.db.DBFactory;
import so.talktalk.android.softclient.talktalk.db.DBOperatorInterface;
import so.talktalk.android.softclient.talktalk.entitiy.FriendImageAndText;
import so.talktalk.tt.R;
import stub.server.State;

/** The friend list: friends from the server under their pinyin initials, the robot first; delete; chat. */
public class FriendTest extends AppTest {

	State.User me;
	ListView list;

	private State.User friend(String name, String tel) {
		State.User u = account(name, tel);
		state.setFriends(me.id, u.id, true);
		return u;
	}

	/** Logs in and opens the friend tab, waiting for n rows. */
	private void openFriends(int rows) {
		login(me);
		phone.top.findViewById(R.id.radio_button1).performClick();
		phone.settle();
		list = (ListView) phone.tab.findViewById(R.id.listViewFriend);
		phone.until("the friends listed", () -> list.getAdapter() != null && list.getCount() == rows);
	}

	private List<String> rows() {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			FriendImageAndText f = (FriendImageAndText) list.getAdapter().getItem(i);
			// Initial headers carry the id "section" and are shown here as "[X]".
			out.add(f.getId().equals("section") ? "[" + f.getName() + "]" : f.getName());
		}
		return out;
	}

	@Test
	public void friendsAreGroupedByInitialWithTheRobotFirst() {
		me = account("阿丽", "13800000001");
		friend("张三", "13800000002");
		friend("bob", "13800000003");
		friend("Bill", "13800000004");
		friend("7号", "13800000005");
		// Eight rows: the robot, three headers (#, B, Z) and four friends.
		openFriends(8);
		// 7号 starts with a digit and falls under "#", placed before the letters; 张三 goes under Z
		// by its pinyin initial.
		assertEquals(List.of("小秘书", "[#]", "7号", "[B]", "Bill", "bob", "[Z]", "张三"), rows());
		DBOperatorInterface db = DBFactory.NewDbOperator(phone.app);
		// Only the four friends are stored; the robot and the headers exist only in the list.
		assertEquals(4, db.selectFriendData().size());
		db.close();

		// scrolling shows the initial of the first visible row in the overlay
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		// First visible row 5 is bob, so the overlay must show his group's letter, B.
		scroll.onScroll(list, 5, 3, 8);
		TextView overlay = null;
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(phone.tab.getSystemService(WindowManager.class))).getViews())
			if (v instanceof TextView && v.getVisibility() == View.VISIBLE)
				overlay = (TextView) v;
		assertEquals("B", overlay.getText().toString());
	}

	@Test
	public void theLetterBarPastTheLastInitialGoesToTheLastGroupAndANewListIsTheOneShown() {
		me = account("阿丽", "13800000001");
		friend("bob", "13800000002");
		friend("杨洋", "13800000003");
		openFriends(5);
		assertEquals(List.of("小秘书", "[B]", "bob", "[Y]", "杨洋"), rows());
		FriendImageAndTextListAdapter adapter = (FriendImageAndTextListAdapter) list.getAdapter();
		// There is no Z group, so section 26 falls back to position 3, the last header, not to the
		// top.
		assertEquals(3, adapter.getSectionForPosition(26)); // Z: the [Y] group, not the top

		List<FriendImageAndText> more = new ArrayList<FriendImageAndText>();
		for (int i = 0; i < list.getCount(); i++)
			more.add(adapter.getItem(i));
		more.add(new FriendImageAndText("", "张三", "ZS", "99", "100099", "false"));
		// The adapter then shows exactly the list given: the five old rows plus the new one.
		adapter.addListData(more);
		assertEquals(6, adapter.getCount());
		assertEquals("张三", adapter.getItem(5).getName());
		// The new row is a friend, not a header, so it can be tapped.
		assertTrue(adapter.isEnabled(5));
	}

	@Test
	public void longPressDeletesTheFriendOnTheServerAndTheScreen() {
		me = account("阿丽", "13800000001");
		State.User zhang = friend("张三", "13800000002");
		friend("bob", "13800000003");
		openFriends(5);
		// Row 4 is 张三 (robot, [B], bob, [Z], 张三); menu item 1 deletes.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 4, 0);
		phone.settle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Three rows: the [Z] header goes with its only friend.
		phone.until("the friend gone from the list", () -> list.getCount() == 3);
		assertFalse(state.areFriends(me.id, zhang.id));
		assertEquals(List.of("小秘书", "[B]", "bob"), rows());
		assertEquals(phone.app.getString(R.string.deleteFriendSuccess), ShadowToast.getTextOfLatestToast());
		DBOperatorInterface db = DBFactory.NewDbOperator(phone.app);
		assertEquals(1, db.selectFriendData().size());
		db.close();
	}

	@Test
	public void tapOpensTheChatReusingOrCreatingTheSession() {
		me = account("阿丽", "13800000001");
		State.User zhang = friend("张三", "13800000002"), bob = friend("bob", "13800000003");
		// The pair session exists before login, so the app already knows it as a recent chat.
		State.Session pair = state.pairSession(me.id, zhang.id);
		openFriends(5);
		// 张三's chat is known from the recent list: it is reused
		list.performItemClick(null, 4, 0);
		phone.until("the chat", () -> phone.top instanceof Session);
		assertEquals("" + pair.id, phone.top.getIntent().getStringExtra("sessionid"));
		assertEquals("" + zhang.id, phone.top.getIntent().getStringExtra("userid"));
		// Reusing the known session adds none on the server.
		assertEquals(1, state.sessions.size());
		// bob has none: newsession.do makes it (the phone has no back key here; the list is still there)
		Session first = (Session) phone.top;
		// Row 2 is bob.
		list.performItemClick(null, 2, 0);
		phone.until("the second chat", () -> phone.top != first);
		assertEquals(2, state.sessions.size());
		State.Session made;
		synchronized (state) {
			made = state.pairSession(me.id, bob.id);
		}
		assertEquals("" + made.id, phone.top.getIntent().getStringExtra("sessionid"));
		assertEquals("bob", phone.top.getIntent().getStringExtra("name"));
		assertTrue(phone.top instanceof Session);
	}

	@Test
	public void deleteRefusedByTheServerKeepsTheFriend() {
		me = account("阿丽", "13800000001");
		State.User zhang = friend("张三", "13800000002");
		friend("bob", "13800000003");
		openFriends(5);
		// 张三 has ended the friendship meanwhile: the server refuses, the row stays
		state.setFriends(me.id, zhang.id, false);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 4, 0);
		phone.settle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		phone.until("the refusal", () -> phone.app.getString(R.string.deleteFriendFaild).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(List.of("小秘书", "[B]", "bob", "[Z]", "张三"), rows());
	}
}
