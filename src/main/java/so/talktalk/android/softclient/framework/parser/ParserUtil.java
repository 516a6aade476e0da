/*
 * Reads optional fields from a JSONObject and returns "", false or 0 when the key is absent. A
 * present key whose value has an incompatible type still makes the org.json getter throw
 * JSONException.
 */
package so.talktalk.android.softclient.framework.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class ParserUtil {
    public static String getProperty(JSONObject entity, String key) throws JSONException {
        String result = "";
        if (entity.has(key)) {
            // Any value becomes text, for example the number 42 becomes "42" and a JSON null
            // becomes "null".
            result = entity.get(key).toString();
        }
        return result;
    }

    public static boolean getPropertyBoolean(JSONObject entity, String key) throws JSONException {
        boolean result = false;
        if (entity.has(key)) {
            result = entity.getBoolean(key);
        }
        return result;
    }

    public static long getPropertyLong(JSONObject entity, String key) throws JSONException {
        long result = 0;
        if (entity.has(key)) {
            result = entity.getLong(key);
        }
        return result;
    }

    public static int getPropertyInt(JSONObject entity, String key) throws JSONException {
        int result = 0;
        if (entity.has(key)) {
            result = entity.getInt(key);
        }
        return result;
    }
}
