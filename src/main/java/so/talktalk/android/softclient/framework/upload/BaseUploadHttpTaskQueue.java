/*
 * Runs one upload as an AsyncTask and reports it to an observer. The constructor can build and
 * show a non-cancelable progress dialog; doInBackground creates a BaseUploadHttpEngine and calls
 * HTTPConnect, posting status text through a Handler so the dialog is changed on the Handler's
 * thread. onPostExecute dismisses the dialog, passes the entity to the observer and shows an alert
 * when the entity's status is 0. The class also implements BaseHttpObserverListener, forwarding
 * calls to the wrapped observer.
 */
package so.talktalk.android.softclient.framework.upload;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import so.talktalk.android.softclient.framework.entity.BaseEntity;
import so.talktalk.android.softclient.framework.listener.BaseHttpObserverListener;
import so.talktalk.android.softclient.framework.parser.BaseParserInterface;
import so.talktalk.android.softclient.framework.util.BaseUtil;
import so.talktalk.tt.R;

/**
 * 上传连接线程
 */
public class BaseUploadHttpTaskQueue extends AsyncTask<Object, String, BaseEntity> implements BaseHttpObserverListener {
	Context mContext;
	ProgressDialog mProgress = null;
	/**
	 * When false no dialog is made, mProgress stays null and setMessage does nothing.
	 */
	boolean mShowMessage = true;
	BaseHttpObserverListener mObserver;
	BaseHttpUploadInterface mHttpDataManager;
	BaseParserInterface mParserManager;

	public BaseUploadHttpTaskQueue(Context ctx, BaseHttpObserverListener observer, BaseHttpUploadInterface httpData, BaseParserInterface parser, boolean displayProgress) {
		this.mContext = ctx;
		this.mShowMessage = displayProgress;
		this.mObserver = observer;
		this.mHttpDataManager = httpData;
		this.mParserManager = parser;
		if (mShowMessage) {
			mProgress = new ProgressDialog(mContext);
			mProgress.setCancelable(false);
			mProgress.setTitle(mContext.getString(R.string.http_connect_network));
			mProgress.setMessage(mContext.getString(R.string.connect_hint_init));
			if (mProgress.isShowing()) {
				mProgress.dismiss();
			} else {
				mProgress.show();
			}
		}
	}

	@Override
	protected BaseEntity doInBackground(Object... params) {

		// The engine is given the outer observer, not this task.
		BaseUploadHttpEngine http = new BaseUploadHttpEngine(mContext, mHttpDataManager, mObserver, mParserManager);

		// Runs on the background thread; the text reaches the dialog through handler.
		setMessage(mContext.getString(R.string.connect_hint_receive));
		BaseEntity result = http.HTTPConnect();
		setMessage(mContext.getString(R.string.connect_hint_chive));
		return result;
	}

	@Override
	protected void onPreExecute() {
		// onPreExecute runs on the UI thread before doInBackground starts.
		this.mObserver.setProcessText(mContext.getString(R.string.connect_hint_connecting));
		setMessage(mContext.getString(R.string.http_connect_network));
	}

	@Override
	protected void onProgressUpdate(String... values) {

		// Applies each published string in order, so the last one stays shown.
		for (int i = 0; i < values.length; i++) {
			setMessage(values[i]);
			System.out.println("progress msg is == " + values[i]);
		}
	}

	@Override
	protected void onPostExecute(BaseEntity result) {

		if (mProgress != null) {
			mProgress.setMessage(mContext.getString(R.string.connect_hint_chive));
			mProgress.dismiss();
		}
		this.mObserver.taskComplete(result);
		// Status 0 shows an alert with the connect_withoutnet_msg text after the observer has been
		// told; a null result skips it.
		if (result!=null&&result.getStatus()==0) {
			BaseUtil.showAlertView(mContext, mContext.getString(R.string.connect_withoutnet_msg));
		}
	}

	@Override
	protected void onCancelled() {
		if (mProgress != null) {
			mProgress.dismiss();

		}
	}

	/**
	 * Created with the task, so it posts to the Looper of the thread that built the task.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String text = bundle.getString("msg");
			switch (msg.what) {
			// Only what 1, the code setMessage uses, changes the dialog text.
			case 1:
				mProgress.setMessage(text);
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void setProcessText(String text) {
		// Sets the text directly, again through handler, then passes it on to the outer observer.
		mProgress.setMessage(text);
		// 发送消息更新进度条
		setMessage(text);
		mObserver.setProcessText(text);

	}

	private void setMessage(String text) {
		// Without a dialog the text is dropped.
		if (mProgress != null) {
			Message msg = new Message();
			msg.what = 1;
			Bundle bundle = new Bundle();
			bundle.putString("msg", text);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void taskComplete(BaseEntity entity) {

		this.mObserver.taskComplete(entity);
	}
}
