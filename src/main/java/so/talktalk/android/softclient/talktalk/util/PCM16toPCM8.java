/*
 * Keeps two bytes out of every four from a raw byte stream, reading it in one shot sized by
 * available().
 */
package so.talktalk.android.softclient.talktalk.util;

import java.io.IOException;
import java.io.InputStream;

public class PCM16toPCM8 {
	public static byte[] PCM16toPCM8temp(InputStream pcmo) throws IOException {
		byte[] inb = new byte[pcmo.available()];
		pcmo.read(inb);

		// 末尾不足四字节时，只在至少有两个字节时保留
		byte[] out = new byte[(inb.length + 2) / 4 * 2];
		int n = 0;
		// keep the first two bytes of every four-byte group
		for (int o = 0; o + 1 < inb.length;) {
			byte l = inb[o];
			byte m = inb[(o + 1)];
			out[n] = l;
			n++;
			out[n] = m;
			n++;
			o += 4;
		}
		return out;
	}
}
