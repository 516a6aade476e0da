package so.talktalk.android.softclient.framework.db;

/**
 * Minimal open and close contract for a database holder.
 */
public interface BaseDBOperator {

	/**
	 * determine the database whether open
	 * 
	 * @return true if opened
	 */
	public boolean ifOpen();
	
	/**
	 * close database
	 */
	public void close();

}
