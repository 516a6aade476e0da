/*
 * Drives the settings screen: it binds a few text items and a translation checkbox, loads and
 * saves the translation flag in the login database, and routes clicks to password change, about,
 * feedback, bug report and logout. Feedback first looks up a stored session with the robot id
 * "-1". When none exists it queues a new-session HTTP request, whose reply arrives in taskComplete
 * and then opens the Session screen. A bug report is sent as a separate HTTP task, and
 * taskComplete also handles its reply, telling the two apart by task type. Logout is confirmed
 * through a managed dialog, and the user id and token cached in onResume are what buildLogoutData
 * hands to the logout request.
 */
package so.talktalk.android.softclient.talktalk.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import so.talktalk.android.softclient.framework.activity.BaseActivity;
import so.talktalk.android.softclient.framework.entity.BaseEntity;
import so.talktalk.android.softclient.framework.http.HttpTaskQueue;
import so.talktalk.android.softclient.framework.parser.TaskParam;
import so.talktalk.android.softclient.framework.pingback.IFeedBackPoint;
import so.talktalk.android.softclient.framework.util.ActivityStack;
import so.talktalk.android.softclient.framework.util.BaseUtil;
import so.talktalk.android.softclient.login.activity.LoginActivity;
import so.talktalk.android.softclient.login.db.DBConfigLogin;
import so.talktalk.android.softclient.login.db.DBFactoryLogin;
import so.talktalk.android.softclient.login.db.DBOperatorInterfaceLogin;
import so.talktalk.android.softclient.login.entitiy.DeviceInfoEntity;
import so.talktalk.android.softclient.login.entitiy.RegisterEntity;
import so.talktalk.android.softclient.login.parser.HttpDataSetPW;
import so.talktalk.android.softclient.login.parser.HttpTaskType;
import so.talktalk.android.softclient.talktalk.db.DBFactory;
import so.talktalk.android.softclient.talktalk.db.DBOperatorInterface;
import so.talktalk.android.softclient.talktalk.entitiy.NewSessionEntity;
import so.talktalk.android.softclient.talktalk.entitiy.UserEntity;
import so.talktalk.android.softclient.talktalk.parser.HttpDataNewSession;
import so.talktalk.android.softclient.talktalk.util.ActivityTools;
import so.talktalk.android.softclient.talktalk.util.IHttpLogOut;
import so.talktalk.android.softclient.talktalk.util.ILogOutBuildData;
import so.talktalk.tt.R;

/**
 * Implements ILogOutBuildData so the logout runnable started from the confirmation dialog can ask
 * this activity for its request parameters.
 */
public class SetActivity extends BaseActivity implements ILogOutBuildData
{
	private static final String		TAG		= "Set";
	private FreeTalkApplication		application;
	private Context					context;
	private TextView editPwd, logout,about, feedBack,set_TV_translation ,set_TV_userBug_item;
	private CheckBox				set_CB_translation;
	/**
	 * Holds the most recently built bug-report dialog; a new one is created on every tap of that
	 * item.
	 */
	AlertDialog						dlg;
	
	// 按钮颜色变动
	ColorStateList					csl;
	/**
	 * Shared activity stack; this activity pushes itself in onCreate, and the stack is cleaned on
	 * logout.
	 */
	private ActivityStack			stack;
	
	/**
	 * Returned from onCreateDialog; it stays null until the logout dialog is first built.
	 */
	private Dialog dialog = null;
	/**
	 * Robot session id, filled either from the local database in feedback or from the new-session
	 * reply in taskComplete; an empty string means none is known.
	 */
	private String sessionid = "";
	private static final int HttpTask_LogOut = 100;
	
	/**
	 * 注销对话框
	 */
	private final int               DIALOG_LOGOUT             = 0;
	
	/**
	 * Reports leaving the settings tab before the base pause handling runs.
	 */
	protected void onPause()
	{
		
		IFeedBackPoint.pingback(this.mContext, "tab_setting_out");
		
		super.onPause();
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		
		// Registers this activity on the shared stack so the logout path can clean it along with
		// the others.
		stack = ActivityStack.getInstance();
		stack.pushActivity(this);
		
		context = this;
		application = (FreeTalkApplication) context.getApplicationContext();
				
		// width is inherited; 480 or more picks the regular layout and anything narrower picks
		// set_l, so both layouts must define every view id used in findViewByIds.
		if (width >= 480)
		{
			setContentView(R.layout.set);
		} else
		{
			setContentView(R.layout.set_l);
		}
		
		// The selector colour list is loaded before super.onCreate; initParam applies it only when
		// it is non-null.
		csl = this.getBaseContext().getResources().getColorStateList(R.color.tab_font_selectorcard);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void findViewByIds()
	{
		editPwd = (TextView) findViewById(R.id.editePwd);
		logout = (TextView) findViewById(R.id.logout);
		feedBack = (TextView)findViewById(R.id.feedBack);
		about = (TextView)findViewById(R.id.about);
		
		set_TV_translation = (TextView) findViewById(R.id.set_TV_translation);
		set_CB_translation = (CheckBox) findViewById(R.id.set_CB_translation);
		
		set_TV_userBug_item = (TextView) findViewById(R.id.set_TV_userBug_item);
		
		
	}
	
	@Override
	public void initParam()
	{
		// Every view touched here must already be bound by findViewByIds, or these calls throw.
		if (csl != null)
		{
			System.out.println("card text color ============== 1111111111111111111");
			
			editPwd.setTextColor(csl);
			logout.setTextColor(csl);
			about.setTextColor(csl);
			feedBack.setTextColor(csl);
			set_TV_userBug_item.setTextColor(csl);
			set_TV_translation.setTextColor(csl);
			set_CB_translation.setTextColor(csl);
			
			
		}
		
	}
	
	@Override
	public void loadData()
	{
		
		DeviceInfoEntity deviceInfoEntity = new DeviceInfoEntity();
		DBOperatorInterfaceLogin mDbs = DBFactoryLogin.NewDbOperator(mContext);
		deviceInfoEntity = mDbs.queryDeviceInfoTable();
		String translation = deviceInfoEntity.getTranslation();
		
		Log.i(TAG, "queryTranslation::"+ deviceInfoEntity.getTranslation());
		// The stored flag decides the checkbox: "1" checks it and any other non-null value
		// unchecks it. When nothing is stored yet, "1" is written to row 1 and the checkbox is
		// left as the layout set it.
		if(translation != null){
			if("1".equals(translation)){
				set_CB_translation.setChecked(true);
			} else{
				set_CB_translation.setChecked(false);
			}
		}else{
			mDbs.update_translation("DeviceInfo", "1", 1);
		}
		// The operator is closed only after both the read and the possible write.
		mDbs.close();
		
	}
	
	@Override
	public void releaseParam()
	{
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returns false for every key without calling super, so no key is consumed here and the
		// superclass key handling is not run.
		return false;
	}
	
	@Override
	public void setButtonListener()
	{
		// One shared listener serves the checkbox and the bug-report item, telling them apart by
		// view id.
		ButtonListener listener = new ButtonListener();
		
		set_CB_translation.setOnClickListener(listener);
		set_TV_userBug_item.setOnClickListener(listener);
		
		
		editPwd.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(SetActivity.this, UpdatePwdActivity.class);
				SetActivity.this.startActivity(i);

			}
		});
		logout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// showDialog lets the activity build the logout dialog once through onCreateDialog
				// and reuse it on later taps.
				showDialog(DIALOG_LOGOUT);
				IFeedBackPoint.pingback(mContext, "click_logout", 1);
			}
		});
		feedBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The progress dialog is stored in pdialog before feedback runs, because both
				// feedback and taskComplete cancel it.
				pdialog = ProgressDialog.show(SetActivity.this,"请稍等","正在呼叫小秘书...", true, true);
				feedback();
				IFeedBackPoint.pingback(mContext, "click_feedback", 1);
			}
			
		});
		about.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent i = new Intent(SetActivity.this, AboutActivity.class);
				SetActivity.this.startActivity(i);
				IFeedBackPoint.pingback(mContext, "click_about", 1);
			}
		});
		
	}
	
	
	
	private void alertDialog_userBug()
	{
		
		LayoutInflater factory = LayoutInflater.from(mContext);
		
		// The layout is inflated fresh for each dialog, so the input field starts empty every
		// time.
		final View alertDialog_userBug = factory.inflate(R.layout.dialog_set_userbug, null);
		
		final EditText input = (EditText) alertDialog_userBug.findViewById(R.id.set_AD_ET_userBug);
		
		dlg = new AlertDialog.Builder(mContext)
		.setIcon(R.drawable.appicon)
		.setTitle(R.string.set_BT_userBug)
		.setView(alertDialog_userBug)
		.setPositiveButton(R.string.bt_ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				Log.i(TAG, "userBugMeaasge::222222222");
				
				// The text is copied into the field because startHttpTask reads it from there
				// instead of taking a parameter.
				userBugMeaasge = input.getText().toString();
				if (null != userBugMeaasge && userBugMeaasge.length() > 0)
				{
					Log.i(TAG, "userBugMeaasge::" + userBugMeaasge);
					
					startHttpTask();
					
				} else
				{
					// For empty input no request is sent; the toast is raised from the bottom by a
					// quarter of the screen height, for example 200 pixels on an 800-pixel-high
					// display.
					DisplayMetrics metric = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metric);
					int width = metric.widthPixels;
					int height = metric.heightPixels;
					Toast toast = new Toast(mContext);
					toast = Toast.makeText(SetActivity.this.getApplicationContext(), "您似乎啥也没说啊",
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, height / 4);
					toast.setDuration(Toast.LENGTH_LONG);
					toast.show();
				}
				
			}
		}).setNegativeButton(R.string.bt_cancle, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				
				// Cancelling clears the stored message so an earlier text is not reused.
				userBugMeaasge = null;
			}
		}).create();
		dlg.show();
		
	}
	private String userBugMeaasge;
	
	
	
	
	
	@Override
	public void taskComplete(BaseEntity result)
	{
		
		// The progress dialog is closed first, whatever the outcome.
		if(pdialog != null) pdialog.cancel();
		BaseUtil.logBaseEntity(result);
		// Only a zero connect code together with HTTP 200 counts as a reply; anything else shows
		// the network error toast and skips super.taskComplete.
		if (result.getConnectCode() == 0 && result.getResposeCode() == HttpStatus.SC_OK)// 连接成功，收到服务器的响应码为200（下载成功）
		{
			Log.v(TAG,"result.getStatus: "+result.getStatus());
			// A status other than 1 shows a short failure toast but still reaches
			// super.taskComplete.
			if (result.getStatus() == 1)// 操作成功
			{
				
				// 1.获取结果的类型
				int type = result.getTaskType();
				Log.v(TAG,"result.getStatus: "+"00000000000000000000000000");
				
				// Bug-report replies read success from the static entity filled by the
				// HttpDataSetPW parser, not from result itself.
				if (type == HttpTaskType.HTTPTYPE_USERBUG)
				{
					Log.v(TAG,"result.getStatus: "+"1111111111111111111111");
					if (HttpDataSetPW.getSetPWEntity().getIssuccess())
					{
						Log.v(TAG,"result.getStatus: "+"22222222222222222222222222");
						IFeedBackPoint.pingback(mContext, "base_translation", 1);
						Toast.makeText(mContext, "报告使用问题成功", Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(mContext, "报告使用问题失败",Toast.LENGTH_SHORT).show();
					}
				}
				else if(type == HttpTaskType.HTTPTYPE_FEEDBACK){
					Log.v(TAG,"result.getStatus: "+"3333333333333333333333333");
					// The new-session reply carries a list of NewSessionEntity and only the first
					// element's id is used, so an empty list throws here.
					List<NewSessionEntity> sList = (List<NewSessionEntity>)result.getObjectData();
					sessionid = sList.get(0).getSessionId();
					Log.v(TAG,"sessionId is: "+sessionid);
					// An empty id shows a retry toast and returns before super.taskComplete, so no
					// session screen opens.
					if("".equals(sessionid)){
						showText("请求失败，请稍后重试...");
						return;
					}
					seesionAboutRobot(sessionid);
				}
			}
			else
			{
				showText("请求失败");
			}
			super.taskComplete(result);
		}
		else
		{
			Toast.makeText(this.mContext, this.getString(R.string.http_parser_networkError), Toast.LENGTH_SHORT).show();
		}
		
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch (id)
		{
			case DIALOG_LOGOUT:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.islogout);
				builder.setMessage(R.string.exitThis);
				
				builder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						
						// The logout request runs on its own thread with this activity as
						// ILogOutBuildData, so it builds its parameters from the user id and token
						// cached in onResume.
						new Thread(new IHttpLogOut(mContext, (ILogOutBuildData) mContext)).start();
						
						DBOperatorInterfaceLogin mDb = DBFactoryLogin.NewDbOperator(mContext);
						
						// Writes "1" into the state column of the login account table before the
						// login screen is started.
						mDb.updateTokenData(DBConfigLogin.getDbTableLoginAccount(), DBConfigLogin.getState(), "1");
						mDb.close();
						
						Intent i = new Intent(SetActivity.this, LoginActivity.class);
						SetActivity.this.startActivity(i);
						
						stack.clean();
						
						ActivityTools.clearList();
						
						application.setStrUserID(null);
						
						ActivityTools.killService(context);
						
						ActivityTools.delenot(mContext);
						
						IFeedBackPoint.pingback(mContext, "base_exit", 1);
					}
				});
				
				builder.setNegativeButton(R.string.dialog_cancle, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				// Only DIALOG_LOGOUT builds a dialog; for any other id the switch matches nothing
				// and the field's current value is returned.
				dialog = builder.create();
				break;
			
		}
		return dialog;
	}

	private ProgressDialog pdialog;
	
	private void showText(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}
	private void feedback(){
		
		// The robot is addressed by the fixed friend id "-1", the same id seesionAboutRobot puts
		// in the Session intent.
		String robotId = "-1";
				
		
				DBOperatorInterface mDb = DBFactory.NewDbOperator(mContext);
				
				// An empty string from this lookup means no recent session with the robot is
				// stored.
				sessionid = mDb.selectRecentData(robotId);
				
				mDb.close();

				Log.v(TAG,"robot seesionid is: "+sessionid);
				// Without a stored session a new one is requested; the reply reaches taskComplete
				// as HTTPTYPE_FEEDBACK, which cancels the progress dialog and opens the session
				// there.
				if("".equals(sessionid)){
					Log.v(TAG,"request robot seesionid.....");
					// 获取SesionId
					HttpDataNewSession mHttpDataNewSession = new HttpDataNewSession();
					
					// 将请求添加进任务列表
					TaskParam param = new TaskParam();
					List<NameValuePair> values = new ArrayList<NameValuePair>();
					// 添加参数。服务器请求参数：服务器请求数据
					values.add(new BasicNameValuePair("userId", "" + dataGlobal.getLoginUserId())); // 用户ID
					values.add(new BasicNameValuePair("friendid", robotId));
					
					// Parameters go in a fixed order: task type, connection method, URL, then the
					// form values.
					param.addParam(HttpTaskType.HTTPTYPE_FEEDBACK);// 作为请求事件之一
					param.addParam(HttpTaskType.HTTPCONNECTTYPE_POST); // 传递的方式
					param.addParam("https://api.chatservice.example/a/app/talkbox/newsession.do");// 请求部分的URL
					param.addParam(values);
					
					new HttpTaskQueue(mContext, param, mHttpDataNewSession).execute();
				}
				else{
						// With a stored session no request is needed, so the progress dialog is
						// closed here and the session opens at once.
						pdialog.cancel();
						seesionAboutRobot(sessionid);
				}
	}
	
	/**
	 * Builds the Session intent for the robot with the session id, user id "-1", a display name
	 * and the current time in the China locale; the feedback extra is the string "true", not a
	 * boolean.
	 */
	private void seesionAboutRobot(String robotSeesion){
		
		String robotId = "-1";
		String robotName = "";
		List<String> robotList = new ArrayList<String>();
		robotList.add(robotId);
		
		DBOperatorInterface mDb = DBFactory.NewDbOperator(mContext);
		List<UserEntity> roboteEntity = new ArrayList<UserEntity>();
		if(roboteEntity != null&&roboteEntity.size()>0)
			robotName = mDb.getUsers(robotList).get(0).getName();
		mDb.close();
		
		// An empty name falls back to a fixed default name.
		if(robotName.equals("")) robotName = "小秘书";
		
		String timeString;
		DateFormat format = new DateFormat();
		// The pattern uses hh, a 12-hour clock, so 14:05 is written as 02:05.
		timeString=(String) format.format("yyyy-MM-dd hh:mm",Calendar.getInstance(Locale.CHINA));
		
		Intent intent = new Intent(SetActivity.this, Session.class);
		intent.putExtra("sessionid", robotSeesion); 
		intent.putExtra("userid", robotId); 
		intent.putExtra("name", robotName); 
		// 是否是feedback，true是。
		intent.putExtra("feedback", "true");
		intent.putExtra("date",timeString);
		startActivity(intent);
	}
	
	/**
	 * Sends the bug report with the application's user id, the message stored by the dialog,
	 * device model, SDK, release and the client version string; the reply comes back to
	 * taskComplete as HTTPTYPE_USERBUG.
	 */
	private void startHttpTask()
	{
		
		/**
		 * 上传数据
		 */
		Log.i(TAG, "发送数据::::login.do::sntel::" + dataGlobal.getSn() + "::pwd_md5::");
		
		Log.i(TAG, "MODEL::" + Build.MODEL);
		Log.i(TAG, "Build.VERSION.SDK::" + Build.VERSION.SDK);
		Log.i(TAG, "Build.VERSION.RELEASE::" + Build.VERSION.RELEASE);
		
		HttpDataSetPW mHttpDataSetPW = new HttpDataSetPW();
		
		// 将请求添加进任务列表
		TaskParam taskParamRegister = new TaskParam();
		
		// 服务器请求参数：服务器请求数据
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		// 添加参数
		values.add(new BasicNameValuePair("userId", "" + application.getLoginUserId())); // 用户ID
		
		/** 使用问题 */
		
		values.add(new BasicNameValuePair("msg", userBugMeaasge)); // 问题
		
		/** 手机型号 */
		values.add(new BasicNameValuePair("model", Build.MODEL));
		
		/** 手机SDK */
		values.add(new BasicNameValuePair("sdk", Build.VERSION.SDK));
		
		/** 操作系统 */
		values.add(new BasicNameValuePair("release", Build.VERSION.RELEASE));
		
		/** 客户端版本 */
		values.add(new BasicNameValuePair("clicentVersion", this.getString(R.string.app_versionName)));
		
		// Same parameter order as in feedback: type, method, URL, values.
		taskParamRegister.addParam(HttpTaskType.HTTPTYPE_USERBUG);// 作为请求事件之一
		taskParamRegister.addParam(HttpTaskType.HTTPCONNECTTYPE_POST); // 传递的方式
		taskParamRegister.addParam("https://api.chatservice.example/a/app/talkbox/receiveFeedback.do");// 请求部分的URL
		taskParamRegister.addParam(values);
		
		new HttpTaskQueue(mContext, taskParamRegister, mHttpDataSetPW, true).execute();
	}
	
	// 改变文字颜色
	public void changeTextColor(Boolean change, TextView v)
	{
		int color;
		
		// true picks the green resource id and false the red one; a null Boolean throws when it is
		// unboxed for the comparison.
		if (change == true)
		{
			color = R.drawable.green;
		} else
		{
			color = R.drawable.red;
		}
		
		v.setTextColor(color);
	}
	
	public void changeTextColor_button(Boolean change, Button v)
	{
		int color;
		
		// true picks the white resource id and false the black one, with the same unboxing rule as
		// changeTextColor.
		if (change == true)
		{
			color = R.drawable.white;
		} else
		{
			color = R.drawable.black;
		}
		v.setTextColor(color);
	}
	
	
	protected class ButtonListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Log.i(TAG, "v.getId()::" + v.getId());
			
			switch (v.getId())
			{
				case R.id.set_CB_translation:
					
					String translation;
					
					// The checkbox has already toggled when the click arrives, so a checked box
					// stores "1" and an unchecked one "0".
					if( set_CB_translation.isChecked())
					{
						translation = "1";
						Toast.makeText(mContext,"您已开启智能翻译功能", Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(mContext,"您已关闭智能翻译功能", Toast.LENGTH_SHORT).show();
						translation = "0";
					}
					// The same "1" or "0" string is parsed for the pingback, so the event records
					// 1 for on and 0 for off.
					IFeedBackPoint.pingback(mContext, "base_translation", Integer.parseInt(translation));
					Log.i(TAG, "translation::" + set_CB_translation.isChecked());
					Log.i(TAG, "translation::" + translation);
					
					DBOperatorInterfaceLogin mDbs = DBFactoryLogin.NewDbOperator(mContext);
					// Writes the flag to the same table and row that loadData initialises.
					mDbs.update_translation("DeviceInfo", translation, 1);
					Log.i(TAG, "queryTranslation::" + mDbs.queryTranslation());
					mDbs.close();
					
					break;
					
				case R.id.set_TV_userBug_item:
					alertDialog_userBug();
					break;
					
			}
		}
	}
	
	
	/**
	 * On touch-down the bug-report item gets the true colour and on touch-up the false one;
	 * returning false lets the touch still reach the view's own click handling.
	 */
	protected class ButtonOnTouchListener implements View.OnTouchListener
	{
		

		@Override
		public boolean onTouch(View view, MotionEvent event)
		{
			Log.i(TAG, "KeyEvent::" + view);
			
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				changeTextColor(true, set_TV_userBug_item);
				
				Log.i(TAG, "MotionEvent::" + 0);
				
			} else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				changeTextColor(false, set_TV_userBug_item);
				Log.i(TAG, "MotionEvent::" + 1);
				
			}
			
			return false;
		}
		
	}
	
	@Override
	protected void onResume()
	{
		IFeedBackPoint.pingback(this.mContext, "tab_setting_in", 1);
		super.onResume();
		// mContext is pointed at this activity after super.onResume, so the logout dialog's cast
		// of mContext to ILogOutBuildData reaches this class.
		mContext = this;
		DBOperatorInterfaceLogin userData = DBFactoryLogin.NewDbOperator(this);
		RegisterEntity entity = userData.readRegisterInfos();
		// Without a registration record the user id becomes empty; a missing or empty token
		// becomes an empty string.
		strUserId = entity != null ? String.valueOf(entity.getId()) : "";
		if(entity != null && !TextUtils.isEmpty(entity.getToken()))
			STR_TOKEN = entity.getToken();
		else STR_TOKEN = "";
		userData.close();
	}
	/**
	 * Cached by onResume and read by buildLogoutData.
	 */
	String strUserId,STR_TOKEN;
	@Override
	public List<NameValuePair> buildLogoutData()
	{
		List<NameValuePair> mList = null;
		System.out.println("strUserId:"+strUserId);
		// Returns null unless both the user id and the token are non-empty; otherwise the list
		// holds userId and token, in that order.
		if(!TextUtils.isEmpty(strUserId)&&!TextUtils.isEmpty(STR_TOKEN)){
			
			mList = new ArrayList<NameValuePair>();
			mList.add(new BasicNameValuePair("userId", strUserId));
			mList.add(new BasicNameValuePair("token", STR_TOKEN));
		}
		return mList;
	}
}
