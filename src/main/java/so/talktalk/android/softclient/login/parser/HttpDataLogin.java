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

/**
 * Parses the login reply into a LoginEntity_Login and keeps the latest result statically.
 */
public class HttpDataLogin extends RSAUtil implements BaseParserInterface{
	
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
			// Any reply with errortag counts as an error: the entity holds only issuccess and
			// errortag and the rest of the fields are skipped.
			if (jsonObject.has("errortag")) {
				long result = ParserUtil.getPropertyLong(jsonObject, "errortag");
				loginEntity.setErrortag(result);
				setLoginEntity(loginEntity);
				Log.i(TAG, "errortag::"+result);
				mList.add(loginEntity);
				return mList;
			}
			
			// id and sn are read as int and widened to long, so values beyond int range are not
			// kept as sent.
			long result1 = ParserUtil.getPropertyInt(jsonObject, "id");
			loginEntity.setId(result1);
			long result2 = ParserUtil.getPropertyInt(jsonObject, "sn");
			loginEntity.setSn(result2);
			
			// The server's "username" is stored as the nickname.
			String result3 = ParserUtil.getProperty(jsonObject, "username");
			loginEntity.setNickname(result3);
			
			String result4 = ParserUtil.getProperty(jsonObject, "token");
			loginEntity.setToken(result4);
			
			String result5 = ParserUtil.getProperty(jsonObject, "gender");
			loginEntity.setGender(result5);
			
			String result6 = ParserUtil.getProperty(jsonObject, "tel");
			loginEntity.setPhoneNumber(result6);
			
			String result7 = ParserUtil.getProperty(jsonObject, "verify");
			loginEntity.setVertifyCode(result7);
			
			String result8 = ParserUtil.getProperty(jsonObject, "icon");
			loginEntity.setHeadImg(result8);
			
			Log.v("HttpDataRegister", " RegisterEntity:" + isSuccess + result1+ result2 + result3 );
		} catch (JSONException e) {
			// On a JSON error the partly filled entity is still stored and returned below.
			Log.v("error", e.getMessage().toString());
		}

		// Reached on success or after a JSON error; the early errortag return never gets here.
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
