/*
 * Resends read flags for the message ids the database returns as read but not yet sent, with one
 * POST per id, and marks each id "true" on success. The first failure of any kind marks that id
 * "false", closes the database and ends the run. Ids after the failed one are left untouched: with
 * ids a, b and c where b fails, a becomes "true", b becomes "false" and c keeps its state. Nothing
 * is returned to the UI thread.
 */
package so.talktalk.android.softclient.talktalk.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import so.talktalk.android.softclient.talktalk.db.DBFactory;
import so.talktalk.android.softclient.talktalk.db.DBOperatorInterface;
import so.talktalk.android.softclient.talktalk.util.FileService;
import so.talktalk.android.softclient.talktalk.util.GlobalSettings;
import so.talktalk.android.softclient.talktalk.util.HttpEngine;
import so.talktalk.android.softclient.talktalk.util.HttpResposeObject;

public class SendReadAsyncTask extends AsyncTask<Object, String, String> {

	@Override
	protected String doInBackground(Object... params) {
		
		// Callers must pass a Context first and the user id String second; other types fail with a
		// ClassCastException.
		Context mContext=(Context)params[0];
		String strUserID=(String)params[1];

		// 服务器Url
		String readurl=GlobalSettings.read;
		HttpResposeObject httpResposeObject=null;
		String msgidString = null;
		String strResult=null;
		List<String> list = new ArrayList<String>();
		// One handle serves the whole loop; it is closed on each early return inside the loop and
		// after a full pass.
		DBOperatorInterface mDbread=DBFactory.NewDbOperator(mContext);
		list=mDbread.selectSessionReadNotSend();
		
		if(list != null)
		{
			// This placeholder is always replaced by the object each doPost returns.
			httpResposeObject=new HttpResposeObject();
			for(int i=0; i<list.size(); i++)
			{
				msgidString=list.get(i);
				try {
					// Each message gets its own parameter list carrying the same user id.
					List<NameValuePair> listparams =new ArrayList<NameValuePair>(); 
					listparams.add(new BasicNameValuePair("userId",strUserID));
					listparams.add(new BasicNameValuePair("messageId",msgidString));
					httpResposeObject = new HttpEngine(mContext).doPost(readurl, listparams);
					strResult=httpResposeObject.getResposeResult();	
					Log.d("Session", "SendReadAsyncTask+++++++++"+"更新标志返回结果" + strResult);
					// A code other than 200 ends the whole run, not just this id.
					if(httpResposeObject.getResposeCode()!=HttpURLConnection.HTTP_OK)
					{
						//更改数据库
						mDbread.updateSessionDataIsreadSend(msgidString, "false");
						mDbread.close();
						return null;
					}	
				} catch (ConnectTimeoutException e) {
					//更改数据库
					mDbread.updateSessionDataIsreadSend(msgidString, "false");
					mDbread.close();
					return null;
				} catch (IOException e) {
					//更改数据库
					mDbread.updateSessionDataIsreadSend(msgidString, "false");
					mDbread.close();
					return null;
				}
				try{
					JSONObject jsonobject = new JSONObject(strResult);
					// On success the handle stays open and the loop moves on to the next id.
					if(jsonobject.getString("status").equals("1"))//成功
					{
						Log.d("sendread", "发送了未读消息");
						//更改数据库
						mDbread.updateSessionDataIsreadSend(msgidString, "true");
					}
					else//失败
					{
						//更改数据库
						mDbread.updateSessionDataIsreadSend(msgidString, "false");
						mDbread.close();
						Log.d("Session", "+++++++++++++++++ERROR3");
						return null;
					}        	
				}
				catch(JSONException e)
				{
					//更改数据库
					mDbread.updateSessionDataIsreadSend(msgidString, "false");
					mDbread.close();
					Log.d("Session", "+++++++++++++++++ERROR2");
					FileService.logFile("Session activity: 发送已读标志，JSON解析异常" , "log");
					return null;
				}
			}
			// The handle is closed here only after every id has succeeded.
			mDbread.close();
		}
		
		return null;
	}

}
