/*
 * Writes entity fields to the Android log at info level under a single tag, one line per getter in
 * the form "getter::value". Both methods are static, keep no state and log nothing for a null
 * entity.
 */
package so.talktalk.android.softclient.login.util;

import android.util.Log;

import so.talktalk.android.softclient.login.entitiy.DeviceInfoEntity;
import so.talktalk.android.softclient.login.entitiy.RegisterEntity;

public class PrintEntity {
    private static final String TAG="PrintEntity";
    public static void printRegEntity(RegisterEntity entity){
        // The instanceof test is false for null, so a null entity writes no log lines.
        if(entity instanceof RegisterEntity){
            Log.i(TAG, "getIssuccess::"+entity.getIssuccess());
            Log.i(TAG, "getAccount::"+entity.getAccount());
            Log.i(TAG, "getEmail::"+entity.getEmail());
            Log.i(TAG, "getGender::"+entity.getGender());
            Log.i(TAG, "getHavePW::"+entity.getHavePW());
            Log.i(TAG, "getHeadImg::"+entity.getHeadImg());
            Log.i(TAG, "getId::"+entity.getId());
            Log.i(TAG, "getNickname::"+entity.getNickname());
            Log.i(TAG, "getPhoneNumber::"+entity.getPhoneNumber());
            Log.i(TAG, "getPhoneState::"+entity.getPhoneState());
            Log.i(TAG, "getSn::"+entity.getSn());
            Log.i(TAG, "getState::"+entity.getState());
            // the token itself is never written to the log
            Log.i(TAG, "getToken::"+(entity.getToken() == null ? "null" : "***"));
            Log.i(TAG, "getVertify::"+entity.getVertify());
            // This second line labelled getVertify:: carries getSeverStateOnline, so logcat shows
            // that label twice.
            Log.i(TAG, "getVertify::"+entity.getSeverStateOnline());
        }
    }
    
    public static void printDeviceInfo(DeviceInfoEntity entity){
        // Same null filter as printRegEntity; only the IMEI is written.
        if(entity instanceof DeviceInfoEntity){
            Log.i(TAG, "getIMEI::"+entity.getIMEI());
        }
    }
}
