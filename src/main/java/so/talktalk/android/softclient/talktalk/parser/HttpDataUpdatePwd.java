/*
 * Reads the boolean "issuccess" from a password-change reply into an UpdatePwdEntity and always
 * returns it as a one-element list. A reply that is not valid JSON leaves the entity at its
 * default, and it is still returned.
 */
package so.talktalk.android.softclient.talktalk.parser;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import so.talktalk.android.softclient.framework.parser.BaseParserInterface;
import so.talktalk.android.softclient.framework.parser.ParserUtil;
import so.talktalk.android.softclient.talktalk.entitiy.UpdatePwdEntity;

public class HttpDataUpdatePwd implements BaseParserInterface{

	@Override
	public List<?> parserDataToObjectArray(String str) {
		Log.v("Http", "解析修改密码实体类:"+str);
		UpdatePwdEntity updatePwd = new UpdatePwdEntity();
		try {
			JSONObject objJson = new JSONObject(str);
		
			boolean issuccess =  ParserUtil.getPropertyBoolean(objJson, "issuccess");  
			
			updatePwd.setIssuccess(issuccess);

			Log.v("HttpDataRegister", " RegisterEntity:" + issuccess);
			
		} catch (JSONException e) {
			// No rethrow: the caller still receives the one-element list below, carrying the
			// entity's default flag.
			Log.v("error",e.getMessage().toString());
		}	    
		List<UpdatePwdEntity> mList = new ArrayList<UpdatePwdEntity>();
		mList.add(updatePwd);
		return mList;
	}

}
