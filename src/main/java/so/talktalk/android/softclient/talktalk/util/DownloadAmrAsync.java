/*
 * Downloads missing audio files for a session list on a background thread. params[0] is the
 * session row list and params[1] a Context. The token and user id come from the login database.
 * Rows are walked from last to first, skipping Date and Title rows and any file already in the
 * audio folder, and each download is written there. Progress is published as percent text. The
 * first failure stops the batch, deletes the partly written file and appends a line to the log
 * file.
 */
package so.talktalk.android.softclient.talktalk.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import so.talktalk.android.softclient.framework.util.BaseFileUtil;
import so.talktalk.android.softclient.login.db.DBFactoryLogin;
import so.talktalk.android.softclient.login.db.DBOperatorInterfaceLogin;
import so.talktalk.android.softclient.login.entitiy.RegisterEntity;
import so.talktalk.android.softclient.talktalk.session.SessionImageAndText;

public class DownloadAmrAsync extends AsyncTask<Object, String, String> {


	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Object... params) {
		String fileName = "";
		// The list is expected at params[0] and the Context at params[1].
		Context mContext = ((Context)params[1]);
		// 从sqlite数据库读取注册信息
		DBOperatorInterfaceLogin mDb = DBFactoryLogin
				.NewDbOperator(mContext);
		// Registration info read once per run; its token and id are appended to every download.
		RegisterEntity registEntity = mDb.readRegisterInfos();
		String strToken = registEntity.getToken();
		String strUserId = String.valueOf(registEntity.getId());
		mDb.close();
		List<SessionImageAndText> listAmr = new ArrayList<SessionImageAndText>();
			listAmr=(List<SessionImageAndText>) params[0];
		if(listAmr.size()!=0){
		Log.d("AMR", "listAmr.size():"+listAmr.size());
		// 正在写入的文件，下载中断时删除
		File part = null;
		try {
			// 跳过Title,Date项
			for (int m = listAmr.size(); m >0; m--) {
				if (listAmr.get(m-1).getId().equals("Date")
						|| listAmr.get(m-1).getId().equals("Title")) {
					
				} else {
					// 本地文件名取地址最后一个“/”之后的部分
					fileName = BaseFileUtil.getFileName(listAmr.get(m-1).getAmrUrl());
					// Target folder for the written file; the existing-file check looks in the
					// same folder under the external storage root.
					File audioDir = new File("/sdcard/TalkTalk/audio");
					File target = new File(audioDir, fileName);
					// Skips names that would resolve outside the audio folder, for example ones
					// containing "..".
					if (!isInside(audioDir, target)) {
						continue;
					}
					if(!checkfiles(new File(Environment.getExternalStorageDirectory()+ "/TalkTalk/audio"),fileName)){
						Log.d("Session","下载"+ listAmr.get(m-1).getAmrUrl());
						Log.d("http","TOKEN_________DownloadAmr_______-"+(strToken == null || strToken.equals("") ? strToken : "***"));
						 // Token and user id are joined with "&", so the row's address is assumed
						 // to already carry a query string.
						 URL url = new URL(listAmr.get(m-1).getAmrUrl()+"&token="+strToken+"&userId="+strUserId);
					      URLConnection conexion = url.openConnection();
					      conexion.connect();
					      // this will be useful so that you can show a tipical 0-100% progress bar
					      int lenghtOfFile = conexion.getContentLength();
					      // download the file
					      InputStream input = new BufferedInputStream(url.openStream());
					      OutputStream output = new FileOutputStream(target);
					      // Marked as partial so the catch block can delete it if the copy fails.
					      part = target;
					      byte data[] = new byte[1024];
					      long total = 0;
					      int count;
					      while ((count = input.read(data)) != -1) {
					          total += count;
					          // publishing the progress....
					          if (lenghtOfFile > 0)
					              publishProgress(""+(int)((total*100)/lenghtOfFile));
					          output.write(data, 0, count);
					      }
					      output.flush();
					      output.close();
					      // Cleared after close so a finished file is never deleted by a later
					      // failure.
					      part = null;
					      input.close();
					}
				}
			}
		} catch (Exception e1) {
			// 删除下载中断留下的不完整文件，下次重新下载
			if (part != null) {
				part.delete();
			}
			FileService.logFile("DownloadAmrAsync: 下载音频失败！：", "log");
		}
		
		}
		// The name of the last row processed, which is the earliest non-separator row in the list,
		// or "" if none was reached.
		return fileName;
	}
	private static boolean isInside(File dir, File file) {
		try {
			// Canonical paths resolve ".." and links; the trailing separator stops a sibling
			// folder with the same prefix from matching.
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	private boolean checkfiles(File filePath,String fileName) {
		boolean hasfile = false;
		File[] files = filePath.listFiles();// 读取
		for (int i = 0; i < files.length; i++) {
			// Each listed name is lower-cased before it is compared with fileName.
			String fileNames = files[i].getName().toLowerCase().toString();
			if (fileNames.equals(fileName)) {
				Log.d("Session","------------------该音频文件已经存在");
				return hasfile = true;
			}
		}
		return hasfile;
	}

}
