package com.galritra.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.entity.Login;
import com.galritra.entity.MessageInfo;
import com.galritra.entity.NotifiyVo;
import com.galritra.entity.Room;
import com.galritra.entity.Session;
import com.galritra.global.FeatureFunction;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.util.StringHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversations of the chat tab: one row per session with its avatar, its name, the last
 * message, its time and the unread count. Personal sessions show their user, room sessions their
 * room, and system sessions (sessionType 1) the notification, match or friend-request entry. The
 * users, rooms and messages come from ReflashChatTabTask, keyed by the session's index.
 */
public class ChatNewTabAdapter extends MyBaseAdatper<Session> {
	/** Message types with their own preview text (see ChatMainAdapter.getItemViewType). */
	private static final int TYPE_TEXT = 3;
	private static final int TYPE_FILE = 6;
	private static final int TYPE_ORDER = 10;
	private static final int TYPE_CARD = 12;

	/**
	 * The system session is left out of the list while no notification is stored
	 * (ReflashChatTabTask reads this once, when it is built).
	 */
	private boolean hideSystemMsg = true;

	private NotifiyVo notifiyVo;
	private SparseArray<Login> users = new SparseArray<Login>();
	private SparseArray<List<Login>> userLists = new SparseArray<List<Login>>();
	private SparseArray<Room> rooms = new SparseArray<Room>();
	private SparseArray<List<MessageInfo>> messageinfos = new SparseArray<List<MessageInfo>>();

	public ChatNewTabAdapter(Context context) {
		super(context);
	}

	public boolean isHideSystemMsg() {
		return hideSystemMsg;
	}

	public void reflashData(List<Session> sessions, NotifiyVo notifiyVo, SparseArray<Login> users,
			SparseArray<List<Login>> userLists, SparseArray<Room> rooms,
			SparseArray<List<MessageInfo>> messageinfos) {
		// a copy: the caller changes its list (e.g. a new room's session) before it asks for a refresh
		this.list = sessions == null ? new ArrayList<Session>() : new ArrayList<Session>(sessions);
		this.notifiyVo = notifiyVo;
		this.users = users;
		this.userLists = userLists;
		this.rooms = rooms;
		this.messageinfos = messageinfos;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = row(convertView, parent, R.layout.notify_item_chat);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		Session session = list.get(position);
		List<MessageInfo> messages = messageinfos.get(position);
		// The messages come oldest first (MessageTable.query gives the newest page in time order).
		MessageInfo last = messages == null || messages.isEmpty() ? null : messages.get(messages.size() - 1);
		long time = session.getSendTime();
		if (time == 0 && last != null) {
			time = last.getSendTime();
		}
		String preview = null;

		if (session.sessionType == 1) {
			holder.header.setImageResource(R.drawable.chat_tab_system);
			if (Session.SYSTEM_SESION_ID.equals(session.getFromId())) {
				holder.username.setText(R.string.notification_nav_title);
				if (notifiyVo != null) {
					preview = notifiyVo.getContent();
					// a headline is stored "|id|Type|Content|url|image" (SystemNotifiy): the row shows its content
					if (preview != null && preview.startsWith("|") && preview.split("\\|").length > 3) preview = preview.split("\\|")[3];
					// a business-circle notice (72) is stored as the server's answer: the row shows its title in the app's
					// language, as NotificationAdapter does (none in another language)
					if (notifiyVo.getType() == 72 && preview != null) {
						String lan = GalriTraCommon.getLanguage();
						try {
							preview = new JSONObject(preview).getJSONObject("data").optString("zh".equals(lan) || "cn".equals(lan) ? "CNTitle"
									: "en".equals(lan) ? "ENTitle" : "ru".equals(lan) ? "RUTitle" : "");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// a review notice (81, 82) is stored as an array: the row shows its title (element 0), as NotificationAdapter does
					if ((notifiyVo.getType() == 81 || notifiyVo.getType() == 82) && preview != null) {
						try {
							preview = new JSONArray(preview).optString(0);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if (time == 0 && notifiyVo.getTime() != null) {
						time = notifiyVo.getTime();
					}
				}
			} else if (Session.SYSTEM_SESION_MATCH.equals(session.getFromId())) {
				holder.username.setText(R.string.new_match);
			} else {
				holder.username.setText(R.string.apply_friend);
			}
		} else if (session.getIsRoom() == 1) {
			Room room = rooms.get(position);
			List<Login> members = userLists.get(position);
			String name = session.getFromId();
			if (room != null) {
				if (!StringHelper.isNullOrEmpty(room.changeName)) {
					name = room.changeName;
				} else if (!StringHelper.isNullOrEmpty(room.showName)) {
					name = room.showName;
				}
			}
			holder.username.setText(members == null ? name : name + "(" + members.size() + ")");
			holder.header.setImageResource(R.drawable.title_group);
		} else {
			Login user = users.get(position);
			holder.username.setText(user == null ? session.getFromId() : displayName(user));
			if (user != null && !StringHelper.isNullOrEmpty(user.userFace)) {
				imageLoader.displayImage(user.userFace, holder.header,
						ImageOptionsBuilder.getInstance().getUserOptions());
			} else {
				holder.header.setImageResource(R.drawable.avatar_default);
			}
		}

		if (preview == null) {
			preview = previewOf(session, last);
		}
		holder.content.setText(EmojiUtil.getExpressionString(context, preview, ChatMainAdapter.EMOJIREX));
		holder.time.setText(time > 0 ? FeatureFunction.getChatTime(time) : "");
		int unread = session.getUnreadNum();
		if (unread > 0) {
			holder.processed.setVisibility(View.VISIBLE);
			holder.processed.setText(unread > 99 ? "99+" : String.valueOf(unread));
		} else {
			holder.processed.setVisibility(View.GONE);
		}
		return convertView;
	}

	private String previewOf(Session session, MessageInfo last) {
		if (last == null) {
			return session.getContent() == null ? "" : session.getContent();
		}
		switch (last.getType()) {
		case TYPE_TEXT:
			return last.getContent() == null ? "" : last.getContent();
		case TYPE_FILE:
			return "[" + context.getString(R.string.file) + "]";
		case TYPE_ORDER:
			return "[" + context.getString(R.string.order) + "]";
		case TYPE_CARD:
			return "[" + context.getString(R.string.card) + "]";
		default:
			return session.getContent() == null ? "" : session.getContent();
		}
	}

	/** The mark name, else first and last name, else the user name. */
	static String displayName(Login user) {
		if (!StringHelper.isNullOrEmpty(user.markName)) {
			return user.markName;
		}
		String first = user.firstName == null ? "" : user.firstName;
		String lastName = user.lastName == null ? "" : user.lastName;
		String full = (first + " " + lastName).trim();
		return full.length() > 0 ? full : user.userName;
	}

	@Override
	protected Object holderOf(View row) {
		return new ViewHolder(row);
	}

	private static class ViewHolder {
		TextView username;
		TextView content;
		TextView time;
		TextView processed;
		ImageView header;

		ViewHolder(View view) {
			username = (TextView) view.findViewById(R.id.username);
			content = (TextView) view.findViewById(R.id.content);
			time = (TextView) view.findViewById(R.id.time);
			processed = (TextView) view.findViewById(R.id.processed);
			header = (ImageView) view.findViewById(R.id.header);
		}
	}
}
