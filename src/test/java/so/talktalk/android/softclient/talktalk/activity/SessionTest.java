/*
 * Drives the app on a simulated phone against an in-process server model, both inherited from
 * AppTest as phone, server and state. Each test sets up accounts, sessions or messages in state,
 * then acts on views. It then waits with phone.until for the effect to appear on the server model,
 * in the app's database or on screen. The setup makes two friends who share one paired session and
 * turns the background services on, so the poll delivers events. The helpers find list rows by
 * message id and read this session's stored rows; state is read and changed inside synchronized
 * (state) throughout this file.
 */
package so.talktalk.android.softclient.talktalk.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import so.talktalk.android.softclient.AppTest;
import so.talktalk.android.softclient.talktalk.config.ConfigManager;
import so.talktalk.android.softclient.talktalk.db.DBFactory;
import so.talktalk.android.softclient.talktalk.db.DBOperatorInterface;
import so.talktalk.android.softclient.talktalk.entitiy.FriendImageAndText;
import so.talktalk.android.softclient.talktalk.entitiy.SessionEntity;
import so.talktalk.android.softclient.talktalk.session.SessionImageAndText;
import so.talktalk.tt.R;
import stub.server.State;

/** Voice chat between two accounts: receiving through the poll, playing with read marks, deleting, recording and sending. */
public class SessionTest extends AppTest {

	/** A small AMR file: the magic line and one silent frame. */
	static final byte[] AMR = { '#', '!', 'A', 'M', 'R', '\n', 0x04, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * The two test accounts and the session they share, rebuilt before every test by
	 * twoFriendsWithAChat.
	 */
	State.User alice, bob;
	State.Session chat;

	@Before
	public void twoFriendsWithAChat() {
		alice = account("阿丽", "13800000001");
		bob = account("阿博", "13800000002");
		synchronized (state) {
			state.setFriends(alice.id, bob.id, true);
			// The session's id is what the app's stored rows carry as their session id, so
			// stored() queries by it.
			chat = state.pairSession(alice.id, bob.id);
		}
		// Lets the phone start the app's background service, whose poll brings the events these
		// tests wait for.
		phone.services = true;
		server.setHoldMillis(25000); // the poll waits for events as the server does (the poll loop reuses one Intent)
	}

	/**
	 * Adds a voice message from Bob to the shared chat on the server model, with the AMR bytes
	 * stored under a new .amr name; seconds is the length text the chat shows followed by a quote
	 * mark, so 3 shows as 3".
	 */
	State.Message fromBob(String seconds) {
		synchronized (state) {
			return state.addMessage(chat, bob.id, seconds, state.storeFile(".amr", AMR), "");
		}
	}

	/** Opens the chat with Bob from the Recent tab. */
	ListView openChat() {
		ListView recent = phone.tab.findViewById(R.id.listViewRecent);
		// The Recent list fills asynchronously after login, so the click waits until it has at
		// least one row.
		phone.until("the chat in Recent", () -> recent.getCount() > 0);
		shadowOf(recent).performItemClick(0);
		phone.settle();
		// The chat screen must now be the top activity; its session list is what row() and
		// messages() later search.
		assertEquals(Session.class, phone.top.getClass());
		return phone.top.findViewById(R.id.listViewSession);
	}

	/**
	 * Returns the first position whose item has this message id, or -1 if none has. Title and date
	 * rows have no id; since equals is called on messageId, a null getMsgId just compares unequal.
	 * Every item is cast to SessionImageAndText.
	 */
	static int row(ListView list, String messageId) {
		for (int i = 0; i < list.getCount(); i++)
			if (messageId.equals(((SessionImageAndText) list.getItemAtPosition(i)).getMsgId()))
				return i;
		return -1;
	}

	/**
	 * Reads at most 20 rows of this chat from the app's database. A fresh operator is opened and
	 * closed on each call, so every check inside phone.until sees current data.
	 */
	List<SessionImageAndText> stored() {
		DBOperatorInterface db = DBFactory.NewDbOperator(phone.app);
		List<SessionImageAndText> rows = db.selectSessionData(20, "" + chat.id);
		db.close();
		return rows;
	}

	@Test
	public void receivedVoiceIsNotifiedPlayedMarkedReadAndDeleted() throws Exception {
		login(alice);
		State.Message m = fromBob("3");
		NotificationManager nm = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The poll brings Bob's message and the app posts a notification; its ticker text and the
		// raw incoming sound are checked next.
		phone.until("the notification", () -> !shadowOf(nm).getAllNotifications().isEmpty());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("新消息", n.tickerText);
		assertEquals("android.resource://so.talktalk.tt/raw/incoming", String.valueOf(n.sound));
		// Posting the notification and writing the row are separate steps, so the store is awaited
		// on its own.
		phone.until("the message stored", () -> !stored().isEmpty());
		assertEquals("" + m.id, stored().get(0).getMsgId());

		ListView list = openChat();
		int at = row(list, "" + m.id);
		// The check is greater than 0, not at least 0, because a row without a message id comes
		// before the message.
		assertTrue(phone.screen(), at > 0);
		assertTrue(phone.screen(), phone.screen().contains("3\""));
		// The app downloads the clip into its audio folder under the server's filename, and the
		// bytes must equal what the server stored.
		File local = new File(ConfigManager.AUDIO_PATH, m.filename);
		phone.until("the download", local::exists);
		assertArrayEquals(AMR, Files.readAllBytes(local.toPath()));
		// the row drawn again and again keeps one animation timer, not a thread per drawing
		long timers = threads("Timer-");
		// getView with a null convertView builds a fresh view every time, which is the case where
		// a timer per drawing would add Timer threads.
		for (int i = 0; i < 5; i++)
			list.getAdapter().getView(at, null, list);
		phone.until("one animation timer", () -> threads("Timer-") <= timers);

		// ShadowMediaPlayer fails to prepare a source it has no media info for. The app's path,
		// the SD card audio folder plus the filename, is therefore registered with a 3000 ms
		// length before the tap.
		DataSource voice = DataSource.toDataSource("/sdcard/TalkTalk/audio/" + m.filename);
		ShadowMediaPlayer.addMediaInfo(voice, new ShadowMediaPlayer.MediaInfo(3000, 0));
		shadowOf(list).performItemClick(at);
		// Playing a received clip marks it read on the server for Alice.
		phone.until("the read mark", () -> { synchronized (state) { return m.readBy.contains(alice.id); } });
		assertEquals(voice, shadowOf(((Session) phone.top).mediaPlayer).getDataSource());
		synchronized (state) {
			// Bob, the sender, gets a pending event whose isread field is the string true.
			assertEquals("true", state.pending.get(bob.id).get(0).json.get("isread"));
		}
		// a second tap stops it; then a ring, with nothing playing, starts nothing
		shadowOf(list).performItemClick(at);
		// The application's playing flag returns to idle once the second tap stops playback.
		phone.until("the clip stopped", () -> "idle".equals(((FreeTalkApplication) phone.app).getStrPlayingFlag()));
		shadowOf((TelephonyManager) phone.app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		phone.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		phone.settle();
		assertFalse(((Session) phone.top).mediaPlayer.isPlaying());

		// The long press is invoked through the listener directly, and the first dialog item is
		// the delete choice.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(at), at, at);
		phone.settle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The delete hides the message for Alice only; after that it is gone from both the list
		// and the local store.
		phone.until("the delete", () -> { synchronized (state) { return m.hiddenFor.contains(alice.id); } });
		assertEquals(-1, row(list, "" + m.id));
		assertTrue(stored().isEmpty());
	}

	/** Live threads whose name starts with prefix and that keep the process alive (not daemons). */
	static long threads(String prefix) {
		// java.util.Timer names its threads Timer-0, Timer-1 and so on, which is why the caller
		// passes the prefix Timer-.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith(prefix) && !t.isDaemon()).count();
	}

	@Test
	public void aMessageWaitingAtLoginComesWithTheOfflineInfoOffTheMainThreadAndThePollEndsWithTheService() {
		// Shortens the 25-second hold set in setup, so each poll returns within about 200 ms and
		// the loop's end after destroy can be awaited.
		server.setHoldMillis(200);
		// The message exists before login, so it reaches the phone with the offline info fetched
		// at login rather than as a poll event.
		State.Message m = fromBob("2");
		List<String> onMain = new ArrayList<String>();
		ProxySelector proxy = ProxySelector.getDefault();
		// HttpURLConnection asks the default ProxySelector for every URI it opens. Wrapping the
		// selector records each host requested on the main looper's thread and otherwise delegates
		// unchanged.
		ProxySelector.setDefault(new ProxySelector() { // notes the hosts asked from the main thread
			@Override
			public List<Proxy> select(URI uri) {
				if (Looper.getMainLooper().isCurrentThread())
					onMain.add(uri.getHost());
				return proxy.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
				proxy.connectFailed(uri, sa, e);
			}
		});
		try {
			login(alice);
			phone.until("the message stored", () -> !stored().isEmpty());
		} finally {
			// The previous selector is restored in finally, so a failed wait does not leave the
			// recording selector installed for later tests.
			ProxySelector.setDefault(proxy);
		}
		assertEquals("" + m.id, stored().get(0).getMsgId());
		assertFalse(onMain.toString(), onMain.contains("api.service.example")); // getOfflineInfo.do's host

		// Once the service is destroyed the poll loop must stop: no live thread's stack may still
		// hold an UpdateService.poll frame.
		phone.service.destroy();
		phone.until("the poll loop ended", () -> Thread.getAllStackTraces().values().stream().noneMatch(
				stack -> Arrays.stream(stack).anyMatch(e -> e.getClassName().endsWith(".UpdateService") && e.getMethodName().equals("poll"))));
	}

	@Test
	public void aMessageFlaggedDeletedLeavesTheStore() {
		DBOperatorInterface db = DBFactory.NewDbOperator(phone.app);
		// The two writes use the same message id. The first stores one row. The second has an
		// updated time one second later and changes the field after it from false to true, which
		// removes the row.
		db.updateSessionData(new SessionEntity("" + chat.id, "amr", "31", "2", State.now(), "" + bob.id, "false", "m31.amr",
				"2030-01-01 00:00:00.000", "false", "", "true", ""));
		assertEquals(1, stored().size());
		db.updateSessionData(new SessionEntity("" + chat.id, "amr", "31", "2", State.now(), "" + bob.id, "false", "m31.amr",
				"2030-01-01 00:00:01.000", "true", "", "true", ""));
		db.close();
		assertTrue(stored().isEmpty());
	}

	@Test
	public void heldRecordButtonRecordsUploadsAndSendsAndTheReadMarkComesBack() throws Exception {
		// Every data source gets a 300 ms media info, so any sound the app plays, such as the sent
		// sound, can be prepared.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0)); // the "sent" sound plays
		login(alice);
		openChat();
		assertTrue(phone.screen(), phone.screen().contains("按住说话"));
		View hold = phone.top.findViewById(R.id.btnHold);
		touchWord(hold, MotionEvent.ACTION_DOWN);
		long down = System.currentTimeMillis();
		// The button is held for more than 1.5 seconds of wall time, so the recorded length
		// reaches at least one second, as checked on the server.
		phone.until("a second of speech", () -> System.currentTimeMillis() - down > 1500);
		// While the button is held, exactly one file whose name starts with Record must exist in
		// the audio folder.
		File[] recorded = new File(ConfigManager.AUDIO_PATH).listFiles((d, name) -> name.startsWith("Record"));
		assertEquals(1, recorded.length);
		Files.write(recorded[0].toPath(), AMR); // the microphone's part
		touchWord(hold, MotionEvent.ACTION_UP);
		// Releasing the button uploads the file and sends the message; the server model must then
		// hold exactly one message.
		phone.until("the message on the server", () -> { synchronized (state) { return state.messages.size() == 1; } });
		State.Message sent;
		synchronized (state) {
			sent = state.messages.values().iterator().next();
			assertEquals(alice.id, sent.sender);
			assertTrue(Integer.parseInt(sent.seconds) >= 1);
			assertTrue(sent.ifly); // recognition ran through the iFlytek stand-in and found no text
			assertEquals("", sent.text);
			assertArrayEquals(AMR, state.files.get(sent.filename));
			// Bob gets a pending event for the new message, and it is still unread.
			assertEquals("false", state.pending.get(bob.id).get(0).json.get("isread"));
		}
		// The app stores the sent row under the id the server gave it.
		phone.until("the sent row stored", () -> ("" + sent.id).equals(stored().get(0).getMsgId()));
		assertTrue(phone.screen(), phone.screen().contains(sent.seconds + "\""));

		synchronized (state) {
			// Bob reading the message on the server reaches Alice through the poll and changes the
			// stored row's isread to true.
			state.markRead(sent, bob.id);
		}
		phone.until("the read mark", () -> "true".equals(stored().get(0).getIsread()));
	}

	@Test
	public void aClipInAChatOpenedOfflineReachesTheFriendOnceOnline() throws Exception {
		State.User carol = account("小卡", "13800000003");
		synchronized (state) {
			state.setFriends(alice.id, carol.id, true);
		}
		login(alice);
		phone.top.findViewById(R.id.radio_button1).performClick();
		phone.settle();
		ListView friends = phone.tab.findViewById(R.id.listViewFriend);
		// Waits for the adapter and for exactly five rows, the count the friend list reaches once
		// Carol is included.
		phone.until("Carol listed", () -> friends.getAdapter() != null && friends.getCount() == 5);
		int at = 0;
		// Scans forward until it reaches the row whose name is Carol's.
		while (!"小卡".equals(((FriendImageAndText) friends.getItemAtPosition(at)).getName()))
			at++;
		server.setDown(true); // the session can't be made: the chat opens on a temporary id
		friends.performItemClick(null, at, 0);
		phone.until("the chat", () -> phone.top instanceof Session);
		// The server is back before anything is recorded, so the send happens online from a chat
		// opened under a temporary id.
		server.setDown(false);
		assertTrue(phone.top.getIntent().getStringExtra("sessionid").startsWith("temp"));

		View hold = phone.top.findViewById(R.id.btnHold);
		touchWord(hold, MotionEvent.ACTION_DOWN);
		long down = System.currentTimeMillis();
		phone.until("a second of speech", () -> System.currentTimeMillis() - down > 1500);
		File[] recorded = new File(ConfigManager.AUDIO_PATH).listFiles((d, name) -> name.startsWith("Record"));
		Files.write(recorded[0].toPath(), AMR);
		touchWord(hold, MotionEvent.ACTION_UP);
		phone.until("the message on the server", () -> { synchronized (state) { return state.messages.size() == 1; } });
		synchronized (state) {
			State.Message sent = state.messages.values().iterator().next();
			// The sent message's session has exactly Alice and Carol as its members on the server.
			assertEquals(Set.of(alice.id, carol.id), state.sessions.get(sent.session).members);
		}
	}

	@Test
	public void anImageMessageOpensThePreviewWhereOneFingerDragsAndTwoZoom() throws Exception {
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		// A 40 by 30 RGB image with all pixels zero, encoded as PNG.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		State.Message m = fromBob("1");
		synchronized (state) {
			// Turns Bob's message into a picture message. Clearing pending drops the event fromBob
			// queued while it was still a voice message, but the message stays on the server for
			// the login to find.
			m.type = "img";
			m.filename = state.storeFile(".png", png.toByteArray());
			state.pending.clear();
		}
		// no code of the app fetches a picture message's file: the picture is already in the photo folder
		new File(ConfigManager.PHOTO_PATH).mkdirs();
		Files.write(new File(ConfigManager.PHOTO_PATH, m.filename).toPath(), png.toByteArray());
		login(alice);
		ListView list = openChat();
		phone.until("the image row", () -> row(list, "" + m.id) > 0);
		shadowOf(list).performItemClick(row(list, "" + m.id));
		phone.settle();
		assertEquals(ImagePreview.class, phone.top.getClass());
		assertEquals(m.filename, phone.top.getIntent().getStringExtra("imagename"));

		ImageView image = phone.top.findViewById(R.id.imgview);
		// Moving one finger by (30, 40) must shift the image matrix by exactly that amount.
		touch(image, MotionEvent.ACTION_DOWN, 100, 100);
		touch(image, MotionEvent.ACTION_MOVE, 130, 140);
		touch(image, MotionEvent.ACTION_UP, 130, 140);
		float[] v = new float[9];
		image.getImageMatrix().getValues(v);
		assertEquals(30f, v[Matrix.MTRANS_X], 0.01f);
		assertEquals(40f, v[Matrix.MTRANS_Y], 0.01f);

		touch(image, MotionEvent.ACTION_DOWN, 100, 100);
		// The second pointer goes down at (150, 100), 50 px from the first. Moving it to (200,
		// 100) makes the gap 100 px, so the zoom doubles the scale to 2; the action carries
		// pointer index 1 in its index bits.
		touch(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 150, 100);
		touch(image, MotionEvent.ACTION_MOVE, 100, 100, 200, 100);
		image.getImageMatrix().getValues(v);
		assertEquals(2f, v[Matrix.MSCALE_X], 0.01f);
	}

	/** A touch with one pointer per (x, y) pair. */
	static void touch(View v, int action, float... xy) {
		// The pointer count is half the number of values, so a trailing odd value is ignored;
		// pointer ids are 0, 1 and so on.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Down and event times are 0, with meta state 0, precisions 1, and device, edge flags,
		// source and flags all 0.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** Rows of the chat that are voice messages (not the title or date rows). */
	static int messages(ListView list) {
		int n = 0;
		for (int i = 0; i < list.getCount(); i++)
			n += "amr".equals(((SessionImageAndText) list.getItemAtPosition(i)).getType()) ? 1 : 0;
		return n;
	}

	/** A message that arrives while the chat is open shows once; its date row cannot be deleted. */
	@Test
	public void aMessageArrivingInTheOpenChatShowsOnceAndItsDateRowStays() {
		login(alice);
		ListView list = openChat();
		State.Message m = fromBob("2");
		// The message arrives through the poll while the chat is open, and afterwards exactly one
		// voice row must be present.
		phone.until("the new row", () -> row(list, "" + m.id) > 0);
		assertEquals(1, messages(list));

		// The date row sits just above its message and has no message id.
		int date = row(list, "" + m.id) - 1;
		assertEquals(null, ((SessionImageAndText) list.getItemAtPosition(date)).getMsgId());
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(date), date, date);
		phone.settle();
		AlertDialog offered = ShadowAlertDialog.getLatestAlertDialog();
		// A long press on the date row may offer no dialog. If one shows, choosing its first item
		// must still leave the message in place.
		if (offered != null && offered.isShowing())
			shadowOf(offered).clickOnItem(0); // 删除
		phone.settle();
		assertTrue(row(list, "" + m.id) > 0);
		synchronized (state) {
			assertFalse(m.hiddenFor.contains(alice.id));
		}
	}

	/** With more messages stored than one page, "load more" shows the next page from the phone's own store. */
	@Test
	public void loadMoreShowsTheStoredOlderMessages() {
		// 45 messages fill more than two pages of 20, so one load-more raises the voice row count
		// from 20 to 40.
		for (int i = 0; i < 45; i++)
			fromBob("1");
		login(alice);
		phone.until("the messages stored", () -> {
			DBOperatorInterface db = DBFactory.NewDbOperator(phone.app);
			// A limit of 100 reads all 45, whereas stored() reads only 20.
			int n = db.selectSessionData(100, "" + chat.id).size();
			db.close();
			return n == 45;
		});
		ListView list = openChat();
		phone.until("the first page", () -> messages(list) == 20);
		// Position 0 is the load-more row; clicking it adds the next page from the local store.
		shadowOf(list).performItemClick(0);
		phone.settle();
		assertEquals(40, messages(list));
	}
}
