/*
 * Web order screen that closes outright when back is pressed on the address-list page, instead of
 * using the parent's back behaviour.
 */
package com.galritra.activity.web;

import android.os.Bundle;
import android.view.KeyEvent;

public class ShowByGetUrlAddressListActivity extends WebOrderActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
    }
    
	@Override
	protected void onNavBackBtnClick() {
	    // Tests the current URL's prefix ignoring case, and hides the keyboard before finishing.
	    if(this.currentUrl.toLowerCase().startsWith("http://web.shop.example/shopcar/addresslist")){
	    	hideSoftInput();
	    	finish();
	    } else {
	    	super.onNavBackBtnClick();
	    }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean handled;
        // Back goes through onNavBackBtnClick only when the web view has history and mIsErr is
        // false; otherwise the parent handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack() && !mIsErr) {
    		onNavBackBtnClick();
    		handled = true;
        } else {
        	handled = super.onKeyDown(keyCode, event);
        }
		return handled;
	}
}
