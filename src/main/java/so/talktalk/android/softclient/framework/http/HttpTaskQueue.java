/*
 * Runs one BaseHttpEngine request on an AsyncTask background thread and reports the result to the
 * Context that started it. onPreExecute may show a progress dialog and tells the observer that the
 * connection has begun, and doInBackground performs the request. onPostExecute dismisses the
 * dialog, then either sends the user back to login for JSON status 2 or 3, or shows an optional
 * error hint and calls taskComplete. Progress text reaches the dialog from the background thread
 * through a Handler.
 */
package so.talktalk.android.softclient.framework.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import so.talktalk.android.softclient.framework.entity.BaseEntity;
import so.talktalk.android.softclient.framework.listener.BaseHttpObserverListener;
import so.talktalk.android.softclient.framework.parser.BaseParserInterface;
import so.talktalk.android.softclient.framework.parser.TaskParam;
import so.talktalk.android.softclient.framework.util.BaseCatchException;
import so.talktalk.android.softclient.login.activity.LoginActivity;
import so.talktalk.android.softclient.login.db.DBFactoryLogin;
import so.talktalk.android.softclient.login.db.DBOperatorInterfaceLogin;
import so.talktalk.tt.R;

/**
 * 模块    :  HTTP服务接口连接实现<br>
 */
public class HttpTaskQueue extends AsyncTask<Object, String, BaseEntity> implements BaseHttpObserverListener{
	public String tag = HttpTaskQueue.class.getSimpleName();
	BaseHttpObserverListener  mObserver;
	Context mContext;
	TaskParam mTaskParam; 
	BaseParserInterface mParserManager;
	ProgressDialog mProgress = null;
	boolean mShowMessage = false;
	boolean mShowAlretDialog = false;
	
	public HttpTaskQueue(Context context, TaskParam taskParam, BaseParserInterface baseParserManager){
		this.mContext = context;
		// The cast throws ClassCastException if the context does not implement
		// BaseHttpObserverListener.
		this.mObserver = (BaseHttpObserverListener)context;
		this.mTaskParam = taskParam;
		this.mParserManager = baseParserManager;
		
		// mShowMessage is always false while a constructor runs, so no dialog is built here;
		// setShowProgressDialog(true) has it built when the task starts.
		if(mShowMessage){
			mProgress= new ProgressDialog(mContext);
			mProgress.setCancelable(false);
			mProgress.setTitle(mContext.getString(R.string.http_connect_network));
			mProgress.setMessage(mContext.getString(R.string.connect_hint_init));
			if(mProgress.isShowing()){
				mProgress.dismiss();
			}else{
				mProgress.show();
			}
		}
		
	}
	
	/**
	 * 
	 * <p>
	 * @param context
	 * @param taskParam
	 * @param baseParserManager
	 * @param isShowAlertDialog   true show
	 *          false hide
	 */
	public HttpTaskQueue(Context context, TaskParam taskParam, BaseParserInterface baseParserManager, boolean isShowAlertDialog){
		this.mContext = context;
		// When true, onPostExecute shows a connection error hint for the result's codes.
		this.mShowAlretDialog = isShowAlertDialog;
		this.mObserver = (BaseHttpObserverListener)context;
		this.mTaskParam = taskParam;
		this.mParserManager = baseParserManager;
		
		if(mShowMessage){
			mProgress= new ProgressDialog(mContext);
			mProgress.setCancelable(false);
			mProgress.setTitle(mContext.getString(R.string.http_connect_network));
			mProgress.setMessage(mContext.getString(R.string.connect_hint_init));
			if(mProgress.isShowing()){
				mProgress.dismiss();
			}else{
				mProgress.show();
			}
		}
		
	}
	
	/**
	 * 
	 * <p>
	 * @param show  
	 *         true    show  Dialog
	 *         false   hide Dialog
	 */
	public void setShowProgressDialog(boolean show){
		// Must be called before execute, since onPreExecute reads this flag to decide whether to
		// build the dialog.
		this.mShowMessage = show;
	}
	
	@Override 
	protected BaseEntity doInBackground(Object... params) {
		// Runs on the background thread, because the engine does blocking network and database
		// work.
		BaseHttpEngine baseHttpEngine = new BaseHttpEngine(mContext, mTaskParam, mParserManager);
		// setMessage only posts to the Handler, so the dialog text changes on the Handler's
		// thread, not here.
		setMessage(mContext.getString(R.string.connect_hint_receive));
		BaseEntity bentity = baseHttpEngine.HTTPConnect();
		Log.i(tag, "result:::" + bentity);
		setMessage(mContext.getString(R.string.connect_hint_chive));
		return bentity;
	}
	
	@Override 
	protected void onPreExecute() { 
		// The null check keeps a second dialog from being built when one already exists.
		if(mShowMessage && mProgress == null){
			mProgress= new ProgressDialog(mContext);
			mProgress.setCancelable(false);
			mProgress.setTitle(mContext.getString(R.string.http_connect_network));
			mProgress.setMessage(mContext.getString(R.string.connect_hint_init));
			mProgress.show();
		}
		mObserver.setProcessText(mContext.getString(R.string.connect_hint_connecting));
		setMessage(mContext.getString(R.string.http_connect_network));
	}
	
	@Override 
	protected void onProgressUpdate(String... progress) { 
		for (int i = 0; i < progress.length; i ++) {
	    	setMessage(progress[i]);
	    	System.out.println("progress msg is == " + progress[i]);
	    }
	}

	@Override
	protected void onPostExecute(BaseEntity result) {
		if( mProgress != null ){
			mProgress.setMessage(mContext.getString(R.string.connect_hint_chive));
			mProgress.dismiss();
		}
		
		// The connect code is a BaseHttpInterface result code and the respose code is the HTTP
		// status; status stays 0 on a bare entity, since packageBaseEntity never sets it.
		int connectCode = result.getConnectCode();//HTTP Code
		int resposeCode = result.getResposeCode();
		int status = result.getStatus();//Json code
		System.out.println("connectCode:" + connectCode + " resposeCode: " + resposeCode);
		// JSON status 2 or 3 shows the server's status text. Pressing its button opens
		// LoginActivity, finishes the current Activity and marks SeverStateOnline false in
		// loginAccountTable, and taskComplete is not called on this path; the context must be an
		// Activity here, or the cast throws.
		if(status == 3 || status == 2 ){
			new AlertDialog.Builder(mContext).setMessage(result.getStatusText())
			.setNegativeButton("\u8fd4 \u56de", new android.content.DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent intent = new Intent();
					intent.setClass(mContext, LoginActivity.class);
					mContext.startActivity(intent);
					((Activity)mContext).finish();
					
					//退出操作
					DBOperatorInterfaceLogin mDb = DBFactoryLogin.NewDbOperator(mContext);
					mDb.updateTokenData("loginAccountTable", "SeverStateOnline","false");
					mDb.close();
				}
			}).show();
		}else{
			
			Log.i(tag, "ssssssssssssssssssssssssssssssss" + mShowAlretDialog);
			if(mShowAlretDialog){
				// The hint for the connect code is tried first, and a hint for the HTTP status is
				// tried only if that call returns false.
				if(!BaseCatchException.showConnectErrorHint(connectCode, mContext)){
					BaseCatchException.showConnectErrorHint(resposeCode, mContext);
				}
			}
			System.out.println("mObserver =====================" + mObserver);
			// The observer gets the entity whenever status is not 2 or 3, whether the request
			// succeeded or failed.
			mObserver.taskComplete(result);
			System.out.println("mObserver #$############################");
		}

	}

	@Override
	protected void onCancelled() {
		// Dismisses any dialog; AsyncTask skips onPostExecute after a cancel, so the observer is
		// not notified.
		if(mProgress != null)
			mProgress.dismiss();
	}

	@Override
	public void setProcessText(String text) {
		// mProgress is null unless a dialog was created.
		if(mProgress != null)
			mProgress.setMessage(text);
		setMessage(text);
		mObserver.setProcessText(text);
	}

	/**
	 * Does nothing when no dialog exists; otherwise posts what=1 with the text under key msg to
	 * the Handler.
	 */
	private void setMessage(String text) {
		if(mProgress != null){
			Message msg = new Message();
			msg.what = 1;
			Bundle data = new Bundle();
			data.putString("msg", text);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
	
    /**
     * Created when the task object is constructed, so it binds to that thread's Looper;
     * constructing the task on a thread without a Looper throws.
     */
    private Handler handler = new Handler() {
          @Override
          public void handleMessage(Message msg) {
                 Bundle data = msg.getData();
                 String val = data.getString("msg");
                 switch(msg.what){
                 	case 1:
                 		mProgress.setMessage(val);
                 		break;
                 }
                 super.handleMessage(msg);
           }
    };

	@Override
	public void taskComplete(BaseEntity result) {
		mObserver.taskComplete(result);
	}
	
	private boolean closeActivityOrNot(Context context){
		return false;
	}
}
