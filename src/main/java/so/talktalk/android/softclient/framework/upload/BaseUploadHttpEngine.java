/*
 * Uploads one file over a URLConnection and turns the server's reply into a BaseEntity.
 * HTTPConnect gets the data map once, then calls doUploadProcess, which streams a 4-byte name
 * length, the UTF-8 name and the file bytes, reads the reply into mResultValue and records
 * RES_CONNECT_CODE. packageBaseEntity then reads both fields instead of taking parameters, so
 * these fields carry state from one call to the next.
 */
package so.talktalk.android.softclient.framework.upload;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.params.HttpParams;

import so.talktalk.android.softclient.framework.entity.BaseEntity;
import so.talktalk.android.softclient.framework.listener.BaseHttpObserverListener;
import so.talktalk.android.softclient.framework.parser.BaseParser;
import so.talktalk.android.softclient.framework.parser.BaseParserInterface;

/**
 * 上传引擎
 */
public class BaseUploadHttpEngine implements BaseHttpUplaodParams {
	Context mContext;
	BaseHttpObserverListener mObserverManager;
	BaseParserInterface mParserManager;
	/**
	 * TASK_TYPE and RES_RESPOSE_CODE are public and only read in this class, copied into every
	 * entity packageBaseEntity builds.
	 */
	public int TASK_TYPE;
	public int RES_CONNECT_CODE;
	public int RES_RESPOSE_CODE;
	BaseHttpUploadInterface mHttpDataManager;
	HttpClient mHttpClient;
	HttpParams mHttpParams;
	/**
	 * Reply text of the latest completed read; while it is empty packageBaseEntity skips parsing.
	 */
	String mResultValue = "";

	public BaseUploadHttpEngine(Context cxt, BaseHttpUploadInterface hd, BaseHttpObserverListener ob, BaseParserInterface pa) {
		this.mContext = cxt;
		this.mHttpDataManager = hd;
		this.mObserverManager = ob;
		this.mParserManager = pa;
	}

	/**
	 * 连接上传数据处理
	 */
	public BaseEntity HTTPConnect() {
		// Up to three tries while the upload fails to connect.
		int conn_code = RES_OK;// 连接响应码
		int temp_connect = 0; // 链接次数
		// Built once, so every try sends the same URL, name and path.
		Map data = this.mHttpDataManager.buildUploadData();
		BaseEntity entity;
		// temp_connect++ < 2 compares before incrementing: after try 1 it checks 0, after try 2 it
		// checks 1, after try 3 it checks 2 and stops.
		do {
			entity = doUploadProcess(data);
			conn_code = RES_CONNECT_CODE;
		} while (conn_code != RES_OK && temp_connect++ < 2);

		System.out.println("receive xml ===" + mResultValue.trim());
		// The code of the last try.
		RES_CONNECT_CODE = conn_code;

		return entity;
	}

	/**
	 * 执行上传文件处理
	 * 
	 * @return
	 */
	public BaseEntity doUploadProcess(Map data) {
		// Stays RES_OK unless a catch block below sets CONNECT_ERROR.
		int connectCode = RES_OK;
		byte[] names = null;
		try {
			names = ((String) data.get(BaseHttpUplaodParams.UploadName)).getBytes("UTF-8"); // 自定义文件名称，上传到服务器

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			connectCode = CONNECT_ERROR;
		}
		int namelength = names.length;
		// Name length as 4 bytes, lowest byte first; a 10-byte name gives {10, 0, 0, 0}.
		byte[] lengthBytes = intToByte(namelength);
		OutputStream outs = null;
		try {
			// 把文件已流文件的方式 推入到url中
			URL url = new URL((String) data.get(BaseHttpUplaodParams.UploadUrl));
			URLConnection con = url.openConnection();
			// Connect and read each wait at most 15 seconds; a timeout surfaces as an IOException.
			con.setConnectTimeout(1000 * 15);
			con.setReadTimeout(1000 * 15);
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			if ((String) data.get(BaseHttpUplaodParams.UploadPath) != null) {
				outs = con.getOutputStream();
				outs.write(lengthBytes);// 上传文件时必须将文件名长度和文件名放在最前面
				outs.write(names);
			}
			FileInputStream fin = new FileInputStream((String) data.get(BaseHttpUplaodParams.UploadPath));
			byte[] b = new byte[1024 * 4];
			int d = 0;
			int uploadCounter = 0;
			// Copies the file in 4 KB chunks; d is the count read on each pass and uploadCounter
			// sums them.
			while ((d = fin.read(b)) != -1) {
				outs.write(b, 0, d);
				uploadCounter = uploadCounter + d;
			}
			fin.close();

			// Getting the input stream completes the request and waits for the reply; lines are
			// joined back with the platform line separator.
			BufferedReader rd = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
			StringBuffer buf = new StringBuffer();

			String line;
			String str = System.getProperty("line.separator");
			while ((line = rd.readLine()) != null) {
				buf.append(line + str);
			}
			// The response text is kept for packageBaseEntity to parse.
			mResultValue = buf.toString();
			buf.delete(0, buf.length());
			if (rd != null) {
				rd.close();
			}
			if (outs != null) {
				outs.close();
				outs = null;
			}
		} catch (MalformedURLException e) {
			// A bad URL and any I/O failure, timeouts included, both end as CONNECT_ERROR.
			e.printStackTrace();
			connectCode = CONNECT_ERROR;
		} catch (IOException e) {
			e.printStackTrace();
			connectCode = CONNECT_ERROR;
		}
		// Set before packaging because packageBaseEntity reads the field, not a parameter.
		RES_CONNECT_CODE = connectCode;
		// A failed try does not clear mResultValue, so text from an earlier try on the same engine
		// is still parsed.
		return packageBaseEntity();
	}

	/**
	 * 数据分析产生报文实体
	 * 
	 * @return
	 */
	public BaseEntity packageBaseEntity() {
		// 产生实体处理
		BaseEntity entity = null;
		BaseParser mParser = new BaseParser();
		// A non-empty reply is parsed by BaseParser using mParserManager; otherwise a bare
		// BaseEntity is made. Either way the entity gets the same connect code, response code and
		// task type.
		if (!TextUtils.isEmpty(mResultValue)) {
			entity = mParser.paserResponse(mResultValue, mParserManager);
			entity.setConnectCode(RES_CONNECT_CODE);
			entity.setResposeCode(RES_RESPOSE_CODE);
			entity.setTaskType(TASK_TYPE);
		} else {
			entity = new BaseEntity();
			entity.setConnectCode(RES_CONNECT_CODE);
			entity.setResposeCode(RES_RESPOSE_CODE);
			entity.setTaskType(TASK_TYPE);
		}
		return entity;
	}

	/**
	 * @描述：把数字转为byte[]长度为4的数组
	 * @param number
	 * @return
	 */
	public byte[] intToByte(int number) {
		int temp = number;
		byte[] b = new byte[4];
		for (int i = 0; i < b.length; i++) {
			// Takes the low 8 bits, then shifts right by 8; for 258 (0x102) the bytes come out {2,
			// 1, 0, 0}.
			b[i] = new Integer(temp & 0xff).byteValue();// 将最低位保存在最低位
			temp = temp >> 8; // 向右移8位
		}
		return b;
	}
}
