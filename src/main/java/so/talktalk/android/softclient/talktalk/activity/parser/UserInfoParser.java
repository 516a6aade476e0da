/*
 * Parses a user-info reply into a RegisterEntity and returns it in a one-element list. The entity
 * holds the success flag, icon, verify code and phone number, plus the mail-binding and mail
 * values when those keys are present. Every parse also stores the entity in a static field, so the
 * latest result is shared across the class and is what getRegisterEntity returns on any instance.
 */
package so.talktalk.android.softclient.talktalk.activity.parser;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import so.talktalk.android.softclient.framework.parser.BaseParserInterface;
import so.talktalk.android.softclient.framework.parser.ParserUtil;
import so.talktalk.android.softclient.login.entitiy.RegisterEntity;

public class UserInfoParser implements BaseParserInterface {
	/**
	 * Static, so it is shared by all instances and overwritten by every parse.
	 */
	public static RegisterEntity registerEntity;
	@Override
	public List<?> parserDataToObjectArray(String json) {
		System.out.println("解析实体类:"+json);
		RegisterEntity registerEntity=new RegisterEntity();
		try {
			JSONObject object = new JSONObject(json);
			 boolean issuccess = ParserUtil.getPropertyBoolean(object, "issuccess");
			 registerEntity.setIssuccess(issuccess);
			 String img = ParserUtil.getProperty(object, "icon");
			 registerEntity.setIcon(img);
			 registerEntity.setVertifyCode(ParserUtil.getProperty(object, "verify"));
			 registerEntity.setPhoneNumber(ParserUtil.getProperty(object, "tel"));
			 Log.i("YQHUserInfoParser","mailbind::"+object.has("mailbind")+"::mailbind::"+ParserUtil.getProperty(object, "mailbind"));
			 Log.i("YQHUserInfoParser","verify::"+ParserUtil.getProperty(object, "verify"));
			// 绑定
			 if (object.has("mailbind")) {
				 registerEntity.setEmailbing(ParserUtil.getProperty(object, "mailbind"));
				 Log.v("HttpDataRegister", "showtext:" + registerEntity.getEmailbing());
			 }
			 if (object.has("mail")) {
				 registerEntity.setEmail(ParserUtil.getProperty(object, "mail"));
				 Log.v("HttpDataRegister", "showtext:" + registerEntity.getEmail());
			 }
			 
		} catch (JSONException e) {
			// After a JSON error, fields set before it stay and later ones are left unset.
			Log.v("error",e.getMessage().toString());
		}
		// Assigned after the try block, so a failed parse also replaces the previously shared
		// entity.
		UserInfoParser.registerEntity = registerEntity;
		List<RegisterEntity> mList = new ArrayList<RegisterEntity>();
		mList.add(registerEntity);
		return mList;
	}
	/**
	 * Returns the static field, not per-instance state.
	 */
	public RegisterEntity getRegisterEntity() {
		return registerEntity;
	}
	/**
	 * Writes the shared static field, which every user of this class then sees.
	 */
	public void setRegisterEntity(RegisterEntity registerEntity) {
		UserInfoParser.registerEntity = registerEntity;
	}  
	
		
}
