/*
 * A ContentObserver whose callbacks are dispatched on the given Handler. It keeps a Context and a
 * column projection and logs its creation, while onChange and deliverSelfNotifications simply
 * defer to the base class.
 */
package so.talktalk.android.softclient.framework.util;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

/**
 * 短信内容观察者
 */
public class SmsObserver extends ContentObserver {
	private Context mContext;
	private static final String[] SMS_PROJECTION = new String[] {
		"address", // 0 address
		"person", // 1 person
		"date", // 2 date
		"type", // 3 type
		"body" }; // 4 body
	
	public SmsObserver(Context c, Handler handler) {
		super(handler);
		mContext = c;
		Log.i("Kai-SmsObserver", "My Oberver on create");
	}

	@Override
	public boolean deliverSelfNotifications() {
		return super.deliverSelfNotifications();
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		
	}
}
