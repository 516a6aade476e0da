/*
 * Holds one parsed server reply together with the codes the HTTP engine stamps on it: a connection
 * result code, the HTTP status, a JSON status and its text, a list of parsed items and a task
 * type. All of these are read and written through plain getters and setters.
 */
package so.talktalk.android.softclient.framework.entity;

import java.util.List;

/**
 * 模块    :  HTTP引擎，服务端响应数据实体对象<br>
 */
public class BaseEntity {
	/**
	 * Set by the HTTP engine to a BaseHttpInterface result code such as RES_OK; mResposeCode holds
	 * the HTTP status line code.
	 */
	public int mConnectCode;
	public int mResposeCode;
	
	public int mStatus;
	public String mStatusText;
	public List<?> mListData;
	
	int mTaskType;
	
	public int getConnectCode() {
		return mConnectCode;
	}
	
	public void setConnectCode(int connectCode) {
		this.mConnectCode = connectCode;
	}
	
	public int getResposeCode() {
		return mResposeCode;
	}
	
	public void setResposeCode(int resposeCode) {
		this.mResposeCode = resposeCode;
	}

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int status) {
		this.mStatus = status;
	}

	public String getStatusText() {
		return mStatusText;
	}

	public void setStatusText(String statusText) {
		this.mStatusText = statusText;
	}

	public List<?> getObjectData() {
		return mListData;
	}

	public void setObjectData(List<?> listData) {
		this.mListData = listData;
	}

	public int getTaskType() {
		return mTaskType;
	}

	public void setTaskType(int taskType) {
		this.mTaskType = taskType;
	}
}
