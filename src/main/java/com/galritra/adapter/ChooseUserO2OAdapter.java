/*
 * Binds an expandable list in which each group holds users to pick from. Each group header has a
 * checkbox, and each child row shows an avatar, a display name, a signature and a selection-state
 * icon. The group list is the single shared model. getChildrenCount reports zero children for any
 * group whose isCheck flag is set. Tapping a header's title flips that flag and calls
 * notifyDataSetChanged, so the list redraws with that group's rows hidden or shown again. setData
 * swaps the list without notifying, so the caller must refresh the view afterwards.
 */
package com.galritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.Group;
import com.galritra.entity.Login;
import com.galritra.widget.AsyncImageView;

import java.util.List;

public class ChooseUserO2OAdapter extends BaseExpandableListAdapter {
    private static final String TAG = ChooseUserO2OAdapter.class.getSimpleName();
    public static final int PaddingLeft = 40;
    public static final int ItemHeight = 58;
    private int myPaddingLeft = 10;
    private List<Group> mGroupList;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * The inflater is taken from the context once here and reused by both view factories below.
     */
    public ChooseUserO2OAdapter(Context context, List<Group> grouplist){
        mGroupList = grouplist;
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    public void setData(List<Group> mData){
        mGroupList = mData;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (mGroupList.size() > groupPosition &&
                mGroupList.get(groupPosition).mUserList != null &&
                mGroupList.get(groupPosition).mUserList.size() != 0) {
            if (groupPosition < mGroupList.size() &&
                    mGroupList.get(groupPosition).mUserList.size() > childPosition)
                return mGroupList.get(groupPosition).mUserList.get(childPosition);
            else
                return null;
        } else {
            return null;
        }
    }



    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, matching hasStableIds returning false below.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;

        // The list recycles row views. A new view is inflated and its subviews are cached in a
        // holder only the first time; later calls reuse the holder from the view's tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.contact_item_choose_user, null);
            holder = new ChildViewHolder();
            holder.root = (LinearLayout) convertView.findViewById(R.id.layout_root);
            holder.mHeaderImageView = (AsyncImageView) convertView.findViewById(R.id.headerimage);
            holder.sign = (TextView) convertView.findViewById(R.id.prompt);
            holder.userName = (TextView) convertView.findViewById(R.id.username);
            holder.right_arrow = (ImageView) convertView.findViewById(R.id.contact_item_right_arrow_mark);
            holder.img_isShow = (ImageView) convertView.findViewById(R.id.contact_item_check_mark);
            holder.line = convertView.findViewById(R.id.bottom_line);
            // The arrow is hidden once at inflation, and nothing shows it again, so recycled rows
            // keep it hidden.
            holder.right_arrow.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        if (childPosition < getChildrenCount(groupPosition)) {  //因为每组下面的子视图不一样，所以，为了避免IndexOutOfBoundsException这里需要判断一下
            Login user = (Login) getChild(groupPosition, childPosition);
            if (user != null) {
                // A non-empty markName is used first, then first and last name joined by a space,
                // then userName. For markName "", firstName "Ann" and lastName "Lee", the row
                // shows "Ann Lee". If both names are empty, the joined text is empty and userName
                // stays. If either name is null, the pair is skipped entirely.
                String name = user.userName;

                if (user.markName != null &&
                        !user.markName.equals("")) {
                    name = user.markName;
                } else if (user.firstName != null && user.lastName != null &&
                        !(user.firstName + user.lastName).equals("")) {
                    name = user.firstName + " " + user.lastName;
                }
                holder.userName.setText(name);
                // A null or empty signature falls back to the no_set string, so a recycled row
                // never keeps the previous user's text.
                if (user.userSign != null &&
                        !user.userSign.equals("")) {
                    holder.sign.setText(user.userSign);
                } else {
                    holder.sign.setText(context.getString(R.string.no_set));
                }

                // full picture address
                if (user.userFace != null) {
                    holder.mHeaderImageView.setRemoteImageURL(user.userFace);
                    // The badge shows only when authstatus is 2 and the helper does not report the
                    // user as a system user. Both branches set it explicitly, so a recycled view
                    // drops a badge left from an earlier user.
                    if (user.authstatus == 2
                            && !GalritraCenter.getInstance().helper.isSystemUser(user.userID)) {
                        holder.mHeaderImageView.setShowRZ(true);
                    } else {
                        holder.mHeaderImageView.setShowRZ(false);
                    }
                } else {
                    holder.mHeaderImageView.setImageResource(R.drawable.avatar_default);
                    if (user.authstatus == 2
                            && !GalritraCenter.getInstance().helper.isSystemUser(user.userID)) {
                        holder.mHeaderImageView.setShowRZ(true);
                    } else {
                        holder.mHeaderImageView.setShowRZ(false);
                    }
                }

                // The three states are checked in order. isInGroup gives icon_q1 even when isShow
                // is also true, then isShow gives icon_q2, and otherwise the row gets icon_q3.
                holder.img_isShow.setVisibility(View.VISIBLE);
                holder.img_isShow.setBackgroundResource(R.drawable.alp_bg);
                if (user.isInGroup) {
                    holder.img_isShow.setImageResource(R.drawable.icon_q1);
                } else if (user.isShow) {
                    holder.img_isShow.setImageResource(R.drawable.icon_q2);
                } else {
                    holder.img_isShow.setImageResource(R.drawable.icon_q3);
                }
            }
            // The bottom divider is drawn for every row except the last one of the group. In a
            // group of 3 children, rows 0 and 1 show it and row 2 hides it.
            if (childPosition != getChildrenCount(groupPosition) - 1) {
                holder.line.setVisibility(View.VISIBLE);
            } else {
                holder.line.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns the size of the group's user list. It returns zero when the index is out of
        // range, the list is null or empty, or the group's isCheck flag is set. That zero is what
        // collapses a toggled group.
        if (mGroupList.size() > groupPosition &&
                mGroupList.get(groupPosition).mUserList != null &&
                mGroupList.get(groupPosition).mUserList.size() != 0) {
            if (groupPosition < mGroupList.size() && !mGroupList.get(groupPosition).isCheck)
                return mGroupList.get(groupPosition).mUserList.size();
            else
                return 0;
        } else {
            return 0;
        }

    }

    @Override
    public Object getGroup(int groupPosition) {
        // An out-of-range position yields null rather than throwing.
        return groupPosition < mGroupList.size() ? mGroupList.get(groupPosition) : null;
    }

    /**
     * The title is null when the position is out of range, the no_group string for a group whose
     * id is 0, and otherwise the group's teamName.
     */
    public String getGroupName(int groupPosition) {
        return groupPosition < mGroupList.size() ?
                mGroupList.get(groupPosition).id == 0 ?
                        context.getString(R.string.no_group) : mGroupList.get(groupPosition).teamName  : null;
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
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // Declared final so the click listener created below can reach the same holder.
        final GroupViewHodler hodler;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.group_choose_user, null);
            hodler = new GroupViewHodler();
            hodler.textView = (TextView) convertView.findViewById(R.id.text_gruop);
            hodler.isShow = (CheckBox) convertView.findViewById(R.id.checkbox_show);
            // The checkbox is reset from the model on every bind, for new and recycled views
            // alike, because a recycled header may still show another group's state.
            hodler.isShow.setChecked(mGroupList.get(groupPosition).isCheck);
            convertView.setTag(hodler);

        } else {
            hodler = (GroupViewHodler) convertView.getTag();
            hodler.isShow = (CheckBox) convertView.findViewById(R.id.checkbox_show);
            hodler.isShow.setChecked(mGroupList.get(groupPosition).isCheck);
        }
        // A null or empty name shows as an empty title.
        if (getGroupName(groupPosition) != null &&
                !getGroupName(groupPosition).equals("")) {
            hodler.textView.setText(getGroupName(groupPosition));
        } else {
            hodler.textView.setText("");
        }
        hodler.isShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        // Tapping the title flips the checkbox and copies the new state into the group's isCheck.
        // It then notifies the list, so getChildrenCount is read again and the group's rows
        // disappear or come back. The listener is replaced on each bind, so it always targets the
        // current groupPosition.
        hodler.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hodler.isShow.setChecked(!hodler.isShow.isChecked());
                mGroupList.get(groupPosition).isCheck = hodler.isShow.isChecked();
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be selected.
        return true;
    }

    /**
     * Caches the child row's subviews so recycled rows skip findViewById.
     */
    class ChildViewHolder {
        AsyncImageView mHeaderImageView;
        TextView sign;
        TextView userName;
        ImageView img_isShow;
        ImageView right_arrow;
        LinearLayout root;
        View line;
    }

    /**
     * Caches the header's checkbox and title view.
     */
    class GroupViewHodler {
        CheckBox isShow;
        TextView textView;

    }
}
