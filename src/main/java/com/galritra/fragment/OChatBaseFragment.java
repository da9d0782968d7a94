/*
 * Base fragment that caches the logged-in user's record, manages at most one progress dialog, and
 * routes toasts to the app singleton.
 */
package com.galritra.fragment;

import android.support.v4.app.Fragment;

import com.galritra.StringsApp;
import com.galritra.entity.Login;
import com.galritra.global.GalriTraCommon;
import com.galritra.view.CustomDialog;

public class OChatBaseFragment extends Fragment {

	/**
	 * Cache filled on first use by getLoginInfo and replaced by getNewLoginInfo.
	 */
	private Login mLoginInfo;
	
	protected Login getLoginInfo()
	{
		if (mLoginInfo == null) 
		{
			mLoginInfo = GalriTraCommon.getLoginResult(getActivity());	
		}
		return mLoginInfo;
	}
	/**
	 * Always reloads from GalriTraCommon.getLoginResult, so later getLoginInfo calls see the fresh
	 * record.
	 */
	protected Login getNewLoginInfo()
	{
		if (mLoginInfo != null) 
		{
			mLoginInfo = null;
		}
		mLoginInfo = GalriTraCommon.getLoginResult(getActivity());
		return mLoginInfo;
	}
	
	private CustomDialog mProgressDialog;
	
	/**
	 * Dropping the reference after dismissing lets the next showProgressDialog create a new
	 * dialog.
	 */
	protected void hideProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	protected void showProgressDialog(String msg) {
		try {
			// A call while a dialog is already showing keeps the old message. Exceptions from
			// creating or showing the dialog are swallowed, so no dialog may appear.
			if (mProgressDialog == null || !mProgressDialog.isShowing()) {
				mProgressDialog = new CustomDialog(getActivity());
				mProgressDialog.setMsg(msg);
				mProgressDialog.setCancelable(true);
				mProgressDialog.show();
			}
		} catch (Exception e) {
		}

	}
	
	protected void showToast(int resId)
	{
		StringsApp.getInstance().showToast(resId);
	}
	protected void showToast(String text)
	{
		StringsApp.getInstance().showToast(text);
	}
}
