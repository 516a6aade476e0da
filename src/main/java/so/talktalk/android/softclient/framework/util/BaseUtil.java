/*
 * Static helpers shared by screens. They show dialogs and a centered toast, check phone numbers,
 * email addresses and numeric IDs with regular expressions, and strip unwanted characters from
 * input text. They also attach a soft-keyboard action handler that only logs, read the device IMEI
 * and check external storage. No helper keeps state beyond the log tag, so each call depends only
 * on its arguments and on the Android services it reaches through the given Context.
 */
package so.talktalk.android.softclient.framework.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import so.talktalk.android.softclient.framework.entity.BaseEntity;
import so.talktalk.tt.R;

public class BaseUtil {
	private static final String TAG = "BaseUtil";
	
	
	/**
	 * Builds a titled message dialog whose OK button has an empty handler, so pressing OK closes
	 * the dialog through the platform default. Calling setCancelable(false) after show() stops the
	 * back key and outside taps from dismissing it.
	 */
	public static void showAlertDailog(String title, String message,
			Context context) {
		AlertDialog alertDailog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(title).setMessage(message).setPositiveButton(
						R.string.bt_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						});
		alertDailog = builder.create();
		alertDailog.show();
		alertDailog.setCancelable(false);
	}

	/**
	 * Centers the short toast on screen instead of the platform's default bottom position.
	 */
	public static void showToastHint(Context mContext, String content) {
		Toast toast = Toast.makeText(mContext, content, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		 
	 }
	
	/**
	 * Unlike showAlertDailog, this dialog has no title and stays cancelable. Its single negative
	 * button dismisses it explicitly.
	 */
	public static void showAlertView(Context mContext,String str){
		AlertDialog alertDialog_InternetError = null;
		alertDialog_InternetError = new AlertDialog.Builder(mContext)
					.setMessage(str)
				.setNegativeButton(R.string.connect_withoutnet_back,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}
	
	/**
	 * Joins task type, response code, status, connect code and object data into one info log line.
	 * A null entity throws NullPointerException at the first getter.
	 */
	public static void logBaseEntity(BaseEntity baseEntity) {
		Log.i(TAG, "协议返回::getTaskType::" + baseEntity.getTaskType()
				+ "::getResposeCode::" + baseEntity.getResposeCode()
				+ "::getStatus::" + baseEntity.getStatus() + "::getConnectCode::"
				+ baseEntity.getConnectCode() + "::::"
				+ baseEntity.getObjectData());
	}

	/**
	 * 检查是否为手机号码
	 */
	public static boolean chekcMobileNumber(String number) {
		// The three alternatives are identical, so the pattern accepts exactly 11 digits that
		// start with 1. For example, 13812345678 passes, while a 10-digit number or one starting
		// with 2 fails. A null number throws NullPointerException in matcher().
		String strPattern = "^((1[0-9])|(1[0-9])|(1[0-9]))\\d{9}$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(number);
		System.out.println(m.matches());
		Log.i(TAG, "chekcMobileNumber::::m.matches()::" + m.matches());
		return m.matches();
	}

	/**
	 * 检验EMAIL 
	 */
	public static boolean isEmail(String strEmail) {
		String strPattern = "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}

	/**
	 * 检验TT号码
	 * 
	 * @return 校验通过返回true，否则返回false
	 */
	public static boolean isTT(String strTT) {
		// matches() needs the whole string to be 5 to 16 digits. For example, 12345 passes, while
		// 1234 and 12a45 fail.
		String strPattern = "\\d{5,16}";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strTT);
		return m.matches();
	}
	/**
	 * 检验手机号TT号码长度
	 */
	public static boolean lengthFilter(String strTT) {
		// Same check as isTT but capped at 11 digits, so an 11-digit phone number fits and a
		// 12-digit ID fails.
		String strPattern = "\\d{5,11}";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strTT);
		return m.matches();
	}
	
	
	/**
	 * The handler only logs and returns true. That marks every editor action as handled, so the
	 * TextView's default action (such as moving focus to the next field) does not run.
	 */
	public static void setOnEditorActionListener(EditText editText){
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// event is null for soft keyboard actions
				Log.i(TAG, "v::" + v + "::actionId::" + actionId + "::event::"+ (event != null ? event.getKeyCode() : null));
				return true;
			}
		});
	}
	
	/**
	 * 过滤字符
	 */
	public static String filterSignText(String str) {
		// Removes every character outside ASCII letters, digits, underscore and the common CJK
		// ideograph block. For example, "a b-c中" becomes "abc中".
		String strPattern = "[^a-zA-Z0-9_\u4e00-\u9fa5]";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(str);
		String value = m.replaceAll("");
		// The matches() call only feeds this log line and has no effect on the returned value.
		Log.i(TAG, "filterSignText::::m.matches()::" + m.matches());
		return value;
	}
	
	public static String filterSignText_password(String str){
		// Same filtering without the CJK range, so only ASCII letters, digits and underscore
		// survive. For example, "pa ss-1" becomes "pass1".
		String strPattern = "[^a-zA-Z0-9_]";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(str);
		String value = m.replaceAll("");
		Log.i(TAG, "filterSignText_password::::m.matches()::" + m.matches());
		return value;
	}
	
	/**
	 * The cast requires an Activity; any other Context throws ClassCastException before the try
	 * block. An exception from getDeviceId leaves the empty string, but a null returned without an
	 * exception is passed back as null.
	 */
	public static String getDeviceImeiInfo(Context context) {

		String str_IMEI = "";
		TelephonyManager telephonemanage = (TelephonyManager) ((Activity) context)
				.getWindow().getContext()
				.getSystemService(Context.TELEPHONY_SERVICE);

		try {
			str_IMEI = telephonemanage.getDeviceId();

		} catch (Exception e) {
			if (str_IMEI == null) {

				str_IMEI = "";
			}
		}
		return str_IMEI;
	}
	
	public static boolean checkSDcardExist(){
		boolean SdCardExist = false; 
		// Only MEDIA_MOUNTED counts; a read-only mount and every other state give false.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))  
		   SdCardExist = true;
		
		return SdCardExist;
	}
}
