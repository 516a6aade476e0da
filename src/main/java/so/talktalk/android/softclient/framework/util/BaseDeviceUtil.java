/*
 * Reports whether external storage is mounted for reading and writing.
 */
package so.talktalk.android.softclient.framework.util;

import android.os.Environment;

public class BaseDeviceUtil
{
    /**
     * 检测设备是否存在sdcard的工具方法
     */
    public static boolean checkSDCardExit()
    {
        boolean isExit = false;
        // Only MEDIA_MOUNTED counts; read-only, shared or removed storage returns false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            isExit = true;
        }
        else
        {
            isExit = false;
        }
        return isExit;
    }
}
