/*
 * Holds shared constants only: broadcast action strings, handler message codes, username-check
 * results and list load modes, with no state or behavior.
 */
package com.galritra;

public class MainActivity {

    /**
     * Action string for the logout broadcast.
     */
    public static final String ACTION_LOGIN_OUT = "com.galritra.o2o.com.galritra.intent.action.ACTION_LOGIN_OUT";

    /**
     * Tab index constant, 0.
     */
    public static final int TAB = 0;

    /**
     * Results of a username check, passed as message codes.
     */
    public static final int CHECKUSERNAME_TRUE = 123456;
    public static final int CHECKUSERNAME_FALSE = 123457;
    public static final int MESSAGE_PRODUCT_DELETE = 8888;

    /**
     * Message codes for loading indicators, progress dialogs, scroll refresh and errors; each
     * value is distinct, so one handler can switch on them.
     */
    public static final int SHOW_LOADINGMORE_INDECATOR = 11105;
    public static final int HIDE_LOADINGMORE_INDECATOR = 11106;
    public static final int SHOW_PROGRESS_DIALOG = 11112;
    public static final int HIDE_PROGRESS_DIALOG = 11113;
    public static final int HIDE_PROGRESS_DIALOG_ONE = 11114;
    public static final int MSG_NETWORK_ERROR = 11306;
    public static final int MSG_TICE_OUT_EXCEPTION = 11307;
    public static final int MSG_LOAD_ERROR = 11818;
    public static final int SHOW_SCROLLREFRESH = 11117;
    public static final int HIDE_SCROLLREFRESH = 11118;


    /**
     * List load modes: first load, refresh and load more.
     */
    public static final int LIST_LOAD_FIRST = 501;
    public static final int LIST_LOAD_REFERSH = 502;
    public static final int LIST_LOAD_MORE = 503;

    // 切换语言APP内部广播接收器的广播Action
    public static final String SWITCH_LANGUAGE_ACTION = "com.galritra.o2o.galritra_switch_language_action";
    // 被管理员踢出时的广播Action
    public static final String BE_KICKED_ACTION = "com.galritra.o2o.galritra_be_kicked_action";
    // 群被管理员删除时的广播Action
    public static final String BE_DELETED_FROOM_ROOMACTION = "com.galritra.o2o.galritra_room_be_deleted_from_room_action";
    // 群主退出时的广播Action
    public static final String ROOM_BE_DELETED_ACTION = "com.galritra.o2o.galritra_room_be_deleted_action";
    // 被迫退出时的广播Action
    public static final String BE_EXIT_ACTION = "com.galritra.o2o.galritra_exit_action";
    // 被邀请人员加入群时的广播Action
    public static final String INVITED_USER_INTO_ROOM_ACTION = "com.galritra.o2o.galritra_invited_user_into_room_action";
    // 更新存储在本地的用户昵称，用户名前显示的是名字
    public static final String REFRESH_ALIAS_ACTION = "com.galritra.o2o.galritra_refresh_alias_action";

}
