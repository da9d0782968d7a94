/*
 * Binds a title bar that is already part of an Activity's layout. It looks up its views by id and
 * sets the title text, from either a String or a string resource. The show and set methods make
 * optional controls visible and attach one shared click listener. That listener acts on the
 * clicked view's id: it finishes the activity, or it opens the scan, help or shake-record screen.
 * sendt_text is handed out so callers can configure it themselves.
 */
package com.galritra.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galritra.CaptureActivity;
import com.galritra.R;
import com.galritra.activity.web.HelpActivity;
import com.galritra.activity.web.ShakeRecordActivity;

/**********************************************************************
 * 上面统一用到的红色背景的绘制
 * 
 */
public class TopRedView {

	private Activity activity;
	private TextView title_text;
	private ImageView back_btn;
	private TextView sendt_text;
	private ImageView image_record;
	private RelativeLayout leftBack;
	private TextView left_text;
	private ImageView leftcode;
	private LinearLayout right;
	private ImageView rightImage;
	private String title;
	/**
	 * Must be constructed after the activity's content view is set, because initView looks the
	 * views up immediately.
	 */
	public TopRedView(Activity activity,String title) {
		this.activity = activity;
		this.title = title;
		initView();
	}
	public TopRedView(Activity activity,int resid) {
		this.activity = activity;
		title = activity.getResources().getString(resid);
		initView();
	}
	/**
	 * The click target is the whole left_press container, not only the arrow icon, and a click
	 * finishes the activity.
	 */
	public void showBackBtn() {
		back_btn.setVisibility(View.VISIBLE);
		leftBack.setOnClickListener(clickListener);
	}

	/**********************************************************************
	 * 摇一摇记录 所用的图标
	 * 
	 */
	public void showRecordImg() {
		image_record.setVisibility(View.VISIBLE);
		image_record.setOnClickListener(clickListener);
	}

	/**********************************************************************
	 * 首页右边帮助图标，左边扫码图标
	 * 
	 */
	public void showStoreImg() {
		// The click is attached to the right_press container. image_right only carries the help
		// drawable.
		rightImage.setBackgroundResource(R.drawable.new_help);
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(clickListener);
		leftcode.setVisibility(View.VISIBLE);
		leftcode.setOnClickListener(clickListener);
	}

	/**
	 * back_text shares the finish action with left_press in the listener.
	 */
	public void setLeft_text(int resId) {
		left_text.setVisibility(View.VISIBLE);
		left_text.setText(resId);
		left_text.setOnClickListener(clickListener);
	}

	public TextView getSendText() {
		return this.sendt_text;
	}

	public void hideSend() {
		// INVISIBLE keeps the view's space, so the other title bar views do not shift.
		sendt_text.setVisibility(View.INVISIBLE);
	}
    /**
     * title 绘制出来
     */
	private void initView() {
		// title_text is used at once, so it must be in the current layout. Each other view is
		// first touched only when its show or set method is called.
		leftcode = (ImageView) activity.findViewById(R.id.left_code);
		right = (LinearLayout) activity.findViewById(R.id.right_press);
		rightImage = (ImageView) activity.findViewById(R.id.image_right);
		back_btn = (ImageView) activity.findViewById(R.id.back_btn);
		title_text = (TextView) activity.findViewById(R.id.title_text);
		sendt_text = (TextView) activity.findViewById(R.id.sendt_text);
		image_record = (ImageView) activity.findViewById(R.id.image_record);
		leftBack = (RelativeLayout) activity.findViewById(R.id.left_press);
		left_text = (TextView) activity.findViewById(R.id.back_text);
		title_text.setText(title);
	}
	/**
	 * Only views passed to setOnClickListener by the methods above reach this listener, and any
	 * other id falls to the empty default.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_text:
			case R.id.left_press:
				activity.finish();
				break;
			case R.id.left_code:
				Intent intent1 = new Intent(activity, CaptureActivity.class);
				activity.startActivity(intent1);
				break;
			case R.id.right_press:
				Intent intent = new Intent(activity, HelpActivity.class);
				activity.startActivity(intent);
				break;
			case R.id.image_record:
				Intent it = new Intent(activity, ShakeRecordActivity.class);
				activity.startActivity(it);
				break;

			default:
				break;
			}
		}
	};

}
