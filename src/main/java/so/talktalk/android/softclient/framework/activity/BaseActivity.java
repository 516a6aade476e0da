/*
 * Shared base for the app's screens: onCreate raises the heap utilization target, then init()
 * fills static fields that every screen shares, and the abstract hooks run in a fixed order. The
 * static state (mContext, dataGlobal, application, width, height, taskRunning) belongs to the
 * class, so the most recent screen to run init() or onResume() overwrites it for all the others.
 * Service use has a required call order: initService, then startService, then stopService. The
 * class also offers helpers for dialogs, SIM state, last known location and a location-upload HTTP
 * task.
 */
package so.talktalk.android.softclient.framework.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import dalvik.system.VMRuntime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import so.talktalk.android.softclient.framework.entity.BaseEntity;
import so.talktalk.android.softclient.framework.http.HttpTaskQueue;
import so.talktalk.android.softclient.framework.listener.BaseHttpObserverListener;
import so.talktalk.android.softclient.framework.log.BaseLogManager;
import so.talktalk.android.softclient.framework.parser.BaseParserInterface;
import so.talktalk.android.softclient.framework.parser.TaskParam;
import so.talktalk.android.softclient.framework.service.BaseCheckConnectInterface;
import so.talktalk.android.softclient.framework.service.BaseReceiver;
import so.talktalk.android.softclient.framework.service.BaseService;
import so.talktalk.android.softclient.login.entitiy.LoginEntity_Login;
import so.talktalk.android.softclient.login.entitiy.RegisterEntity;
import so.talktalk.android.softclient.login.others.AppHandle;
import so.talktalk.android.softclient.login.parser.HttpDataSetPW;
import so.talktalk.android.softclient.login.parser.HttpTaskType;
import so.talktalk.android.softclient.talktalk.activity.FreeTalkApplication;
import so.talktalk.android.softclient.talktalk.activity.TabMainActivity;
import so.talktalk.android.softclient.talktalk.db.DBFactory;
import so.talktalk.android.softclient.talktalk.db.DBOperatorInterface;
import so.talktalk.android.softclient.talktalk.entitiy.LocationEntitiy;
import so.talktalk.android.softclient.talktalk.login.NetManager;
import so.talktalk.android.softclient.talktalk.util.LocationUtils;
import so.talktalk.tt.R;

/**
 * Subclasses implement the five abstract hooks, and may override the empty listener callbacks
 * setProcessText and taskComplete.
 */
public abstract class BaseActivity extends Activity implements BaseHttpObserverListener, BaseCheckConnectInterface{
	
	public static String TAG ="BaseActivity";	
	/**
	 * Static and reassigned in every init(), so it points at the most recently created screen;
	 * dialogs and the HTTP task built from it attach to that screen, which may not be this
	 * instance.
	 */
	public static Context mContext;
	/**
	 * Passed to VMRuntime in onCreate before any other setup.
	 */
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;
	public static FreeTalkApplication application;
	public static boolean taskRunning =false;
	public static BaseApplication dataGlobal;
	/**
	 * Refreshed from the display on each onResume, so after a rotation they hold the values of
	 * whichever screen resumed last.
	 */
	public static int width,height;
	public int Register;
	public BaseLogManager baseLogManager;
	
	Intent mIntentService;
	protected BaseCheckConnectInterface mConnectInterface;
	String mStrConnect;
	protected BaseReceiver mReceiver;
	/**
	 * 200.0 lies outside both the latitude range (-90 to 90) and the longitude range (-180 to
	 * 180), so callers can tell "no fix" from a real coordinate; the setter can change it.
	 */
	public static double LOCATIONERROR = 200.00;

	@Override
	public void onCreate(Bundle savedInstanceState) {        
		// Runs before super.onCreate and before any subclass hook.
		AppHandle.init();
        VMRuntime.getRuntime().setTargetHeapUtilization(TARGET_HEAP_UTILIZATION);
		super.onCreate(savedInstanceState);
		// The hooks run inside super.onCreate, so a subclass that calls setContentView only after
		// its super.onCreate call gets findViewByIds before any layout exists, and findViewById
		// then returns null.
		initParamViews();
	}
	
	
	public abstract void findViewByIds();

	/**
	 * Runs only from onCreate, not again on onRestart, so anything freed by releaseParam in onStop
	 * is not rebuilt when the screen returns.
	 */
	public abstract void initParam();

	public abstract void setButtonListener();

	public abstract void releaseParam();
	
	public abstract void loadData();
	
	@Override
	protected void onResume() {
		// Reads the current display size on each resume, before super.onResume.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width= dm.widthPixels;
		height = dm.heightPixels;
		super.onResume();
	}
	
	public void initParamViews(){
		// init() goes first so the hooks can already use mContext, dataGlobal and baseLogManager;
		// loadData runs before setButtonListener, so listeners are attached only after loading
		// starts.
		init();
		findViewByIds();
		initParam();
		loadData();
		setButtonListener();
	}
	
	public void init(){
		mContext =this;
		// Both casts act on the same application object, so the application class must be a
		// FreeTalkApplication that is also a BaseApplication; otherwise a ClassCastException is
		// thrown here.
		dataGlobal =(BaseApplication)getApplicationContext();
		baseLogManager = new BaseLogManager();
		application = (FreeTalkApplication)(this.getApplicationContext());
		loadPhoneStatus();
	}
	
	

	/**
	 * Not called by this class; requestWindowFeature must run before setContentView or Android
	 * throws, so a subclass must call this early in its onCreate.
	 */
	public void initScreen(){
		requestWindowFeature(Window.FEATURE_NO_TITLE); //无标题
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,       
				WindowManager.LayoutParams.FLAG_FULLSCREEN); //无通知栏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
		//得到当前屏幕的尺寸
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
	}
	
	

	@Override
	public void onStop() {
		super.onStop();
		// Called on every stop, so it may run many times over one creation.
		releaseParam();
	}
	
	@Override
	public void setProcessText(String str) {
		
	}
	
	/**
	 * Must precede startService, since that binds with mIntentService and mIntentService stays
	 * null until this runs.
	 */
	protected void initService(){
		mIntentService =new Intent(this,BaseService.class);
		mReceiver=new BaseReceiver(this);
		IntentFilter filter =new IntentFilter();
		// The receiver only gets broadcasts whose action equals this exact string.
		filter.addAction("so.talktalk..checkconnect.service.msg");
		this.registerReceiver(mReceiver, filter);		
	}
	
	//启动service
	protected void startService(){
		// BIND_AUTO_CREATE creates BaseService if it is not running; mConnectInterface is set
		// later, in onServiceConnected, not by the time this returns.
		this.bindService(mIntentService,mServiceConn,BIND_AUTO_CREATE);
		
	}
	
	//关闭Service
	protected void stopService(){
		// Unbinds the same mServiceConn object that was bound; Android throws
		// IllegalArgumentException if it is not currently bound.
		this.unbindService(mServiceConn);
	}

	protected ServiceConnection mServiceConn =new ServiceConnection() {
		
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast only works if the service returns a binder that implements
			// BaseCheckConnectInterface.
			mConnectInterface =(BaseCheckConnectInterface)service;
			// Logs what the service returns for the last stored mStrConnect, which is null until
			// CheckConnectResult has run once.
			Log.e(" BaseCheckConnectInterface::==========", " on serivce connected, CheckConnectResult is "+mConnectInterface.CheckConnectResult(mStrConnect));
		}
		
		@Override
		public void onServiceDisconnected(ComponentName className) {
			Log.e(" BaseCheckConnectInterface::================", " on serivce disconnected, CheckConnectResult is "+(mConnectInterface == null ? null : mConnectInterface.CheckConnectResult(mStrConnect)));
			// Cleared so later code sees null rather than a dead binder.
			mConnectInterface =null;
		}
	};
	
	
	@Override
	public void taskComplete(BaseEntity result) {
		
	}
	
	
	@Override
	public String CheckConnectResult(String str) {
		System.out.println("已经到达UI DEMO 界面的广播接收  基类中的数据====================="+str);
		this.mStrConnect =str;
		return mStrConnect;
	}
	
	/**
	 * 新的数据加载
	 * @param entity
	 * 
	 **/
	public static void setDataGlobal(RegisterEntity entity){
		if(entity !=null){
			dataGlobal.setNickname(entity.getNickname());
			dataGlobal.setUserId(entity.getId());
			dataGlobal.setSn(entity.getSn());
			dataGlobal.setToken(entity.getToken());
			dataGlobal.setState(entity.getState());
			dataGlobal.setSeverStateOnline(entity.getSeverStateOnline());
			dataGlobal.setEmail(entity.getEmail());
		}
	}
	
	/**
	 * Same seven-field copy as the RegisterEntity version, taken from a login entity.
	 */
	public static void setDataGlobal_loginEntityP_Login(LoginEntity_Login entity){
		if(entity !=null){
			dataGlobal.setNickname(entity.getNickname());
			dataGlobal.setUserId(entity.getId());
			dataGlobal.setSn(entity.getSn());
			dataGlobal.setToken(entity.getToken());
			dataGlobal.setState(entity.getState());
			dataGlobal.setSeverStateOnline(entity.getSeverStateOnline());
			dataGlobal.setEmail(entity.getEmail());
		}
	}
		
	//废弃数据
	public void alertDialogDeleteAllData() {
		AlertDialog alertDialog = new AlertDialog.Builder(mContext)
				.setTitle("账户提示")
				.setMessage("登陆会清除以前账号的数据，您要继续吗？")
				.setPositiveButton(R.string.bt_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Confirming deletes all stored data, closes the database handle,
								// opens TabMainActivity and finishes this screen; cancel only
								// closes the dialog.
								DBOperatorInterface mfreetalk = DBFactory.NewDbOperator(mContext);
								mfreetalk.deleteAllTalkTalk();
								mfreetalk.close();

								Intent intent = new Intent();
								intent.setClass(mContext, TabMainActivity.class);
								startActivity(intent);
								finish();
							}
						})
				.setNegativeButton(R.string.bt_cancle,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// 取消按钮的事件
							}
						}).create();// 创建对话框
		alertDialog.show();
		// After this, the back key no longer dismisses the dialog, so the user has to press one of
		// the two buttons.
		alertDialog.setCancelable(false);
	}
	
	/**
	 * 读取SIM卡信息
	 * 
	 * */
	public boolean readSIMCard() {
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		StringBuffer sb = new StringBuffer();
		// Only SIM_STATE_READY returns true; every other state, including states with no case
		// here, ends at the final return false.
		switch (tm.getSimState()) { // getSimState()取得sim状态
		case TelephonyManager.SIM_STATE_ABSENT:
			sb.append("无卡");
			break;
		case TelephonyManager.SIM_STATE_UNKNOWN:
			sb.append("未知状态");
			break;
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
			sb.append("需要NetworkPIN解锁");
			break;
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			sb.append("需要PIN解锁");
			break;
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			sb.append("需要PUK解锁");
			break;
		case TelephonyManager.SIM_STATE_READY:
			return true;
		}

		// 取得sim的相关信息
		if (tm.getSimSerialNumber() != null) {
			sb.append("@" + tm.getSimSerialNumber().toString());
		} else {
			sb.append("@无法取得SIM卡号");
		}
		if (tm.getSimOperator().equals("") == true) {
			sb.append("@无法取得供货商代码");
		} else {
			sb.append("@" + tm.getSimOperator().toString());
		}
		if (tm.getSimOperatorName().equals("") == true) {
			sb.append("@无法取得供货商");
		} else {
			sb.append("@" + tm.getSimOperatorName().toString());
		}
		if (tm.getSimCountryIso().equals("") == true) {
			sb.append("@无法取得国籍");
		} else {
			sb.append("@" + tm.getSimCountryIso().toString());
		}

		// 取得目前网络
		if (tm.getNetworkOperator().equals("") == true) {
			sb.append("@无法取得网络运营商");
		} else {
			sb.append("@" + tm.getNetworkOperator());
		}
		if (tm.getNetworkOperatorName().equals("") == true) {
			sb.append("@无法取得网络运营商名称");
		} else {
			sb.append("@" + tm.getNetworkOperatorName());
		}
		if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
			sb.append("@无法取得网络类型");
		} else {
			sb.append("@" + tm.getNetworkType());
		}
		return false;

	}

	/**
	 * 获得系统日期（格式：yyyyMMddHHmmss）
	 */
	public static String getFileName() {
		// The pattern gives 14 digits (four-digit year, then two digits each for month, day,
		// 24-hour hour, minute and second) plus ".jpg", so two calls within the same second return
		// the same name.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		return sdf.format(new Date()) + ".jpg";
	}
	
	/**
	 * 获取位置信息
	 * 
	 * */
	public double getLatitude(){	
		Log.i(TAG, "getLatitude::111111");
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		double latitude;
		Log.i(TAG, "getLatitude::222");

		// 从网络获取经纬度
		if (locationManager == null) {
			latitude = LOCATIONERROR;
		} else {

			Log.i(TAG, "getLatitude::333");
			// Uses only the network provider's cached fix and requests no new one, so the value
			// can be stale.
			Location location = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			Log.i(TAG, "getLatitude::444");
			// A missing LocationManager and a missing fix both give LOCATIONERROR.
			if (location == null) {
				latitude = LOCATIONERROR;
			} else {
				Log.i(TAG, "getLatitude::555");
				latitude = location.getLatitude();

			}
		}
		return latitude;
	}
	
	/**
	 * 获取位置信息
	 * 
	 * */
	public double getLongitude(){
		Log.i(TAG, "getLongitude::1111");
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		double longitude;
		Log.i(TAG, "getLongitude::222");

		// 从网络获取经纬度
		
		if(locationManager == null){
			longitude = LOCATIONERROR;
		}else{
			Log.i(TAG, "getLongitude::333");
			// Queried apart from getLatitude, so a pair of calls can mix two different fixes if
			// the cache changes between them.
			Location location = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			Log.i(TAG, "getLongitude::444");
			if(location == null){
				longitude = LOCATIONERROR;
			}else{
				Log.i(TAG, "getLongitude::555");
				longitude = location.getLongitude();
			}
		}

		return longitude;
	}
	
	/**
	 * 更新地理位置
	 * */
	public void startHttpTask_updateLocation() {
	
		// 网络状态
		if (NetManager.getInstance().isNetworkAvailable(mContext)){
			
			LocationEntitiy entitiy = LocationUtils.getLocation(mContext);
			String longtitude ="";
			String latitude ="";
			boolean isLocation = true;
			
			// Location counts as missing when the entity is null or its latitude is empty; the
			// longitude is not checked.
			if(entitiy != null && !entitiy.getLat().equals("")){
				longtitude = entitiy.getLng();
				latitude = entitiy.getLat();
				
			}else{
				isLocation = false;
			}
			
			BaseParserInterface parserInterfaceSetPW =
					new HttpDataSetPW();
			TaskParam taskParamRegister =
					new TaskParam();
			List<NameValuePair> paramsSetPW=new ArrayList<NameValuePair>();
			paramsSetPW.add(new BasicNameValuePair("id", dataGlobal.getLoginUserId()+""));
			// Without a fix, both keys are still sent with empty values, so the request always
			// carries id, latitude and longtitude; the key spellings are sent exactly as written.
			if(isLocation){
				paramsSetPW
				.add(new BasicNameValuePair("latitude", latitude+""));
				paramsSetPW
				.add(new BasicNameValuePair("longtitude", longtitude+""));
			}else{
				paramsSetPW
				.add(new BasicNameValuePair("latitude", ""));
				paramsSetPW
				.add(new BasicNameValuePair("longtitude", ""));
			}
			// The task param gets four parts in this order: task type, POST method, endpoint
			// address, then the form pairs.
			taskParamRegister
					.addParam(HttpTaskType.HTTPTYPE_UPDATELOCATION);
			taskParamRegister.addParam(HttpTaskType.HTTPCONNECTTYPE_POST);
			taskParamRegister.addParam("http://api.messenger.example/a/app/framework/updateLocation.do");// 连接地址
			taskParamRegister
					.addParam(paramsSetPW);
			
			// 开始访问
			new HttpTaskQueue(mContext,
					taskParamRegister,
					parserInterfaceSetPW).execute();
		}
	}
	
	/**
	 * 退出警告
	 *  
	 * */
	public void exitWaring() {
		// The dialog is built on mContext, but confirming finishes this instance
		// (BaseActivity.this), not whichever screen mContext refers to.
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.LoginAuth_title)
				.setMessage(R.string.exit_warning)
				.setPositiveButton(R.string.bt_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								BaseActivity.this.finish();

							}
						})
				.setNegativeButton(R.string.bt_cancle,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// 取消按钮的事件
							}
						}).show();
	}

	/**
	 * Called from init(), so device model, SDK and release are logged on every screen creation.
	 */
	public static void loadPhoneStatus() {
		Log.i(TAG, "MODEL::"+Build.MODEL);
		Log.i(TAG, "Build.VERSION.SDK::"+Build.VERSION.SDK);
		Log.i(TAG, "Build.VERSION.RELEASE::"+Build.VERSION.RELEASE);
	}

	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Passes every key to the platform unchanged; subclasses override this to handle keys.
		return super.onKeyDown(keyCode, event);
}
	
	public static String getTAG() {
		return TAG;
	}


	public static void setTAG(String tAG) {
		TAG = tAG;
	}


	public Context getmContext() {
		return mContext;
	}


	/**
	 * Writes the static field, so it changes the context for every screen, not just this one.
	 */
	public void setmContext(Context mContext) {
		BaseActivity.mContext = mContext;
	}


	public static boolean isTaskRunning() {
		return taskRunning;
	}


	public static void setTaskRunning(boolean taskRunning) {
		BaseActivity.taskRunning = taskRunning;
	}


	public static BaseApplication getDataGlobal() {
		return dataGlobal;
	}


	/**
	 * Overloads the static setDataGlobal(RegisterEntity); the argument's type picks the overload,
	 * so a bare null literal will not compile.
	 */
	public static void setDataGlobal(BaseApplication dataGlobal) {
		BaseActivity.dataGlobal = dataGlobal;
	}


	public static void setApplication(FreeTalkApplication application) {
		BaseActivity.application = application;
	}


	public static int getWidth() {
		return width;
	}


	/**
	 * The next onResume overwrites this value from the display.
	 */
	public static void setWidth(int width) {
		BaseActivity.width = width;
	}


	public static int getHeight() {
		return height;
	}


	public static void setHeight(int height) {
		BaseActivity.height = height;
	}


	public int getRegister() {
		return Register;
	}


	public void setRegister(int register) {
		Register = register;
	}


	public BaseLogManager getBaseLogManager() {
		return baseLogManager;
	}


	public void setBaseLogManager(BaseLogManager baseLogManager) {
		this.baseLogManager = baseLogManager;
	}


	public Intent getmIntentService() {
		return mIntentService;
	}


	public void setmIntentService(Intent mIntentService) {
		this.mIntentService = mIntentService;
	}


	public BaseCheckConnectInterface getmConnectInterface() {
		return mConnectInterface;
	}


	public void setmConnectInterface(BaseCheckConnectInterface mConnectInterface) {
		this.mConnectInterface = mConnectInterface;
	}


	public String getmStrConnect() {
		return mStrConnect;
	}


	public void setmStrConnect(String mStrConnect) {
		this.mStrConnect = mStrConnect;
	}


	public BaseReceiver getmReceiver() {
		return mReceiver;
	}


	public void setmReceiver(BaseReceiver mReceiver) {
		this.mReceiver = mReceiver;
	}


	public static double getLOCATIONERROR() {
		return LOCATIONERROR;
	}


	/**
	 * Changes the value that getLatitude and getLongitude return when no fix is available.
	 */
	public static void setLOCATIONERROR(double lOCATIONERROR) {
		LOCATIONERROR = lOCATIONERROR;
	}


	public ServiceConnection getmServiceConn() {
		return mServiceConn;
	}


	/**
	 * Replace this only while nothing is bound, because stopService unbinds whatever object this
	 * field holds then.
	 */
	public void setmServiceConn(ServiceConnection mServiceConn) {
		this.mServiceConn = mServiceConn;
	}


	public static float getTargetHeapUtilization() {
		return TARGET_HEAP_UTILIZATION;
	}
}
