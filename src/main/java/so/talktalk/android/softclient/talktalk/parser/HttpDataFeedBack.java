/*
 * Turns a JSON reply into a list holding one FeedBackEntity. The entity's success flag is read
 * from the "issuccess" key.
 */
package so.talktalk.android.softclient.talktalk.parser;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import so.talktalk.android.softclient.framework.parser.BaseParserInterface;
import so.talktalk.android.softclient.framework.parser.ParserUtil;
import so.talktalk.android.softclient.talktalk.entitiy.FeedBackEntity;

/** 
 * 解析只返回issuccess的json
 *
 */
public class HttpDataFeedBack implements BaseParserInterface {


	
	@Override
	public List<?> parserDataToObjectArray(String data) {
		Log.v("Http", "解析只返回issuccess时的实体类:" + data);
		// The entity is created before parsing, so a JSONException still yields one element; in
		// that case this method never sets the flag.
		FeedBackEntity feedBackEntity = new FeedBackEntity();
		try {
			JSONObject jsonObject = new JSONObject(data);
			boolean issuccess = ParserUtil.getPropertyBoolean(jsonObject, "issuccess");
			feedBackEntity.setIssuccess(issuccess);
			Log.v("HttpDataRegister", " RegisterEntity:" + issuccess);
		} catch (JSONException e) {
			Log.v("error", e.getMessage().toString());
		}
		// The list always has exactly one element, whether or not parsing succeeded.
		List<FeedBackEntity> fList = new ArrayList<FeedBackEntity>();
		fList.add(feedBackEntity);
		return fList;
	}
}
