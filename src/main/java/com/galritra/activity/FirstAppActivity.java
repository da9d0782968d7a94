/*
 * Shows a four-page welcome guide in the device language and then opens the login screen. onCreate
 * picks a language index, builds the pager adapter with that index's image set, attaches the
 * circle indicator and sets the matching finish-button image. The page listener shows the finish
 * button only on the last page. Tapping that button or dragging past the last page calls into(),
 * which starts login and closes this screen. The activity registers with the app-wide list in
 * onCreate and removes itself in onDestroy.
 */
package com.galritra.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.activity.login.LoginActivity;
import com.galritra.view.circlepagerselecter.CirclePageIndicator;

public class FirstAppActivity extends Activity implements  ViewPager.OnPageChangeListener ,View.OnClickListener{

    private ViewPager pager;
	private ImageView go_main;
	private CirclePageIndicator indicator;
	/**
	 * Last scroll state reported by the pager, read in onPageScrolled to tell a drag from a
	 * settle.
	 */
	private int pageState;
	private int languageInt = 0;
	private RelativeLayout first_layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        StringsApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_first_app);
		languageInt = getLanguageFromResources();
		first_layout = (RelativeLayout) findViewById(R.id.first_layout);
		pager = (ViewPager) findViewById(R.id.splash_pager);
		pager.setAdapter(new SamplePagerAdapter(languageInt));
		indicator = (CirclePageIndicator) findViewById(R.id.splash_indicator);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(this);
		go_main = (ImageView) findViewById(R.id.go_main);
		go_main.setOnClickListener(this);
		// Indexes 0, 1 and 2 follow getLanguageFromResources: Chinese, English, Russian.
		switch (languageInt) {
		case 0:
			go_main.setImageResource(R.drawable.go_main_btn_zh);
			break;
		case 1:
			go_main.setImageResource(R.drawable.go_main_btn_en);
			break;
		case 2:
			go_main.setImageResource(R.drawable.go_main_btn_ru);
			break;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_main:
			into();
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		pageState = state;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
		// leaving the last page by dragging opens the login screen
		if (position == SamplePagerAdapter.sDrawables_zh.length - 1 && positionOffsetPixels == 0 && pageState == 1) {
			// Reset so that later scroll callbacks from the same drag do not call into() again.
			pageState = 0;
			into();
		}
	}

	@Override
	public void onPageSelected(int position) {
		// All three image arrays have four entries, so the Chinese one gives the last index, 3,
		// for every language.
		if (position == SamplePagerAdapter.sDrawables_zh.length - 1) {

			go_main.setVisibility(View.VISIBLE);
		} else {

			go_main.setVisibility(View.GONE);
		}
		Log.i("inred", "welcome position = " + position);
	}
	public void into() {
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}
	 /**
     * get languageInt
     */
    protected int getLanguageFromResources() {
        // Any language other than Chinese or Russian, including a null one, maps to 1, the English
        // set; for example a locale language of fr returns 1.
        int languageInt = 1;
        String mlan = getResources().getConfiguration().locale.getLanguage();
        if (mlan != null) {
        	if (mlan.equals("zh")) {
        		languageInt = 0;
        	} else if(mlan.equals("ru")){
        		languageInt = 2;
        	} else {
        		languageInt = 1;
        	}
        }
        return languageInt;
    }
	
	
	
	static class SamplePagerAdapter extends PagerAdapter {
		 private static int[] sDrawables_zh = { R.drawable.guide1_zh, R.drawable.guide2_zh,
	                R.drawable.guide3_zh,R.drawable.guide4_zh };
		 private static int[] sDrawables_en = { R.drawable.guide1_en, R.drawable.guide2_en,
	                R.drawable.guide3_en,R.drawable.guide4_en };
		 private static int[] sDrawables_ru = { R.drawable.guide1_ru, R.drawable.guide2_ru,
	                R.drawable.guide3_ru,R.drawable.guide4_ru };
		 /**
		  * Image set chosen in the constructor from language index 0, 1 or 2.
		  */
		 private int[]sDrawables;
	public SamplePagerAdapter(int languageInt) {
		 super();
		 switch (languageInt) {
		case 0://中文的导航
			sDrawables = sDrawables_zh;
			break;
		case 1://英文的导航
			sDrawables = sDrawables_en;
			break;
		case 2://俄文的导航
			sDrawables = sDrawables_ru;
			break;
		}
	 }
	@Override
	public int getCount() {
		 return sDrawables.length;
	 }
	@Override
	 public View instantiateItem(ViewGroup container, int position) {
		 ImageView photoView = new ImageView(container.getContext());
		 photoView.setBackgroundResource(sDrawables[position]);
		 container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		 return photoView;
	 }
	@Override
	 public void destroyItem(ViewGroup container, int position, Object object) {
		 container.removeView((View) object);
	 }
	@Override
	 public boolean isViewFromObject(View view, Object object) {
		 return view == object;
	 }
	}
	 @Override
     protected void onDestroy() {
         super.onDestroy();
         // Pairs with addActivity in onCreate.
         StringsApp.getInstance().delActivity(this);
     }
}
