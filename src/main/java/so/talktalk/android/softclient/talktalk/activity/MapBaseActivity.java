package so.talktalk.android.softclient.talktalk.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.autonavi.mapapi.MapActivity;

import dalvik.system.VMRuntime;

import java.text.SimpleDateFormat;
import java.util.Date;

import so.talktalk.android.softclient.framework.activity.BaseApplication;
import so.talktalk.android.softclient.framework.entity.BaseEntity;
import so.talktalk.android.softclient.framework.listener.BaseHttpObserverListener;
import so.talktalk.android.softclient.framework.log.BaseLogManager;
import so.talktalk.android.softclient.framework.service.BaseCheckConnectInterface;
import so.talktalk.android.softclient.framework.service.BaseReceiver;
import so.talktalk.android.softclient.framework.service.BaseService;
import so.talktalk.android.softclient.login.entitiy.LoginEntity_Login;
import so.talktalk.android.softclient.login.entitiy.RegisterEntity;
import so.talktalk.android.softclient.login.others.AppHandle;
import so.talktalk.android.softclient.talktalk.db.DBFactory;
import so.talktalk.android.softclient.talktalk.db.DBOperatorInterface;
import so.talktalk.tt.R;

/**
 * VIEW DEMO 活动界面基础类.
 *
 */
@SuppressWarnings("deprecation")
public abstract class MapBaseActivity extends MapActivity implements BaseHttpObserverListener,BaseCheckConnectInterface {
	/**
	 * TAG INFO 日志标示信息
	 */
	public static String TAG = "BaseActivity";

	/**
	 * The context. 上下文对象
	 */
	public Context mContext;

	/**
	 * task status. 任务状态标志
	 */
	public static boolean taskRunning=false;

	/**
	 * The data global. 已登陆用户的基础数据
	 */
	public static BaseApplication dataGlobal;

	/**
	 * The application. application配置内容
	 */
	public static FreeTalkApplication application;

	/**
	 * WIDTH HEIGHT 屏幕宽高.
	 */
	public static int width, height;

	/**
	 * LOCATIONERROR 好友定位误差
	 */
	public static double LOCATIONERROR = 200;

	/**
	 * Register.
	 */
	public int Register;

	/**
	 * The base log manager. 日志操作对象
	 */
	public BaseLogManager baseLogManager;
	
	Intent mIntentService;															//广播服务
	
	protected BaseCheckConnectInterface mConnectInterface;							// 服务远程访问接口
	
	String mStrConnect;																//返回值
	
	protected BaseReceiver mReceiver;												//广播接收器

	/**
	 * VM目标设备堆利用占用
	 */
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 创建应用全局变量
		AppHandle.init();
		// 设置VM目标设备堆利用占用
		VMRuntime.getRuntime().setTargetHeapUtilization(TARGET_HEAP_UTILIZATION);
		// The platform setup in super.onCreate must finish before initParamViews, because the
		// subclass hooks it calls may touch the window and views.
		super.onCreate(savedInstanceState);
		initParamViews();
	}

	/**
	 * On resume.
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		// Width and height are static and refreshed on every resume, so they hold the metrics from
		// whichever activity was resumed last.
		DisplayMetrics dm = new DisplayMetrics(); // 得到屏幕信息
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;

		super.onResume();
	}

	/**
	 * Find view by ids.
	 */
	public abstract void findViewByIds();

	/**
	 * Inits the param.
	 */
	public abstract void initParam();
	
	/**
	 * Load data.
	 */
	public abstract void loadData();

	/**
	 * Inits the btn listen.
	 */
	public abstract void setButtonListener();

	/**
	 * Inits the param views.
	 */
	public void initParamViews() {
		// init runs first so that mContext, dataGlobal, application and baseLogManager are set
		// before any subclass hook uses them. The hooks then run in a fixed order: views are
		// found, parameters set and data loaded before the listeners are attached.
		init();
		findViewByIds();
		initParam();
		loadData();
		setButtonListener();
	}

	/**
	 * Inits the.
	 */
	public void init() {
		 mContext=this;
		dataGlobal = (BaseApplication) getApplicationContext();
		baseLogManager = new BaseLogManager();
		application = (FreeTalkApplication)this.getApplicationContext();
		loadPhoneStatus();
	}

	/**
	 * Inits the screen.
	 * VIEW DEMO 设置统一窗口模板
	 */
	public void initScreen() {
		// 隐藏标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature only takes effect before content is set, so initScreen has to be
		// called before setContentView.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// 获取屏幕信息
		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);// 窗口的宽度
	}

	/**
	 * Release param.
	 */
	public abstract void releaseParam();

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
		// releaseParam runs on every stop, but initParamViews runs only once in onCreate. Anything
		// released here is not rebuilt when the activity is restarted from the background.
		releaseParam();
	}

	/**
	 * Sets the process text.
	 * 
	 * @param result
	 *            the new process text
	 */
	public void setProcessText(String result) {

	}

	
	/**
	 * 数据异步返回结果处理.
	 * 
	 * @param result
	 *            异步返回数据
	 */
	public void taskComplete(BaseEntity result){
		
	}
	
	/**
	 * VIEW DEMO 设置登录用户的各种信息.
	 * 
	 * @param loginEntityP
	 *            the login entity p
	 */
	public static void setDataGlobal(RegisterEntity loginEntityP) {
		// A null entity leaves the global user data unchanged. Otherwise each field is overwritten
		// from the entity, including with null values it may hold.
		if (loginEntityP != null) {
			dataGlobal.setNickname(loginEntityP.getNickname());
			dataGlobal.setUserId(loginEntityP.getId());
			dataGlobal.setSn(loginEntityP.getSn());
			dataGlobal.setToken(loginEntityP.getToken());
			dataGlobal.setState(loginEntityP.getState());
			dataGlobal.setSeverStateOnline(loginEntityP.getSeverStateOnline());
		}
	}
	
	/**
	 * 设置登录用户的各种信息.
	 * 
	 * @param loginEntityP
	 *            登录用户对象(P_Login方法)
	 */	
	public static void setDataGlobal_loginEntityP_Login(LoginEntity_Login loginEntityP) {
		// This works the same as setDataGlobal for the other login entity type. Both read into the
		// same static dataGlobal, so init must already have run.
		if (loginEntityP != null) {
			dataGlobal.setNickname(loginEntityP.getNickname());
			dataGlobal.setUserId(loginEntityP.getId());
			dataGlobal.setSn(loginEntityP.getSn());
			dataGlobal.setToken(loginEntityP.getToken());
			dataGlobal.setState(loginEntityP.getState());
			dataGlobal.setSeverStateOnline(loginEntityP.getSeverStateOnline());
		}
	}
	
	/**
	 * 聊天记录警告接口.
	 */
	public void alertDialogDeleteAllData() {
		// Confirming deletes the stored records through the database operator, closes it, opens
		// TabMainActivity and finishes this activity. Cancelling only closes the dialog.
		AlertDialog alertDialog = new AlertDialog.Builder(mContext).setTitle(
				"账户提示").setMessage(
				"登陆会清除以前账号的数据，您要继续吗？").setPositiveButton(
				R.string.bt_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						DBOperatorInterface mfreetalk = DBFactory
								.NewDbOperator(mContext);
						mfreetalk.deleteAllTalkTalk();//删除好友
						mfreetalk.close();
						Intent intent=new Intent();
						intent.setClass(mContext, TabMainActivity.class);	
						startActivity(intent);		
					MapBaseActivity.this.finish();
					}
				}).setNegativeButton(R.string.bt_cancle,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).create();// 创建对话框
		alertDialog.show();
		// Because the dialog cannot be cancelled, the back key cannot dismiss it. The user must
		// press one of the two buttons.
		alertDialog.setCancelable(false);
	}

	/**
	 * VIEW DEMO 读取SIM卡.
	 * 
	 * @return true, if successful
	 */
	public boolean readSIMCard() {
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		StringBuffer sb = new StringBuffer();

		// Only SIM_STATE_READY returns true. Every other state, including ones not listed, goes on
		// to collect the card and network details and ends by returning false.
		switch (tm.getSimState()) { // getSimState()取得sim的状态 有下面6中状态
			case TelephonyManager.SIM_STATE_UNKNOWN : { // SIM_STATE_UNKNOWN
				sb.append("未知状态");
			}
				break;
			case TelephonyManager.SIM_STATE_ABSENT : {
				sb.append("无卡");
			}
				break;
			case TelephonyManager.SIM_STATE_NETWORK_LOCKED : {
				sb.append("需要NetworkPIN解锁");
			}
				break;
			case TelephonyManager.SIM_STATE_PIN_REQUIRED : {
				sb.append("需要PIN解锁");
			}
				break;
			case TelephonyManager.SIM_STATE_PUK_REQUIRED : {
				sb.append("需要PUK解锁");
			}
				break;
			case TelephonyManager.SIM_STATE_READY : {
				return true;
			}
		}
		if (tm.getSimSerialNumber() != null) {
			sb.append("@" + tm.getSimSerialNumber().toString()); // 取出ICCID
		} else
			sb.append("@无法取得SIM卡号"); // 取出ICCID
		if (tm.getSimOperator().equals("")) {
			sb.append("@无法取得供货商代码");
		} else {

			sb.append("@" + tm.getSimOperator().toString()); // 取出供货商代码
		}
		if (tm.getSimOperatorName().equals("")) {
			sb.append("@无法取得供货商");
		} else {

			sb.append("@" + tm.getSimOperatorName().toString()); // 取出供货商名字
		}
		if (tm.getSimCountryIso().equals("")) {
			sb.append("@无法取得国籍");
		} else {

			sb.append("@" + tm.getSimCountryIso().toString()); // 取出国籍
		}

		if (tm.getNetworkOperator().equals("")) {
			sb.append("@无法取得网络运营商");
		} else {

			sb.append("@" + tm.getNetworkOperator()); // 获取移动网络运营商代码
		}

		if (tm.getNetworkOperatorName().equals("")) {
			sb.append("@无法取得网络运营商名称");
		} else {

			sb.append("@" + tm.getNetworkOperatorName()); // 获取移动网络运营商名称
		}

		// Any network type other than unknown is appended as its numeric code.
		if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_UNKNOWN) {

			sb.append("@无法取得网络类型"); // 获取网络类型
		} else {

			sb.append("@" + tm.getNetworkType()); // 获取网络类型
		}
		return false;
	}

	/**
	 * VIEW DEMO 获取图片名字.
	 * 
	 * @return the file name
	 */
	public static String getFileName() {
		// The name is the current local time as fourteen digits, from year down to second,
		// followed by ".jpg". Two calls within the same second return the same name.
		return new StringBuilder(new SimpleDateFormat(
				"yyyyMMddHHmmss").format(new Date())).append(".jpg").toString();
	}

	/**
	 * 异常退出警告.
	 */
	public void exitWaring() {
		new AlertDialog.Builder(mContext).setTitle(R.string.LoginAuth_title)
				.setMessage(R.string.exit_warning).setPositiveButton(
						R.string.bt_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// This finishes only the current activity, not the whole
								// application.
								finish();
							}
						}).setNegativeButton(R.string.bt_cancle,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								
							}
						}).show();
	}

	/**
	 * 手机信息测试输出.
	 */
	public static void loadPhoneStatus() {
		// These three values are only written to the log under TAG. Nothing else reads them.
		Log.i(TAG, "MODEL::" + Build.MODEL);
		Log.i(TAG, "Build.VERSION.SDK::" + Build.VERSION.SDK);
		Log.i(TAG, "Build.VERSION.RELEASE::" + Build.VERSION.RELEASE);
	};

	/**
	 * VIEW DEMO 按键事件处理.
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Gets the tAG.
	 * 
	 * @return the tAG
	 */
	public static String getTAG() {
		return TAG;
	}

	/**
	 * Sets the tAG.
	 * 
	 * @param tAG
	 *            the tAG to set
	 */
	public static void setTAG(String tAG) {
		// TAG is static, so changing it here changes the log tag for every subclass.
		TAG = tAG;
	}

	/**
	 * Gets the mContext.
	 * 
	 * @return the mContext
	 */
	public Context getmContext() {
		return mContext;
	}

	/**
	 * Sets the mContext.
	 * 
	 * @param mContext
	 *            the mContext to set
	 */
	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Checks if is task running.
	 * 
	 * @return the taskRunning
	 */
	public static boolean isTaskRunning() {
		return taskRunning;
	}

	/**
	 * Sets the task running.
	 * 
	 * @param taskRunning
	 *            the new task running
	 */
	public static void setTaskRunning(boolean taskRunning) {
		MapBaseActivity.taskRunning = taskRunning;
	}

	/**
	 * Gets the data global.
	 * 
	 * @return the dataGlobal
	 */
	public static BaseApplication getDataGlobal() {
		return dataGlobal;
	}

	/**
	 * Sets the data global.
	 * 
	 * @param dataGlobal
	 *            the dataGlobal to set
	 */
	public static void setDataGlobal(BaseApplication dataGlobal) {
		MapBaseActivity.dataGlobal = dataGlobal;
	}

	/**
	 * Sets the application.
	 * 
	 * @param application
	 *            the new application
	 */
	public static void setApplication(FreeTalkApplication application) {
		MapBaseActivity.application = application;
	}

	/**
	 * Gets the width.
	 * 
	 * @return the width
	 */
	public static int getWidth() {
		return width;
	}

	/**
	 * Sets the width.
	 * 
	 * @param width
	 *            the width to set
	 */
	public static void setWidth(int width) {
		MapBaseActivity.width = width;
	}

	/**
	 * Gets the height.
	 * 
	 * @return the height
	 */
	public static int getHeight() {
		return height;
	}

	/**
	 * Sets the height.
	 * 
	 * @param height
	 *            the height to set
	 */
	public static void setHeight(int height) {
		MapBaseActivity.height = height;
	}

	/**
	 * Gets the register.
	 * 
	 * @return the register
	 */

	public int getRegister() {
		return Register;
	}

	/**
	 * Sets the register.
	 * 
	 * @param register
	 *            the register to set
	 */
	public void setRegister(int register) {
		Register = register;
	}

	/**
	 * Gets the base log manager.
	 * 
	 * @return the baseLogManager
	 */
	public BaseLogManager getBaseLogManager() {
		return baseLogManager;
	}

	/**
	 * Sets the base log manager.
	 * 
	 * @param baseLogManager
	 *            the baseLogManager to set
	 */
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

	protected void initService(){
		// initService must run before startService, because bindService uses mIntentService and
		// mServiceConn. Without it the intent is null.
		mIntentService = new Intent(this, BaseService.class);
		mReceiver = new BaseReceiver(this);																	
		IntentFilter filter = new IntentFilter();
		// The receiver only gets broadcasts whose action matches this string exactly.
		filter.addAction("so.talktalk..checkconnect.service.msg");
		registerReceiver(mReceiver, filter);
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

	public static void setLOCATIONERROR(double lOCATIONERROR) {
		LOCATIONERROR = lOCATIONERROR;
	}

	public ServiceConnection getmServiceConn() {
		return mServiceConn;
	}

	public void setmServiceConn(ServiceConnection mServiceConn) {
		this.mServiceConn = mServiceConn;
	}

	/**
	 * ***************************************    Service    *********************************************.
	 *
	 **/		

	
	
	protected void startService(){
		// BIND_AUTO_CREATE starts BaseService if it is not already running and keeps it alive
		// while this binding exists.
		bindService(mIntentService,mServiceConn, Context.BIND_AUTO_CREATE);
	}

	protected void stopService(){
		// Each unbind has to follow a matching startService on the same mServiceConn, since
		// unbinding a connection that was never bound throws.
		unbindService(mServiceConn);
	}

	/**
	 * The connection is created with the instance, before onCreate, so startService can use it as
	 * soon as mIntentService is set.
	 */
	protected ServiceConnection mServiceConn = new ServiceConnection() {
		
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The binder returned by the service is cast directly to the interface, so the service
			// has to return an object that implements it.
			mConnectInterface =  (BaseCheckConnectInterface) service;	//获取服务远程访问接口

			// CheckConnectResult stores and returns mStrConnect, so this log shows the last string
			// received, or null if none has arrived yet.
			Log.e(" BaseCheckConnectInterface::==========", " on serivce connected, CheckConnectResult is " +mConnectInterface.CheckConnectResult(mStrConnect));
		}

		
		public void onServiceDisconnected(ComponentName className) {
			Log.e(" BaseCheckConnectInterface::================", " on serivce disconnected, CheckConnectResult is " +mConnectInterface.CheckConnectResult(mStrConnect));
			// The interface is cleared only after the log line, because that line still calls
			// through it.
			mConnectInterface = null;	
		}
	};
	
	@Override
    public String CheckConnectResult(String str) {
		System.out.println("已经到达UI DEMO 界面的广播接收  基类中的数据====================="+str);
		// The value is kept in mStrConnect, which the connect and disconnect logs echo back
		// through the interface.
		mStrConnect = str;
		return mStrConnect;
    }

	/**
	 * ***************************************  End_Service    *********************************************.
	 *
	 **/		

	/**
	 * Gets the target heap utilization.
	 * 
	 * @return the targetHeapUtilization
	 */
	public static float getTargetHeapUtilization() {
		// This is the fraction passed to VMRuntime in onCreate before super.onCreate. With 0.75,
		// the runtime aims to keep the heap about three quarters full.
		return TARGET_HEAP_UTILIZATION;
	}
		
}
