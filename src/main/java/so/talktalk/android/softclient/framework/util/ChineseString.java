package so.talktalk.android.softclient.framework.util;

/**
 * Display length of mixed text: a Chinese character (U+4E00 to U+9FA5, the range BaseUtil's
 * filters keep) counts 2, any other character 1.
 */
public class ChineseString {

	public static int length(String str) {
		int len = 0;
		for (int i = 0; i < str.length(); i++) {
			len += width(str.charAt(i));
		}
		return len;
	}

	/**
	 * The longest beginning of str whose display length is at most len.
	 */
	public static String substring(String str, int len) {
		int size = 0;
		int i = 0;
		// This stops before a character that would overflow len: substring("ab中", 3) gives "ab",
		// because 中 needs 2 more.
		while (i < str.length() && size + width(str.charAt(i)) <= len) {
			size += width(str.charAt(i));
			i++;
		}
		return str.substring(0, i);
	}

	private static int width(char c) {
		// This works on UTF-16 chars, so a character outside the basic plane counts as 2 (one per
		// surrogate).
		return c >= '\u4e00' && c <= '\u9fa5' ? 2 : 1;
	}
}
