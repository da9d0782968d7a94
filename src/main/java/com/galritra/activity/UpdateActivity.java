/*
 * Edits either the user's display name (extra "itemtype" 0) or signature (itemtype 1), starting
 * from the Login passed in the intent. setNavigationTitle adapts the shared first text field to
 * the type. The confirm button shows a progress dialog through message 11112, then editCheckUser
 * sends the value on a worker thread. Results come back to mHandler as message codes that hide the
 * dialog, show a toast or finish with RESULT_OK. The saved login record is updated on success so
 * other screens see the new value.
 */
package com.galritra.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.Login;
import com.galritra.entity.LoginResult;
import com.galritra.entity.OstateNomalEntity;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateActivity extends SwipeBackActivity implements View.OnClickListener {

	private EditText mMarkFirstNameText;
	private EditText mMarkLastNameText;
	private Login mLogin;
	private Context mContext;
	private LinearLayout linearLayout;
	private TextView TitleName;
	private ImageView TitleRightbtn;
	private Button confirmbtn ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.profile_edit_name);
		initComponent();
		setNavigationTitle();
	}

	private void initComponent() {
		// setNavigationTitle reads fields of this object in both modes, so the "login" extra must
		// be present.
		mLogin = (Login) getIntent().getSerializableExtra("login");
		mMarkFirstNameText = (EditText) findViewById(R.id.markfirstname);
		// Added for names only: a signature keeps its spaces and punctuation.
		if (getIntent().getIntExtra("itemtype", 0) == 0)
		mMarkFirstNameText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				// The text is reduced to letters, digits and the CJK range. Writing it back fires
				// this watcher again, but then the text already equals the filtered form, so it
				// stops. For example, "ab c!" becomes "abc" with the cursor at the end.
				String string=mMarkFirstNameText.getText().toString();
				String filtered=stringFilter(string.toString());
				
				if (!string.equals(filtered)) {
					mMarkFirstNameText.setText(filtered);
					mMarkFirstNameText.setSelection(filtered.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mMarkLastNameText = (EditText) findViewById(R.id.marklastname);
		TitleName = (TextView) findViewById(R.id.o2oheader_title_text);
		TitleRightbtn = (ImageView) findViewById(R.id.header_arrow_img);
		TitleRightbtn.setOnClickListener(this);
		//confirm
		confirmbtn=(Button)findViewById(R.id.confirmbtn);
		confirmbtn.setOnClickListener(this);
		
		//bg
		linearLayout=(LinearLayout) findViewById(R.id.mainlayout);
		// Tapping the background hides the keyboard.
		linearLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				GalritraCenter.getInstance().helper.hidekeybo(mMarkFirstNameText);
			}
		});
	}

	private ImageButton firstBtn;
	private ImageButton secBtn;

	/**
	 * 设置标题
     *
     */
	private void setNavigationTitle() {
		//判断从什么页面过来的，然后相应的改变相应的布局
		 int mType=getIntent().getIntExtra("itemtype", 0);
		 // Name mode prefills first plus last name as one string, caps input at 12 characters and
		 // enables confirm only from 2 characters up.
		 if (mType==0) {//change name
			 TitleName
             .setText(getString(R.string.update_nichgeng));
			 mMarkFirstNameText.setHint(R.string.profile_edit_text_first_hint);
			mMarkFirstNameText.setText(mLogin.firstName+mLogin.lastName);
			// setFilters replaces any filters already on the field. LengthFilter drops typed or
			// pasted characters beyond 12.
			InputFilter[] inputFilter = new InputFilter[] { new InputFilter.LengthFilter(12) };
			mMarkFirstNameText.setFilters(inputFilter);
			// This watcher is added after the prefill setText, so the prefilled text does not
			// change the button. Only later edits toggle it.
			mMarkFirstNameText.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					if (s.length()<2) {
						confirmbtn.setEnabled(false);
					}else {
						confirmbtn.setEnabled(true);
					}
				}
			});
			
			//布局中的视图显示
			TextView textView=(TextView)findViewById(R.id.new_hint_text);
			textView.setVisibility(View.VISIBLE);
			
			RelativeLayout relativeLayout0=(RelativeLayout)findViewById(R.id.first_layout);
			// Padding is given in dp and converted to pixels so spacing matches across screen
			// densities.
			relativeLayout0.setPadding(dip2px(this, 30), dip2px(this, 15), dip2px(this, 30), 0);
			RelativeLayout relativeLayout1=(RelativeLayout)findViewById(R.id.relat_lastname);
			relativeLayout1.setVisibility(View.GONE);
		}
		else if (mType==1) {//change tag
			TitleName
            .setText(getString(R.string.update_sign));
			mMarkFirstNameText.setSingleLine(false);
			mMarkFirstNameText.setGravity(Gravity.TOP);
			TextView textView=(TextView)findViewById(R.id.hint_text);
			textView.setVisibility(View.VISIBLE);
			
			RelativeLayout relativeLayout=(RelativeLayout)findViewById(R.id.relat_lastname);
			relativeLayout.setVisibility(View.GONE);
			mMarkLastNameText.setVisibility(View.GONE);
			
			mMarkFirstNameText.setHint(R.string.profile_edit_text_remarks_hint);
			// This height is in raw pixels, not dp.
			mMarkFirstNameText.setHeight(336);
			mMarkFirstNameText.setText(mLogin.userSign);
		}
        // Both modes show the done icon in the navigation bar.
        setNavRightBtnImageRes(R.drawable.done_icon);
        setNavRightBtnVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		String Content=null ;
		switch (v.getId()) {
		case R.id.confirmbtn:
			int itemtype=getIntent().getIntExtra("itemtype", 0);
			if (itemtype==0) {
				// An empty name after trimming stops here with a toast, before any dialog or
				// request.
				String firstString = mMarkFirstNameText.getText().toString().trim();
				mMarkLastNameText.getText().toString().trim();
				if(firstString.equals("")){
					showToast(R.string.profile_input_first_name);
					return;
				}

				hideSoftInput();

				Message message=new Message();
				message.obj=getString(R.string.add_more_loading);
				message.what = 11112;
				mHandler.sendMessage(message);

				// The whole name goes out as a single value; the last-name field is not sent.
				editCheckUser("UserName", firstString);
			}else if (itemtype==1) {
				Content = mMarkFirstNameText.getText().toString().trim();
				hideSoftInput();
				Message message=new Message();
				message.obj=getString(R.string.add_more_loading);
				message.what = 11112;
				mHandler.sendMessage(message);
				// The signature is sent even when empty after trimming.
				editCheckUser("UserSin", Content);
			}
			
			break;
		case R.id.header_arrow_img:
			// After finish the case falls into default, which only breaks.
			finish();
		default:
			break;
		}
		
	}

	@Override
	protected boolean isLoginRequired() {
		return true;
	}

	/**
	 * Message codes: 11112 shows a progress dialog with obj as its text, 11113 reports a success,
	 * 11306 no network, 11307 an exception, 11818 a reply with a non-zero code.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11112:
				String strDia = (String) msg.obj;
				showProgressDialog(strDia);
				break;
			case 11113:
				hideProgressDialog();
				// When arg1 is 3 the screen confirms and closes with RESULT_OK, points awarded
				// (obj) or not.
				if (msg.arg1 == 3) {
					showToast(R.string.profile_edit_wait);
					Intent it = new Intent();
					setResult(RESULT_OK, it);
					finish();
				}
				break;
			case 11306:
				hideProgressDialog();
				showToast(R.string.network_error);
				break;
			case 11307:
				hideProgressDialog();
				String error = (String) msg.obj;
				// Every 11307 in this class is sent as an empty message, so obj is null and the
				// timeout text is shown.
				if (error == null || error.equals(""))
					error = getString(R.string.timeout);
				showToast(error);
				break;
			case 11818:
				hideProgressDialog();
				showToast(R.string.remark_friend_failed);
				break;
			}
		}
	};

	private void doneEdit(final String string) {
		// Without a network, 11306 is posted and no thread starts.
		if (GalriTraCommon.verifyNetwork(mContext)) {
			new Thread() {
				@Override
				public void run() {
					try {
						// On code 0, the returned login gets the new signature and keeps uid and
						// password from mLogin, then it is saved and the result carries it as
						// "whatsup".
						LoginResult loginResult = GalriTraCommon.getGalriTraInfo().editProfileSing(string);
						if (loginResult != null && loginResult.mState != null && loginResult.mState.code == 0) {
							Login login = loginResult.mLogin;
							login.userSign=string;
							//setUid
							login.uid = mLogin.uid;
							login.password = mLogin.password;
							GalriTraCommon.saveLoginResult(mContext, login);
							GalriTraCommon.setUid(mLogin.uid);
							GalriTraCommon.setUserId(mLogin.userID);
							Intent it = new Intent();
							it.putExtra("whatsup",string);
							setResult(RESULT_OK, it);
							mHandler.sendEmptyMessage(11113);
						} else {
							mHandler.sendEmptyMessage(11818);
						}
					} catch (GalriTraException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(11307);
					}
				}
			}.start();

		} else {
			mHandler.sendEmptyMessage(11306);
		}
	}

	private void doneEdit(final String firstName, final String lastName) {
		if (GalriTraCommon.verifyNetwork(mContext)) {
			new Thread() {
				@Override
				public void run() {
					try {
						// Sends the new names with the current signature kept. Null is passed for
						// the other fields.
						LoginResult loginResult = GalriTraCommon.getGalriTraInfo().editProfile(null, mLogin.userSign, firstName, lastName, null);
						if (loginResult != null && loginResult.mState != null && loginResult.mState.code == 0) {
							Login login = loginResult.mLogin;
							//setUid
							login.uid = mLogin.uid;
							login.password = mLogin.password;
							GalriTraCommon.saveLoginResult(mContext, login);
							GalriTraCommon.setUid(mLogin.uid);
							GalriTraCommon.setUserId(mLogin.userID);
							Intent it = new Intent();
							it.putExtra("firstName", firstName);
							it.putExtra("lastName", lastName);
							//setFname
							getLoginInfo().firstName = firstName;
							getLoginInfo().lastName = lastName;
							GalriTraCommon.saveLoginResult(UpdateActivity.this, getLoginInfo());
							setResult(RESULT_OK, it);
							mHandler.sendEmptyMessage(11113);
						} else {
							mHandler.sendEmptyMessage(11818);
						}
					} catch (GalriTraException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(11307);
					}
				}
			}.start();

		} else {
			mHandler.sendEmptyMessage(11306);
		}
	}
	/**
	 * Sends the new name or signature on a worker thread. type is "UserName" or "UserSin".
	 */
	private void editCheckUser(final String type,final String content){
		if (GalriTraCommon.verifyNetwork(mContext)) {
			new Thread(){
				@Override
				public void run() {
					try {
						String obj = GalriTraCommon.getGalriTraInfo().EditUserInfoAddScore(type, content);
						OstateNomalEntity osellstate=new OstateNomalEntity(obj);
						
						// Code 0 means the server accepted the value. Any other code posts 11818
						// and the dialog is hidden.
						if (osellstate.code==0) {
										// The saved login takes the new value, as doneEdit does.
										if ("UserName".equals(type)) {
											// A name replaces firstName whole and clears lastName,
											// matching the single field used for input.
											getLoginInfo().firstName = content;
											getLoginInfo().lastName = "";
										} else {
											getLoginInfo().userSign = content;
										}
										GalriTraCommon.saveLoginResult(mContext, getLoginInfo());
										Message message=new Message();
										message.what =11113;
										new JSONObject(obj);
										// arg1 takes the reply's "data" number. The handler
										// finishes the screen only when it is 3; other values just
										// hide the dialog.
										message.arg1=osellstate.data.optInt("data");
										message.obj=osellstate.data.optInt("Score");
									mHandler.sendMessage(message);
						}
						else {
							mHandler.sendEmptyMessage(11818);
						}
					} catch (GalriTraException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(11307);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}else {
			mHandler.sendEmptyMessage(11306);
		}
	}
	/**
	 * 根据手机分辨率从dp转成px
	 * 
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public int dip2px(Context context, float dpValue) {
		// Rounds to the nearest pixel by adding 0.5 before truncation. For example, 30 dp at
		// density 2.0 gives 60.5, which becomes 60.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 *去掉数字、英文字母、汉字以外的字符
	 *@param str
	 *@return
	* @throws PatternSyntaxException
	 */
    public String stringFilter(String str) throws PatternSyntaxException {
        // Removes every character outside ASCII letters, digits and U+4E00 to U+9FA5, spaces
        // included.
        String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }
}
