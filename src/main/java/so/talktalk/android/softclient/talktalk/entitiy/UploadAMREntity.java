/*
 * Bundles one audio file with the values that go with it: a feedback flag, its length in seconds,
 * user and session ids, a recognition result and recognition flags, a type and a user id list.
 * Every value is set once by the constructor and only read afterward.
 */
package so.talktalk.android.softclient.talktalk.entitiy;

import java.io.File;

public class UploadAMREntity {
	private String feedbackFlag;
	private String seconds;
	private File amrFile;
	private String strUserid;
	private String strSessionID;
	private String recognizerResult;
	
	private String type;
	private String isRecognize;
	/**
	 * Unlike the string flags around it, recognizing is a real boolean, and it is read through
	 * getRecognizing rather than an is-prefixed getter.
	 */
	private boolean recognizing;
	private String userids;

	public UploadAMREntity(String feedbackFlag, String seconds, File amrFile,
			String strUserid, String strSessionID, String recognizerResult,
			String type, String isRecognize, boolean recognizing, String userids) {
		super();
		this.feedbackFlag = feedbackFlag;
		this.seconds = seconds;
		this.amrFile = amrFile;
		this.strUserid = strUserid;
		this.strSessionID = strSessionID;
		this.recognizerResult = recognizerResult;
		this.type = type;
		this.isRecognize = isRecognize;
		this.recognizing = recognizing;
		this.userids = userids;
	}

	public String getFeedbackFlag() {
		return feedbackFlag;
	}

	public String getSeconds() {
		return seconds;
	}

	public File getAmrFile() {
		return amrFile;
	}

	public String getStrUserid() {
		return strUserid;
	}

	public String getStrSessionID() {
		return strSessionID;
	}

	public String getRecognizerResult() {
		return recognizerResult;
	}

	public String getType() {
		return type;
	}

	public String getIsRecognize() {
		return isRecognize;
	}

	public boolean getRecognizing() {
		return recognizing;
	}

	public String getUserids() {
		return userids;
	}

}
