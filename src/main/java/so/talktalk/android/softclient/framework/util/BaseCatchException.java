/*
 * Maps response and error codes to user-facing toast messages. showConnectErrorHint shows the
 * message for a known code through BaseUtil.showToastHint and returns true. For any other code it
 * shows nothing and returns false, so callers can fall back to their own handling.
 */
package so.talktalk.android.softclient.framework.util;

import android.content.Context;

public class BaseCatchException
{
    // 处理各自异常
    public final static int HTTP_ERROR                = 99;
    /**
     * These values match the HTTP status codes of the same meaning, so a raw status can be passed
     * in directly.
     */
    public final static int RESPONSE_NOTFOUND         = 404;
    public final static int RESPONSE_TIMEOUT          = 408;
    public final static int RESPONSE_URLOVERlENGTH    = 414;
    public final static int RESPONSE_SETVERERROR      = 500;
    public final static int RESPONSE_GWERROR          = 502;
    public final static int RESPONSE_PARAMETERS       = 504;
    public final static int RESPONSE_UNKNOWN          = 800;
    /**
     * The no-network hint is shared by this code and ERROR_WITHOUTNET.
     */
    public final static int STATE_NETWORK_UNKNOWN     = 10;
    public static final int RESPONSE_SERVER_NULL = 8000;
    /**
     * Negative codes cannot collide with the positive codes above, so both kinds can go through
     * one switch.
     */
    public static final int         ERROR_WITHOUTNET         = -6;
    public static final int         ERROR_CLIENTPROTOCOL     = -1;
    public static final int         ERROR_CONNECT            = -2;
    public static final int         ERROR_DATA               = -3;
    public static final int         ERROR_CANCEL_TASK        = -4;
    public static final int         ERROR_NET_EXCEPTION      = -5;
    public static final String      ERROR_HINT_NOTFOUND      = "请求服务器不可达！";
    public static final String      ERROR_HINT_TIMEOUT       = "请求超时，请稍后重试！";
    public static final String      ERROR_HINT_URLOVERLENGTH = "请求参数过长！";
    public static final String      ERROR_HINT_SERVERERROR   = "服务器内部错误，无法完成请求！";
    public static final String      ERROR_HINT_GWERROR       = "网关错误，服务器无响应！";
    public static final String      ERROR_HINT_PARAMETERS    = "参数格式错误";
    public static final String      ERROR_HINT_WITHOUTNET    = "设备无可用网络，请开启网络服务后重试！";
    public static final String      ERROR_HINT_UNKNOWN       = "网络未知错误，请稍后重试！";
    public static final String      ERROR_HINT_HTTP_ERROR    = "网络异常，无法连接服务器！";
    public static final String      ERROR_HINT_SERVER_NULL   = "服务器异常，返回结果为空！";
    public static final String      ERROR_HINT_CONNECT       = "网络连接错误,请稍后再试!";
    public static final String      ERROR_HINT_DATA          = "服务器连接异常,请稍后再试!";
    	
    /**
     * The context is only passed on to BaseUtil.showToastHint.
     */
    public static boolean showConnectErrorHint(int responseState, Context activity)
    {
        // Set to false only in the default branch; 408 shows the timeout hint and returns true,
        // while 200 shows nothing and returns false.
        boolean isHad = true;
        switch (responseState)
        {
            case RESPONSE_TIMEOUT :
                BaseUtil.showToastHint(activity, ERROR_HINT_TIMEOUT);
                break;
            case RESPONSE_URLOVERlENGTH :
                BaseUtil.showToastHint(activity, ERROR_HINT_URLOVERLENGTH);
                break;
            case RESPONSE_GWERROR :
                BaseUtil.showToastHint(activity, ERROR_HINT_GWERROR);
                break;
            case RESPONSE_SETVERERROR :
                BaseUtil.showToastHint(activity, ERROR_HINT_SERVERERROR);
                break;
            case RESPONSE_NOTFOUND :
                BaseUtil.showToastHint(activity, ERROR_HINT_NOTFOUND);
                break;
            case RESPONSE_PARAMETERS :
                BaseUtil.showToastHint(activity, ERROR_HINT_PARAMETERS);
                break;
            case RESPONSE_UNKNOWN :
                BaseUtil.showToastHint(activity, ERROR_HINT_UNKNOWN);
                break;
            case HTTP_ERROR :
                BaseUtil.showToastHint(activity, ERROR_HINT_HTTP_ERROR);
                break;
            // This code and ERROR_WITHOUTNET below both show the no-network hint.
            case STATE_NETWORK_UNKNOWN :
                BaseUtil.showToastHint(activity, ERROR_HINT_WITHOUTNET);
                break;
            case ERROR_WITHOUTNET :
                BaseUtil.showToastHint(activity, ERROR_HINT_WITHOUTNET);
                break;
            case ERROR_DATA :
                BaseUtil.showToastHint(activity, ERROR_HINT_DATA);
            case ERROR_NET_EXCEPTION :
            // Cancelled tasks, network exceptions, connect failures and client protocol errors all
            // show the same connection-error hint.
            case ERROR_CANCEL_TASK :
            case ERROR_CONNECT :
            case ERROR_CLIENTPROTOCOL :
                BaseUtil.showToastHint(activity, ERROR_HINT_CONNECT);
                break;
            case RESPONSE_SERVER_NULL:// 服务器返回结果为空
                BaseUtil.showToastHint(activity, ERROR_HINT_SERVER_NULL);
                break;
            default :
                // An unknown code leaves the UI untouched.
                isHad = false;
                break;
        }
        return isHad;
    }
}
