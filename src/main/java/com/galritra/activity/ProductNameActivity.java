/*
 * Lets the user view, add and remove product names, then upload the whole list. getProName fetches
 * the saved names on a worker thread; the handler then builds one removable chip per name. New
 * names come from an input dialog opened by the nav bar's right button. Confirm sends strList on
 * another worker thread. Worker threads and the handler share strList and the two response fields,
 * and every UI change happens in the handler after a message code is posted.
 */
package com.galritra.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.entity.OstateEntityList;
import com.galritra.entity.OstateNomalEntity;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.JSONHelper;
import com.galritra.util.StringHelper;
import com.galritra.view.dynamicloadingview.IWordWrapView;
import com.galritra.view.dynamicloadingview.WordWrapView;
import com.galritra.widget.SecInputDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 产品名称Activity
 */
public class ProductNameActivity extends SwipeBackActivity implements
		IWordWrapView {
	/**
	 * Mirrors the chips: each add or remove changes both this list and the view.
	 */
	private List<String> strList = new ArrayList<String>();
	private WordWrapView wordWrapView;
	private RelativeLayout noProLayout;
	private LayoutInflater inflater;
	private Button confirmbtn;
	private SecInputDialog inputDialog;
	private OstateEntityList ostateEntityList;
	/**
	 * Message codes for the upload result; 3 and 4 are for the initial fetch.
	 */
	private final int SUCSS = 1, FAILD = 2;
	private final int GET_SUCSS = 3, GET_FAILD = 4;
	/**
	 * Written by the upload thread before it posts SUCSS or FAILD, read in the handler to pick the
	 * toast.
	 */
	OstateNomalEntity ostateNomalEntity;
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs on the main
	 * thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCSS:
				hideProgressDialog();
				showToast(R.string.remark_friend_success);
				Intent intent = getIntent();
				setResult(RESULT_OK, intent);
				// The extra is added to the same Intent passed to setResult, so the caller still
				// receives the list.
				intent.putExtra("list",(Serializable)strList);
				finish();
				break;

			case FAILD:
				hideProgressDialog();
				if (null != ostateNomalEntity && !TextUtils.isEmpty(ostateNomalEntity.message)) {
					showToast(ostateNomalEntity.message);
				} else {
					showToast(R.string.operate_failed);
				}
				break;
			case GET_SUCSS:
				if ((null != strList) && (strList.size() > 0)) {
					for (int i = 0; i < strList.size(); i++) {
						addViews(strList.get(i));
					}
					confirmbtn.setEnabled(true);
				}
				else{
					confirmbtn.setEnabled(false);
				}
				isShow();
				hideProgressDialog();
				break;
			case GET_FAILD:
				isShow();
				hideProgressDialog();
				// Null when the fetch threw, so the generic failure text is shown.
				if (null != ostateEntityList) {
					showToast(ostateEntityList.message);
				} else {
					showToast(R.string.operate_failed);
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pro_name_layout);
		setNavigationTitle(R.string.pro_name);
		setNavRightBtnVisibility(View.VISIBLE);
		setNavRightBtnText(R.string.add_pro);
		initView();
		getProName();
	}

	private void initView() {
		noProLayout = (RelativeLayout) findViewById(R.id.pro_no_layout);
		confirmbtn = (Button) findViewById(R.id.confirmbtn);
		confirmbtn.setEnabled(false);
		inflater = LayoutInflater.from(this);
		wordWrapView = (WordWrapView) findViewById(R.id.sexangleView);
		wordWrapView.setWordListener(this);
		// Any non-empty text is added without a duplicate check; an empty entry only shows a
		// toast.
		inputDialog = new SecInputDialog(this,
				getString(R.string.enter_pro_name)) {

			@Override
			public void leftOnClickEvent(Dialog dialog, String str) {
			}

			@Override
			public void rightOnClickEvent(Dialog dialog, String str) {
				if (!StringHelper.isNullOrEmpty(str)) {
					strList.add(str);
					addViews(str);
					isShow();
				} else {
					showToast(R.string.no_empty);
				}
			}
		};
		isShow();
		confirmbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UpdateProInfo();
			}
		});
	}

	private void addViews(final String str) {
		final LinearLayout linearLayout = (LinearLayout) inflater.inflate(
				R.layout.choose_item_layout, null);
		TextView productName = (TextView) linearLayout
				.findViewById(R.id.cat_name);
		productName.setText(str);
		ImageView iv = (ImageView) linearLayout.findViewById(R.id.del_image);
		wordWrapView.addView(linearLayout);
		// Tapping a chip removes it; strList.remove drops only the first equal name, so with
		// ["a","b","a"], tapping either "a" leaves ["b","a"].
		linearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				wordWrapView.removeView(linearLayout);
				strList.remove(str);
			}
		});
	}

	/**
	 * Switches between the empty placeholder and the chip view based on strList.
	 */
	private void isShow() {
		if ((null != strList) && (strList.size() > 0)) {
			noProLayout.setVisibility(View.GONE);
			wordWrapView.setVisibility(View.VISIBLE);
			confirmbtn.setEnabled(true);
		} else {
			noProLayout.setVisibility(View.VISIBLE);
			wordWrapView.setVisibility(View.GONE);

		}
	}

	private void UpdateProInfo() {
		showProgressDialog(getString(R.string.footer_loading_text));
		Thread thread = new Thread() {
			public void run() {
				super.run();
				String jsonString;
				try {
					// Sends the user id, the list as JSON and "1"; a response code of 0 counts as
					// success.
					jsonString = GalriTraCommon.getGalriTraInfo().updateProName(
							getLoginInfo().userID, JSONHelper.toJSON(strList),
							"1");
					ostateNomalEntity = new OstateNomalEntity(jsonString);
					if (0 == ostateNomalEntity.code) {
						handler.sendEmptyMessage(SUCSS);
					} else {
						handler.sendEmptyMessage(FAILD);
					}
				} catch (GalriTraException e) {
					e.printStackTrace();
					ostateNomalEntity = null;
					handler.sendEmptyMessage(FAILD);
				}
			};
		};
		thread.start();
	}

	@Override
	public void rowsChange(int rows) {
	}

	@Override
	protected void onNavRightBtnClick() {
		super.onNavRightBtnClick();
		inputDialog.show();
	}

	public void getProName() {
		// Without a network, only a toast is shown: no loading dialog and no fetch.
		if (GalriTraCommon.verifyNetwork(this)) {
			showProgressDialog(getString(R.string.footer_loading_text));
			Thread thread = new Thread() {
				public void run() {
					super.run();
					String jsonString;
					try {
						jsonString = GalriTraCommon.getGalriTraInfo().getProName(
								getLoginInfo().userID);
						ostateEntityList = OstateEntityList
								.getOstateEntityList(jsonString, new String());
						if (0 == ostateEntityList.code) {
							// Fetched names are appended to whatever strList already holds.
							strList.addAll(ostateEntityList.objs);
							handler.sendEmptyMessage(GET_SUCSS);
						} else {
							handler.sendEmptyMessage(GET_FAILD);
						}
					} catch (GalriTraException e) {
						e.printStackTrace();
						ostateEntityList = null;
						handler.sendEmptyMessage(GET_FAILD);
					}
				}
			};
			thread.start();
		} else {
			showToast(R.string.network_error);
		}
	}
	@Override
	protected boolean isLoginRequired() {
    	// Returns false, so the screen opens without a login.
    	return false;
    }
}
