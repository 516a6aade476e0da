// Stands in for the host's network setting: starts the server replacement and points the system HTTP proxy at it (tests and the start runner share it).
package stub.server;

import java.io.IOException;

/**
 * TestServer.start() listens on 127.0.0.1 at a free port and sets http(s).proxyHost/proxyPort to it, so the app's
 * requests to any of its hosts land here. state() gives the data to prepare and to check.
 */
public class TestServer {

	private final State state = new State();
	private final StubServer server = new StubServer(state);
	private int port;

	public static TestServer start() throws IOException {
		TestServer t = new TestServer();
		t.port = t.server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + t.port);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", "" + t.port);
		System.clearProperty("http.nonProxyHosts");
		return t;
	}

	/** Stops listening; the setting stays on loopback, so a request still on its way never leaves the machine. */
	public void stop() {
		server.stop();
	}

	public int port() {
		return port;
	}

	/** The live data; synchronize on it when reading while the app runs. */
	public State state() {
		return state;
	}

	/** How long getUpdateInfoComet.do holds while nothing is pending (25 s unless set). */
	public void setHoldMillis(long millis) {
		synchronized (state) {
			state.holdMillis = millis;
		}
	}

	/** Takes the server out of service (every call answered 503) or back into it; its data stays. */
	public void setDown(boolean down) {
		state.down = down;
	}

	/** The newest app version autoUpdate.do offers, and the APK served at the url it gives (an empty APK: no url). */
	public void setNewestVersion(String version, byte[] apk) {
		synchronized (state) {
			state.newestVersion = version;
			state.apk = apk;
		}
	}
}
