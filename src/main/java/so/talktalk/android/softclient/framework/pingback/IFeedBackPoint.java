/*
 * Queues pingback events in a static list and starts an upload after every fifth one. Each
 * overload records the key, the current time in milliseconds, and success and size as text, using
 * "null" when they are not given. It appends the record and then checks the count. When the size
 * is a nonzero multiple of five, it starts a thread running IHttpCore with the shared instance as
 * the list source, and that upload clears the same list afterwards.
 */
package so.talktalk.android.softclient.framework.pingback;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class IFeedBackPoint implements PingBackStoreListener {
	
	/**
	 * Single instance handed to IHttpCore so that the upload reads mList through
	 * getCollectionList.
	 */
	static IFeedBackPoint pingBackObject = new IFeedBackPoint();
	
	public static List<PingBackStoreSimple> mList = new ArrayList<PingBackStoreSimple>();
		   
	public static void pingback(Context context,String key){
		PingBackStoreSimple pingBack = new PingBackStoreSimple();
		pingBack.mKey = key;
		pingBack.mAt =  String.valueOf(System.currentTimeMillis());
		pingBack.mSuccess = "null";
		pingBack.mSize = "null";
		mList.add(pingBack);
		startPingBackMethod(context);
	 }
   
   
	@Override
	public List<PingBackStoreSimple> getCollectionList() {
		return  mList;
    }
	

	private static boolean isCheckSendTime(List<PingBackStoreSimple> mList){
		
		// Sizes 5 or 10 give true, while 0 or 7 give false; because each upload clears the list,
		// it normally fires at the fifth event.
		return mList == null || mList.size() == 0 ? false :  (mList.size() % 5  == 0) ? true:false;
		
	}
	
	
	private static void startPingBackMethod(Context context) {
		if (isCheckSendTime(mList)) {
			new Thread(new IHttpCore(context, pingBackObject)).start();
		}
	}
	
	
	public static void pingback(Context context,String key, int success){
		PingBackStoreSimple pingBack = new PingBackStoreSimple();
		pingBack.mKey = key;
		pingBack.mAt =  String.valueOf(System.currentTimeMillis());
		pingBack.mSuccess = String.valueOf(success);
		pingBack.mSize = "null";
		mList.add(pingBack);
		startPingBackMethod(context);
	 }
	
	public static void pingback(Context context,String key, int success,int size){
		PingBackStoreSimple pingBack = new PingBackStoreSimple();
		pingBack.mKey = key;
		pingBack.mAt =  String.valueOf(System.currentTimeMillis());
		pingBack.mSuccess = String.valueOf(success);
		pingBack.mSize =String.valueOf(size);
		mList.add(pingBack);
		startPingBackMethod(context);
	}
	

	 static class PingBackStoreSimple {
	     
	     String mKey;
	     
	     String mAt;
	     
	     String  mSuccess;
	     
	     String  mSize;
	     
	 }

}
