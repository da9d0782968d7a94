/*
 * Points-earning screen that loads the same points record as the fairyland hub. On resume, a
 * worker thread fetches the record and posts INTEGRALGET to the main-thread handler. The handler
 * shows the labelled total, locks finished tasks, and fills a banner image and text from the
 * record when those are present. Clicks route to the sign-in, invite, complete-info and
 * certification screens, and the banner opens the fairyland hub.
 */
package com.galritra.activity.integral;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.IntegralGetEntity;
import com.galritra.entity.OstateEntity;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.util.StringHelper;

/**
 * 赚取积分
 *
 */
public class IntegralGetActivity extends GalritraBaseSwipeActivity {
	private Context context=IntegralGetActivity.this;
	private ImageView integralget_headimg;
	private TextView integralget_headimg_text;
	private TextView integral_num_tv;
	private ImageView integral_singin_im;
	private ImageView integral_invitefriends_im;
	private ImageView integral_perfmation_im;
	private ImageView integral_certification_im;
	private TextView integral_certification_off;
	private TextView integral_perfmation_off;
	/**
	 * Stays null until a successful load; the invite case checks it before passing the total.
	 */
	private IntegralGetEntity entry;
	/**
	 * Written by the worker thread and read by the handler after INTEGRALGET arrives.
	 */
	private String Data;
	private static final int INTEGRALGET=1;
	
	private View.OnClickListener onClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			 switch (v.getId()) {
			 case R.id.integral_singin_im://签到
				 toActivity(IntegralSignInActivity.class);
				break;
			 case R.id.integral_invitefriends_im://邀请好友
				Intent intentinv=new Intent(context, IntegralInviteFriendActivity.class);
				if (entry != null) {
					intentinv.putExtra("Integral", ""+entry.getTotal());
				}
				startActivity(intentinv);
				break;
			 case R.id.integral_perfmation_im://完善资料
				Intent intentper=new Intent(context, IntegralCompleteInfoActivity.class);
				startActivity(intentper);
				break;
			 case R.id.integral_certification_im://快速认证
				 Intent intentcer=new Intent(context, IntegralIdentificationComActivity.class);
					startActivity(intentcer);
				break;
			// Tapping the banner image opens the points hub screen.
			case R.id.integralget_headimg://积分仙境
				Intent intentfairy=new Intent(context, IntegralFairylandActivity.class);
				startActivity(intentfairy);
				break;
			}
			
		}
	};

	@Override
	protected int mainLayout() {
		return R.layout.integralget_main;
	}
    @Override
    protected boolean isLoginRequired() {
        // Reports that this screen does not need a logged-in user. GetIntegra still reads the user
        // id from getLoginInfo().
        return false;
    }
	@Override
	protected void initView() {
		setNavigationTitle(getString(R.string.makepoints));
		setNavRightBtnVisibility(View.VISIBLE);
		setNavRightBtnImageRes(R.drawable.integral_reght_icon);
		integralget_headimg=(ImageView) findViewById(R.id.integralget_headimg);
		integralget_headimg.setOnClickListener(onClickListener);
		integralget_headimg_text=(TextView) findViewById(R.id.integralget_headimg_text);
		integral_num_tv=(TextView) findViewById(R.id.integral_num_tv);
		integral_singin_im=(ImageView) findViewById(R.id.integral_singin_im);
		integral_singin_im.setOnClickListener(onClickListener);
		integral_invitefriends_im=(ImageView) findViewById(R.id.integral_invitefriends_im);
		integral_invitefriends_im.setOnClickListener(onClickListener);
		integral_perfmation_im=(ImageView) findViewById(R.id.integral_perfmation_im);
		integral_perfmation_im.setOnClickListener(onClickListener);
		integral_certification_im=(ImageView) findViewById(R.id.integral_certification_im);
		integral_certification_im.setOnClickListener(onClickListener);
		integral_perfmation_off=(TextView) findViewById(R.id.integral_perfmation_off);
		integral_certification_off=(TextView) findViewById(R.id.integral_certification_off);
	}

	@Override
	protected void onResume() {
		// Called before super.onResume, so the record reloads each time the screen returns to the
		// front.
		GetIntegra();
		super.onResume();
	}
	/**导航栏点击事件*/
	protected void onNavRightBtnClick() {
		Intent intentri=new Intent(this, com.galritra.activity.web.ShowByGetUrlAndNameActivity.class);
		intentri.putExtra("url", "http://oc.shop.example//ScoreAbout/ScoreRule?lang=" + GalriTraCommon.getLanguage());
		startActivity(intentri);
	};
	private void GetIntegra() {
		showProgressDialog(getString(R.string.footer_loading_text));
		new Thread(){
			public void run() {
				try {
					Data=GalriTraCommon.getGalriTraInfo().GetIntegra(getLoginInfo().userID);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent after the try/catch, so the handler runs and hides the dialog even if the
				// request threw.
				handler.sendEmptyMessage(INTEGRALGET);
			};
		}.start();
	}
	/**
	 * Created on the main thread as a field, so messages are handled where the views may be
	 * changed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == INTEGRALGET) {
				hideProgressDialog();
				if (!StringHelper.isNullOrEmpty(Data)) {
					try {
						OstateEntity<IntegralGetEntity> state = OstateEntity.getOstateEntity(Data,new IntegralGetEntity());
						if (state.code == 0) {
							entry=state.obj;
							if(entry != null){
								// The label and total are joined by a space. For example, a total
								// of 120 shows the my_integral string, a space, then 120.
								integral_num_tv.setText(getString(R.string.my_integral)+" "+entry.getTotal());
								if(entry.getIsCompleteData()==1){
									integral_perfmation_im.setEnabled(false);
									integral_perfmation_off.setVisibility(View.VISIBLE);
								}
								if(entry.getIsVip()==1){
									integral_certification_im.setEnabled(false);
									integral_certification_off.setVisibility(View.VISIBLE);
								}
								// The banner image and text are replaced only when the record
								// carries a non-empty value; otherwise the layout's defaults
								// remain.
								if(!TextUtils.isEmpty(entry.getImg())){
									GalritraCenter.getInstance().helper.setOconnectDefaultImage(entry.getImg(), integralget_headimg, ImageLoader.getInstance(), ImageOptionsBuilder.getInstance().getProductOptions());
								}
								if(!TextUtils.isEmpty(entry.getText())){
									integralget_headimg_text.setText(entry.getText());
								}
							}
						} else {
							if (!StringHelper.isNullOrEmpty(state.message)) {
								showToast(state.message);
							}
						}
						// The dialog was already hidden at the top of this branch; hiding it again
						// here has no further effect on success.
						hideProgressDialog();
					} catch (Exception e) {
						e.printStackTrace();
						hideProgressDialog();
					}
				}
			}
		};
	};
}
