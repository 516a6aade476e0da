/*
 * Builds one DefaultHttpClient when the class loads and sends every GET and POST through it, so
 * all callers share its connections and settings. The ThreadSafeClientConnManager lets requests
 * run from several threads at the same time.
 */
package so.talktalk.android.softclient.talktalk.util;

import java.io.IOException;
import java.net.ProxySelector;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The one HTTP client HttpTools' requests share (thread-safe, 20 s timeouts, the system proxy).
 */
public class HttpManager {
	private static DefaultHttpClient client;

	static {
		HttpParams params = new BasicHttpParams();
		// Both limits are 20000 ms: up to 20 s to open a connection and up to 20 s of silence
		// while reading. If either runs out, execute ends with an IOException.
		HttpConnectionParams.setConnectionTimeout(params, 20000);
		HttpConnectionParams.setSoTimeout(params, 20000);
		SchemeRegistry schemes = new SchemeRegistry();
		schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemes), params);
		// Each request is routed through whatever proxy ProxySelector.getDefault() picks for its
		// target, or goes directly when it picks none.
		client.setRoutePlanner(new ProxySelectorRoutePlanner(client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
	}

	/**
	 * The caller must consume or release the response entity so that its pooled connection can be
	 * reused.
	 */
	public static HttpResponse execute(HttpGet get) throws IOException {
		return client.execute(get);
	}

	public static HttpResponse execute(HttpPost post) throws IOException {
		return client.execute(post);
	}
}
