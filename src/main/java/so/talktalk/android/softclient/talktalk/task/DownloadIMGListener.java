/*
 * Progress callbacks for DownloadIMGTask, which reports each newly written image.
 */
package so.talktalk.android.softclient.talktalk.task;

/**
 *         类说明：图片下载进度监听器
 */
public interface DownloadIMGListener {
	public void onPreDownloadIMG();
	public void onAfterDownloadIMG();
}
