/*
 * Binds views that are already inflated in the host Activity's layout: photo, video and more
 * buttons, a dimming alpha overlay and a topic list. One List<HuaTi> feeds the HuaTiAdapter and
 * goes as a Serializable extra to every screen launched from here. initView runs from the
 * constructor, so the Activity must already have its content view set. setList later replaces the
 * list in both this object and the adapter.
 */
package com.galritra.view;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galritra.MovieActivity;
import com.galritra.R;
import com.galritra.activity.NewHuatiActivity;
import com.galritra.activity.SendTextandImageActivity;
import com.galritra.activity.web.GalleryMoreActivity;
import com.galritra.adapter.HuaTiAdapter;
import com.galritra.entity.HuaTi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TopShangquanView {

	private LinearLayout photoLayout;
	private LinearLayout videoLayout;
	private LinearLayout moreLayout;
	private LinearLayout alphaLayout;
	private ListView topicList;
	/**
	 * Starts empty so that the adapter created in initView has a list before setList is called.
	 */
	private List<HuaTi> huaTis=new ArrayList<HuaTi>();
	private Activity activity;
	private HuaTiAdapter adapter;
	
	public TopShangquanView(Activity activity) {
		this.activity=activity;
		initView();
	}
	/**
	 * 话题list
	 * @param list
	 */
	public void setList(List<HuaTi> list){
		// The field is replaced too, so the click handlers pass on the same list the adapter
		// shows.
		huaTis=list;
		adapter.setHuaTiList(huaTis);
	}
	public void showMoreLayout(boolean isShow) {
		this.moreLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}
	
	public void showalphaLayout(boolean ishow){
		alphaLayout.setVisibility(ishow ? View.VISIBLE : View.GONE);
	}
	
    /**
     * One listener serves all four views and switches on the view id. The photo route uses
     * startActivityForResult with request code 2, as the list item route does, so the Activity's
     * onActivityResult receives their results. The video and more routes use a plain
     * startActivity.
     */
    View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent=null;
			switch (v.getId()) {
			case R.id.video_layout:
				intent=new Intent(activity,MovieActivity.class);
				intent.putExtra("sendmvie", "sendmvie");
				// The cast needs the list from setList to be a serializable List, such as
				// ArrayList, or it throws here.
				intent.putExtra("huatilist", (Serializable)huaTis);
				activity.startActivity(intent);
				break;
			case R.id.photo_btn:
				intent=new Intent(activity,GalleryMoreActivity.class);
				intent.putExtra("huatilist", (Serializable)huaTis);
				intent.putExtra("isphoto", true);
				intent.putExtra("SendTextandImageActivity", "SendTextandImageActivity");
				activity.startActivityForResult(intent, 2);
				// The overlay is hidden on the photo, more and list-item routes, and a tap on the
				// overlay itself only hides it.
				alphaLayout.setVisibility(View.GONE);
				break;
			case R.id.more_layout:
			     Intent more=new Intent(activity,NewHuatiActivity.class);
			     more.putExtra("list",(Serializable)huaTis);
			     alphaLayout.setVisibility(View.GONE);
			     activity.startActivity(more);
				break;
                case R.id.alpha_layout:
    			alphaLayout.setVisibility(View.GONE);
    			break;
			default:
				break;
			}
		}
	};
	
	 /**
	  * Each id must exist in the Activity's current layout, because every found view is used at
	  * once to attach a listener or an adapter.
	  */
	 public void initView(){
	    	photoLayout=(LinearLayout) activity.findViewById(R.id.photo_btn);
	    	photoLayout.setOnClickListener(clickListener);
	    	videoLayout=(LinearLayout) activity.findViewById(R.id.video_layout);
	    	videoLayout.setOnClickListener(clickListener);
	    	moreLayout=(LinearLayout) activity.findViewById(R.id.more_layout);
	    	moreLayout.setOnClickListener(clickListener);
	    	alphaLayout=(LinearLayout)activity.findViewById(R.id.alpha_layout);
       	alphaLayout.setOnClickListener(clickListener);
	    	topicList=(ListView)activity.findViewById(R.id.huati_List);
	    	adapter=new HuaTiAdapter(huaTis,activity);
	    	topicList.setAdapter(adapter);
	    	topicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					Intent intent=new Intent(activity,SendTextandImageActivity.class);
					// The tapped topic and the whole list are sent together, so the next screen
					// gets both the choice and the options.
					intent.putExtra("huati",(Serializable)huaTis.get(position));
					intent.putExtra("huatilist", (Serializable)huaTis);
					alphaLayout.setVisibility(View.GONE);
					activity.startActivityForResult(intent, 2);
				}
			});
	    	// 拦截滑动事件
	    	topicList.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Consuming every ACTION_MOVE stops the list from scrolling. Down and up
					// events return false, so taps still reach the item click listener.
					if(event.getAction()==MotionEvent.ACTION_MOVE){
						return true;
					}
					return false;
				}
			});
	    }
}
