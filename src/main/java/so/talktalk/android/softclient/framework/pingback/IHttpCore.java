/*
 * A Runnable that sends the queued pingback events in one form POST to a fixed URL and then
 * empties the queue. doPost builds a fresh client with 5-second connect and read timeouts, an 8 KB
 * buffer, redirects on and a fixed browser user agent. The route depends on the network type. The
 * form carries the "ua" and "str" fields from IFeedBackUtil, encoded as UTF-8. Whether the request
 * succeeds or fails, the finally block clears IFeedBackPoint.mList, so events from a failed send
 * are not retried.
 */
package so.talktalk.android.softclient.framework.pingback;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class IHttpCore implements Runnable, IPingBackConfig{
	Context mContext;
	PingBackStoreListener feedBackListener;
	HttpClient mHttpClient;
	HttpParams mHttpParams;
	
	public IHttpCore(Context context, PingBackStoreListener feedBackListener){
		mContext = context;
		this.feedBackListener = feedBackListener;
	}
    
	
	/**
	 * Each call replaces mHttpClient, and doPost relies on calling this before execute.
	 */
	public HttpClient getHttpClient(){
		
					mHttpParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(mHttpParams, 5000);
					HttpConnectionParams.setSoTimeout(mHttpParams, 5000);
					HttpConnectionParams.setSocketBufferSize(mHttpParams, 8192);
					HttpClientParams.setRedirecting(mHttpParams, true);
					String userAgent = "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6";
					HttpProtocolParams.setUserAgent(mHttpParams, userAgent);
		
				mHttpClient = new DefaultHttpClient(mHttpParams);
					// WAP access points need the carrier proxy
					if (!isNetOrWap()) {
						HttpHost proxy = new HttpHost(
								proxyStrData, proxyPort);
						mHttpClient.getParams()
								.setParameter(
										ConnRoutePNames.DEFAULT_PROXY,
										proxy);
					} else {
						((DefaultHttpClient) mHttpClient).setRoutePlanner(new ProxySelectorRoutePlanner(mHttpClient.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
					}
	  
		return mHttpClient;

	}
	
	

	 public  void doPost(String url) {

				  // A null list returns before any network work is done.
				  if(feedBackListener.getCollectionList() == null){
					  return;
				  }
					getHttpClient();
					HttpPost httpRequest = new HttpPost(url);
					try {
						  List<NameValuePair> params = new ArrayList<NameValuePair>();  
						  params.add(new BasicNameValuePair("ua", IFeedBackUtil.reBuildUAInfo(mContext)));
						  params.add(new BasicNameValuePair("str",IFeedBackUtil.reBuildStrInfo(mContext,feedBackListener.getCollectionList())));
					      System.out.println("send pingback data ==============================>>"+url);
					      Log.d("pingback","send pingback data ==============================>>"+url);
					      httpRequest.setEntity(new UrlEncodedFormEntity(params, "utf-8"));   
					      // Only the status code is logged; the response body is never read.
					      HttpResponse httpResponse = mHttpClient.execute(httpRequest);
					      System.out.println("pingback getResposeCode===>>"+httpResponse.getStatusLine().getStatusCode());
					      Log.d("pingback","pingback getResposeCode===>>"+httpResponse.getStatusLine().getStatusCode());
				} catch (ClientProtocolException e) {  
					e.printStackTrace();
					System.out.println("ClientProtocolException：xxxxxxxx break out");
				} catch (IOException e) {  
					e.printStackTrace();
					System.out.println("IOException：xxxxxxxxx break out");
				} catch (Exception e) { 
					e.printStackTrace();
					System.out.println("Exception：xxxxxxxx break out");
				}finally{
					// Runs after success or any caught exception, so a failed upload drops its
					// events.
					if(IFeedBackPoint.mList != null){
						IFeedBackPoint.mList.clear();
					}
				}
			}
	 

	 /**
	  * Joins items into query form, so ["a=1","b=2"] gives "?a=1&b=2&", including the trailing
	  * ampersand.
	  */
	 private String showUrl(List<?> list){
		  StringBuffer sb = new StringBuffer();
					int size = list.size();
					for(int i=0;i<size;i++){
						if(i == 0){
							sb.append("?"+list.get(i)+"&");
						}else{
							sb.append(list.get(i)+"&");
						}
					}
			  return sb.toString();
			 }

	@Override
	public void run() {
		doPost("http://www.pingback.example/a/app/talkbox/pingback.do?");
	}
	
	
	/**
	 * Returns false only for a MOBILE network whose extra info is exactly cmwap, uniwap or 3gwap.
	 * It returns true for Wi-Fi, other types, a missing manager or active network, and empty type
	 * or extra info; for example, MOBILE with "cmnet" gives true and a direct route.
	 */
	private boolean isNetOrWap(){
		ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService( Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return true;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null  ) {
			return true;
		}
		String strNetworkType = info.getTypeName();
		if (TextUtils.isEmpty(strNetworkType)) {
			return true;
		}
		if (strNetworkType.equalsIgnoreCase("WIFI")) {
			Log.d("pingback","ConnectivityManager info ===============" + strNetworkType + "######################");
			return true;

		} else if (strNetworkType.equalsIgnoreCase("MOBILE")) {
			if (TextUtils.isEmpty(info.getExtraInfo())) {
				return true;
			} else {
				if ("cmwap".equals(info.getExtraInfo()) || "uniwap".equals(info.getExtraInfo())|| "3gwap".equals(info
						.getExtraInfo())) {
					Log.d("pingback","ConnectivityManager info ===============" + info.getExtraInfo()
									+ "######################");
					return false;
				} else {
					return true;
				}
			}
		}else{
			return true;
		}
	}

}
