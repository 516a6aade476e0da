/*
 * Downloads a batch of image files by name into ConfigManager.PHOTO_PATH on one background thread.
 * Each name is first looked up in the folder, and only missing ones are fetched, with resolution,
 * token and user id in the request. A failed file is logged and the batch moves on. The listener
 * hears about each file actually written.
 */
package so.talktalk.android.softclient.talktalk.task;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import so.talktalk.android.softclient.talktalk.config.ConfigManager;

/**
 * 批量图片下载
 */
public class DownloadIMGTask extends AsyncTask<Object, String, String> {
	private String TAG = "DownloadIMGAsync";
	private DownloadIMGListener downloadIMGListener;

	public DownloadIMGTask(DownloadIMGListener downloadIMGListener) {
		this.downloadIMGListener = downloadIMGListener;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	protected String doInBackground(Object... paramas) {
		// 需下载图片的URL
		List<String> listIMG = (List<String>) paramas[0];
		String intResolution = "" + paramas[1];
		String strToken = "" + paramas[2];
		String strUserId = "" + paramas[3];
		// A null or empty list returns at once without contacting the server.
		if (listIMG == null || listIMG.size() == 0) {
			return "";
		}
		for (int i = 0; i < listIMG.size(); i++) {
			// 正在写入的文件，下载中断时删除
			File part = null;
			try {
				String fileName = listIMG.get(i);
				boolean isfile = checkfiles(new File(ConfigManager.PHOTO_PATH),
						fileName);
				// 根据url下载图片
				// 文件已经存在，跳过
				if (!isfile) {
					File target = new File(ConfigManager.PHOTO_PATH + fileName);
					// Refuses names that resolve outside the photo folder before any request is
					// made.
					if (!isInsideFolder(ConfigManager.PHOTO_PATH, target)) {
						throw new IOException("invalid file name: " + fileName);
					}
					Log.d(TAG,
							"下载图片链接为：http://api.chatapp.example/a/app/talkbox/download?fileName="
									+ fileName
									+ "&resolution="
									+ intResolution
									+ "&userId=" + strUserId);
					URL url = new URL(
							"http://api.chatapp.example/a/app/talkbox/download?fileName="
									+ fileName + "&resolution="
									+ intResolution + "&token=" + strToken
									+ "&userId=" + strUserId);
					URLConnection conexion = url.openConnection();
					conexion.connect();
					// this will be useful so that you can show a tipical 0-100%
					// progress bar
					int lenghtOfFile = conexion.getContentLength();

					// download the file
					InputStream input = new BufferedInputStream(url.openStream());
					OutputStream output = new FileOutputStream(target);
					// Marks the file for deletion if the copy fails; cleared after close so a
					// finished image is kept.
					part = target;

					byte data[] = new byte[1024];
					long total = 0;
					int count;
					// Progress is the percentage of the reported content length: 512 of 2048 bytes
					// gives "25".
					while ((count = input.read(data)) != -1) {
						total += count;
						// publishing the progress....
						publishProgress("" + (int) ((total * 100) / lenghtOfFile));
						output.write(data, 0, count);
					}
					output.flush();
					output.close();
					part = null;
					input.close();
				} else {
					// An existing file is skipped without a listener callback.
					continue;
				}
			} catch (Exception e) {
				Log.d(TAG, "创建图片文件失败");
				// 删除下载中断留下的不完整文件，下次重新下载
				if (part != null) {
					part.delete();
				}
				// A failed file also gets no callback; the next name is tried.
				continue;
			}
			// Called from the worker thread after each newly written image.
			downloadIMGListener.onAfterDownloadIMG();
		}
		return "";
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
	}

	private static boolean isInsideFolder(String basePath, File target)
			throws IOException {
		// Same canonical-path containment test as in DownloadAMRTask; the appended separator keeps
		// a sibling folder with a longer name from matching.
		String base = new File(basePath).getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return target.getCanonicalPath().startsWith(base);
	}

	// 判断图片文件是否存在
	private boolean checkfiles(File paths, String filename) {
		// Lists the folder and compares each entry's lowercased name with the requested name
		// exactly, returning true on the first match.
		boolean ft = false;
		File[] files = paths.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].getName().toLowerCase().toString().equals(filename)) {
				ft = true;
				Log.d(TAG, "图片文件已经存在");
				return ft;
			}
		}
		return ft;
	}
}
