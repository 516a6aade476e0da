/*
 * Parses a server reply carrying an issuccess flag into a RegisterEntity and returns it as a
 * one-element list. If the JSON cannot be parsed, the error is only logged and the entity keeps
 * its default values.
 */
package so.talktalk.android.softclient.talktalk.activity.parser;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import so.talktalk.android.softclient.framework.parser.BaseParserInterface;
import so.talktalk.android.softclient.framework.parser.ParserUtil;
import so.talktalk.android.softclient.login.entitiy.RegisterEntity;

public class NickNameParser implements BaseParserInterface {
	@Override
	public List<?> parserDataToObjectArray(String json) {
		System.out.println("解析实体类:"+json);
		RegisterEntity registerEntity=new RegisterEntity();
		try {
			JSONObject object = new JSONObject(json);
			 boolean issuccess = ParserUtil.getPropertyBoolean(object, "issuccess");
			 
			 registerEntity.setIssuccess(issuccess);
			 Log.v("HttpDataRegister", " RegisterEntity:" + issuccess);
			 
		} catch (JSONException e) {
			Log.v("error",e.getMessage().toString());
		}
		// The list is built after the try block, so even a parse failure returns one entity.
		List<RegisterEntity> mList = new ArrayList<RegisterEntity>();
		mList.add(registerEntity);
		return mList;
	}
}
