// Stand-in for the iFlytek MSC SDK's speech recognizer (the SDK jar and its native libmsc cannot
// be had). No native library is loaded: a session begins, takes the audio, ends without error
// and recognizes no text.
package com.iflytek.msc;

import java.util.HashMap;
import java.util.Map;

public class MSC {
	/** Result status: recognition complete. */
	private static final int RSLT_COMPLETE = 5;
	/** Error code for a call on a session that was never begun or has ended. */
	private static final int ERROR_INVALID_HANDLE = 10108;

	private static int sessions = 0;
	/** Open sessions and the audio bytes each has taken. */
	private static final Map<String, Integer> audio = new HashMap<String, Integer>();

	public static synchronized int QISRInit(byte[] configs) {
		return 0;
	}

	public static synchronized char[] QISRSessionBegin(byte[] grammarList, byte[] params, MSCSessionInfo out) {
		String id = "sid" + (++sessions);
		audio.put(id, 0);
		out.errorcode = 0;
		return id.toCharArray();
	}

	public static synchronized int QISRAudioWrite(char[] sessionId, byte[] data, int len, int audioStatus, MSCSessionInfo out) {
		String id = new String(sessionId);
		out.errorcode = audio.containsKey(id) ? 0 : ERROR_INVALID_HANDLE;
		if (out.errorcode == 0) {
			audio.put(id, audio.get(id) + len);
		}
		return out.errorcode;
	}

	public static synchronized byte[] QISRGetResult(char[] sessionId, MSCSessionInfo out) {
		out.errorcode = audio.containsKey(new String(sessionId)) ? 0 : ERROR_INVALID_HANDLE;
		out.rsltstatus = RSLT_COMPLETE;
		return null;
	}

	public static synchronized int QISRSessionEnd(char[] sessionId, byte[] hints) {
		return audio.remove(new String(sessionId)) != null ? 0 : ERROR_INVALID_HANDLE;
	}

	public static synchronized int QISRFini() {
		audio.clear();
		return 0;
	}
}
