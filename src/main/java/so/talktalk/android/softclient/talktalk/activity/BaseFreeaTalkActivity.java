/*
 * Base activity that the app's screens extend. In onCreate it reads the user ID from the shared
 * FreeTalkApplication and stores the screen width there. It then offers subclasses helpers for
 * full-screen portrait setup, modal dialogs, device identifiers, last-known network location, JPEG
 * writing, URL encoding and joining IDs. The inner DownloadFileAsync task reads a token and user
 * ID from the login database and fetches a list of addresses into the photo folder, skipping names
 * already on disk. When it finishes, it calls the listener registered through setLoadDataComplete.
 * Several lifecycle hooks are empty overrides for subclasses to fill.
 */
package so.talktalk.android.softclient.talktalk.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import so.talktalk.android.softclient.framework.activity.BaseActivity;
import so.talktalk.android.softclient.framework.util.BaseFileUtil;
import so.talktalk.android.softclient.login.db.DBFactoryLogin;
import so.talktalk.android.softclient.login.db.DBOperatorInterfaceLogin;
import so.talktalk.android.softclient.login.entitiy.RegisterEntity;
import so.talktalk.android.softclient.talktalk.util.FileService;
import so.talktalk.android.softclient.talktalk.util.GlobalSettings;
import so.talktalk.android.softclient.talktalk.util.isLoadDataListener;
import so.talktalk.tt.R;

public class BaseFreeaTalkActivity extends BaseActivity
{
	public static final String TAG = "BASE";

	/** 是否输出日志 */
	public boolean isLog = true;
	/** SD卡路径 */
	public String sdPath = "/sdcard/";

	/** 当前activity的context */
	public Context mContext;
	/** 全局Application */
	private FreeTalkApplication appplication;
	/** 当前用户的ID */
	private String strUserID;

	/**
	 * initScreen fills the first three of these static fields, so their values are shared by every
	 * instance and reflect the most recent caller; ScreenDensityDpi is not assigned in this class.
	 */
	public static int ScreenWidth;
	public static int ScreenHeight;
	public static float ScreenDensity;
	public static int ScreenDensityDpi;
	
	/**
	 * Key of the intent extra that handleIntent copies into from; from keeps its initial value
	 * when the extra is absent.
	 */
	private final String FROM="from";
	public String from = "defalt";
	/**
	 * Called from DownloadFileAsync.onPostExecute on the UI thread; when null, the download ends
	 * with no callback.
	 */
	private isLoadDataListener loadLisneter;
	private String uploadurl = GlobalSettings.upload_amr;
	private String url = GlobalSettings.friends_list;
	private boolean sending = false;
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		Log.d("baseactivity", "onPause");
		super.onPause();
	}

	@Override
	protected void onRestart()
	{
		Log.d("baseactivity", "onRestart");
		super.onRestart();
	}

	@Override
	protected void onResume()
	{
		Log.d("baseactivity", "onResume");
		super.onResume();
	}

	/**
	 * The cast requires the manifest's application class to be FreeTalkApplication, or it throws
	 * ClassCastException. getStrUserID may query the login database on first use. The width is
	 * stored on the application object and mContext is set before super.onCreate runs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 获取全局变量
		appplication = (FreeTalkApplication) getApplicationContext();
		strUserID = appplication.getStrUserID();
		FileService.logFile("Session activity: 获取全局变量 UserID：" + strUserID, "log");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		appplication.setWidthPixels(dm.widthPixels);
		Log.d("temp", "分辨率为：" + dm.widthPixels);
		mContext = this;
		super.onCreate(savedInstanceState);
		
	}
	
	public void handleIntent(){
		// from is overwritten only when the extra is present, so an earlier value survives a
		// missing extra.
		if(getIntent().getStringExtra(FROM)!=null) from = getIntent().getStringExtra(FROM);
	}

	@Override
	public void findViewByIds() {

	}

	@Override
	public void setButtonListener() {

	}

	@Override
	public void initParam() {

	}

	/**
	 * requestWindowFeature must run before any content view is set, or Android throws, so this
	 * must be called before setContentView. The metrics go into static fields, so the last
	 * activity to call this sets them for all.
	 */
	@Override
	public void initScreen() {
		// 无标题、全屏、竖屏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// 获取当前窗口的宽度和高度
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		ScreenWidth = metric.widthPixels;
		ScreenHeight = metric.heightPixels;
		ScreenDensity = metric.density;
	}

	@Override
	public void releaseParam() {

	}

	@Override
	public void loadData() {

	}

	/**
	 * The button only dismisses the dialog. setCancelable(false) stops back presses and outside
	 * taps from closing it, so the button is the only way out.
	 */
	public static void showAlertDailog(String title, String message,
			Context context) {
		AlertDialog alertDialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setNegativeButton(R.string.bt_ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).create();// 创建

		alertDialog.show();
		alertDialog.setCancelable(false);
	}

	/**
	 * Same non-cancelable dialog, but pressing the button kills the whole app process by its own
	 * PID.
	 */
	public static void showAlertDailogForStop(String title, String message,
			Context context) {
		AlertDialog alertDialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setNegativeButton(R.string.bt_ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {

								android.os.Process.killProcess(android.os.Process.myPid());
							}
						}).create();// 创建

		alertDialog.show();
		alertDialog.setCancelable(false);
	}

	/**
	 * 获取移动设备本地IMEI
	 * 
	 * @return
	 */
	public String getDeviceInfo() {
		// Returns "" when getDeviceId throws, for example a SecurityException without phone-state
		// permission; a null returned without an exception is passed back as null.
		String imei = "";
		TelephonyManager telephonemanage = (TelephonyManager) getWindow()
				.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		try {
			imei = telephonemanage.getDeviceId();
		} catch (Exception e) {
			e.getMessage();
			if (imei == null) {
				imei = "";
			}
		}
		return imei;
	}

	/**
	 * 根据设备IMEI拼接上传参数
	 * 
	 * @return
	 */
	public String setUploadParmars() {
		String Parameters = "";
		// getDeviceInfo is called twice and the alert branch runs only when it returns null; for
		// an IMEI of 123 the result is "UploadServlet?imei=123".
		if (getDeviceInfo() != null) {
			String imei = getDeviceInfo();
			Parameters = "UploadServlet?imei="
					+ imei;
		} else {
			showAlertDailog("获取设备信息异常", "您的移动设备无法获得唯一标示无法注册！",
					mContext);
			Parameters = "UploadServlet?";
		}
		return Parameters;
	}

	public String getSimSerialNumber() {
		// Follows the same pattern as getDeviceInfo: "" after an exception, otherwise whatever the
		// telephony service returns, null included.
		String Number = "";
		TelephonyManager telephonemanage = (TelephonyManager) getWindow()
				.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		try {
			Number = telephonemanage.getSimSerialNumber();
		} catch (Exception e) {
			e.getMessage();
			if (Number == null) {
				Number = "";
			}
		}
		return Number;
	}

	private void showMessage(String message, Context context) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
	/**
	 * 显示软键盘
	 */
	public void showSoftKeyboard(final EditText editText) {
		// The toggle runs after 500 ms on the Timer's own thread rather than the UI thread;
		// toggleSoftInput flips the current state, so a keyboard already showing is hidden.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) editText
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);
	}

	@Override
	public double getLatitude(){
		LocationManager locationManager;
		locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		// getLastKnownLocation returns null when the network provider has no fix; then, as in
		// BaseActivity, LOCATIONERROR is returned. getLongitude behaves the same.
		Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		return location == null ? LOCATIONERROR : location.getLatitude();
	}


	@Override
	public double getLongitude(){
		LocationManager locationManager;
		locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		return location == null ? LOCATIONERROR : location.getLongitude();
	}
	
	/**
	 * The 14-digit timestamp has one-second resolution, so two calls within the same second
	 * produce the same name.
	 */
	public static String getFileName() {
		String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());	
	   return fileName+".jpg";
	}
	/**
	 * The bytes are decoded to a Bitmap and re-encoded as JPEG at quality 80. path and fileName
	 * are joined directly, so path needs a trailing separator. Undecodable bytes give a null
	 * Bitmap, and the resulting exception only prints makeFileError.
	 */
	public void makeFile(byte[] _data, String path, String fileName)
	{
	    String newFilePath = path+fileName;
	    Bitmap bm = BitmapFactory.decodeByteArray(_data, 0, _data.length);
	    File myCaptureFile = new File(newFilePath);
	    try
	        {
	            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
	            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
	            bos.flush();
	            bos.close();
	            System.out.println("makeFileOK::" + newFilePath);
	        }
	        catch(Exception e)
	        {
	            System.out.println("makeFileError::" + newFilePath);
	        }
	}
	
	/**
	 * Same as makeFile, but it writes the given Bitmap at JPEG quality 100 and logs the resulting
	 * file size.
	 */
	public void makeFileByBitmap(Bitmap _data, String path, String fileName)
	{
	    String newFilePath = path+fileName;
	    File myCaptureFile = new File(newFilePath);
	    try
	        {
	            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
	            _data.compress(Bitmap.CompressFormat.JPEG, 100, bos);
	            bos.flush();
	            bos.close();
	            System.out.println("makeFileOK::" + newFilePath+"::size::"+myCaptureFile.length());
	        }
	        catch(Exception e)
	        {
	            System.out.println("makeFileError::" + newFilePath);
	        }
	}
	
	public void makeFileByBitmap_changeQuality(Bitmap _data, String path, String fileName,int quality)
	{
	    BaseFileUtil.makeFileByBitmap_changeQuality(_data, path, fileName, quality);
	}
	
	public void showToast(Context context,String message){
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.show();
	}

	public void setBackgroundResourceID(Button button,int resouseId){
		button.setBackgroundResource(resouseId);
	}
	/**
	 * 对汉字等转换为浏览器可识别的URL编码
	 * @param strURL 编码前的URL
	 * @return 编码后的合法URL
	 */
	public String encodeURL(String strURL) {
		String strReturn = null;

		try {
			strReturn = URLEncoder.encode(strURL, "UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			Log.d("HttpUtils", "编码失败！");
			FileService.logFile("Base activity: URL编码异常", "log");
		}

		return strReturn;
	}
	/**
	 * 去文件夹中遍历文件名，判断文件是否存在
	 * @param filePath 文件路径
	 * @param fileName 需要检测的文件名
	 * @return
	 */
	private boolean checkfiles(File filePath, String fileName) {
		File[] files=filePath.listFiles();
		boolean s=false;
		for(int i=0;i<files.length;i++) {
			if(files[i].getName().toLowerCase().toString().equals(fileName)) {
				Log.d("BaseActivity","图片文件已经存在");
				s=true;	break;
			}
			else{
				s=false;
			}
		}
		return s;
	}
	/**
	 * 设置异步任务完成监听器
	 * @param dataComplete
	 */
	public void setLoadDataComplete(isLoadDataListener dataComplete) {
		this.loadLisneter= dataComplete;
	}

	/**
	 * Run with a single List of addresses. The String result is the last file name handled, which
	 * onPostExecute ignores before notifying the listener.
	 */
	public class DownloadFileAsync extends AsyncTask<List<String>, String, String> {

		@Override
		protected void onPostExecute(String result) {
			if(loadLisneter !=null)
				loadLisneter.loadComplete();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(List<String>... aurl) {
			String fileName="";
			InputStream input;
			byte data[];
			int count;
			// The token and ID are read once and the database is closed before any network work;
			// every address in the list reuses them.
			DBOperatorInterfaceLogin mDb = DBFactoryLogin.NewDbOperator(mContext);
			RegisterEntity registEntity =mDb.readRegisterInfos();
			String strToken = registEntity.getToken();
			String strUserId = String.valueOf(registEntity.getId());
			mDb.close();
			List<String> listUrl = aurl[0];
			// Each address is handled independently: a failure is logged and the loop moves to the
			// next one. part tracks the file currently being written.
			for(int i=0;i<listUrl.size();i++) {
				Log.d("BaseActivity","listUrl.get(i)="+listUrl.get(i));
				// 正在写入的文件，下载中断时删除
				File part = null;
				try{

					// The file is named by the address's last path segment, as
					// BaseFileUtil.getFileName does; the whole address would name folders.
					fileName = BaseFileUtil.getFileName(listUrl.get(i).toString());
					Log.d("download","文件路径"+new File(Environment
							.getExternalStorageDirectory()+"/TalkTalk/photo"));
					if(!checkfiles(new File(Environment
							.getExternalStorageDirectory()+"/TalkTalk/photo"),fileName)) {
						Log.d("BaseActivity","下载"+listUrl.get(i).toString());
						File photoDir = new File("/sdcard/TalkTalk/photo/");
						File targetFile = new File(photoDir, fileName);
						// Canonical paths resolve "..", so a name such as "../x.jpg" falls outside
						// photoDir and is skipped instead of written elsewhere.
						if (!targetFile.getCanonicalPath().startsWith(
								photoDir.getCanonicalPath() + File.separator)) {
							Log.d("download","创建失败");
							FileService.logFile("DownloadFileAsync: 下载头像失败！：", "log");
							continue;
						}
						Log.d("http","TOKEN____baseactivity____________-");
						// The credentials are appended with "&", so each address is expected to
						// carry a query string already.
						URL url = new URL(listUrl.get(i).toString()+"&token="
								+ strToken+"&userId="+strUserId);
						// The first connection is used only to read the content length;
						// url.openStream opens a second connection for the body.
						URLConnection conexion = url.openConnection();
						conexion.connect();
						int lenghtOfFile = conexion.getContentLength();
						input = new BufferedInputStream(url.openStream());
						Log.d("BaseActivity","下载"+fileName);
						OutputStream output = new FileOutputStream(targetFile);
						part = targetFile;
						data = new byte[1024];
						long total = 0;
						while ((count = input.read(data)) != -1) {
							total += count;
							// Progress is a percentage of the header length: 512 of 2048 bytes
							// gives 25.
							publishProgress("" + (int) ((total * 100) / lenghtOfFile));
							output.write(data, 0, count);
						}
						output.flush();
						output.close();
						// part is cleared only after a successful close, so the catch deletes only
						// a partially written file and the next run downloads it again.
						part = null;
						input.close();
						Log.d("BaseActivity","下载头像完成："+fileName);
					}
				}catch (Exception e) {
					Log.d("download","创建失败");
					// 删除下载中断留下的不完整文件，下次重新下载
					if (part != null) {
						part.delete();
					}
					FileService.logFile("DownloadFileAsync: 下载头像失败！：", "log");
				}
			}

			// Returns "" when the list is empty.
			return fileName;
		}

	}

	/**
	 * 群组userID
	 * @param useridList
	 * @return
	 */
	public String groupUserId(List<String>useridList){
		String groupUserid= "";
		if(useridList.size()==0){
		}else{
			for(int i=0;i<useridList.size();i++){
				if(i!=useridList.size()-1){
					groupUserid += useridList.get(i)+",";
				}else{
					groupUserid += useridList.get(i);
				}
			}
		}
		return groupUserid;
	}

}
