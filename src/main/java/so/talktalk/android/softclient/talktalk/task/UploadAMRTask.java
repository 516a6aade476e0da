/*
 * Records an outgoing voice message locally, then uploads every unsent voice message and swaps
 * local placeholders for the values the server returns. Which phases run is fixed by the
 * constructor through insertFlag and uploadSendFlag. onPreExecute runs on the UI thread and writes
 * the new row, tells the listener, and may start speech recognition on its own thread.
 * doInBackground runs only while the shared ActivityTools sending flag is clear. It turns
 * temporary sessions into server sessions, and for each unsent "amr" row it uploads the file,
 * posts the message, updates the database and renames the file. onPostExecute then reports the
 * list position back to the listener.
 */
package so.talktalk.android.softclient.talktalk.task;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.Log;

import com.iflytek.msctest.RecognizerListener;
import com.iflytek.msctest.RecognizerTest;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import so.talktalk.android.softclient.framework.util.BaseCommon;
import so.talktalk.android.softclient.talktalk.config.ConfigManager;
import so.talktalk.android.softclient.talktalk.db.DBFactory;
import so.talktalk.android.softclient.talktalk.db.DBOperatorInterface;
import so.talktalk.android.softclient.talktalk.entitiy.RecentEntity;
import so.talktalk.android.softclient.talktalk.entitiy.RecentImageAndText;
import so.talktalk.android.softclient.talktalk.entitiy.SessionEntity;
import so.talktalk.android.softclient.talktalk.entitiy.UploadAMREntity;
import so.talktalk.android.softclient.talktalk.entitiy.UserEntity;
import so.talktalk.android.softclient.talktalk.session.SessionImageAndText;
import so.talktalk.android.softclient.talktalk.util.ActivityTools;
import so.talktalk.android.softclient.talktalk.util.GlobalSettings;
import so.talktalk.android.softclient.talktalk.util.HttpEngine;
import so.talktalk.android.softclient.talktalk.util.HttpResposeObject;
import so.talktalk.android.softclient.talktalk.util.SessionUtil;
import so.talktalk.tt.R;

public class UploadAMRTask extends AsyncTask<String, Integer, String> {

	/**
	 * Source of the message fields that the full constructor copies into the fields below.
	 */
	private UploadAMREntity params;
	private List<SessionImageAndText> listSessionInfoReturn;
	/**
	 * List index handed back to the listener in onAfterInsertDB and onAfterUploadAMR.
	 */
	private int position = 0;
	private RecognizerListener recognizerListener;
	private RecognizerTest recognizer;
	private Context mContext;
	private Activity activity;
	private List<SessionImageAndText> listSessionInfo;
	private File amrFile;
	/**
	 * Placeholder message id stored on the local row until the server assigns one: "temp",
	 * "feedback" or "MSC".
	 */
	private String msgidString = "temp";
	private String feedbackFlag = "false";
	/**
	 * Duration in seconds as text; insertDataToSessionList rewrites "0" to "1".
	 */
	private String seconds = "1";
	private String strUserid = "";
	private String strSessionID = "";
	private String TAG = "UploadAMRTask";
	UploadAMRListener uploadAMRListener;
	/**
	 * True only for the full constructor; makes onPreExecute insert the new message.
	 */
	boolean insertFlag = true;
	/**
	 * Whether doInBackground uploads at all; false while a message waits for recognition.
	 */
	boolean uploadSendFlag = true;
	boolean isRecognize = false;
	private String recognizerResult = "";
	private boolean uploadSuccess = true;
	private String type = "";
	private boolean recognizing = false;
	/**
	 * Set only by the four-argument constructor, so onPostExecute notifies the listener even
	 * though nothing was inserted.
	 */
	private boolean afterRecognized = false;
	/**
	 * Nanosecond stamp put in front of every log line to tell concurrent tasks apart; it stays 0
	 * for the one-argument constructor.
	 */
	private long systime = 0;
	private String userids = "";

    /**
     * 用于发送缓存的离线消息的构造函数
     */
    public UploadAMRTask(Context context) {
		//不插入数据，只发送未发送的消息
		insertFlag = false;
		// No listener or activity is kept, and onPostExecute stays silent because insertFlag and
		// afterRecognized are both false.
		uploadSendFlag = true;
		mContext = context;
	}

    /**
     * 用于发送缓存的离线消息，结束后回调通知的构造函数
     */
    public UploadAMRTask(Context context, int position, UploadAMRListener uploadAMRListener, Activity activity) {
		//不插入数据，只发送未发送的消息
		afterRecognized = true;
		// Used after recognition ends: it uploads pending rows and reports position when done.
		insertFlag = false;
		this.uploadAMRListener = uploadAMRListener;
		uploadSendFlag = true;
		mContext = context;
		this.position = position;
		this.activity = activity;
		systime = System.nanoTime();
	}

	/**
	 * Full constructor for a newly recorded message; every message field comes from params.
	 */
	public UploadAMRTask(RecognizerListener recognizerListener, RecognizerTest recognizerTest, Context mContext,
                         Activity activity, UploadAMRListener uploadAMRListener,
                         int position, List<SessionImageAndText> listSessionInfo, UploadAMREntity params){
		this.recognizerListener = recognizerListener;
		this.recognizer = recognizerTest;
		this.mContext = mContext;
		this.activity = activity;
		this.uploadAMRListener = uploadAMRListener;
		this.position = position;
		this.listSessionInfo = listSessionInfo;
		this.systime = System.nanoTime();

		this.params = params;
		this.feedbackFlag = params.getFeedbackFlag();
		this.seconds = params.getSeconds();
		this.amrFile = params.getAmrFile();
		this.strUserid = params.getStrUserid();
		this.strSessionID = params.getStrSessionID();
		this.recognizerResult = params.getRecognizerResult();
		this.type = params.getType();
		// Anything but "true" (case ignored) parses to false, so recognition is skipped.
		this.isRecognize = Boolean.parseBoolean(params.getIsRecognize());
		this.recognizing = params.getRecognizing();
		this.userids = params.getUserids();

		// The full constructor always inserts; when recognition is asked for, the upload is held
		// back until insertDataToSessionList decides.
		insertFlag = true;
		if(isRecognize){
			uploadSendFlag = false;
		}else{
			uploadSendFlag = true;
		}
	}

	@Override
	protected void onPreExecute() {
		// Runs before doInBackground, so the new row exists before the background query for unsent
		// rows, and any change insertDataToSessionList makes to uploadSendFlag takes effect in the
		// same task.
		if(insertFlag){
			Log.d(TAG, systime+"插入数据到数据库和画面");
			insertDataToSessionList();	
		}
		
		super.onPreExecute();
	}
	
	@Override
	protected String doInBackground(String... params) {
		// If another task already holds the global sending flag, this task uploads nothing and the
		// rows stay unsent in the database for a later run.
		if(uploadSendFlag && !ActivityTools.getSending()){
			ActivityTools.setSending(true);
			// Execute arguments: sound flag, recognition flag for the server, and the current user
			// id; all three are required.
			String playSoundFlag = params[0];
			String iFlyFlag = params[1];
			String strUserID = params[2];
			List<SessionImageAndText> listAllSessionId = new ArrayList<SessionImageAndText>();
			DBOperatorInterface mDbcreateSession = DBFactory.NewDbOperator(mContext);
			List<RecentImageAndText> listRcent = mDbcreateSession.selectRecentDataForSessionID();
			// Each grouped recent entry gets a server session before any message is sent; a failed
			// createNewSession is ignored and the loop goes on.
			List<RecentImageAndText> recentInfo = SessionUtil.groupList(listRcent, strUserID);
			mDbcreateSession.close();
			int k = 0;

			if(recentInfo != null && recentInfo.size()>0){
				for(k= 0;k<recentInfo.size();k++)
				{
					RecentImageAndText recentImageAndText = recentInfo.get(k);
					createNewSession(strUserID, recentImageAndText.getUserid(),recentImageAndText.getId());
				}
			}
			// The user id is appended directly, so GlobalSettings.upload_amr must already end
			// where a query parameter can begin.
			String uploadUrl = GlobalSettings.upload_amr+"id="+strUserID;
			Log.d(TAG, systime+"上传音频文件的URL为："+uploadUrl);
			//上传音频文件
			DBOperatorInterface mDb = DBFactory.NewDbOperator(mContext);		
			List<String> useridList = new ArrayList<String>();
			useridList.add(strUserID);
			// Looked up once for the avatar shown on each sent message.
			List<UserEntity> userEntities = mDb.getUsers(useridList);
			List<SessionImageAndText> listNotSend = mDb.selectSessionNotSend();
			Log.d(TAG, systime+"查询会话表中未发送信息数为："+listNotSend.size());
			for (int i = 0; i < listNotSend.size(); i++) {
				SessionImageAndText sessionImageAndText = listNotSend.get(i);
				// Only voice rows are handled here; text and image rows in the list are skipped.
				if(sessionImageAndText.getType().equals("amr")){
					String strAmrResult = "";
					// The stored amrUrl is the local temporary file name inside AUDIO_PATH.
					File file = new File(ConfigManager.AUDIO_PATH+sessionImageAndText.getAmrUrl());
					String strSessionID = sessionImageAndText.getSessionId();
					String strSeconds = sessionImageAndText.getSeconds();
					String filename = sessionImageAndText.getAmrUrl();
					String messageText = sessionImageAndText.getMessagetext();
					Log.d(TAG, systime+"上传音频文件的文件名："+sessionImageAndText.getAmrUrl());
					String srcPath = file.getAbsolutePath();
					try {
						int uploadcount = 0;
						// Retries while the server returns an empty name, up to five attempts. For
						// example, empty then a name ends after two attempts with uploadSuccess
						// true. An exception from UploadAMR skips the rest of this row through the
						// outer catch.
						while(strAmrResult.equals("") && uploadcount < 5){
							
							strAmrResult = UploadAMR(uploadUrl, srcPath);
							uploadcount++;
							if(!strAmrResult.equals("")){
								Log.d(TAG, systime+"上传音频成功！文件名："+strAmrResult);
								uploadSuccess = true;
							}else{
								Log.d(TAG, systime+"上传音频失败！");
								uploadSuccess = false;
							}
						}
						
						if(uploadSuccess){
							List<SessionImageAndText> listSendMsg = new ArrayList<SessionImageAndText>();
							HttpResposeObject httpResposeObject = new HttpResposeObject();
							String strResult = "";
							try {
								List<NameValuePair> listparams = new ArrayList<NameValuePair>();
								listparams.add(new BasicNameValuePair("userId", strUserID));
								listparams.add(new BasicNameValuePair("sessionId", strSessionID));
								listparams.add(new BasicNameValuePair("seconds", strSeconds));
								listparams.add(new BasicNameValuePair("filename", strAmrResult));
								listparams.add(new BasicNameValuePair("text", messageText));
								String ifly = "false";
								if (iFlyFlag.equals("true")) {
									ifly = "true";
								}
								listparams.add(new BasicNameValuePair("ifly", ifly));
								String feedback = "false";
								// The "feedback" placeholder written by insertDataToSessionList
								// marks feedback messages for the server.
								if(sessionImageAndText.getMsgId().equals("feedback")){
									feedback = "true"; 
								}
								listparams.add(new BasicNameValuePair("feedback", feedback));

								Log.d(TAG, systime+"向服务器发送新信息:"+GlobalSettings.send_msg+" userId = " + strUserID
										+ " sessionId = " + strSessionID
										+ " seconds = " + strSeconds
										+ " filename = " + strAmrResult
										+ " text = " + messageText
										+ "ifly = " + ifly
										+ "feedback = " + feedback);
								// On a timeout or IOException, strResult stays empty, so the JSON
								// parse below fails and only logs.
								httpResposeObject = new HttpEngine(mContext).doPost(GlobalSettings.send_msg, listparams);
								strResult = httpResposeObject.getResposeResult();
								Log.d(TAG, systime+"发送新消息返回结果："+strResult);

								// A non-200 status is only logged; the body is still parsed below.
								if (httpResposeObject.getResposeCode() == HttpURLConnection.HTTP_OK) {				//访问成功
								} else {														//访问失败
									Log.d(TAG, systime+"发送离线消息失败！"+strResult);
								}
							} catch (ConnectTimeoutException cte) {
								Log.d(TAG, systime+"发送离线消息失败！ConnectTimeoutException");
							} catch (IOException ioe) {
								Log.d(TAG, systime+"发送离线消息失败！IOException");
							}
							try {
								JSONObject sendMsgJsonObject = new JSONObject(strResult);

								// data and message are parsed before status is checked, so any
								// missing key ends this row in the JSONException branch.
								JSONObject data = new JSONObject(sendMsgJsonObject.getString("data"));
								JSONObject jsonObjectMsg = new JSONObject(data.getString("message"));
								if (sendMsgJsonObject.getString("status").equals("1")) {
									if (data.getString("issuccess").equals("true")) {

										// 声音提示
										if(playSoundFlag.equals("true")){
											AssetFileDescriptor fd = activity.getResources().openRawResourceFd(R.raw.outgoing);
											MediaPlayer mPlayer = new MediaPlayer();
											mPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
											mPlayer.prepare();
											fd.close();
											mPlayer.start();
											Log.d(TAG, systime+"播放发送声音");
										}

										// 更新本地数据库中的音频文件名
										SessionEntity sessionEntityMSG = new SessionEntity(
												strSessionID,
												"amr",
												jsonObjectMsg.getString("messageId"),
												jsonObjectMsg.getString("seconds"),
												jsonObjectMsg.getString("createTime"),
												jsonObjectMsg.getString("userId"),
												jsonObjectMsg.getString("isread"),
												jsonObjectMsg.getString("filename"),
												jsonObjectMsg.getString("updated_at"),
												"false",
												jsonObjectMsg.getString("messageText"),
												"true",
												"");
										Log.d(TAG, systime+"更新本地数据库中的临时音频文件名为："+filename+"     MSGID  "+jsonObjectMsg.getString("messageId")+"  SessionID  "+strSessionID);
										// Rewrites the row found by its local temporary file name
										// with the server's message id, file name and times.
										mDb.updateSessionDataFilename(filename, sessionEntityMSG);
										Log.d(TAG, systime+"o(∩_∩)o 发送了一条消息,文件名为："+filename+"秒数："+jsonObjectMsg.getString("seconds"));
										// 本地用户表中没有当前用户时头像为空，文件重命名照常进行
										SessionImageAndText sessionImageAndTextSendMsg = new SessionImageAndText(
												userEntities != null && userEntities.size() > 0 ? userEntities.get(0).getImageUrl() : "",
												jsonObjectMsg.getString("seconds"),
												jsonObjectMsg.getString("createTime"),
												jsonObjectMsg.getString("userId"),
												jsonObjectMsg.getString("isread"),
												jsonObjectMsg.getString("filename"),
												jsonObjectMsg.getString("messageId"),
												strSessionID,
												"amr",
												"",
												jsonObjectMsg.getString("messageText"));
										listSendMsg.add(sessionImageAndTextSendMsg);
										
										//修改本地录制音频文件名
										amrFileRename(filename,jsonObjectMsg.getString("filename"));
										
										//回调修改内存对象中的音频文件名
										if(playSoundFlag.equals("true")){
											// The in-memory list is told about the rename only
											// when the sound flag is "true".
											uploadAMRListener.onAfterRename(filename,jsonObjectMsg.getString("filename"));
										}
									} else {
										Log.d(TAG, systime+"发送新消息失败，服务器返回issuccess为false");
									}
								} else {
									Log.d(TAG, systime+"发送新消息失败，服务器返回码错误");
								}
							} catch (JSONException e) {
								Log.d(TAG, systime+"发送失败,JSON异常");

							}
						}
					} catch (Exception e) {
						// 发送标志在全部未发送消息处理完后才清除，以免另一任务重复发送
					}
				}
			}
			mDb.close();
			// Cleared only after every unsent row has been tried, so another task cannot start
			// sending the same rows in the meantime.
			ActivityTools.setSending(false);
		}
		// The result is not used; callers learn of completion only through the listener.
		return null;
	}
	
	@Override
	protected void onPostExecute(String result) {
		//上传结束后的回调通知
		if((insertFlag && uploadSendFlag) || afterRecognized){
			uploadAMRListener.onAfterUploadAMR(position);
		}
		super.onPostExecute(result);
	}

    /**
     * 文件重命名，将本地录制后的音频文件名转化成上传到服务器返回的音频文件名形式
     */
	private void amrFileRename(String oldFileName, String newFileName) {
		// Both names are joined to AUDIO_PATH; the new name comes from the server response.
		File sdcardAmr = new File(ConfigManager.AUDIO_PATH+oldFileName);
		File target = new File(ConfigManager.AUDIO_PATH+newFileName);
		// A server name that resolves outside the audio directory, for example through "..", is
		// refused and the file keeps its old name.
		if (!isInsideAudioPath(target)) {
			Log.d(TAG, systime+"服务器返回的音频文件名不在音频目录中："+newFileName);
			return;
		}
		sdcardAmr.renameTo(target);
		Log.d(TAG, systime+"修改本地录制音频文件名："+oldFileName+" 为服务器返回的音频文件名："+newFileName);
	}


	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved before the check.
	 */
	private boolean isInsideAudioPath(File file) {
		try {
			String base = new File(ConfigManager.AUDIO_PATH).getCanonicalPath();
			String path = file.getCanonicalPath();
			// The trailing separator stops a sibling match: with base /sdcard/audio,
			// /sdcard/audio2/x fails the prefix /sdcard/audio/, and the directory itself also
			// fails.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.startsWith(prefix);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside.
			return false;
		}
	}

	/**
	 * 以multipart/form-data方式上传音频文件，返回服务器响应的第一行（服务器端的音频文件名）
	 */
	private String UploadAMR(String uploadUrl, String srcPath) throws Exception{  
		
		   String end = "\r\n";
		   String twoHyphens = "--";
		   // The boundary must match the Content-Type header below and each delimiter line written
		   // to the body.
		   String boundary = "******";
           URL url = new URL(uploadUrl);   
           // 设置连接参数
           HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();  
           httpURLConnection.setDoInput(true);     //可以读取服务器返回的信息
           httpURLConnection.setDoOutput(true);    //可以向服务器发送数据
           httpURLConnection.setUseCaches(false);  //设置是否允许使用缓存
           httpURLConnection.setRequestMethod("POST");  
           //请求数据
           httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
           httpURLConnection.setRequestProperty("Charset", "UTF-8");
           httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;"
        		   +"boundary="+boundary);
           // 设置数据流对象
           DataOutputStream dos = new DataOutputStream(httpURLConnection.getOutputStream());  

           
           // Opening delimiter, "--******" followed by CRLF.
           dos.writeBytes(twoHyphens + boundary + end);
           // Only the part after the last "/" is sent as the file name; the part has no
           // Content-Type header.
           dos.writeBytes("Content-Disposition: form-data; name=\"file\"; filename="
        		   + "\""+srcPath.substring(srcPath.lastIndexOf("/") + 1)+"\""+end);
           // A blank line separates the part headers from the file bytes.
           dos.writeBytes(end);
           
           FileInputStream fis = new FileInputStream(srcPath);  
           // The file is copied in 8192-byte chunks, and each write uses only the count actually
           // read.
           int bufferSize = 8192; 
           byte[] buffer = new byte[bufferSize];
           int count = 0;
           while ((count = fis.read(buffer)) != -1)
           {
        	   dos.write(buffer, 0, count);
           }  
           fis.close();
           
           dos.writeBytes(end);
           // Closing delimiter "--******--" ends the multipart body.
           dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
           
           dos.flush(); 
          
           // Sends the request; HttpURLConnection throws an IOException here for error statuses of
           // 400 and above.
           InputStream is = httpURLConnection.getInputStream();  
           InputStreamReader isr = new InputStreamReader(is, "utf-8");  
           BufferedReader br = new BufferedReader(isr);  
           // Only the first response line is used as the server file name; it is null if the body
           // is empty.
           String strAmrname = br.readLine();  
           
           dos.close();  
           is.close();  
           
           return strAmrname;
                               
       }
	
	/**
	 * Sets the placeholder id, records the recent entry, writes the local row and tells the
	 * listener, all on the UI thread.
	 */
	private void insertDataToSessionList() {
		// Order of precedence: "MSC" for recognition, then "feedback", otherwise "temp".
		if(feedbackFlag.equals("true")){
			msgidString = "feedback";
		}else{
			msgidString = "temp";
		}
		if(isRecognize){
			msgidString = "MSC";
		}
		updateRecent(strSessionID, userids);
		DBOperatorInterface mDbUpload = DBFactory.NewDbOperator(mContext);
		// The session's stored config value is saved as the row's update time.
		String maxUpdatedAt = mDbUpload.selectConfigData("session", strSessionID);
		SimpleDateFormat df = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
		String createTime = df.format(new Date());
		// A zero-second recording is stored and shown as one second.
		if (seconds.equals("0")) {
			seconds = "1";
		}
		
		// Only voice messages are written here; text and image types just allow the upload.
		if(type.equals("amr")){//插入数据库，画面更新
			SessionEntity sessionEntity = new SessionEntity(
				    strSessionID,
					type,
					msgidString,
					seconds,
					createTime,
					strUserid,
					"false",
					amrFile.getName(),
					maxUpdatedAt,
					"false",
					recognizerResult,
					"true",
					"");
			// The row is written keyed by the recorded file's name, the same name doInBackground
			// later uses to replace it.
			mDbUpload.updateSessionDataFilename(amrFile.getName(), sessionEntity);
			Log.d(TAG, systime+"插入到本地数据库中的临时音频文件名为："+amrFile.getName()+"     MSGID  "+msgidString+"  SessionID  "+strSessionID);
			List<String> useridList = new ArrayList<String>();
			useridList.add(strUserid);
			List<UserEntity> userEntities = mDbUpload.getUsers(useridList);	
			// The database is closed before recognition starts on another thread.
			mDbUpload.close();
			if(isRecognize){//语音识别
				Log.d(TAG, systime+"开始语音识别前---------语音识别中……标志为："+recognizing);
				//在语音识别还未开始前
				if (!recognizing) {
					Log.d(TAG, systime+"开始语音识别前---------语音识别标志为："+isRecognize);
					// After the "0" to "1" rewrite, only a negative duration skips recognition.
					int recotime = Integer.parseInt(seconds);                // 识别非空音频
					if (recotime >= 1) {
						new Thread() { // 使用新线程, 防止阻断主线程
						@Override
						public void run() {
							try {
								Log.d(TAG, systime+"开始进行语音识别！");
								InputStream in = new FileInputStream(amrFile);
								if (null != recognizer) {
									recognizer.RecognizeStream(in, recognizerListener, amrFile);
								}
								in.close();
							} catch (Exception e) {
								Log.d(TAG, systime+"语音识别Exception！");
								// Any failure is reported to the recognition listener with code -2
								// and the file, so its caller can go on.
								recognizerListener.onError("Exception", -2, amrFile);
							}
					    }
					}.start();
					}
				} else {// 语音识别进行中
					// Recognition is already busy, so this message is sent as a normal one: the
					// placeholder drops "MSC", the row is written again, and the upload is enabled
					// for this same task.
					if(feedbackFlag.equals("true")){
						msgidString = "feedback";
					}else{
						msgidString = "temp";
					}
					//再次更新SessionTable中数据
					Log.d(TAG, systime+"语音中时更新数据为temp");
					DBOperatorInterface mDbMSC = DBFactory.NewDbOperator(mContext);		
					sessionEntity.setMessageid(msgidString);
					mDbMSC.updateSessionDataFilename(amrFile.getName(), sessionEntity);
					mDbMSC.close();
					uploadSendFlag = true;
				}
			}
			String myImageString ="";
			String strUserName = "";
			// If the user is not stored locally, the avatar and name stay empty.
			if (userEntities != null && userEntities.size() > 0) {
				myImageString = userEntities.get(0).getImageUrl();
				strUserName = userEntities.get(0).getName();	
			}
			
			SessionImageAndText sessionImageAndTextSendMsg = new SessionImageAndText(
					myImageString,
					seconds,
					createTime,
					strUserid,
					"false",
					amrFile.getName(),
					msgidString,
					strSessionID,
					type,
					strUserName,
					recognizerResult);
			// Runs on the UI thread in onPreExecute, before any upload starts.
			uploadAMRListener.onAfterInsertDB(sessionImageAndTextSendMsg, position);
		}else if(type.equals("txt")){
			uploadSendFlag = true;
		}else if(type.equals("img")){
			uploadSendFlag = true;
		}
	}


	/**
	 * Recent表插入数据
	 * @param sessionidString 会话ID，以temp开头时才插入
	 * @param userids 逗号分隔的用户ID
	 */
	private void updateRecent(String sessionidString, String userids) {
		Log.d(TAG, systime+"插入Recent表中的Userids："+userids);
		// Only temporary session ids get new recent rows; real sessions are left as they are.
		if (sessionidString.startsWith("temp")) {
			SimpleDateFormat df = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
			String createTime = df.format(new Date());
			//开启数据库
			DBOperatorInterface mDb = DBFactory.NewDbOperator(mContext);
			// A comma-separated list gives one row per member with the sixth argument "true". For
			// example, "12,34" writes two rows, while a single id writes one row with "false".
			if (userids.contains(",")) {
				List<String> userIdList = BaseCommon.splitStr(userids);
				for (int j=0; j<userIdList.size();j++) {
					RecentEntity recentEntity = new RecentEntity(
							sessionidString,
							userIdList.get(j),
							"0",
							createTime,
							null,
							"true",
							"false");
					mDb.updateRecentData(recentEntity);
				}
			} else {
				RecentEntity recentEntity = new RecentEntity(
						sessionidString,
						userids,
						"0",
						createTime,
						null,
						"false",
						"false");
				mDb.updateRecentData(recentEntity);
			}
			mDb.close();
		}
	}
	
	
	/**
     * 对临时SessionID的会话，发送新消息前，向服务器申请真实的SessionID
     * 更新本地数据库中数据
     * @param myuserid 自己的用户ID
     * @param userids 会话成员的用户ID
     * @param sessionid 临时SessionID
     * @return 是否成功
     */
    private boolean createNewSession(String myuserid, String userids, String sessionid) {

        // Asks the server for a real session: memberId is the member list, sessionId is left null,
        // and userId is the current user.
        HttpResposeObject httpResposeObject = new HttpResposeObject();
        String strResult = "";
        //调用接口
        try {
            List<NameValuePair> listparams = new ArrayList<NameValuePair>();
            listparams.add(new BasicNameValuePair("memberId", userids));
            listparams.add(new BasicNameValuePair("sessionId", null));
            listparams.add(new BasicNameValuePair("userId", myuserid));
            httpResposeObject = new HttpEngine(mContext).doPost(
                    GlobalSettings.group, listparams);
            strResult = httpResposeObject.getResposeResult();
            Log.d(TAG, systime+"创建会话返回结果："+strResult);

            // Any non-200 status gives false, and the local tables keep the temporary id.
            if (httpResposeObject.getResposeCode() == HttpURLConnection.HTTP_OK) {
            	
            } else {                                                        //访问失败
    			Log.d(TAG, systime+"创建会话失败！"+strResult);
                return false;
            }
        } catch (ConnectTimeoutException cte) {
			Log.d(TAG, systime+"创建会话失败！ConnectTimeoutException");
            return false;
        } catch (IOException ioe) {
			Log.d(TAG, systime+"创建会话失败！IOException");
            return false;
        }
        String newSessionID = "";
        try {
            JSONObject sessionJsonObject = new JSONObject(strResult);
            //返回结果对象

            JSONObject data = new JSONObject(sessionJsonObject.getString("data"));
            // data is parsed before status is checked, so a reply without data fails in the
            // JSONException branch.
            if (sessionJsonObject.getString("status").equals("1")) {
                newSessionID = data.getString("sessionId");
                
            } else {
    			Log.d(TAG, systime+"创建会话失败！IOException");
                return false;
            }

        } catch (JSONException e) {
			Log.d(TAG, systime+"创建会话失败JSON异常！IOException");
            return false;
        }

        //更新Recent表,session表中对应sessionid为真实的sessionid
        DBOperatorInterface mDb = DBFactory.NewDbOperator(mContext);
        // The temporary id is replaced in both the Recent and Session tables, so later uploads
        // post under the real session.
        mDb.updateRecentForSessionID(sessionid, newSessionID);
        mDb.updateSessionDataForSessionID(sessionid, newSessionID);
		mDb.close();
        return true;

    }

}
