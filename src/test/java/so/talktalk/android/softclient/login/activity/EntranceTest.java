/*
 * Launches the app against the stub server and checks where the start goes next. The route depends
 * on the account record that store writes into the login database, and on how the update check
 * ends: without network, with an empty package, or with a package the update dialog offers. The
 * dialog tests share updateDialog, which serves a four-byte package and returns the shown dialog.
 * Each answer is then clicked, and the test checks the next screen, the progress dialog, the
 * downloaded file or the installer intent. The cancel test holds the state lock so the server's
 * reply waits until both clicks are done.
 */
package so.talktalk.android.softclient.login.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import so.talktalk.android.softclient.AppTest;
import so.talktalk.android.softclient.login.db.DBConfigLogin;
import so.talktalk.android.softclient.login.db.DBFactoryLogin;
import so.talktalk.android.softclient.login.db.DBOperatorInterfaceLogin;
import so.talktalk.android.softclient.login.entitiy.RegisterEntity;
import so.talktalk.android.softclient.talktalk.activity.TabMainActivity;
import stub.server.State;

/** The start: the update check, then routing by the stored account; the self-update dialog's two answers. */
public class EntranceTest extends AppTest {

	/**
	 * Builds a record from the server user's id, number and token, plus the given password flag
	 * and login state. It inserts the record when the table is empty and otherwise updates it, so
	 * repeated calls in one test leave exactly one record for the next launch to read.
	 */
	private void store(State.User user, long havePW, String loginState) {
		RegisterEntity e = new RegisterEntity();
		e.setId(user.id);
		e.setSn(user.sn);
		e.setToken(user.token);
		e.setHavePW(havePW);
		e.setState(loginState);
		DBOperatorInterfaceLogin db = DBFactoryLogin.NewDbOperator(phone.app);
		if (db.queryAccountTable() == null)
			db.insertAccountTable(DBConfigLogin.getDbTableLoginAccount(), e);
		else
			db.updateAccountTable(DBConfigLogin.getDbTableLoginAccount(), e, 1);
		db.close();
	}

	@Test
	public void routesByTheStoredAccount() {
		// With no record stored, the start shows the welcome screen.
		assertEquals(AuthActivity.class, phone.launch().getClass());
		State.User bob = account("阿博", "13800000002");
		// With havePW 0 the start asks for a password. With havePW 1 and state "0" it goes
		// straight to the main tabs. With state "1" it goes to the login screen.
		store(bob, 0, "0");
		assertEquals(SetPWActivity.class, phone.launch().getClass());
		store(bob, 1, "0");
		assertEquals(TabMainActivity.class, phone.launch().getClass());
		store(bob, 1, "1");
		assertEquals(LoginActivity.class, phone.launch().getClass());
	}

	@Test
	public void withoutNetworkRoutesAfterItsWaitWithoutTheCheck() {
		// A newer version is available, but removing the active network means the start must skip
		// the check.
		server.setNewestVersion("9.9", new byte[] { 1 });
		shadowOf((ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		phone.launch();
		// until polls the condition, here for the welcome screen, which appears only after the
		// entrance's wait.
		phone.until("the 2 s wait", () -> phone.top instanceof AuthActivity);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void updateWithoutALinkGoesOnToTheWelcomeScreen() {
		// An empty package gives no update dialog; the start goes on to the welcome screen.
		server.setNewestVersion("2.0", new byte[0]);
		phone.launch();
		reach(AuthActivity.class);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	private AlertDialog updateDialog() {
		// These four bytes are read back unchanged by the installer test, and the cancel test
		// waits for a file of this length.
		server.setNewestVersion("2.0", new byte[] { 'P', 'K', 3, 4 });
		phone.launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("2.0"));
		return dialog;
	}

	@Test
	public void declinedUpdateGoesOnToTheWelcomeScreen() {
		updateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(AuthActivity.class, phone.settle().getClass());
	}

	/**
	 * Counts the opened screens that are instances of c. The cancel test uses it to prove the
	 * welcome screen opened once and not a second time.
	 */
	private int opened(Class<?> c) {
		int n = 0;
		for (Object a : phone.opened)
			n += c.isInstance(a) ? 1 : 0;
		return n;
	}

	@Test
	public void acceptedUpdateWithoutNetworkClosesItsProgressAndGoesOn() {
		AlertDialog dialog = updateDialog();
		// The network goes only after the check has shown its dialog, so the download accepted
		// next cannot reach the server.
		shadowOf((ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		reach(AuthActivity.class);
		// The latest dialog is now the download's progress dialog, and it must have been
		// dismissed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void cancellingTheDownloadGoesOnOnceWithoutTheInstaller() {
		AlertDialog dialog = updateDialog();
		synchronized (state) { // the download waits for the server
			// Idling the main looper after each click lets the progress dialog appear before its
			// button is clicked, and lets the cancel run while the download is still blocked on
			// the lock.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		File apk = new File(phone.app.getFilesDir(), "app-2.0.apk");
		// The download still finishes writing its four bytes after the cancel. The test waits for
		// that before checking that the welcome screen opened once and that no intent, such as the
		// installer, left the app.
		phone.until("the download's end", () -> apk.length() == 4);
		assertEquals(1, opened(AuthActivity.class));
		assertTrue(phone.external.isEmpty());
	}

	@Test
	public void acceptedUpdateDownloadsTheApkAndOpensTheInstaller() throws Exception {
		updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// phone.external collects the intents sent out of the app.
		phone.until("the installer", () -> !phone.external.isEmpty());
		Intent install = phone.external.get(0);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(new byte[] { 'P', 'K', 3, 4 }, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		// The entrance closes itself once it has handed the package to the installer.
		assertTrue(phone.top instanceof EntranceActivity && phone.top.isFinishing());
	}
}
