package so.talktalk.android.softclient.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import so.talktalk.android.softclient.framework.activity.BaseActivity;
import so.talktalk.tt.R;

/** Registration step one: the nickname rule and its messages, then on to the phone number. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	private String submit(RegisterActivity activity, String nickname) {
		ShadowAlertDialog.reset();
		((EditText) activity.findViewById(R.id.register_ET_nickName)).setText(nickname);
		activity.findViewById(R.id.register_BT_Register).performClick();
		return ShadowAlertDialog.getLatestAlertDialog() == null ? null
				: shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void badNicknamesShowTheAppsMessageAndGoodOneGoesToPhoneNumber() {
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();

		assertEquals("输入不能为空!", submit(activity, "  "));
		assertEquals("输入不能为特殊字符!", submit(activity, "!@#"));
		assertEquals("请输入2-12个字母或1-6个汉字", submit(activity, "a"));
		assertEquals("请输入2-12个字母或1-6个汉字", submit(activity, "一二三四五六七"));
		assertEquals("请输入2-12个字母或1-6个汉字", submit(activity, "abcdefghijklm"));
		assertFalse(activity.isFinishing());

		((Spinner) activity.findViewById(R.id.register_SP_gender)).setSelection(1);
		assertEquals(null, submit(activity, "张三"));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PhoneNumberActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("张三", BaseActivity.dataGlobal.getNickname());
		assertTrue(BaseActivity.dataGlobal.getGender_boolean());
		assertTrue(activity.isFinishing());
	}
}
