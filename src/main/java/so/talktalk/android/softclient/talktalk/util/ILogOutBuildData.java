/*
 * Supplies the logout form fields; IHttpLogOut skips posting when this returns null.
 */
package so.talktalk.android.softclient.talktalk.util;

import java.util.List;

import org.apache.http.NameValuePair;

public interface ILogOutBuildData {

    List<NameValuePair> buildLogoutData();
}
