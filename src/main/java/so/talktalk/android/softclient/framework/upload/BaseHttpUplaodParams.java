/*
 * Shared constants: negative result codes for failures and cancellation with 0 for success, and
 * the map keys under which upload data supplies the URL, file name and file path.
 */
package so.talktalk.android.softclient.framework.upload;

/**
 * 上传响应参数
 */
public interface BaseHttpUplaodParams {
	/* 定义失败枚举码 */
	public static int RES_ERROR = -1;
	public static int CONNECT_ERROR = -2;
	public static int DATA_ERROR = -3;
	public static int CANCEL_TASK = -4;
	public static int RES_CANCEL = -5;
	public static int RES_OK = 0;
	/**
	 * 上传数据常量属性定义
	 */
	public static String UploadUrl = "UploadUrl";
	public static String UploadName = "UploadName";
	public static String UploadPath = "UploadPath";
}
