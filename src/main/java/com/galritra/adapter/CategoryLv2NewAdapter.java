/*
 * Binds a flat list of second-level categories and marks one shown category with an arrow whose
 * right margin follows a float ratio. It also mirrors whether the categories' parent is selected
 * onto a check-all button. setCaShown picks the marked row and redraws; convert then shows the
 * arrow on that row and keeps its holder, which setArrChang moves. Before each redraw, setCheckAll
 * reads the parent of the first item through listAll. So setShowCgList and setChcekAllBtn must be
 * called before the first notifyDataSetChanged on a non-empty list.
 */
package com.galritra.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.adapter.velocity.VelocityBaseAdapter;
import com.galritra.adapter.velocity.VelocityQuickAdapter;
import com.galritra.entity.Category;

import java.util.List;

public class CategoryLv2NewAdapter extends
		VelocityQuickAdapter<Category> {

	public CategoryLv2NewAdapter(Context context, List<Category> datas,SparseArray<Category> listAll) {
		super(context, R.layout.com_category_item_lv2_new, datas);
		this.listAll = listAll;
	}

	@Override
	public <T> void convert(
			com.galritra.adapter.velocity.VelocityBaseAdapter.ViewHolder holder,
			T item, int position) {
		Category category = (Category) item;
		TextView textView = ((TextView) holder
				.findViewById(R.id.com_car_item_text));
		textView.setText(category.CategoryName);
		// Rows are matched to the shown category by TypeID, not by object identity.
		if (caShown != null && caShown.TypeID.equals(category.TypeID)) {
			showArr(category, holder);
		} else {
			unShowArr(category, holder);
		}
	}

	private Category caShown;

	public void setCaShown(int pos) {
		// Passing -1 clears the mark; any other position is resolved through getItem.
		if (pos == -1) {
			caShown = null;
		} else {
			caShown = getItem(pos);
		}
		notifyDataSetChanged();
	}

	public Category getCaShown() {
		return caShown;
	}

	private List<Category> showCgList;

	public void setShowCgList(List<Category> showCgList) {
		this.showCgList = showCgList;
	}

	public void unShowArr(Category ca,
			com.galritra.adapter.velocity.VelocityBaseAdapter.ViewHolder holder) {
		holder.findViewById(R.id.com_car_item_arr).setVisibility(View.GONE);
		// A recycled holder that now shows another category stops being the arrow target.
		if (checkHolder == holder) {
			checkHolder = null;
		}
	}

	public void showArr(Category ca,
			com.galritra.adapter.velocity.VelocityBaseAdapter.ViewHolder holder) {
		// While the last ratio is zero, the arrow stays hidden on the shown row.
		if (lastFl != 0) {
			holder.findViewById(R.id.com_car_item_arr).setVisibility(
					View.VISIBLE);
		}
		checkHolder = holder;
	}

	private float lastFl;
	private VelocityBaseAdapter.ViewHolder checkHolder;

	public void setArrChang(float fl) {
		lastFl = fl;
		if (checkHolder != null) {
			View arr = checkHolder.findViewById(R.id.com_car_item_arr);
			View txt = checkHolder.findViewById(R.id.com_car_item_text);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) arr
					.getLayoutParams();
			// Example: at density 2, with text 400 px wide and fl 0.5, (400 - 120) * 0.5 = 140, so
			// the right margin is 140 - 8 = 132 px.
			float width = txt.getWidth()
					- dip2px(context, 60);
			width *= fl;
			params.setMargins(0, 0, (int) (width - dip2px(context, 4)), 0);
			arr.setLayoutParams(params);
			arr.setVisibility(fl == 0 ? View.GONE : View.VISIBLE);
		}
	}
	
	public void notifiyArr() {
		setArrChang(lastFl);
	}

	
	/**
	 * setCheckAll runs first so the button state is current; after the redraw, the arrow is placed
	 * again using the last ratio.
	 */
	public void notifyDataSetChanged() {
		setCheckAll();
		super.notifyDataSetChanged();
		setArrChang(lastFl);
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to the nearest pixel; 60 dp at
		// density 1.5 gives 90.5, stored as 90.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 是否全选
	 */
	private boolean isCheckAll;
	public boolean isCheckAll() {
		return isCheckAll;
	}

	private TextView  chcekAllBtn;
	public void setCheckAll() {
		if (datas.size() > 0) {
			Category parerentCa = listAll.get(Integer
					.valueOf(getItem(0).ParentID));
			// When the parent is not in listAll, isCheckAll and the button keep their previous
			// state.
			if (parerentCa != null) {
				if (showCgList.contains(parerentCa)) {
					isCheckAll = true;
					chcekAllBtn.setEnabled(true);
				} else {
					isCheckAll = false;
					chcekAllBtn.setEnabled(false);
				}
			}
		}
	}

	public void setChcekAllBtn(TextView chcekAllBtn) {
		this.chcekAllBtn = chcekAllBtn;
	}

	private SparseArray<Category> listAll;
}
