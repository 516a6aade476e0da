/*
 * Tests the card tab against the stub server. It reads the stored account record directly, and the
 * server's user under the state lock. Before each test the app's SD path is pointed at
 * Robolectric's external storage, a photo folder is created, and MediaScanner is installed as the
 * media provider. The avatar tests play the camera or gallery and the crop: they take each intent
 * the app sent from phone.external, feed its result back to the card with receiveResult, then poll
 * until the upload reaches the server. Edits made in a dialog go through enter, which fills a
 * field of the latest dialog and confirms it.
 */
package so.talktalk.android.softclient.talktalk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import so.talktalk.android.softclient.AppTest;
import so.talktalk.android.softclient.framework.util.DataBase;
import so.talktalk.android.softclient.login.db.DBConfigLogin;
import so.talktalk.android.softclient.login.db.DBFactoryLogin;
import so.talktalk.android.softclient.login.db.DBOperatorInterfaceLogin;
import so.talktalk.android.softclient.login.entitiy.RegisterEntity;
import so.talktalk.tt.R;
import stub.server.State;

/** My card: what user.do reports, and the changes made on it. */
public class CardTest extends AppTest {

	@Before
	public void sdCard() {
		// the phone's part: its SD card (the app's "/sdcard/") is Robolectric's external storage
		DataBase.sdPath = Environment.getExternalStorageDirectory().getPath();
		// The photo folder is created ahead of time so that files can be written under it.
		new File(DataBase.sdPath, "TalkTalk/photo").mkdirs();
		// The provider is registered under the media store's authority, so the app's calls to that
		// authority reach it.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	/**
	 * Sets the phone's device id; the upload test passes null for a phone without one.
	 */
	private void imei(String imei) {
		shadowOf((TelephonyManager) phone.app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
	}

	/** The phone's media provider: it scans a file the camera is to write and names it by its file Uri. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/**
	 * Logs the user in and shows the card tab under radio_button2.
	 */
	private CardActivity openCard(State.User user) {
		login(user);
		return (CardActivity) showTab(R.id.radio_button2);
	}

	/**
	 * Clicks a bottom tab button on the top screen, settles, and returns the page the tab now
	 * shows.
	 */
	private Activity showTab(int radio) {
		phone.top.findViewById(radio).performClick();
		phone.settle();
		return phone.tab;
	}

	private String text(int id) {
		return ((TextView) phone.tab.findViewById(id)).getText().toString();
	}

	/** A row of the card's list: its content and whether it is bound. */
	private String row(int position) {
		ListView list = (ListView) phone.tab.findViewById(R.id.card_list);
		View v = list.getChildAt(position);
		return ((TextView) v.findViewById(R.id.card_list_item_content)).getText() + " "
				+ ((TextView) v.findViewById(R.id.card_list_item_association)).getText();
	}

	private void clickRow(int position) {
		ListView list = (ListView) phone.tab.findViewById(R.id.card_list);
		// The row's position is passed both as its position and as its id.
		list.performItemClick(list.getChildAt(position), position, position);
		phone.settle();
	}

	private void ok(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		phone.settle();
	}

	private void enter(int field, String value) {
		AlertDialog d = dialog();
		((EditText) d.findViewById(field)).setText(value);
		ok(d);
	}

	private RegisterEntity stored() {
		DBOperatorInterfaceLogin db = DBFactoryLogin.NewDbOperator(phone.app);
		RegisterEntity e = db.queryAccountTable();
		db.close();
		return e;
	}

	@Test
	public void cardShowsWhatUserDoReports() {
		State.User alice = account("阿丽", "13800000001");
		alice.mail = "ali@example.com";
		alice.mailBound = true;
		openCard(alice);
		assertEquals("昵称: 阿丽", text(R.id.txt_nickname));
		// The account's gender shows as 男 here.
		assertEquals("性别: 男", text(R.id.txt_gender));
		assertEquals("" + alice.sn, text(R.id.card_ttnumber));
		assertEquals("13800000001 已绑定", row(0));
		assertEquals("ali@example.com 已绑定", row(1));
	}

	@Test
	public void nicknameAndGenderReachTheServer() {
		State.User alice = account("阿丽", "13800000001");
		openCard(alice);
		click(R.id.txt_nickname);
		// A valid nickname gives a toast and updates the label, the stored record and the server's
		// name.
		enter(R.id.username_edit, "小丽丽");
		assertEquals("更新成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("昵称: 小丽丽", text(R.id.txt_nickname));
		assertEquals("小丽丽", stored().getNickname());
		synchronized (state) {
			assertEquals("小丽丽", alice.name);
		}
		click(R.id.txt_gender);
		// Item 1 is 女, which is stored and sent as gender "true".
		shadowOf(dialog()).clickOnItem(1);
		ok(dialog());
		assertEquals("性别: 女", text(R.id.txt_gender));
		assertEquals("true", stored().getGender());
		synchronized (state) {
			assertEquals("true", alice.gender);
		}
	}

	@Test
	public void nicknameRule() {
		State.User alice = account("阿丽", "13800000001");
		openCard(alice);
		// A null message means the refusal shows in a dialog rather than a toast. The cases are
		// one letter, seven Chinese characters and thirteen letters, all outside 2 to 12 letters
		// or 1 to 6 Chinese characters.
		String[][] cases = { { "", "输入不能为空!" }, { "!?", "输入不能为特殊字符!" }, { "a", null }, { "一二三四五六七", null },
				{ "abcdefghijklm", null } };
		for (String[] c : cases) {
			click(R.id.txt_nickname);
			enter(R.id.username_edit, c[0]);
			if (c[1] != null)
				assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			else
				assertEquals("请输入2-12个字母或1-6个汉字", shadowOf(dialog()).getMessage());
		}
		// None of the refused names reached the server.
		synchronized (state) {
			assertEquals("阿丽", alice.name);
		}
		click(R.id.txt_nickname);
		// Six Chinese characters, the upper bound, are accepted.
		enter(R.id.username_edit, "一二三四五六");
		assertEquals("昵称: 一二三四五六", text(R.id.txt_nickname));
		synchronized (state) {
			assertEquals("一二三四五六", alice.name);
		}
	}

	/** Camera, crop, JPEG, upload, updateIcon.do, shown. */
	@Test
	public void avatarFromTheCamera() throws Exception {
		State.User alice = account("阿丽", "13800000001");
		CardActivity card = openCard(alice);
		// The old drawable is kept so that the change can be detected by identity.
		Drawable before = CardActivity.img_HeadImg.getDrawable();
		click(R.id.card_headimg);
		// Item 0 is the camera; item 1, used in the next test, is the gallery.
		shadowOf(dialog()).clickOnItem(0);
		phone.settle();
		Intent camera = phone.external.get(phone.external.size() - 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a 320 by 240 JPEG at the camera's output path, as the camera would.
		try (java.io.FileOutputStream f = new java.io.FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
		}
		shadowOf(card).receiveResult(camera, Activity.RESULT_OK, null);
		phone.settle();
		Intent crop = phone.external.get(phone.external.size() - 1);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop returns a 160 by 160 bitmap under "data".
		shadowOf(card).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888)));
		// The upload runs off the test thread, so the server's icon is polled first and then the
		// shown drawable.
		phone.until("the new avatar", () -> {
			synchronized (state) {
				return !alice.icon.isEmpty();
			}
		});
		phone.until("the avatar shown", () -> CardActivity.img_HeadImg.getDrawable() != before);
		byte[] jpeg;
		synchronized (state) {
			jpeg = state.files.get(alice.icon);
		}
		// A JPEG begins with the bytes 0xFF 0xD8, so the server holds the image in that format.
		assertTrue((jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8);
		// The stored record's head image names the server's new icon.
		assertEquals(alice.icon, stored().getHeadImg());
	}

	/** A phone without an IMEI: the app warns, posts to a servlet the server does not have, and nothing changes. */
	@Test
	public void failedUploadChangesNothing() {
		State.User alice = account("阿丽", "13800000001");
		CardActivity card = openCard(alice);
		Drawable before = CardActivity.img_HeadImg.getDrawable();
		imei(null);
		click(R.id.card_headimg);
		shadowOf(dialog()).clickOnItem(1);
		phone.settle();
		Intent gallery = phone.external.get(phone.external.size() - 1);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(card).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		phone.settle();
		Intent crop = phone.external.get(phone.external.size() - 1);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(card).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888)));
		phone.settle();
		// Every shown dialog is searched for the warning title, because later dialogs may be on
		// top of it.
		boolean warned = false;
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			warned |= d instanceof AlertDialog && "获取设备信息异常".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()));
		assertTrue(phone.screen(), warned);
		synchronized (state) {
			// The server is unchanged: the icon is still empty and no file was stored.
			assertEquals("", alice.icon);
			assertTrue(state.files.isEmpty());
		}
		// A null and an empty head image both count as unchanged.
		assertEquals("", stored().getHeadImg() == null ? "" : stored().getHeadImg());
		assertTrue(CardActivity.img_HeadImg.getDrawable() == before);
	}

	@Test
	public void unboundPhoneThenBound() {
		State.User alice = account("阿丽", "");
		openCard(alice);
		// With no phone number, the phone row shows as hidden and unbound.
		assertEquals("不可见 未绑定", row(0));
		clickRow(0);
		// Seven digits are refused by a toast before any request.
		enter(R.id.phoneNumber_edit, "1390000");
		assertEquals("输入手机号非法!", ShadowToast.getTextOfLatestToast());
		// Another account now holds 13900000003, so binding it is refused by the server.
		account("阿明", "13900000003");
		clickRow(0);
		enter(R.id.phoneNumber_edit, "13900000003");
		assertEquals("该手机号无效或已被绑定", shadowOf(dialog()).getMessage());
		assertEquals("不可见 未绑定", row(0));
		clickRow(0);
		enter(R.id.phoneNumber_edit, "13900000002");
		assertEquals("手机号13900000002绑定成功", shadowOf(dialog()).getMessage());
		synchronized (state) {
			assertTrue(alice.telBound);
			assertEquals("13900000002", alice.tel);
		}
		// Switching to another tab and back shows the card's rows again after the bind.
		showTab(R.id.radio_button3);
		showTab(R.id.radio_button2);
		assertEquals("13900000002 已绑定", row(0));
		// Clicking a bound row asks to unbind, and confirming unbinds it on the server.
		clickRow(0);
		ok(dialog());
		synchronized (state) {
			assertFalse(alice.telBound);
		}
		assertEquals("不可见 未绑定", row(0));
	}

	@Test
	public void mailboxBoundAndUnbound() {
		State.User alice = account("阿丽", "13800000001");
		openCard(alice);
		// Row 1 is the mailbox.
		clickRow(1);
		enter(R.id.email_edit, "ali@example.com");
		synchronized (state) {
			assertTrue(alice.mailBound);
		}
		assertEquals("ali@example.com", stored().getEmail());
		showTab(R.id.radio_button3);
		showTab(R.id.radio_button2);
		assertEquals("ali@example.com 已绑定", row(1));
		clickRow(1);
		ok(dialog());
		synchronized (state) {
			assertFalse(alice.mailBound);
		}
		assertEquals("不可见 未绑定", row(1));
	}

	/** The card comes back to the front while no account record is stored: it shows, without crashing. */
	@Test
	public void cardResumesWithNoAccountRecord() {
		State.User alice = account("阿丽", "13800000001");
		openCard(alice);
		showTab(R.id.radio_button3);
		DBOperatorInterfaceLogin db = DBFactoryLogin.NewDbOperator(phone.app);
		// The account record is deleted while another tab is in front.
		db.deleteLoginUser(DBConfigLogin.getDbTableLoginAccount());
		db.close();
		assertEquals(null, stored());
		// Coming back, the card must still show without crashing.
		assertEquals(CardActivity.class, showTab(R.id.radio_button2).getClass());
	}
}
