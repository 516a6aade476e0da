package so.talktalk.android.softclient.framework.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import so.talktalk.android.softclient.framework.loadserver.BaseLoadTask;

/**
 * Files: the downloaded update apk (kept in the app's files folder) and saved pictures.
 */
public class BaseFileUtil {

	/**
	 * Downloads url into the files folder under getFileName(url), readable by the installer.
	 * Returns BaseLoadTask.OK, or ERROR_NTERRUPTERVICE when the download fails.
	 */
	public static int receiveApkData(String url, Context context) {
		// The name comes only from the url's last segment, so a later download with the same file
		// name replaces this one.
		File file = new File(context.getFilesDir(), getFileName(url));
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(file);
			Utils.CopyStream(is, os);
			os.close();
			is.close();
			// Passing false for ownerOnly makes the file readable by everyone. The installer runs
			// outside this app and must be able to read it.
			file.setReadable(true, false);
			return BaseLoadTask.OK;
		} catch (Exception e) {
			// A partly written apk is removed, so setupApk is never pointed at a truncated file.
			file.delete();
			return BaseLoadTask.ERROR_NTERRUPTERVICE;
		}
	}

	/**
	 * The last path segment of url, e.g. "tt.apk" for "http://host/app/tt.apk".
	 */
	public static String getFileName(String url) {
		// Without "/", lastIndexOf gives -1 and the whole url is returned. A url ending in "/"
		// gives "".
		return url.substring(url.lastIndexOf("/") + 1);
	}

	/**
	 * Opens the package installer on a file that receiveApkData saved.
	 */
	public static void setupApk(String fileName, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(context.getFilesDir(), fileName)),
				"application/vnd.android.package-archive");
		// NEW_TASK lets this be started from a Context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void makeFileByBitmap_changeQuality(Bitmap _data, String path, String fileName,int quality)
	{
	    String newFilePath = path+fileName;
	    File myCaptureFile = new File(newFilePath);
	    try
	        {
	            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
	            // Failures below are only printed, so the caller gets no signal that the file was
	            // not written.
	            _data.compress(Bitmap.CompressFormat.JPEG, quality, bos);
	            bos.flush();
	            bos.close();
	            System.out.println("makeFileOK::" + newFilePath+"::size::"+myCaptureFile.length());
	        }
	        catch(Exception e)
	        {
	            System.out.println("makeFileError::" + newFilePath);
	        }
	}
}
