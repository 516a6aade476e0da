/*
 * Sends form-encoded POST requests through an Apache HttpClient that the constructor builds with a
 * 5-second connect timeout and the default proxy selector. doPost reads the stored token and the
 * device IMEI from the login database and appends them to the caller's parameters. It then
 * executes the request, records the status code and strips line breaks from a 200 body. Next it
 * hands the body to checkToken, which parses it as JSON and broadcasts a forced-offline intent
 * when status is "2" or "3". Any failure other than a connect timeout reaches the caller as a bare
 * IOException.
 */
package so.talktalk.android.softclient.talktalk.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProxySelector;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import so.talktalk.android.softclient.framework.http.BaseHttpInterface;
import so.talktalk.android.softclient.framework.parser.TaskParam;
import so.talktalk.android.softclient.login.db.DBFactoryLogin;
import so.talktalk.android.softclient.login.db.DBOperatorInterfaceLogin;
import so.talktalk.android.softclient.login.entitiy.DeviceInfoEntity;
import so.talktalk.android.softclient.login.entitiy.RegisterEntity;
import so.talktalk.android.softclient.login.util.PrintEntity;
import so.talktalk.android.softclient.talktalk.config.ConfigManager;

/**
 * Http引擎，用于处理Http请求
 */
public class HttpEngine implements BaseHttpInterface, ConfigManager {

	/**
	 * Matches CRLF, CR or LF; used to remove every line break from URLs and response bodies.
	 */
	public final static String STR_RETURN_SPACE = "(\r\n|\r|\n|\n\r)";

	public int TASK_TYPE;
	/**
	 * Status code of the latest doPost response.
	 */
	public int RES_RESPOSE_CODE;
	public int RES_CONNECT_CODE;
	/**
	 * Refreshed from the database on each doPost; it is the empty string when no token is stored.
	 */
	public String STR_TOKEN;


	Context mContext;

	TaskParam mTaskParam;
	HttpParams mHttpParams;
	HttpClient mHttpClient;

	public HttpEngine(Context context) {

		mContext = context;
		getHttpClient();

	}

	/**
	 * Each call replaces mHttpClient with a new client, so settings made on the previous one are
	 * not carried over. Only the connect timeout is set here; the socket read timeout keeps the
	 * client default.
	 */
	public HttpClient getHttpClient() {
		// 创建 HttpParams 以用来设置 HTTP 参数
		mHttpParams = new BasicHttpParams();

		// 设置连接超时
		HttpConnectionParams.setConnectionTimeout(mHttpParams, 5 * 1000);

		// 设置 Socket 缓冲区大小
		HttpConnectionParams.setSocketBufferSize(mHttpParams, 8192);

		// 设置重定向
		HttpClientParams.setRedirecting(mHttpParams, true);
		String userAgent = "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6";
		// 设置 user agent
		HttpProtocolParams.setUserAgent(mHttpParams, userAgent);

		DefaultHttpClient httpClient = new DefaultHttpClient(mHttpParams);
		// Routes requests through the JVM's default ProxySelector so that system proxy settings
		// apply.
		httpClient.setRoutePlanner(new ProxySelectorRoutePlanner(httpClient.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));

		mHttpClient = httpClient;

		return httpClient;
	}

	/**
	 * 发送post请求，自动在参数中添加imei与token参数
	 * 
	 * @param url
	 * @param params
	 * @return
	 * @throws IOException
	 */
	public HttpResposeObject doPost(String url, List<NameValuePair> params) throws IOException {
		String result = "";
		HttpResposeObject httpResposeObject = new HttpResposeObject();
		String strUrl = HttpTools.eregiReplace(STR_RETURN_SPACE, "", url); // 去换行
		HttpPost httpRequest = new HttpPost(strUrl);
		// 读取数据库中的token
		DBOperatorInterfaceLogin mDb = DBFactoryLogin.NewDbOperator(mContext);
		RegisterEntity registEntity = mDb.readRegisterInfos();
		Log.v("Token", "updateinfo取得数据库Token");
		if (registEntity != null && !TextUtils.isEmpty(registEntity.getToken())) {
			STR_TOKEN = registEntity.getToken();
		} else {
			STR_TOKEN = "";
		}
		
		// 获取设备信息
		DeviceInfoEntity imeInfoEntity = new DeviceInfoEntity();
		// These database reads happen before the try block, so their exceptions propagate to the
		// caller unwrapped.
		imeInfoEntity = mDb.queryDeviceInfoTable();
		PrintEntity.printDeviceInfo(imeInfoEntity);
		String strIMEI = imeInfoEntity.getIMEI();
		mDb.close();
		try {
			// 将IMEI与token添加进列表
			params.add(new BasicNameValuePair("imei", strIMEI));
			params.add(new BasicNameValuePair("token", STR_TOKEN));
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
			Log.d("http", "URL:" + url);

			for (int i = 0; i < params.size(); i++) {
				Log.d("http", params.get(i).getName() + "");
				// token的值不写入日志
				Log.d("http", "token".equals(params.get(i).getName()) ? "***" : params.get(i).getValue() + "");
			}

			// Retries only when execute returns null, for at most three attempts; an exception
			// from execute leaves the loop at once through the catch below.
			int repeat = 0;
			HttpResponse response = null;
			while (true) {
				Log.d("Test", "重试次数" + repeat);
				response = mHttpClient.execute(httpRequest);
				if (response != null) {
					break;
				} else {
					repeat++;
				}
				if (repeat >= 3) {
					break;
				}
			}
			RES_RESPOSE_CODE = response.getStatusLine().getStatusCode();

			// Only a 200 reads the body; for every other code result stays "". Codes outside the
			// listed ones leave resposeCode null.
			if (RES_RESPOSE_CODE == HttpURLConnection.HTTP_OK) {
				httpResposeObject.setResposeCode(HttpURLConnection.HTTP_OK);

				// 获得响应信息
				result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
				result = HttpTools.eregiReplace(STR_RETURN_SPACE, "", result);
				response.getAllHeaders();

			} else if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				httpResposeObject.setResposeCode(HttpURLConnection.HTTP_NOT_FOUND);
			} else if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
				httpResposeObject.setResposeCode(HttpURLConnection.HTTP_CLIENT_TIMEOUT);

			} else if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_REQ_TOO_LONG) {
				httpResposeObject.setResposeCode(HttpURLConnection.HTTP_REQ_TOO_LONG);
			} else if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
				httpResposeObject.setResposeCode(HttpURLConnection.HTTP_INTERNAL_ERROR);
			} else if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_BAD_GATEWAY) {
				httpResposeObject.setResposeCode(HttpURLConnection.HTTP_BAD_GATEWAY);
			}

			httpResposeObject.setResposeResult(result);
			// checkToken runs for every status, so an empty or non-JSON body makes it throw
			// JSONException, which the catch below turns into IOException.
			checkToken(result);

		} catch (ConnectTimeoutException e) {
			// Rethrown as a new ConnectTimeoutException that carries no message.
			throw new ConnectTimeoutException();
		} catch (Exception e) {
			// Every other exception, including JSONException and runtime errors, becomes an
			// IOException with no message or cause.
			throw new IOException();
		}
		return httpResposeObject;
	}

	/**
	 * Parses the body twice and reads status with getString, which also turns a numeric value into
	 * text. {"status":2} and {"status":"3"} both send the broadcast; a body without a status key
	 * throws JSONException.
	 */
	public void checkToken(String strResult) throws JSONException {

		if (new JSONObject(strResult).getString("status").equals("3")
				|| new JSONObject(strResult).getString("status").equals("2")) {
			Intent intent = new Intent(FORCED_OFFLINE);
			mContext.sendBroadcast(intent);
			Log.v("service", "发送被迫下线广播");
		}
	}

	/**
	 * Action string of the broadcast sent by checkToken.
	 */
	private static final String FORCED_OFFLINE = "com.talktalk.forcedoffline";// 被迫下线；

}
