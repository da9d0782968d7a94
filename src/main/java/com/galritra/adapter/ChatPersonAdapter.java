/*
 * Binds the chat-detail member grid through MyBaseAdatper: row inflates new_addperson_item only
 * for a new tile and tags it with a ViewHolder from holderOf, and getView reads that holder back
 * on every bind. How a member tile looks depends on two fields the caller sets, isDelete and room,
 * which getView reads at bind time. The grid shows a change to either only when it rebinds its
 * rows, for example after notifyDataSetChanged.
 */
package com.galritra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.entity.ChatDetailEntity;
import com.galritra.entity.Login;
import com.galritra.entity.Room;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.StringHelper;
import com.galritra.widget.AsyncImageView;

import java.util.List;

/**
 * The member tiles of the chat details: a user (type 0) shows avatar and name, type 1 is the add
 * tile, type 2 the remove tile and type 3 the mute tile. In delete mode the other members' tiles
 * carry a remove mark; in a room the creator's tile carries the owner flag.
 */
public class ChatPersonAdapter extends MyBaseAdatper<ChatDetailEntity> {
	private String roomName;
	private Room room;
	private boolean isDelete = false;

	public ChatPersonAdapter(Context context, List<ChatDetailEntity> list) {
		this(context, list, null);
	}

	public ChatPersonAdapter(Context context, List<ChatDetailEntity> list, String roomName) {
		super(context, list);
		this.roomName = roomName;
	}

	public boolean getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	public void setRoom(Room room) {
		this.room = room;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = row(convertView, parent, R.layout.new_addperson_item);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// Rows are recycled, so every optional view is hidden first and shown again only by the
		// case that needs it; without this a tile could keep the owner flag or remove mark of the
		// member it showed before.
		holder.letterText.setVisibility(View.GONE);
		holder.letterLine.setVisibility(View.GONE);
		holder.flag.setVisibility(View.GONE);
		holder.deleteMark.setVisibility(View.GONE);

		ChatDetailEntity entity = list.get(position);
		switch (entity.mType) {
		case 0:
			Login user = entity.mLogin;
			holder.name.setText(user == null ? "" : ChatNewTabAdapter.displayName(user));
			// The default face is set before the remote address, so a member without userFace does
			// not keep a recycled tile's picture.
			holder.header.setImageResource(R.drawable.avatar_default);
			if (user != null && !StringHelper.isNullOrEmpty(user.userFace)) {
				holder.header.setRemoteImageURL(user.userFace);
			}
			// Compares with the signed-in uid; a member without a uid is never self.
			boolean self = user != null && user.uid != null && user.uid.equals(GalriTraCommon.getUid(context));
			if (room != null && user != null && user.uid != null && user.uid.equals(room.creatorUid)) {
				holder.flag.setVisibility(View.VISIBLE);
			}
			// Your own tile never gets the remove mark, even in delete mode.
			if (isDelete && !self) {
				holder.deleteMark.setImageResource(R.drawable.product_delete_icon);
				holder.deleteMark.setVisibility(View.VISIBLE);
			}
			break;
		case 1:
			holder.name.setText(R.string.add);
			holder.header.setImageResource(R.drawable.icon_plus3);
			break;
		case 2:
			holder.name.setText(R.string.remove);
			holder.header.setImageResource(R.drawable.ic_action_delete);
			break;
		// Any mType other than 0, 1 or 2 lands here, not only 3.
		default:
			holder.name.setText(R.string.forbid_say);
			holder.header.setImageResource(R.drawable.icon_horn);
			break;
		}
		return convertView;
	}

	@Override
	protected Object holderOf(View row) {
		return new ViewHolder(row);
	}

	private static class ViewHolder {
		AsyncImageView header;
		ImageView flag;
		TextView name;
		TextView letterText;
		View letterLine;
		ImageView deleteMark;

		ViewHolder(View view) {
			header = (AsyncImageView) view.findViewById(R.id.headerimage);
			flag = (ImageView) view.findViewById(R.id.contract_item_flag);
			name = (TextView) view.findViewById(R.id.username);
			letterText = (TextView) view.findViewById(R.id.letter_text);
			letterLine = view.findViewById(R.id.letter_line);
			deleteMark = (ImageView) view.findViewById(R.id.checkperson);
		}
	}
}
