/*
 * Drives the exit path from the main tabs end to end: a logged-in account with its background
 * service running and a temporary recording on external storage, then BACK, the confirm dialog and
 * its positive button. The account must still be online while the dialog is only shown, and the
 * confirm must log out, delete the temporary folder, kill the service process and finish the tabs.
 */
package so.talktalk.android.softclient.talktalk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.KeyEvent;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import so.talktalk.android.softclient.AppTest;
import so.talktalk.tt.R;
import stub.host.Phone;
import stub.server.State;

/** BACK on the main tabs: asked, then logged out on the server, temporary audio deleted, the polling service ended. */
public class ExitTest extends AppTest {

	@Test
	public void backAsksThenExits() throws Exception {
		State.User alice = account("阿丽", "13800000001");
		// With services on, login starts the polling service whose process the end expects to be
		// killed.
		phone.services = true;
		login(alice);
		assertTrue(phone.service != null);
		File temp = new File(Environment.getExternalStorageDirectory(), "TalkTalk/audio/temp");
		temp.mkdirs();
		assertTrue(new File(temp, "1.amr").createNewFile());

		TabMainActivity tabs = (TabMainActivity) phone.top;
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		phone.settle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(tabs.getString(R.string.exittitle), shadowOf(ask).getTitle().toString());
		// The stub server changes users from its own thread, so reads of their fields hold the
		// state lock.
		synchronized (state) {
			assertTrue(alice.online);
		}
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Logout runs off the main thread, so the test waits on the server's view of the user,
		// labelled by the call it expects.
		phone.until("logout.do", () -> {
			synchronized (state) {
				return !alice.online;
			}
		});
		assertFalse(temp.exists());
		assertTrue(ShadowProcess.wasKilled(Phone.SERVICE_PID));
		assertTrue(tabs.isFinishing());
	}
}
