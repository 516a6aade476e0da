/*
 * Broadcast receiver that pulls the "msg" string extra from each received intent and passes it to
 * the callback given at construction, ignoring what the callback returns.
 */
package so.talktalk.android.softclient.framework.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 广播接收者
 */
public class BaseReceiver extends BroadcastReceiver {

	BaseCheckConnectInterface mConnectResult;

	public BaseReceiver(BaseCheckConnectInterface cr) {
		this.mConnectResult = cr;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String res = intent.getStringExtra("msg");
		mConnectResult.CheckConnectResult(res);
		System.out.println("BaseReceiver 数据已经到达接收监听器...");
	}
}
