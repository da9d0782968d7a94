/*
 * Lets a user pick company labels and categories, then continue to the main screen. Each picker
 * screen is opened for a result, and onActivityResult copies the returned names into a string list
 * that backs a flow-layout adapter. It then shows or hides that layout and enables the next button
 * only while both lists are non-empty. The right nav button calls the server's
 * deleteCatgoryAndComplany for the user on a worker thread. That worker stores the parsed reply in
 * the shared entity field and posts a code to handler, which opens the main screen or shows the
 * error.
 */
package com.galritra.activity.regist;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.galritra.OChatBaseActivity;
import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.action.SendMsgHelper;
import com.galritra.activity.GalritraLaunchMainActivity;
import com.galritra.activity.cominfo.CertificationNewActivity;
import com.galritra.activity.cominfo.ComCategoryLV4Activity;
import com.galritra.activity.cominfo.ComLabelActivity;
import com.galritra.adapter.dynamic.AddCatAdapter;
import com.galritra.entity.Category;
import com.galritra.entity.ComLabel;
import com.galritra.entity.OstateNomalEntity;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.AlertDialogUtil;
import com.galritra.view.dynamicloadingview.DynamicLoadingLayout;

import java.util.ArrayList;
import java.util.List;

public class AddInfoActivity extends OChatBaseActivity implements View.OnClickListener{
	
	/**
	 * The first four are what-codes that worker threads post to handler; LABELREQUEST and
	 * CATEGROYREQUEST instead identify replies in onActivityResult.
	 */
	private final int UPDATASUCCESS = 85;
	private final int UPDATAFAIL = 86;
	private final int ISSKIPSUCCESS = 87;
	private final int ISSKIPFAIL = 88;
	private final int LABELREQUEST = 89;
	private final int CATEGROYREQUEST = 96;
	
	private Button next_step_btn;
	private DynamicLoadingLayout label_dynamic_layout,categroy_dynamic_layout;
	private List<String> labelList,categroyList;
	private AddCatAdapter<String> labelAdapter,categroyAdapter;
	private AlertDialog dialog;
	/**
	 * Written by a worker thread just before it posts a message, so handler reads the reply
	 * belonging to that message.
	 */
	private OstateNomalEntity entity;
	private ClickType mClickType;
	/**
	 * Keeps the greeting message to at most one send per activity instance even if UPDATASUCCESS
	 * arrives more than once.
	 */
	private boolean isAreadySuccess = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addinfo);
		setNavigationTitle(R.string.my_info);
		// The nav back button is hidden; the hardware back key is handled by onBackPressed below.
		setNavBackBtnVisibility(View.GONE);
		initView();
	}
	
	@Override
	protected void onNavRightBtnClick() {
		super.onNavRightBtnClick();
		// The right nav button clears the user's categories and company on the server; on success
		// handler moves on to the main screen.
		deleteLabAndCag();
	}
	
	//重写返回键
	@Override
	public void onBackPressed() {
		// Calls the app-wide finishAll instead of super, so the default of finishing only this
		// screen does not run.
		StringsApp.getInstance().finishAll(true);
	}
	private void initView() {
		// next_step_btn gets no listener here; setClickAble attaches one only once both lists are
		// non-empty.
		next_step_btn = (Button) findViewById(R.id.next_step_btn);
		findViewById(R.id.label_layout).setOnClickListener(this);
		findViewById(R.id.categroy_layout).setOnClickListener(this);
		
		labelList = new ArrayList<String>();
		// Both adapters hold the same list objects that onActivityResult clears and refills, so
		// notifyDataSetChanged is enough to redraw; the lists must not be replaced with new
		// instances.
		labelAdapter = new AddCatAdapter<String>(this,labelList) {
			@SuppressWarnings("hiding")
			@Override
			public  <T> void convert(ViewHolder holder, T item,int position) {
				holder.tv.setText(item.toString());
				// Items are display-only on this screen, so the per-item delete icon is hidden.
				holder.delet.setVisibility(View.GONE);
			}
		};
		
		categroyList = new ArrayList<String>();
		categroyAdapter = new AddCatAdapter<String>(this,categroyList) {
			@SuppressWarnings("hiding")
			@Override
			public  <T> void convert(ViewHolder holder, T item,int position) {
				holder.tv.setText(item.toString());
				holder.delet.setVisibility(View.GONE);
			}
		};
		
		label_dynamic_layout = (DynamicLoadingLayout) findViewById(R.id.label_dynamic_layout);
		// Gaps between chips, 10dp across and 20dp down, converted to pixels for the screen
		// density.
		label_dynamic_layout.setDividerWidth(dipToPx(this, 10f));
		label_dynamic_layout.setDividerHeight(dipToPx(this, 20f));
		label_dynamic_layout.setAdapter(labelAdapter);
		
		categroy_dynamic_layout = (DynamicLoadingLayout) findViewById(R.id.categroy_dynamic_layout);
		categroy_dynamic_layout.setDividerWidth(dipToPx(this, 10f));
		categroy_dynamic_layout.setDividerHeight(dipToPx(this, 20f));
		categroy_dynamic_layout.setAdapter(categroyAdapter);
	}
	
	@Override
	protected boolean isLoginRequired() {
		return false;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.label_layout:
			// The chosen labels come back through onActivityResult under LABELREQUEST.
			toActivityForResult(ComLabelActivity.class, LABELREQUEST);
			break;
		case R.id.categroy_layout:
			toActivityForResult(ComCategoryLV4Activity.class, CATEGROYREQUEST);
			break;
		// Reachable only while setClickAble(true) has set this activity as the button's listener.
		case R.id.next_step_btn:
			startActivity(new Intent(this, GalritraLaunchMainActivity.class));
			break;
		default:
			break;
		}
	}
	
	//设置dialog默认按钮
	private enum ClickType{
		/**
		 * SureButton opens only the main screen; GoonComplete also opens certification, as decided
		 * in nextvoid.
		 */
		SureButton,GoonComplete;
	}
	
	//启动Dialog
	public void nextDialog(){
		// Shows a two-button dialog without a title; each button records its choice in mClickType
		// and then calls nextvoid.
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		AlertDialogUtil.setTwoButAndNotitle(dialog, R.string.go_in_mainactivity, R.string.add_more_info, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mClickType = ClickType.SureButton;
				nextvoid();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mClickType = ClickType.GoonComplete;
				nextvoid();
			}
		});
	}
	
	/**
	 * Always opens the main screen; for GoonComplete the certification screen is started after it,
	 * so it sits on top and backing out of it lands on main. This screen finishes in both cases.
	 */
	public void nextvoid(){
		startActivity(new Intent(this, GalritraLaunchMainActivity.class));
		if(mClickType==ClickType.GoonComplete){
			startActivity(new Intent(this, CertificationNewActivity.class));
		}
		finish();
	}
	
	
	/**
	 * Asks the server about the skip option for this user; on code 0 handler sets the right nav
	 * button's text to the skip label.
	 */
	public void isOpenSkipFunction() {
		if(GalriTraCommon.verifyNetwork(this)) {
			showProgressDialog(getString(R.string.footer_loading_text));
			new Thread() {
				public void run() {
					try {
						String result = GalriTraCommon.getGalriTraInfo().getIsOpenSkipFunction(getLoginInfo().userID);
						entity = new OstateNomalEntity(result);
						if(entity.code ==0) {
							handler.sendEmptyMessage(ISSKIPSUCCESS);
						} else {
							handler.sendEmptyMessage(ISSKIPFAIL);
						}
					} catch (GalriTraException e) {
						handler.sendEmptyMessage(ISSKIPFAIL);
						e.printStackTrace();
					}
					super.run();
				}
			}.start();
		} else {
			showToast(R.string.network_error);
		}
	}
	
	/**
	 * Created on the main thread while the activity is built, so handleMessage runs on the UI
	 * thread and may touch views and the progress dialog.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ISSKIPSUCCESS:
				hideProgressDialog();
				setNavRightBtnText(R.string.jump_ignore);
				if(entity.data.optInt("score")>0) {
				}
				break;
			case ISSKIPFAIL:
				hideProgressDialog();
				break;
			case UPDATASUCCESS:
				startActivity(new Intent(AddInfoActivity.this, GalritraLaunchMainActivity.class));
				if (!isAreadySuccess) {
					SendMsgHelper msgHelper = new SendMsgHelper(AddInfoActivity.this);
					msgHelper.sendHiGalritraMsg(1);
					isAreadySuccess = true;
				}
				finish();
				break;
			case UPDATAFAIL:
				hideProgressDialog();
				// entity can be null if the request threw before any reply was parsed; then a
				// fixed failure string is shown.
				if(entity != null && !TextUtils.isEmpty(entity.message)) {
					showToast(entity.message);
				} else {
					showToast(R.string.remark_friend_failed);
				}
			break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Example: one label and no category keeps the button disabled; once a category is returned
	 * both lists are non-empty and it is enabled.
	 */
	public void isCanNext() {
		if(!labelList.isEmpty()&&!categroyList.isEmpty()) {
			setClickAble(true);
		} else {
			setClickAble(false);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the lists as they were, but isCanNext still runs at the end.
		if(requestCode == LABELREQUEST) {
			if(resultCode == RESULT_OK) {
				@SuppressWarnings("unchecked")
				List<ComLabel> labels = (List<ComLabel>) data.getSerializableExtra("labellist");
				// The list is replaced, not merged, so the picker's reply is taken as the full
				// selection.
				labelList.clear();
				if(labels!=null) {
					for (ComLabel label : labels) {
						labelList.add(label.getLableName());
					}
				}
				// An empty selection hides the layout, so notifyDataSetChanged is only needed when
				// something is shown.
				if(labelList.size()>0) {
					label_dynamic_layout.setVisibility(View.VISIBLE);
					labelAdapter.notifyDataSetChanged();
				} else {
					label_dynamic_layout.setVisibility(View.GONE);
				}
			}
		} else if (requestCode == CATEGROYREQUEST){
			if(resultCode == RESULT_OK) {
				@SuppressWarnings("unchecked")
				List<Category> categories = (List<Category>) data.getSerializableExtra("cateList");
				categroyList.clear();
				if(categories!=null) {
					for (Category category : categories) {
						categroyList.add(category.CategoryName);
					}
				}
				if(!categroyList.isEmpty()) {
					categroy_dynamic_layout.setVisibility(View.VISIBLE);
					categroyAdapter.notifyDataSetChanged();
				} else {
					categroy_dynamic_layout.setVisibility(View.GONE);
				}
			}
		}
		isCanNext();
	}
	
	/**
	 * Enabling also sets this activity as click listener and disabling removes it, so a disabled
	 * button never reaches onClick.
	 */
	private void setClickAble(boolean isCanClick) {
		next_step_btn.setEnabled(isCanClick);
		next_step_btn.setOnClickListener(isCanClick?this:null);
	}
	
	private void deleteLabAndCag() {
		if(GalriTraCommon.verifyNetwork(this)) {
			showProgressDialog(getString(R.string.footer_loading_text));
			new Thread() {
				public void run() {
					try {
						String result = GalriTraCommon.getGalriTraInfo().deleteCatgoryAndComplany(getLoginInfo().userID);
						entity = new OstateNomalEntity(result);
						if(entity.code ==0) {
							handler.sendEmptyMessage(UPDATASUCCESS);
						} else {
							handler.sendEmptyMessage(UPDATAFAIL);
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(UPDATAFAIL);
						e.printStackTrace();
					}
					super.run();
				}
			}.start();
		} else {
			showToast(R.string.network_error);
		}
	}
}
