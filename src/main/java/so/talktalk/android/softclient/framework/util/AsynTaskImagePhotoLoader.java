/*
 * Loads user photos in the background, shows them with rounded corners, and keeps decoded
 * drawables in a soft-reference memory cache and image files in a disk cache. The constructor
 * reads the stored registration record once for the token and user id that every download request
 * carries. DisplayImage shows a memory hit at once. Otherwise queuePhoto pushes a request onto the
 * PhotosQueue stack and starts the single PhotosLoader thread. That thread pops the newest
 * request, loads it from disk or the network through loadImageFromUrl, caches it, and posts a
 * rounded copy to the view whose tag still matches the url.
 */
package so.talktalk.android.softclient.framework.util;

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

import so.talktalk.android.softclient.login.db.DBFactoryLogin;
import so.talktalk.android.softclient.login.db.DBOperatorInterfaceLogin;
import so.talktalk.android.softclient.login.entitiy.RegisterEntity;
import so.talktalk.android.softclient.talktalk.util.CreateRoundedCornerBitmap;
import so.talktalk.tt.R;

public class AsynTaskImagePhotoLoader
{
    Bitmap                  mBitMap;
    Bitmap                  mConvertBitmap;
    final int               stub_id     = R.drawable.icon;                          // 默认图片
    PhotosQueue             photosQueue = new PhotosQueue();
    PhotosLoader            photoLoaderThread = new PhotosLoader();
	private File                    cacheDir;
	/**
	 * Entries are soft references, so a key can remain after the garbage collector has cleared its
	 * drawable.
	 */
	private HashMap<String, SoftReference<Drawable>> cache = new HashMap<String, SoftReference<Drawable>>();
	/**
	 * Bound to the constructing thread's Looper; runnables posted from the loader thread run
	 * there.
	 */
	private Handler         handler     = new Handler();                            // 把线程中下载的图片发送给ui进行加载
	
	/**
	 * Filled once by the constructor, so a token stored later is not seen by this instance.
	 */
	String strUserId = "";
	String strToken = "";
	
	public AsynTaskImagePhotoLoader(Context context)
	{
		// Make background thread low priority, to avoid affecting UI
		// performance
		photoLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
		recyleBitmapMemory(mBitMap);
		// 如果有SD卡则在SD卡中建一个TalkTalk的目录存放缓存的图片
		// 没有SD卡就放在系统的缓存目录中
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			cacheDir = new File(Environment.getExternalStorageDirectory(), "TalkTalk/photo");
		}
		else
		{
			cacheDir = context.getCacheDir();
		}
		if (!cacheDir.exists())
		{
			cacheDir.mkdirs();
		}
		
		// The database is read on the constructing thread and closed before the constructor
		// returns.
		DBOperatorInterfaceLogin mDb = DBFactoryLogin.NewDbOperator(context);
		RegisterEntity registEntity = mDb.readRegisterInfos();
		strToken = registEntity.getToken();
		// The id is turned into a string with String.valueOf for use in the query.
		strUserId = String.valueOf(registEntity.getId());
		mDb.close();
	}

    /**
     * 下载图片
     * @param url 图片标识
     * @param activity 当前上下文
     * @param imageView 加载图片的
     */
    public void DisplayImage(String url, Activity activity, ImageView imageView)
    {
		Log.i("AsynTaskImagePhotoLoader", "url::" + url);
		// Both a missing key and a cleared soft reference lead to a queued load.
		if (cache.containsKey(url))
        {
            SoftReference<Drawable> softReference = cache.get(url);
            Drawable drawable = softReference.get();
            if (drawable == null)
            {
                queuePhoto(url,activity,imageView);
            }
            else
            {
                // Only the unrounded drawable is cached, so the rounded bitmap is built again on
                // every display.
                imageView.setImageBitmap(CreateRoundedCornerBitmap.getRoundedCornerCardBitmap(((BitmapDrawable) drawable).getBitmap()));
            }

        }
        else
        {
            queuePhoto(url,activity,imageView);
        }
    }

    /**
     * 根据image的 唯一标识 进入加载或下载执行队列
     * @param url 图片标识
     * @param activity 当前上下文
     * @param imageView 加载图片的
     */
    private void queuePhoto(String url, Activity activity, ImageView imageView)
    {
    	// Removes older pending requests for this view, so a recycled row loads only the url it
    	// asked for last.
    	photosQueue.Clean(imageView);
        PhotoToLoad p = new PhotoToLoad(url, imageView);
        synchronized (photosQueue.photosToLoad)
        {
        	photosQueue.photosToLoad.push(p);
            photosQueue.photosToLoad.notifyAll();
        }
		// start thread if it's not started yet
        if (photoLoaderThread.getState() == Thread.State.NEW)
        {
            photoLoaderThread.start();
        }
     }
     /**
     * 根据url，先尝试从文件读取Drawable，若失败则从网络下载
     * @param imageUrl 文件名
     */
    protected Drawable loadImageFromUrl( String imageUrl )
    {
        String filename = imageUrl;
        // Names gain ".jpg", so url "abc" is cached as cacheDir/abc.jpg; the containment check
        // below runs on that full path.
        File file = new File(cacheDir, filename+".jpg");
        if (!isInsideCacheDir(file))
            return null;
        System.out.println("loadImageFromUrle ############################################1111111111111 imageUrl " + imageUrl);
        System.out.println("loadImageFromUrle ############################################111112222222 filename " + filename);
        // 首先从SD卡读取
        Drawable drawable = decodeFile(file);
		// An existing, decodable cache file is returned without any network request.
		if (drawable != null)
            return drawable;
		System.out.println("loadImageFromUrle ############################################22222222222222");
        // 若SD卡没有，则下载图片
		InputStream is = null;
		OutputStream os = null;
		try
		{
            // The token and user id from the constructor are appended to the query, and imageUrl
            // is inserted as given.
            String url = "https://api.chatservice.example/a/app/talkbox/download?fileName="
                    + imageUrl + "&resolution=480&imgtype=b"
                    + "&token=" + strToken
                    + "&userId=" + strUserId;
			is = new URL(url).openStream();
			os = new FileOutputStream(file);
			System.out.println("loadImageFromUrle ############################################222222222222==333333333333333333333333333");
			// The response is saved to the cache file in full before decoding starts.
			Utils.CopyStream(is, os);
			os.close();
			is.close();
			System.out.println("loadImageFromUrle ############################################333333333333333333333333333");
			// The drawable comes from a second request to the same address. A failure there is
			// thrown as a RuntimeException, caught below, and the saved file is deleted.
			return getOnlineData(url);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			// 下载失败：关闭流并删除不完整的文件，以免之后被当作缓存读取
			try
			{
				if (os != null)
					os.close();
				if (is != null)
					is.close();
			}
			catch (IOException e)
			{
			}
			file.delete();
			drawable = null;
		}
        return drawable;
     }

     /**
     * 从网络下载Drawable
     * @param imageUrl 图片地址
     */
     private Drawable getOnlineData(String imageUrl)
     {
         try
         {
        	 System.out.println("loadImageFromUrle ############################################44444444444444444444444");
             // Any exception is wrapped unchecked; undecodable data instead makes createFromStream
             // return null.
             return Drawable.createFromStream(new URL(imageUrl).openStream(), "image.jpg");
         }
         catch (Exception e)
         {
             throw new RuntimeException(e);
         }
     }

     private boolean isInsideCacheDir(File file)
     {
         try
         {
             // Comparing against the base plus a separator keeps a sibling such as photo2 out, and
             // canonical paths resolve ".." first, so "../x" yields false.
             String base = cacheDir.getCanonicalPath() + File.separator;
             return file.getCanonicalPath().startsWith(base);
         }
         catch (IOException e)
         {
             // A path that cannot be resolved is treated as outside the cache.
             return false;
         }
     }

     private Drawable decodeFile(File file)
     {
         try
         {
             BitmapFactory.Options opt = new BitmapFactory.Options();
             // Two bytes per pixel and no alpha channel; sample size 1 decodes at full size.
             opt.inPreferredConfig = Bitmap.Config.RGB_565;
             opt.inPurgeable = true;
             opt.inInputShareable = true;
             opt.inSampleSize = 1;
             // The decoded bitmap is also held in mBitMap. A missing file returns null, but
             // undecodable data still returns a drawable with a null bitmap.
             mBitMap = BitmapFactory.decodeStream(new FileInputStream(file), null, opt);
             return new BitmapDrawable(mBitMap);
         }
         catch (FileNotFoundException e)
         {
         }
         catch (Exception e)
         {
         }
         return null;
     }

     // Stores list of photos to download PhotoToLoad
     class PhotosQueue
     {
         /**
          * Written from the UI thread and read from the loader thread; pushes, pops and Clean lock
          * this stack, and the loader waits on it.
          */
         private Stack<PhotoToLoad> photosToLoad = new Stack<PhotoToLoad>();
         // 删除Stack中下载的内容
         public void Clean(ImageView image)
         {
             synchronized (photosToLoad)
             {
             // The index advances only when nothing was removed, since removal shifts later
             // entries down; with [A, B, A] and image A only B remains.
             for (int j = 0; j < photosToLoad.size();)
             {
                 if (photosToLoad.get(j).imageView == image)
                     photosToLoad.remove(j);
                     else
                    	 j++;
             }
             }
         }
     }

     /**
      * 任务队列
      */
     private class PhotoToLoad
     {
         public String url;
         public ImageView imageView;

         public PhotoToLoad(String u, ImageView i)
         {
             url = u;
             imageView = i;
         }
     }

     /**
      * 线程第二步
      *
      */
     class PhotosLoader extends Thread {
         public void run()
         {
             try
             {
                 while (true)
                 {
                     // thread waits until there are images in the
                     // queue to be retrieved
                     if (photosQueue.photosToLoad.size() == 0)
                     {
                     	// Sleeps only when the stack looked empty, until queuePhoto's notifyAll;
                     	// the size is checked again after waking because Clean may have emptied
                     	// it.
                     	synchronized (photosQueue.photosToLoad)
                     	{
                     		photosQueue.photosToLoad.wait();
                        }
                    }

                     if (photosQueue.photosToLoad.size() != 0)
                     {
                         PhotoToLoad photoToLoad;
                         synchronized (photosQueue.photosToLoad)
                         {
                        	 // The newest request is served first.
                        	 photoToLoad = photosQueue.photosToLoad.pop(); // 出栈
                         }

                         // 返回的图片先判空后再添加缓存中
                         final Drawable drawable = loadImageFromUrl(photoToLoad.url);
                         System.out.println("loadImageFromUrle ############################################55555555555555555555555" + photoToLoad.url);
 						if (drawable == null)
 						{
 							// Null covers a rejected file name and a failed download; the view is
 							// left unchanged.
 							continue;
 						}
                         // Cached under the url even when the view has since moved on, so the next
                         // DisplayImage for it is a memory hit.
                         cache.put(photoToLoad.url, new SoftReference<Drawable>(drawable));
                         mConvertBitmap = ((BitmapDrawable) drawable).getBitmap();
                         System.out.println("loadImageFromUrle ############################################6666666666666666666666666");
                         // A drawable whose bitmap is null stays cached but is never shown.
                         if (mConvertBitmap == null)
 							continue;
						System.out.println("loadImageFromUrle ############################################777777777777777777");
                         // Callers must tag each view with its url; a view now tagged with another
                         // url does not get this image.
                         if (((String) photoToLoad.imageView.getTag()).equals(photoToLoad.url))
                         {
							// View updates must happen on the UI thread, so rounding and display
							// run in the posted runnable.
							handler.post(new Runnable() {
								@Override
								public void run() {
									System.out.println("loadImageFromUrle ############################################8888888888888888" + mConvertBitmap);
									photoToLoad.imageView.setImageBitmap(CreateRoundedCornerBitmap.getRoundedCornerCardBitmap(((BitmapDrawable) drawable).getBitmap()));
								}
							});
                         }

                     }
					// Catches an interrupt that arrived while loading; interrupted also clears the
					// flag.
					if (Thread.interrupted())
						break;
				}
            }
            catch (InterruptedException e)
            {
            	// An interrupt during wait restores the flag, and run returns, ending the thread
            	// for good.
            	photoLoaderThread.interrupt();
            	System.out.println("photoLoaderThread.interrupt =========================================");
            }
        }
    }
    
    public void clearCache()
    {
    	System.out.println("executorService.isShutdown(): 111111111111111111111111");
        // Disk files are kept and are read back on the next load.
        cache.clear();
    }
    
    public void closeAsynTaskThread()
    {
    	photoLoaderThread.interrupt();
    }
 // 回收 Bitmap 对象
  	public void recyleBitmapMemory(Bitmap bitmap){
  		 // Does nothing for null or already-recycled bitmaps.
  		 if (bitmap != null) 
  		  {
  		   if (!bitmap.isRecycled()) 
  		   {
  		    bitmap.recycle();
  		   }
  		 }
  	}
  	 //Task for the queue
    class BitmapDisplayer implements Runnable
    {
        Bitmap bitmap;
        ImageView imageView;
        public BitmapDisplayer(Bitmap b, ImageView i){bitmap=b;imageView=i;}
        public void run()
        {
            // Falls back to the default icon when no bitmap is given.
            if(bitmap!=null)
                imageView.setImageBitmap(bitmap);
            else
                imageView.setImageResource(R.drawable.icon);
        }
    }
}
