/*
 * Holds the folder and file-name constants for app storage. logFile appends one line, the content
 * plus the current time, to a text file in the log folder on external storage. Any write failure
 * is silently ignored.
 */
package so.talktalk.android.softclient.talktalk.util;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;

public class FileService {
	private static final String tag="FileService";
	public static FileService fileService;
	public static final String Folder_tag = "/";
	public static final String Folder_file = "/TalkTalk/file";
	public static final String Folder_audio = "/TalkTalk/audio";
	public static final String Folder_photo = "/TalkTalk/photo";
	public static final String Folder_data = "/TalkTalk/data";
	public static final String Folder_log = "/TalkTalk/log";
	public static final String Folder_net = "/TalkTalk/net";
	
	public static final String File_file = "flie";
	public static final String File_audio = "audio";
	public static final String File_photo = "photo";
	public static final String File_data = "data";
	public static final String File_log = "log";
	public static final String File_net = "net";
	
	public static final String LogFileName = "MeetLog";
	public static FileService getInstence()
	{
	// Each call creates a new instance and replaces the shared field.
	fileService=new FileService();
	return fileService;
	}
	public static void logFile(String content,String fileName) {
		try {
			
			File file = new File(android.os.Environment
					.getExternalStorageDirectory() + Folder_log , fileName+ ".txt");
			// true opens the file in append mode, so earlier entries are kept.
			FileWriter fWriter = new FileWriter(file, true);
			fWriter.write(content + "  " + new Date() + "\t\n");
			fWriter.close();
		} catch (Exception e) {
			// 写日志失败时忽略
		}
	}
}
