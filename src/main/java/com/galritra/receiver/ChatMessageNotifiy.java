/*
 * Turns an incoming chat message into a system notification. Anything that is not a MessageInfo is
 * ignored. The sender is looked up in the local user table, and preview text is built from the
 * message type. A one-to-one message (isRoom 0) gets a notification keyed by the sender id that
 * opens ChatMainActivity with the sender's record. A room message gets one keyed by the room id
 * that opens that room, unless its sender's uid is the current user's. Sound and vibration are
 * added only when the chat tab is not in front and more than two seconds have passed since the
 * last audible alert.
 */
package com.galritra.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.activity.chat.ChatMainActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.db.DBHelper;
import com.galritra.db.RoomTable;
import com.galritra.db.UserTable;
import com.galritra.entity.Login;
import com.galritra.entity.MessageInfo;
import com.galritra.entity.MessageType;
import com.galritra.entity.Room;
import com.galritra.entity.SNSMessage;
import com.galritra.global.GalriTraCommon;
import com.galritra.service.SnsService;
import com.galritra.util.LogHelper;
import com.galritra.util.StringHelper;

public class ChatMessageNotifiy extends AbstractNotifiy {
    private static final String LOGTAG = "msgNotifiy";
    private Context mContext;
    /**
     * Time in ms of the last alert that was allowed sound or vibration. Its starting value of 0
     * lets the first such alert pass the 2000 ms check. Both branches share it, so a private
     * message and a room message within two seconds of an audible alert stay silent.
     */
    private long sendNotifiyTimeFlag = 0;

    public ChatMessageNotifiy(SnsService context) {
        super(context);
        mContext = context;
    }

    @Override
    public void notifiy(SNSMessage snsMessage) {
        LogHelper.d(LOGTAG, "notify()...");
        if (!(snsMessage instanceof MessageInfo))
            return;
        MessageInfo message = (MessageInfo) snsMessage;
        LogHelper.d(LOGTAG, "notify()...  1");
        getService().getUserInfoVo();
        String fuid = message.getFromId();
        DBHelper dbHelper = DBHelper.getInstance(StringsApp.getInstance());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        UserTable userTable = new UserTable(db);
        // Everything below runs only for a non-null userVo, so a sender missing from the local
        // user table raises no notification.
        Login userVo = userTable.query(fuid);
        // Types the switch does not list leave this null. Text messages use their content as is,
        // and every other listed type uses a bracketed localized label.
        String msg = null;
        if (userVo != null) {
            switch (message.type) {
                case MessageType.ORDER:
                    msg = "  < " + mContext.getString(R.string.order) + " > ";
                    break;
                case MessageType.PICTURE:
                    msg = "  < " + mContext.getString(R.string.get_picture) + " > ";
                    break;
                case MessageType.VOICE:
                    msg = "  < " + mContext.getString(R.string.get_voice) + " > ";
                    break;
                case MessageType.MAP:
                    msg = "  < " + mContext.getString(R.string.get_location) + " > ";
                    break;
                case MessageType.PRODUCT:
                    msg = "  < " + mContext.getString(R.string.product) + " > ";
                    break;
                case MessageType.ID_CARD:
                    msg = "  < " + mContext.getString(R.string.card) + " > ";
                    break;
                case MessageType.TIME_ZONE_NOTICE:
                    msg = "  < " + mContext.getString(R.string.time_zome_notice_1) + " > ";
                    break;
                case MessageType.SYSTEM_SEND_OUT:
                    msg = "  < " + mContext.getString(R.string.system_msg) + " > ";
                    break;
                case MessageType.TEXT:
                    String str_msg=message.getContent();
                	// A room rename arrives as text starting with this marker. The marker is
                	// stripped and the localized rename prefix put in front, so the marker
                	// followed by a new name reads as that prefix plus the name.
                	if(str_msg.startsWith("System_massages_change_room_name"))
                	{
                		str_msg=mContext.getString(R.string.change_room_name_to)+str_msg.replace("System_massages_change_room_name", "");
                	}
                    msg = str_msg;
                    break;
                case MessageType.File:
                    msg = "  < " + mContext.getString(R.string.file) + " > ";
                    break;
                case MessageType.PRODUCT_NEW:
                    msg = "  < " + mContext.getString(R.string.product) + " > ";
                    break;
                case MessageType.IMG_TEXT:
                    msg = "  < " + mContext.getString(R.string.textimg) + " > ";
                    break;
                default:
                    break;
            }
            // isRoom 0 marks a one-to-one message, and any other value is handled as a room
            // message.
            if (message.isRoom == 0) {
                Log.e(LOGTAG, "NotifyStart");
                Intent messageintent = new Intent(mContext, ChatMainActivity.class);
                messageintent.putExtra(ChatMainActivity.INTENT_EXTRA_FRPM_NOTIFICATION, true);
                // The sender's Login record goes to the activity as an extra, which the language
                // only allows for a Parcelable or Serializable type.
                messageintent.putExtra("data", userVo);
                messageintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The current time cast to int gives each PendingIntent its own request code. Only
                // the low 32 bits survive the cast, so the value can be negative.
                int requestID = (int) System.currentTimeMillis();
                PendingIntent pendingintent = PendingIntent.getActivity(mContext, requestID, messageintent,
                        PendingIntent.FLAG_ONE_SHOT);
                NotificationManager notificationManager = (NotificationManager) mContext
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder nbuilder = new NotificationCompat.Builder(mContext);
                nbuilder.setContentIntent(pendingintent).setSmallIcon(R.drawable.small_logo)
                        .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.noti_logo))
                        .setWhen(System.currentTimeMillis()).setAutoCancel(true);
                nbuilder.setContentTitle(userVo.userName).setContentText(msg);
                Notification notification = nbuilder.build();
                // Lights are always requested, while sound and vibration are OR-ed into defaults
                // below only when the alert may be audible.
                notification.defaults |= Notification.DEFAULT_LIGHTS;
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                // 自动清除,当点击消息时
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.when = System.currentTimeMillis();
                Boolean isPlayVoice = true;
                String cxtName = StringsApp.getInstance().getCurrentActivityName();
                Log.e("isPlayVoice1", "   cxtName " + cxtName);
                // The alert stays silent only when the screen is on, the app is in the foreground
                // and the current activity is com.galritra.ChatsTab.
                if (GalritraCenter.getInstance().helper.isScreenOn() && cxtName.equals("com.galritra.ChatsTab")
                        && StringsApp.getInstance().isRunningForeground()) {
                    isPlayVoice = false;
                }
                Log.e("isPlayVoice 2", "   StringsApp.getInstance().isRunningForeground() "
                        + StringsApp.getInstance().isRunningForeground());
                Log.e("isPlayVoice 3", "   isScreenOn " + GalritraCenter.getInstance().helper.isScreenOn());
                // Example: an audible alert at t=10000 sets the flag to 10000. A message at
                // t=11500 gives 1500, not over 2000, so it stays silent. One at t=12100 may sound
                // again. Setting index 0 gates sound and index 1 gates vibration.
                if ((System.currentTimeMillis() - sendNotifiyTimeFlag) > 2000 && isPlayVoice) {
                    if (GalritraCenter.getInstance().sharedHelper.getSoundSetting(mContext, 0)) {
                        notification.defaults |=Notification.DEFAULT_SOUND;
                    }
                    if (GalritraCenter.getInstance().sharedHelper.getSoundSetting(mContext, 1)) {
                        notification.defaults |=Notification.DEFAULT_VIBRATE;
                    }
                    // The flag moves only on this audible path, so silent notifications do not
                    // extend the quiet window.
                    sendNotifiyTimeFlag = System.currentTimeMillis();
                }
                // Using the sender id's hash as the notification id makes a newer message from the
                // same sender replace the earlier notification instead of adding another.
                notificationManager.notify(message.getFromId().hashCode(), notification);
                Log.e(LOGTAG, "NotifyEnd");
            } else if (!userVo.uid.equals(GalriTraCommon.getUid(mContext))) {
                // For room messages the to-id is the room name. It is used for the local room
                // lookup and passed to the activity as the room extra.
                String roomName = message.getToId();
                Intent messageintent = new Intent(mContext, ChatMainActivity.class);
                RoomTable table = new RoomTable(db);
                Room room = table.query(roomName);
                // The title falls back to the generic group-chat string when the room is not
                // stored locally or its changeName is null or empty.
                String roomChangeName = mContext.getString(R.string.chat_group);
                if (room != null && !StringHelper.isNullOrEmpty(room.changeName)) {
                    roomChangeName = room.changeName;
                }
                // isOwner stays 0 when the room is not found locally.
                int isOwner = 0;
                if (room != null) {
                    isOwner = room.isOwner;
                }
                messageintent.putExtra("room", roomName);
                messageintent.putExtra("isOwner", isOwner);
                messageintent.putExtra("isRoom", 1);
                int requestID = (int) System.currentTimeMillis();
                // FLAG_UPDATE_CURRENT here, unlike FLAG_ONE_SHOT in the private branch, but the
                // time-based request code still keeps each PendingIntent separate.
                PendingIntent pendingintent = PendingIntent.getActivity(mContext, requestID, messageintent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationManager notificationManager = (NotificationManager) mContext
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder nbuilder = new NotificationCompat.Builder(mContext);
                nbuilder.setContentIntent(pendingintent).setSmallIcon(R.drawable.small_logo)
                        .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.noti_logo))
                        .setWhen(System.currentTimeMillis()).setAutoCancel(true);
                // The title is the room's display name, and the body puts the sender's name before
                // the preview, as in name + " : " + preview.
                nbuilder.setContentTitle(roomChangeName).setContentText(userVo.userName + " : " + msg);
                Notification notification = nbuilder.build();
                notification.defaults |= Notification.DEFAULT_LIGHTS;
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                // 自动清除,当点击消息时
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.when = System.currentTimeMillis();
                Boolean isPlayVoice = true;
                String cxtName = StringsApp.getInstance().getCurrentActivityName();
                Log.e("isPlayVoice1", "   cxtName " + cxtName);
                if (GalritraCenter.getInstance().helper.isScreenOn() && cxtName.equals("com.galritra.ChatsTab")
                        && StringsApp.getInstance().isRunningForeground()) {
                    isPlayVoice = false;
                }
                Log.e("isPlayVoice 2", "   StringsApp.getInstance().isRunningForeground() "
                        + StringsApp.getInstance().isRunningForeground());
                Log.e("isPlayVoice 3", "   isScreenOn " + GalritraCenter.getInstance().helper.isScreenOn());
                // Same 2000 ms gate as the private branch, using the shared flag.
                if ((System.currentTimeMillis() - sendNotifiyTimeFlag) > 2000 && isPlayVoice) {
                    if (GalritraCenter.getInstance().sharedHelper.getSoundSetting(mContext, 0)) {
                        notification.defaults |=Notification.DEFAULT_SOUND;
                    }
                    if (GalritraCenter.getInstance().sharedHelper.getSoundSetting(mContext, 1)) {
                        notification.defaults |=Notification.DEFAULT_VIBRATE;
                    }
                    sendNotifiyTimeFlag = System.currentTimeMillis();
                }
                // Keyed by the room id's hash, so all messages in one room update a single
                // notification.
                notificationManager.notify(message.getToId().hashCode(), notification);
            }
        }
    }

}
