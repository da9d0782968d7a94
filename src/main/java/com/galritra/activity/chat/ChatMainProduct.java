/*
 * Shows a product strip inside a one-to-one chat screen. It loads the chat partner's products on a
 * background thread and fills up to three image-and-name slots. It then slides between a full
 * product panel and a collapsed tab. One static instance keeps its state across screens:
 * getInstance rebinds it to the current activity, and clear drops it. Views, listeners and
 * animations are bound lazily by checkProductView before any load result, show or hide touches
 * them. Show and hide swap panels through animProductHide, whose end listener hides
 * goneProductView and slides in showProductView.
 */
package com.galritra.activity.chat;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.activity.ChooseProductActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.Login;
import com.galritra.entity.NewProduct;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.util.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatMainProduct {

	private Login fCustomerVo;
	private NewProduct newProduct;
	/**
	 * Because the instance is shared, this list outlives each screen; it is cleared and refilled
	 * only when a load returns a non-empty data array.
	 */
	private List<NewProduct> productList = new ArrayList<NewProduct>();
	
	
	private TextView productText1;
	private TextView productText2;
	private TextView productText3;
	
	private ImageView productImg1;
	private ImageView productImg2;
	private ImageView productImg3;
	
	private View productShowView;
	private View productHideView;
	private View productView;
	private Animation animProductShow;
	private Animation animProductHide;
	/**
	 * The panel that animProductHide sets GONE when it ends; it is assigned just before that
	 * animation starts.
	 */
	private View goneProductView;
	/**
	 * The panel made visible and slid in after animProductHide ends; it is paired with
	 * goneProductView.
	 */
	private View showProductView;
	
	/**
	 * 0 marks a one-to-one chat; any other value skips loading and selects a different operation
	 * code in the panel click handler.
	 */
	private int isRoom;
	private GalritraCenter center = GalritraCenter.getInstance();
	private ChatMainActivity context;
	private static ChatMainProduct chatMainProduct;
	
	private ChatMainProduct(ChatMainActivity context,int isRoom,Login fCustomerVo){
		this.context = context;
		this.isRoom = isRoom;
		this.fCustomerVo = fCustomerVo;
	}
	/**
	 * One instance is shared across activities. Later calls rebind context, room flag and
	 * customer, but keep productList, and keep views already looked up unless the activity changes.
	 */
	public static ChatMainProduct getInstance(ChatMainActivity chatMainActivity,int isRoom,Login fCustomerVo){
		if(chatMainProduct == null){
			chatMainProduct = new ChatMainProduct(chatMainActivity, isRoom, fCustomerVo);
		}else{
			// Nulling productView makes checkProductView look up views in the new activity instead
			// of keeping references into the old layout.
			if(chatMainProduct.context != chatMainActivity){
				chatMainProduct.productView = null;
			}
			chatMainProduct.setContext(chatMainActivity);
			chatMainProduct.setIsRoom(isRoom);
			chatMainProduct.setfCustomerVo(fCustomerVo);
		}
		return chatMainProduct;
	}
	
	public void setContext(ChatMainActivity context) {
		this.context = context;
	}
	public void setIsRoom(int isRoom) {
		this.isRoom = isRoom;
	}
	public void setfCustomerVo(Login fCustomerVo) {
		this.fCustomerVo = fCustomerVo;
	}
	/**
	 * With onResumeTimes equal to 1, the panel is opened once products arrive; any other value
	 * loads and fills the slots but leaves visibility as it is.
	 */
	public void init(final int onResumeTimes){
		initProductView(onResumeTimes);
	}
	
	
	private void initProductView(final int onResumeTimes) {
		// products are only loaded for one-to-one chats
		if(isRoom != 0 || fCustomerVo == null){
			return;
		}
		
		new AsyncTask<Object, Object, String>() {

			@Override
			protected String doInBackground(Object... params) {
				String data = null;
				try {
					// Passes the partner's id, the logged-in user's id and "1". On
					// GalriTraException the trace is printed and null is returned, which
					// onPostExecute treats as no data.
					data = GalriTraCommon.getGalriTraInfo().getProductInfo(fCustomerVo.userID, 
							GalriTraCommon.getLoginResult(context).userID, String.valueOf(1));
				} catch (GalriTraException e) {
					e.printStackTrace();
				}
				return data;
			}

			@Override
			protected void onPostExecute(String result) {
				// An empty result, a missing or null "data" key, an empty array or a parse error
				// changes nothing, so the previous list and slot contents stay.
				if (!StringHelper.isNullOrEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if(!jsonObject.isNull("data")){
							JSONArray array = jsonObject.getJSONArray("data");
							if (array.length() > 0) {
								array = jsonObject.getJSONArray("data");
								// Cleared only after a non-empty array is confirmed, so the list
								// holds just the latest response.
								productList.clear();
								for (int i = 0; i < array.length(); i++) {
									newProduct = new NewProduct(
											array.getJSONObject(i));
									productList.add(newProduct);
								}
								if(productList.size() > 0){
									// Binds views before the slots are written; otherwise
									// productText1 and the other slot fields could still be null.
									checkProductView();
									if(onResumeTimes == 1){
										showProductView();	
									}
									ImageLoader loader = ImageLoader.getInstance();
									// Only three slots exist. For example, with two products the
									// loop fills slots 1 and 2 and breaks at i = 2, so slot 3
									// keeps whatever it showed before.
									for(int i = 0;i < 3;i++){
										if(i >= productList.size())
											break;
										switch(i){
										case 0:
											loader.displayImage(productList.get(i).getProductImages(), productImg1, ImageOptionsBuilder.getInstance().getProductOptions());
											productText1.setText(productList.get(i).getProductName());
											break;
										case 1:
											loader.displayImage(productList.get(i).getProductImages(), productImg2, ImageOptionsBuilder.getInstance().getProductOptions());
											productText2.setText(productList.get(i).getProductName());
											break;
											
										case 2:
											loader.displayImage(productList.get(i).getProductImages(), productImg3, ImageOptionsBuilder.getInstance().getProductOptions());
											productText3.setText(productList.get(i).getProductName());
											break;
										}
									}
								}

							}	
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.execute();

	}
	
	
	private void checkProductView(){
		// Views are looked up, panels hidden and animations built only once per screen, on the
		// first show, hide or load.
		if(productView == null){
			productView = context.findViewById(R.id.chat_main_product_layout);
			productShowView = context.findViewById(R.id.chat_main_product_show);
			productHideView = context.findViewById(R.id.chat_main_product_hide);
			productText1 = (TextView) context.findViewById(R.id.chat_main_product_text_1);
			productText2 = (TextView) context.findViewById(R.id.chat_main_product_text_2);
			productText3 = (TextView) context.findViewById(R.id.chat_main_product_text_3);
			productImg1 = (ImageView) context.findViewById(R.id.chat_main_product_img_1);
			productImg2 = (ImageView) context.findViewById(R.id.chat_main_product_img_2);
			productImg3 = (ImageView) context.findViewById(R.id.chat_main_product_img_3);
			
			// Both panels start GONE, so the first showProductView takes its else branch and
			// slides the full panel in directly.
			productView.setVisibility(View.GONE);
			productHideView.setVisibility(View.GONE);
			View.OnClickListener productOnclickLinstener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.chat_main_product_show:
						hideProductView();
						break;
					case R.id.chat_main_product_hide:
						showProductView();
						break;
					// Logs an operation code chosen by isRoom, calls the activity's hideExpra,
					// then opens ChooseProductActivity with the partner's uid and userID, the room
					// flag and type 1.
					case R.id.chat_main_product_layout:
						if(isRoom == 0){
							center.helper.putOperationToSp("300201");
						}else{
							center.helper.putOperationToSp("400201");
						}
						Intent intent = new Intent(context, ChooseProductActivity.class);
						intent.putExtra("toId", fCustomerVo.uid);
						intent.putExtra("isRoom", isRoom);
						intent.putExtra("toUserId", fCustomerVo.userID);
						intent.putExtra("type", 1);
						context.hideExpra();
						context.startActivity(intent);
						break;
					default:
						break;
					}
				}
			};
			productShowView.setOnClickListener(productOnclickLinstener);
			productHideView.setOnClickListener(productOnclickLinstener);
			productView.setOnClickListener(productOnclickLinstener);
			
			// Moves from 1.2 view heights above its place down to its place over 1000 ms. The hide
			// animation below does the reverse in 800 ms. With fill-after off, views snap back to
			// their layout position when an animation ends.
			animProductShow = new TranslateAnimation(Animation.RELATIVE_TO_SELF,  
	                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
	                Animation.RELATIVE_TO_SELF, -1.2f, Animation.RELATIVE_TO_SELF, 0.0f);
	        animProductShow.setDuration(1000); // duration in ms 
	        animProductShow.setRepeatCount(0);
	        animProductShow.setFillAfter(false);
	        animProductShow.setInterpolator(new AccelerateDecelerateInterpolator());  
	          
	        animProductHide = new TranslateAnimation(Animation.RELATIVE_TO_SELF,  
	        		0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
	        		Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.2f);
	        animProductHide.setDuration(800); // duration in ms 
	        animProductHide.setRepeatCount(0);
	        animProductHide.setFillAfter(false);
	        animProductHide.setInterpolator(new AccelerateDecelerateInterpolator());
	        
	        animProductHide.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// Completes the swap: the panel that slid out becomes GONE, and only then is
					// the other made visible and slid in, so the two never animate at once.
					if(goneProductView != null)
						goneProductView.setVisibility(View.GONE);
					if(showProductView != null){
						showProductView.setVisibility(View.VISIBLE);
						showProductView.startAnimation(animProductShow);
					}
				}
			});
		}
	}
	
	public void showProductView(){
		checkProductView();
		// If the collapsed tab is showing, the tab slides out and the listener brings the panel
		// in. If neither is showing, the panel appears at once. If the panel is already visible,
		// nothing happens.
		if(productHideView.getVisibility() == View.VISIBLE){
			goneProductView = productHideView;
			showProductView = productView;
			goneProductView.startAnimation(animProductHide);
		}else if(productView.getVisibility() == View.GONE){
			productView.setVisibility(View.VISIBLE);
			productView.startAnimation(animProductShow);
		}
	}
	
	
	public void hideProductView(){
		checkProductView();
		// Mirror of showProductView: a visible panel slides out and the tab follows; otherwise a
		// hidden tab is shown directly, and a visible tab is left alone.
		if(productView.getVisibility() == View.VISIBLE){
			goneProductView = productView;
			showProductView = productHideView;
			productView.startAnimation(animProductHide);
		}else if(productHideView.getVisibility() == View.GONE){
			productHideView.setVisibility(View.VISIBLE);
			productHideView.startAnimation(animProductShow);
		}
	}
	
	public void clear(ChatMainActivity context){
		// Drops the shared instance only if it has no context or belongs to this activity. That
		// way an older screen's teardown cannot discard an instance already rebound to a newer
		// screen.
		if(chatMainProduct != null && (chatMainProduct.context == null || chatMainProduct.context == context)){
			chatMainProduct = null;
		}
	}
}
