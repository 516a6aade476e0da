/*
 * Parses the "recivedApplyInfo" array of a reply into InviteEntity objects, each given status "0".
 * Ids are filtered through the id list kept by ActivityTools. An id already there is skipped, and
 * each new id is added to it, so an id seen in an earlier call is also skipped.
 */
package so.talktalk.android.softclient.talktalk.parser;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import so.talktalk.android.softclient.framework.parser.BaseParserInterface;
import so.talktalk.android.softclient.talktalk.entitiy.InviteEntity;
import so.talktalk.android.softclient.talktalk.util.ActivityTools;

public class HttpDataInviteList implements BaseParserInterface {

	@Override
	public List<?> parserDataToObjectArray(String data) {
		List<InviteEntity> inviteEntitieList = new ArrayList<InviteEntity>();
		Log.v("Http", "解析请求邀请列表实体类:" + data);
		try {
			JSONObject jsonObject = new JSONObject(data);
			// A missing key yields "", which makes the JSONArray constructor throw, so the result
			// is the empty list.
			String users = getProperty(jsonObject, "recivedApplyInfo");
			JSONArray userJSONArray = new JSONArray(users);

			int len = userJSONArray.length();
			for (int i = 0; i < len; i++) {
				JSONObject userJSONObject = userJSONArray.getJSONObject(i);
				//遍历获取的邀请请求实体类数据
				String id = getProperty(userJSONObject, "id");
				String name = getProperty(userJSONObject, "username");
				String headUrl = getProperty(userJSONObject, "icon");
				String inviteTiem = getProperty(userJSONObject, "applyDate");
				String sn = getProperty(userJSONObject, "sn");
				String gender = getProperty(userJSONObject, "gender");
				InviteEntity inviEntity = new InviteEntity();
				inviEntity.setHeadUrl(headUrl);
				inviEntity.setId(id);
				inviEntity.setName(name);
				inviEntity.setInviteTime(inviteTiem);
				inviEntity.setSn(sn);
				inviEntity.setStatus("0");
				inviEntity.setGender(gender);
				// 同一个id只加入一次
				if(!ActivityTools.getIdList().contains(id)){
					inviteEntitieList.add(inviEntity);		
					ActivityTools.addIdtoList(id);				
				}
				Log.v("Http", "解析json实体： ID : "+inviEntity.getId()+"name："+inviEntity.getName()+"headUrl: "+inviEntity.getHeadUrl());
			}

			return inviteEntitieList;
		} catch (JSONException e) {
			Log.v("error", e.getMessage().toString());
		}

		// Only reached on a JSONException; entities added before the failing element are still
		// returned.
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
		// A missing key gives "" and never null; any present value, a number included, is
		// converted with toString.
		String value = "";
		if (jsonObject.has(property)) {
			value = jsonObject.get(property).toString();
		}
		return value;
	}
}
