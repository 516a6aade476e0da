package so.talktalk.android.softclient.framework.loadserver;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import android.content.Context;

import so.talktalk.android.softclient.framework.util.DataBase;
import so.talktalk.android.softclient.talktalk.login.GroupEntity;
import so.talktalk.android.softclient.talktalk.util.HttpTools;

/**
 * Uploads a picture from the photo folder.
 */
public class Uploadfile {

	/**
	 * POSTs DataBase.sdPath/TalkTalk/photo/file as multipart (form fields "type" and "width", the
	 * picture in "file") to DataBase.UPLOADSERVERURL + url. The reply is JSON
	 * {"error":0,"img":"stored name"}, error 1 when the server refuses the picture. Returns null
	 * when the upload or the reply fails.
	 */
	public static GroupEntity uploadFile(String url, String file, String type, String width, Context context) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("width", width));
		try {
			// A missing photo file or a failed upload throws into the catch below, so the caller
			// only ever sees null.
			BufferedReader reader = new BufferedReader(new InputStreamReader(HttpTools.uploadImageFile(
					DataBase.UPLOADSERVERURL + url, params,
					new FileInputStream(DataBase.sdPath + "/TalkTalk/photo/" + file), "file", file, ""),
					"UTF-8"));
			StringBuilder reply = new StringBuilder();
			String line;
			// readLine drops the line breaks. That is harmless here because the whole reply is
			// parsed as one JSON value.
			while ((line = reader.readLine()) != null) {
				reply.append(line);
			}
			reader.close();
			JSONObject json = new JSONObject(reply.toString());
			GroupEntity groupEntity = new GroupEntity();
			// optInt gives 0 when "error" is absent, so a reply without the key reads the same as
			// success.
			groupEntity.setError(json.optInt("error"));
			// optString gives "" when "img" is absent.
			groupEntity.setImg(json.optString("img"));
			return groupEntity;
		} catch (Exception e) {
			// A network failure, a bad reply and a missing file all return null, so callers cannot
			// tell them apart.
			return null;
		}
	}
}
