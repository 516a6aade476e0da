/*
 * Reads "sessionId" and "errorinfo" from a JSON reply and returns them as a list of two strings in
 * that order.
 */
package so.talktalk.android.softclient.talktalk.parser;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import so.talktalk.android.softclient.framework.parser.BaseParserInterface;
import so.talktalk.android.softclient.framework.parser.ParserUtil;

/** 
 * 解析返回sessionId和errorinfo的json
 *
 */
public class HttpDataInviteGroup implements BaseParserInterface {


	
	@Override
	public List<?> parserDataToObjectArray(String data) {
		Log.v("Http", "解析只返回seesionID:" + data);
		List<String> sList = new ArrayList<String>();
		// Both start empty, so a JSONException still produces a list of exactly two strings.
		String sessionId="";
		String errorinfo="";
		try {
			JSONObject jsonObject = new JSONObject(data);
			sessionId = ParserUtil.getProperty(jsonObject, "sessionId");	
			errorinfo = ParserUtil.getProperty(jsonObject, "errorinfo");	
			Log.v("HttpDataRegister", " RegisterEntity:" + sessionId);
		} catch (JSONException e) {
			Log.v("error", e.getMessage().toString());
		}
		// Order is the contract: index 0 holds the session id and index 1 holds the error text.
		sList.add(sessionId);
		sList.add(errorinfo);
		
		return sList;
	}
}
