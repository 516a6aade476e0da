/*
 * Sends a logout request as a URL-encoded form POST when run on a thread, taking the field values
 * from an ILogOutBuildData callback. run() posts to a fixed endpoint through doPost. doPost builds
 * a fresh HttpClient with getHttpClient. That client uses a fixed HTTP proxy when isNetOrWap
 * detects a WAP mobile connection and the system proxy selector otherwise. The outcome is only
 * logged: no result or error reaches the caller, and nothing is retried.
 */
package so.talktalk.android.softclient.talktalk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProxySelector;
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
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import so.talktalk.android.softclient.talktalk.config.ConfigManager;

public class IHttpLogOut implements Runnable,ConfigManager {
    
    public static final String mTag="IHttpLogOut";

    Context mContext;

    HttpClient mHttpClient;
    HttpParams mHttpParams;
    /**
     * Proxy host and port, applied only to the WAP mobile connections that isNetOrWap reports as
     * false.
     */
    public static final String proxyStrData = "10.0.0.172";  //and proxy
    public static final int proxyPort = 80;  //and proxy
    
    ILogOutBuildData logOutBuildData;
    
    public IHttpLogOut(Context context,ILogOutBuildData logOutBuildData){
        this.mContext      = context;
        this.logOutBuildData   = logOutBuildData;
        Log.d(mTag,"0000000000000000000000000000============"+mContext);
    }
    
    /**
     * Each call replaces mHttpClient and mHttpParams with new objects: 5-second connect and read
     * timeouts, an 8192-byte socket buffer, redirects followed and a fixed browser-style user
     * agent.
     */
    public HttpClient getHttpClient() {
        
        mHttpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(mHttpParams, 5000);
        HttpConnectionParams.setSoTimeout(mHttpParams, 5000);
        HttpConnectionParams.setSocketBufferSize(mHttpParams, 8192);
        HttpClientParams.setRedirecting(mHttpParams, true);
        String userAgent = "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6";
        HttpProtocolParams.setUserAgent(mHttpParams, userAgent);
        
        mHttpClient = new DefaultHttpClient(mHttpParams);
        

      

        // isNetOrWap returns false only for the listed WAP APNs, so only those connections get the
        // fixed proxy; Wi-Fi, other mobile APNs and unknown networks route through
        // ProxySelector.getDefault().
        if( ! isNetOrWap() ){
            // Setting Http proxy if current network is wap
            HttpHost proxy = new HttpHost(proxyStrData, proxyPort);      
            mHttpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        }else{
            ((DefaultHttpClient) mHttpClient).setRoutePlanner(new ProxySelectorRoutePlanner(mHttpClient.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
        }

        return mHttpClient;
    }
    
    
    public void doPost(String url) {
        // http post
        HttpResponse httpResponse = null;
        Log.d(mTag,"222222222222222222222222");
        // buildLogoutData is called here, again below for the params and once more in run's log
        // line, so it should return the same list each time; a null result here skips the request
        // entirely.
        if( logOutBuildData.buildLogoutData() != null ){
            Log.d(mTag,"3333333333333333333333");
            mHttpClient = getHttpClient();
            
            Log.d(mTag,"444444444444444444444444444444");
            HttpPost httpRequest = new HttpPost(url);
            
            Log.d(mTag,"5555555555555555555555555555");
            try {
                List<NameValuePair> params = logOutBuildData.buildLogoutData();
                System.out.println("send logout data ==============================>>"+url+showUrl(params));
                Log.d(mTag,"send logout data ==============================>>"+url+showUrl(params));
                // Fields go out as a UTF-8 form body; showUrl only formats them for the log.
                httpRequest.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
                httpResponse = mHttpClient.execute(httpRequest);
                System.out.println("logout getResposeCode===>>"+httpResponse.getStatusLine().getStatusCode());
                Log.d(mTag,"logout getResposeCode===>>"+httpResponse.getStatusLine().getStatusCode());
                int RES_RESPOSE_CODE = httpResponse.getStatusLine().getStatusCode();
                // A non-200 status is not treated as an error; it is simply not logged as
                // received.
                if (RES_RESPOSE_CODE == HttpURLConnection.HTTP_OK) {
                    Log.d(mTag,"receive logout data ==============================>>"+RES_RESPOSE_CODE);
                } 
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                System.out.println("ClientProtocolException：xxxxxxxx"+" break out");
            } catch (IOException e) {
                e.printStackTrace();
                System.out.println("IOException：xxxxxxxxx" +" break out");
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("Exception：xxxxxxxx" +" break out");
            }
        }
    }
    
    /**
     * Builds query-string-like text for logging only, from each element's toString: two pairs
     * print as "?a=1&b=2&", trailing ampersand included, and an empty list gives "".
     */
    private String showUrl(List<?> list){
        StringBuffer sb = new StringBuffer();
        for(int i = 0, size = list.size(); i < size; i++){
            if(i == 0){
                sb.append("?" + list.get(i) + "&");
            }else{
                sb.append(list.get(i) + "&");
            }
        }
        return sb.toString();
    }

    public void run() {
       Log.d(mTag,"11111111111111111111111111"+logOutBuildData.buildLogoutData());
        doPost("http://203.0.113.10:89/a/app/talkbox/logout.do");
        Log.d(mTag,"222222222222222222222222");
    }



    /**
     * Returns true (connect directly) unless the active network is MOBILE with extra info exactly
     * cmwap, uniwap or 3gwap. A missing service, no active network or an empty type name all
     * default to true. Type names match case-insensitively, the extra-info names only in exact
     * lower case.
     */
    private boolean isNetOrWap(){
        boolean bisNet = true;
        String strTypeName = null; 
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if( cm == null ){
            return bisNet;
        }
        NetworkInfo info = cm.getActiveNetworkInfo(); 
        if( info == null ){
            return bisNet;
        }
        strTypeName = info.getTypeName();
        if( TextUtils.isEmpty(strTypeName)){
            return bisNet;
        }
        if(strTypeName.equalsIgnoreCase("WIFI")){
            Log.d(mTag,"ConnectivityManager info ==============="+strTypeName+ "######################");
            return bisNet;
        }
        if(strTypeName.equalsIgnoreCase("MOBILE") && !TextUtils.isEmpty(info.getExtraInfo())){
            if( "cmwap".equals(info.getExtraInfo())
                    ||"uniwap".equals(info.getExtraInfo())
                    ||"3gwap".equals(info.getExtraInfo())) {
                bisNet = false;
                Log.d(mTag,"ConnectivityManager info ==============="+info.getExtraInfo()+ "######################");
            }
        }
        return bisNet;
}
}
