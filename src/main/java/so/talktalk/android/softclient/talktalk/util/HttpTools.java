/*
 * Static HTTP helpers: GET and POST wrappers that send through HttpManager.execute with an
 * optional Cookie header, a multipart image upload over HttpURLConnection, an MD5 hex digest, and
 * a regex replace used to strip line breaks. On a 200 the wrappers read the whole body as UTF-8,
 * remove every CR and LF through eregiReplace, and return it as a string, a byte stream or an
 * HttpResposeObject. They differ in what a non-200 status yields (an exception, the code as text,
 * or a response code) and in how they wrap failures.
 */
package so.talktalk.android.softclient.talktalk.util;

import android.content.Context;
import android.net.ParseException;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpTools {

	private static final String HTTP_UTILS = "HttpUtils";

	/**
	 * Standard HTTP status codes that httpGet copies into HttpResposeObject.
	 */
	public static final int RESPONSE_OK = 200;
	public static final int RESPONSE_TIMEOUT = 408;
	public static final int RESPONSE_URLOVERlENGTH = 414;
	public static final int RESPONSE_NOTFOUND = 404;
	public static final int RESPONSE_SETVERERROR = 500;
	public static final int RESPONSE_GWERROR = 502;

	public static final String COOKIE = "Cookie";
	/**
	 * Matches CRLF, CR or LF, the same pattern as in HttpEngine.
	 */
	public static final String STR_RETURN_SPACE = "(\r\n|\r|\n|\n\r)";
	public final static byte POST_METHOD = 1;
	public final static byte GET_METHOD = 2;

	/**
	 * Prints the result of httpGet on a local page; HttpResposeObject does not override toString,
	 * so the output is the class name and hash.
	 */
	public static void main(String[] args) throws Exception {
		HttpResposeObject result = httpGet("http://localhost:8082/test.html", null);
		System.out.println(result);
	}

	public static String eregiReplace(String strFrom, String strTo, String strTarget) {
		// (?i) affects only the find() test. The replacement below uses replaceAll with the plain
		// strFrom, which is case-sensitive.
		String strPattern = "(?i)" + strFrom; // 加(?i)可忽略大小写
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strTarget);
		// replaceAll already replaces every match, so this loop acts as a single if. With
		// STR_RETURN_SPACE, "a\r\nb\nc" becomes "abc"; without a match the input comes back
		// unchanged, and a null strTarget throws NullPointerException.
		while (m.find()) {// 若查找到结果,进行替换。
			strTarget = strTarget.replaceAll(strFrom, strTo);
			break; // 不要遗漏此句话
		}
		return strTarget;
	}

	/**
	 * 获取字节数组的md5散列码（16 进制表现形式 （小写字母）的字符串）。
	 * 
	 * @param data
	 *            源数据
	 * @return 散列码
	 */
	public static String getMD5(byte[] data) {
		String result = null;
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(data);
			byte[] bytes = md.digest();
			char str[] = new char[2 * 16];
			int k = 0;
			// An MD5 digest is always 16 bytes, which gives 32 hex characters.
			for (int i = 0; i < 16; i++) {
				byte b = bytes[i];
				// The byte is sign-extended to int before the shift, which is why the 0xf mask is
				// needed. Byte 0xAB becomes int 0xFFFFFFAB, >>>4 gives 0x0FFFFFFA, and the mask
				// leaves 0xA, so 'a'; the next line yields 0xB, so 'b'.
				str[k++] = hexDigits[b >>> 4 & 0xf];
				str[k++] = hexDigits[b & 0xf];
			}
			result = new String(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Android HTTP上传图片文件(使用默认的多块数据分界线字符串)
	 * 
	 * @param url
	 *            请求URL地址
	 * @param params
	 *            请求参数(key，value)列表
	 * @param uin
	 *            图片输入流
	 * @param pName
	 *            请求参数中图片文件对应的的key
	 * @param pFile
	 *            请求参数中图片文件名
	 * @param cookie
	 *            请求COOKIE
	 * @return 返回响应输出流
	 * @throws IOException
	 */
	public static InputStream uploadImageFile(String url, List<NameValuePair> params, InputStream uin, String pName,
			String pFile, String cookie) throws IOException {
		// Used by the seven-argument overload for every delimiter line.
		String BOUNDARY = "*****"; // 多块数据分界线字符串
		return uploadImageFile(url, params, uin, pName, pFile, cookie, BOUNDARY);
	}

	/**
	 * Android HTTP上传图片文件
	 * 
	 * @param url
	 *            请求URL地址
	 * @param params
	 *            请求参数(key，value)列表
	 * @param uin
	 *            图片输入流
	 * @param pName
	 *            请求参数中图片文件对应的的key
	 * @param pFile
	 *            请求参数中图片文件名
	 * @param cookie
	 *            请求COOKIE
	 * @param BOUNDARY
	 *            多块数据分界线字符串
	 * @return 返回响应输出流
	 * @throws IOException
	 */
	public static InputStream uploadImageFile(String url, List<NameValuePair> params, InputStream uin, String pName,
			String pFile, String cookie, String BOUNDARY) throws IOException {
		final String NEW_LINE = "\r\n";
		final String BOUNDARY_PREFIX = "--";
		URL uri = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("charset", "UTF-8");
		conn.setRequestProperty("cookie", cookie);
		// 请求类型,分块
		conn.setRequestProperty("Content-Type", "multipart/form-data" + ";" + "boundary=" + BOUNDARY);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		out.writeBytes(BOUNDARY_PREFIX + BOUNDARY + NEW_LINE);
		// Each text field becomes a part: a Content-Disposition line, a blank line, the value as
		// UTF-8 bytes, then CRLF and the next delimiter. The file part therefore follows the last
		// delimiter directly; a null params throws NullPointerException.
		for (NameValuePair param : params) {
			out.writeBytes("Content-Disposition: form-data; name=\"" + param.getName() + "\""
					+ NEW_LINE + NEW_LINE);
			out.write(param.getValue().getBytes("UTF-8"));
			out.writeBytes(NEW_LINE + BOUNDARY_PREFIX + BOUNDARY+NEW_LINE);
		}
		out.writeBytes("Content-Disposition: form-data; name=\"" + pName + "\";filename=\"" + pFile + "\""
				+ NEW_LINE);
		// The file part always declares image/pjpeg, whatever the stream holds.
		out.writeBytes("Content-Type: image/pjpeg" + NEW_LINE + NEW_LINE);
		byte[] data = new byte[1024];
		int len = 0;
		// Copies the stream in 1 KB chunks until read returns -1.
		while ((len = uin.read(data)) != -1) {
			out.write(data, 0, len);
		}
		out.writeBytes(NEW_LINE);

		out.writeBytes(BOUNDARY_PREFIX + BOUNDARY + BOUNDARY_PREFIX + NEW_LINE);
		// On success this method closes the caller's input stream.
		uin.close();
		out.flush();
		out.close();
		// Reading the response happens here; for a 4xx or 5xx status HttpURLConnection throws
		// IOException instead of returning a stream. The caller must close the returned stream.
		return conn.getInputStream();
	}

	/**
	 * HTTP POST 方式 执行 request
	 * 
	 * @param url
	 *            请求URL地址
	 * @param parameters
	 *            请求参数
	 * @param cookie
	 *            请求COOKIE
	 * @return 返回响应输出流(需要释放:InputStream.close())
	 * @throws IOException
	 */
	public static InputStream post(String url, List<NameValuePair> parameters, String cookie) throws IOException {
		try {
			HttpPost httpRequest = new HttpPost(url);
			// A null cookie means no Cookie header is sent.
			if (cookie != null) {
				httpRequest.setHeader(COOKIE, cookie);
			}
			HttpEntity entity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
			httpRequest.setEntity(entity);

			HttpResponse httpResponse = HttpManager.execute(httpRequest);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			Log.i("url", url);
			Log.i("XmlUtils.getPageInputStream", "statusCode:" + statusCode);
			if (statusCode == HttpStatus.SC_OK) {
				// 获得响应信息
				String result = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
				Log.i("url", url);
				result = HttpTools.eregiReplace(STR_RETURN_SPACE, "", result);
				return new ByteArrayInputStream(result.getBytes(HTTP.UTF_8));
			} else {
				String result = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
				Log.i("result", result);
				throw new IOException("连接出错");
			}
		} catch (Exception e) {
			Log.w(HTTP_UTILS, e.getMessage() + "");
			throw new IOException("连接出错");
		}
	}

	/**
	 * 向指定 URL 发送POST方法的请求
	 * 
	 * @param url
	 *            发送请求的 URL
	 * @param param
	 *            请求参数
	 * @param cookie
	 *            请求COOKIE
	 * @return 所代表远程资源的响应结果
	 * @throws IOException
	 *             post异常
	 */
	public static String httpPost(String url, List<NameValuePair> param, String cookie) throws IOException {
		HttpPost httpRequest = null;
		try {
			httpRequest = new HttpPost(url);
			if (cookie != null) {
				Log.d(HttpTools.class.getName(), "cookie set");
				httpRequest.setHeader(COOKIE, cookie);
			}
			HttpEntity entity = new UrlEncodedFormEntity(param, HTTP.UTF_8);
			httpRequest.setEntity(entity);
			HttpResponse httpResponse = HttpManager.execute(httpRequest);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			Log.i(HTTP_UTILS, "url:" + url);
			Log.i(HTTP_UTILS, "statusCode:" + statusCode);
			if (statusCode == HttpStatus.SC_OK) {
				// 获得响应信息
				String result = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
				Log.i("url", url);
				result = HttpTools.eregiReplace(STR_RETURN_SPACE, "", result);
				return result;
			} else {
				String result = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
				Log.i("result", result);
				throw new IOException("连接出错");
			}
		} catch (ParseException e) {
			Log.w(HTTP_UTILS, e.fillInStackTrace());
			throw e;
		} catch (IOException e) {
			Log.w(HttpTools.class.getName(), e.fillInStackTrace());
			throw new IOException("connection error");
		}
	}

	/**
	 * HTTP GET 方式 执行 request
	 * 
	 * @param url
	 *            请求URL地址
	 * @param cookie
	 *            请求COOKIE
	 * @return HTTP响应对象
	 * @throws IOException
	 */
	public static HttpResposeObject httpGet(String url, String cookie) throws ConnectTimeoutException, IOException {
		String result = "";
		String strUrl = HttpTools.eregiReplace(STR_RETURN_SPACE, "", url);
		HttpResposeObject httpResposeObject = new HttpResposeObject();

		Log.d(HTTP_UTILS, "url:" + strUrl);
		try {
			HttpGet httpRequest = new HttpGet(strUrl);
			if (cookie != null) {
				httpRequest.setHeader(COOKIE, cookie);
			}
			HttpResponse httpResponse = null;
			int repeat = 0;
			// Retries only when execute returns null, for at most three attempts; exceptions leave
			// at once through the catch.
			while (true) {
				Log.d("Test", "重试次数" + repeat);
				httpResponse = HttpManager.execute(httpRequest);
				if (httpResponse != null) {
					break;
				} else {
					repeat++;
				}
				if (repeat >= 3) {
					break;
				}
			}
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			Log.d(HTTP_UTILS, "url:" + strUrl);
			Log.d(HTTP_UTILS, "statusCode:" + statusCode);
			// Only a 200 fills result. Other listed codes map to the RESPONSE_* constants and
			// return "". Any other status logs the body and leaves resposeCode null, so a 403
			// yields code null with result "".
			if (statusCode == HttpStatus.SC_OK) {
				// 获得响应信息
				httpResposeObject.setResposeCode(statusCode);

				result = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
				result = HttpTools.eregiReplace(STR_RETURN_SPACE, "", result);
				httpResponse.getAllHeaders();
				Log.d(HTTP_UTILS, "result:" + result);

			} else if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND) {
				httpResposeObject.setResposeCode(RESPONSE_NOTFOUND);
			} else if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_REQUEST_TIMEOUT) {
				httpResposeObject.setResposeCode(RESPONSE_TIMEOUT);
			} else if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_REQUEST_URI_TOO_LONG) {
				httpResposeObject.setResposeCode(RESPONSE_URLOVERlENGTH);
			} else if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
				httpResposeObject.setResposeCode(RESPONSE_SETVERERROR);
			} else if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_GATEWAY) {
				httpResposeObject.setResposeCode(RESPONSE_GWERROR);
			} else {
				Log.i(HTTP_UTILS, EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8));
			}

			httpResposeObject.setResposeResult(result);

			return httpResposeObject;
		} catch (ConnectTimeoutException e) {
			// A timeout is rethrown without a message; any other failure becomes a bare
			// IOException.
			throw new ConnectTimeoutException();
		} catch (Exception e) {
			throw new IOException();
		}
	}

	/**
	 * HTTP GET 方式 执行 request
	 * 
	 * @param url
	 *            请求URL地址
	 * @param cookie
	 *            请求COOKIE
	 * @param mContext
	 *            android:Activity context
	 * @return HTTP响应字符串
	 * @throws IOException
	 */
	public static String httpGetRequest(String url, String cookie, Context mContext) throws IOException {
		String result = "";
		try {
			HttpGet httpRequest = new HttpGet(url);
			URL uri = new URL(url);

			HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
			if (cookie != null) {
				httpRequest.setHeader(COOKIE, cookie);
			}
			HttpResponse httpResponse = HttpManager.execute(httpRequest);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			Log.d(HTTP_UTILS, "url:" + url);
			Log.d(HTTP_UTILS, "statusCode:" + statusCode);
			// On a 200, returns the body without line breaks after logging every header. Otherwise
			// it returns the status code as text, such as "404", rather than throwing.
			if (statusCode == HttpStatus.SC_OK) {
				// 获得响应信息
				result = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
				result = HttpTools.eregiReplace(STR_RETURN_SPACE, "", result);
				Header[] headers = httpResponse.getAllHeaders();
				for (Header header : headers) {
					Log.i(HTTP_UTILS, "header:" + header.toString());
				}
				Log.d(HTTP_UTILS, "result:" + result);

				return result;
			} else
				return String.valueOf(statusCode);
		} catch (Exception e) {
			// Every exception becomes an IOException with a fixed message.
			throw new IOException("连接出错");
		}
	}

	/**
	 * HTTP GET 方式 执行 request
	 * 
	 * @param url
	 *            请求URL地址
	 * @param cookie
	 *            请求COOKIE
	 * @return 返回响应输出流(需要释放:InputStream.close())
	 * @throws IOException
	 */
	public static InputStream get(String url, String cookie) throws IOException {
		try {
			HttpGet httpRequest = new HttpGet(url);
			if (cookie != null) {
				httpRequest.setHeader(COOKIE, cookie);
			}
			HttpResponse httpResponse = HttpManager.execute(httpRequest);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			Log.d(HTTP_UTILS, "url:" + url);
			Log.d(HTTP_UTILS, "statusCode:" + statusCode);
			// A non-200 status throws inside the try and is caught below, so the caller gets the
			// same generic IOException as for network failures.
			if (statusCode == HttpStatus.SC_OK) {
				// 获得响应信息
				String result = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
				result = HttpTools.eregiReplace(STR_RETURN_SPACE, "", result);
				return new ByteArrayInputStream(result.getBytes(HTTP.UTF_8));
			} else
				throw new IOException("连接出错");
		} catch (Exception e) {
			Log.w(HTTP_UTILS, e.getMessage() + "");
			throw new IOException("连接出错");
		}
	}

	/**
	 * HTTP GET 方式 执行 request
	 * 
	 * @param url
	 *            请求URL地址
	 * @return 返回响应输出流(需要释放:InputStream.close())
	 * @throws IOException
	 */
	public static InputStream get(String url) throws IOException {
		// Overload that sends no Cookie header.
		return get(url, null);
	}
}
