/*
 * Drives a company certification screen. On start it fetches the logged-in user's company profile
 * on a background thread. The main-thread handler then marks the filled fields, saves the profile
 * status onto the stored login, and sets the titles and the submit button. Name, region, address
 * and phone edits go through dialogs that post to the server via updateInfo; on success the
 * handler writes the new value into ComInfo, while labels, categories, images and materials come
 * back through onActivityResult. Every edit path sets isOK and calls isClickable, and submitting
 * posts an apply request whose reply switches the screen to the verifying state.
 */
package com.galritra.activity.cominfo;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.activity.SwipeBackActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.Category;
import com.galritra.entity.ComLabel;
import com.galritra.entity.Login;
import com.galritra.entity.NewComInfo;
import com.galritra.entity.GalriTraState;
import com.galritra.entity.OstateNomalEntity;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.net.GalriTraParameters;
import com.galritra.util.StringHelper;
import com.galritra.widget.CerComAdressDialog;
import com.galritra.widget.CerComNameDialog;
import com.galritra.widget.CerComPhoneDialog;
import com.galritra.widget.CerSadressDialog;

import java.util.ArrayList;
import java.util.List;

public class CertificationNewActivity extends SwipeBackActivity{
	private TextView certi_new_title_state, certi_new_title_msg;
	private Button certi_new_tag,certi_new_name, certi_new_region,certi_new_addr,certi_new_phone,certi_new_material,certi_new_img,certi_new_class;
	private Button confirmbtn;
	private CerSadressDialog AddrDialog;
	private CerComPhoneDialog PhoneDialog;
	private CerComNameDialog Namedialog;
	private CerComAdressDialog RegionDialog;
	/**
	 * Message what codes dispatched by the single switch in mHandler, so they must stay distinct
	 * from each other and from GET_COMINFO (500).
	 */
	private final int UPDATE_COM =0;
	private final int UPDATE_COM_NAME = 1;
	private final int UPDATE_COM_REGION = 2;
	private final int UPDATE_COM_ADDR =3;
	private final int UPDATE_COM_PHONE =4;
	/**
	 * Sent as the ApplyAuthStatus value when submitting, so the request carries the string "1".
	 */
	private int isCer =1;
	/**
	 * Request codes passed to startActivityForResult and matched against requestCode in
	 * onActivityResult.
	 */
	public static final int RESULT_TAG = 1000;
	public static final int RESULT_NAME = 1001;
	public static final int RESULT_REGION = 1002;
	public static final int RESULT_ADDR = 1003;
	public static final int RESULT_PHONE = 1004;
	public static final int RESULT_MATERIAL = 1005;
	public static final int RESULT_CLASS = 1006;
	public static final int RESULT_IMG = 1007;
	public static final int GET_RENZHENG = 499;
	public static final int GET_COMINFO = 500;
	
	/**
	 * Gate on the submit button: isClickable enables submit only while this is true. It becomes
	 * true after any successful edit or when the loaded status is 0, 2 or 3, and stays as it was
	 * for status 1.
	 */
	private boolean isOK=false;
	/**
	 * Assigned by getComInfo on a worker thread and read on the main thread afterwards; it stays
	 * null until a load returns a profile, which is why most click branches check it first.
	 */
	private NewComInfo ComInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a network the activity closes before any layout is set, so none of the views
		// exist in that case.
		if (!GalriTraCommon.verifyNetwork(CertificationNewActivity.this)) {
			finish();
		}else{
			GalritraCenter.getInstance().helper.setAppflyer("galritra_complete_profile");
			setContentView(R.layout.certification_new_layout);
			setNavigationTitle(getString(R.string.certi_title));
			// initView also starts the profile load, so the layout must already be set.
			this.initView();
			setNavRightBtnVisibility(0);
			setNavRightBtnImageRes(R.drawable.certificationico);
		}
	}
	@Override
	protected void onNavRightBtnClick() {
		// Opens the preview with the current profile; if the load has not finished, ComInfo is
		// passed as null.
		Intent intent0 = new Intent(CertificationNewActivity.this, ComPreViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("cominfo", ComInfo);
		intent0.putExtras(bundle);
		startActivity(intent0);
	}
	private void initView(){
		certi_new_title_state = (TextView)this.findViewById(R.id.certi_new_title_state);
		certi_new_title_msg = (TextView)this.findViewById(R.id.certi_new_title_msg);
		certi_new_tag =(Button)this.findViewById(R.id.certi_new_tag);
		certi_new_tag.setOnClickListener(onClickListener);
		certi_new_name =(Button)this.findViewById(R.id.certi_new_name);
		certi_new_name.setOnClickListener(onClickListener);
		certi_new_region =(Button)this.findViewById(R.id.certi_new_region);
		certi_new_region.setOnClickListener(onClickListener);
		certi_new_addr =(Button)this.findViewById(R.id.certi_new_addr);
		certi_new_addr.setOnClickListener(onClickListener);
		certi_new_phone =(Button)this.findViewById(R.id.certi_new_phone);
		certi_new_phone.setOnClickListener(onClickListener);
		certi_new_material =(Button)this.findViewById(R.id.certi_new_material);
		certi_new_material.setOnClickListener(onClickListener);
		certi_new_class = (Button)this.findViewById(R.id.certi_new_class);
		certi_new_class.setOnClickListener(onClickListener);
		certi_new_img =(Button)this.findViewById(R.id.certi_new_img);
		certi_new_img.setOnClickListener(onClickListener);
		confirmbtn =(Button)this.findViewById(R.id.confirmbtn);
		confirmbtn.setOnClickListener(onClickListener);
		// Called after all views are bound because the GET_COMINFO handler writes to them.
		getComInfo();
	}
	
	/**
	 * Disables the eight field buttons but not the submit button, so a profile under verification
	 * cannot be edited.
	 */
	private void setButtonEnabled(){
		certi_new_tag.setEnabled(false);
		certi_new_name.setEnabled(false);
		certi_new_region.setEnabled(false);
		certi_new_addr.setEnabled(false);
		certi_new_phone.setEnabled(false);
		certi_new_material.setEnabled(false);
		certi_new_class.setEnabled(false);
		certi_new_img.setEnabled(false);
	}
	@Override
	protected boolean isLoginRequired() {
		return true;
	}
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Tag and category screens open even before the profile loads; the other field actions
			// wait for ComInfo because their dialogs or extras read from it.
			int i = v.getId();
			if( i== R.id.certi_new_tag) {
				toActivityForResult(ComLabelActivity.class, RESULT_TAG);
			} else if(i  == R.id.certi_new_name) {
				if (ComInfo != null) {
					isShowNameDialog();
				}
			} else if( i  == R.id.certi_new_region){
				if (ComInfo != null) {
					isShowRegionDialog();
				}
			} else if( i  == R.id.certi_new_addr) {
				if (ComInfo != null) {
					isShowAddrDialog();
				}
			} else if( i  == R.id.certi_new_phone) {
				if (ComInfo != null) {
					isShowPhoneDialog();
				}
			} else if( i  ==R.id.certi_new_material){
				if (ComInfo != null) {
					Intent intent = new Intent(CertificationNewActivity.this, ComMaterialActivity.class);
					intent.putExtra("images", ComInfo.getComfirimage());
					startActivityForResult(intent, RESULT_MATERIAL);
				}
			} else if( i  ==R.id.certi_new_class) {
				Intent intent1 = new Intent(CertificationNewActivity.this,ComCategoryLV4Activity.class);
				startActivityForResult(intent1, RESULT_CLASS);
			} else if( i  ==R.id.certi_new_img) {
				if (ComInfo != null) {
					Intent intent = new Intent(CertificationNewActivity.this, ComImgActivity.class);
					intent.putExtra("image", ComInfo.getFaceimage());
					startActivityForResult(intent, RESULT_IMG);
				}
			} else if( i  ==R.id.confirmbtn) {
				updateCominfo();
			}
		};
	};
	
	/**
	 * Shows status i on the submit button and writes it to both approvestatus and authstatus of
	 * the given login before saving it, so the stored login carries the new status.
	 */
	private void isReCertification(int i ,Login login){
		isCertification(i);
		login.approvestatus =i;
		login.authstatus = i;
		GalriTraCommon.saveLoginResult(CertificationNewActivity.this,login);
	}
	/**
	 * Maps a status to the submit button text: 2 shows again_cer, 0 and 3 show to_cer, 1 shows
	 * verifying; any other value leaves the text unchanged.
	 */
	private void isCertification(int i){
		if(i ==2){
			confirmbtn.setText(getString(R.string.again_cer));
		}else if(i ==3){
			confirmbtn.setText(getString(R.string.to_cer));
		}else if(i ==0){
			confirmbtn.setText(getString(R.string.to_cer));
		}else if(i ==1){
			confirmbtn.setText(getString(R.string.verifying));
		}
	}
	private void isShowNameDialog(){
		Namedialog = new CerComNameDialog(CertificationNewActivity.this) {
			@Override
			public void leftOnClickEvent() {
				this.dismiss();
			}
			
			@Override
			public void rightOnClickEvent(final Dialog dialog,final String text1) {
				// The dialog stays open until the handler receives UPDATE_COM_NAME and dismisses
				// it; a rejected update leaves it open.
				GalriTraParameters bundle =new GalriTraParameters();
				bundle.add("supplierid", getLoginInfo().userID);
				bundle.add("supname", text1);
				bundle.add("updatetype","supname");
				updateInfo(bundle,UPDATE_COM_NAME,text1);
			}
		};
		Namedialog.setContent(ComInfo.getSupname());
		Namedialog.show();
	}
	private void isShowRegionDialog(){
		RegionDialog = new CerComAdressDialog(CertificationNewActivity.this) {
			@Override
			public void leftOnClickEvent() {
				this.dismiss();
			}
			
			@Override
			public void rightOnClickEvent(Dialog dialog, String text1,
					final String text3) {
				GalriTraParameters bundle =new GalriTraParameters();
				bundle.add("supplierid", getLoginInfo().userID);
				bundle.add("country", text3);
				bundle.add("state", text1);
				bundle.add("updatetype","supstate");
				// Packs state and country as "state,country" so the handler can split them back at
				// the last comma.
				updateInfo(bundle,UPDATE_COM_REGION,text1+","+text3);
			}
		};
		RegionDialog.setContent(ComInfo.getState(), ComInfo.getCountry());
		RegionDialog.show();
	}
	private void isShowAddrDialog(){
		AddrDialog = new CerSadressDialog(CertificationNewActivity.this) {
			
			@Override
			public void leftOnClickEvent() {
				this.dismiss();
			}
			
			@Override
			public void rightOnClickEvent(final Dialog dialog, final String text1) {
				GalriTraParameters bundle =new GalriTraParameters();
				bundle.add("supplierid", getLoginInfo().userID);
				bundle.add("address", text1);
				bundle.add("updatetype","supaddress");
				updateInfo(bundle,UPDATE_COM_ADDR,text1);
			}
		};
		AddrDialog.setContent(ComInfo.getAddress());
		AddrDialog.show();
	}
	private void isShowPhoneDialog(){
		PhoneDialog = new CerComPhoneDialog(CertificationNewActivity.this) {
			@Override
			public void leftOnClickEvent() {
				this.dismiss();
			}
			@Override
			public void rightOnClickEvent(final Dialog dialog,final String text1,final String text2) {
				GalriTraParameters bundle =new GalriTraParameters();
				bundle.add("supplierid", getLoginInfo().userID);
				bundle.add("phone", text2);
				bundle.add("phonesymbol", text1);
				bundle.add("updatetype","supphone");
				// Packs code and number as "code,number"; the handler splits on every comma and
				// uses the first two parts.
				updateInfo(bundle,UPDATE_COM_PHONE,text1+","+text2);
			}
		};
		PhoneDialog.show();
		// setContent runs after show, passing the stored code, the stored number and the user's
		// country in lower case.
		PhoneDialog.setContent(ComInfo.getPhonesymbol(), ComInfo.getPhone(),getLoginInfo().userCountry.toLowerCase());
	}

	/**
	 * Posts the update on a worker thread; handleStr becomes the message what code and text1 the
	 * message object, so the handler knows which field to write. A null result or non-zero code
	 * only hides the progress dialog, leaving the edit dialog open and ComInfo unchanged.
	 */
	public void updateInfo(final GalriTraParameters  bundle,final int handleStr,final String text1) {
		showProgressDialog(getString(R.string.footer_loading_text));
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					GalriTraState result = GalriTraCommon.getGalriTraInfo().updateCerInfo(bundle);
					Message message = new Message();
					if (result != null && result.code==0) {
						message.obj = text1;
						message.what = handleStr;
						mHandler.sendMessage(message);
					} else {
						hideProgressDialog();
					}
				} catch (GalriTraException e) {
					e.printStackTrace();
					hideProgressDialog();
					showToast(R.string.network_error);
				}
			}
		}.start();
	}
	
	/**
	 * ComInfo is assigned before the message is sent, so the handler sees the new value; a null
	 * profile still posts GET_COMINFO.
	 */
	private void getComInfo(){
		if (GalriTraCommon.verifyNetwork(this)) {
			showProgressDialog(getString(R.string.footer_loading_text));
			new Thread(){
				public void run() {
					super.run();
					try{
						Message message=new Message();
						message.what=GET_COMINFO;
						ComInfo = GalriTraCommon.getGalriTraInfo().getNewComInfo(getLoginInfo().userID);
						mHandler.sendMessage(message);
					}catch(GalriTraException e){
						e.printStackTrace();
						hideProgressDialog();
						showToast(R.string.network_error);
					}
				};
			}.start();
		} else {
			showToast(R.string.network_error);
		}
	}
	private void updateCominfo(){
		if (GalriTraCommon.verifyNetwork(this)) {
			showProgressDialog(getString(R.string.footer_loading_text));
			new Thread(){
				public void run() {
					super.run();
					// The raw server reply string travels in message.obj and is parsed into an
					// OstateNomalEntity by the handler.
					Message message=new Message();
					message.what=UPDATE_COM;
					try {
						message.obj =  GalriTraCommon.getGalriTraInfo().updateCominfo(getLoginInfo().userID, "ApplyAuthStatus", isCer+"");
					    GalritraCenter.getInstance().helper.setAppflyer("galritra_apply_for_authentication");//申请验证
						mHandler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
						hideProgressDialog();
						showToast(R.string.network_error);
					}
				};
			}.start();
		} else {
			showToast(R.string.network_error);
		}
	}
	/**
	 * Enables submit only when name, address, state, phone, face image, category list, material
	 * images and labels are all present and isOK is true; any missing field disables it. Example:
	 * a profile with everything set but an empty category list keeps submit disabled.
	 */
	private void isClickable(){
		if(!StringHelper.isNullOrEmpty(ComInfo.getSupname())&&!StringHelper.isNullOrEmpty(ComInfo.getAddress())
				&&!StringHelper.isNullOrEmpty(ComInfo.getState())&&!StringHelper.isNullOrEmpty(ComInfo.getPhone())
				&& !StringHelper.isNullOrEmpty(ComInfo.getFaceimage())&& ComInfo.getCategory().size()>0
				&& !TextUtils.isEmpty(ComInfo.getComfirimage())&&ComInfo.isNullCompanyLable()){
			if(!isOK){
				confirmbtn.setEnabled(false);
			}else{
				confirmbtn.setEnabled(true);
			}
		}else{
			confirmbtn.setEnabled(false);
		}
	}
	
	/**
	 * Only ever sets buttons to selected, marking each field the loaded profile already holds;
	 * buttons for empty fields keep their current state.
	 */
	private void isButtonClickable(){
			if(!StringHelper.isNullOrEmpty(ComInfo.getSupname())){
				certi_new_name.setSelected(true);
				}
			if(!StringHelper.isNullOrEmpty(ComInfo.getAddress())){
				certi_new_addr.setSelected(true);
				}
			if(!StringHelper.isNullOrEmpty(ComInfo.getState())){
				certi_new_region.setSelected(true);
				}
			if(!StringHelper.isNullOrEmpty(ComInfo.getPhone())){
				certi_new_phone.setSelected(true);
				}
			if(!StringHelper.isNullOrEmpty(ComInfo.getFaceimage())){
				certi_new_img.setSelected(true);
				}
			if(ComInfo.getCategory().size()>0){
				certi_new_class.setSelected(true);
				}
			if(!TextUtils.isEmpty(ComInfo.getComfirimage())){
				certi_new_material.setSelected(true);
				}
			if(ComInfo.isNullCompanyLable()){
				certi_new_tag.setSelected(true);
			}
	}
	/**
	 * Created during field initialisation on the thread that builds the activity, so this Handler
	 * runs every case on that thread's looper, where views are changed.
	 */
	private final Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			OstateNomalEntity ostateNomalEntity;
			switch (msg.what) {
			case UPDATE_COM:
				hideProgressDialog();
				ostateNomalEntity =new OstateNomalEntity((String)msg.obj);
				if(ostateNomalEntity.code==0){
					Login loginResult = getNewLoginInfo();
					// After a successful application, status 1 (verifying) is shown and saved on
					// the login as stored now (the category screen may have saved it since).
					isReCertification(1,loginResult);
					setButtonEnabled();
					confirmbtn.setEnabled(false);
					certi_new_title_state.setVisibility(View.VISIBLE);
					certi_new_title_state.setText(getString(R.string.verifying));
					certi_new_title_msg.setText(getString(R.string.certi_title_msg_rzz));
					// A non-empty score other than "0" refreshes the settings tab; a missing or
					// zero score shows a toast instead.
					if(!TextUtils.isEmpty(ostateNomalEntity.data.optString("score"))&&!ostateNomalEntity.data.optString("score").equals("0")){
						StringsApp.getInstance().updateSettingTab();
					}else{
						showToast(R.string.enterprise_rzz_msg);
					}
					
				}else{
					showToast(ostateNomalEntity.message);
				}
				break;
			case UPDATE_COM_NAME:
				// The value, dialog dismissal and selection are applied only when the profile is
				// loaded; isOK and isClickable run either way.
				if(msg.obj!=null&&ComInfo!=null){
					hideProgressDialog();
					Namedialog.dismiss();
					certi_new_name.setSelected(true);
					ComInfo.setSupname((String)msg.obj);
				}
				isOK = true;
				isClickable();
				break;
			case UPDATE_COM_REGION:
				if(msg.obj!=null&&ComInfo!=null){
					hideProgressDialog();
					RegionDialog.dismiss();
					certi_new_region.setSelected(true);
					// Splits at the last comma only, so a state holding commas stays whole:
					// "A,B,XY" gives state "A,B" and country "XY". The -1 limit keeps an empty
					// trailing country as "".
					String[] Region = ((String)msg.obj).split(",(?=[^,]*$)", -1);
					ComInfo.setState(Region[0]);
					ComInfo.setCountry(Region[1]);
				}
				isOK = true;
				isClickable();
				break;
			case UPDATE_COM_ADDR:
				if(msg.obj!=null&&ComInfo!=null){
					hideProgressDialog();
					AddrDialog.dismiss();
					certi_new_addr.setSelected(true);
					ComInfo.setAddress((String)msg.obj);
				}
				isOK = true;
				isClickable();
				break;
				
			case UPDATE_COM_PHONE:
				if(msg.obj!=null&&ComInfo!=null){
					hideProgressDialog();
					PhoneDialog.dismiss();
					certi_new_phone.setSelected(true);
					// Example: "+44,7000" sets symbol "+44" and phone "7000".
					String[] Phone = ((String)msg.obj).split(",");
					ComInfo.setPhonesymbol(Phone[0]);
					ComInfo.setPhone(Phone[1]);
				}
				isOK = true;
				isClickable();
				break;
			case GET_COMINFO:
				// A null result from the server only hides the progress dialog.
				hideProgressDialog();
				if(ComInfo!=null){
					hideProgressDialog();
					isButtonClickable();
					Login loginResult = getLoginInfo();
					// The loaded status is saved onto the stored login as approvestatus before the
					// screen is set up.
					loginResult.approvestatus = ComInfo.getIsvip();
					GalriTraCommon.saveLoginResult(CertificationNewActivity.this, loginResult);
					// Status 0 or 3 allows editing, hides the state title and lets isClickable
					// enable submit once all fields are filled.
					if(ComInfo.getIsvip()==0||ComInfo.getIsvip()==3){
						isOK = true;
						certi_new_title_state.setVisibility(View.GONE);
						certi_new_title_msg.setText(getString(R.string.certi_title_msg));
						isClickable();
					}else if(ComInfo.getIsvip()==1){
					//待验证
						certi_new_title_state.setText(getString(R.string.verifying));
						certi_new_title_msg.setText(getString(R.string.certi_title_msg_rzz));
						confirmbtn.setEnabled(false);
						setButtonEnabled();
						// Status 1 keeps the field buttons and submit disabled and leaves isOK
						// unchanged.
						isCertification(1);
					}else if(ComInfo.getIsvip()==2){
					//验证成功
						isOK = true;
						certi_new_title_state.setText(getString(R.string.authentication_succeeds));
						certi_new_title_msg.setText(getString(R.string.certi_title_msg_rzcg));
						isCertification(2);
						isClickable();
					}
				}
				break;
			}
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, leaving ComInfo and the button states as they were.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case RESULT_TAG:
				// Labels are stored by name only, and isNullCompanyLable is set true so that
				// isClickable counts labels as present.
				if(data.getSerializableExtra("labellist") != null && ComInfo != null){
					@SuppressWarnings("unchecked")
					List<ComLabel> labellist =(List<ComLabel> ) data.getSerializableExtra("labellist");
					List<String>Com = new ArrayList<String>();
					if(labellist != null){
						for(int i = 0;i<labellist.size();i++){
							Com.add(labellist.get(i).getLableName());
						}
						ComInfo.setCompanyLable(Com);
					}
					certi_new_tag.setSelected(true);
					ComInfo.setIsNullCompanyLable(true);
					isOK = true;
					isClickable();
				}
				break;
				
			case RESULT_CLASS:
				// Only category names are kept, and the new list replaces the previous categories.
				if(data.getSerializableExtra("cateList") != null && ComInfo != null){
					@SuppressWarnings("unchecked")
					List<Category> cateList =(List<Category> ) data.getSerializableExtra("cateList");
					List<String>Cate = new ArrayList<String>();
					if (cateList != null) {
						for (int i = 0; i < cateList.size(); i++) {
							Cate.add(cateList.get(i).CategoryName);
						}
						ComInfo.setCategory(Cate);
					}
					certi_new_class.setSelected(true);
					isOK =true;
					isClickable();
				}
				break;
				
			case RESULT_IMG:
				// The returned image string replaces the face image, and the button is marked
				// selected after isClickable runs.
				if(data.getStringExtra("image")!= null){
					ComInfo.setFaceimage(data.getStringExtra("image"));
					isOK = true;
					isClickable();
					certi_new_img.setSelected(true);
				}
				break;
				
			case RESULT_MATERIAL:
				// The returned materials string replaces the stored one and marks the field
				// selected.
				if(data.getStringExtra("images")!= null){
					ComInfo.setComfirimage(data.getStringExtra("images"));
					certi_new_material.setSelected(true);
					isOK = true;
					isClickable();
					ComInfo.setComfirimage(data.getStringExtra("images"));
				}
				break;
				
				
				
			default:
				break;
			}
		}
		
	}
	
}
