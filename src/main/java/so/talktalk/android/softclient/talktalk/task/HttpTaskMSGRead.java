/*
 * Marks one received chat message as read on a background thread: it updates the local session
 * tables, posts a read flag for the message to the server, and stores in the database whether that
 * post got through. The listener brackets the work: onPreSendRead runs before the task, and
 * onAfterSendRead runs after it. doInBackground returns null on every path, so the outcome reaches
 * the caller only through the database and never through the result.
 */
package so.talktalk.android.softclient.talktalk.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import so.talktalk.android.softclient.login.db.DBFactoryLogin;
import so.talktalk.android.softclient.login.db.DBOperatorInterfaceLogin;
import so.talktalk.android.softclient.login.entitiy.RegisterEntity;
import so.talktalk.android.softclient.talktalk.db.DBFactory;
import so.talktalk.android.softclient.talktalk.db.DBOperatorInterface;
import so.talktalk.android.softclient.talktalk.session.SessionImageAndText;
import so.talktalk.android.softclient.talktalk.util.FileService;
import so.talktalk.android.softclient.talktalk.util.GlobalSettings;
import so.talktalk.android.softclient.talktalk.util.HttpEngine;
import so.talktalk.android.softclient.talktalk.util.HttpResposeObject;

public class HttpTaskMSGRead extends AsyncTask<String, Integer, String> {

	private Context mContext = null;
	private View itemView = null;
	/**
	 * Receives both callbacks on the UI thread; position is passed back unchanged so the caller
	 * can find its list row.
	 */
	HttpTaskMSGReadListener httpTaskMSGReadListener;
	private int position = 0;
	private SessionImageAndText sessionImageAndText = null;
	
	private String TAG = "HttpTaskMSGRead";

	// 服务器Url
	private String readurl = GlobalSettings.read;

	public HttpTaskMSGRead(Context mContext, View itemView,
			HttpTaskMSGReadListener httpTaskMSGReadListener, int position, SessionImageAndText sessionImageAndText) {
		this.mContext = mContext;
		this.itemView = itemView;
		this.httpTaskMSGReadListener = httpTaskMSGReadListener;
		this.position = position;
		this.sessionImageAndText = sessionImageAndText;
	}

	@Override
	protected void onPreExecute() {
		httpTaskMSGReadListener.onPreSendRead(itemView, position);
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {

		HttpResposeObject httpResposeObject = null;
		String msgidString = null;
		String strResult = null;

		// A null user id falls back to the stored account; the value "+ """ turns whatever getId
		// returns into a String so it can be compared with the message's id below.
		String strUserID = params[0];
		if(strUserID == null)
		{
			DBOperatorInterfaceLogin mDbuserid = DBFactoryLogin
					.NewDbOperator(mContext);
			RegisterEntity mRegisterEntity = mDbuserid.queryAccountTable();
			// The handle is closed before the entity is read, so the entity must not depend on the
			// open database.
			mDbuserid.close();
			strUserID = mRegisterEntity.getId() + "";
		}

		// params[0]是userid，为空时从账户表读取
		if (!sessionImageAndText.getId().equals(strUserID)) {
			// 更新自己的数据库
			DBOperatorInterface mDb = DBFactory.NewDbOperator(mContext);
			// Only messages whose sender id differs from the user id get here, so the user's own
			// messages are never marked read or reported.
			mDb.updateSessionDataIsread(sessionImageAndText.getMsgId());
			// The session's unread count is updated right after its message is flagged read, using
			// the same handle, which is closed before any network work.
			mDb.updateRecentUnreadCount(sessionImageAndText.getSessionId());
			mDb.close();

			// 发送已读
			msgidString = sessionImageAndText.getMsgId();
			// This placeholder is always replaced by the object doPost returns.
			httpResposeObject = new HttpResposeObject();
			// A second handle is opened before the try so every exit path below can record the
			// outcome; each branch closes it exactly once, either before returning or at the end
			// of the JSON step.
			DBOperatorInterface mDbread = DBFactory.NewDbOperator(mContext);
			try {
				List<NameValuePair> listparams = new ArrayList<NameValuePair>();
				listparams.add(new BasicNameValuePair("userId", strUserID));
				listparams.add(new BasicNameValuePair("messageId", msgidString));
				httpResposeObject = new HttpEngine(mContext).doPost(readurl,
						listparams);
				strResult = httpResposeObject.getResposeResult();
				// The raw body is logged to file before the status code is checked, so failed
				// responses are logged too.
				FileService.logFile("Session activity: 发送已读标志，返回结果" + strResult, "log");
				Log.d(TAG, "更新标志返回结果" + strResult);
				// Any code other than 200 counts as a failure even if a body came back, and the
				// message is flagged "false".
				if (httpResposeObject.getResposeCode() != HttpURLConnection.HTTP_OK) {
					// 更改数据库
					mDbread.updateSessionDataIsreadSend(msgidString, "false");
					mDbread.close();
					Log.d(TAG, "发送已读标志服务器无响应，请稍后再试！");
					return null;
				}
			} catch (ConnectTimeoutException e) {
				// 更改数据库
				mDbread.updateSessionDataIsreadSend(msgidString, "false");
				mDbread.close();
				Log.d(TAG, "发送已读标志网络连接超时，请检查网络！");
				return null;
			} catch (IOException e) {
				// 更改数据库
				mDbread.updateSessionDataIsreadSend(msgidString, "false");
				mDbread.close();
				Log.d(TAG, "发送已读标志网络出错，请重启再试！");
				return null;
			}

			try {
				// Only a 200 response reaches here; a missing "status" key or a body that is not
				// JSON throws JSONException, which is handled like a failure.
				JSONObject jsonobject = new JSONObject(strResult);
				if (jsonobject.getString("status").equals("1"))// 成功
				{
					// 更改数据库
					mDbread.updateSessionDataIsreadSend(msgidString, "true");
					mDbread.close();
				} else // 失败
				{
					// 更改数据库
					mDbread.updateSessionDataIsreadSend(msgidString, "false");
					mDbread.close();
					Log.d(TAG, "发送已读标志服务器出错！");
				}
			} catch (JSONException e) {
				// 更改数据库
				mDbread.updateSessionDataIsreadSend(msgidString, "false");
				mDbread.close();
				Log.d(TAG, "发送已读标志，JSON解析异常");
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		// Only the row position is reported; the listener must read the result of the post from
		// the database.
		httpTaskMSGReadListener.onAfterSendRead(position);
		super.onPostExecute(result);
	}

}
