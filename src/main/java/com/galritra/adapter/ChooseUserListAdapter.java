/*
 * Shows a list of contacts, one row per Login, keeping each inflated row in a map keyed by
 * position instead of recycling convertView. Every getView call rebinds the avatar, the name, the
 * sign text and the selection markers. In selection mode, where mIsShow is true, each row shows a
 * check mark set by the user's isShow flag; otherwise a right arrow shows in its place. The cache
 * of the avatar loader is exposed through getImageBuffer.
 */
package com.galritra.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.entity.Login;
import com.galritra.global.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class ChooseUserListAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private Context mContext;
    private List<Login> mData;
    private ImageLoader mImageLoader;
    /**
     * Starts in selection mode; setIsShow switches modes, and the change shows up as rows are next
     * bound.
     */
    private boolean mIsShow = true;
    /**
     * Maps each position to the row inflated for it; the shown code never removes entries, so a
     * position keeps the same view for the adapter's lifetime.
     */
    HashMap<Integer, View> hashMap;



    public ChooseUserListAdapter(Context context, List<Login> mData) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
        this.mData = mData;
        this.hashMap = new HashMap<Integer, View>();
        mImageLoader = new ImageLoader();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }


    /**
     * Returns the avatar loader's bitmap cache, keyed by string.
     */
    public HashMap<String, Bitmap> getImageBuffer() {
        return mImageLoader.getImageBuffer();
    }

    public void setIsShow(boolean isShow) {
        mIsShow = isShow;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored; a row is reused only when this same position has been inflated
        // before.
        View view = hashMap.get(position);
        ViewHolder holder = null;
        if (view == null) {
            view = mInflater.inflate(R.layout.contact_item, null);
            holder = new ViewHolder();
            holder.mUserNameTextView = (TextView) view.findViewById(R.id.username);
            holder.mTimeTextView = (TextView) view.findViewById(R.id.releasetime);
            holder.mContentTextView = (TextView) view.findViewById(R.id.prompt);
            holder.mGroupNameView = (TextView) view.findViewById(R.id.sortKey);
            holder.mHeaderView = (ImageView) view.findViewById(R.id.headerimage);
            holder.mGroupLayout = (RelativeLayout) view.findViewById(R.id.grouplayout);
            holder.checkMark = view.findViewById(R.id.contact_item_check_mark);
            holder.rightArrow = view.findViewById(R.id.contact_item_right_arrow_mark);
            // Hidden by default; the mode branch below sets the arrow's final visibility on every
            // bind.
            holder.rightArrow.setVisibility(View.GONE);
            view.setTag(holder);
            hashMap.put(position, view);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Login user = mData.get(position);
        // When userFace is null or empty no load starts, and the cached row keeps whatever avatar
        // it showed before.
        if(user.userFace!=null&&!user.userFace.equals("")){
        mImageLoader.getBitmap(mContext, holder.mHeaderView, null, user.userFace, 0, false, true);
        }
        if (mIsShow) {
            holder.rightArrow.setVisibility(View.GONE);
            // INVISIBLE keeps the check mark's space so unchecked rows stay aligned with checked
            // ones, while GONE in the other mode removes it.
            if (user.isShow) {
                holder.checkMark.setVisibility(View.VISIBLE);
            } else {
                holder.checkMark.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.checkMark.setVisibility(View.GONE);
            holder.rightArrow.setVisibility(View.VISIBLE);
        }
        String name = user.userName;
        // Name priority: markName when non-empty, else "first last" when both are set and not both
        // empty, else userName.
        if (user.markName != null && !user.markName.equals(""))
            name = user.markName;
        else if (user.firstName != null && user.lastName != null
                && !(user.firstName + user.lastName).equals(""))
            name = user.firstName + " " + user.lastName;
        // The name test needs only the joined first and last names to be non-empty, so firstName
        // "Ann" with lastName "" shows "Ann " with a trailing space.
        holder.mUserNameTextView.setText(name);
        // A null sign leaves the text that the cached row already had.
        if (user.userSign != null) {
            holder.mContentTextView.setText(user.userSign);
        }
        // The group header is hidden on every row.
        holder.mGroupLayout.setVisibility(View.GONE);

        return view;
    }

    static final class ViewHolder {
        TextView mUserNameTextView;

        TextView mContentTextView;

        TextView mTimeTextView;

        TextView mGroupNameView;

        ImageView mHeaderView;

        RelativeLayout mGroupLayout;

        View checkMark;

        View rightArrow;

        /**
         * Adds up the hash codes of seven of the eight view fields, leaving out rightArrow; equals
         * is not overridden, so holders still compare by identity.
         */
        @Override
        public int hashCode() {
            return mUserNameTextView.hashCode() + mContentTextView.hashCode()
                    + mTimeTextView.hashCode() + mGroupNameView.hashCode()
                    + mHeaderView.hashCode() + mGroupLayout.hashCode()
                    + checkMark.hashCode();
        }
    }

}
