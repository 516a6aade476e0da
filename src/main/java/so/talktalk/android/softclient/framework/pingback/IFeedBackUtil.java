package so.talktalk.android.softclient.framework.pingback;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

import so.talktalk.android.softclient.login.db.DBFactoryLogin;
import so.talktalk.android.softclient.login.db.DBOperatorInterfaceLogin;
import so.talktalk.android.softclient.login.entitiy.RegisterEntity;
import so.talktalk.tt.R;

public class IFeedBackUtil implements IPingBackConfig{
	
	/**
	 * Builds the "ua" form value from the OS level, the client version, the device model, the
	 * IMEI, the IMSI, the stored user id and mChannelId, which comes from the inherited config
	 * interface. The fields are joined with "|", for example "os=Android
	 * 2.2|v=...|uid=...|channelid=...".
	 */
	public static String reBuildUAInfo(Context context){
		
		// The user id comes from the stored registration record, and the database is closed before
		// the device fields are read.
		DBOperatorInterfaceLogin mDb = DBFactoryLogin.NewDbOperator(context);
		RegisterEntity registEntity = mDb.readRegisterInfos();
		// With no registration record, the uid field is sent empty.
		String uid = registEntity == null || TextUtils.isEmpty(String.valueOf(registEntity.getId())) ? "" : String.valueOf(registEntity.getId());
		mDb.close();
		
		TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
	    String  mOSVer =  Build.VERSION.SDK; 
	    String  mClientVer = context.getString(R.string.app_versionName);
	    String  mUA = Build.MODEL;
	    // If either id is null, string concatenation writes the text "null" into the field.
	    String  mImei = mTelephonyMgr.getDeviceId();
	    String  mImsi = mTelephonyMgr.getSubscriberId();
	    StringBuilder url = new StringBuilder();
	    url.append("os="+getCorrectSDKVer(mOSVer)+"|");
	    url.append("v="+mClientVer+"|");
	    url.append("type="+mUA+"|");
	    url.append("imei="+mImei+"|");
	    url.append("imsi="+mImsi+"|");
	    url.append("uid="+uid+"|");
	    url.append("channelid="+mChannelId);
		return url.toString();        
	}
	
	
	
	
	/**
	 * Encodes each queued event as "key=..,at=..,success=..,size=.." with events joined by "|". It
	 * returns null for a null or empty list.
	 */
	public static String reBuildStrInfo(Context context, List<IFeedBackPoint.PingBackStoreSimple> list) {
		
		if(list == null || list.size() == 0){
			return null;
		}
		 else { 
			 StringBuilder url = new StringBuilder();
			 for (IFeedBackPoint.PingBackStoreSimple pingback : list) {
					 url.append("key="+pingback.mKey+",");
					 url.append("at="+pingback.mAt+",");
					 url.append("success="+pingback.mSuccess+",");
					 url.append("size="+pingback.mSize+"|");
			    }
				Log.d("pingback","组装的str数据::::"+url.toString().substring(0, url.toString().length()-1));
					// Drops the final "|", so two events give
					// "key=a,at=1,success=null,size=null|key=b,at=2,success=1,size=null".
					return url.toString().substring(0, url.toString().length()-1);
		 }

	}
	
	
	
 /**
  * Maps the numeric SDK level to a release name, for example 8 becomes "Android 2.2". Any level
  * outside 3 to 12, such as 13, becomes "1.5". Non-numeric text makes parseInt throw
  * NumberFormatException, which propagates out of reBuildUAInfo.
  */
 private static String getCorrectSDKVer(String str){
		 
	        switch (Integer.parseInt(str.trim())) {
	              case 3:
	            	 str = "Android 1.5";
	               break;
	              case 4:
	            	  str="Android 1.6";
	               break;
	              case 5:
	                  str="Android 2.0";
	               break;
	              case 6:
	            	  str="Android 2.0.1";
	               break;
	              case 7:
	            	  str="Android 2.1";
	               break;
	              case 8:
	            	  str="Android 2.2";
	               break;
	              case 9:
	            	  str="Android 2.3.1";
	                   break;
	              case 10:
	            	  str="Android 2.3.3"; 
	        	  break;
	              case 11:
            	   str="Android 3.0"; 
	        	   break;
	              case 12:
	            	  str="Android 3.1"; 
	        	   break;
	              default:
	            	  str="1.5";
	        	   break;
	          }                        
			    return str;
			 }

}
