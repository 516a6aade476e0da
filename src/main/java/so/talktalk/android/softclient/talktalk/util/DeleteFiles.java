package so.talktalk.android.softclient.talktalk.util;

import java.io.File;

public class DeleteFiles {

	/**
	 * Deletes file; a folder with everything in it.
	 */
	public static void DelFile(File file) {
		// listFiles gives null for a plain file or an unreadable folder, which ends the recursion.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				DelFile(child);
			}
		}
		// Children are removed first because a folder deletes only when empty. The result of
		// delete is ignored.
		file.delete();
	}
}
