/*
 * Describes the chat message table and serialises access to it: each instance method is
 * synchronized and forwards to a matching DbOperation routine with the database given to the
 * constructor. The schema holds sender, receiver, logged-in user, session, content, timing, status
 * and translation columns under a four-part primary key. Its create and drop statements are built
 * once via SqlHelper and cached. A static TableObservable is shared by all instances, so code in
 * this package can flag a change for every registered observer.
 */
package com.galritra.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galritra.entity.MessageInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

public class MessageTable {

	/**
	 * table name
	 */
	public static final String TABLE_NAME = "MessageTable";
	
	public static final String PRIMARY_KEY_TYPE = "primary key(";
	
	/**
	 * column name 消息发送者的id
	 */
	public static final String COLUMN_FROM_UID = "fromId";

	/**
	 * 消息接收者的id
	 */
	public static final String COLUMN_TO_ID = "toId";
	
	/**
	 * 登陆用户的id
	 */
	public static final String COLUMN_LOGIN_ID = "loginId";
	
	/**
	 * 会话ID
	 */
	public static final String COLUMN_SESSION_ID = "sessionId";
	
	/**
	 * 消息的具体内容
	 */
	public static final String COLUMN_CONTENT = "content";

	
	public static final String COLUMN_PULL_TIME = "pullTime";
	
	public static final String COLUMN_SEND_TIME = "sendTime";
	
	public static final String COLUMN_VOICE_TIME = "voiceTime";
	
	/**
	 * 消息是否已读
	 */
	public static final String COLUMN_READ_STATE = "readState";
	
	/**
	 * 消息的发送状态
	 */
	public static final String COLUMN_SEND_STATE = "sendState";
	
	public static final String COLUMN_TYPE = "type";
	
	public static final String COLOMN_IS_ROOM="isRoom";
	
	public static final String COLUMN_RAW_PACKET_ID="rawPacketId";
	
	/**
	 * This column and the translation, voice-text and language columns below are added to existing
	 * installs by DBHelper's version 5, 8 and 9 upgrade steps, and are included in the create
	 * statement for new installs.
	 */
	public static final String COLOMN_IS_TRANSLAT="istranslat";
	
	/**
	 * 翻译的内容
	 */
	public static final String COLUMN_CONTENT_TRANS = "content_trans";
	
	public static final String COLOMN_VOICE_TEXT="voice_text";
	
	public static final String COLOMN_VOICE_TEXT_TRANS="voice_text_trans";
	
	public static final String COLOMN_LANGUAGE="lan";

	public static final String COLUMN_TEXT_TYPE = "text";
	public static final String COLUMN_INTEGER_TYPE = "integer";

	/**
	 * 更新观察者的类型，刷新用户界面的状态(发送/接收)
	 */
	public static final int UPDATA_TYPE_SEND_STATUS = 8001;
	/**
	 * 更新观察者的类型，刷新用户界面的状态(已读)
	 */
	public static final int UPDATA_TYPE_READ_STATUS = 8002;
	
	/**
	 * Static, so every MessageTable instance and every caller registers with the same observer
	 * list.
	 */
	public static final TableObservable tableObservable = new TableObservable();
	/**
	 * 数据库表操作的被观察者
	 */
	public static class TableObservable extends Observable{
	      /**
	       * setChanged is protected in Observable, so this package-private wrapper is how classes
	       * in com.galritra.db mark a change. notifyObservers does nothing unless the changed flag is
	       * set, and it clears the flag after notifying.
	       */
	      void setObservableChanged(){
	          setChanged();
	      }
	  }
	/**
	 * the cached sql strings for creating and deleting this table
	 */
	private static String mSQLCreateWeiboInfoTable = null;
	private static String mSQLDeleteWeiboInfoTable = null;

	private SQLiteDatabase mDBStore;

	public MessageTable(SQLiteDatabase sqlLiteDatabase) {
		mDBStore = sqlLiteDatabase;
	}

	public static String getCreateTableSQLString() {
		if (mSQLCreateWeiboInfoTable == null) {
			HashMap<String, String> columnNameAndType = new HashMap<String, String>();
			columnNameAndType.put(COLUMN_FROM_UID, COLUMN_TEXT_TYPE);
			columnNameAndType.put(COLUMN_TO_ID, COLUMN_TEXT_TYPE);
			columnNameAndType.put(COLUMN_LOGIN_ID, COLUMN_TEXT_TYPE);
			columnNameAndType.put(COLUMN_SESSION_ID, COLUMN_TEXT_TYPE);
			columnNameAndType.put(COLUMN_CONTENT, COLUMN_TEXT_TYPE);
			columnNameAndType.put(COLUMN_PULL_TIME, COLUMN_INTEGER_TYPE);
			columnNameAndType.put(COLUMN_SEND_TIME, COLUMN_INTEGER_TYPE);
			columnNameAndType.put(COLUMN_VOICE_TIME, COLUMN_INTEGER_TYPE);
			columnNameAndType.put(COLUMN_READ_STATE, COLUMN_INTEGER_TYPE);
			columnNameAndType.put(COLUMN_SEND_STATE, COLUMN_INTEGER_TYPE);
			columnNameAndType.put(COLUMN_TYPE, COLUMN_TEXT_TYPE);
			columnNameAndType.put(COLUMN_RAW_PACKET_ID, COLUMN_TEXT_TYPE);
			columnNameAndType.put(COLOMN_IS_ROOM, COLUMN_INTEGER_TYPE);
			columnNameAndType.put(COLOMN_IS_TRANSLAT, COLUMN_INTEGER_TYPE);
			columnNameAndType.put(COLUMN_CONTENT_TRANS, COLUMN_TEXT_TYPE);
			columnNameAndType.put(COLOMN_VOICE_TEXT, COLUMN_TEXT_TYPE);
			columnNameAndType.put(COLOMN_VOICE_TEXT_TRANS, COLUMN_TEXT_TYPE);
			columnNameAndType.put(COLOMN_LANGUAGE, COLUMN_TEXT_TYPE);
			// A message is identified by sender, receiver, logged-in user and sendTime together,
			// so two rows matching on all four collide. The loop and closing step yield "primary
			// key(fromId,toId,loginId,sendTime)".
			String[] primaryKeys = { COLUMN_FROM_UID, COLUMN_TO_ID,COLUMN_LOGIN_ID,COLUMN_SEND_TIME};
			final StringBuilder sb = new StringBuilder("");
			sb.append(PRIMARY_KEY_TYPE);
			for (int i = 0; i < primaryKeys.length - 1; i++) {
				sb.append(primaryKeys[i]).append(",");
			}
			sb.append(primaryKeys[primaryKeys.length - 1]).append(")");
			mSQLCreateWeiboInfoTable = SqlHelper.formCreateTableSqlString(TABLE_NAME, columnNameAndType,
					sb.toString());
		}
		return mSQLCreateWeiboInfoTable;
	}

	public static String getDeleteTableSQLString() {
		if (mSQLDeleteWeiboInfoTable == null) {
			mSQLDeleteWeiboInfoTable = SqlHelper.formDeleteTableSqlString(TABLE_NAME);
		}
		return mSQLDeleteWeiboInfoTable;
	}

	

	/**
	 * The lock is this instance's monitor, so calls are serialised only among callers sharing one
	 * MessageTable object.
	 */
	public synchronized void insert(List<MessageInfo> messages) {
		DbOperation.insert_MessageTable(messages, mDBStore);
	}
	
	public synchronized void insert(MessageInfo message) {
		DbOperation.insert_MessageTable(message, mDBStore);
	}

	public synchronized void delete(MessageInfo message) {
		DbOperation.delete_MessageTable(message, mDBStore);
	}

	/**
	 * Deletes by receiver id plus the isRoom flag and returns DbOperation's success result. The
	 * flag is an int, matching the integer isRoom column.
	 */
	public synchronized boolean delete(String toId, int isRoom) {
		return DbOperation.delete_MessageTable(toId,isRoom, mDBStore);
	}
	
	/**
	 * This method and each updata method below forward to their own DbOperation routine and pass
	 * back its boolean result unchanged.
	 */
	public synchronized boolean update(MessageInfo message,int statusType) {
		return DbOperation.update_MessageTable(message,statusType, mDBStore);
	}

	public synchronized boolean updataSendStatus(MessageInfo message) {
		return DbOperation.updataSendStatus_MessageTable(message, mDBStore);
	}
	
	public synchronized boolean updataReadStatus(MessageInfo message) {
		return DbOperation.updataReadStatus_MessageTable(message, mDBStore);
	}
	
	public synchronized boolean updataContent(MessageInfo message) {
		return DbOperation.updataContent_MessageTable(message, mDBStore);
	}
	
	public synchronized boolean updataContent_translat(MessageInfo message) {
		return DbOperation.updataContent_tranlate_MessageTable(message, mDBStore);
	}
	
	public synchronized boolean updataVoice_trans(MessageInfo message) {
		return DbOperation.updataVoice_trans_MessageTable(message, mDBStore);
	}
	
	public synchronized boolean updataIstranslat(MessageInfo message) {
		return DbOperation.updataIstranlate_MessageTable(message, mDBStore);
	}
	
	/**
	 * 分页查询
	 * @param toId
	 * @param page
	 * @return
	 */
	public synchronized List<MessageInfo> query(String toId,int page,int isRoom){
		return DbOperation.query_MessageTable(toId,page,isRoom, mDBStore);
	}
	
	/**
	 * Takes the same four values that form the primary key and returns DbOperation's boolean. The
	 * three-argument overload below returns a MessageInfo instead.
	 */
	public synchronized boolean query(String fromId, String toId,String loginID, long sendTime){
		return DbOperation.query_MessageTable(fromId, toId,loginID, sendTime, mDBStore);
	}
	
	public synchronized MessageInfo query(String fromId, String toId,String loginID){
		return DbOperation.query_MessageTable(fromId, toId,loginID, mDBStore);
	}
	
	/**
	 * 查询最后一条收到的消息
	 * @return
	 */
	public synchronized MessageInfo queryLastReceve(){
		MessageInfo messageInfo=DbOperation.queryLastReceve_MessageTable(mDBStore);
		// Logs sendTime only when a row came back; a null result is returned as is, so callers
		// must handle null.
		if(messageInfo!=null){
			Log.d("queryLastReceve", ""+messageInfo.getSendTime());
		}
		return messageInfo;
	}
	
	public synchronized Map<String,Long> queryLastReceveRooms(){
		return DbOperation.queryLastReceveRooms_MessageTable(mDBStore);
	}
	
	/**
	 * Returns a list because rawPacketId is not part of the primary key, so several stored rows
	 * may share one value.
	 */
	public synchronized List<MessageInfo> queryByRawPacketId(String rawPacketId){
		return DbOperation.queryByRawPacketId_MessageTable(rawPacketId, mDBStore);
	}
	
	
	/**
	 * Moves data from one receiver id to another through DbOperation, under the same instance
	 * lock, so it does not interleave with other calls on this object.
	 */
	public synchronized void copyMsg(String toid_old, String toid_new){
		DbOperation.copyMsg_MessageTable(toid_old,toid_new,mDBStore);
	}
	
}
