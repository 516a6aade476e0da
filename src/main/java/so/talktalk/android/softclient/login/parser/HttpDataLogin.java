/*
 * Parses a login reply into a LoginEntity_Login, stores it in the static loginEntity field and
 * returns it in a one-element list. If the JSON has an errortag key, only the success flag and
 * that code are filled and the method returns early. Otherwise it copies id, sn, username, token,
 * gender, tel, verify and icon. On a JSON error it logs the message and still stores and returns
 * the entity filled so far.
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
import so.talktalk.android.softclient.login.entitiy.LoginEntity_Login;

public class HttpDataLogin extends RSAUtil implements BaseParserInterface{
	
	/**
	 * Holds the most recent parse result; each call replaces it, and all instances share it.
	 */
	public static LoginEntity_Login loginEntity;
	
	@Override
	public List<?> parserDataToObjectArray(String json) {
		System.out.println("解析实体类");
		LoginEntity_Login loginEntity = new LoginEntity_Login();
		List<LoginEntity_Login> mList = new ArrayList<LoginEntity_Login>();

		try {
			JSONObject jsonObject = new JSONObject(json);
			boolean isSuccess = ParserUtil.getPropertyBoolean(jsonObject,
					"issuccess");
			loginEntity.setIssuccess(isSuccess);
			// The presence of errortag, not the success flag, decides the early return, so an
			// error reply never reaches the user fields.
			if (jsonObject.has("errortag")) {
				long result = ParserUtil.getPropertyLong(jsonObject, "errortag");
				loginEntity.setErrortag(result);
				setLoginEntity(loginEntity);
				Log.i(TAG, "errortag::"+result);
				mList.add(loginEntity);
				return mList;
			}
			
			// id and sn are read through getPropertyInt and widened to long.
			long id = ParserUtil.getPropertyInt(jsonObject, "id");
			loginEntity.setId(id);
			long sn = ParserUtil.getPropertyInt(jsonObject, "sn");
			loginEntity.setSn(sn);
			
			String nickname = ParserUtil.getProperty(jsonObject, "username");
			loginEntity.setNickname(nickname);
			
			loginEntity.setToken(ParserUtil.getProperty(jsonObject, "token"));
			
			loginEntity.setGender(ParserUtil.getProperty(jsonObject, "gender"));
			
			loginEntity.setPhoneNumber(ParserUtil.getProperty(jsonObject, "tel"));
			
			loginEntity.setVertifyCode(ParserUtil.getProperty(jsonObject, "verify"));
			
			loginEntity.setHeadImg(ParserUtil.getProperty(jsonObject, "icon"));
			
			Log.v("HttpDataRegister", " RegisterEntity:" + isSuccess + id+ sn + nickname );
		} catch (JSONException e) {
			Log.v("error", e.getMessage().toString());
		}

		setLoginEntity(loginEntity);
		mList.add(loginEntity);
		return mList;
	}

	public static LoginEntity_Login getLoginEntity() {
		return loginEntity;
	}

	public static void setLoginEntity(LoginEntity_Login loginE) {
		loginEntity = loginE;
	}
}
