/*
 * Lists every third-level category as a group with its fourth-level categories as children. Each
 * row's marker is enabled when the category, its group or the whole branch is selected. setLv2Id
 * fills the groups from all of listLv3 and redraws. The overridden notifyDataSetChanged first runs
 * setCheckAll, which sets isCheckAll when the first group's parent or grandparent is in
 * showCgList; the row views then read that flag. The level-three to level-four map is built
 * through listAll from each child's ParentID. setShowCgList and setChcekAllBtn must be called
 * before the first redraw with groups present.
 */
package com.galritra.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.entity.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryLv34NewAdapter extends BaseExpandableListAdapter {

	/**
	 * 所有的三级Category实体List
	 */
	private List<Category> listLv3;
	/**
	 * 当前显示的Group Category实体List
	 */
	private List<Category> lv3ShowList;

	/**
	 * 所有的Category实体Map,key是Category的typeId
	 */
	private SparseArray<Category> listAll;

	/**
	 * 所有的四级Category实体List
	 */
	private List<Category> listLv4;
	/**
	 * key为Lv3 value为Lv4链表的Map
	 */
	private Map<Category, List<Category>> lv4ShowMap;

	private Context context;

	public CategoryLv34NewAdapter(Context context,
			SparseArray<Category> listAll, List<Category> listLv3,
			List<Category> listLv4) {
		this.context = context;
		this.listLv3 = listLv3;
		this.listLv4 = listLv4;
		this.listAll = listAll;
		lv3ShowList = new ArrayList<Category>();
		lv4ShowMap = new HashMap<Category, List<Category>>();
	}

	/**
	 * 显示全部三级分类列表(id未使用)
	 * 
	 * @param id
	 */
	public void setLv2Id(String id) {
		// The map is built only while it is empty; later changes to listLv4 need an explicit
		// updateLv3Map call.
		if (lv4ShowMap.size() == 0) {
			updateLv3Map();
		}
		// The id argument is not read; every level-three entry becomes a group, in listLv3 order.
		List<Category> tempLv2ShowList = new ArrayList<Category>();
		for (Category caLv3 : listLv3) {
			tempLv2ShowList.add(caLv3);
		}
		lv3ShowList.clear();
		lv3ShowList.addAll(tempLv2ShowList);

		notifyDataSetChanged();
	}

	/**
	 * 更新Lv3到Lv4的Map
	 */
	public void updateLv3Map() {
		Map<Category, List<Category>> tempMap = new HashMap<Category, List<Category>>();

		for (Category caLv4 : listLv4) {
			// Example: children with ParentIDs "7", "7", "9" give "7" a list of 2 and "9" a list
			// of 1. A non-numeric ParentID throws NumberFormatException, and a parent missing from
			// listAll files the child under a null key.
			Category caLv3 = listAll.get(Integer.valueOf(caLv4.ParentID));
			if (tempMap.containsKey(caLv3)) {
				tempMap.get(caLv3).add(caLv4);
			} else {
				List<Category> cal = new ArrayList<Category>();
				cal.add(caLv4);
				tempMap.put(caLv3, cal);
			}
		}
		lv4ShowMap.clear();
		lv4ShowMap.putAll(tempMap);
	}

	@Override
	public int getGroupCount() {
		return lv3ShowList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group with no fourth-level children reports zero instead of failing.
		return lv4ShowMap.get(lv3ShowList.get(groupPosition)) != null ? lv4ShowMap
				.get(lv3ShowList.get(groupPosition)).size() : 0;
	}

	@Override
	public Category getGroup(int groupPosition) {
		return lv3ShowList.get(groupPosition);
	}

	@Override
	public Category getChild(int groupPosition, int childPosition) {
		return lv4ShowMap.get(lv3ShowList.get(groupPosition)).get(
				childPosition);
	}

	/**
	 * Returns null for a category without children; otherwise it returns the map's own list, so
	 * changes to it show in the adapter.
	 */
	public List<Category> getChildList(Category caLv3) {
		return lv4ShowMap.get(caLv3);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are TypeID strings parsed as longs, which hasStableIds relies on staying fixed per
		// category.
		return Long.valueOf(getGroup(groupPosition).TypeID);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return Long.valueOf(getChild(groupPosition, childPosition).TypeID);
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(context, convertView, parent,
				R.layout.com_category_item_lv3_new);
		Category ca = getGroup(groupPosition);
		TextView textView = ((TextView) holder
				.findViewById(R.id.com_car_item_text));
		textView.setText(ca.CategoryName);
		TextView view = ((TextView) holder
				.findViewById(R.id.com_car_item_img));
		// By precedence this reads (selected and list non-null) or checkCount > 0 or isCheckAll,
		// so a checked branch enables every group marker.
		if (showCgList != null && showCgList.contains(ca)
				|| ca.checkCount > 0 || isCheckAll) {
			view.setEnabled(true);
		} else {
			// The explicit disable is needed because a recycled row keeps the state set for its
			// previous category.
			view.setEnabled(false);
		}
		return holder.getConvertView();

	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(context, convertView, parent,
				R.layout.com_category_item_lv4_new);
		Category ca = getChild(groupPosition, childPosition);
		TextView textView = ((TextView) holder
				.findViewById(R.id.com_car_item_text));
		textView.setText(ca.CategoryName);

		TextView view = ((TextView) holder
				.findViewById(R.id.com_car_item_img));
		// Besides its own selection, a child is enabled when the whole branch is checked or its
		// group is in showCgList; the label follows the marker's state.
		if (showCgList != null && showCgList.contains(ca) || isCheckAll
				|| showCgList.contains(getGroup(groupPosition))) {
			view.setEnabled(true);
			textView.setEnabled(true);
		} else {
			view.setEnabled(false);
			textView.setEnabled(false);
		}
		return holder.getConvertView();
	}

	public List<Category> getLv4List(Category caLv3) {
		return lv4ShowMap.get(caLv3);
	}

	private List<Category> showCgList;

	public void setShowCgList(List<Category> showCgList) {
		this.showCgList = showCgList;
	}

	/**
	 * 是否全选
	 */
	private boolean isCheckAll;
	public boolean isCheckAll() {
		return isCheckAll;
	}

	public void setCheckAll() {
		// Only the first group's parent is examined and is taken as the parent of every shown
		// group. Example: the first group has ParentID "20", and listAll maps 20 to a category
		// with ParentID "3". If showCgList holds either of these, isCheckAll becomes true.
		if (getGroupCount() > 0) {
			Category parerentCa = listAll.get(Integer
					.valueOf(getGroup(0).ParentID));
			// When the parent is not in listAll, isCheckAll and the button keep their previous
			// state.
			if (parerentCa != null) {
				Category calv1=listAll.get(Integer.valueOf(parerentCa.ParentID));
				if (showCgList.contains(parerentCa)||showCgList.contains(calv1)) {
					isCheckAll = true;
					chcekAllBtn.setEnabled(true);
				} else {
					isCheckAll = false;
					chcekAllBtn.setEnabled(false);
				}
			}
		}
	}

	private TextView chcekAllBtn;

	public void setChcekAllBtn(TextView chcekAllBtn) {
		this.chcekAllBtn = chcekAllBtn;
	}
	
	
	/**
	 * The flag is computed before super so that the views drawn on the redraw see the current
	 * value.
	 */
	public void notifyDataSetChanged() {
		setCheckAll();
		super.notifyDataSetChanged();
	}

	/**
	 * Caches a row's child views and is stored as the row's tag, so a recycled row reuses it.
	 */
	protected static class ViewHolder {
		private final SparseArray<View> views = new SparseArray<View>();

		private View convertView;

		private ViewHolder(Context mContext, View convertView) {
			super();
			this.convertView = convertView;
			convertView.setTag(this);
		}

		/**
		 * 根据resId,返回其持有者ViewHolder
		 * 
		 * @param mContext
		 * @param convertView
		 * @param parent
		 * @param resId
		 * @return
		 */
		public static ViewHolder get(Context mContext, View convertView,
				ViewGroup parent, int resId) {
			// A non-null convertView is assumed to carry a ViewHolder tag from an earlier call
			// here; any other tag makes the cast throw.
			if (convertView == null) {
				View view = ((LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(resId, parent, false);
				return new ViewHolder(mContext, view);
			} else {
				return (ViewHolder) convertView.getTag();
			}
		}

		/**
		 * 根据resourceId获取相应的View
		 * 
		 * @param resourceId
		 * @return
		 */
		public <T extends View> T findViewById(int resourceId) {
			// Each id is searched once per row and then served from the cache; an id that is not
			// found is searched again every time.
			View view = views.get(resourceId);
			if (view == null) {
				view = convertView.findViewById(resourceId);
				views.put(resourceId, view);
			}
			return (T) view;
		}

		/**
		 * 为TextView填充文本信息
		 * 
		 * @param viewId
		 * @param stringId
		 */
		public void setText(int viewId, int stringId) {
			TextView textView = findViewById(viewId);
			textView.setText(stringId);
		}

		/**
		 * 为TextView填充文本信息
		 * 
		 * @param viewId
		 * @param stringId
		 */
		public void setText(int viewId, String stringId) {
			TextView textView = findViewById(viewId);
			textView.setText(stringId);
		}

		public View getConvertView() {
			return convertView;
		}

		public void setConvertView(View convertView) {
			this.convertView = convertView;
		}
	}

}
