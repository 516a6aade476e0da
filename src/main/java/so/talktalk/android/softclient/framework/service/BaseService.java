/*
 * Android service that reports each of its lifecycle callbacks by logging the callback name and
 * broadcasting it as the "msg" extra, the same key BaseReceiver reads. Binding returns the one
 * ServiceBinder created with the service instance. Both the service and its binder answer
 * CheckConnectResult by returning the argument unchanged.
 */
package so.talktalk.android.softclient.framework.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class BaseService extends Service implements BaseCheckConnectInterface {

	private ServiceBinder serviceBinder = new ServiceBinder();

	@Override
	public IBinder onBind(Intent intent) {
		Log.d("MyDebug", "onBind");
		sendMsg("onBind");
		// The field is created once per service, so every bind returns the same binder object.
		return serviceBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("MyDebug", "onCreate");
		sendMsg("onCreate");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("MyDebug", "onDestroy");
		sendMsg("onDestroy");
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		Log.d("MyDebug", "onRebind");
		sendMsg("onRebind");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.d("MyDebug", "onStart");
		sendMsg("onStart");
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.d("MyDebug", "onUnbind");
		sendMsg("onUnbind");
		return super.onUnbind(intent);
	}

	/**
	 * Sends the text under the action so.talktalk.checkconnect.service.msg; a BaseReceiver
	 * registered for that action would hand the text to its callback.
	 */
	private void sendMsg(String sms) {
		Intent intent = new Intent("so.talktalk.checkconnect.service.msg");
		intent.putExtra("msg", sms);
		sendBroadcast(intent);
	}

	@Override
	public String CheckConnectResult(String res) { 
		return res;
	}

	public class ServiceBinder extends Binder implements BaseCheckConnectInterface {

		@Override
		public String CheckConnectResult(String res) {
			return res;
		}
		
	}
}
