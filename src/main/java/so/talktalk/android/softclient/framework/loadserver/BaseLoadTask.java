/*
 * Runs one server request on an AsyncTask worker thread, with the branch chosen by the task type
 * in a BaseLoadTaskParam. A download hands the received file to BaseFileUtil.setupApk, an upload
 * goes through Uploadfile.uploadFile, and any other type does an HTTP GET whose body goes to
 * parseJsonData. Worker-thread progress and error text is posted as Messages to the handler field,
 * which updates the ProgressDialog or shows alert dialogs on the handler's thread. The
 * ProcessListener gets start text in onPreExecute and the integer result in onPostExecute, or from
 * the dialog's cancel button; mTaskType is set at the start of doInBackground and read by both.
 */
package so.talktalk.android.softclient.framework.loadserver;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import java.io.IOException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

import so.talktalk.android.softclient.framework.util.BaseFileUtil;
import so.talktalk.android.softclient.framework.util.BaseUtil;
import so.talktalk.android.softclient.login.parser.HttpTaskType;
import so.talktalk.android.softclient.talktalk.activity.BaseFreeaTalkActivity;
import so.talktalk.android.softclient.talktalk.activity.CardActivity;
import so.talktalk.android.softclient.talktalk.activity.FreeTalkApplication;
import so.talktalk.android.softclient.talktalk.login.GroupEntity;
import so.talktalk.android.softclient.talktalk.login.LoginEntity;
import so.talktalk.android.softclient.talktalk.login.NetManager;
import so.talktalk.android.softclient.talktalk.login.ProcessListener;
import so.talktalk.android.softclient.talktalk.util.HttpResposeObject;
import so.talktalk.android.softclient.talktalk.util.HttpTools;
import so.talktalk.tt.R;

/**
 * Runs a server request in the background and shows its progress in a
 * dialog.
 * 
 */
public class BaseLoadTask extends AsyncTask<BaseLoadTaskParam, String, Integer> {

	/**
	 * 上传文件类型
	 */
	public static final int UPLOADFILE = 0;
	/**
	 * 每个线程的结果标志
	 */
	public static final int OK = 0, ERROR_CANCLE = -1, ERROR_NONETWORK = -2,
			ERROR_NTERRUPTERVICE = -3;
	/**
	 * Bundle keys that the setMessage overloads fill and the handler reads back.
	 */
	public static final String PROGRESSDIALOG_TILTE = "tile",
			PROGRESSDIALOG_MESSAGE = "msg",
			PROGRESSDIALOG_PROCESSVALUE = "processValue";
	/**
	 * These equal ProgressDialog.STYLE_SPINNER (0) and STYLE_HORIZONTAL (1), so either can be
	 * passed as progress_style to the five-argument constructor.
	 */
	public static final int ProgressDialog_STYLE_SPINNER = 0;
	public static final int ProgressDialog_STYLE_HORIZONTAL = 1;
	private boolean isLog = true;
	/**
	 * Stays null when showMessage is false or the progress-bar constructor is used; the setMessage
	 * overloads, onPreExecute, onPostExecute and onCancelled check for null before using it.
	 */
	private ProgressDialog mProgress = null;
	/**
	 * Created only by the four-argument constructor taking an int, with range 0 to 100 and left
	 * invisible.
	 */
	private ProgressBar mBar = null;
	private boolean mShowMessage = true;
	private Context mContext;
	private String Tag = "ServerTask";
	/**
	 * Holds 0, the value of UPLOADFILE, until doInBackground copies the param's type into it.
	 */
	int mTaskType;
	private ProcessListener mObserver;
	protected static boolean NETTED = false;

	/**
	 * Shows the dialog at once, before execute is called, so the task should be created where the
	 * dialog can be shown.
	 */
	public BaseLoadTask(Context context, ProcessListener action,
			boolean showMessage) {
		mObserver = action;
		mContext = context;
		mShowMessage = showMessage;
		if (mShowMessage) {
			mProgress = new ProgressDialog(mContext);
			mProgress.setCancelable(true);
			mProgress.setButton("取消", new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					BaseLoadTask.this.cancel(true);
					// A task cancelled with cancel(true) skips onPostExecute, so the listener is
					// told here instead: a download reports 100, any other type ERROR_CANCLE (-1).
					if (mTaskType == HttpTaskType.DOWNLOADFILE)
						mObserver.taskComplete(100);
					else
						mObserver.taskComplete(ERROR_CANCLE);
				}
			});
			mProgress.setTitle(mContext.getString(R.string.http_title));
			mProgress
					.setMessage(mContext.getString(R.string.http_start_task));
			// Replaces the earlier setCancelable(true), so the back key cannot dismiss the dialog
			// and the cancel button is the only way to stop the task from it.
			mProgress.setCancelable(false);
			mProgress.show();
		}
	}

	/**
	 * Builds no dialog, so mProgress stays null and every setMessage overload does nothing for
	 * this task; progress_style is not read.
	 */
	public BaseLoadTask(Context context, ProcessListener action,
			boolean showMessage, int progress_style) {
		mObserver = action;
		mContext = context;
		mShowMessage = showMessage;
		if (mShowMessage) {
			mBar = new ProgressBar(mContext);
			mBar.setIndeterminate(false);
			mBar.setVisibility(View.INVISIBLE);
			mBar.setMax(100);
			mBar.setProgress(0);
		}
	}

	/**
	 * Like the first constructor but with no title or message set, and the cancel button is added
	 * only when canCanle is true.
	 */
	public BaseLoadTask(Context context, ProcessListener action,
			boolean showMessage, boolean canCanle) {
		mObserver = action;
		mContext = context;
		mShowMessage = showMessage;
		if (mShowMessage) {
			mProgress = new ProgressDialog(mContext);
			mProgress.setCancelable(true);
			if (canCanle) {
				mProgress.setButton("取消", new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						BaseLoadTask.this.cancel(true);
						if (mTaskType == HttpTaskType.DOWNLOADFILE)
							mObserver.taskComplete(100);
						else
							mObserver.taskComplete(ERROR_CANCLE);
					}
				});
			}
			mProgress.setCancelable(false);
			mProgress.show();
		}
	}

	@SuppressWarnings("deprecation")
	public BaseLoadTask(Context context, ProcessListener action,
			boolean showMessage, boolean canCanle, int progress_style) {
		mObserver = action;
		mContext = context;
		mShowMessage = showMessage;
		if (mShowMessage) {
			mProgress = new ProgressDialog(mContext);
			// With a horizontal style and setIndeterminate(false), the dialog shows a bar whose
			// value comes from handler codes 4 and 5.
			mProgress.setTitle(R.string.http_net_autoUpdata);
			mProgress.setMessage(mContext
					.getResources()
					.getString(R.string.http_connect_network));
			mProgress.setIcon(R.drawable.appicon);
			mProgress.setCancelable(true);
			mProgress.setProgressStyle(progress_style);
			mProgress.setIndeterminate(false);
			if (canCanle) {
				mProgress.setButton("取消", new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						BaseLoadTask.this.cancel(true);
						if (mTaskType == HttpTaskType.DOWNLOADFILE)
							mObserver.taskComplete(100);
						else
							mObserver.taskComplete(ERROR_CANCLE);
					}
				});
			}
			mProgress.setCancelable(false);
			mProgress.show();
		}
	}

	private FreeTalkApplication application;

	/**
	 * Reads only arg[0]: param 0 is the path appended to the base URL or the download address, and
	 * an upload also needs params 1 and 2.
	 */
	@Override
	protected Integer doInBackground(BaseLoadTaskParam... arg) {
		Log.i(Tag, "1111111111");
		BaseLoadTaskParam params = arg[0];
		mTaskType = params.getTaskType();
		// getParam returns null when the param list is empty, so a missing param 0 is appended as
		// the text "null".
		String mTaskParameters = (String) params.getParam(0);
		Log.i(Tag, "SERVERURL::" + mTaskParameters);
		int result = OK;
		try {
			/**
			 * 判断网络
			 */
			NetManager.getInstance();
			// Without a network the result is ERROR_NONETWORK with no alert and no request;
			// onPostExecute passes it on.
			if (!NetManager.isNetworkAvailable(mContext)) {
				Log.i(Tag, "isNetworkAvailable::false");
				result = ERROR_NONETWORK;
			} else {
				setMessage(mContext.getString(R.string.http_connect_network));
				Log.d("Test", "++++++++++++++++++++++" + mTaskType);
				Log.i(Tag, "mTaskType::" + mTaskType);
				Log.i(Tag, "SERVERURL::" + "https://api.chatservice.example/a/app/chatbox/" + mTaskParameters);
				HttpResposeObject httpResposeObject = new HttpResposeObject();
				setMessage(mContext.getString(R.string.http_parser_change));
				// A param whose type was never set carries 0, which matches UPLOADFILE.
				if (mTaskType == UPLOADFILE
						|| mTaskType == HttpTaskType.DOWNLOADFILE) {
					if (mTaskType == HttpTaskType.DOWNLOADFILE) {
						Log.i(Tag, "" + mTaskParameters);
						setMessage(mContext
								.getString(R.string.http_parser_update));
						// Any value other than OK from receiveApkData becomes the task result.
						if ((result = BaseFileUtil.receiveApkData(
								mTaskParameters, mContext)) != OK) {
							setMessage(mContext
									.getString(R.string.http_parser_networkError));
							// Keeps the network-error text on screen for about one second before
							// the dialog is dismissed.
							try {
								Thread.sleep(1000);
							} catch (Exception e) {
							}
							if (mProgress.isShowing()) {
								mProgress.dismiss();
							}
						} else if (!isCancelled()) {
							if (mProgress.isShowing()) {
								mProgress.dismiss();
							}
							BaseFileUtil.setupApk(BaseFileUtil
									.getFileName(mTaskParameters), mContext);
						}
					} else {
						String absolutifilePath = (String) params.getParam(1);
						setMessage(mContext
								.getString(R.string.http_parser_upload));
						Log.i("BaseActivity", "initImageView_Thumbnail::4444");
						GroupEntity groupEntity = Uploadfile.uploadFile(
								mTaskParameters, absolutifilePath, "photo",
								params.getParam(2).toString(), mContext);
						// A null entity gives ERROR_NTERRUPTERVICE without an alert, only the
						// error text in the dialog.
						if (groupEntity == null) {
							setMessage(mContext
									.getString(R.string.http_parser_networkError));
							result = ERROR_NTERRUPTERVICE;
							if (mProgress.isShowing()) {
								mProgress.dismiss();
							}
						} else {
							// A server error flag of 1 shows the upload-failed alert (code 3, arg1
							// 4).
							if (groupEntity.getError() == 1) {
								Message msg = new Message();
								msg.arg1 = 4;
								msg.what = 3;
								handler.sendMessage(msg);
								result = ERROR_NTERRUPTERVICE;
							} else {
								// The entity reaches the listener only when the listener is a
								// CardActivity; the result stays OK.
								if (mObserver instanceof CardActivity) {
									((CardActivity) mObserver)
											.setUpload(groupEntity);
								}
							}
						}
					}
				}

				else {
					setMessage(mContext.getString(R.string.http_receive_data));
					String results = new String();
					httpResposeObject = HttpTools.httpGet("https://api.chatservice.example/a/app/chatbox/"
							+ mTaskParameters, null);
					// httpGet
					results = httpResposeObject.getResposeResult();
					Log.d("Test", "++++++++++++++++++++++" + results);
					Log.i(Tag, "restults::" + results);
					// A non-200 status shows the timeout alert, but the body is still parsed and
					// the parser's value becomes the result.
					if (httpResposeObject.getResposeCode() != 200) {
						Message msg = new Message();
						msg.arg1 = 1;
						msg.what = 3;
						System.out
								.println("httpResposeObject.getResposeCode()::::"
										+ httpResposeObject.getResposeCode());
						handler.sendMessage(msg);
					}
					result = parseJsonData(mTaskType, results);

				}
			}
		} catch (ConnectTimeoutException e) {
			Log.d(Tag, e.toString());
			Message msg = new Message();
			msg.arg1 = 1;
			msg.what = 3;
			handler.sendMessage(msg);
			result = ERROR_NTERRUPTERVICE;
		} catch (IOException e) {
			Log.d(Tag, e.toString());
			Message msg = new Message();
			msg.arg1 = 2;
			msg.what = 3;
			handler.sendMessage(msg);
			result = ERROR_NTERRUPTERVICE;
		} catch (Exception e) {
			Log.d(Tag, e.toString());
			Message msg = new Message();
			msg.arg1 = 3;
			msg.what = 3;
			handler.sendMessage(msg);
			result = ERROR_NTERRUPTERVICE;
		}
		return result;
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the task. Code 1 sets
	 * the message, 2 the title, 3 shows an alert chosen by arg1, 4 sets title, message and bar,
	 * and 5 writes the percentage into the message.
	 */
	public Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			String title = null, text = null;
			int processValue = 0;
			if (msg.getData().containsKey(PROGRESSDIALOG_TILTE))
				title = msg.getData().getString(PROGRESSDIALOG_TILTE);
			if (msg.getData().containsKey(PROGRESSDIALOG_MESSAGE))
				text = msg.getData().getString(PROGRESSDIALOG_MESSAGE);
			if (msg.getData().containsKey(PROGRESSDIALOG_PROCESSVALUE))
				processValue = msg.getData().getInt(PROGRESSDIALOG_PROCESSVALUE);
			switch (msg.what) {
			// 1-update message 2-update title 3-error info 4/5-progress
			case 1:
				mProgress.setMessage(text);
				break;
			case 2:
				mProgress.setTitle(title);
				break;
			case 3:
				switch (msg.arg1) {
				case 1:
					BaseUtil.showAlertDailog(
							"网络提示",
							"网络连接超时，请检查网络,稍后再试",
							mContext);
					break;
				case 2:
					BaseUtil.showAlertDailog(
							"网络提示",
							"数据传输中断，请检查网络,稍后再试",
							mContext);
					break;
				case 3:
					BaseUtil.showAlertDailog(
							"网络提示",
							"请检查网络,稍后再试",
							mContext);
					break;
				case 4:
					BaseUtil.showAlertDailog(
							"上传失败",
							"请检查网络,稍后再试",
							mContext);
					break;
				}
				break;
			case 4:
				if (msg.getData().containsKey(PROGRESSDIALOG_TILTE))
					mProgress.setTitle(title);
				if (msg.getData().containsKey(PROGRESSDIALOG_MESSAGE))
					mProgress.setMessage(text);
				mProgress.setMessage(text);
				// Values outside 0 to 100 leave the bar unchanged.
				if (processValue >= 0 && processValue <= 100)
					mProgress.setProgress(processValue);
				break;
			case 5:
				if (msg.getData().containsKey(PROGRESSDIALOG_TILTE))
					mProgress.setTitle(title);
				if (processValue >= 0 && processValue <= 100)
					mProgress.setMessage(text + ":" + processValue + "%");
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Only codes 404, 502, 408, 414 and 500 show an alert; any other code shows nothing.
	 */
	public void showError(int error_code, Context context) {
		switch (error_code) {
		case 404:
			BaseFreeaTalkActivity.showAlertDailog("错误",
					"请求地址非法！", context);
			break;
		case 502:
			BaseFreeaTalkActivity.showAlertDailog("错误",
					"网关错误，服务器无响应！", context);
			break;
		case 408:
			BaseFreeaTalkActivity.showAlertDailog("错误",
					"网络异常，请求超时，请稍后重试！", context);
			break;
		case 414:
			BaseFreeaTalkActivity.showAlertDailog("错误",
					"请求参数过长！", context);
			break;
		case 500:
			BaseFreeaTalkActivity.showAlertDailog("错误",
					"网络异常，请稍后重试！", context);
			break;
		}
	}

	private boolean filterRes(String resp) {
		// True only for the exact text "200".
		if (resp.equals(String.valueOf(200))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Each of status, statusText and data must be present, and data must itself be a JSON string,
	 * or JSONException is thrown. The icon is read only when issuccess is the text "true".
	 */
	private LoginEntity parseCameraPreview_modifyHead(String data)
			throws JSONException {
		LoginEntity entity = new LoginEntity();
		JSONObject jsonobject = new JSONObject(data);
		entity.setStatus(jsonobject.getString("status"));
		String statusText = jsonobject.getString("statusText");
		entity.setStatusText(statusText);
		JSONObject jsonData = new JSONObject(jsonobject.getString("data"));
		entity.getData().setIsreg(jsonData.getString("issuccess"));
		if (jsonData.getString("issuccess").equals("true")) {
			entity.getData().setIcon(jsonData.getString("icon"));
		}
		return entity;
	}

	/**
	 * Initialisation ProgressDialog
	 */
	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground, so the text is set directly and also queued
		// through the handler.
		mObserver.setProcessText(mContext
				.getString(R.string.http_start_task));
		if (mProgress != null)
			mProgress.setMessage(mContext
					.getString(R.string.http_start_task));
		setMessage(mContext.getString(R.string.http_start_task));
	}

	/**
	 * Update ProgressDialog
	 */
	@Override
	protected void onProgressUpdate(String... progress) {
		System.out.println("progress.length::" + progress.length);
		// Each string goes to the listener, straight to the dialog, and through the handler.
		for (int i = 0; i < progress.length; i++) {
			mObserver.setProcessText(progress[i]);
			mProgress.setMessage(progress[i]);
			setMessage(progress[i]);
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Both branches dismiss the dialog and hand the result code to the listener.
		if (mTaskType == HttpTaskType.DOWNLOADFILE) {
			if (mProgress != null)
				mProgress.dismiss();
			mObserver.taskComplete(result);
		} else {
			if (mProgress != null)
				mProgress.dismiss();
			mObserver.taskComplete(result);
		}
	}

	@Override
	protected void onCancelled() {
		// Only dismisses the dialog; the listener was already told by the cancel button.
		if (mProgress != null)
			mProgress.dismiss();
	}

	/**
	 * 
	 * @category Update View Progress
	 * @param msg
	 */
	private void setMessage(String msg) {
		if (mProgress != null) {
			Message message = new Message();
			message.what = 1;
			Bundle messageData = new Bundle();
			// A leading space switches the code to 2 and strips the space, so " Upload" goes out
			// as "Upload" with code 2; otherwise code 1 sets the dialog message.
			if (msg.startsWith(" ")) {
				message.what = 2;
				messageData.putString(PROGRESSDIALOG_MESSAGE, msg.substring(1));
			} else
				messageData.putString(PROGRESSDIALOG_MESSAGE, msg);
			message.setData(messageData);
			handler.sendMessage(message);
		}
	}

	public void setMessage(String tile, String message, int progressValue) {
		if (mProgress != null) {
			Message messages = new Message();
			messages.what = 1;
			Bundle messageData = new Bundle();
			if (message.startsWith(" ")) {
				messages.what = 2;
				messageData.putString(PROGRESSDIALOG_MESSAGE,
						message.substring(1));
			} else
				messageData.putString(PROGRESSDIALOG_MESSAGE, message);
			// A value from 0 to 100 overrides to code 4 and stores the title, the unstripped
			// message and the value. For example ("T", " a", 50) sends code 4 with message " a".
			if (progressValue >= 0 && progressValue <= 100) {
				messages.what = 4;
				messageData.putString(PROGRESSDIALOG_TILTE, tile);
				messageData.putString(PROGRESSDIALOG_MESSAGE, message);
				messageData.putInt(PROGRESSDIALOG_PROCESSVALUE, progressValue);
			}
			messages.setData(messageData);
			handler.sendMessage(messages);
		}
	}

	public void setMessage(String tile, String message,
			int progressValue, int type) {
		if (mProgress != null) {
			Message messages = new Message();
			messages.what = 1;
			Bundle messageData = new Bundle();
			if (message.startsWith(" ")) {
				messages.what = 2;
				messageData.putString(PROGRESSDIALOG_MESSAGE,
						message.substring(1));
			} else
				messageData.putString(PROGRESSDIALOG_MESSAGE, message);
			if (progressValue >= 0 && progressValue <= 100) {
				messages.what = 4;
				messageData.putString(PROGRESSDIALOG_TILTE, tile);
				messageData.putString(PROGRESSDIALOG_MESSAGE, message);
				messageData.putInt(PROGRESSDIALOG_PROCESSVALUE, progressValue);
			}
			// The caller's type replaces whichever code was chosen above while the bundle stays as
			// built. For example, type 5 with value 40 and message "Saving" shows "Saving:40%".
			messages.what = type;
			messages.setData(messageData);
			handler.sendMessage(messages);
		}
	}

	/**
	 * 完成后调用
	 * 
	 * @param isError
	 */
	public void taskComplete(int isError) {
		// Forwards the code to the listener without touching the dialog.
		mObserver.taskComplete(isError);
	}

	/**
	 * 已经连接网络
	 */
	public void getNetted() {
		// Only dismisses the dialog when there is one.
		if (mProgress != null)
			mProgress.dismiss();
	}

	/**
	 * Parses the response data of a task; subclasses override it.
	 * 
	 * @param taskType
	 * @param data
	 */
	public int parseJsonData(int taskType, String data) {
		// The return value becomes the task result for GET tasks; this base version ignores the
		// data and always reports OK.
		return OK;
	}

}
