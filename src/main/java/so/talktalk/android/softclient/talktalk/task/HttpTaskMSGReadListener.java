/*
 * Callbacks around a read-receipt task, given the list row view and its position.
 */
package so.talktalk.android.softclient.talktalk.task;

import android.view.View;

public interface HttpTaskMSGReadListener {
	void onPreSendRead(View itemView, int position);
	void onAfterSendRead(int position);
}
