/*
 * Shows second-level categories as groups and their third-level categories as children in an
 * expandable list, and colors a name red when it is selected or counted. setLv1Id picks the groups
 * whose ParentID matches a first-level id, and builds the level-two to level-three map on first
 * use. The Android list then pulls counts, items and row views through the adapter overrides.
 * Parents are looked up in listAll by the integer value of a ParentID string. The list set by
 * setShowCgList is read only while rows are drawn, so a change to it shows after the next
 * notifyDataSetChanged.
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

public class CategoryLv23Adapter extends BaseExpandableListAdapter {

	/**
	 * 所有的Category实体Map,key是Category的typeId
	 */
	private SparseArray<Category> listAll;
	/**
	 * 所有的二级Category实体List
	 */
	private List<Category> listLv2;
	/**
	 * 所有的三级Category实体List
	 */
	private List<Category> listLv3;
	/**
	 * 当前显示的二级Category实体List
	 */
	private List<Category> lv2ShowList;
	/**
	 * key为Lv2 value为Lv3链表的Map
	 */
	private Map<Category, List<Category>> lv3ShowMap;

	private Context context;

	public CategoryLv23Adapter(Context context, SparseArray<Category> listAll,
			List<Category> listLv2, List<Category> listLv3) {
		this.context = context;
		this.listLv2 = listLv2;
		this.listLv3 = listLv3;
		this.listAll = listAll;
		// Both view collections are created once and then refilled in place, so they are non-null
		// before setLv1Id runs and the group count starts at zero.
		lv2ShowList = new ArrayList<Category>();
		lv3ShowMap = new HashMap<Category, List<Category>>();
	}

	/**
	 * 设置第一级(Carclassify等)分类的Id之后，产生相对应的二级分类列表
	 * 
	 * @param id
	 */
	public void setLv1Id(String id) {
		// The map is built only while it is empty, so later changes to listLv3 are not seen here;
		// call updateLv3Map directly to rebuild it.
		if (lv3ShowMap.size() == 0) {
			updateLv3Map();
		}
		// Example: with id "5", only level-two entries whose ParentID equals "5" become groups,
		// kept in listLv2 order; lv2ShowList stays the same object and is cleared and refilled.
		List<Category> tempLv2ShowList = new ArrayList<Category>();
		for (Category caLv2 : listLv2) {
			if (caLv2.ParentID.equals(id)) {
				tempLv2ShowList.add(caLv2);
			}
		}
		lv2ShowList.clear();
		lv2ShowList.addAll(tempLv2ShowList);

		notifyDataSetChanged();
	}

	/**
	 * 更新Lv2到Lv3的Map
	 */
	public void updateLv3Map() {
		Map<Category, List<Category>> tempMap = new HashMap<Category, List<Category>>();

		// Each level-three entry goes under the category that listAll holds for its ParentID
		// parsed as an int. A non-numeric ParentID throws NumberFormatException, and a parent
		// missing from listAll puts the child under a null key. Example: ParentIDs "12", "12",
		// "30" give two lists, of sizes 2 and 1.
		for (Category caLv3 : listLv3) {
			Category caLv2 = listAll.get(Integer.valueOf(caLv3.ParentID));
			if (tempMap.containsKey(caLv2)) {
				tempMap.get(caLv2).add(caLv3);
			} else {
				List<Category> cal = new ArrayList<Category>();
				cal.add(caLv3);
				tempMap.put(caLv2, cal);
			}
		}
		lv3ShowMap.clear();
		lv3ShowMap.putAll(tempMap);
	}

	@Override
	public int getGroupCount() {
		return lv2ShowList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group with no entry in the map reports zero children instead of failing.
		return lv3ShowMap.get(lv2ShowList.get(groupPosition)) != null ? lv3ShowMap
				.get(lv2ShowList.get(groupPosition)).size() : 0;
	}

	@Override
	public Category getGroup(int groupPosition) {
		return lv2ShowList.get(groupPosition);
	}

	@Override
	public Category getChild(int groupPosition, int childPosition) {
		return lv3ShowMap.get(lv2ShowList.get(groupPosition)).get(
				childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group and child ids are the TypeID strings parsed as longs; hasStableIds returning true
		// relies on these staying the same for a category across refreshes.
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
				R.layout.com_category_item_lv2);
		Category ca = getGroup(groupPosition);
		TextView textView = ((TextView) holder
				.findViewById(R.id.com_car_item_text));
		textView.setText(ca.CategoryName);
		// By operator precedence this reads (selected and list non-null) or checkCount > 0, so a
		// group with counted children turns red even when showCgList is null.
		if (showCgList != null && showCgList.contains(ca)
				|| ca.checkCount > 0) {
			textView.setTextColor(context.getResources().getColor(
					R.color.text_red_color));
		}else
		{
			// The gray branch is needed because a recycled row keeps the color it was given for
			// its previous category.
			textView.setTextColor(context.getResources().getColor(
					R.color.text_color_gray));
		}
		return holder.getConvertView();

	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(context, convertView, parent,
				R.layout.com_category_item_lv3);
		Category ca = getChild(groupPosition, childPosition);
		TextView textView = ((TextView) holder
				.findViewById(R.id.com_car_item_text));
		textView.setText(ca.CategoryName);
		// A child turns red only when it is in the selection list itself; checkCount is not
		// consulted for children.
		if (showCgList != null && showCgList.contains(ca)) {
			textView.setTextColor(context.getResources().getColor(
					R.color.text_red_color));
		}else
		{
			textView.setTextColor(context.getResources().getColor(
					R.color.text_color_gray));
		}
		return holder.getConvertView();
	}

	private List<Category> showCgList;

	/**
	 * This only stores the reference; the colors follow after the next redraw.
	 */
	public void setShowCgList(List<Category> showCgList) {
		this.showCgList = showCgList;
	}

	/**
	 * Caches a row's child views and is attached to the row as its tag, so a recycled row brings
	 * its holder back.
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
			// A non-null convertView is assumed to have been inflated through this method;
			// otherwise its tag is not a ViewHolder and the cast throws.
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
			// Lookups are cached per id, so each id walks the row's view tree once. An id that is
			// not found is stored as null and searched again on the next call.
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
