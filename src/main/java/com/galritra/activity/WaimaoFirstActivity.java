/*
 * Opens without a login. initView scales a background bitmap to the screen height and makes the
 * activity the click listener for all four rows, and onClick dispatches on the row ID. The lookup
 * row sends the trimmed galritraText to getUserbyName on a worker thread, which stores the reply
 * in result and posts GET_SU or GET_FA to handler on the main thread. The other rows build intents
 * from the text in their own views. The decoded bitmap is held in bmp until onDestroy recycles it.
 */
package com.galritra.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.chat.ChatMainActivity;
import com.galritra.entity.LoginResult;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;

import java.util.List;

/**
 * Contact screen with four rows. One looks up the account named in galritraText and opens chat with
 * it; the others dial, email, or open an external chat app.
 */
public class WaimaoFirstActivity extends SwipeBackActivity implements View.OnClickListener {
	
	private ImageView bacImage;
	private Bitmap bmp;
	private LinearLayout linearLayout,galritraLayout,phoneLayout,emailLayout,qqLayout;
	private TextView galritraText,phoneText,emailText,qqText;
	/**
	 * Message codes posted by the lookup thread: GET_SU for a reply with state code 0, GET_FA for
	 * every other outcome.
	 */
	private final int GET_SU = 1;
	private final int GET_FA = 2;
	/**
	 * Shared between the lookup thread and handler; it is null after a thrown exception or a null
	 * reply, and handler then shows the network error toast.
	 */
	private LoginResult result;
	@Override
	protected boolean isLoginRequired() {
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.wai_mao_first_layout);
		setNavigationTitle(R.string.foundtab_servicemarket);
		initView();
	}
	
	@SuppressWarnings("deprecation")
	private void initView(){
		bacImage = (ImageView)findViewById(R.id.bac_image);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getWidth();
		int height2 = wm.getDefaultDisplay().getHeight();
		bmp= BitmapFactory.decodeResource(this.getResources(), R.drawable.wai_mao_bac);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Width-to-height ratio of the decoded bitmap, e.g. 600 by 400 pixels gives 1.5.
		double a = (double)bmp.getWidth()/(double)bmp.getHeight();
		// image takes two thirds of the screen height, width keeps the aspect ratio
		param.height = height2 * 2/3;
		// Multiplication comes before integer division, so a 1000 pixel screen gives 2000/3 = 666,
		// and a ratio of 1.5 gives a width of (int)(666 * 1.5) = 999.
		param.width = (int)(param.height * a);
		param.addRule(RelativeLayout.CENTER_HORIZONTAL);
		bacImage.setLayoutParams(param);
		bacImage.setImageBitmap(bmp);
		linearLayout = (LinearLayout)this.findViewById(R.id.list_layout);
		galritraLayout = (LinearLayout)findViewById(R.id.galritra_layout);
		galritraLayout.setOnClickListener(this);
		phoneLayout = (LinearLayout)findViewById(R.id.phone_layout);
		phoneLayout.setOnClickListener(this);
		emailLayout = (LinearLayout)findViewById(R.id.email_layout);
		emailLayout.setOnClickListener(this);
		qqLayout = (LinearLayout)findViewById(R.id.qq_layout);
		qqLayout.setOnClickListener(this);
		galritraText = (TextView)findViewById(R.id.galritra_text);
		phoneText = (TextView)findViewById(R.id.phone_text);
		emailText = (TextView)findViewById(R.id.email_text);
		qqText = (TextView)findViewById(R.id.qq_text);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.galritra_layout:
			if(GalriTraCommon.verifyNetwork(this)){
				showProgressDialog(this.getString(R.string.footer_loading_text));
				// The lookup runs on a worker thread. GET_SU is sent only when the state code is
				// 0, otherwise GET_FA. If the call throws, result is cleared and GET_FA is sent; result is read
				// in handler only after a message arrives.
				new Thread() {
					public void run() {
						super.run();
						try {
							result = GalriTraCommon.getGalriTraInfo().getUserbyName(galritraText.getText().toString().trim());
							if (result != null && result.mState.code == 0) {
								handler.sendEmptyMessage(GET_SU);
							} else {
								handler.sendEmptyMessage(GET_FA);
							}
						} catch (GalriTraException e) {
							e.printStackTrace();
							result = null;
							handler.sendEmptyMessage(GET_FA);
						}
					};
				}.start();
			}else{
				showToast(R.string.network_error);
			}
			break;
			
		case R.id.phone_layout:
			Intent intent = new Intent(Intent.ACTION_DIAL ,  
                    Uri.parse("tel:"+phoneText.getText().toString().trim() )); 
			// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          this.startActivity(intent); 
          break;
		case R.id.email_layout:
			Intent data=new Intent(Intent.ACTION_SEND);  
			// The message/rfc822 type targets email apps; the recipient comes from emailText as a
			// one-element array.
			data.setType("message/rfc822");  
			data.putExtra(Intent.EXTRA_EMAIL, new String[]{emailText.getText().toString()});  
			try {
				startActivity(data);  
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			break;
		case R.id.qq_layout:
			// When the package check fails, the tap is ignored and no toast is shown.
			if(isQQClientAvailable(this)){
				String url="mqqwpa://im/chat?chat_type=wpa&uin="+qqText.getText().toString();
				Intent intent3 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent3);
			}
			break;

		default:
			break;
		}
	}
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_SU:
				hideProgressDialog();
				Intent intent = new Intent(WaimaoFirstActivity.this, ChatMainActivity.class);
				// Hands the looked-up account's login data to the chat screen under the extra
				// "data".
				intent.putExtra("data", result.mLogin);
				startActivity(intent);
				break;
			case GET_FA:
				hideProgressDialog();
				// A null result means the call threw or returned null; otherwise the server's own
				// error message is shown.
				if (result == null) {
					showToast(R.string.network_error);
				} else {
					showToast(result.mState.errorMsg);
				}
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * Walks every installed package and returns true on the first exact name match; a null list or
	 * no match gives false.
	 */
	public static boolean isQQClientAvailable(Context context) {
	    final PackageManager packageManager = context.getPackageManager();
	    List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
	    if(pinfo != null){
	        for(int i=0; i<pinfo.size(); i++){
	            String pn = pinfo.get(i).packageName;
	            if(pn.equals("com.tencent.mobileqq")){
	                return true;
	            }
	        }
	    }
	    return false;
	}
	
	@Override
		protected void onDestroy() {
			super.onDestroy();
			if (bmp != null)
			{
				bmp.recycle();
				bmp = null;
			}
		}
	


}
