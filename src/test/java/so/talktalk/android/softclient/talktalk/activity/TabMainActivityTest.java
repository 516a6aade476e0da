/*
 * Checks the main tab screen by clicking its bottom and top radio buttons and by sending the
 * broadcasts it listens to. Invite counts set the request badge, and connectivity changes set the
 * title and trigger a delete kept in shared preferences while the server was down. press() clicks
 * one button and checks the tab tag, the class of the tab's content activity and the title text
 * together.
 */
package so.talktalk.android.softclient.talktalk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import so.talktalk.android.softclient.AppTest;
import so.talktalk.tt.R;
import stub.server.State;

/** The main tabs: the radio buttons pick the tab, its content and the title; the request badge. */
public class TabMainActivityTest extends AppTest {

	private void press(int id, String tag, Class<? extends Activity> content, int title) {
		phone.top.findViewById(id).performClick();
		phone.settle();
		assertEquals(tag, ((TabActivity) phone.top).getTabHost().getCurrentTabTag());
		assertEquals(content, phone.tab.getClass());
		assertEquals(phone.top.getString(title), ((TextView) phone.top.findViewById(R.id.tab_title)).getText().toString());
	}

	@Test
	public void radioButtonsOpenEachTabWithItsTitle() {
		login(account("阿丽", "13800000001"));
		assertEquals(Recent.class, phone.tab.getClass());
		press(R.id.radio_button2, "card_tab", CardActivity.class, R.string.namecard);
		press(R.id.radio_button3, "set_tab", SetActivity.class, R.string.set);
		press(R.id.radio_button1, "myfriend_tab", Friend.class, R.string.myfriends);
		// The top row of buttons is visible after the friends tab is chosen and gone again after
		// Recent.
		assertEquals(View.VISIBLE, phone.top.findViewById(R.id.top_radio).getVisibility());
		press(R.id.top_radio_button1, "findfiend_tab", AddFriend.class, R.string.findfriends);
		press(R.id.top_radio_button2, "near_tab", NearPeopleActivity.class, R.string.nearpeople);
		press(R.id.top_radio_button3, "invite_tab", InviteListActivity.class, R.string.invitelist);
		press(R.id.top_radio_button0, "myfriend_tab", Friend.class, R.string.myfriends);
		press(R.id.radio_button0, "recent_tab", Recent.class, R.string.recents);
		assertEquals(View.GONE, phone.top.findViewById(R.id.top_radio).getVisibility());
	}

	@Test
	public void pendingRequestsShowTheBadgeAndTheRequestTab() {
		State.User me = account("阿丽", "13800000001");
		// With a pending request from Zhang, pressing the friends button lands on the request tab
		// rather than the friend list.
		state.addRequest(account("张三", "13800000002").id, me.id);
		login(me);
		phone.top.findViewById(R.id.radio_button1).performClick();
		phone.until("the request tab", () -> "invite_tab".equals(((TabActivity) phone.top).getTabHost().getCurrentTabTag()));
		TextView badge = (TextView) phone.top.findViewById(R.id.requesCount);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());
		assertEquals(InviteListActivity.class, phone.tab.getClass());

		// the count the request list reports: two digits as they are, three as 99+, none hides the badge
		String[] shown = { "12", "99+" };
		int[] counts = { 12, 150 };
		for (int i = 0; i < counts.length; i++) {
			// Each broadcast carries a count extra and a flag extra of true, and the badge text
			// follows the count.
			phone.app.sendBroadcast(new Intent("com.talktalk.action.invite").putExtra("count", counts[i]).putExtra("flag", "true"));
			phone.settle();
			assertEquals(shown[i], badge.getText().toString());
		}
		phone.app.sendBroadcast(new Intent("com.talktalk.action.invite").putExtra("count", 0).putExtra("flag", "true"));
		phone.settle();
		assertEquals(View.GONE, badge.getVisibility());
	}

	/** A message deleted in a chat while the server is out of service is deleted there once the network is back, and only once. */
	@Test
	public void aMessageDeletedOfflineIsSentOnceWhenTheNetworkComesBack() {
		State.User me = account("阿丽", "13800000001"), zhang = account("张三", "13800000002");
		State.Message m;
		synchronized (state) {
			state.setFriends(me.id, zhang.id, true);
			m = state.addMessage(state.pairSession(me.id, zhang.id), zhang.id, "2", state.storeFile(".amr", new byte[] { 1 }), "");
		}
		login(me);
		ListView recent = phone.tab.findViewById(R.id.listViewRecent);
		phone.until("the chat in Recent", () -> recent.getCount() > 0);
		shadowOf(recent).performItemClick(0);
		phone.settle();
		ListView chat = phone.top.findViewById(R.id.listViewSession);
		phone.until("the message", () -> SessionTest.row(chat, "" + m.id) > 0);
		// The server goes down only after the message is listed, so the delete cannot reach it.
		server.setDown(true);
		int at = SessionTest.row(chat, "" + m.id);
		chat.getOnItemLongClickListener().onItemLongClick(chat, chat.getChildAt(at), at, at);
		phone.settle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		phone.settle();
		// The unsent delete is kept in the DeleteSessionOrMsg preferences under MSGID.
		SharedPreferences pending = phone.app.getSharedPreferences("DeleteSessionOrMsg", 0);
		assertEquals("" + m.id, pending.getString("MSGID", null));
		click(R.id.btnBack);
		assertEquals(TabMainActivity.class, phone.top.getClass());

		server.setDown(false);
		phone.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The key is removed once the delete has reached the server, and the message is then
		// hidden for Alice there.
		phone.until("the pending delete done", () -> pending.getString("MSGID", null) == null);
		synchronized (state) {
			assertTrue(m.hiddenFor.contains(me.id));
		}
	}

	/** A phone with no mobile radio (its mobile network info is null): the title follows the Wi-Fi. */
	@Test
	public void aPhoneWithoutMobileRadioFollowsItsWifi() {
		login(account("阿丽", "13800000001"));
		ConnectivityManager cm = (ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Setting the mobile entry to null models the phone without a radio, so only the Wi-Fi
		// entry changes in the loop.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		TextView title = (TextView) phone.top.findViewById(R.id.tab_title);
		boolean[] wifi = { false, true };
		int[] shown = { R.string.networkdisenabled, R.string.recents };
		for (int i = 0; i < wifi.length; i++) {
			// With Wi-Fi off the title is the network-disabled string; with Wi-Fi on it goes back
			// to the Recent title.
			NetworkInfo info = ShadowNetworkInfo.newInstance(wifi[i] ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, wifi[i] ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
			// Both the Wi-Fi entry and the active network are set, so they agree whichever one the
			// app reads.
			shadowOf(cm).setActiveNetworkInfo(info);
			phone.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			phone.settle();
			assertEquals(phone.app.getString(shown[i]), title.getText().toString());
		}
	}
}
