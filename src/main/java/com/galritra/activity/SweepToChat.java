/*
 * Shows the signed-in user's card: avatar, name, user type, verification icon, country flag,
 * product categories and a QR code for a link built from the user's id and language. The card
 * fields come from getLoginInfo in initView. searchInfo then loads the category list on a worker
 * thread and posts the composed category line to handler, which writes it into myCat on the main
 * thread. Tapping the code passes the link and the sweep_to_chat text to the app-wide helper, and
 * onDestroy recycles the code bitmap.
 */
package com.galritra.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.galritra.R;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.Category;
import com.galritra.entity.Login;
import com.galritra.entity.LoginResult;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.galritra.util.BitmapHelper;
import com.galritra.util.StringHelper;
import com.galritra.view.TopRedView;
import com.galritra.widget.AsyncImageView;

public class SweepToChat extends SwipeBackActivity implements View.OnClickListener{
	private ImageView qr_code;
	
	private Bitmap bitmap;
	private LoginResult loginResult;
	private Login mLogin;
	private ImageView countryImage;
	private TextView usertyp;
	private TextView username;
	private AsyncImageView headImage;
	private ImageView renzheng;
	private TextView myCat;
	private String path = "";
	private String text;
	/**
	 * Maps category id to category name; searchInfo replaces it with a fresh map each time it
	 * runs.
	 */
	private Bundle bundle = new Bundle();
	/**
	 * Message what 1 carries the category line built by searchInfo.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				myCat.setText((String)msg.obj);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sweep_to_chat);
		// initView must run before searchInfo, because handler writes into myCat, which initView
		// looks up.
		initView();
		searchInfo();
		TopRedView top = new TopRedView(this,getString(R.string.chat_tab_right_4));
		top.hideSend();
		top.showBackBtn();
		text = getResources().getString(R.string.sweep_to_chat);
		
		qr_code = (ImageView) findViewById(R.id.qr_code);
		
		// The uid is parsed as a decimal int and written in hex, so uid 255 becomes ff; a
		// non-numeric uid makes parseInt throw NumberFormatException.
		path = "http://app.example/Login/UserRegister?uid="
				+ Integer.toHexString(Integer.parseInt(getLoginInfo().uid))
				+ "&flan" + "=" + GalriTraCommon.getLanguage();
		
		try {
			bitmap = BitmapHelper.createQRCodeBitmap(path, 600);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		// If encoding throws, bitmap stays null and the view keeps whatever image it already had.
		if (bitmap != null)
			qr_code.setImageBitmap(bitmap);
		qr_code.setOnClickListener(this);
	}

	private void initView() {
		mLogin = getLoginInfo();
		headImage = (AsyncImageView) findViewById(R.id.contact_avatar);
		headImage.setRemoteImageURL(mLogin.userFace);
		username = (TextView) findViewById(R.id.username);
		username.setText(mLogin.userName);
		usertyp = (TextView) findViewById(R.id.usertype);
		// Countryusertype 1 shows the supplier label and any other value the buyer label; only
		// authstatus 2 gets the colored icon.
		if (mLogin.Countryusertype == 1) {
			usertyp.setText(getString(R.string.supplier));
		} else {
			usertyp.setText(getString(R.string.buyer));
		}
		renzheng = (ImageView) findViewById(R.id.renzhengtype);
		if (mLogin.authstatus == 2) {
			renzheng.setImageResource(R.drawable.icon_stu_org);
		} else {
			renzheng.setImageResource(R.drawable.icon_stu_gray);
		}
		countryImage = (ImageView) findViewById(R.id.country_image);
		// getIdentifier returns 0 when no drawable matches, so a missing flag hides the view; the
		// hex round trip gives back the same value for a positive id.
		if (Integer.parseInt(Integer.toHexString(getImage(mLogin.userCountryName)), 16) > 0) {
			countryImage.setImageResource(Integer.parseInt(Integer.toHexString(getImage(mLogin.userCountryName)), 16));
		} else {
			countryImage.setVisibility(View.GONE);
		}
		myCat = (TextView)findViewById(R.id.mycat);
	}
	public int getImage(String country){
		// Turns a country name into a drawable name: Hong Kong (China) becomes hong_kong__china_.
		String drawableName = country.toLowerCase().replaceAll(" ", "_").replace("(", "_").replace(")", "_") ;
		int resId = getResources().getIdentifier(drawableName, "drawable", "com.galritra.o2o"); 
		return resId;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the QR bitmap's pixels; the checks cover a failed encode and a bitmap that is
		// already recycled.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	@Override
	protected boolean isLoginRequired() {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qr_code:
			GalritraCenter.getInstance().helper.Qrcode(this,path,text);
			break;

		default:
			break;
		}
	}
	private void searchInfo() {

		new Thread() {
			public void run() {
				super.run();
				String lan = GalriTraCommon.getLanguage();
				try {
					String url = GalriTraCommon.getGalriTraInfo().getCategory(lan);
					JSONObject object = new JSONObject(url);
					JSONObject jsonObject = object.getJSONObject("state");
					if (jsonObject.getInt("code") == 0) {
						Category category;
						JSONArray array = object.getJSONArray("data");
						bundle = new Bundle();
						// Each entry is read into a Category, but only its id and name are kept,
						// in bundle.
						for (int i = 0; i < array.length(); i++) {
							category = new Category();
							JSONObject object1 = new JSONObject(array.getString(i));
							category.CategoryName = object1.getString("TypeName");
							category.CategoryId = object1.getString("TypeID");
							category.CategoryImg = object1.getString("ImgPath");
							category.Categorycode = object1.getString("IndexCode");
							Integer.parseInt(category.CategoryId);
							bundle.putString(category.CategoryId, category.CategoryName);
							
						}
						// A user category list such as 3,7 gives the product_class label, a colon,
						// then the names for 3 and 7 joined by a comma; an id missing from bundle
						// adds the text null. Nothing is posted when the list is empty.
						if(!StringHelper.isNullOrEmpty(getLoginInfo().userCategory)){
							String s = getString(R.string.product_class)+":";
							int index = getLoginInfo().userCategory.split(",").length;
							for(int i = 0 ;i < index ;i++){
								if(i == index - 1){
									s = s + bundle.get(getLoginInfo().userCategory.split(",")[i]);
								}else{
									s = s + bundle.get(getLoginInfo().userCategory.split(",")[i])+",";
								}
							}
							Message message = new Message();
							message.what = 1;
							message.obj = s;
							handler.sendMessage(message);
						}
					}

				} catch (JSONException e) {
					// Request or parse failures only print the stack trace, and myCat keeps its
					// text from the layout.
					e.printStackTrace();
				} catch (GalriTraException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
}
