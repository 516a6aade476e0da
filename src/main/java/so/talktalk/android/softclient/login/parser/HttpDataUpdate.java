/*
 * Parses an update-check reply into an AutoUpdateEntity, stores it in a private static field and
 * returns it as a one-element list. The update flag is read first; url and version are copied only
 * when that flag is true and each key is present. On a JSON error the message is logged, and the
 * entity filled so far is still stored and returned.
 */
package so.talktalk.android.softclient.login.parser;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import so.talktalk.android.softclient.framework.parser.BaseParserInterface;
import so.talktalk.android.softclient.framework.parser.ParserUtil;
import so.talktalk.android.softclient.login.entitiy.AutoUpdateEntity;

public class HttpDataUpdate implements BaseParserInterface {

	/**
	 * Private, so other code reads it only through getAutoUpdateEntity; every parse replaces it.
	 */
	private static AutoUpdateEntity autoUpdateEntity;

	@Override
	public List<?> parserDataToObjectArray(String json) {
		System.out.println("解析实体类:" + json);
		AutoUpdateEntity autoUpdateEntity = new AutoUpdateEntity();
		try {
			JSONObject jsonObject = new JSONObject(json);
			boolean isUpdate = ParserUtil.getPropertyBoolean(jsonObject,"update");
			autoUpdateEntity.setUpdate(isUpdate);
			Log.i("HttpDataUpdate", "update:" + isUpdate);
			// When update is false, url and version are left unset even if the JSON carries them.
			if (isUpdate) {
				if (jsonObject.has("url")) {
					autoUpdateEntity.setUrl(ParserUtil.getProperty(jsonObject, "url"));
					Log.i("HttpDataUpdate", "url:" + ParserUtil.getProperty(jsonObject, "url"));		
				}
				if (jsonObject.has("version")) {
					autoUpdateEntity.setVersion(ParserUtil.getProperty(jsonObject, "version"));
					Log.i("HttpDataUpdate", "version:" + ParserUtil.getProperty(jsonObject, "version"));
				}
			}
		} catch (JSONException e) {
			Log.v("error", e.getMessage().toString());
		}

		setAutoUpdateEntity(autoUpdateEntity);
		List<AutoUpdateEntity> mList = new ArrayList<AutoUpdateEntity>();
		mList.add(autoUpdateEntity);
		return mList;
	}

	public static AutoUpdateEntity getAutoUpdateEntity() {
		return autoUpdateEntity;
	}

	public static void setAutoUpdateEntity(AutoUpdateEntity autoUpdate) {
		autoUpdateEntity = autoUpdate;
	}

}
