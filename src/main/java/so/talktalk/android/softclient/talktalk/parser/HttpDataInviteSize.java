/*
 * Counts the entries of the "recivedApplyInfo" array in a reply and returns that count as the only
 * element of a list.
 */
package so.talktalk.android.softclient.talktalk.parser;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import so.talktalk.android.softclient.framework.parser.BaseParserInterface;

public class HttpDataInviteSize implements BaseParserInterface {

	@Override
	public List<?> parserDataToObjectArray(String data) {
		List<Integer> inviteEntitieList = new ArrayList<Integer>();
		Log.v("Http", "解析请求邀请列表实体类:" + data);
		try {
			JSONObject jsonObject = new JSONObject(data);
			String users = getProperty(jsonObject, "recivedApplyInfo");
			// A missing key yields "", so this constructor throws and the count is never added.
			JSONArray userJSONArray = new JSONArray(users);

			int len = userJSONArray.length();
			// Example: an array of three invites gives [3], and an empty array gives [0].
			inviteEntitieList.add(len);
			return inviteEntitieList;
		} catch (JSONException e) {
			Log.v("error", e.getMessage().toString());
		}

		// After a JSONException the list is empty, which tells a parse failure ([]) apart from
		// zero invites ([0]).
		return inviteEntitieList;
	}

	/**
	 * 从当前对象中提取出指定KEY的值，不存在时返回空字符串
	 * 
	 * @param jsonObject
	 * @param property
	 * @return
	 */
	protected static String getProperty(JSONObject jsonObject, String property)
			throws JSONException {
		// A missing key gives "" rather than null.
		String value = "";
		if (jsonObject.has(property)) {
			value = jsonObject.get(property).toString();
		}
		return value;
	}
}
