/*
 * Callbacks for a recording: before it starts, when it should stop, and when the file and elapsed
 * count are ready.
 */
package so.talktalk.android.softclient.talktalk.task;

import java.io.File;

public interface RecordListener {
	void onPreRecord();

	void onAfterRecord(File file, int seconds);
	
	void onStartRecord();
	
	void onStopRecord();
	
	void onRecording(int second);
}
