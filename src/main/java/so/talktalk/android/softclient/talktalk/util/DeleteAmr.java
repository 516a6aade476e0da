/*
 * Deletes, off the UI thread, every existing file collected in ActivityTools' shared file list,
 * then empties that list so the same files are not handled again.
 */
package so.talktalk.android.softclient.talktalk.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class DeleteAmr extends AsyncTask<Void, Void, Void> {
	String TAG = "DeleteAmr";

	@Override
	protected Void doInBackground(Void... params) {
		ArrayList<File> files = ActivityTools.getList();
		for (File file : files) {
				if(file.exists()){
					file.delete();
					Log.v(TAG, "删除本地文件: "+file.getAbsolutePath());
				}
		}
		// Called after the loop so that every collected file, present or not, leaves the list.
		ActivityTools.cleanFileList();
		
		return null;
	}

}
