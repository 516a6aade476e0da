/*
 * Callbacks that report progress text, completion of a task by position, server start, and a
 * supplied parameter string.
 */
package so.talktalk.android.softclient.talktalk.login;

/**
 * 下载的监听接口
 *
 */
public interface ProcessListener {
	/**
	 * 更新界面进度
	 */
	public void setProcessText(String process);
	public void taskComplete(int position);
	public void startServer();
	String setParameters();
}
