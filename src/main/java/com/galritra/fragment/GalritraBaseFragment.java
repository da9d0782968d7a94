/*
 * Fixes the view creation sequence for subclasses: initData, then inflation of the layout id from
 * mainLayout, then initView on the inflated root, then initVoid. The setResult helpers forward to
 * the host activity, so they need the fragment to be attached.
 */
package com.galritra.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galritra.app.GalritraCenter;

public abstract class GalritraBaseFragment extends OChatBaseFragment {
	
	/**
	 * Read once, when the fragment instance is constructed.
	 */
	protected GalritraCenter center = GalritraCenter.getInstance();
	
	protected View layoutView;
	protected abstract int mainLayout();
	protected abstract void initView(View v);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initData();
		// Inflated without a parent. The fragment framework attaches the returned view to the
		// container.
		layoutView = inflater.inflate(mainLayout(), null);
		initView(layoutView);
		initVoid();
		return layoutView;
	}
	
	protected void initVoid(){
	}
	
	protected void initData(){
		
	}
	
	
	protected <T>void toActivity(Class<T>activity){
		Intent intent = new Intent(getActivity(),activity);
		startActivity(intent);
	}
	protected void setResult (int resultCode, Intent data){
		getActivity().setResult(resultCode, data);
	}
	protected void setResult (int resultCode){
		getActivity().setResult(resultCode);
	}
}
