package so.talktalk.android.softclient.framework.util;

import java.nio.charset.StandardCharsets;

import so.talktalk.android.softclient.talktalk.util.HttpTools;

/**
 * Hashes what the app sends instead of a password.
 */
public class BaseEncryptUtil {

	/**
	 * MD5 of the UTF-8 bytes, as 32 lower-case hex characters.
	 */
	public static String toMD5String(String str) {
		// A fixed UTF-8 charset makes the same text hash the same on every device, whatever the
		// platform default charset is.
		return HttpTools.getMD5(str.getBytes(StandardCharsets.UTF_8));
	}
}
