/*
 * Invites a translator, looked up by user name, into a chat and, once that translator accepts,
 * either adds them to an existing product room or creates a new group room with other_user. The
 * constructor registers mReceiver right away. doInBackground then resolves the translator into
 * choosenTranslator and sends the invitation notice. Everything else runs from broadcasts. An
 * accept from that same translator runs doChoice, which either inserts the translator into
 * productRoomId or broadcasts a create-room request. The create-success broadcast then renames the
 * new room, adds the session, notifies the members and opens the chat. choosenTranslator and
 * roomname are shared between these callbacks and are only valid once the earlier step has set
 * them.
 */
package com.galritra.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.activity.chat.ChatMainActivity;
import com.galritra.db.DBHelper;
import com.galritra.db.MessageTable;
import com.galritra.db.RoomTable;
import com.galritra.db.SessionTable;
import com.galritra.entity.Login;
import com.galritra.entity.LoginResult;
import com.galritra.entity.MessageInfo;
import com.galritra.entity.NotifiyVo;
import com.galritra.entity.GalriTraState;
import com.galritra.entity.Room;
import com.galritra.entity.Session;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.StringHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseTranslatorTask extends AsyncTask<Object, Object, Object> {

    private Boolean iscopy = true;
    /**
     * When true (and not a product chat), a new group room is created for other_user and the
     * translator; doInBackground otherwise looks up productRoomId as an existing room.
     */
    private boolean isCreatRoom;
    private boolean isProductChat;
    private Login other_user;
    private MessageInfo msg;

    /**
     * 产品聊天室中传入聊天室名，其他不传
     */
    private String productRoomId;
    /**
     * Set in doChoice to the current millisecond time when a room is created; read later by the
     * create-success branch and ChaneRoomNameTask, and null before that.
     */
    private String roomname;
    private String Trans_username;
    private Context mcontext;
    private SQLiteDatabase db;
    private SendMsgHelper sendMsgHelper;
    /**
     * Filled by doInBackground. The receiver compares accept and reject notices against its uid,
     * so notices about other translators are ignored.
     */
    private Login choosenTranslator;

    /**
     * @param mcontext
     * @param Trans_username 应该邀请的翻译师的用户名
     * @param isCreatRoom
     * @param isProductChat
     * @param other_user
     * @param msg            从消息列表进入需要把消息拿过来
     * @param productRoomId
     * @param isCopy         是否复制之前的信息
     */
    public ChooseTranslatorTask(Context mcontext, String Trans_username, boolean isCreatRoom, boolean isProductChat, Login other_user, MessageInfo msg, String productRoomId, boolean isCopy) {
        this.isCreatRoom = isCreatRoom;
        this.isProductChat = isProductChat;
        this.other_user = other_user;
        this.msg = msg;
        this.iscopy = isCopy;
        this.mcontext = mcontext;
        this.productRoomId = productRoomId;
        this.Trans_username = Trans_username;
        sendMsgHelper = new SendMsgHelper(mcontext);
        // Used only for the room lookup in doInBackground; initSession and the copy step open
        // their own handles.
        db = DBHelper.getInstance(mcontext).getWritableDatabase();

        // The receiver is listening before execute runs. Each path that ends the flow unregisters
        // it, and a second unregister on the same receiver would throw IllegalArgumentException.
        initRegister();
    }

    @Override
    protected Object doInBackground(Object... arg0) {
        try {
            LoginResult re = GalriTraCommon.getGalriTraInfo().searchName(Trans_username);
            // Code 0 in the returned state means the user name was found and mLogin holds that
            // user.
            if (re != null && re.mState.code == 0) {
                choosenTranslator = re.mLogin;
                // A new room sends notice 93 carrying other_user's name. Joining an existing room
                // sends notice 91 carrying the room's changeName, or an empty string when the room
                // or its changeName is missing.
                if (isCreatRoom) {
                    // 根据用户名发送信息给翻译师，进行新建聊天室
                    GalriTraCommon.getGalriTraInfo().sendNotice(choosenTranslator.uid, other_user.userName, 93);
                } else {
                    // 在已有聊天室中寻找新翻译师
                    RoomTable roomTable = new RoomTable(db);
                    Room room = roomTable.query(productRoomId);
                    String roomname = "";
                    if (room != null) {
                        if (!StringHelper.isNullOrEmpty(room.changeName)) {
                            roomname = room.changeName;
                        }
                    }
                    // 根据用户名发送消息给翻译师，房间中加入翻译师
                    GalriTraCommon.getGalriTraInfo().sendNotice(choosenTranslator.uid, roomname, 91);
                }
            } else {
                // An unknown translator ends the flow, so no accept or create broadcast will be
                // handled.
                mcontext.unregisterReceiver(mReceiver);
            }
        } catch (GalriTraException e) {
            e.printStackTrace();
            mcontext.unregisterReceiver(mReceiver);
        }
        return null;
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reached after doChoice's create request succeeded, so roomname holds the new group's
            // name.
            if (intent.getAction().equals("com.galritra.o2o.galritra_create_muc_success_action")) {
                // 创建房间成功之后修改房间名
                ChaneRoomNameTask changRoomNameTask = new ChaneRoomNameTask();
                // The rename runs as its own task, in parallel with the session and messaging work
                // below.
                changRoomNameTask.execute();
                // Runs off the main thread because it does database and network work. It adds the
                // session, sends notice 95 to the translator, posts a subtype 2 message naming the
                // inviter and the translator, opens the chat as owner, then copies the earlier
                // messages.
                new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        iscopy = true;
                        // 加入到会话列表
                        initSession(roomname);
                        try {
                            // 通知翻译师进入聊天室
                            GalriTraCommon.getGalriTraInfo().sendNotice(choosenTranslator.uid, roomname, 95);
                        } catch (GalriTraException e) {
                            e.printStackTrace();
                        }
                        // 给房间里的人发消息
                        JSONObject jsObject = new JSONObject();
                        try {
                            jsObject.put("subtype", 2);
                            jsObject.put("uname", GalriTraCommon.getLoginResult(mcontext).userName);
                            String tname = "";
                            // The full name is used only when both parts are non-empty; with
                            // firstName "Ana" and an empty lastName, tname falls back to userName.
                            if (StringHelper.isNullOrEmpty(choosenTranslator.firstName) || StringHelper.isNullOrEmpty(choosenTranslator.lastName)) {
                                tname = choosenTranslator.userName;
                            } else {
                                tname = choosenTranslator.firstName + " " + choosenTranslator.lastName;
                            }
                            jsObject.put("tname", tname);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        Intent chatIntent = new Intent(mcontext, ChatMainActivity.class);
                        chatIntent.putExtra("room", roomname);
                        chatIntent.putExtra("isRoom", 1);
                        chatIntent.putExtra("isOwner", 1);
                        // Required because the activity is started from a context that need not be
                        // an Activity.
                        chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        sendMsgHelper.sendOutSystemMessage(jsObject.toString(), roomname, 1);
                        mcontext.startActivity(chatIntent);
                        if (iscopy) {// 复制之前的消息到新聊天室
                            SQLiteDatabase db = DBHelper.getInstance(StringsApp.getInstance()).getWritableDatabase();
                            MessageTable messageTable = new MessageTable(db);
                            // Copies the one-to-one messages with other_user.uid into the new
                            // room; the subtype 1 message with toid then tells members where they
                            // came from.
                            messageTable.copyMsg(other_user.uid, roomname);
                            // 通知房间中的人消息已移动
                            JSONObject toIdJson = new JSONObject();
                            try {
                                toIdJson.put("subtype", 1);
                                toIdJson.put("toid", other_user.uid);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            sendMsgHelper.sendOutSystemMessage(toIdJson.toString(), roomname, 1);
                        }

                        return null;
                    }
                }.execute();
                // Unregistered on the main thread just after the tasks start, so this task hears
                // no further broadcasts.
                mcontext.unregisterReceiver(mReceiver);
            } else if (intent.getAction().equals("com.galritra.o2o.galritra_action_create_failed")) {
                mcontext.unregisterReceiver(mReceiver);
            } else if (intent.getAction().equals("translator_accept_quest")) {
                // 当收到翻译师同意消息后
                NotifiyVo notifiyVo = (NotifiyVo) intent.getSerializableExtra("translator_accept_quest");
                if (notifiyVo != null) {
                    if (notifiyVo.getUser() != null) {
                        // 进行翻译师加房间和跳转的步骤
                        if (choosenTranslator != null && notifiyVo.getUser().uid.equals(choosenTranslator.uid)) {
                            new AsyncTask<Object, Object, Object>() {
                                @Override
                                protected Object doInBackground(Object... params) {
                                    doChoice();
                                    return null;
                                }
                            }.execute();
                        }
                    }
                }
            } else if (intent.getAction().equals("translator_reject_quest")) {
                // 提示翻译拒绝
                NotifiyVo rejectVo = (NotifiyVo) intent.getSerializableExtra("translator_reject_quest");
                // Ignores rejects that arrive before the lookup finished or that come from a
                // different translator.
                if (choosenTranslator == null || rejectVo == null || rejectVo.getUser() == null || !choosenTranslator.uid.equals(rejectVo.getUser().uid)) {
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("tname", choosenTranslator.userName);
                // The rejection message (303, with the translator's name) goes to the product room
                // or, when a room was being created, to the one-to-one chat with other_user; in
                // other cases nothing is posted.
                if (isProductChat) {
                    sendMsgHelper.sendSystemMsg(productRoomId, 1, 303, params);
                } else if (isCreatRoom) {
                    sendMsgHelper.sendSystemMsg(other_user.uid, 0, 303, params);
                }

                // The context passed to onReceive is used both to refresh the chat list and to
                // unregister this receiver.
                context.sendBroadcast(new Intent("com.galritra.o2o.com_galritra_chat_refresh_adapter"));
                context.unregisterReceiver(mReceiver);
            }
        }
    };

    private void initRegister() {
        // These four actions are create success, create failure, translator accept and translator
        // reject.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.galritra.o2o.galritra_create_muc_success_action");
        myIntentFilter.addAction("com.galritra.o2o.galritra_action_create_failed");
        myIntentFilter.addAction("translator_accept_quest");
        myIntentFilter.addAction("translator_reject_quest");
        // 注册广播
        mcontext.registerReceiver(mReceiver, myIntentFilter);
    }

    /**
     * 用来选择使用新建聊天室还是已有聊天室添加翻译师
     */
    private void doChoice() {
        try {
            if (choosenTranslator != null) {
                if (isProductChat) {
                    // On state code 0, it reloads the room data, announces the translator,
                    // refreshes the chat list, adds the session and sends notice 96.
                    GalriTraState state = GalriTraCommon.getGalriTraInfo().InsertRoomUserForProduct(productRoomId, choosenTranslator.uid, "3");
                    if (state != null && state.code == 0) {
                        GetRoomProductTask getRoomProductTask = new GetRoomProductTask(mcontext, productRoomId);
                        getRoomProductTask.execute();

                        // 给房间里的人发消息,告诉别人这个人的存在
                        JSONObject jsObject = new JSONObject();
                        try {
                            jsObject.put("subtype", 2);
                            jsObject.put("uname", GalriTraCommon.getLoginResult(mcontext).userName);
                            String tname = "";
                            if (StringHelper.isNullOrEmpty(choosenTranslator.firstName) || StringHelper.isNullOrEmpty(choosenTranslator.lastName)) {
                                tname = choosenTranslator.userName;
                            } else {
                                tname = choosenTranslator.firstName + " " + choosenTranslator.lastName;
                            }
                            jsObject.put("tname", tname);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        // 通知房间中的人新人的存在
                        sendMsgHelper.sendOutSystemMessage(jsObject.toString(), productRoomId, 1);

                        //可能被添加，需要刷会话列表
                        mcontext.sendBroadcast(new Intent("com.galritra.o2o.com_galritra_chat_refresh_adapter"));
                        //添加翻译师到会话列表
                        initSession(productRoomId);

                        // 根据用户名发送消息给翻译师，有客人加入房间
                        try {
                            GalriTraCommon.getGalriTraInfo().sendNotice(choosenTranslator.uid, productRoomId, 96);
                        } catch (GalriTraException e) {
                            e.printStackTrace();
                        }
                    }
                    // A product-chat flow ends here whether or not the insert succeeded, while the
                    // new-room flow keeps listening for the create result.
                    mcontext.unregisterReceiver(mReceiver);
                } else {
                    if (isCreatRoom) {
                        // 创建聊天室广播
                        Intent intent = new Intent("com.galritra.o2o.create_galritra_muc_action");
                        // 没有聊天室名字的直接用毫秒时间表示
                        roomname = String.valueOf(System.currentTimeMillis());
                        // The millisecond timestamp becomes the room name, and the create-success
                        // branch and the rename task reuse it.
                        intent.putExtra("groupname", roomname);
                        List<Login> userlist = new ArrayList<Login>();
                        // 只将这两个人添加到群聊中
                        userlist.add(other_user);
                        userlist.add(choosenTranslator);
                        intent.putExtra("userlist", (Serializable) userlist);
                        mcontext.sendBroadcast(intent);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while choosing ends the flow and stops listening.
            mcontext.unregisterReceiver(mReceiver);
        }

    }

    /**
     * 加入到会话列表，已存在则重置翻译状态
     */
    private void initSession(String mRoomName) {
        // A missing session is created only for a non-empty room name, with send time 0 and
        // istranslation 0; an existing one just has istranslation reset to 0.
        SQLiteDatabase db = DBHelper.getInstance(StringsApp.getInstance()).getWritableDatabase();
        SessionTable sessionTable = new SessionTable(db);
        Session session = sessionTable.queryRoom(mRoomName);
        if (session == null) {
            if (!StringHelper.isNullOrEmpty(mRoomName)) {
                session = new Session();
                session.setFromId(mRoomName);
                session.setSendTime(0L);
                session.setLoginId(GalriTraCommon.getUid(StringsApp.getInstance()));
                session.setIsRoom(1);
                session.setIstranslation(0);
                sessionTable.insert(session);
            }
        } else {
            session.setIstranslation(0);
            sessionTable.update_istranslation(session);
        }
    }

    class ChaneRoomNameTask extends AsyncTask<Object, Object, LoginResult> {
        String roomChangName;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected LoginResult doInBackground(Object... arg0) {
            // Builds the name as "(" + translation label + ")" + own user name + "," + other user
            // name; for users u1 and u2 that is "(label)u1,u2".
            roomChangName = "(" + mcontext.getString(R.string.translation) + ")" + GalriTraCommon.getLoginResult(mcontext).userName + "," + other_user.userName;
            LoginResult result = null;
            try {
                result = GalriTraCommon.getGalriTraInfo().updateRoomInfo(roomname, roomChangName);
            } catch (GalriTraException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(LoginResult result) {
            // Only after a successful rename is the room's data fetched again, this time with the
            // translator's uid.
            if (result != null) {
                if (result.mState.code == 0) {
                    GetRoomProductTask getRoomProductTask = new GetRoomProductTask(mcontext, roomname, choosenTranslator.uid);
                    getRoomProductTask.execute();
                }
            }

        }
    }

}
