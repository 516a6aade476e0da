package so.talktalk.android.softclient.talktalk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import so.talktalk.android.softclient.AppTest;
import so.talktalk.android.softclient.framework.util.PushSharePreference;
import so.talktalk.android.softclient.talktalk.util.IHttpImageCache;
import so.talktalk.tt.R;
import stub.server.State;

/** A friend's card (from the friend list) and a stranger's (from a search): details, avatar, chat or add. */
public class FriendCardActivityTest extends AppTest {

	/**
	 * An 8×8 RGB PNG stored on the server under a name ending ".png"; the name is returned for the
	 * user's icon.
	 */
	private String avatar() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		// Makes the photo folder exist before the card tries to save the avatar into it.
		photo("");
		return state.storeFile(".png", png.toByteArray());
	}

	/** The photo folder the card saves avatars in: its path is fixed when first used (a phone's SD card stays put). */
	private static File photo(String name) {
		// The folder path is read from the cache class's static field rather than repeated here.
		File dir = new File((String) ReflectionHelpers.getStaticField(IHttpImageCache.class, "ALBUM_PATH"));
		dir.mkdirs();
		return new File(dir, name);
	}

	private String text(int id) {
		return ((TextView) phone.top.findViewById(id)).getText().toString();
	}

	/** The card opens with the user's nickname, gender and TT number, and their avatar lands in the photo folder. */
	private void showsCard(State.User user, String gender) {
		phone.until("the card", () -> phone.top instanceof FriendCardActivity);
		assertEquals(user.name + "的名片", text(R.id.tab_title));
		assertEquals("昵称: " + user.name, text(R.id.card_nicknamevalue));
		assertEquals("性别: " + gender, text(R.id.card_sexvalue));
		assertEquals("" + user.sn, text(R.id.card_ttnumber));
		// The avatar downloads in the background; a file longer than zero bytes means it has
		// landed.
		phone.until("the avatar in the photo folder", () -> photo(user.icon).length() > 0);
	}

	/** Logs in as me, whose only friend is bob, and opens bob's card from the friend list ("名片"). */
	private void openFriendsCard(State.User me, State.User bob) {
		state.setFriends(me.id, bob.id, true);
		login(me);
		phone.top.findViewById(R.id.radio_button1).performClick();
		phone.settle();
		ListView list = (ListView) phone.tab.findViewById(R.id.listViewFriend);
		// Three rows: the robot, bob's initial header and bob, so bob's row is position 2.
		phone.until("the friends listed", () -> list.getAdapter() != null && list.getCount() == 3);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
		phone.settle();
		// The first item of the long-press menu opens the card.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
	}

	@Test
	public void friendsCardShowsTheFriendAndStartsAChat() throws Exception {
		State.User me = account("阿丽", "13800000001"), bob = account("bob", "13800000003");
		// A gender of "true" is shown as 女; the stranger below, with none set, shows 男.
		bob.gender = "true";
		bob.icon = avatar();
		openFriendsCard(me, bob);
		showsCard(bob, "女");
		assertEquals("聊天", text(R.id.btn_Chat));

		phone.top.findViewById(R.id.btn_Chat).performClick();
		phone.until("the chat", () -> phone.top instanceof Session);
		State.Session made;
		synchronized (state) {
			// The server's thread also writes the state, so it is read under its lock.
			made = state.pairSession(me.id, bob.id);
		}
		assertEquals("" + made.id, phone.top.getIntent().getStringExtra("sessionid"));
		assertEquals("" + bob.id, phone.top.getIntent().getStringExtra("userid"));
	}

	@Test
	public void strangersCardOffersToAddThem() throws Exception {
		State.User me = account("阿丽", "13800000001"), li = account("李四", "13800000004");
		li.icon = avatar();
		login(me);
		phone.top.findViewById(R.id.radio_button1).performClick();
		phone.settle();
		phone.top.findViewById(R.id.top_radio_button1).performClick();
		phone.settle();
		type(phone.tab, R.id.editTextInput, "李四");
		click(R.id.searchbtn);
		ListView found = (ListView) phone.tab.findViewById(R.id.listViewaddFriend);
		phone.until("the search result", () -> found.getAdapter() != null && found.getCount() > 0);
		found.performItemClick(null, 0, 0);
		showsCard(li, "男");
		assertEquals("添加", text(R.id.btn_Chat));

		phone.top.findViewById(R.id.btn_Chat).performClick();
		assertTrue(phone.top.isFinishing());
		// After 添加 the card finishes and leaves this preference at "0".
		assertEquals("0", new PushSharePreference(phone.app).getHasGoneToAddFriend());
		// back on the find-friends tab, the add is sent
		phone.until("the request on the server", () -> state.request(me.id, li.id) != null);
	}

	/** The chat is made in the background: the tap returns while the server is still busy; a failed making stays on the card. */
	@Test
	public void chatIsMadeWithoutHoldingTheScreenAndAFailureStaysOnTheCard() throws Exception {
		State.User me = account("阿丽", "13800000001"), bob = account("bob", "13800000003");
		openFriendsCard(me, bob);
		phone.until("the card", () -> phone.top instanceof FriendCardActivity);
		FriendCardActivity card = (FriendCardActivity) phone.top;

		// With the server down, making the chat fails: a toast, and the card stays open and
		// unfinished.
		server.setDown(true);
		card.findViewById(R.id.btn_Chat).performClick();
		phone.until("the failure", () -> "创建会话失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(card, phone.top);
		assertFalse(card.isFinishing());

		server.setDown(false);
		// This thread holds the state's lock for 2 s, so the server cannot answer meanwhile.
		CountDownLatch busy = new CountDownLatch(1);
		Thread working = new Thread(() -> {
			synchronized (state) {
				busy.countDown();
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
			}
		});
		working.start();
		// Waiting for the latch ensures the lock is taken before the tap.
		busy.await();
		card.findViewById(R.id.btn_Chat).performClick();
		// The tap returned while the lock was still held, so the session is not made on the main
		// thread.
		assertTrue("the tap waited for the server", working.isAlive());
		phone.until("the chat", () -> phone.top instanceof Session);
		synchronized (state) {
			assertEquals("" + state.pairSession(me.id, bob.id).id, phone.top.getIntent().getStringExtra("sessionid"));
		}
	}
}
