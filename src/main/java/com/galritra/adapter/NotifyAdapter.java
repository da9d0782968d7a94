/*
 * Binds a list of notification records to list rows, choosing the row text, avatar and status
 * label from each record's type and processed value. getView inflates one row per position, keeps
 * it in hashMap with a ViewHolder tag, and rebinds it on every call. Types 1024 to 1027 get fixed
 * titles and texts from string resources. Type 1 shows a system notice, and every other type looks
 * the sender up in the local user table. When the sender is not found and the record is
 * unprocessed, getView sets the record to processed 2 and writes it back through NotifyTable, so
 * binding changes the list item itself.
 */
package com.galritra.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.db.DBHelper;
import com.galritra.db.NotifyTable;
import com.galritra.db.UserTable;
import com.galritra.entity.Login;
import com.galritra.entity.NotifiyVo;
import com.galritra.global.FeatureFunction;
import com.galritra.global.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class NotifyAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private Context mContext;

	private List<NotifiyVo> mData;

	/**
	 * Maps a list position to the row inflated for it; getView adds entries and nothing removes
	 * them, so each position keeps one row for the adapter's lifetime, also across setData.
	 */
	HashMap<Integer, View> hashMap;
	
	/**
	 * Loads sender avatars in getView; its bitmap buffer is exposed through getImageBuffer.
	 */
	private ImageLoader mImageLoader;

	public NotifyAdapter(Context context, List<NotifiyVo> results) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		mData = results;
		hashMap = new HashMap<Integer, View>();
		mImageLoader = new ImageLoader();
	}

	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public HashMap<String, Bitmap> getImageBuffer() {
		return mImageLoader.getImageBuffer();
	}

	/**
	 * Swaps the backing list without notifying; the list view redraws only after
	 * notifyDataSetChanged. Rows already cached in hashMap are reused for the same positions and
	 * rebound from the new list.
	 */
	public void setData(List<NotifiyVo> mData) {
		this.mData = mData;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are cached per position rather than recycled
		View view = hashMap.get(position);
		if (view == null) {
			view = mInflater.inflate(R.layout.notify_item_chat, null);

			holder = new ViewHolder();
			holder.mUserNameView = (TextView) view.findViewById(R.id.username);
			holder.mContentView = (TextView) view.findViewById(R.id.content);
			holder.mTimeView = (TextView) view.findViewById(R.id.time);
			holder.mProcessedView = (TextView) view.findViewById(R.id.processed);
			holder.mImageView = (ImageView) view.findViewById(R.id.header);
			holder.mAvatarBox = view.findViewById(R.id.avatar_box);
			view.setTag(holder);
			hashMap.put(position, view);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		NotifiyVo notify = mData.get(position);
		// Processed 0 marks an unread record and gives a dark gray bold name; any other value
		// gives light gray at normal weight.
		if (notify.getProcessed() != 0) {
			holder.mUserNameView.setTextColor(this.mContext.getResources()
					.getColor(R.color.text_color_light_gray));
			holder.mUserNameView.setTypeface(null, Typeface.NORMAL);
		} else {
			holder.mUserNameView.setTextColor(this.mContext.getResources()
					.getColor(R.color.text_color_dark_gray));
			holder.mUserNameView.setTypeface(null, Typeface.BOLD);
		}
		
		// Each of types 1024 to 1027 hides the avatar and processed label and formats getTime()
		// unscaled; 1025 to 1027 pass getUserId() as the format argument of their text resource.
		if (notify.getType() == 1024) {
			holder.mAvatarBox.setVisibility(View.GONE);
			holder.mUserNameView.setText(mContext
					.getString(R.string.push_wallet_trans_notification_title));
			holder.mContentView.setText(mContext
					.getString(R.string.push_wallet_trans_notification_text));
			holder.mProcessedView.setVisibility(View.GONE);
			holder.mTimeView.setText(FeatureFunction.getChatTime(notify
					.getTime()));
		} else if (notify.getType() == 1025) {
			holder.mAvatarBox.setVisibility(View.GONE);
			holder.mUserNameView.setText(mContext
					.getString(R.string.push_product_up_notification_title));
			holder.mContentView.setText(mContext.getString(
					R.string.push_product_up_notification_text,
					notify.getUserId()));
			holder.mProcessedView.setVisibility(View.GONE);
			holder.mTimeView.setText(FeatureFunction.getChatTime(notify
					.getTime()));
		} else if (notify.getType() == 1026) {
			holder.mAvatarBox.setVisibility(View.GONE);
			holder.mUserNameView.setText(mContext
					.getString(R.string.push_product_down_notification_title));
			holder.mContentView.setText(mContext.getString(
					R.string.push_product_down_notification_text,
					notify.getUserId()));
			holder.mProcessedView.setVisibility(View.GONE);
			holder.mTimeView.setText(FeatureFunction.getChatTime(notify
					.getTime()));
		} else if (notify.getType() == 1027) {
			holder.mAvatarBox.setVisibility(View.GONE);
			holder.mUserNameView
					.setText(mContext
							.getString(R.string.push_product_price_notification_title));
			holder.mContentView.setText(mContext.getString(
					R.string.push_product_price_notification_text,
					notify.getUserId()));
			holder.mProcessedView.setVisibility(View.GONE);
			holder.mTimeView.setText(FeatureFunction.getChatTime(notify
					.getTime()));
		} else{
		    // Starts from a hidden processed label and a visible avatar and content, since the
		    // cached row may still hold settings from an earlier bind.
		    holder.mProcessedView.setVisibility(View.GONE);
		    holder.mAvatarBox.setVisibility(View.VISIBLE);
		    holder.mContentView.setVisibility(View.VISIBLE);
		    // Every type except 1 opens the database and queries the sender by getUserId() on each
		    // bind.
		    if(notify.getType() != 1){
    			DBHelper dbDatabase = DBHelper.getInstance(mContext);
    			SQLiteDatabase db = dbDatabase.getWritableDatabase();
    			UserTable userTable = new UserTable(db);
    			Login userInfo = userTable.query(notify.getUserId());
    			if (userInfo != null) {
    				holder.mUserNameView.setText(userInfo.userName);
    				// The default avatar is set first so that a row with no face URL shows it, and
    				// so does a row whose image has not arrived yet, instead of an earlier
    				// picture.
    				holder.mImageView.setImageResource(R.drawable.avatar_default);
    				if (userInfo.userFace != null
                            && !userInfo.userFace.equals("")) {
                        mImageLoader.getBitmap(mContext, holder.mImageView,
                                null, userInfo.userFace, 0, false, true);
                    }
    			
    				// Only type 2 shows a label: processed 1 shows has_added, 2 shows has_refused,
    				// and other values leave it hidden as set above.
    				if (notify.getType() == 2) {
    					switch (notify.getProcessed()) {
    					case 1:
    						holder.mProcessedView.setVisibility(View.VISIBLE);
    						holder.mProcessedView.setText(mContext
    								.getString(R.string.has_added));
    						break;
    					case 2:
    						holder.mProcessedView.setVisibility(View.VISIBLE);
    						holder.mProcessedView.setText(mContext
    								.getString(R.string.has_refused));
    						break;
    					default:
    						break;
    					}
    				}
    			} else {
    				// The sender is no longer known locally: show the entry as invalid
    				holder.mAvatarBox.setVisibility(View.GONE);
    				holder.mUserNameView.setTypeface(null, Typeface.NORMAL);
    				holder.mUserNameView.setText(mContext
    						.getString(R.string.invalid_data));
    				holder.mContentView.setVisibility(View.GONE);
    				holder.mProcessedView.setVisibility(View.GONE);
    				holder.mTimeView.setText(FeatureFunction.getChatTime(notify
    						.getTime()));
    
    				// Marking the record processed 2 in memory and in NotifyTable means the next
    				// bind of this row draws the name in light gray and does not repeat the
    				// update.
    				if (notify.getProcessed() == 0) {
    					notify.setProcessed(2);
    					NotifyTable notifyTable = new NotifyTable(db);
    					notifyTable.update(notify);
    				}
    			}
		    } else {
		        holder.mUserNameView.setText(mContext.getString(R.string.system_notify));
		        holder.mImageView.setImageResource(R.drawable.system_msg_icon);
		    }

			// Types with no case here, for example 4, keep the empty string as content.
			String notifiyContet = "";
			switch (notify.getType()) {
			case 2:
				notifiyContet = mContext.getString(R.string.apply_friend);
				break;
			case 3:
				notifiyContet = mContext.getString(R.string.view_user_info);
				break;
			case 5:
				notifiyContet = mContext
						.getString(R.string.apply_view_user_info);
				break;
			case 6:
				notifiyContet = mContext.getString(R.string.deleted_by_friend);
				break;
			case 7:
				notifiyContet = mContext.getString(R.string.add_friend_success);
				break;
			case 8:
				notifiyContet = mContext
						.getString(R.string.refused_friend_success);
				break;
			case 1:
				notifiyContet = notify.getContent();
				break;
			}

			// Here getTime() is multiplied by 1000L, so 1,700,000,000 becomes 1,700,000,000,000,
			// unlike the fixed-title branches; this also replaces the time set in the
			// unknown-sender branch.
			holder.mTimeView.setText(FeatureFunction.getChatTime(notify
					.getTime() * 1000L));
			holder.mContentView.setText(notifiyContet);
		}
		return view;
	}

	/**
	 * Holds the row's subviews as the view tag so that rebinding skips findViewById.
	 */
	static final class ViewHolder {
		TextView mUserNameView;
		TextView mContentView;
		TextView mTimeView;
		TextView mProcessedView;
		ImageView mImageView;
		View mAvatarBox;
		
		/**
		 * Sums the hash codes of the five text and image views; mAvatarBox is not included.
		 */
		@Override
        public int hashCode() {
		    int hashCode = mUserNameView.hashCode() + mContentView.hashCode() + mTimeView.hashCode()
		            + mProcessedView.hashCode() + mImageView.hashCode();
		    return hashCode;
        }

	}

}
