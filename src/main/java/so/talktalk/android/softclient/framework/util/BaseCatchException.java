package so.talktalk.android.softclient.framework.util;

import android.content.Context;

public class BaseCatchException
{
    // 处理各自异常
    public final static int HTTP_ERROR                = 99;
    public final static int RESPONSE_NOTFOUND         = 404;
    public final static int RESPONSE_TIMEOUT          = 408;
    public final static int RESPONSE_URLOVERlENGTH    = 414;
    public final static int RESPONSE_SETVERERROR      = 500;
    public final static int RESPONSE_GWERROR          = 502;
    public final static int RESPONSE_PARAMETERS       = 504;
    public final static int RESPONSE_UNKNOWN          = 800;
    public final static int STATE_NETWORK_UNKNOWN     = 10;
    public static final int RESPONSE_SERVER_NULL = 8000;
    public static final int         ERROR_WITHOUTNET  = -6;
    public static final int         ERROR_EXCEPTION1  = -1;
    public static final int         ERROR_EXCEPTION2  = -2;
    public static final int         ERROR_EXCEPTION3  = -3;
    public static final int         ERROR_EXCEPTION4  = -4;
    public static final int         ERROR_EXCEPTION5  = -5;
    public static final String      ERROR_HINT1       = "请求服务器不可达！";
    public static final String      ERROR_HINT2       = "请求超时，请稍后重试！";
    public static final String      ERROR_HINT3       = "请求参数过长！";
    public static final String      ERROR_HINT4       = "服务器内部错误，无法完成请求！";
    public static final String      ERROR_HINT5       = "网关错误，服务器无响应！";
    public static final String      ERROR_HINT6       = "参数格式错误";
    public static final String      ERROR_HINT7       = "设备无可用网络，请开启网络服务后重试！";
    public static final String      ERROR_HINT8       = "网络未知错误，请稍后重试！";
    public static final String      ERROR_HINT9       = "网络异常，无法连接服务器！";
    public static final String      ERROR_HINT10      = "服务器异常，返回结果为空！";
    public static final String      ERROR_HINT11      = "网络连接错误,请稍后再试!";
    public static final String      ERROR_HINT12      = "服务器连接异常,请稍后再试!";
    	
    public static boolean showConnectErrorHint(int responseState, Context activity)
    {
        boolean isHad = true;
        switch (responseState)
        {
            case RESPONSE_TIMEOUT :
                BaseUtil.showToastHint(activity, ERROR_HINT2);
                break;
            case RESPONSE_URLOVERlENGTH :
                BaseUtil.showToastHint(activity, ERROR_HINT3);
                break;
            case RESPONSE_GWERROR :
                BaseUtil.showToastHint(activity, ERROR_HINT5);
                break;
            case RESPONSE_SETVERERROR :
                BaseUtil.showToastHint(activity, ERROR_HINT4);
                break;
            case RESPONSE_NOTFOUND :
                BaseUtil.showToastHint(activity, ERROR_HINT1);
                break;
            case RESPONSE_PARAMETERS :
                BaseUtil.showToastHint(activity, ERROR_HINT6);
                break;
            case RESPONSE_UNKNOWN :
                BaseUtil.showToastHint(activity, ERROR_HINT8);
                break;
            case HTTP_ERROR :
                BaseUtil.showToastHint(activity, ERROR_HINT9);
                break;
            case STATE_NETWORK_UNKNOWN :
                BaseUtil.showToastHint(activity, ERROR_HINT7);
                break;
            case ERROR_WITHOUTNET :
                BaseUtil.showToastHint(activity, ERROR_HINT7);
                break;
            case ERROR_EXCEPTION3 :
                BaseUtil.showToastHint(activity, ERROR_HINT12);
            case ERROR_EXCEPTION5 :
            case ERROR_EXCEPTION4 :
            case ERROR_EXCEPTION2 :
            case ERROR_EXCEPTION1 :
                BaseUtil.showToastHint(activity, ERROR_HINT11);
                break;
            case RESPONSE_SERVER_NULL:// 服务器返回结果为空
                BaseUtil.showToastHint(activity, ERROR_HINT10);
                break;
            default :
                isHad = false;
                break;
        }
        return isHad;
    }
}
