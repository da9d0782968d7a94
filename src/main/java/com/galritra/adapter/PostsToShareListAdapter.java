/*
 * Drives an expandable list for choosing users to share a post with. Each group holds a user list,
 * and each child row shows a display name, a signature, an avatar with an optional verification
 * badge and a three-state mark. Group rows only inflate a header whose link opens the invitation
 * web page with a posts flag. Child lookups and counts return null or zero for out-of-range or
 * empty groups, and a group with isCheck set reports no children. Ids are plain positions, which
 * is why hasStableIds returns false.
 */
package com.galritra.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.web.InvitationFriendWebActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.Group;
import com.galritra.entity.Login;
import com.galritra.widget.AsyncImageView;

import java.util.List;

public class PostsToShareListAdapter extends BaseExpandableListAdapter {

    private static final String TAG = PostsToShareListAdapter.class.getSimpleName();
    public static final int PaddingLeft = 40;
    public static final int ItemHeight = 58;
    private Context context;

    private List<Group> mGroupList;
    private int myPaddingLeft = 10;
    private LayoutInflater mInflater;

    public PostsToShareListAdapter(Context context, List<Group> data) {
        this.mGroupList = data;
        this.context = context;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only swaps the list; nothing is redrawn until the caller triggers notifyDataSetChanged.
     */
    public void setData(List<Group> data) {
        mGroupList = data;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;
        // Views are looked up once per inflated row and cached as the row's tag, so recycled rows
        // reuse them; the arrow is hidden only here, at inflation.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.contact_item_choose_user,
                    null);
            holder = new ChildViewHolder();
            holder.root = (LinearLayout) convertView.findViewById(R.id.layout_root);
            holder.mHeaderImageView = (AsyncImageView) convertView.findViewById(R.id.headerimage);
            holder.sign = (TextView) convertView.findViewById(R.id.prompt);
            holder.userName = (TextView) convertView.findViewById(R.id.username);
            holder.right_arrow = (ImageView) convertView.findViewById(R.id.contact_item_right_arrow_mark);
            holder.img_isShow = (ImageView) convertView.findViewById(R.id.contact_item_check_mark);
            holder.line = convertView.findViewById(R.id.bottom_line);
            holder.right_arrow.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // Positions past the current child count, for example after the list shrinks, leave the
        // row with its old contents.
        if (childPosition < this.getChildrenCount(groupPosition)) {
            Login user = (Login) getChild(groupPosition, childPosition);
            if (user != null) {
                String name = user.userName;
                // Name order is a non-empty markName, then first and last name joined by a space
                // when both are set and not both empty, then userName.
                if (user.markName != null && !user.markName.equals(""))
                    name = user.markName;
                else {
                    if (user.firstName != null && user.lastName != null && !(user.firstName + user.lastName).equals(""))
                        name = user.firstName + " " + user.lastName;
                }
                holder.userName.setText(name);

                if (user.userSign != null && !user.userSign.equals("")) {
                    holder.sign.setText(user.userSign);
                } else {
                    // A null or empty signature shows the not-set string instead.
                    holder.sign.setText(context.getString(R.string.no_set));
                }
                // Without a face URL the default avatar is shown; in both branches the badge
                // appears only when authstatus is 2 and the helper does not report a system user.
                if (user.userFace != null) {
                    holder.mHeaderImageView.setRemoteImageURL(user.userFace);
                    if (user.authstatus == 2 && !GalritraCenter.getInstance().helper.isSystemUser(user.userID)) {
                        holder.mHeaderImageView.setShowRZ(true);
                    } else {
                        holder.mHeaderImageView.setShowRZ(false);
                    }
                } else {
                    holder.mHeaderImageView.setImageResource(R.drawable.avatar_default);
                    if (user.authstatus == 2 && !GalritraCenter.getInstance().helper.isSystemUser(user.userID)) {
                        holder.mHeaderImageView.setShowRZ(true);
                    } else {
                        holder.mHeaderImageView.setShowRZ(false);
                    }
                }
                holder.img_isShow.setVisibility(View.VISIBLE);
                holder.img_isShow.setBackgroundResource(R.drawable.alp_bg);
                // Mark priority: a user already in the group gets icon_q1, otherwise isShow picks
                // icon_q2 over icon_q3.
                if (user.isInGroup) {
                    holder.img_isShow.setImageResource(R.drawable.icon_q1);
                } else {
                    if (user.isShow) {
                        holder.img_isShow.setImageResource(R.drawable.icon_q2);
                    } else {
                        holder.img_isShow.setImageResource(R.drawable.icon_q3);
                    }
                }
            }
            // The bottom divider is hidden on the last child; with 4 children, positions 0 to 2
            // show it and position 3 does not.
            if (childPosition != (this.getChildrenCount(groupPosition) - 1)) {
                holder.line.setVisibility(View.VISIBLE);
            } else {
                holder.line.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {

        // The header and its click listener are set up only on inflation; a recycled view is
        // returned as is, and no group data is bound to it.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.posts_share_choose_user,
                    null);
            TextView pts_sns = (TextView) convertView.findViewById(R.id.poststoshare_sns);
            pts_sns.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Opens the invitation web page with the boolean extra posts set to true.
                    Intent intent = new Intent(context, InvitationFriendWebActivity.class);
                    intent.putExtra("posts", true);
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // An index at or past the list size gives null.
        if (groupPosition < mGroupList.size()) {
            return mGroupList.get(groupPosition);
        } else
            return null;
    }

    public String getGroupName(int groupPosition) {
        if (groupPosition < mGroupList.size()) {
            // A group with id 0 is named with the no-group string, and other groups use their
            // teamName.
            return mGroupList.get(groupPosition).id == 0 ? context.getString(R.string.no_group) : mGroupList.get(groupPosition).teamName;
        } else {
            return null;
        }
    }

    @Override
    public int getGroupCount() {
        return mGroupList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null when the group index is out of range, the group's user list is null or
        // empty, or the child index is past the end of that list.
        if ((mGroupList.size() > groupPosition)
                && (mGroupList.get(groupPosition).mUserList != null)
                && (mGroupList.get(groupPosition).mUserList.size() != 0)
                && (groupPosition < mGroupList.size())) {
            if (mGroupList.get(groupPosition).mUserList.size() > childPosition) {
                return mGroupList.get(groupPosition).mUserList.get(childPosition);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group flagged isCheck reports zero children, so a group of 5 users with isCheck set
        // shows none; otherwise the count is its user list size.
        if ((mGroupList.size() > groupPosition)
                && (mGroupList.get(groupPosition).mUserList != null)
                && (mGroupList.get(groupPosition).mUserList.size() != 0)
                && (groupPosition < mGroupList.size())
                && (!mGroupList.get(groupPosition).isCheck)) {
            return mGroupList.get(groupPosition).mUserList.size();
        } else {
            return 0;
        }

    }

    /**
     * Holds the views of one child row and is stored as that row's tag.
     */
    class ChildViewHolder {
        AsyncImageView mHeaderImageView;
        TextView sign;
        TextView userName;
        ImageView right_arrow;
        ImageView img_isShow;
        View line;
        LinearLayout root;
    }

    class GroupViewHodler {
        TextView textView;
        CheckBox isShow;
    }
}
