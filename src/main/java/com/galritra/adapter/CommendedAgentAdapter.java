/*
 * Lists recommended agents as avatar bubbles. It keeps one built view per position in a map
 * instead of using the convertView the list supplies. Type 2 entries show a name and avatar and
 * are drawn highlighted when marked default. Type 1 entries show only the scan-to-add icon.
 * getView also records the default entry's position for getLastSelectedAgent.
 */
package com.galritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.entity.CommendedAgent;
import com.galritra.widget.AsyncImageView;

import java.util.HashMap;
import java.util.List;

public class CommendedAgentAdapter extends BaseAdapter {
	private List<CommendedAgent> mData;
	private Context mContext;
	private final LayoutInflater mInflater;
	/**
	 * Stays -1 until getView has drawn an entry whose isDefault is true.
	 */
	private int mSelectedAgent = -1;
    /**
     * Maps a position to its view. No code in this class removes entries, so each position keeps
     * returning the first view built for it.
     */
    HashMap<Integer,View> hashMap;
	public CommendedAgentAdapter(Context context, List<CommendedAgent> lists) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		mData = lists;
        hashMap = new HashMap<>();
	}

	public int getCount() {
		return mData.size();
	}

	public CommendedAgent getItem(int position) {
		// A negative or past-the-end position gives null instead of throwing.
		return position < 0 || position >= mData.size() ? null : mData.get(position);
	}

	public int getLastSelectedAgent() {
		return mSelectedAgent;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder;

        // A position's view is inflated once and then returned from the map on later calls.
        View currentView = hashMap.get(position);
        if(currentView == null){
            currentView = mInflater.inflate(R.layout.commended_agent_item, null);
            viewHolder = new ViewHolder();
            viewHolder.mUserNameTextView = (TextView)currentView.findViewById(R.id.agent_true_name);
            viewHolder.mHeaderView = (AsyncImageView)currentView.findViewById(R.id.agent_avatar);
            viewHolder.mAgentContainer = (FrameLayout)currentView.findViewById(R.id.agent_container);
            currentView.setTag(viewHolder);
            hashMap.put(position, currentView);
        }else{
            viewHolder = (ViewHolder)currentView.getTag();
        }

        if (mData.get(position) != null &&
            mData.get(position).mCommendedAgentType == 2) {
            viewHolder.mUserNameTextView.setVisibility(View.VISIBLE);
            viewHolder.mUserNameTextView.setText(mData.get(position).agentTrueName);
            // A null or empty face URL leaves whatever image the view already shows.
            if (mData.get(position).agentFace != null && !mData.get(position).agentFace.equals("")) {
                viewHolder.mHeaderView.setRemoteImageURL(mData.get(position).agentFace);
            }
            if (mData.get(position).isDefault) {
                // This value is only updated while drawing. With two default entries it holds
                // whichever was drawn last.
                mSelectedAgent = position;
                viewHolder.mAgentContainer.setBackgroundResource(R.drawable.circle_blue_ring_white_p);
                viewHolder.mUserNameTextView.setTextColor(this.mContext.getResources().getColor(R.color.black));
            } else {
                viewHolder.mAgentContainer.setBackgroundResource(R.drawable.circle_blue_ring_white);
                viewHolder.mUserNameTextView.setTextColor(this.mContext.getResources().getColor(R.color.gray));
            }
        }
        // Type 1 hides the name with INVISIBLE, which keeps its space in the layout, and replaces
        // the avatar with the scan icon.
        if (mData.get(position) != null &&
            mData.get(position).mCommendedAgentType == 1) {
            viewHolder.mUserNameTextView.setVisibility(View.INVISIBLE);
            viewHolder.mHeaderView.setImageResource(R.drawable.contact_add_by_scan_icon_state);
        }

		return currentView;
	}

	final class ViewHolder {
		TextView mUserNameTextView;
		AsyncImageView mHeaderView;
		FrameLayout mAgentContainer;
	}
}
