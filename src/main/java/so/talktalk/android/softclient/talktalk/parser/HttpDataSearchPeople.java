/*
 * Parses the "users" array of a search reply into SearchEntity objects, one per element and in
 * reply order. The id comes from "userId" and the display name from "name". The "friendStatus"
 * value is kept as text in the status field.
 */
package so.talktalk.android.softclient.talktalk.parser;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import so.talktalk.android.softclient.framework.parser.BaseParserInterface;
import so.talktalk.android.softclient.talktalk.entitiy.SearchEntity;

public class HttpDataSearchPeople implements BaseParserInterface {

	@Override
	public List<?> parserDataToObjectArray(String data) {
		List<SearchEntity> searchEntitiesList = new ArrayList<SearchEntity>();
		Log.v("Http", "解析请求搜索好友实体类:" + data);
		try {
			JSONObject jsonObject = new JSONObject(data);
			String users = getProperty(jsonObject, "users");
			// A missing "users" key yields "", so this constructor throws and the empty list is
			// returned.
			JSONArray userJSONArray = new JSONArray(users);

			int len = userJSONArray.length();
			for (int i = 0; i < len; i++) {
				JSONObject userJSONObject = userJSONArray.getJSONObject(i);
				//遍历获取的搜索好友请求实体类数据
				String id = getProperty(userJSONObject, "userId");
				String friendstaus = getProperty(userJSONObject, "friendStatus");
				String name = getProperty(userJSONObject, "name");
				String headUrl = getProperty(userJSONObject, "icon");
				String sn = getProperty(userJSONObject, "sn");
				String mGender = getProperty(userJSONObject, "gender");
				SearchEntity searchEntity = new SearchEntity();
				searchEntity.setHeadUrl(headUrl);
				searchEntity.setId(id);
				searchEntity.setName(name);
				searchEntity.setStatus(friendstaus);
				searchEntity.setSn(sn);
				searchEntity.setGender(mGender);
				searchEntitiesList.add(searchEntity);
				Log.v("Http", "解析json实体： ID : "+searchEntity.getId()+"name："+searchEntity.getName()+"headUrl: "+searchEntity.getHeadUrl()+"Status: "+searchEntity.getStatus());
			}

			return searchEntitiesList;
		} catch (JSONException e) {
			Log.v("error", e.getMessage().toString());
		}

		// Only reached on a JSONException; results parsed before the failing element are still
		// returned.
		return searchEntitiesList;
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
		// A missing key gives "" and never null; a present value is converted with toString.
		String value = "";
		if (jsonObject.has(property)) {
			value = jsonObject.get(property).toString();
		}
		return value;
	}
}
