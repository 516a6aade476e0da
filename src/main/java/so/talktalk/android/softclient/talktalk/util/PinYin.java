/*
 * Maps names to uppercase pinyin initials. getPinYin returns the initial of the first character
 * only, and chinese2PinYin returns the initial of every character. Characters above code 128 are
 * looked up with pinyin4j, with 嗯 forced to E. Other characters are uppercased, except digits and
 * the listed symbols, which become #. A character whose lookup throws also becomes #.
 */
package so.talktalk.android.softclient.talktalk.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;

public class PinYin {
    public static String getPinYin(String chines){
        String pinyinName = "";
        // This symbol set is shorter than the one in chinese2PinYin, so a first character of '/',
        // ',', '.', '?', '<' or '>' comes back as itself rather than #.
        String numberString = "0123456789~!@#$%^&*()_+-=";
        char[] nameChar = chines.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        // 空名字归入“#”
        if (nameChar.length == 0) {
            return "#";
        }
        // Code points 0 to 128 take the ASCII branch: "li" gives "L" and "9x" gives "#".
        if ( nameChar[0] > 128) {
            try {
                if(String.valueOf(nameChar[0]).equals("嗯")){
                    pinyinName = "E";
                }else{
                    pinyinName += PinyinHelper.toHanyuPinyinStringArray(nameChar[0], defaultFormat)[0].charAt(0);
                }

            } catch (Exception e) {
                String c = "#";
                pinyinName += c.toUpperCase();
                e.printStackTrace();
            }
        } else {
            String c;
            if (numberString.contains(String.valueOf(nameChar[0]))) {
                c = "#";
            } else {
                c = String.valueOf(nameChar[0]);
            }
            pinyinName += c.toUpperCase();
        }

        return pinyinName;
    }
	public static String chinese2PinYin(String chines) {
		String pinyinName = "";
		String numberString = "0123456789~!@#$%^&*()_+-=/,.?<>";
		char[] nameChar = chines.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		// One output character per input character: "张a3" becomes "ZA#", and an empty string
		// returns "", unlike getPinYin.
		for (int i = 0; i < nameChar.length; i++) {

			if (nameChar[i] > 128) {
				try {
                    if(String.valueOf(nameChar[i]).equals("嗯")){
                        pinyinName += "E";
                    }else{
                        pinyinName += PinyinHelper.toHanyuPinyinStringArray(nameChar[i],
                                defaultFormat)[0].charAt(0);
                    }

				} catch (Exception e) {
					String c = "#";
					pinyinName += c.toUpperCase();
					e.printStackTrace();
				}
			} else {
				String c;
				if (numberString.contains(String.valueOf(nameChar[i]))){
					c = "#";
				}else{
					c = String.valueOf(nameChar[i]);
				}
				pinyinName += c.toUpperCase();
			}
		}
		return pinyinName;
	}
}
