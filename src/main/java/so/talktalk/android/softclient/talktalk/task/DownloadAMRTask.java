/*
 * Downloads one voice file by name into ConfigManager.AUDIO_PATH on a background thread, sending
 * the token and user id as query parameters. When built with a listener and a list position, the
 * listener is told before the download and after it ends, whether it succeeded or not. The
 * no-argument form runs without callbacks.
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

import so.talktalk.android.softclient.talktalk.config.ConfigManager;

/**
 *         类说明：下载语音文件
 */
public class DownloadAMRTask extends AsyncTask<String, Integer, String> {
	private String TAG = "DownloadAMRTask";
	private int position = 0;
	DownloadAMRListener downloadAMRListener;
	/**
	 * True only when built with a listener; the no-argument constructor clears it so both
	 * callbacks are skipped.
	 */
	private boolean controlAnim = true;

	public DownloadAMRTask() {
		this.controlAnim = false;
	}
	public DownloadAMRTask(DownloadAMRListener downloadAMRListener,int position) {
		this.downloadAMRListener = downloadAMRListener;
		this.position = position;
	}

	@Override
	protected void onPreExecute() {
		if (controlAnim) {
			downloadAMRListener.onPreDownloadAMR(position);
		}
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		String result = "OK";
		// Parameters are file name, token and user id, in that order.
		String fileName = params[0];   
		String strToken = params[1];
		String strUserId = params[2];
		String amrurl = "http://api.chatapp.example/a/app/talkbox/download?fileName="
				+ fileName + "&token=" + strToken + "&userId=" + strUserId;
		Log.d(TAG, "下载音频文件：" + fileName);
		// 正在写入的文件，下载中断时删除
		File part = null;
		try {
			File target = new File(ConfigManager.AUDIO_PATH + fileName);
			// Names that resolve outside the audio folder, such as ones climbing out with "..",
			// are refused before any network request.
			if (!isInsideFolder(ConfigManager.AUDIO_PATH, target)) {
				throw new IOException("invalid file name: " + fileName);
			}
			URL url = new URL(amrurl);
			URLConnection conexion = url.openConnection();
			conexion.connect();
			InputStream input = new BufferedInputStream(url.openStream());
			OutputStream output = new FileOutputStream(target);
			// Marks the file for deletion if copying fails; cleared once the output is closed so a
			// finished file survives a later failure.
			part = target;
			byte data[] = new byte[1024];
			long total = 0;
			int count;
			while ((count = input.read(data)) != -1) {
				total += count;
				output.write(data, 0, count);
			}
			output.flush();
			output.close();
			part = null;
			input.close();
			Log.d(TAG, "该音频文件下载成功，文件名：" + fileName);
		} catch (Exception e) {
			// Failure is reported as "NO"; onPostExecute does not read the value.
			result = "NO";
			// 删除下载中断留下的不完整文件，下次重新下载
			if (part != null) {
				part.delete();
			}
			Log.d(TAG, "该音频文件下载失败，文件名：" + fileName);
		}
		return result;
	}

	/**
	 * Compares canonical paths, appending a separator to the base so a sibling folder such as
	 * /data/audio2 does not pass for /data/audio. For example /data/audio/../x.amr canonicalises
	 * to /data/x.amr and returns false.
	 */
	private static boolean isInsideFolder(String basePath, File target)
			throws IOException {
		String base = new File(basePath).getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return target.getCanonicalPath().startsWith(base);
	}

	@Override
	protected void onPostExecute(String result) {
		// 下载失败时也通知监听器，结束下载中的状态
		if (controlAnim) {
			downloadAMRListener.onAfterDownloadAMR(position);
		}
		
		super.onPostExecute(result);
	}
}
