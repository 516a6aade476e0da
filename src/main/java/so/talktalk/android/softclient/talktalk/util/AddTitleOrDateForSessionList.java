/*
 * Appends a message row to a session list, first adding the separator rows it needs. If the list
 * is null, a new list gets a Title row, a Date row and the message. If the list is empty or ends
 * with a Title row, a Date row goes first. Otherwise a Date row is added only when the first ten
 * characters of createTime differ from those of the last row's time. Either way the message row
 * goes last.
 */
package so.talktalk.android.softclient.talktalk.util;

import java.util.ArrayList;
import java.util.List;

import so.talktalk.android.softclient.talktalk.session.SessionImageAndText;

public class AddTitleOrDateForSessionList {
	/**
	 * Static synchronized, so calls lock on the class and never interleave; createTime must have
	 * at least ten characters or substring throws.
	 */
	public synchronized static List<SessionImageAndText> addTitleOrDate(
			List<SessionImageAndText> listSessionInfo, String createTime, SessionImageAndText sessionImageAndText) {
		List<SessionImageAndText> listSendMsg =new ArrayList<SessionImageAndText>();
		if( listSessionInfo!=null)
		{
		if (listSessionInfo.size()==0||listSessionInfo.get(listSessionInfo.size() - 1).getId()
				.equals("Title")) {
			// The Date row carries the first ten characters of createTime, its id is "Date" and
			// its type text is "date".
			SessionImageAndText dateRow = new SessionImageAndText(null,null,createTime.substring(0, 10),"Date",null,null,null,null,"date","",null);
			listSendMsg.add(dateRow);
		} else {
			// 判断两记录间是否相差一天
			if (!createTime.substring(0, 10).equals(
					listSessionInfo.get(listSessionInfo.size() - 1).getTime()
							.substring(0, 10))) {
				// Reached only when the day part changed since the last row, so messages from the
				// same day share one Date row.
				SessionImageAndText dateRow = new SessionImageAndText(null,null,createTime.substring(0, 10),"Date",null,null,null,null,"date","",null);
				listSendMsg.add(dateRow);
			}
		}}else {
			SessionImageAndText titleRow = new SessionImageAndText(null,null,null,"Title",null,null,null,null,"title","",null);
			listSendMsg.add(titleRow);
			SessionImageAndText dateRow = new SessionImageAndText(null,null,createTime.substring(0, 10),"Date",null,null,null,null,"date","",null);
			listSendMsg.add(dateRow);
		}
		listSendMsg.add(sessionImageAndText);
		// For a null input the rows are added to this new list, which is what the caller gets
		// back; otherwise the caller's own list is changed and returned.
		if(listSessionInfo==null){
			listSessionInfo=new ArrayList<SessionImageAndText>();
			
		}
		listSessionInfo.addAll(listSendMsg);
		return listSessionInfo;
	}

}
