/*
 * Shows a splash advertisement taken from cached JSON, then moves on to
 * GalritraLaunchMainActivity. initData parses the cache into adverments; initVoid uses the first
 * entry for the image, the click target and the countdown length, and skips all three when the
 * cache is missing or empty. The skip area is wired in every case, so the user can always leave;
 * skip, a tap on the image and the end of the countdown each open the main screen and finish this
 * one.
 */
package com.galritra.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseActivity;
import com.galritra.entity.home.Advertisement;
import com.galritra.entity.home.ResponseData;
import com.galritra.ilistener.ImageAnimationListener;
import com.galritra.util.AdvertisementUtils;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.widget.CountDownTimer;

import java.util.List;

public class WelcomeAdvermentActivity extends GalritraBaseActivity implements View.OnClickListener{
	private ImageView adver_bg;
	private TextView skip_time;
	private ResponseData<List<Advertisement>> adverments;
	private CountDownTimer countDownTimer;
	
	@Override
	protected void initData() {
		super.initData();
		String cacheData = center.sharedHelper.getString(
				"http_cache",
				"get_welcome_advertisements");
		// Gson returns null for a null string, so a missing cache entry leaves adverments null and
		// initVoid skips the advertisement.
		adverments = new Gson().fromJson(cacheData, new TypeToken<ResponseData<List<Advertisement>>>() {
		}.getType());

	}
	
	@Override
	protected void initView() {
		adver_bg = (ImageView) getView(R.id.adverment_bg);
		skip_time = (TextView) getView(R.id.skip_time);
	}
	
	@Override
	protected void initVoid() {
		super.initVoid();
		getView(R.id.skip_layout).setOnClickListener(this);
		
		if(adverments!=null && adverments.data!=null && !adverments.data.isEmpty()){
			ImageLoader.getInstance().displayImage(adverments.data.get(0).image,
					adver_bg,
					ImageOptionsBuilder.getInstance().getLargeScaleOptions(),
					new ImageAnimationListener(this));
			adver_bg.setOnClickListener(this);
			
			// timeOut is given in seconds and turned into milliseconds, e.g. 5 gives 5000 with a
			// tick every 1000.
			countDownTimer=new CountDownTimer(adverments.data.get(0).timeOut*1000,1000) {
				
				@Override
				public void onTick(long millisUntilFinished) {
					// Integer division drops the fraction, so 4500 ms left shows "4S".
					skip_time.setText(millisUntilFinished/1000+"S");
				}
				
				@Override
				public void onFinish() {
					toActivity(GalritraLaunchMainActivity.class);
					finish();
				}
			};
			
			countDownTimer.start();
		}
	}
	
	
	@Override
	protected int mainLayout() {
		return R.layout.activity_welcomeadverment;
	}
	
	@Override
	protected boolean isLoginRequired() {
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here keeps the countdown from opening the main screen after this screen is
		// destroyed.
		if(countDownTimer!=null){
			countDownTimer.cancel();
			countDownTimer=null;
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.adverment_bg:

			toActivity(GalritraLaunchMainActivity.class);
			// adver_bg gets this listener only when data has at least one entry, so get(0) exists;
			// the main screen is started before the advertisement URL is handled.
			AdvertisementUtils.advertisementClick(this, adverments.data.get(0).url);
			finish();

			break;
		case R.id.skip_layout:

			toActivity(GalritraLaunchMainActivity.class);
			finish();

			break;
		default:
			break;
		}
	}
	
}
