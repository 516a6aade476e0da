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

/**
 * Parses the registration reply; same flow as HttpDataLogin plus the mail fields.
 */
public class HttpDataRegister extends RSAUtil implements BaseParserInterface {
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
			// The presence of errortag alone ends parsing, whatever issuccess says; only those two
			// fields are set.
			if (jsonObject.has("errortag")) {
				long result = ParserUtil.getPropertyLong(jsonObject, "errortag");
				registerEntity.setErrortag(result);
				setRegisterEntity(registerEntity);
				Log.i(TAG, "errortag::"+result);
				mList.add(registerEntity);
				return mList;
			}
			

			// id and sn come through the int getter and are widened to long.
			long result1 = ParserUtil.getPropertyInt(jsonObject, "id");
			registerEntity.setId(result1);
			long result2 = ParserUtil.getPropertyInt(jsonObject, "sn");
			registerEntity.setSn(result2);
			
			String result3 = ParserUtil.getProperty(jsonObject, "username");
			registerEntity.setNickname(result3);
			
			String result4 = ParserUtil.getProperty(jsonObject, "token");
			registerEntity.setToken(result4);
			
			String result5 = ParserUtil.getProperty(jsonObject, "gender");
			registerEntity.setGender(result5);
			
			String result6 = ParserUtil.getProperty(jsonObject, "tel");
			registerEntity.setPhoneNumber(result6);
			
			String result7 = ParserUtil.getProperty(jsonObject, "verify");
			registerEntity.setVertifyCode(result7);
			
			String result8 = ParserUtil.getProperty(jsonObject, "icon");
			registerEntity.setHeadImg(result8);
			
			// "mailbind" is stored through setEmailbing, "mail" through setEmail.
			String result9 = ParserUtil.getProperty(jsonObject, "mailbind");
			registerEntity.setEmailbing(result9);
			
			String result10 = ParserUtil.getProperty(jsonObject, "mail");
			registerEntity.setEmail(result10);
			
			Log.v("HttpDataRegister", " RegisterEntity:" + isSuccess + result1+ result2 + result3 );
		} catch (JSONException e) {
			// A partly filled entity still reaches the static field and the returned list.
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
