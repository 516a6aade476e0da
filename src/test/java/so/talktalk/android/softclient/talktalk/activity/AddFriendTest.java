/*
 * Logs in, opens the find page under the friends tab, and searches the stub server's users through
 * the page's field and button. row reads each list row as "name (sn) status". The statuses come
 * from friendships and requests set on the server state before login. Paging is driven by drag,
 * and each paging loop stops when the adapter count changes or after ten drags. The last test
 * passes the page a search reply with no data by calling taskComplete directly.
 */
package so.talktalk.android.softclient.talktalk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Set;

import org.junit.Test;

import so.talktalk.android.softclient.AppTest;
import so.talktalk.android.softclient.framework.entity.BaseEntity;
import so.talktalk.tt.R;
import stub.server.State;

/** Finding people by nickname or TT number on the friends tab's "find friends" page, and asking them. */
public class AddFriendTest extends AppTest {

	/**
	 * Types into the find page held by phone.tab, clicks search, and returns the page's result
	 * list.
	 */
	private ListView search(String text) {
		type(phone.tab, R.id.editTextInput, text);
		click(R.id.searchbtn);
		return (ListView) phone.tab.findViewById(R.id.listViewaddFriend);
	}

	/**
	 * The bottom radio_button1 selects the friends tab, and the top button opens its find page.
	 */
	private void openFind() {
		phone.top.findViewById(R.id.radio_button1).performClick();
		phone.settle();
		phone.top.findViewById(R.id.top_radio_button1).performClick();
		phone.settle();
		assertEquals(AddFriend.class, phone.tab.getClass());
	}

	/**
	 * When the status text is hidden the row shows its add button, which is reported as "添加".
	 */
	static String row(ListView list, int i) {
		View v = list.getChildAt(i);
		TextView status = (TextView) v.findViewById(R.id.status);
		return ((TextView) v.findViewById(R.id.name)).getText() + " " + ((TextView) v.findViewById(R.id.sn)).getText()
				+ " " + (status.getVisibility() == View.VISIBLE ? status.getText() : "添加");
	}

	/** The user drags the list upwards, slowly, and lets go. */
	static void drag(ListView list) {
		// Presses at y 300, then makes fourteen moves from 280 up to 20 in steps of 20 pixels, 50
		// ms apart. It then holds at 20 for 1000 ms before lifting, so the release carries little
		// velocity.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
		for (int y = 280; y >= 20; y -= 20)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t += 50, MotionEvent.ACTION_MOVE, 50, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t += 1000, MotionEvent.ACTION_MOVE, 50, 20, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 20, 0));
	}

	@Test
	public void searchShowsEachStatusAddsAndOpensTheCard() {
		State.User alice = account("阿丽", "13800000001");
		State.User bob = account("鲍勃", "13800000002");
		State.User dave = account("鲍大", "13800000003");
		State.User eve = account("鲍伊", "13800000004");
		state.setFriends(alice.id, dave.id, true);
		state.addRequest(alice.id, eve.id);
		login(alice);
		openFind();

		// Three users match "鲍", and each shows a different status: none yet, already a friend,
		// and already invited.
		ListView list = search("鲍");
		assertEquals(3, list.getChildCount());
		assertEquals("鲍勃 (" + bob.sn + ") 添加", row(list, 0));
		assertEquals("鲍大 (" + dave.sn + ") 已是好友", row(list, 1));
		assertEquals("鲍伊 (" + eve.sn + ") 已邀请", row(list, 2));

		View add = list.getChildAt(0).findViewById(R.id.add);
		add.performClick();
		// While the request is sent, the add button's background is an animation.
		assertTrue(add.getBackground() instanceof AnimationDrawable);
		// the button turns, its frames drawn and timed on the main thread as views must be
		assertEquals(Set.of(Thread.currentThread()), framesDrawnOn(add));
		phone.settle();
		assertEquals("鲍勃 (" + bob.sn + ") 已邀请", row(list, 0));
		assertNotNull(state.request(alice.id, bob.id));

		// A search by TT number finds just bob, still shown as invited.
		list = search("" + bob.sn);
		assertEquals(1, list.getChildCount());
		assertEquals("鲍勃 (" + bob.sn + ") 已邀请", row(list, 0));

		list.performItemClick(list.getChildAt(0), 0, 0);
		phone.settle();
		assertEquals(FriendCardActivity.class, phone.top.getClass());
		assertEquals("鲍勃的名片", ((TextView) phone.top.findViewById(R.id.tab_title)).getText().toString());
	}

	@Test
	public void nextPageLoadsAtTheEndAndNoMatchShowsNotFound() {
		State.User alice = account("阿丽", "13800000001");
		// There are 21 users, numbered 13900000011 to 13900000031; the first page holds 20, so one
		// more page adds the last.
		for (int i = 1; i <= 21; i++)
			account("路人" + i, "139000000" + (10 + i));
		login(alice);
		openFind();

		ListView list = search("路人");
		assertEquals(20, list.getAdapter().getCount());
		for (int i = 0; i < 10 && list.getAdapter().getCount() == 20; i++) {
			drag(list);
			phone.settle();
		}
		phone.settle();
		assertEquals(21, list.getAdapter().getCount());
		assertEquals(View.GONE, phone.tab.findViewById(R.id.no_data).getVisibility());

		list = search("没有这个人");
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, phone.tab.findViewById(R.id.no_data).getVisibility());
	}

	@Test
	public void pagingGoesOnAfterACardVisitAndStopsWhenASearchReplyHasNoData() {
		State.User alice = account("阿丽", "13800000001");
		// There are 41 users, so the pages come as 20, 20 and 1.
		for (int i = 1; i <= 41; i++)
			account("路人" + i, "139000000" + (10 + i));
		login(alice);
		openFind();

		ListView list = search("路人");
		for (int i = 0; i < 10 && list.getAdapter().getCount() == 20; i++) {
			drag(list);
			phone.settle();
		}
		assertEquals(40, list.getAdapter().getCount());
		// a look at a card and back: the next page is the third, not the second again
		list.performItemClick(list.getChildAt(0), 0, 0);
		phone.settle();
		assertEquals(FriendCardActivity.class, phone.top.getClass());
		// Back from the card, paging must go on from the third page.
		phone.top.onBackPressed();
		phone.settle();
		for (int i = 0; i < 10 && list.getAdapter().getCount() == 40; i++) {
			drag(list);
			phone.settle();
		}
		assertEquals(41, list.getAdapter().getCount());

		// a full page, then a new search whose reply carries no data: nothing is shown and no page follows
		list = search("路人");
		assertEquals(20, list.getAdapter().getCount());
		// A reply with code 200, status 1 and task type 14 but no data is given to the page as if
		// it had arrived for the new search.
		BaseEntity noData = new BaseEntity();
		noData.setResposeCode(200);
		noData.setStatus(1);
		noData.setTaskType(14);
		((AddFriend) phone.tab).taskComplete(noData);
		phone.settle();
		// Ten drags after that reply must load no further page.
		for (int i = 0; i < 10; i++) {
			drag(list);
			phone.settle();
		}
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, phone.tab.findViewById(R.id.no_data).getVisibility());
	}
}
