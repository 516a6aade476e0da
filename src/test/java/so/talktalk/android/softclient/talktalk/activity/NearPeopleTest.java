/*
 * Tests the nearby-people tab against the stub server and Robolectric's location manager. place
 * sets the last network position, the tab sends it, and the server answers with the other located
 * accounts, nearest first and in pages. row turns a list row into one string of name, distance and
 * status, a format InviteListTest reuses. The cases cover ordering and the add button, sending the
 * position when the app is launched already logged in, and the empty state followed by paging.
 */
package so.talktalk.android.softclient.talktalk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Set;

import org.junit.Test;

import so.talktalk.android.softclient.AppTest;
import so.talktalk.tt.R;
import stub.server.State;

/** People near by on the friends tab: the phone's last position goes up, the located others come back nearest first. */
public class NearPeopleTest extends AppTest {

	/** The phone's location service knows this position (what the network provider last reported). */
	static void place(Context app, double lat, double lng) {
		// Only the network provider's last known location is set, stamped with the current time.
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
	}

	private ListView openNear() {
		phone.top.findViewById(R.id.radio_button1).performClick();
		phone.settle();
		phone.top.findViewById(R.id.top_radio_button2).performClick();
		phone.settle();
		assertEquals(NearPeopleActivity.class, phone.tab.getClass());
		return (ListView) phone.tab.findViewById(R.id.nearList);
	}

	/**
	 * When the status text is hidden the row still offers its add button, written here as 添加 so
	 * that rows compare as plain strings.
	 */
	static String row(ListView list, int i) {
		View v = list.getChildAt(i);
		TextView status = (TextView) v.findViewById(R.id.status);
		return ((TextView) v.findViewById(R.id.userName)).getText() + " " + ((TextView) v.findViewById(R.id.distance)).getText()
				+ " " + (status.getVisibility() == View.VISIBLE ? status.getText() : "添加");
	}

	/**
	 * Sets a user's position directly in the stub server state, as if the user had reported it
	 * earlier.
	 */
	private static State.User at(State.User u, double lat, double lng) {
		u.lat = lat;
		u.lng = lng;
		return u;
	}

	@Test
	public void othersNearbyComeNearestFirstWithDistanceAndCanBeAsked() {
		State.User alice = account("阿丽", "13800000001");
		State.User carl = at(account("卡尔", "13800000003"), 39.95, 116.40);
		State.User bob = at(account("鲍勃", "13800000002"), 39.91, 116.40);
		// This account has no position and must not appear in the list.
		account("无位置", "13800000004");
		state.setFriends(alice.id, carl.id, true);
		place(phone.app, 39.90, 116.40);
		login(alice);

		ListView list = openNear();
		assertEquals(39.90, alice.lat, 1e-9);
		assertEquals(116.40, alice.lng, 1e-9);
		// Two rows: the unlocated account is left out, and so is alice herself.
		assertEquals(2, list.getChildCount());
		// Bob is 0.01° of latitude away, about 1112 m, so he comes before carl, who is 0.05° away
		// (about 5560 m) and already a friend.
		assertEquals("鲍勃 距离您约1112米 添加", row(list, 0));
		assertEquals("卡尔 距离您约5560米 已是好友", row(list, 1));

		View add = list.getChildAt(0).findViewById(R.id.addbtn);
		add.performClick();
		// The add tap first swaps the button's background for an animation while the request is
		// sent.
		assertTrue(add.getBackground() instanceof AnimationDrawable);
		// the button turns, its frames drawn and timed on the main thread as views must be
		assertEquals(Set.of(Thread.currentThread()), framesDrawnOn(add));
		phone.settle();
		assertEquals("鲍勃 距离您约1112米 已邀请", row(list, 0));
		// Once the request completes, the row reads as invited and the server holds the request.
		assertNotNull(state.request(alice.id, bob.id));

		// Tapping the row opens that person's card.
		list.performItemClick(list.getChildAt(0), 0, 0);
		phone.settle();
		assertEquals(FriendCardActivity.class, phone.top.getClass());
		assertEquals("鲍勃的名片", ((TextView) phone.top.findViewById(R.id.tab_title)).getText().toString());
	}

	@Test
	public void aStartLoggedInSendsThePhonesPosition() {
		State.User alice = account("阿丽", "13800000001");
		login(alice);
		// The position is set after login, so only the fresh launch can send it.
		place(phone.app, 39.90, 116.40);
		assertEquals(TabMainActivity.class, phone.launch().getClass());
		// Waits for the update to reach the server; the server's thread writes user fields, hence
		// the lock.
		phone.until("updateLocation.do", () -> {
			synchronized (state) {
				return alice.lat != null;
			}
		});
		assertEquals(39.90, alice.lat, 1e-9);
		assertEquals(116.40, alice.lng, 1e-9);
	}

	@Test
	public void nobodyLocatedShowsNotFoundAndTheNextPageLoadsAtTheEnd() {
		State.User alice = account("阿丽", "13800000001");
		// 21 accounts with no position yet, one more than the page size the later count shows.
		for (int i = 1; i <= 21; i++)
			account("路人" + i, "139000000" + (10 + i));
		place(phone.app, 39.90, 116.40);
		login(alice);

		ListView list = openNear();
		// No one has a position yet, so the list is empty and the not-found view shows.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, phone.tab.findViewById(R.id.notfind_layout).getVisibility());

		synchronized (state) {
			for (State.User u : state.users.values())
				if (u.name.startsWith("路人"))
					at(u, 39.90 + 0.001 * u.id, 116.40);
		}
		// Switching tabs away and back makes the nearby tab query again.
		phone.top.findViewById(R.id.top_radio_button1).performClick();
		phone.settle();
		phone.top.findViewById(R.id.top_radio_button2).performClick();
		phone.settle();
		assertEquals(View.GONE, phone.tab.findViewById(R.id.notfind_layout).getVisibility());
		// The first page holds 20 of the 21.
		assertEquals(20, list.getAdapter().getCount());
		// Drags to the end until the second page arrives, giving up after ten tries.
		for (int i = 0; i < 10 && list.getAdapter().getCount() == 20; i++) {
			AddFriendTest.drag(list);
			phone.settle();
		}
		assertEquals(21, list.getAdapter().getCount());
		AddFriendTest.drag(list);
		phone.settle();
		// The last row is the furthest user: 2446 m is 0.022° of latitude, the offset 0.001 × id
		// gives for id 22.
		assertEquals("路人21 距离您约2446米 添加", row(list, list.getChildCount() - 1));
	}
}
