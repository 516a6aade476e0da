/*
 * Declares one no-argument callback, loadComplete, for implementers.
 */
package so.talktalk.android.softclient.talktalk.util;

public interface isLoadDataListener {
	public void loadComplete();
}
