/*
 * Loads one image for a callback, reading it from a file in the external-storage photo folder when
 * that file exists and otherwise downloading it with an HTTP GET and saving it there as a JPEG. A
 * thread runs run(), which calls distinguishCache() to pick the local or the network path. In both
 * paths the finally block hands the bitmap field to the ILoadImageComplete callback, so the
 * callback fires once per run even when loading fails, with whatever bitmap was set, possibly
 * null. The callback runs on the thread that executed run().
 */
package so.talktalk.android.softclient.talktalk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class IHttpImageCache implements Runnable {

	private static final String TAG = "IHttpImageCache";
	Context mContext;
	ILoadImageComplete iLoadCompleteTag;
	String filePath;
	private Bitmap bitmap;
	String strUserId = "";
	String strToken = "";
	private String fileName;

	/**
	 * Cache folder shared by all instances; the cache key is fileName alone, so two URLs given the
	 * same fileName share one cached image.
	 */
	private static final String ALBUM_PATH = Environment.getExternalStorageDirectory()+"/TalkTalk/photo/";

	public IHttpImageCache(Context context,ILoadImageComplete mLoadImageComplete,String filePath,String fileName) {
		this.mContext = context;
		this.iLoadCompleteTag = mLoadImageComplete;
		this.filePath = filePath;
		this.fileName = fileName;
	}

	@Override
	public void run() {
		distinguishCache();
	}
	
	 //该方法进行判断获取本地或者联网获取
    public void distinguishCache(){
    	
    	// Any existing file counts as a hit, and its contents are not checked first; if decoding
    	// fails, BitmapFactory yields null and that is what the callback receives.
    	File myCaptureFile = new File(ALBUM_PATH+fileName);
		if (!myCaptureFile.exists()) {
			Log.d(TAG,"开始去联网获取网络图片数据-------------------------------------");
			try{
				bitmap = BitmapFactory.decodeStream(getImageStream(filePath));
				bitmap = BitmapFactory.decodeStream(getImageStream(filePath));
				Log.d(TAG,"开始去获取网络数据------------------22222222222222222222"+bitmap);
				  // saveFile writes nothing for a null bitmap, so a failed download leaves no
				  // cache file and the next run tries the network again.
				  saveFile(bitmap,fileName);//保存图片到本地
				  Log.d(TAG,"开始去获取网络数据------------------333333333333333333"+bitmap);
			}catch(Exception ex){
				// Failures from the URL, connection, decode or write are only printed here; the
				// finally block still reports to the callback.
				ex.printStackTrace();
			}finally{
				Log.d(TAG,"传递联网数据表示-------------------------------------");
				this.iLoadCompleteTag.LoadComplete(bitmap);
			}
		}else{

			Log.d(TAG,"开始去加载获取本地图片数据#######################################");
			try {
				bitmap = BitmapFactory.decodeStream(new FileInputStream(myCaptureFile));
				Log.d(TAG,"加载完毕获取本地图片数据#######################################");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}finally{
				Log.d(TAG,"传递本地缓存数据表示-------------------------------------");
				this.iLoadCompleteTag.LoadComplete(bitmap);
			}
		}
    	
    	
    	
    }
    
         //从图片的URL路径的到图片
        public byte[] getImage(String path) throws Exception {
	        // Buffers the whole response body in memory via readStream and returns null for any
	        // status other than 200; only the connect step has a 5-second limit.
	        URL url = new URL(path);
	        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	        conn.setConnectTimeout(5000);
	        conn.setRequestMethod("GET");
	        InputStream inStream = conn.getInputStream();
	        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
	            return readStream(inStream);
	        }
	        return null;
        }
        
        
            //从图片的URL路径的到图片流
           public InputStream getImageStream(String path) throws Exception {
    	        // Returns the open response stream on status 200 and null otherwise; the caller
    	        // reads the body from it directly, with no byte-array buffering.
    	        URL url = new URL(path);
    	        Log.d(TAG,"开始去获取网络数据------------------0000000000000000");
    	        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    	        conn.setConnectTimeout(5000);
    	        conn.setRequestMethod("GET");
    	        Log.d(TAG,"开始去获取网络数据------------------@@@@@@@@@@@@@@@@@"+conn.getResponseCode() +"  ==200");

    	        InputStream is= null;
    	        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
    	        	Log.d(TAG,"开始去获取网络数据------------------111111111111111111111");
                    is = conn.getInputStream();
                   
                }else{
                	Log.d(TAG,"开始去获取网络数据------------------222222222222222222222");
                }
    	        return is;
           }
        
        
        /*
         * 得到图片字节流 数组大小
         * */
        public static  byte[] readStream(InputStream inStream) throws Exception{
            // Copies in 1024-byte chunks until read returns -1, then closes both streams; an empty
            // stream yields a zero-length array.
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while( (len=inStream.read(buffer)) != -1){
                outStream.write(buffer, 0, len);
            }
            outStream.close();
            inStream.close();
            return outStream.toByteArray();
        }
        
        /*****************************
         * 把BitMap对象把图片写到指定的文件中
         * @param bm  在这里是指获取到的网络上图片转成的bitmap对象
         * @param fileName   保存的文件名
         * @throws IOException   抛出异常
         *******************************/
        public void saveFile(Bitmap bm,String fileName) throws IOException {  
        	Log.d(TAG, "saveFile------------------11111111111111111111111");
                if(bm != null){
                	Log.d(TAG, "saveFile------------------2222222222222222222222222222");
                	File dirFile = new File(ALBUM_PATH);
                    if(!dirFile.exists()){              //如果不存在，那就建立这个文件夹
                        Log.d(TAG, "saveFile------------------3333333333333333333333");
                    	dirFile.mkdir();
                    }
                    Log.d(TAG, "saveFile------------------4444444444444444444");
                    File myCaptureFile = new File(ALBUM_PATH+fileName);
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
                        // Writes at JPEG quality 100 under the caller's fileName as given,
                        // replacing any file already at that path.
                        bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                        bos.flush();
                        bos.close();
                        Log.d(TAG, "saveFile------------------555555555555555555555555555555");
                }
        }
}
