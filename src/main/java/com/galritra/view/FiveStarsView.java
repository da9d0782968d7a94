/*
 * Row of five equally wide, clickable star images whose image levels show a rating.
 * onFinishInflate discards any inflated children and builds the five stars, each tagged with its
 * index from 0 to 4. When canClick is true, a tap sets the level to that index plus one and
 * reports it to the OnStarClickListener.
 */
package com.galritra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galritra.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 星星按钮
 */
public class FiveStarsView extends LinearLayout {
	private static final int START_COUNT = 5;
	private OnStarClickListener onStarClickListener;
	private List<ImageView> views = new ArrayList<ImageView>();
	private int level = 0;
	private boolean canClick = true;

	public FiveStarsView(Context context) {
		super(context);
	}
	
	public FiveStarsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FiveStarsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViewSetting();
		initStarts();
	}

	private void initViewSetting() {
		removeAllViews();
		// A weight sum of 5 with a weight of 1 per star gives each star a fifth of the width.
		setWeightSum(START_COUNT);
		setOrientation(HORIZONTAL);
	}

	private void initStarts() {
		views.clear();
		// One LayoutParams object is shared by all five stars.
		LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
		for (int i = 0; i < START_COUNT; i++) {
			ImageView iv = new ImageView(getContext());
			iv.setImageResource(R.drawable.start_level);
			iv.setTag(i);
			iv.setLayoutParams(pa);
			iv.setOnClickListener(startClickLister);
			addView(iv);
			views.add(iv);
		}
	}

	/**
	 * Star j gets image level max(level - j, 0), so level 3 gives the stars 3, 2, 1, 0, 0 and the
	 * drawable decides how each level is drawn. The level is stored without any range check.
	 */
	public void setLevel(int level) {
		this.level = level;
		for (int j = 0; j < views.size(); j++) {
			int i = level - j;
			if (i < 0) {
				i = 0;
			}
			views.get(j).setImageLevel(i);
		}
	}

	public int getLevel() {
		return this.level;
	}

	public void setCanClick(boolean canClick) {
		this.canClick = canClick;
	}

	public boolean isCanClick() {
		return canClick;
	}

	OnClickListener startClickLister = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// With clicks disabled, a tap is ignored and the level stays the same; setLevel still
			// works when called from code.
			if(canClick){
				int i = (Integer)v.getTag();
				setLevel(i+1);
				if(onStarClickListener != null){
					onStarClickListener.onStarClick(i+1,FiveStarsView.this);
				}
			}
		}
	};
	
	public void setOnStarClickListener(OnStarClickListener onStarClickListener) {
		this.onStarClickListener = onStarClickListener;
	}

	/**
	 * Replaces the image of every star built so far; before onFinishInflate the list is empty and
	 * nothing changes.
	 */
	public void setStartRes(int id){
		try {
			for (ImageView iv : views) {
				iv.setImageResource(id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public interface OnStarClickListener {
		public void onStarClick(int level,View view);
	}
}
