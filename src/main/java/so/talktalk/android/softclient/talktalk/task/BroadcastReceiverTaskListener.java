/*
 * Callbacks from BroadcastReceiverTask: onPreReceiver runs on the UI thread, the three onAfter
 * methods on its background thread.
 */
package so.talktalk.android.softclient.talktalk.task;

import so.talktalk.android.softclient.talktalk.session.SessionImageAndText;

public interface BroadcastReceiverTaskListener {
	public void onPreReceiver(); // 在广播接收器接收数据前执行
	public void onAfterReceiverAddMSG(SessionImageAndText sessionImageAndTextNewMSG); // 当前会话，加入最新一行的消息
	public void onAfterReceiverNotEqualsSessionID(); // 消息数据更新后
	public void onAfterReceiverEqualsSessionID(); // 当前会话，已读消息状态更新后
}
