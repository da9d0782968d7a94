/*
 * Lists Login users as contact rows with an avatar, a display name and a signature, and hides the
 * group header in every row. getView keeps its own cache in hashMap, holding one inflated view per
 * position, and ignores convertView. Each position is therefore inflated once and then re-bound on
 * every call. Avatars with a URL are loaded through the app's own ImageLoader, and getImageBuffer
 * exposes that loader's bitmap buffer.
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

/**
 * 朋友管理的Adapter
 * 
 */
public class SearchUserListAdapter extends BaseAdapter {

	// 加载数据时，提供数据的mData
	private List<Login> mData;

	// 获取执行环境
	private Context mContext;

	// 转化显示图片
	private ImageLoader mImageLoader;

	// 显示Item的自动布局
	private final LayoutInflater mInflater;
	
	/**
	 * Maps a position to its row view; this class adds an entry the first time a position is shown
	 * and never removes one, so the map grows with the positions displayed.
	 */
	HashMap<Integer, View> hashMap;

	/**
	 * 提供给系统的自定义构造方法
	 * 
	 * @param context
	 *            接口，描述应用程序的环境
	 * @param data
	 *            提供要绑定到视图的数据的列表
	 */
	public SearchUserListAdapter(Context context, List<Login> data) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		mData = data;
		hashMap = new  HashMap<Integer, View>();
		mImageLoader = new ImageLoader();
	}

	/**
	 * 返回Item的长度
	 * 
	 * @return Item的长度
	 */
	@Override
	public int getCount() {
		return mData.size();
	}

	/**
	 * 返回给定索引的数据
	 * 
	 * @param position
	 *            索引的位置
	 * @return Object 该位置的数据
	 */
	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	/**
	 * 返回给定索引中的数值
	 * 
	 * @param position
	 *            索引的位置
	 * @return int 该位置的数值
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 返回缓冲中的图片
	 * 
	 * @return HashMap<String, Bitmap> 返回缓冲中的图片
	 */
	public HashMap<String, Bitmap> getImageBuffer() {
		return mImageLoader.getImageBuffer();
	}

	/**
	 * 返回一个View对象，显示绑定了该View的视图
	 * 
	 * @param position
	 *            索引的位置
	 * @param convertView
	 *            View的代码表示
	 * @param parent
	 *            ViewGroup的代码表示
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not consulted; reuse depends only on this position cache.
		View view = hashMap.get(position);
		ViewHolder holder;
		if (view == null) {
			// 初始化控件
			view = mInflater.inflate(R.layout.contact_item, null);
			holder = new ViewHolder();
			holder.mUserNameTextView = (TextView) view
					.findViewById(R.id.username);
			holder.mTimeTextView = (TextView) view
					.findViewById(R.id.releasetime);
			holder.mContentTextView = (TextView) view.findViewById(R.id.prompt);

			holder.mGroupNameView = (TextView) view.findViewById(R.id.sortKey); // 集团名称
			holder.mHeaderView = (ImageView) view.findViewById(R.id.headerimage); // 头像
			holder.mGroupLayout = (RelativeLayout) view.findViewById(R.id.grouplayout);
			view.setTag(holder);
			hashMap.put(position, view);
		}else {
			holder = (ViewHolder) view.getTag();
		}
		Login user = mData.get(position);
		// A non-empty face URL is loaded into the header view; a null or empty one falls back to
		// the default avatar.
		if (user.userFace != null && !user.userFace.equals("")) {
			mImageLoader.getBitmap(mContext, holder.mHeaderView, null,
					user.userFace, 0, false, true);
		} else {
			holder.mHeaderView.setImageResource(R.drawable.avatar_default);
			holder.mHeaderView.setTag(null); // a picture still loading for this row's previous user is not shown
		}
		// The display name is markName, then "first last", then userName.
		String name = user.userName;
		if (user.markName != null && !user.markName.equals("")) {
			name = user.markName;
		} else if (user.firstName != null && user.lastName != null
				&& !(user.firstName + user.lastName).equals("")) {
			// Example: an empty markName with firstName "Ann" and lastName "Lee" gives "Ann Lee";
			// if either part is null, or both are empty, userName is kept.
			name = user.firstName + " " + user.lastName;
		}
		holder.mUserNameTextView.setText(name);
		holder.mContentTextView.setText(user.userSign);
		
		// The group header is hidden on every row, so the group name view is never filled here.
		holder.mGroupLayout.setVisibility(View.GONE);

		return view;
	}

	// 装载ListView使用的控件
	static final class ViewHolder {
		TextView mUserNameTextView;// 用户名
		TextView mTimeTextView; // 时间
		TextView mContentTextView; // 内容

		@Override
		public int hashCode()
		{
			// Sums the hash codes of all six held views, so every field must be set, as it is for
			// holders built in getView.
			return mUserNameTextView.hashCode() + mContentTextView.hashCode()
					+ mTimeTextView.hashCode() + mGroupNameView.hashCode()
					+ mHeaderView.hashCode() + mGroupLayout.hashCode();
		}
		ImageView mHeaderView; // 头像
		TextView mGroupNameView; // 集团名字
		RelativeLayout mGroupLayout; // Group布局

	}
	

}
