/*
 * Parses the "messages" array of a session reply into SessionEntity rows shaped for the database.
 * Each item's "type" decides which fields are read. An amr item reads seconds, sender, read flag,
 * file name and text. The img and txt types fix the read flag at "true", and a group item keeps
 * only its text. Any JSONException, including a missing required field, makes the whole call
 * return null and drops rows already built.
 */
package so.talktalk.android.softclient.talktalk.parser;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import so.talktalk.android.softclient.framework.parser.BaseParserInterface;
import so.talktalk.android.softclient.framework.util.RSAUtil;
import so.talktalk.android.softclient.talktalk.entitiy.SessionEntity;

/**
 * 解析从服务器获取的会话消息
 */
public class HttpDataSessionInfo extends RSAUtil implements
        BaseParserInterface {
    public static SessionEntity sessionEntity;
    private String TAG = "Session";

    public HttpDataSessionInfo() {
    }

    @Override
    public List<?> parserDataToObjectArray(String data) {
        Log.d(TAG, "向服务器请求会话信息返回结果:" + data);
        List<SessionEntity> returnList = null;
        try {
            JSONObject mjsonObject = new JSONObject(data);

            // getJSONArray throws when "messages" is missing, so that case ends in the catch with
            // a null result.
            JSONArray jsonArray = mjsonObject.getJSONArray("messages");
            if (jsonArray != null) {

                // 遍历数据，构造符合数据库的SessionEntity数据
                returnList = new ArrayList<SessionEntity>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // These are reset for each item. A type other than the four handled ones
                    // leaves them all "", and the entity is still built.
                    String type = "";
                    String seconds = "";
                    String userid = "";
                    String isread = "";
                    String filename = "";
                    String messagetext = "";
                    JSONObject item = (JSONObject) jsonArray.opt(i);
                    // getString("type") is called again for each comparison, so an item without a
                    // type throws and the whole call returns null.
                    if (item.getString("type").equals("amr")) {
                        type = "amr";
                        seconds = item.getString("seconds");
                        userid = item.getString("userId");
                        isread = item.getString("isread");
                        filename = item.getString("filename");
                        messagetext = item.getString("messageText");
                    } else if (item.getString("type").equals("img")) {
                        type = "img";
                        // An img item has no seconds or text, and its read flag is fixed at
                        // "true"; an amr item takes its flag from the reply instead.
                        seconds = null;
                        userid = item.getString("userId");
                        isread = "true";
                        filename = item.getString("filename");
                        messagetext = null;
                    } else if (item.getString("type").equals("txt")) {
                        type = "txt";
                        seconds = null;
                        userid = item.getString("userId");
                        isread = "true";
                        filename = null;
                        messagetext = item.getString("messageText");
                    } else if (item.getString("type").equals("group")) {
                        // A group item carries only text; sender, read flag, file name and seconds
                        // are all null.
                        type = "group";
                        seconds = null;
                        userid = null;
                        isread = null;
                        filename = null;
                        messagetext = item.getString("messageText");
                    }

                    // sessionId, messageId, createTime, updated_at and delete_flag are read for
                    // every type, so each must be present. The twelfth argument is always "true"
                    // and the last is "".
                    SessionEntity sessionEntityJSON = new SessionEntity(
                            item.getString("sessionId"), type,
                            item.getString("messageId"), seconds,
                            item.getString("createTime"), userid, isread,
                            filename, item.getString("updated_at"),
                            item.getString("delete_flag"), messagetext, "true",
                            "");
                    returnList.add(sessionEntityJSON);
                }
                // Returned only after every item is parsed; an empty messages array gives an empty
                // list, not null.
                return returnList;
            }

        } catch (JSONException e) {
            //解析失败，则返回null
        }

        // Reached after a JSONException; any rows built before the failure are discarded.
        return null;
    }
}
