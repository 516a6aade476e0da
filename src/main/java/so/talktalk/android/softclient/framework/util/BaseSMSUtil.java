/*
 * Holds two fixed SMS service numbers as constants, one marked for testing.
 */
package so.talktalk.android.softclient.framework.util;

public class BaseSMSUtil  {
	//api
	public static final String SMSSERVICE = "106900000000";
	//测试用的
	public static final String SMSSERVICE_TEST = "13800000000";
	

}
