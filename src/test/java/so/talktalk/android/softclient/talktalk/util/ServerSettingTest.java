/*
 * Drives the app's HTTP clients against the in-memory TestServer, which starts before each test
 * and stops after it. The test creates an account in the server State and logs in over https
 * through the logout client's HttpClient. It parses the reply with the app's own parser, then logs
 * out and checks the account's online flag. Last, it downloads a stored file and a missing one
 * over plain URL connections.
 */
package so.talktalk.android.softclient.talktalk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import so.talktalk.android.softclient.framework.entity.BaseEntity;
import so.talktalk.android.softclient.framework.parser.BaseParser;
import so.talktalk.android.softclient.login.parser.HttpDataSetPW;
import stub.server.State;
import stub.server.TestServer;

/** With the proxy setting, the app's clients reach the server replacement on loopback, https login included. */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingTest {

	/**
	 * Assigned before each test and stopped after it; the test reads and changes its State.
	 */
	TestServer server;

	@Before
	public void start() throws Exception {
		server = TestServer.start();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void loginLogoutAndDownloadAreAnsweredFromTheServerState() throws Exception {
		// The digest is stored exactly as the login form below sends it back, so the password
		// check matches.
		final State.User alice = server.state().createUser("阿丽", "true", "13800000001", "e10adc3949ba59abbe56e057f20f883e");
		// The builder reads alice's id and token, and this client's getHttpClient() also carries
		// the login request.
		IHttpLogOut logout = new IHttpLogOut(RuntimeEnvironment.getApplication(), new ILogOutBuildData() {
			public List<NameValuePair> buildLogoutData() {
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("userId", "" + alice.id));
				list.add(new BasicNameValuePair("token", alice.token));
				return list;
			}
		});

		HttpPost login = new HttpPost("https://api.chatservice.example/a/app/framework/login.do");
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("sntel", "13800000001"));
		form.add(new BasicNameValuePair("pwd", alice.pwd));
		form.add(new BasicNameValuePair("imei", null));
		login.setEntity(new UrlEncodedFormEntity(form, "utf-8"));
		HttpResponse response = logout.getHttpClient().execute(login);
		String body = EntityUtils.toString(response.getEntity());
		BaseEntity entity = new BaseParser().paserResponse(body, new HttpDataSetPW());
		// Status 1 and issuccess come from the app's parser; the raw JSON's token must equal the
		// server's copy.
		assertEquals(1, entity.getStatus());
		assertTrue(HttpDataSetPW.getSetPWEntity().getIssuccess());
		assertEquals(alice.token, new JSONObject(body).getJSONObject("data").getString("token"));
		assertTrue(alice.online);

		// run() is called on this thread, so the logout has reached the server before online is
		// checked.
		logout.run();
		assertFalse(alice.online);

		byte[] clip = { 35, 33, 65, 77, 82, 10 };
		// The name is generated with the .amr suffix; the download must return exactly these
		// bytes.
		String name = server.state().storeFile(".amr", clip);
		try (InputStream in = new URL("http://api.chatapp.example/a/app/talkbox/download?fileName=" + name).openStream()) {
			assertArrayEquals(clip, in.readAllBytes());
		}
		try {
			// HttpURLConnection throws FileNotFoundException on a 404, so reaching the assertion
			// means the server answered otherwise.
			new URL("http://api.chatapp.example/a/app/talkbox/download?fileName=x.amr").openStream();
			assertTrue("an unknown file must give 404", false);
		} catch (FileNotFoundException expected) {
		}
	}
}
