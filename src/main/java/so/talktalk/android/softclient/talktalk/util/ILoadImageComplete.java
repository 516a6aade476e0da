/*
 * IHttpImageCache calls this with the loaded bitmap, which may be null.
 */
package so.talktalk.android.softclient.talktalk.util;

import android.graphics.Bitmap;

public interface ILoadImageComplete {

	void LoadComplete(Bitmap bitmap);

}
