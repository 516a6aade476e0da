package so.talktalk.android.softclient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import so.talktalk.android.softclient.framework.util.BaseEncryptUtil;
import so.talktalk.android.softclient.login.activity.AuthActivity;
import so.talktalk.android.softclient.login.activity.LoginActivity;
import so.talktalk.android.softclient.talktalk.activity.TabMainActivity;
import so.talktalk.tt.R;
import stub.host.Phone;
import stub.server.State;
import stub.server.TestServer;

/** Base of the job tests: the server replacement with the setting applied, a phone, and the app's own way in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * This is the plain text typed into the login screen. Accounts store its MD5 instead.
	 */
	public static final String PASSWORD = "abc123";

	protected TestServer server;
	protected State state;
	protected Phone phone;

	@Before
	public void startServerAndPhone() throws Exception {
		// Each test gets its own server and state, so nothing carries over between tests.
		server = TestServer.start();
		server.setHoldMillis(200);
		state = server.state();
		phone = new Phone();
	}

	@After
	public void stopServer() {
		phone.off();
		server.stop();
	}

	/** An account on the server whose password is PASSWORD, hashed as the app sends it. */
	protected State.User account(String name, String tel) {
		// The server keeps the MD5 of PASSWORD, the form the app sends, so login() can type the
		// plain text.
		return state.createUser(name, "false", tel, BaseEncryptUtil.toMD5String(PASSWORD));
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected void click(int id) {
		// This clicks on the screen currently shown, then lets queued work run before returning.
		phone.visible().findViewById(id).performClick();
		phone.settle();
	}

	/** A finger on the word laid over a button: the touch lands at the word's centre, in the frame they share. */
	protected static void touchWord(View button, int action) {
		// The button and its word share one parent frame, and the word is the frame's second
		// child.
		ViewGroup frame = (ViewGroup) button.getParent();
		View word = frame.getChildAt(1);
		// The event goes to the frame in the frame's coordinates, so it reaches the button only
		// through whatever lies over it. Time and meta state are 0.
		frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (word.getLeft() + word.getRight()) / 2f,
				(word.getTop() + word.getBottom()) / 2f, 0));
	}

	/** Waits for the animation on the button's background to run; returns the threads that drew or timed its frames. */
	protected Set<Thread> framesDrawnOn(View button) {
		AnimationDrawable turning = (AnimationDrawable) button.getBackground();
		Set<Thread> drawnOn = new HashSet<Thread>();
		// The callback records the thread of each invalidate or schedule, then forwards the call
		// so the animation still runs. Unscheduling is not recorded.
		Drawable.Callback callback = new Drawable.Callback() {
			public void invalidateDrawable(Drawable d) {
				drawnOn.add(Thread.currentThread());
				button.invalidateDrawable(d);
			}

			public void scheduleDrawable(Drawable d, Runnable what, long when) {
				drawnOn.add(Thread.currentThread());
				button.scheduleDrawable(d, what, when);
			}

			public void unscheduleDrawable(Drawable d, Runnable what) {
				button.unscheduleDrawable(d, what);
			}
		};
		turning.setCallback(callback);
		phone.until("the button turning", turning::isRunning);
		// If the app swapped the callback while the test waited, the recorded set would miss
		// frames.
		assertEquals(callback, turning.getCallback());
		return drawnOn;
	}

	/** From a fresh start: the welcome screen, "log in", the account's TT number and password; lands on the main tabs. */
	protected void login(State.User user) {
		assertEquals(AuthActivity.class, phone.launch().getClass());
		click(R.id.auth_BT_Login);
		assertEquals(LoginActivity.class, phone.top.getClass());
		// The "" + turns the number into text for the field.
		type(phone.top, R.id.login_ET_sn, "" + user.sn);
		type(phone.top, R.id.login_ET_password, PASSWORD);
		click(R.id.login_BT_login);
		// The network answers asynchronously, so the test waits instead of asserting at once.
		reach(TabMainActivity.class);
	}

	/** Runs the app until the activity on top is a c (the network answers in its own time). */
	protected void reach(Class<? extends Activity> c) {
		phone.until(c.getSimpleName(), () -> c.isInstance(phone.top));
	}

	/** Waits for the app's alert dialog and returns it. */
	protected AlertDialog dialog() {
		// The latest dialog may be an old one already closed, so it must also be showing.
		phone.until("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits for the app's alert dialog, closes it and returns its message. */
	protected String message() {
		AlertDialog d = dialog();
		// The dialog is closed first, so the next message() waits for a new dialog instead of
		// returning this one.
		d.dismiss();
		// String.valueOf turns a null message into "null" rather than failing.
		return String.valueOf(shadowOf(d).getMessage());
	}

	/** From the main tabs: the settings tab, "log out", yes; lands on the login screen. */
	protected void logout() {
		// The tab is a radio button inside phone.top, not on the visible screen used by click(),
		// so it is clicked directly.
		phone.top.findViewById(R.id.radio_button3).performClick();
		phone.settle();
		click(R.id.logout);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		reach(LoginActivity.class);
	}
}
