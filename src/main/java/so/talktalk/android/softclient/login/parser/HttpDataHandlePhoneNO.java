/*
 * Parses the JSON reply to a phone-number request into a CardHandlePhoneNOEntity, returns it as a
 * one-element list, and also stores it in a static field read through getCardHandlePhoneNOEntity.
 * The success flag is read first; the error code is read only when that flag is false, and
 * showtext whenever it is present. On a JSON error the message is logged and the partly filled
 * entity is still stored and returned.
 */
package so.talktalk.android.softclient.login.parser;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import so.talktalk.android.softclient.framework.parser.BaseParserInterface;
import so.talktalk.android.softclient.framework.parser.ParserUtil;
import so.talktalk.android.softclient.login.entitiy.CardHandlePhoneNOEntity;

public class HttpDataHandlePhoneNO implements BaseParserInterface {

	
	/**
	 * Holds the latest parsed entity; every parse call overwrites it, and all instances share it.
	 */
	public static CardHandlePhoneNOEntity cardHandlePhoneNOEntity;
	
	@Override
	public List<?> parserDataToObjectArray(String json) {
		System.out.println("解析实体类:" + json);
		CardHandlePhoneNOEntity cardHandlePhoneNOEntity = new CardHandlePhoneNOEntity();
		try {
			JSONObject jsonObject = new JSONObject(json);
			boolean isSuccess = ParserUtil.getPropertyBoolean(jsonObject,"issuccess");
			cardHandlePhoneNOEntity.setIssuccess(isSuccess);
			Log.v("HttpDataHandlePhoneNO", "issuccess:" + isSuccess);
			// On success, or when errortag is absent, errortag keeps its default of 0.
			if (!isSuccess) {
				if (jsonObject.has("errortag")) {
					cardHandlePhoneNOEntity.setErrortag(ParserUtil.getPropertyLong(jsonObject, "errortag"));
					Log.v("HttpDataHandlePhoneNO", "errortag:"+ cardHandlePhoneNOEntity.getErrortag());		
				}
			}
			if (jsonObject.has("showtext")) {
				cardHandlePhoneNOEntity.setShowtext(ParserUtil.getProperty(jsonObject, "showtext"));
				Log.v("HttpDataHandlePhoneNO", "showtext:"+ cardHandlePhoneNOEntity.getShowtext());		
			}

		} catch (JSONException e) {
			Log.v("error", e.getMessage().toString());
		}

		setCardHandlePhoneNOEntity(cardHandlePhoneNOEntity);
		List<CardHandlePhoneNOEntity> mList = new ArrayList<CardHandlePhoneNOEntity>();
		mList.add(cardHandlePhoneNOEntity);
		return mList;
	}
	public static CardHandlePhoneNOEntity getCardHandlePhoneNOEntity() {
		return cardHandlePhoneNOEntity;
	}
	public static void setCardHandlePhoneNOEntity(CardHandlePhoneNOEntity cardHandleP) {
		cardHandlePhoneNOEntity = cardHandleP;
	}
}
