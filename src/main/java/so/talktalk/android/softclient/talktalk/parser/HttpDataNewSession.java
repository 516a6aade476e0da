/*
 * Pulls "sessionid" from a JSON reply into a NewSessionEntity and returns it as the only element
 * of a list.
 */
package so.talktalk.android.softclient.talktalk.parser;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import so.talktalk.android.softclient.framework.parser.BaseParserInterface;
import so.talktalk.android.softclient.framework.parser.ParserUtil;
import so.talktalk.android.softclient.talktalk.entitiy.NewSessionEntity;

public class HttpDataNewSession implements BaseParserInterface {

	@Override
	public List<?> parserDataToObjectArray(String data) {
		Log.v("Http", "解析请求新会话实体类:" + data);
		// Created before parsing, so a malformed reply still gives a one-element list whose
		// session id was never set.
		NewSessionEntity newSession = new NewSessionEntity();
		try {
			JSONObject jsonObject = new JSONObject(data);
			// The key here is lower-case "sessionid", unlike "sessionId" in the invite-group
			// reply.
			String sessionId = ParserUtil.getProperty(jsonObject, "sessionid");
			newSession.setSessionId(sessionId);
			Log.v("Http", " NewSession:" + sessionId);
		} catch (JSONException e) {
			Log.v("error", e.getMessage().toString());
		}
		List<NewSessionEntity> mList = new ArrayList<NewSessionEntity>();
		mList.add(newSession);
		return mList;
	}
}
