/*
 * Shows images in ImageViews without blocking the UI thread. DisplayImage first checks a
 * soft-reference memory cache keyed by image name. On a miss, queuePhoto pushes a request onto a
 * locked stack and starts the single loader thread on first use. The loader takes the newest
 * request first and gets a Drawable through loadImageFromUrl, which tries a file in cacheDir and
 * otherwise downloads the image into that file. Results and the stub image are posted through a
 * Handler, and only if the view's tag still equals the requested key, so a view rebound to another
 * image keeps the newer one.
 */
package so.talktalk.android.softclient.talktalk.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Stack;

import so.talktalk.android.softclient.framework.util.Utils;
import so.talktalk.android.softclient.talktalk.activity.TabMainActivity;
import so.talktalk.tt.R;

public class AsynTaskPhotoLoader {
	
	/**
	 * Soft references let the VM drop drawables under memory pressure; DisplayImage treats a
	 * cleared reference as a miss and queues the image again.
	 */
	private HashMap<String, SoftReference<Drawable>> cache = new HashMap<String, SoftReference<Drawable>>();
	/**
	 * An external "photo" folder when storage is mounted, else the app cache directory; each image
	 * key is used as a file name here.
	 */
	private File cacheDir;
	/**
	 * Bound to the looper of the thread that builds this loader, usually the main thread; every
	 * view update is posted through it.
	 */
	private Handler handler = new Handler();

	Bitmap mBitMap;
	Bitmap mConvertBitmap;
	/**
	 * One worker for the whole loader; queuePhoto starts it the first time it is still in the NEW
	 * state.
	 */
	PhotosLoader photoLoaderThread = new PhotosLoader();
	PhotosQueue photosQueue = new PhotosQueue();
	/**
	 * "b" selects the large default avatar as stub and a different download query.
	 */
	String type = "m";
	Context context;
	/**
	 * Shown for empty keys and failed loads.
	 */
	int stub_id = R.drawable.icon;
	/**
	 * Sent as the resolution parameter of each download.
	 */
	int mp;
	String strUserId = "";
	String strToken = "";

	public AsynTaskPhotoLoader(Context context, int m, String type) {
		photoLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
		this.type = type;
		this.context = context;
		this.mp = m;
		Log.v("DM", "load image : " + m);
		if (type.equals("b")) {
			this.stub_id = R.drawable.avatar_default_large;
		}
		recyleBitmapMemory(this.mBitMap);

		// Find the dir to save cached images
		Log.v("SD", "下载图片判断sd卡................");
		String sdState = android.os.Environment.getExternalStorageState();
		if (sdState.equals(android.os.Environment.MEDIA_MOUNTED)) {
			cacheDir = new File(android.os.Environment
					.getExternalStorageDirectory(), "TalkTalk/photo");
		} else {
			// Used when external storage is not mounted, so cached images then live in app-private
			// storage.
			cacheDir = context.getCacheDir();
		}

		if (!cacheDir.exists())
			cacheDir.mkdirs();

		// Read once here, so a token or user id that changes later is not used by this loader.
		strToken = TabMainActivity.strToken;
		strUserId = TabMainActivity.strUserId;

		// The token is printed only when null or empty; any other value prints as "***".
		System.out.println("strToken=" + (strToken == null || strToken.equals("") ? strToken : "***"));
		System.out.println("strUserId=" + strUserId);

	}

	public void DisplayImage(String url, Activity activity,
			ImageView imageView) {
		Log.i("Load", "url::" + url);
		// The tag is set before any lookup so the loader can later tell whether this view still
		// wants this key.
		imageView.setTag(url);
		if (cache.containsKey(url)) {
			SoftReference<Drawable> soft = cache.get(url);
			Drawable d = soft.get();
			if (d == null) {
				queuePhoto(url, activity, imageView);
			} else
				imageView.setImageDrawable(d);
		} else
			queuePhoto(url, activity, imageView);
	}

	/**
	 * 加载网络图片*
	 */

	private void queuePhoto(String url, Activity activity, ImageView imageView) {
		// Queues a load for the view. The view's older pending requests are dropped first so only
		// its latest key is fetched, and the request is pushed under the stack's lock. notifyAll
		// wakes a loader waiting on the empty stack.
		Log.i("Load", "queuePhoto: " + url);
		// An empty or null key never reaches the loader; the stub is posted instead.
		if (url == null || url.equals("")) {
			handler.post(new Runnable() {
				public void run() {
					imageView.setImageResource(stub_id);
				}
			});
			return;
		}

		photosQueue.Clean(imageView);
		imageView.setTag(url);
		PhotoToLoad p = new PhotoToLoad(url, imageView);
		synchronized (photosQueue.photosToLoad) {
			photosQueue.photosToLoad.push(p);
			photosQueue.photosToLoad.notifyAll();
		}

		// start thread if it's not started yet
		if (photoLoaderThread.getState() == Thread.State.NEW)
			photoLoaderThread.start();
	}

	protected Drawable loadImageFromUrl(String imageUrl) {
		Log.v("Load", "loadImageFromUrl： " + imageUrl);
		Drawable d = null;
		// Keys that are empty, exactly "b_" or ",", or ending in "," are rejected before any file
		// or network access.
		if (imageUrl == null || imageUrl.equals("") || imageUrl.equals("b_")|| imageUrl.equals(",")||imageUrl.endsWith(",")) 
			return null;
		else {
			File f = new File(cacheDir, imageUrl);
			// Rejects keys whose file would land outside cacheDir, such as one starting with
			// "../".
			if (!isInside(cacheDir, f))
				return null;
			System.out.println("loadImageFromUrle ############################################1111111111111 imageUrl " + imageUrl);
			//先从文件缓存中查找是否有
			d = decodeFile(f);
			if (d != null) {
				return d;
			} else {
				System.out.println("loadImageFromUrle ############################################22222222222222");
				try {
					String url = "http://api.voicebox.example/a/app/talkbox/download?fileName=" + imageUrl
							+ "&resolution=" + mp+"&token="+strToken+"&userId="+strUserId;
					if (type.equals("b")) {
						// The "b_" prefix is dropped only from the requested name: key "b_x.jpg"
						// requests "x.jpg" with imgtype=b but is still cached as file "b_x.jpg",
						// because f was built before the strip.
						imageUrl = (imageUrl.startsWith("b_") ? imageUrl
								.substring(2) : imageUrl);
						url = "http://api.voicebox.example/a/app/talkbox/download?fileName=" + imageUrl
								+ "&resolution=" + mp;
						url += "&imgtype=b"+"&token="+strToken+"&userId="+strUserId;
						Log.v("TAG", "B form net : " + url.substring(0, url.indexOf("&token=")));
					}
					// the token is left out of the logged address
					String logUrl = url.substring(0, url.indexOf("&token="));
					System.out.println("loadImageFromUrle ############################################333333333333333" + logUrl);
					Log.v("Load", "url ++ : " + logUrl);
					// The download is copied into the cache file, then getOnlineData requests the
					// same address again to build the Drawable; the next request for this key is
					// served from the file.
					InputStream is = new URL(url).openStream();
					OutputStream os = new FileOutputStream(f);
					Utils.CopyStream(is, os);
					os.close();
					is.close();
					d = getOnlineData(url);
				} catch (Exception ex) {
					ex.printStackTrace();
					// Any failure, including the RuntimeException thrown by getOnlineData, ends in
					// null, so the loader shows the stub.
					return null;
				}
			}
		}
		return d;
	}

	private static boolean isInside(File dir, File file) {
		try {
			// Canonical paths resolve ".." and links; the trailing separator stops a sibling such
			// as "photo2/x" from matching the prefix of "photo".
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	private Drawable getOnlineData(String url) {
		try {
			System.out.println("loadImageFromUrle ############################################44444444444444444444444");
			return Drawable.createFromStream(
					new URL(url).openStream(), "image.jpg");
		} catch (Exception e) {
			// Failures are rethrown unchecked and caught by the caller's catch block.
			throw new RuntimeException(e);
		}
	}

	private Drawable decodeFile(File f) {
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// RGB_565 uses two bytes per pixel; inPurgeable and inInputShareable let older Android
			// versions reclaim the pixel memory; sample size 1 keeps full resolution.
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			opt.inSampleSize = 1;
			// The last decoded bitmap stays in mBitMap until the next decode replaces it.
			mBitMap = BitmapFactory.decodeStream(new FileInputStream(f), null,
					opt);
			return new BitmapDrawable(mBitMap);
		} catch (FileNotFoundException e) {
		} catch (Exception o) {
		}
		// A missing file or any decode error gives null.
		return null;
	}

	// Task for the queue
	private class PhotoToLoad {
		public String url;
		public ImageView imageView;

		public PhotoToLoad(String u, ImageView i) {
			url = u;
			imageView = i;
		}
	}

	class PhotosQueue {
		/**
		 * A stack, so the most recently requested image is loaded first.
		 */
		private Stack<PhotoToLoad> photosToLoad = new Stack<PhotoToLoad>();

		// removes all instances of this ImageView
		public void Clean(ImageView image) {
			// j advances only when nothing was removed, because remove shifts the next element
			// into slot j.
			for (int j = 0; j < photosToLoad.size();) {
				if (photosToLoad.get(j).imageView == image)
					photosToLoad.remove(j);
				else
					++j;
			}
		}
	}
	
	class PhotosLoader extends Thread {
		/**
		 * Loop: wait while the stack is empty, pop one request under the lock, load it outside the
		 * lock so queuePhoto is not blocked during network work, then post the result.
		 */
		public void run() {
			try {
				while (true) {
					// thread waits until there are images in the
					// queue to be loaded
					if (photosQueue.photosToLoad.size() == 0)
						synchronized (photosQueue.photosToLoad) {
							// wait releases the lock until notifyAll in queuePhoto; an interrupt
							// here throws InterruptedException and ends the thread.
							photosQueue.photosToLoad.wait();
						}
					// Checked again because a notify does not guarantee an item is still there.
					if (photosQueue.photosToLoad.size() != 0) {
						PhotoToLoad photoToLoad;
						synchronized (photosQueue.photosToLoad) {
							photoToLoad = photosQueue.photosToLoad.pop();
						}

						Log.v("Load", "网络下载图片......");
						Drawable d = loadImageFromUrl(photoToLoad.url);
						if (d == null) {
							String tag = (String) photoToLoad.imageView
									.getTag();

							// Only a view whose tag still equals this key gets the stub; a rebound
							// view is left alone.
							if (tag.equals(photoToLoad.url)) {
								handler.post(new Runnable() {
									public void run() {
										photoToLoad.imageView
												.setImageResource(stub_id);
									}
								});
							}
							continue;
						}

						// Only successful loads are cached, so a failed key is fetched again next
						// time.
						cache.put(photoToLoad.url, new SoftReference<Drawable>(d));
						String tag = (String) photoToLoad.imageView.getTag();
						if (tag.equals(photoToLoad.url)) {
							final Drawable drawable = d;
							handler.post(new Runnable() {
								public void run() {
									photoToLoad.imageView
											.setImageDrawable(drawable);
								}
							});
						}
					}

					// interrupted clears the flag and stops the loop when an interrupt arrived
					// during a load rather than during wait.
					if (Thread.interrupted())
						break;
				}
			} catch (InterruptedException e) {
				// Restores the interrupt status that the caught exception cleared.
				photoLoaderThread.interrupt();
				System.out
						.println("photoLoaderThread.interrupt =========================================");
			}
		}

	}

	class BitmapDisplayer implements Runnable {
		Bitmap bitmap;
		ImageView imageView;

		public BitmapDisplayer(Bitmap b, ImageView i) {
			bitmap = b;
			imageView = i;
		}

		/**
		 * Must run on the UI thread; a null bitmap shows the stub.
		 */
		public void run() {
			if (bitmap != null)
				imageView.setImageBitmap(bitmap);
			else
				imageView.setImageResource(stub_id);
		}
	}

	/**
	 * 清除内存缓存
	 */
	public void clearCache() {
		System.out
				.println("executorService.isShutdown(): 111111111111111111111111");
		// Empties only the memory cache; files in cacheDir stay and are decoded again on demand.
		cache.clear();
	}

	/**
	 *关闭当前线程
	 */
	public void closeAsynTaskThread() {
		// Stops the loader at its next wait or interrupt check. A thread cannot be started twice,
		// so requests queued afterwards are not processed by this loader.
		photoLoaderThread.interrupt();
	}

	/**
	 * 回收图片资源
	 */
	public void recyleBitmapMemory(Bitmap bitmap) {
		// Null and already recycled bitmaps are skipped, so calling this twice is harmless.
		if (bitmap != null) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

}
