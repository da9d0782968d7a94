/*
 * Feeds an expandable contact list where each Group is a header and its Login users are the rows.
 * A group's isCheck flag acts as a hide switch. Clicking the header text toggles the checkbox and
 * isCheck and then calls notifyDataSetChanged, and getChildrenCount reports zero children for any
 * checked group, so its users stop showing. Headers show the team name, or the no_group string for
 * id 0, followed by a user count. Child rows show a display name, signature, avatar and a name
 * colour for system users.
 */
package com.galritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.Group;
import com.galritra.entity.Login;
import com.galritra.widget.AsyncImageView;

import java.util.List;

public class TreeViewAdapter extends BaseExpandableListAdapter {

	private static final String TAG = TreeViewAdapter.class.getSimpleName();
	private List<Group> mGroupList;
	private LayoutInflater mInflater;
	private Context context;



	public TreeViewAdapter(Context ctx, List<Group> groupList) {
		this.mGroupList = groupList;
		this.mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context =ctx;
	}

	/**
	 * Replaces the group list by reference without notifying observers; views change only once
	 * notifyDataSetChanged is called.
	 */
	public void setData(List<Group> data){
		this.mGroupList = data;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
		ChildViewHolder holder;
		// Child views are looked up once per inflated row and reused through the view tag on
		// recycled rows.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.contact_tab_item, null);
			holder = new ChildViewHolder();
			holder.root = (LinearLayout) convertView.findViewById(R.id.layout_root);
			holder.mHeaderImageView = (AsyncImageView) convertView
					.findViewById(R.id.headerimage);
			holder.sign = (TextView) convertView.findViewById(R.id.prompt);
			holder.userName = (TextView) convertView.findViewById(R.id.username);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		//	 groupPosition代表父条目的位置  
		//	 childPosition代表子条目
		if (childPosition<getChildrenCount(groupPosition)) {
			Login user = (Login) getChild(groupPosition, childPosition);
			if(user != null){
				String name = user.userName;
				// A remark name wins. Otherwise first and last name are joined by a space.
				// userName stays when either is null or both are empty.
				if(user.markName != null && !user.markName.equals("")){//查看备注
					name =  user.markName;
				}else if(user.firstName != null && user.lastName != null && !(user.firstName + user.lastName).equals("")){
					name = user.firstName + " " + user.lastName;
				}
				holder.userName.setText(name);
				if (user.userSign == null || user.userSign.equals("")) {
					holder.sign.setText(convertView.getContext().getString(
							R.string.no_set));
				} else {
					holder.sign.setText(user.userSign);
				}
				// Without a face URL the default avatar is set explicitly, which also replaces an
				// image left on a recycled row.
				if(user.userFace!=null){
					holder.mHeaderImageView.setRemoteImageURL(user.userFace);
				}else{
					holder.mHeaderImageView.setImageResource(
							R.drawable.avatar_default);
				}
				// System users, as decided by the shared helper, get red names; both branches set
				// a colour so a recycled row never keeps the previous one.
				if(GalritraCenter.getInstance().helper.isSystemUser(user.userID)){
					holder.userName.setTextColor(context.getResources().getColor(R.color.text_red_color));
				}else{
					holder.userName.setTextColor(context.getResources().getColor(R.color.text_color_dark_gray));
				}
			}
		}
		return convertView;
	}

	class ChildViewHolder {
		AsyncImageView mHeaderImageView;
		TextView userName;
		TextView sign;
		LinearLayout root;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
		 final GroupViewHodler hodler;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.group, null);
			hodler = new GroupViewHodler();
			hodler.textView = (TextView)convertView.findViewById(R.id.text_gruop);
			hodler.isShow = (CheckBox)convertView.findViewById(R.id.checkbox_show);
			// The checkbox state is reloaded from the group on both paths, because a recycled
			// header may have shown a different group.
			hodler.isShow.setChecked(mGroupList.get(groupPosition).isCheck);
			convertView.setTag(hodler);
		}else{
			hodler = (GroupViewHodler)convertView.getTag();
			hodler.isShow = (CheckBox)convertView.findViewById(R.id.checkbox_show);
			hodler.isShow.setChecked(mGroupList.get(groupPosition).isCheck);
		}
		if(getGroupName(groupPosition) != null && !getGroupName(groupPosition).equals("")){
			hodler.textView.setText(getGroupName(groupPosition));
		}else{
			hodler.textView.setText("");
		}
		// Replaces any earlier listener with one that does nothing, so isCheck changes only
		// through the text click below.
		hodler.isShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});
		hodler.textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips the box, copies the new state into the group, then refreshes so that
				// getChildrenCount hides or shows its users.
				hodler.isShow.setChecked(!hodler.isShow.isChecked());
				mGroupList.get(groupPosition).isCheck = hodler.isShow.isChecked();
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupPosition < mGroupList.size() ? mGroupList.get(groupPosition) : null;
	}
	public String getGroupName(int groupPosition){
		if (groupPosition >= mGroupList.size()) {
			return null;
		}
		Group group = mGroupList.get(groupPosition);
		// Example: a group with id 5, teamName "Work" and three users yields "Work(3)"; a null
		// user list counts as 0.
		String count = group.mUserList == null ? "0" : String.valueOf(group.mUserList.size());
		// the group with id 0 holds contacts without a group
		String team = group.id == 0
				? StringsApp.getInstance().getResources().getString(R.string.no_group)
				: group.teamName;
		return team + "(" + count + ")";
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
		// Ids are positions, which shift when the data changes.
		return false;
	}

	class GroupViewHodler{
		TextView textView;
		CheckBox isShow;
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns null for an out-of-range group or child, or for a null or empty user list,
		// instead of throwing; unlike getChildrenCount it ignores isCheck.
		return mGroupList.size()>groupPosition&&mGroupList.get(groupPosition).mUserList != null && mGroupList.get(groupPosition).mUserList.size()!=0 && groupPosition < mGroupList.size()
				&& mGroupList.get(groupPosition).mUserList.size() > childPosition ? mGroupList.get(groupPosition).mUserList.get(childPosition) : null;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int count = 0;
		// Example: an unchecked group with 4 users reports 4; the same group once checked, or a
		// group with a null list, reports 0.
		if(mGroupList.size()>groupPosition&&mGroupList.get(groupPosition).mUserList != null && mGroupList.get(groupPosition).mUserList.size()!=0 && groupPosition < mGroupList.size() &&
				!mGroupList.get(groupPosition).isCheck ){
			count = mGroupList.get(groupPosition).mUserList.size();
		}
		return count;
	}

}
