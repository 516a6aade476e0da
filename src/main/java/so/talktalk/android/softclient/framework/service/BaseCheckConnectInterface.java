/*
 * Callback contract that takes a result string and returns a string.
 */
package so.talktalk.android.softclient.framework.service;

/**
 * 检查网络连接是否联接的接口
 */
public interface BaseCheckConnectInterface {
	public String CheckConnectResult(String res);
}
