/*
 * Lets a screen mark the voice row at a position as downloading, then finished.
 */
package so.talktalk.android.softclient.talktalk.task;

/**
 *         类说明：语音下载进度监听器
 */
public interface DownloadAMRListener {
	public void onPreDownloadAMR(int position); // 正在下载语音

	public void onAfterDownloadAMR(int position); // 下载完语音后
}
