/*
 * Prepares everything the chat tab list needs in doInBackground and hands it to the adapter in one
 * call. doInBackground copies the caller's session list and, when there are no stored notices, can
 * hide the system session. For each remaining session it looks up the chat partner, or the room
 * and its members, plus the session's messages. Each result goes into a SparseArray keyed by the
 * session's index in the copied list. onPostExecute removes the hidden session from the caller's
 * list and refreshes the adapter with the copy and those arrays.
 */
package com.galritra.action;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.galritra.adapter.ChatNewTabAdapter;
import com.galritra.db.DBHelper;
import com.galritra.db.MessageTable;
import com.galritra.db.NotifyTable;
import com.galritra.db.RoomTable;
import com.galritra.db.UserTable;
import com.galritra.entity.Login;
import com.galritra.entity.MessageInfo;
import com.galritra.entity.NotifiyVo;
import com.galritra.entity.Room;
import com.galritra.entity.Session;
import com.galritra.global.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 刷新聊天页面UI
 */
public class ReflashChatTabTask extends AsyncTask<List<Session>,Integer,Boolean> {
    private List<Session> data;
    private NotifiyVo notifiyVo = new NotifiyVo();
    private SparseArray<Login> users = new SparseArray<>();
    private SparseArray<List<Login>> userLists = new SparseArray<>();
    private SparseArray<Room> rooms = new SparseArray<>();
    private SparseArray<List<MessageInfo>> messageinfos = new SparseArray<>();
    private ChatNewTabAdapter adapter;
    private Context context;
    private UserTable userTable;
    private RoomTable roomTable;
    private MessageTable messageTable;
    private boolean IsHideSystemMsg = false;//系统消息，是否隐藏标识
    private boolean hasNotify = false;
    private List<Session> callerList;
    private Session hiddenSession;

    /**
     * 刷新聊天页面UI
     * @param adapter
     * @param context
     */
    public ReflashChatTabTask(ChatNewTabAdapter adapter,Context context) {
        this.adapter = adapter;
        this.context = context;
        // Read once here, so a later change to the adapter's setting affects only tasks created
        // after it.
        this.IsHideSystemMsg = adapter.isHideSystemMsg();
    }

    @Override
    protected Boolean doInBackground(List<Session>... arg0) {
        data = new ArrayList<Session>(arg0[0]); // the rows as read: the caller's list is read again meanwhile
        SQLiteDatabase dbDatabase = DBHelper.getInstance(context).getWritableDatabase();
        NotifyTable notifyTable = new NotifyTable(DBHelper.getInstance(context)
                .getReadableDatabase());
        notifiyVo = notifyTable.queryLast();
        List<NotifiyVo> notifiys = notifyTable.query();
        // True only when the notice table returns a non-empty list; null and empty both give
        // false.
        hasNotify = (notifiys == null)? false : (notifiys.size() == 0)? false : true;
        userTable = new UserTable(dbDatabase);
        roomTable = new RoomTable(dbDatabase);
        messageTable = new MessageTable(dbDatabase);
        users.clear();
        userLists.clear();
        rooms.clear();
        messageinfos.clear();
        if (IsHideSystemMsg && !(hasNotify)) {
            Session systemSession = null;
            for (Session session : data){
                // Matches session type 1 with the literal from id "sesion_id". There is no break,
                // so the last match is the one hidden.
                if (session.sessionType == 1 && session.getFromId().equals("sesion_id")){
                    systemSession = session;
                }
            }
            if (systemSession != null && data.contains(systemSession)) {
                // This removes the session from the caller's own list too (its clicks read it): a stored notice has it read again (ChatTabFragment).
                data.remove(systemSession);
                callerList = arg0[0];
                hiddenSession = systemSession;
            }
        }

        // Indices refer to the copy after any removal. With [system, B, C] and the system session
        // hidden, B is key 0 and C is key 1, matching the list the adapter receives.
        for (int i = 0; i < data.size(); i++) {
            Session se = data.get(i);
            //处理非系统消息
            if (se.sessionType == 0) {
                // 处理个人消息
                if (se.getIsRoom() == 0) {
                    Login user = userTable.query(se.getFromId());
                    users.put(i, user);
                } else {
                    List<Login> userlist = userTable.queryList(se.getFromId());
                    userLists.put(i, userlist);

                    Room room = roomTable.query(se.getFromId());
                    rooms.put(i, room);
                }
            }

            // Messages are loaded for every session, system ones included, while user and room
            // lookups are made only for sessionType 0.
            List<MessageInfo> messageInfo = messageTable.query(se.getFromId(), 0, se.getIsRoom());
            messageinfos.put(i, messageInfo);
        }

        // Always true, so onPostExecute always refreshes the adapter.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (callerList != null && hiddenSession != null) {
            callerList.remove(hiddenSession);
        }
        if (aBoolean){
            adapter.reflashData(data,notifiyVo,users,userLists,rooms,messageinfos);
        }
    }
}
