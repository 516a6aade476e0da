/*
 * Performs one blocking HTTP request described by a TaskParam and turns the reply into a
 * BaseEntity. HTTPConnect reads the task type, request kind, URL and parameters, builds a client
 * through getHttpClient, then calls doGet or doPost. Those methods set the shared result fields
 * and mResultValue, and packageBaseEntity reads them to build the entity through BaseParser. POST
 * requests also carry the device IMEI and a token read from the login database. The client uses an
 * explicit proxy only on the WAP access points that isNetOrWap recognises.
 */
package so.talktalk.android.softclient.framework.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.ProxySelector;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

import so.talktalk.android.softclient.framework.entity.BaseEntity;
import so.talktalk.android.softclient.framework.parser.BaseParser;
import so.talktalk.android.softclient.framework.parser.BaseParserInterface;
import so.talktalk.android.softclient.framework.parser.TaskParam;
import so.talktalk.android.softclient.framework.util.BaseUtil;
import so.talktalk.android.softclient.login.db.DBFactoryLogin;
import so.talktalk.android.softclient.login.db.DBOperatorInterfaceLogin;
import so.talktalk.android.softclient.login.entitiy.RegisterEntity;
import so.talktalk.android.softclient.login.parser.HttpTaskType;
import so.talktalk.android.softclient.talktalk.config.ConfigManager;

/**
 * 模块    :  网络引擎<br>
 * 描述    :  1:实现连接远程服务器连接；<br>
 * 		     2:支持http:post get ;<br>
 * 		     3:动态判断是否需要代理。
 */
public class BaseHttpEngine implements BaseHttpInterface,ConfigManager{
	String HttpTAGInfo = BaseHttpEngine.class.getSimpleName();
	
	Context mContext;
	TaskParam        mTaskParam;
	HttpClient       mHttpClient;
	HttpParams       mHttpParams;
	BaseParserInterface mParserManager;
	
	/**
	 * Holds the body of a 200 reply; it starts empty and is only replaced on a 200, and
	 * packageBaseEntity treats an empty value as nothing to parse.
	 */
	String mResultValue = "";
	
	/**
	 * Only stores its arguments; no network or database work happens until HTTPConnect.
	 */
	public BaseHttpEngine(Context context, TaskParam taskParam, BaseParserInterface baseParserManage){
		mContext = context;
		mTaskParam  = taskParam;
		mParserManager = baseParserManage;
	}
	
	/**
	 * Runs on the calling thread and returns the entity built by doGet or doPost. TaskParam slots
	 * are read by position: 0 is the task type, 1 the request kind, 2 the URL and 3 the
	 * parameters, a Map for GET or a List of NameValuePair for POST; a wrong type in any slot
	 * throws ClassCastException here.
	 */
	public BaseEntity HTTPConnect() {
		int mConnectTimes = 0;
		int res = RES_OK;
		// Whole seconds since the epoch, so the elapsed time printed at the end is truncated: a
		// 0.4 s request prints 1 if it crosses a second boundary, otherwise 0.
		int TIME_START = (int)(System.currentTimeMillis()/1000);
		TASK_TYPE      = (Integer)mTaskParam.getParam(0);
		int requestType   = (Integer)mTaskParam.getParam(1);
		URL_HTTP   =  (String)mTaskParam.getParam(2);
		
		// The client must exist before doGet or doPost run, since both call mHttpClient.execute.
		mHttpClient = getHttpClient(); 
		BaseEntity baseEntity = null;
		
		// Any request kind other than HTTPCONNECTTYPE_GET is sent as a POST.
		if(requestType == HttpTaskType.HTTPCONNECTTYPE_GET){// get 
			Map<?, ?> valuePairs  = (Map<?, ?>)mTaskParam.getParam(3); 
			do{
				baseEntity = doGet(URL_HTTP, valuePairs);
				
				if(res != RES_OK){//失败进行再次连接 
					mConnectTimes++;
				}else{
					break;
				}
			}while (mConnectTimes < 3);
		}else{ //post
			List<NameValuePair> valuePairs  = (List<NameValuePair>)mTaskParam.getParam(3); 
			do{
				baseEntity = doPost(URL_HTTP, valuePairs);
				if(res != RES_OK){//失败进行再次连接 
					mConnectTimes++;
				}else{
					break;
				}
			}while (mConnectTimes < 3);
		}
		// 回复中可能带有token等登录信息，只记录其长度
		System.out.println("receive json ===" + mResultValue.trim().length() );
		Log.d(HttpTAGInfo, "receive json ===" + mResultValue.trim().length());
		RES_CONNECT_CODE = res;
		int TIME_END = (int)(System.currentTimeMillis()/1000);
    	System.out.println("\u8054\u7f51\u8017\u65f6\u65f6\u95f4\u4e3a: "+(TIME_END-TIME_START)+" seconds");
    	return baseEntity;
	}

	/**
	 * Shared state: HTTPConnect sets TASK_TYPE and URL_HTTP, doGet and doPost set the two result
	 * codes, and packageBaseEntity copies the codes and task type onto the entity it returns.
	 */
	public int RES_RESPOSE_CODE;
	public int RES_CONNECT_CODE;
	public int TASK_TYPE;
	public String URL_HTTP;
	/**
	 * Filled by doPost from the login database, or empty when there is no stored registration or
	 * no token.
	 */
	public String STR_TOKEN;
	
	/**
	 * 功能描述：POST方式连接HTTP引擎
	 * @param url
	 * @param rawParams
	 * @return BaseEntity -- 解析后的响应实体
	 */
	public BaseEntity doPost(String url, List<NameValuePair> rawParams){
		 // Starts as success; the branches below overwrite it on a non-200 status or an exception.
		 RES_CONNECT_CODE = RES_OK;
		 HttpPost httpRequest = new HttpPost(url);

//		读取本地保存的token
		DBOperatorInterfaceLogin mDb = DBFactoryLogin.NewDbOperator(mContext);
		// A missing registration record and an empty token both give an empty token value, never
		// null.
		RegisterEntity registEntity = mDb.readRegisterInfos(); 
		if(registEntity != null){
			if( !TextUtils.isEmpty(registEntity.getToken())){
				STR_TOKEN = registEntity.getToken();
			}else{
				STR_TOKEN = "";
			}
		}else{
			STR_TOKEN = "";
		}
		mDb.close();

			 try {				 
				 // Appends to the list passed in, not a copy, so that list gains the imei and
				 // token pairs on each call.
				 rawParams.add(new BasicNameValuePair("imei", BaseUtil.getDeviceImeiInfo(mContext)));
				 rawParams.add(new BasicNameValuePair("token", STR_TOKEN));				 
				 
				 // showUrl masks the token value, so it does not appear in these log lines.
				 System.out.println("send url===>>" + url + showUrl(rawParams));
				 Log.i(HttpTAGInfo, "url::" + url + showUrl(rawParams));
				 // The form body is encoded as UTF-8.
				 httpRequest.setEntity(new UrlEncodedFormEntity(rawParams, "utf-8"));
				 HttpResponse  httpResponse = mHttpClient.execute(httpRequest);
				 System.out.println("getResposeCode===>>" + httpResponse.getStatusLine().getStatusCode());
				 RES_RESPOSE_CODE = httpResponse.getStatusLine().getStatusCode(); 
		          //判断请求是否成功
				 if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){ 
					 mResultValue = EntityUtils.toString(httpResponse.getEntity());
				 }else{
					 // A non-200 status maps to DATA_ERROR here, whereas doGet maps the same case
					 // to CONNECT_ERROR; the HTTP status itself stays in RES_RESPOSE_CODE.
					 RES_CONNECT_CODE = DATA_ERROR;//HTTP CODE ERROR 
				 }
			 } catch (ClientProtocolException e)  { 
				 // ClientProtocolException is a subclass of IOException, so its catch must come
				 // first to get CLIENTPROTOCOL_ERROR; any other exception, including a runtime
				 // one, becomes NET_EXCEPTION.
				 e.printStackTrace(); 
				 RES_CONNECT_CODE = CLIENTPROTOCOL_ERROR;
				 System.out.println("doPost    ClientProtocolException\uff1axxxxxxxx break out");
			 } catch (IOException e) {
				 e.printStackTrace(); 
				 RES_CONNECT_CODE = CONNECT_ERROR;
				 System.out.println("doPost   IOException\uff1axxxxxxxxx break out");
			 }catch (Exception e) {
				 e.printStackTrace(); 
				 RES_CONNECT_CODE = NET_EXCEPTION;
				 System.out.println("doPost    Exception\uff1axxxxxxxx break out");
			 }

		// The entity is built even after a failure, carrying the failure code with no parsed data
		// when no body was read.
		return packageBaseEntity();
	}
	
	/**
	 * 
	 * 功能描述：GET方式连接HTTP引擎
	 * @param url
	 * @param rawParams
	 * @return BaseEntity -- 解析后的响应实体
	 */
	public BaseEntity doGet(String url, Map rawParams){
		RES_CONNECT_CODE = RES_OK;
		// Builds the query from every map entry as &key=value using each object's toString text,
		// then turns the first & into ?, so {a=1, b=2} appends ?a=1&b=2 to the URL. Values go in
		// as given, so any URL encoding has to be done by the caller, and entry order is the map's
		// iteration order.
		String param ="";
		Iterator iter=rawParams.entrySet().iterator();
		while(iter.hasNext()){		      
		     Map.Entry entry=(Map.Entry) iter.next();
		     Object akey=entry.getKey();
		     Object aval=entry.getValue();
		     param+="&"+akey+"="+aval;
		}		
		// An empty map leaves the URL unchanged.
		if(!param.equals("")){
			param= param.replaceFirst("&","?");
			url += param;
			System.out.println("send data ===" + url);
			
		}
		  
		 HttpGet httpRequest = new HttpGet(url);
		 // Every failure in doGet, whether a non-200 status or any exception, is reported as
		 // CONNECT_ERROR.
		 try {
			 HttpResponse  httpResponse = mHttpClient.execute(httpRequest);
			 System.out.println("getResposeCode==========================>>" + httpResponse.getStatusLine().getStatusCode());
			 RES_RESPOSE_CODE = httpResponse.getStatusLine().getStatusCode();
		     if(RES_RESPOSE_CODE  == HttpStatus.SC_OK){ 
		    	 mResultValue = EntityUtils.toString(httpResponse.getEntity());
		     }else{
			    RES_CONNECT_CODE = CONNECT_ERROR;//HTTP CODE ERROR 
		     }
	 } catch (ClientProtocolException e)  { 
		 RES_CONNECT_CODE = CONNECT_ERROR;
		 e.printStackTrace(); 
		 System.out.println("ClientProtocolException\uff1axxxxxxxxxxxxxxxx break out");
		 
	 } catch (IOException e) {
		 RES_CONNECT_CODE = CONNECT_ERROR;
		 e.printStackTrace(); 
		 System.out.println("IOException\uff1axxxxxxxxxxxxxxxxx break out");
		 
	 }catch (Exception e) {
		 RES_CONNECT_CODE = CONNECT_ERROR; 
		 e.printStackTrace(); 
		 System.out.println("Exception\uff1axxxxxxxxxxxxxxxxxxx break out");
	 }
		 return packageBaseEntity();
	}
	
	
	/**
	 * 功能描述：封装成实体列表
	 * @return
	 */
	public BaseEntity packageBaseEntity(){
		BaseEntity baseEntity = null;
		int TIME_START = (int)(System.currentTimeMillis()/1000);
		BaseParser mParser = new BaseParser();
		// A non-empty body is parsed by BaseParser with this task's parser manager; otherwise a
		// bare entity is made. Both branches then stamp the current connect code, HTTP status and
		// task type, overwriting whatever the parser put in those fields.
		if(!TextUtils.isEmpty(mResultValue)){
			baseEntity = mParser.paserResponse(mResultValue, mParserManager);
			baseEntity.setConnectCode(RES_CONNECT_CODE);
			baseEntity.setResposeCode(RES_RESPOSE_CODE);
			baseEntity.setTaskType(TASK_TYPE);
		}else{
			baseEntity = new BaseEntity();
			baseEntity.setConnectCode(RES_CONNECT_CODE);
			baseEntity.setResposeCode(RES_RESPOSE_CODE);
			baseEntity.setTaskType(TASK_TYPE);
		}
		int TIME_END = (int)(System.currentTimeMillis()/1000);
    	System.out.println("\u89e3\u6790\u6570\u636e\u8017\u65f6\u65f6\u95f4\u4e3a: "+(TIME_END-TIME_START)+" seconds");	
		return baseEntity;
	}

	/**
	 * 初始化连接属性,构造连接参数。如果是WAP网络环境，添加相关代理连接http
	 * @return
	 */
	public HttpClient getHttpClient(){ 
		// Connection and socket read timeouts are 5000 ms each, and the socket buffer is 8192
		// bytes.
		int timeoutConnection = 5000; 
		int timeoutSocket = 5000;
		int socketBufferSize = 8192;

		//创建请求参数
		mHttpParams = new BasicHttpParams();
		
		//设置连接超时时间
		HttpConnectionParams.setConnectionTimeout(mHttpParams,timeoutConnection);
		//设置socket超时
		HttpConnectionParams.setSoTimeout(mHttpParams, timeoutSocket);
		//设置从服务器读数据的Buffer size 
		HttpConnectionParams.setSocketBufferSize(mHttpParams, socketBufferSize);
		
		//通过这里设置重定向属性，参数正好可以传进去：  
		HttpClientParams.setRedirecting(mHttpParams, true);

		String userAgent = "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6";
		HttpProtocolParams.setUserAgent(mHttpParams, userAgent);

		// A new client is built on every call and kept in mHttpClient for doGet and doPost.
		mHttpClient = new DefaultHttpClient(mHttpParams);
		// isNetOrWap returns false only on the recognised WAP access points, which get the fixed
		// proxyStrData host on proxyPort; every other case routes through the platform's default
		// ProxySelector.
		if(!isNetOrWap()){ 
		  HttpHost  proxy  = new HttpHost(proxyStrData, proxyPort);
		  mHttpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}else{
		  ((DefaultHttpClient)mHttpClient).setRoutePlanner(new ProxySelectorRoutePlanner(mHttpClient.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
		}
    return  mHttpClient;
	}
	
	/**
	 * Formats the pairs for logging as ?p1&p2& from each pair's toString text, with a trailing &.
	 * The token pair is replaced, so [a=1, token=x] prints ?a=1&token=***&, and an empty list
	 * gives an empty string.
	 */
	private String showUrl(List<?> values) {
		StringBuffer result = new StringBuffer();
		int length = values.size();
		if(length > 0 ){
			for(int i = 0; i < length; i++){
				Object value = values.get(i);
				// 日志中隐藏token
				if(value instanceof NameValuePair && "token".equals(((NameValuePair)value).getName())){
					value = "token=***";
				}
				if(i == 0){
					result.append("?" + value + "&");
				}else{
					result.append(value + "&");
				}
			}
		}
		return result.toString();
	}
	
	/**
	 * 动态获取移动设备网络相关信息
	 * @return false -- WAP网络，需要走代理
	 */
	private boolean isNetOrWap(){
		 // Returns true, meaning no fixed proxy, whenever the network state cannot be read: no
		 // ConnectivityManager, no active network, or no type name.
		 ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);  
		 
        if (manager == null) {
            return  true;
        }

        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null) {
            return  true;
        }

        String type = info.getTypeName();
        
        if (TextUtils.isEmpty(type)) {
            return  true;
        }
        
        // Wi-Fi always counts as a direct route.
        if (type.equalsIgnoreCase("WIFI")) {//WIFI 网络
        	 Log.d("proxyHost", "ConnectivityManager info ===============" + type +"######################");
            return  true;
        } 
        // Only a MOBILE network whose extra info exactly equals cmwap, uniwap or 3gwap returns
        // false; this match is case-sensitive, unlike the type checks above.
        if (type.equalsIgnoreCase("MOBILE") && 
        		!TextUtils.isEmpty(info.getExtraInfo())) {
        	 if("cmwap".equals(info.getExtraInfo()) || "uniwap".equals(info.getExtraInfo()) ||"3gwap".equals(info.getExtraInfo())){ 
        		 Log.d("proxyHost", "ConnectivityManager info ===============" + info.getExtraInfo() +"######################");
		 		return false;
        	 }
        }
        return  true;
	}
	
}
