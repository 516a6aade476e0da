package so.talktalk.android.softclient.framework.listener;

import so.talktalk.android.softclient.framework.entity.BaseEntity;

/**
 * Receives progress and completion callbacks of an http request.
 */
public interface BaseHttpObserverListener {

    /**
	 * Called when the task has finished its job.
	 * @param result
	 *            the parsed result
	 */
    void taskComplete(BaseEntity result);

    /**
	 * Update progress by http request
	 * @param text
	 *            progress text info
	 */

    void setProcessText(String text);

}
