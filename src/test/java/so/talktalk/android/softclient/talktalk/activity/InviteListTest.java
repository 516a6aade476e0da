/*
 * Runs friend requests between two accounts that share one phone, switching accounts by logging
 * out and back in. One account asks, either by name search or from the nearby list. The other then
 * sees the pending count on the badge and the request in its invite list, and accepts or refuses
 * it. Each outcome is checked on the stub server, on screen and in the app's database, and the
 * asker's side is checked again after switching back.
 */
package so.talktalk.android.softclient.talktalk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import so.talktalk.android.softclient.AppTest;
import so.talktalk.android.softclient.talktalk.db.DBFactory;
import so.talktalk.android.softclient.talktalk.db.DBOperatorInterface;
import so.talktalk.android.softclient.talktalk.entitiy.FriendImageAndText;
import so.talktalk.tt.R;
import stub.server.State;

/** Friend requests between two accounts on one phone: asked, seen with the badge, accepted or refused. */
public class InviteListTest extends AppTest {

	/**
	 * Taps a view on the top activity and lets the resulting work run before the test reads the
	 * screen.
	 */
	private void top(int id) {
		phone.top.findViewById(id).performClick();
		phone.settle();
	}

	/** Logs out and in as u (the app asks before replacing the stored account). */
	private void switchTo(State.User u) {
		logout();
		type(phone.top, R.id.login_ET_sn, "" + u.sn);
		type(phone.top, R.id.login_ET_password, PASSWORD);
		click(R.id.login_BT_login);
		// Confirms replacing the stored account; without this the login stops at the dialog.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		reach(TabMainActivity.class);
	}

	private String badge() {
		TextView b = (TextView) phone.top.findViewById(R.id.requesCount);
		// Returns the badge text only while the badge is visible, and an empty string otherwise.
		return b.getVisibility() == View.VISIBLE ? b.getText().toString() : "";
	}

	/** The friend list tab after its refresh: the names it shows, then the names the app's database holds. */
	private List<List<String>> friends() {
		// Opening the friend list tab triggers its refresh before the names are read.
		top(R.id.top_radio_button0);
		assertEquals(Friend.class, phone.tab.getClass());
		ListView list = (ListView) phone.tab.findViewById(R.id.listViewFriend);
		List<String> shown = new ArrayList<String>(), stored = new ArrayList<String>();
		// Only rows laid out as children are read, and any child without a name view is skipped.
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).findViewById(R.id.name) != null)
				shown.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
		DBOperatorInterface db = DBFactory.NewDbOperator(phone.app);
		for (FriendImageAndText f : db.selectFriendData())
			stored.add(f.getName());
		db.close();
		// Shown names first and stored names second, so callers check both.
		return List.of(shown, stored);
	}

	private ListView invites() {
		assertEquals(InviteListActivity.class, phone.tab.getClass());
		return (ListView) phone.tab.findViewById(R.id.inviteList);
	}

	@Test
	public void askedByNameTheOtherSeesTheBadgeAndAccepts() {
		State.User alice = account("阿丽", "13800000001");
		State.User bob = account("鲍勃", "13800000002");
		login(alice);
		top(R.id.radio_button1);
		top(R.id.top_radio_button1);
		type(phone.tab, R.id.editTextInput, "鲍勃");
		click(R.id.searchbtn);
		((ListView) phone.tab.findViewById(R.id.listViewaddFriend)).getChildAt(0).findViewById(R.id.add).performClick();
		phone.settle();
		assertNotNull(state.request(alice.id, bob.id));

		switchTo(bob);
		top(R.id.radio_button1);
		// One pending request shows as 1 on the badge.
		assertEquals("1", badge());
		ListView list = invites();
		assertEquals(1, list.getChildCount());
		assertEquals("阿丽", ((TextView) list.getChildAt(0).findViewById(R.id.userName)).getText().toString());
		list.getChildAt(0).findViewById(R.id.accepteBtn).performClick();
		phone.settle();
		// Accepting removes the row and clears the badge, and the server drops the request once
		// the two are friends.
		assertEquals(0, list.getChildCount());
		assertEquals("", badge());
		assertTrue(state.areFriends(alice.id, bob.id));
		assertNull(state.request(alice.id, bob.id));
		for (List<String> names : friends())
			assertTrue(names.toString(), names.contains("阿丽"));

		// Back as the asker: no badge for a request she sent herself, and the new friend is listed
		// on her side too.
		switchTo(alice);
		top(R.id.radio_button1);
		assertEquals("", badge());
		for (List<String> names : friends())
			assertTrue(names.toString(), names.contains("鲍勃"));
	}

	/**
	 * Text of the first row in the nearby list, in the same format NearPeopleTest uses.
	 */
	private String firstNear() {
		top(R.id.top_radio_button2);
		return NearPeopleTest.row((ListView) phone.tab.findViewById(R.id.nearList), 0);
	}

	@Test
	public void askedFromNearbyTheOtherRefusesAndTheRequestIsGone() {
		State.User alice = account("阿丽", "13800000001");
		State.User bob = account("鲍勃", "13800000002");
		// Each account's position is set before it logs in, so the one it reports is its own: bob
		// at 39.91, alice at 39.90.
		NearPeopleTest.place(phone.app, 39.91, 116.40);
		login(bob);
		top(R.id.radio_button1);
		top(R.id.top_radio_button2);
		// Opening the nearby tab has already sent bob's position to the server.
		assertEquals(39.91, bob.lat, 1e-9);

		NearPeopleTest.place(phone.app, 39.90, 116.40);
		switchTo(alice);
		top(R.id.radio_button1);
		// 0.01° of latitude is about 1112 m, the distance between the two positions.
		assertEquals("鲍勃 距离您约1112米 添加", firstNear());
		((ListView) phone.tab.findViewById(R.id.nearList)).getChildAt(0).findViewById(R.id.addbtn).performClick();
		phone.settle();
		// After the tap, the row reads as invited instead of offering to add.
		assertEquals("鲍勃 距离您约1112米 已邀请", firstNear());

		NearPeopleTest.place(phone.app, 39.91, 116.40);
		switchTo(bob);
		top(R.id.radio_button1);
		assertEquals("1", badge());
		ListView list = invites();
		list.getChildAt(0).findViewById(R.id.refuseBtn).performClick();
		phone.settle();
		assertEquals(0, list.getChildCount());
		assertEquals("", badge());
		assertNull(state.request(alice.id, bob.id));
		assertFalse(state.areFriends(alice.id, bob.id));
		for (List<String> names : friends())
			assertFalse(names.toString(), names.contains("阿丽"));
		// Refusing leaves them strangers, so bob's nearby row for alice offers the add again.
		assertEquals("阿丽 距离您约1112米 添加", firstNear());
	}
}
