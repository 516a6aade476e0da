/*
 * Defines constants for the HTTP layer: RES_OK is 0 and each failure code is a distinct negative
 * value. It also holds network kind numbers, the proxy host and port used on WAP networks, and a
 * 1024-byte buffer size.
 */
package so.talktalk.android.softclient.framework.http;

/**
 * 模块    :   HTTP接口返回连接状态码<br>
 */
public interface BaseHttpInterface {
	
	public static int RES_OK                 =   0;
	public static int CONNECT_ERROR          =  -2;
	public static int DATA_ERROR             =  -3;
	public static int CANCEL_TASK = -4;
	public static int NET_EXCEPTION = -5;
	public static int CLIENTPROTOCOL_ERROR   =  -1;
	
	public static int WIFI_INT =  1;
	public static int WAP      =  2;
	public static int NONET_INT = 3;
	public static int proxyPort = 80;  
	
	public static String proxyStrData = "10.0.0.172";//代理  
	// 1k缓存           
	public int BUFFER_SIZE = 1024;
}
