/*
 * Supplies the pending pingback records that IHttpCore encodes and uploads.
 */
package so.talktalk.android.softclient.framework.pingback;

import java.util.List;

public interface PingBackStoreListener {
	
	List<IFeedBackPoint.PingBackStoreSimple> getCollectionList();

}
