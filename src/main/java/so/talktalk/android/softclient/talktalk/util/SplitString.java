/*
 * Two string helpers: one fits a name plus a count suffix into a length limit measured by
 * ChineseString, the other counts distinct comma-separated tokens.
 */
package so.talktalk.android.softclient.talktalk.util;

import java.util.HashSet;
import java.util.Set;

import so.talktalk.android.softclient.framework.util.ChineseString;

public class SplitString {
	/**
	 * 计算用户名长度来显示不同的用户名
	 */
	public static String SplitUserName(String originusername,
			int usernameLength, String count) {
		String username;
		if (ChineseString.length(originusername) + ChineseString.length(count) <= usernameLength) {
			username = originusername + count;
		} else {
			// The name is cut so that the cut name, "..." and count together take usernameLength.
			username = ChineseString.substring(originusername,
					usernameLength - (ChineseString.length("...") + ChineseString.length(count))) + "..." + count;
		}
		return username;
	}

	/**
	 * 将字符串截取并放在HashSet中，返回不重复项的个数
	 */
	public static int splitStr(String str) {
		Set<String> set = new HashSet<String>();
		if (!"".equals(str)) {
			// Every comma-terminated token is added, empty ones included, so "a,,b,a" gives 3;
			// only an empty final token is skipped.
			while (str.contains(",")) {
				String id = str.substring(0, str.indexOf(","));
				str = str.substring(str.indexOf(",") + 1);
				set.add(id);
			}
			if (!str.equals("")) {
				set.add(str);
			}
			return set.size();
		} else
			return 0;
	}
}
