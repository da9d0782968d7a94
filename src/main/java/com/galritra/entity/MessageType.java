/*
 * Defines the integer codes that tag chat messages by kind, plus nested holders for finer codes:
 * pass-through sub-types, a talk sub-type and custom system-message types. It also has a helper
 * that makes a time-based id string. The constants are compile-time ints, so callers compare a
 * received type or sub-type field against them directly. Codes are unique only within one group:
 * 201 is both TIME_ZONE_NOTICE here and SYSTEM_OPEN_TRANSLATION in System_Msg_type, so a value
 * means something only together with the field it was read from.
 */
package com.galritra.entity;

public final class MessageType {
    //文本消息
    public static final int TEXT = 3;
    //图片消息
    public static final int PICTURE = 1;
    //语音消息
    public static final int VOICE = 2;
    //地图消息
    public static final int MAP = 4;
    //产品消息
    public static final int PRODUCT = 5;
    //文件消息
    public static final int File = 6;
    //自定义系统界面
    public static final int SYSTEM = 7;
    public static final int SYSTEM_SEND_OUT = 8;
    //新产品模版
    public static final int PRODUCT_NEW = 9;
    //订单
    public static final int ORDER = 10;
    //快捷消息消息
    public static final int QUICK = 11;
    public static final int ID_CARD = 12;

    //投票
    public static final int VOTE = 13;
    //翻译时差通知
    public static final int TIME_ZONE_NOTICE = 201;

    //tutk
    public static final int VIDEO = 101;
    /**
     * The video signalling codes run from 101 to 106 and do not overlap the message codes 1 to 15,
     * 201 or 300 used in this class.
     */
    public static final int VIDEO_REQUEST = 102;
    public static final int VIDEO_ACCEPT = 103;
    public static final int VIDEO_REJECT = 104;
    public static final int VIDEO_CANCLE = 105;
    public static final int VIDEO_ACCOUNT_ONLINE = 106;
    
    public static final int HIOSELL_TALK = 300;
    
    public static final int IMG_TEXT = 14;//翻译译聊聊图文消息
    
    public static final int RECALL = 15;
    
    /**
     * Returns the current epoch time in milliseconds as decimal text, so a clock reading of 42 ms
     * gives "42". Two calls in the same millisecond yield the same string.
     */
    public static String timeUid(){
    	return System.currentTimeMillis()+""+"";
    }
    /**
     * Sub-type codes for pass-through messages restart at 1, so they collide with top-level codes
     * and must be read from a sub-type field, not the main type.
     */
    public static class Sub_type{
    	//透传消息sub_type
        //聊天界面移除邀请句
        public static final int REMOVE_TRANSLATION_CHAT = 4;
        //单聊邀请翻译的消息
        public static final int INVITE_TRANSLATION_CHAT_FOR_SINGLE_MSG = 3;
        //产品邀请翻译的消息
        public static final int INVITE_TRANSLATION_PRODUCT_CHAT = 2;
        //翻译聊天中为您邀请翻译的消息
        public static final int INVITE_TRANSLATION_TRANSLATION = 1;
    	//创建翻译聊天群
        public static final int MSG_CREATE_ROOM = 6;
        //新加入人到活动聊天群
        public static final int MSG_AFTER_JOIN_EVENT_GROUP = 5;
        //修改聊天群名称
        public static final int MSG_CHANGE_ROOM_NAME= 7;
        //邀请好友加群通知
        public static final int MSG_INVITE_ROOM = 8;
        //好友被踢出群通知
        public static final int MSG_REMOVE_FROM_ROOM = 9;
        //聊天群新建投票
        public static final int MSG_VOTE = 10;
        
    }
    
    public static class HIOSELL_TALK_SUB{
    	//资料不全提醒
    	public static final int TO_FILL_INFO = 1;
    	
    }

    /**
     * Custom system-message codes are grouped by hundreds: 2xx toggle translation or real-profile
     * display, 3xx change the translator, and 4xx report a failed translator request.
     */
    public static class System_Msg_type {
        //自定义系统消息的type
        //开启翻译
        public static final int SYSTEM_OPEN_TRANSLATION = 201;
        //取消翻译
        public static final int SYSTEM_CLOSE_TRANSLATION = 202;
        //开启展示真实资料
        public static final int SYSTEM_OPEN_SHOW_USRNAE = 203;
        //关闭展示真实资料
        public static final int SYSTEM_CLOSE_SHOW_USRNAE = 204;

        //邀请翻译
        public static final int SYSTEM_INVITE_TRANSLATOR = 301;
        //移除翻译
        public static final int SYSTEM_REMOVE_TRANSLATOR = 302;
      //拒绝翻译
        public static final int SYSTEM_REJECT_TRANSLATOR= 303;

        //请求翻译者邀请失败的Msg
        //您选中的客户暂时没有充足的时间给您做翻译，请您另选其他客户邀请其成为翻译
        //没有开通翻译
        public static final int SYSTEM_NOT_FRIEND = 401;
        //已选用家长翻译
        public static final int SYSTEM_HAVE_PARERENT = 451;

    }

}
