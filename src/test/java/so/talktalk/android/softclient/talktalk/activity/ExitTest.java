package so.talktalk.android.softclient.talktalk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.os.Environment;
import android.view.KeyEvent;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import so.talktalk.android.softclient.AppTest;
import so.talktalk.android.softclient.talktalk.service.UpdateService;
import so.talktalk.tt.R;
import stub.server.State;

/** BACK on the main tabs: asked, then logged out on the server, temporary audio deleted, the polling service ended. */
public class ExitTest extends AppTest {

	@Test
	public void backAsksThenExits() throws Exception {
		State.User alice = account("阿丽", "13800000001");
		phone.services = true;
		login(alice);
		assertTrue(phone.service != null);
		// the phone lists the running polling service in a process of its own
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(phone.app, UpdateService.class);
		running.pid = 4242;
		shadowOf((ActivityManager) phone.app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
		File temp = new File(Environment.getExternalStorageDirectory(), "TalkTalk/audio/temp");
		temp.mkdirs();
		assertTrue(new File(temp, "1.amr").createNewFile());

		TabMainActivity tabs = (TabMainActivity) phone.top;
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		phone.settle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(tabs.getString(R.string.exittitle), shadowOf(ask).getTitle().toString());
		synchronized (state) {
			assertTrue(alice.online);
		}
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		phone.settle();

		synchronized (state) {
			assertFalse(alice.online);
		}
		assertFalse(temp.exists());
		assertTrue(ShadowProcess.wasKilled(4242));
		assertTrue(tabs.isFinishing());
	}
}
