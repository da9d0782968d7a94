/*
 * Base fragment that caches the login result and manages one progress dialog at a time.
 */
package com.galritra.fragment.basefragment;

import android.support.v4.app.Fragment;

import com.galritra.StringsApp;
import com.galritra.entity.Login;
import com.galritra.global.GalriTraCommon;
import com.galritra.view.CustomDialog;

public class OChatBaseFragment extends Fragment{
    /** 登录信息 **/  
    private Login mLoginInfo = null;
    private CustomDialog mProgressDialog;
    
	protected Login getLoginInfo() {
		// The login result is read once and cached; getNewLoginInfo reads it again.
		if (mLoginInfo == null) {
			mLoginInfo = GalriTraCommon.getLoginResult(getActivity());
		}
		return mLoginInfo;
	}
	protected Login getNewLoginInfo() {
		if (mLoginInfo != null)
			mLoginInfo = null;
		mLoginInfo = GalriTraCommon.getLoginResult(getActivity());
		return mLoginInfo;
	}
	protected void hideProgressDialog() {
		// Only a dialog that is showing is dismissed; dropping the reference makes the next show
		// build a new one.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	protected void showToast(int resId) {
		StringsApp.getInstance().showToast(resId);
	}
	
	protected void showToast(String text) {
		StringsApp.getInstance().showToast(text);
	}
	
	protected void showProgressDialog(String msg) {
		try {
			// A dialog is created only when none is showing, so repeated calls keep the first
			// message; any exception while creating or showing it is ignored.
			if (mProgressDialog == null || !mProgressDialog.isShowing()) {
				mProgressDialog = new CustomDialog(getActivity());
				mProgressDialog.setMsg(msg);
				mProgressDialog.setCancelable(true);
				mProgressDialog.show();
			}
		} catch (Exception e) {
		}
	}
}
