/*
 * Turns a JSON reply with status, statusText and data fields into a BaseEntity, passing the data
 * text to a caller-supplied BaseParserInterface that builds the object list.
 */
package so.talktalk.android.softclient.framework.parser;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import so.talktalk.android.softclient.framework.entity.BaseEntity;

public class BaseParser {
    public static final String STATUS = "status";

    public static final String STATUSTEXT = "statusText";

    public static final String DATA = "data";

    public BaseEntity paserResponse(String strJason, BaseParserInterface parserManager){
        BaseEntity response = new BaseEntity();
        JSONObject mJsonParser;
        try {
            mJsonParser = new JSONObject(strJason);
            response.setStatus(mJsonParser.getInt(STATUS));
            response.setStatusText(mJsonParser.getString(STATUSTEXT));
            String strData = mJsonParser.getString(DATA);
            if(!TextUtils.isEmpty(strData)){
                // An empty data string skips the callback and leaves the object data unset.
                response.setObjectData(parserManager.parserDataToObjectArray(strData));
            }
        } catch (JSONException e) {
        }
        return response;
    }
}
