/*
 * Parses a register reply into a RegisterEntity, stores it in the static registerEntity field and
 * returns it in a one-element list. An errortag key in the JSON makes it fill only the success
 * flag and that code, then return early. Without that key it copies id, sn, username, token,
 * gender, tel, verify, icon, mailbind and mail. On a JSON error it logs the message and still
 * stores and returns whatever was filled.
 */
package so.talktalk.android.softclient.login.parser;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import so.talktalk.android.softclient.framework.parser.BaseParserInterface;
import so.talktalk.android.softclient.framework.parser.ParserUtil;
import so.talktalk.android.softclient.framework.util.RSAUtil;
import so.talktalk.android.softclient.login.entitiy.RegisterEntity;

public class HttpDataRegister extends RSAUtil implements BaseParserInterface {
	/**
	 * Holds the latest parsed entity; each call overwrites it, and all instances share it.
	 */
	public static RegisterEntity registerEntity;

	@Override
	public List<?> parserDataToObjectArray(String json) {
		System.out.println("解析实体类");
		RegisterEntity registerEntity = new RegisterEntity();
		List<RegisterEntity> mList = new ArrayList<RegisterEntity>();

		try {
			JSONObject jsonObject = new JSONObject(json);
			boolean isSuccess = ParserUtil.getPropertyBoolean(jsonObject,
					"issuccess");
			registerEntity.setIssuccess(isSuccess);
			// This check comes before any user field, so an error reply leaves id, sn and the
			// other fields unset.
			if (jsonObject.has("errortag")) {
				long result = ParserUtil.getPropertyLong(jsonObject, "errortag");
				registerEntity.setErrortag(result);
				setRegisterEntity(registerEntity);
				Log.i(TAG, "errortag::"+result);
				mList.add(registerEntity);
				return mList;
			}
			

			// id and sn are read through getPropertyInt and widened to long.
			long id = ParserUtil.getPropertyInt(jsonObject, "id");
			registerEntity.setId(id);
			long sn = ParserUtil.getPropertyInt(jsonObject, "sn");
			registerEntity.setSn(sn);
			
			String nickname = ParserUtil.getProperty(jsonObject, "username");
			registerEntity.setNickname(nickname);
			
			registerEntity.setToken(ParserUtil.getProperty(jsonObject, "token"));
			
			registerEntity.setGender(ParserUtil.getProperty(jsonObject, "gender"));
			
			registerEntity.setPhoneNumber(ParserUtil.getProperty(jsonObject, "tel"));
			
			registerEntity.setVertifyCode(ParserUtil.getProperty(jsonObject, "verify"));
			
			registerEntity.setHeadImg(ParserUtil.getProperty(jsonObject, "icon"));
			
			// The mailbind key goes into setEmailbing and the mail key into setEmail.
			registerEntity.setEmailbing(ParserUtil.getProperty(jsonObject, "mailbind"));
			
			registerEntity.setEmail(ParserUtil.getProperty(jsonObject, "mail"));
			
			Log.v("HttpDataRegister", " RegisterEntity:" + isSuccess + id+ sn + nickname );
		} catch (JSONException e) {
			Log.v("error", e.getMessage().toString());
		}

		setRegisterEntity(registerEntity);
		mList.add(registerEntity);
		return mList;
	}

	public static RegisterEntity getRegisterEntity() {
		return registerEntity;
	}

	public static void setRegisterEntity(RegisterEntity registerE) {
		registerEntity = registerE;
	}
}
