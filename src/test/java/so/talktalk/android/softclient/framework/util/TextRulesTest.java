package so.talktalk.android.softclient.framework.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules the login, card and chat jobs rest on: password hash, nickname length, id lists. */
@RunWith(RobolectricTestRunner.class)
public class TextRulesTest {

	@Test
	public void passwordIsSentAsLowerCaseHexMd5() {
		// The hash is 32 lowercase hex digits. Upper case would be a different string to the
		// server.
		assertEquals("e10adc3949ba59abbe56e057f20f883e", BaseEncryptUtil.toMD5String("123456"));
	}

	@Test
	public void nicknameLengthCountsChineseCharactersTwice() {
		// Latin letters count one each and Chinese characters two, so "张三a" is 2+2+1 = 5.
		assertEquals(2, ChineseString.length("ab"));
		assertEquals(2, ChineseString.length("张"));
		assertEquals(5, ChineseString.length("张三a"));
		// CardActivity allows 2..12: six Chinese characters fit, seven do not
		assertEquals(12, ChineseString.length("一二三四五六"));
		assertEquals(14, ChineseString.length("一二三四五六七"));
	}

	@Test
	public void idListsSplitWithAndWithoutEmptyItems() {
		// splitStr drops empty items, including the trailing one, and "" gives an empty list.
		assertEquals(Arrays.asList("1", "22", "3"), BaseCommon.splitStr("1,22,,3,"));
		assertEquals(Arrays.asList(), BaseCommon.splitStr(""));
		// splitStrend keeps every empty item, the trailing one too, so positions line up with the
		// input.
		assertEquals(Arrays.asList("a.jpg", "", "b.jpg", ""), BaseCommon.splitStrend("a.jpg,,b.jpg,"));
	}
}
