/*
 * Parses the "users" array of a nearby-people reply into NearEntity objects, one per element and
 * in reply order. Fields are copied as text. The "friendFlag" value becomes the status, and
 * "latValid" is turned into a boolean.
 */
package so.talktalk.android.softclient.talktalk.parser;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import so.talktalk.android.softclient.framework.parser.BaseParserInterface;
import so.talktalk.android.softclient.talktalk.entitiy.NearEntity;

public class HttpDataNearPeople implements BaseParserInterface {

	@Override
	public List<?> parserDataToObjectArray(String data) {
		List<NearEntity> newEntitiesList = new ArrayList<NearEntity>();
		Log.v("Http", "解析请求附近的人实体类:" + data);
		try {
			JSONObject jsonObject = new JSONObject(data);
			String users = getProperty(jsonObject, "users");
			// A missing "users" key yields "", so this constructor throws and an empty list is
			// returned.
			JSONArray userJSONArray = new JSONArray(users);

			int len = userJSONArray.length();
			for (int i = 0; i < len; i++) {
				JSONObject userJSONObject = userJSONArray.getJSONObject(i);
				//遍历获取的附近的人请求实体类数据
				String id = getProperty(userJSONObject, "id");
				String name = getProperty(userJSONObject, "username");
				String headUrl = getProperty(userJSONObject, "icon");
				String status=getProperty(userJSONObject, "friendFlag");
				String latValid=getProperty(userJSONObject, "latValid");
				// Distance stays as text exactly as sent; a number 1.5 becomes "1.5".
				String distance=getProperty(userJSONObject, "distance");
				String sn = getProperty(userJSONObject, "sn");
				String mGender = getProperty(userJSONObject, "gender");
				NearEntity nearEntity = new NearEntity();
				nearEntity.setHeadUrl(headUrl);
				nearEntity.setId(id);
				nearEntity.setName(name);
				nearEntity.setStatus(status);
				nearEntity.setDistance(distance);
				// Only the text "true" counts. A JSON true also becomes "true" through toString. A
				// missing key ("") or a JSON false leaves valid false.
				if(latValid.equals("true")){
					nearEntity.setValid(true);
				}else{
					nearEntity.setValid(false);
				}
				nearEntity.setSn(sn);
				nearEntity.setGender(mGender);
				newEntitiesList.add(nearEntity);
				Log.v("Http", "解析json实体： ID : "+nearEntity.getId()+"name："+nearEntity.getName()+"headUrl: "+nearEntity.getHeadUrl());
			}

			return newEntitiesList;
		} catch (JSONException e) {
			Log.v("error", e.getMessage().toString());
		}

		// Only reached on a JSONException; people parsed before the failing element are still
		// returned.
		return newEntitiesList;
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
