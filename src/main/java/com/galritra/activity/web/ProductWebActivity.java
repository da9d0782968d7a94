/*
 * Shows one product's page by ID and, for logged-in users, a right nav button that toggles the
 * product as a favourite. initUrl reads productId from the intent and builds the URL, and onCreate
 * starts GetProductFavTask, whose result sets the like icon and isFav. A tap runs
 * PayAttentionProducInfoTask with the opposite of isFav, and on code 0 the state is queried again
 * so the icon follows the server.
 */
package com.galritra.activity.web;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.galritra.R;
import com.galritra.entity.Login;
import com.galritra.entity.OstateNomalEntity;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.StringHelper;

import org.json.JSONObject;

public class ProductWebActivity extends ShowByGetUrlAndNameActivity {

	private String productId;
	/**
	 * Last favourite state the server reported; a tap requests the opposite.
	 */
	private boolean isFav;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		Login login = this.getLoginInfo();
		// The favourite state is fetched only when a user is logged in.
		if(login != null) {
			this.setNavRightBtnVisibility(View.VISIBLE);
			new GetProductFavTask(productId, login.userID).execute();
		}
	}
    @Override
    protected void onNavRightBtnClick() {
    	 // Relies on a login, which is the only case in which this screen makes the button
    	 // visible.
    	 new PayAttentionProducInfoTask(productId, this.getLoginInfo().userID).execute();
    }
    
    @Override
    protected void webViewOnPageStarted(WebView view, String url,
    		Bitmap favicon) {
    	super.webViewOnPageStarted(view, url, favicon);
		// The prefix test ignores case, so any casing of the detail path shows the button; other
		// pages, including the initial jump URL, hide it.
		if (this.getLoginInfo() != null && url.toLowerCase().startsWith(("http://web.shop.example/Product/Detail/").toLowerCase())) {
			this.setNavRightBtnVisibility(View.VISIBLE);
		} else {
			this.setNavRightBtnVisibility(View.GONE);
		}
    }
	
	@Override
	protected void initUrl() {
		// A missing or empty productId finishes the screen before any URL is set.
		this.productId = this.getIntent().getStringExtra("productId");
		if(TextUtils.isEmpty(this.productId)) {
			finish();
		} else {
			this.url = "http://web.shop.example/Product/ProductJump/" + this.productId;
			this.setNavigationTitle(R.string.product_detail);
		}
	}
	
	private class PayAttentionProducInfoTask extends AsyncTask<Object, Object, String> {
        private String userId;
        private String productId;

        public PayAttentionProducInfoTask(String productId, String userId) {
            this.userId = userId;
            this.productId = productId;
        }

        @Override
        protected String doInBackground(Object... params) {
            try {
                // Sends the negation of isFav, so a liked product is unliked; an exception is
                // logged and gives null.
                String resultJson = GalriTraCommon.getGalriTraInfo().PayAttentionProducInfo(this.productId, this.userId, !ProductWebActivity.this.isFav);
                if(resultJson != null){
                    return resultJson;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String resultJson) {
            if (!StringHelper.isNullOrEmpty(resultJson)){
                OstateNomalEntity mOstateNomalEntity = new OstateNomalEntity(resultJson);
                // On code 0 the state is read again rather than flipping isFav locally.
                if (mOstateNomalEntity.code == 0){
                	new GetProductFavTask(this.productId, ProductWebActivity.this.getLoginInfo().userID).execute();
                }else{
                    if(!StringHelper.isNullOrEmpty(mOstateNomalEntity.message))
                    	ProductWebActivity.this.showToast(mOstateNomalEntity.message);
                }
            }
        }
    }
	
	private class GetProductFavTask extends AsyncTask<Object, Object, String> {
        private String userId;
        private String productId;

        public GetProductFavTask(String productId, String userId) {
            this.userId = userId;
            this.productId = productId;
        }

        @Override
        protected String doInBackground(Object... params) {
            try {
                String resultJson = GalriTraCommon.getGalriTraInfo().GetProductFavorite(productId, userId);
                if(resultJson != null){
                    return resultJson;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String resultJson) {
            if (!StringHelper.isNullOrEmpty(resultJson)){
                OstateNomalEntity mOstateNomalEntity = new OstateNomalEntity(resultJson);
                if (mOstateNomalEntity.code == 0){
                    try {
	                    JSONObject jsonObject = new JSONObject(resultJson);
	    				// optInt gives 0 when data is missing or not a number, which shows the
	    				// not-liked icon; any value other than 0 or 1 changes nothing.
	    				int ret = jsonObject.optInt("data");
	    				if(ret == 0) {
	    					ProductWebActivity.this.setNavRightBtnImageRes(R.drawable.product_like_false);
	    					ProductWebActivity.this.isFav = false;
	    				}
	    				if(ret == 1) {
	    					ProductWebActivity.this.setNavRightBtnImageRes(R.drawable.product_like_true);
	    					ProductWebActivity.this.isFav = true;
	    				}
                    }catch (Exception e){
	                    e.printStackTrace();
                    }
                } else{
                    if(!StringHelper.isNullOrEmpty(mOstateNomalEntity.message))
                    	ProductWebActivity.this.showToast(mOstateNomalEntity.message);
                }
            }
        }
    }
}
