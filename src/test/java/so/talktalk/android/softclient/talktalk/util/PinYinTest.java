/*
 * Checks under Robolectric that PinYin.getPinYin maps a name to one uppercase initial, or "#" for
 * a leading digit or an empty name.
 */
package so.talktalk.android.softclient.talktalk.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The friend list groups names under the initial that PinYin gives them. */
@RunWith(RobolectricTestRunner.class)
public class PinYinTest {

	@Test
	public void initialOfChineseLatinAndSignNames() {
		assertEquals("Z", PinYin.getPinYin("张三"));
		assertEquals("E", PinYin.getPinYin("嗯嗯"));
		assertEquals("B", PinYin.getPinYin("bob"));
		assertEquals("#", PinYin.getPinYin("7号"));
		assertEquals("#", PinYin.getPinYin(""));
		// Each character gives its own initial: 张 Z, 三 S, 7 #.
		assertEquals("ZS#", PinYin.chinese2PinYin("张三7"));
	}
}
