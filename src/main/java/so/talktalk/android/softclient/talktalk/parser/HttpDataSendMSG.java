/*
 * Parser for send-message replies; it ignores its input and returns a new empty list.
 */
package so.talktalk.android.softclient.talktalk.parser;

import java.util.ArrayList;
import java.util.List;

import so.talktalk.android.softclient.framework.parser.BaseParserInterface;
import so.talktalk.android.softclient.framework.util.RSAUtil;
import so.talktalk.android.softclient.talktalk.entitiy.SessionEntity;

/** 
 * 发送消息返回结果的解析，始终返回空列表
 *
 */
public class HttpDataSendMSG extends RSAUtil implements BaseParserInterface {

	public HttpDataSendMSG() {
		
	}

	/**
	 * No parsing is done, so any reply, even a malformed one, gives the same empty result.
	 */
	@Override
	public List<?> parserDataToObjectArray(String data) {
		return new ArrayList<SessionEntity>();
	}
}
