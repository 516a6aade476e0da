/*
 * Parses a set-password reply into a SetPWEntity, returns it as a one-element list, and also
 * stores it in a static field read by getSetPWEntity. The success flag is read first, errortag
 * only when that flag is false, and showtext whenever it is present. On a JSON error the message
 * is logged and the partly filled entity is still stored and returned.
 */
package so.talktalk.android.softclient.login.parser;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import so.talktalk.android.softclient.framework.parser.BaseParserInterface;
import so.talktalk.android.softclient.framework.parser.ParserUtil;
import so.talktalk.android.softclient.login.entitiy.SetPWEntity;

public class HttpDataSetPW implements BaseParserInterface {

	/**
	 * Holds the last result for all instances; each parse call overwrites it.
	 */
	public static SetPWEntity setPWEntity;

	@Override
	public List<?> parserDataToObjectArray(String json) {
		System.out.println("解析实体类:" + json);
		SetPWEntity setPWEntity = new SetPWEntity();
		try {
			JSONObject jsonObject = new JSONObject(json);
			boolean isSuccess = ParserUtil.getPropertyBoolean(jsonObject,"issuccess");
			setPWEntity.setIssuccess(isSuccess);
			Log.v("HttpDataRegister", "issuccess:" + isSuccess);
			// On success, errortag keeps its default of 0.
			if (!isSuccess) {
				if (jsonObject.has("errortag")) {
					setPWEntity.setErrortag(ParserUtil.getPropertyLong(jsonObject, "errortag"));
					Log.v("HttpDataRegister", "errortag:"+ setPWEntity.getErrortag());		
				}
			}
			if (jsonObject.has("showtext")) {
				setPWEntity.setShowtext(ParserUtil.getProperty(jsonObject, "showtext"));
				Log.v("HttpDataRegister", "showtext:"+ setPWEntity.getShowtext());		
			}
		} catch (JSONException e) {
			Log.v("error", e.getMessage().toString());
		}

		setSetPWEntity(setPWEntity);
		List<SetPWEntity> mList = new ArrayList<SetPWEntity>();
		mList.add(setPWEntity);
		return mList;
	}

	public static SetPWEntity getSetPWEntity() {
		return setPWEntity;
	}

	public static void setSetPWEntity(SetPWEntity setpw) {
		setPWEntity = setpw;
	}
}
