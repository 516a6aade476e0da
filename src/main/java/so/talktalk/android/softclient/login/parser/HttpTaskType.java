/*
 * Holds integer constants: two HTTP method codes and a set of request-type codes. The values are
 * neither all distinct nor listed in numeric order, so a value alone does not always identify one
 * name.
 */
package so.talktalk.android.softclient.login.parser;

public class HttpTaskType {
	/**
	 * The method codes 0 and 1 share values with the request-type codes; for example, POST and
	 * REGISTER are both 1, so the group is known only from context.
	 */
	public static final int HTTPCONNECTTYPE_GET=0;
	public static final int HTTPCONNECTTYPE_POST=1;
	
	/**
	 * REGISTER and REGISTERPOST are both 1, so a switch can hold only one of them as a case label.
	 */
	public final static int HTTPTYPE_REGISTER=1;
	public final static int HTTPTYPE_REGISTERBYTEL=4;
	public final static int HTTPTYPE_REGISTERPOST=1;
	public final static int HTTPTYPE_LOGIN=2;
	public final static int HTTPTYPE_RETRIEVEPW=3;
	public final static int HTTPTYPE_SETPASSWORK=5;

	public final static int HANDLEPHONENO_BINDING=104;
	public final static int HANDLEPHONENO_SOLUTIONTIED=105;
	public final static int HANDLEMAILBOX_BINDING=106;
	public final static int HANDLEMAILBOX_SOLUTIONTIED=107;
	
	public final static int HTTPTYPE_MODIFYHEAD=7;
	public final static int HTTPTYPE_EDITPWD=8;
	public final static int HTTPTYPE_FEEDBACK=9;
	public final static int HTTPTYPE_INVITELIST=10;
	public final static int HTTPTYPE_REQUESTFEEDBACK=11;
	/**
	 * UPDATELOCATION is 6, filling the gap between 5 and 7; SESSIONINFO 21 and SENDMSG 22 also
	 * appear out of numeric order.
	 */
	public final static int HTTPTYPE_UPDATELOCATION=6;
	public final static int HTTPTYPE_NEARPEOPLE=12;
	public final static int HTTPTYPE_ADDFRIEND=13;
	public final static int HTTPTYPE_SEARCH=14;
	public final static int HTTPTYPE_NEWPAGE=15;
	public final static int HTTPTYPE_INVITEGROUP=16;
	public final static int HTTPTYPE_EXITGROUP=17;
	public final static int HTTPTYPE_FRIENDS=18;
	public final static int HTTPTYPE_NEWSESSION=19;
	public final static int HTTPTYPE_SESSIONLIST=20;
	public final static int HTTPTYPE_SENDMSG=22;
	public final static int HTTPTYPE_SESSIONINFO=21;
	public final static int HTTPTYPE_DELETEFRIEND=23;
	public final static int HTTPTYPE_DELETESESSION=24;
	public final static int HTTPTYPE_DELETEMSG=25;
	public final static int HTTPTYPE_UPDATE=100;
	public final static int DOWNLOADFILE=101;
	public final static int HTTPTYPE_RETRIEVEPW_MAILBOX=102;
	public final static int HTTPTYPE_USERBUG=103;
}
