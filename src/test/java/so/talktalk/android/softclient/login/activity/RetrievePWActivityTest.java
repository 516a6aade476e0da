package so.talktalk.android.softclient.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import so.talktalk.tt.R;

/** Recover by phone: empty or malformed input gives the app's message and sends nothing. */
@RunWith(RobolectricTestRunner.class)
public class RetrievePWActivityTest {

	private String submit(RetrievePWActivity activity, String sn) {
		ShadowAlertDialog.reset();
		((EditText) activity.findViewById(R.id.RetrievePW_ET_sn)).setText(sn);
		activity.findViewById(R.id.retrievePW_BT).performClick();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void emptyAndMalformedInputShowTheAppsMessage() {
		RetrievePWActivity activity = Robolectric.buildActivity(RetrievePWActivity.class).setup().get();

		assertEquals("输入为空，请输入手机号或TT号！", submit(activity, " "));
		assertEquals("输入手机号或TT账号非法，请输入合法手机号或TT号！", submit(activity, "abc@"));
		assertEquals("输入手机号或TT账号非法，请输入合法手机号或TT号！", submit(activity, "1234"));
		// nothing was sent: the button is disabled only while a request runs
		assertTrue(activity.findViewById(R.id.retrievePW_BT).isEnabled());
	}
}
