/*
 * Holds the server endpoint addresses the client calls, one string per operation such as friend
 * lists, sessions, messages, uploads and card edits. The lower-case fields are public, static and
 * not final, so any code can repoint an endpoint at run time. The documented upper-case constants
 * are final.
 */
package so.talktalk.android.softclient.talktalk.util;

public class GlobalSettings {

	/**
	 * regURL and upload_img are the same base path ending in a slash, not a complete .do endpoint.
	 */
	public static String regURL ="http://api.messenger.example/a/app/talkbox/";
	public static String upload_img="http://api.messenger.example/a/app/talkbox/";
	public static String friends_list = "http://api.messenger.example/a/app/talkbox/friends.do";
	public static String search_friend ="http://api.messenger.example/a/app/talkbox/searchUsers.do";
	public static String recents_list ="http://api.messenger.example/a/app/talkbox/sessions.do";
	public static String session_list ="http://api.messenger.example/a/app/talkbox/messages.do";
	public static String send_msg="http://api.messenger.example/a/app/talkbox/addmessageComet.do";        //增加消息
	public static String read="http://api.messenger.example/a/app/talkbox/readmessageComet.do";		     //已读
	public static String create_sessionString="http://api.messenger.example/a/app/talkbox/newsession.do";  //新建
	public static String add_friend="http://api.messenger.example/a/app/talkbox/applyAddFriends.do";       //添加好友
	/**
	 * Ends with '?', so only a query string can follow it.
	 */
	public static String upload_amr="http://api.messenger.example/a/app/talkbox/uploadServlet?";       //上传音频amr文件
	
	/**
	 * Unlike the other endpoints, this one names a numeric host with an explicit port.
	 */
	public static String timer_newmsg="http://203.0.113.10:89/a/app/talkbox/getUpdateInfoComet.do";       //查询消息
	
	public static String group="http://api.messenger.example/a/app/talkbox/inviteUser.do";         //增加多人会话	
	public static String EXIT_SESSION="http://api.messenger.example/a/app/talkbox/exitGroup.do";       //退出会话
	/**
	 * 获取离线的信息
	 */
	public static final String GET_OFFLINE_INFO = "http://api.messenger.example/a/app/talkbox/getOfflineInfo.do";
	
	/**
	 * 名片夹修改昵称的URL
	 */
	public static final String CARD_UPDATE_NICKNAME = "http://api.messenger.example/a/app/talkbox/updateName.do"; //修改昵称。
	/**
	 * 名片夹修改头像的URL
	 */
	public static final String CARD_UPDATE_HEAD = "http://api.messenger.example/download.jsp?img="; //修改头像
	/**
	 * 名片夹添加名片的绑定URL
	 */
	public static final String CARD_UPDATE_BIND = "http://api.messenger.example/a/app/talkbox/user.do"; 
	/**
	 * 名片夹修改性别
	 */
	public static final String CARD_UPDATE_GENDER = "http://api.messenger.example/a/app/talkbox/updateGender.do"; //修改性别。
}
