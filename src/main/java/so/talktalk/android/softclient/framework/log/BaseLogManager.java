/*
 * Appends timestamped lines to text files on external storage, one file per severity, under a log
 * folder whose path is fixed when the class loads. The instance methods v, d, i, w and e compare
 * the constant LOGLEVEL with their own threshold. When it passes, they call the public
 * four-argument logToFile with the matching file name. Each write opens the file in append mode,
 * writes one line and closes it. IO failures are printed and swallowed, so callers never learn
 * that a line was lost.
 */
package so.talktalk.android.softclient.framework.log;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class BaseLogManager {

    private final static int LOGLEVEL_VERBOSE = 5;// 打印所有日志

    private final static int LOGLEVEL_DEBUG = 4;// 打印debug\info\warn\error日志

    private final static int LOGLEVEL_INFO = 3;// 打印info\warn\error日志

    private final static int LOGLEVEL_WARN = 2;// 打印warn\error日志

    private final static int LOGLEVEL_ERROR = 1;// 打印error日志

    private final static int LOGLEVEL_OFF = 0;// 不打印日志

    /**
     * Higher means more output: with LOGLEVEL_WARN (2), only w and e pass, because 2 >= 2 and 2 >=
     * 1 hold while 2 >= 3 fails.
     */
    private static final int LOGLEVEL = LOGLEVEL_VERBOSE;// 日志级别


    /**
     * The Folder_* paths below are built from this value during class initialization, so
     * reassigning it later does not move any of them.
     */
    public static String applicationName = "Framework";

    public final static String FILE_LOG_VERBOSE = "log_verbose";// 日志文件名

    public final static String FILE_LOG_DEBUG = "log_debug";// 日志文件名

    public final static String FILE_LOG_INFO = "log_info";// 日志文件名

    public final static String FILE_LOG_WARN = "log_warn";// 日志文件名

    public final static String FILE_LOG_ERROR = "log_error";// 日志文件名

    public final static String FILE_LOG = "log";// 文件夹类型

    public final static String FILE_PHOTO = "photo";// 文件夹类型

    public final static String FILE_AUDIO = "audio";// 文件夹类型

    public final static String FILE_DATA = "data";// 文件夹类型

    public final static String FILE_NET = "net";// 文件夹类型

    public final static String FILE_FILE = "flie";// 文件夹类型
    
    public final static String Folder_tag = "/";// 文件夹分隔符

    /**
     * Gives "/Framework/log" with the default name; logToFile appends it to the external storage
     * root.
     */
    public final static String Folder_log = Folder_tag + applicationName + "/" + FILE_LOG;// 路径

    public final static String Folder_photo = Folder_tag + applicationName + "/" + FILE_PHOTO;// 路径

    public final static String Folder_audio = Folder_tag + applicationName + "/" + FILE_AUDIO;// 路径

    public final static String Folder_data = Folder_tag + applicationName + "/" + FILE_DATA;// 路径

    public final static String Folder_net = Folder_tag + applicationName + "/" + FILE_NET;// 路径

    public final static String Folder_file = Folder_tag + applicationName + "/" + FILE_FILE;// 路径

    /**
     * @param logContent  日志内容
     * @param folderType  所存储的文件夹路径
     * @param fileName    所保存的文件名
     */
    private static void logToFile(String logContent, String folderType,
            String fileName) {

        // Nothing here creates the folder, so it must already exist; otherwise FileWriter throws
        // and the line is dropped in the catch.
        File file = new File(Environment.getExternalStorageDirectory() + folderType, fileName + ".txt");

        // Line format is the Date's toString, a tab, the content, a tab and a newline.
        logContent = (new Date()) + "\t" + logContent + "\t\n";

        try {
            // The true flag appends, so earlier lines are kept and the file grows with each call.
            FileWriter fWriter = new FileWriter(file, true);
            fWriter.write(logContent);
            fWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param TAG         输出日志的类名(tag)
     * @param logContent  日志内容
     * @param folderType  所存储的文件夹路径
     * @param fileName    所保存的文件名
     */
    public static void logToFile(String TAG, String logContent, String folderType, String fileName) {

        Log.i("BaseLogManager","logToFile" + folderType + fileName);
        File file = new File(Environment.getExternalStorageDirectory() + folderType, fileName + ".txt");
        // Reports 0 when the file does not exist yet, which shows whether this call will create
        // it.
        Log.i("BaseLogManager", "file.length()::"+file.length());
        if (file!=null) {
            // Same format as the private overload, with the tag placed between the timestamp and
            // the content.
            logContent = (new Date()) + "\t" + TAG + "\t" + logContent + "\t\n";
            try {
                FileWriter fWriter = new FileWriter(file, true);
                fWriter.write(logContent);
                fWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void v(String TAG, String content){
        if (LOGLEVEL >= LOGLEVEL_VERBOSE) {
            // Goes to log_verbose.txt, for example "<storage>/Framework/log/log_verbose.txt".
            logToFile(TAG, content, Folder_log, FILE_LOG_VERBOSE);
        }
    }

    public void d(String TAG, String content){
        if (LOGLEVEL >= LOGLEVEL_DEBUG) {
            logToFile(TAG, content, Folder_log, FILE_LOG_DEBUG);
        }
    }

    public void i(String TAG, String content){
        if (LOGLEVEL >= LOGLEVEL_INFO) {
            logToFile(TAG, content, Folder_log, FILE_LOG_INFO);
        }
    }

    public void w(String TAG, String content){
        if (LOGLEVEL >= LOGLEVEL_WARN) {
            logToFile(TAG, content, Folder_log, FILE_LOG_WARN);
        }
    }

    public void e(String TAG, String content){
        if (LOGLEVEL >= LOGLEVEL_ERROR) {
            logToFile(TAG, content, Folder_log, FILE_LOG_ERROR);
        }
    }
}
