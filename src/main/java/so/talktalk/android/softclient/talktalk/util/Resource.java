/*
 * Shared integer constants: options-menu item ids counted up from Menu.FIRST, camera request codes
 * 1 to 3, and a session count of 3.
 */
package so.talktalk.android.softclient.talktalk.util;

import android.view.Menu;

public class Resource {
    public static final int MENU_ITEM_DEBUG      = Menu.FIRST;      //Debug信息
    public static final int MENU_ITEM_ABOUT      = Menu.FIRST + 1;  //关于
    public static final int MENU_ITEM_MODIFYHEAD = Menu.FIRST + 2;  //头像设置
    public static final int CAMERAREQUESTCODE_LOGIN  = 1;
    public static final int CAMERAREQUESTCODE_UPDATE = 2;
    public static final int CAMERAREQUESTCODE_STREAM = 3;
    public static final int SESSION_UNREADCOUNT = 3;
}
