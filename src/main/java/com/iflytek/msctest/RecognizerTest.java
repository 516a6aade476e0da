/*
 * Runs a speech-recognition session over an audio stream through the MSC native API. The
 * constructor calls QISRInit with the app id and a device-derived user string. RecognizeStream
 * then runs connect (QISRSessionBegin), uploadData (QISRAudioWrite chunks), getResult (polling
 * QISRGetResult) and end (QISRSessionEnd), treating any nonzero code as failure and reporting it
 * to the listener with the step's name and the caller's file. mSessionID and mSessionOut are
 * shared by every step, so connect must come first; destory calls QISRFini.
 */
package com.iflytek.msctest;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.iflytek.msc.MSC;
import com.iflytek.msc.MSCSessionInfo;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class RecognizerTest {
    private File amrFile;
    protected Context mContext = null;
    boolean onResultsFlag = false;
    private char[] mSessionID = null;
    private MSCSessionInfo mSessionOut = new MSCSessionInfo();
    private RecognizerListener outlistener = null;

    public RecognizerTest(Context context, String appid) {
        this.mContext = context;
        init(appid);
    }

    /**
     * Synchronized on this object, so only one session at a time uses the shared session and
     * listener fields.
     */
    public synchronized void RecognizeStream(InputStream stream, RecognizerListener listener, File amrFile) {
        this.outlistener = listener;
        this.amrFile = amrFile;
        boolean onErrorFlag = false;
        this.onResultsFlag = false;
        int error = connect();
        Log.d("RecognizerTest", "connect" + error);
        if (error != 0) {
            // The session is still ended before the error is reported, but end's own code is
            // dropped.
            end();
            this.outlistener.onError("connect", error, amrFile);
            return;
        }
        error = uploadData(stream);
        Log.d("RecognizerTest", "uploadData" + error);
        if (error != 0) {
            end();
            this.outlistener.onError("uploadData", error, amrFile);
            return;
        }
        error = getResult();
        Log.d("RecognizerTest", "getResult" + error);
        if (error != 0) {
            end();
            this.outlistener.onError("getResult", error, amrFile);
            return;
        }
        error = end();
        Log.d("RecognizerTest", "end" + error);
        if (error != 0) {
            this.outlistener.onError("end", error, amrFile);
        } else if (!onErrorFlag && !this.onResultsFlag) {
            // The session ended cleanly but delivered no result
            this.outlistener.onError("getResult and end", 0, amrFile);
        }
    }

    public int init(String appid) {
        String param = "appid=" + appid + ",vad_enable=0,auth=1,wap_proxy=none" + ",usr=" + getDeviceId(this.mContext);
        byte[] data;
        try {
            // An encoding failure returns -2 without calling QISRInit.
            data = param.getBytes("gb2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return -2;
        }
        Log.d("RecognizerTest", "初始化QISRInit");
        return MSC.QISRInit(data);
    }

    public int connect() {
        String session_begin_params = "wap_proxy=none,ssm=1,aue=amr;-1,rse=gb2312,rst=plain,sub=iat,ent=sms8k,vad_timeout=3000,vad_speech_tail=2000";
        byte[] data;
        try {
            data = session_begin_params.getBytes("gb2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return -2;
        }
        // The session id is kept for every later call; the status comes back in mSessionOut, not
        // as the return value.
        this.mSessionID = MSC.QISRSessionBegin(null, data, this.mSessionOut);
        return this.mSessionOut.getQisrErrCode();
    }

    public int uploadData(InputStream stream) {
        int ret = 0;
        if (stream == null) {
            return -2;
        }
        // Audio goes out in chunks of up to 10240 bytes, each written with status 2, with a 50 ms
        // pause between writes.
        byte[] dataBuf = new byte[10240];
        while (true) {
            try {
                int readLen = stream.read(dataBuf);
                // A read of 0 or -1 ends the loop and falls through to the closing empty write.
                if (readLen <= 0) {
                    break;
                }
                ret = MSC.QISRAudioWrite(this.mSessionID, dataBuf, readLen, 2, this.mSessionOut);
                if (ret != 0) {
                    return ret;
                }
                Thread.sleep(50);
            } catch (Exception e) {
                e.printStackTrace();
                return -3;
            }
        }
        // An empty write with status 4 marks the end of the audio
        return MSC.QISRAudioWrite(this.mSessionID, new byte[0], 0, 4, this.mSessionOut);
    }

    public int getResult() {
        while (true) {
            try {
                byte[] data = MSC.QISRGetResult(this.mSessionID, this.mSessionOut);
                int error = this.mSessionOut.getQisrErrCode();
                if (error != 0) {
                    return error;
                }
                // rss 5 is passed as isLast; 0 or 5 ends polling with success, and any other value
                // polls again after 100 ms.
                int rss = this.mSessionOut.getQisrRsltStatus();
                if (data != null) {
                    String value = new String(data, "gb2312");
                    this.outlistener.onResults(value, rss == 5, this.amrFile);
                    // Lets RecognizeStream tell a clean session that returned no text apart from
                    // one that delivered results.
                    this.onResultsFlag = true;
                }
                if (rss == 0 || rss == 5) {
                    return 0;
                }
                Thread.sleep(100);
            } catch (Exception e) {
                return -2;
            }
        }
    }

    public int end() {
        return MSC.QISRSessionEnd(this.mSessionID, null);
    }

    public int destory() {
        Log.d("RecognizerTest", "逆初始化QISRFini");
        return MSC.QISRFini();
    }

    /**
     * Joins the subscriber id and the device id with '|'; a null from either shows up as the text
     * "null" through string concatenation.
     */
    public static String getDeviceId(Context context) {
        String global_device_id = "";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        global_device_id = global_device_id + telephonyManager.getSubscriberId();
        global_device_id = global_device_id + "|";
        return global_device_id + telephonyManager.getDeviceId();
    }
}
