/*
 * Full-screen image browser that pages through the "urls" extra, starting at the "position" extra.
 * Each page is a NewPhotoView. The starting page animates in from its matching entry in "infos",
 * and closing animates the current page back to its own entry before finishing. If either list is
 * missing or empty, the activity finishes before any layout is set.
 */
package com.galritra.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.view.photoView.browsephotoview.Info;
import com.galritra.view.photoView.browsephotoview.NewPhotoView;

import java.util.List;

public class PhotoBrowseViewpagerActivity extends Activity implements ViewPager.OnPageChangeListener {
	private ViewPager viewPager;
	private TextView size_text; // 图片长度
	private RelativeLayout browse_relatv; // 背景
	/**
	 * Set by initData when the intent lacks usable lists; onCreate then finishes without inflating
	 * views.
	 */
	protected boolean nodatafinish = false; // 是否没有数据finish
	private int mPosition = 0; // 初始位置
	private int mCurrentPosition; // 当前
	private List<Info> infos;
	private List<String> urls;
	/**
	 * The page the pager currently shows, kept by setPrimaryItem so closeactivity can animate it.
	 */
	private NewPhotoView mCurrentView;

	AlphaAnimation in = new AlphaAnimation(0.0f, 1.0f); // 动画
	AlphaAnimation out = new AlphaAnimation(1.0f, 0.0f); // 动画

	/**
	 * initData runs before setContentView so a missing list can end the screen without building
	 * views.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		if (nodatafinish == true) {
			finish();
		} else {
			setContentView(mainLayout());
			initView();
			initVoid();
		}
	}

	/* 获取数据 */
	@SuppressWarnings("unchecked")
	protected void initData() {
		infos = (List<Info>) getIntent().getSerializableExtra("infos");
		urls = (List<String>) getIntent().getSerializableExtra("urls");
		if (infos == null || urls == null || infos.isEmpty() || urls.isEmpty())
			nodatafinish = true;
		// Defaults to 0, the first image.
		mPosition = getIntent().getIntExtra("position", 0);
		in.setDuration(300);
		out.setDuration(300);// 动画时长
	}

	protected void initView() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		size_text = (TextView) findViewById(R.id.size_text);
		browse_relatv = (RelativeLayout) findViewById(R.id.browse_relatv); // 背景
	}

	protected void initVoid() {
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public void setPrimaryItem(ViewGroup container, int position, Object object) {
				// The pager calls this for the shown page, so the field always points at the
				// visible view.
				mCurrentView = ((NewPhotoView) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				NewPhotoView view = new NewPhotoView(PhotoBrowseViewpagerActivity.this);
				view.setInterpolator(new AnticipateOvershootInterpolator());
				view.setMaxAnimFromWaiteTime(1000);
				view.enable();
				String url = urls.get(position);
				if (!url.startsWith("http:") && !url.startsWith("https:") && !url.startsWith("file://"))
					url = "file://" + url;
				ImageLoader.getInstance().displayImage(url, view, ImageOptionsBuilder.getInstance().getOconnectPdtOptions());
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						closeactivity();
					}
				});
				container.addView(view);
				// Only the starting page plays the open animation, and only when infos has an
				// entry at that index.
				if (mPosition == position && mPosition < infos.size()) {
					view.animaFrom(infos.get(mPosition));
				}
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewPager.setOnPageChangeListener(this);
		browse_relatv.startAnimation(in);
		viewPager.setCurrentItem(mPosition);
		mCurrentPosition = mPosition;
		// Shown 1-based: position 2 of 5 images reads "3/5".
		size_text.setText(mPosition + 1 + "/" + urls.size());
	}

	protected int mainLayout() {
		return R.layout.activity_browse_photo_viewpager;
	}

	/* 返回关闭 */
	public void onBackPressed() {
		closeactivity();
	}

	/* 退出 */
	private void closeactivity() {
		// With no Info for the current page there is nothing to animate back to, so the normal
		// back path runs; otherwise finish waits for the closing animation.
		if (mCurrentPosition >= infos.size()) {
			super.onBackPressed();
		} else {
			mCurrentView.animaTo(infos.get(mCurrentPosition), new Runnable() {

				@Override
				public void run() {
					finish();
				}
			});
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPosition = position;
		size_text.setText(position + 1 + "/" + urls.size());
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only when the screen is really closing, the exit uses the fade-out animation instead of
		// the default.
		if (isFinishing())
			overridePendingTransition(0, R.anim.alph_out_anim);
	}

}
