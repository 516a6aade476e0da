/*
 * Callbacks for uploading a voice clip: start, file rename, database insert and finish, keyed by
 * list position.
 */
package so.talktalk.android.softclient.talktalk.task;

import so.talktalk.android.softclient.talktalk.session.SessionImageAndText;

public interface UploadAMRListener {

	void onPreUploadAMR(int position);

	void onAfterRename(String oldAMRPath, String newAMRPath);

	void onAfterInsertDB(SessionImageAndText sessionImageAndText, int position);

	void onAfterUploadAMR(int position);
}
