/*
 * Declares the open check and close that a database handle offers.
 */
package so.talktalk.android.softclient.talktalk.db;

public interface BaseDBOperator {
	// 查询是否已打开
	public boolean ifOpen();

	public void close();

}
