/*
 * Drives a registration screen: onCreate binds the form views, loads two country tables from JSON
 * assets into maps, and starts a background lookup of the device's country code, which the handler
 * then turns into a dialing prefix shown in countryPhone. Worker threads do not touch views; they
 * post message codes to the handler, which shows or hides the progress dialog and toasts on the
 * main thread. Tapping the register button copies the form into fields, checks that a category
 * string and the four text fields are filled, and sends everything to RegistO2o on a new thread;
 * on a zero result code it then logs in through GetLogin. The category choice comes back through
 * onActivityResult and decides which of three image views are shown. The county, lan, updateString
 * and result fields are shared between the click code, the workers and the handler.
 */
package com.galritra.activity.regist;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.galritra.OChatBaseActivity;
import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.activity.TextCategoryActivity;
import com.galritra.activity.web.AgreementActivity;
import com.galritra.activity.web.NewGuideActivity;
import com.galritra.adapter.CounrtyPhoneListAdapter;
import com.galritra.app.GalritraCenter;
import com.galritra.db.DBHelper;
import com.galritra.db.NotifyTable;
import com.galritra.entity.Country;
import com.galritra.entity.CountryPhone;
import com.galritra.entity.GetLogin;
import com.galritra.entity.LoginResult;
import com.galritra.entity.NotifiyVo;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.StringHelper;
import com.galritra.widget.AsyncImageView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so one onClick switch serves the image hint, finish button,
 * prefix label, agreement link and register button.
 */
public class RegistActivity extends OChatBaseActivity implements OnClickListener{
	final String LOGTAG = RegistActivity.class.toString();
	/**
	 * REGIST_FAILD_ONE is posted when RegistO2o returns null, while REGIST_FAILD is posted when
	 * the server answers with a non-zero code and its errorMsg is shown.
	 */
	private static final int REGIST_FAILD_ONE = 1;
	private static final int CHANGE_CUNTRY = 2;
	private static final int INTENT_COUNTY = 3;
	private static final int REGIST_SUCCSS = 4;
	private static final int CHANG_CUNTYNAME = 5;
	private static final int REGIST_FAILD = 6;
	private static final int NO_INTERNET = 7;
	private static final int EMPTY_INFO = 8;
	/**
	 * Used as the startActivityForResult request code for the category screen, not as a handler
	 * message.
	 */
	private static final int CHOOSE_CATE = 9;
	
	private EditText UserEditText,PassEditText,EmailEditText,PhoneEditText,InvitationEdit;
	private TextView countryPhone;
	private TextView UserEdit,PassEdit,EmailEdit,PhoneEdit;
	private Button registBtn;
	private CheckBox showPasswordCheckBox;
	private LinearLayout countryPhoneLinearLayout;
	private AlertDialog dialog;
	List<Country> countryList = new ArrayList<Country>();//所有国家
	List<CountryPhone> countryPhoneList=new ArrayList<CountryPhone>();
	/**
	 * getCountryInfor puts each pair in both directions, code to name and name to code, all lower
	 * case, so one map answers either lookup; the register button uses the code-to-name direction.
	 */
	Map<String,String> countryMap  = new HashMap<String, String>();//带有ID的国家名
	/**
	 * Lower-cased country code to dialing prefix, filled from countryphone.json; a later entry
	 * with the same code replaces an earlier one.
	 */
	Map<String,String> countryphoneMap=new HashMap<String,String>();
	public SharedPreferences mPreferences;
	private TextView mTiaoyue;
	private LoginResult result;
	/**
	 * Registration values read by the register worker; those not copied from the form start as
	 * empty strings and are passed to RegistO2o with the rest.
	 */
	private String userName="",password="",email="",moblephone="",hoby="",fristname="",lastname="" , county = "" ,tube="", lan="",CountryName="",CompanyName="";
	private LinearLayout linearLayout,catergrylayout;
	private ImageButton finishiImage;
	private AsyncImageView imageView1,imageView2,imageView3;
	private Context mContext;
	/**
	 * Category string returned by TextCategoryActivity; registration is refused while it is null
	 * or empty, and it is handed back to that screen as the updateString extra.
	 */
	private String inputCountry,updateString="";
	private ImageView flag,imageView;
	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * may touch views; the workers post here instead of changing the UI themselves.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REGIST_FAILD_ONE:
				hideProgressDialog();
				showToast(R.string.regist_falid);
				break;
			case CHANGE_CUNTRY:
				// countryphoneMap keys are lower-cased country codes, so county is lower-cased for the
				// lookup. A county value with no matching key gives null.
				countryPhone.setText(countryphoneMap.get(county.toLowerCase()));
				break;
			case REGIST_SUCCSS:
				// Reports the registration event with the entered user name, then swaps the
				// loading dialog for one with the to_app text, which stays up after this case
				// returns.
				AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(), "registration", userName);
				hideProgressDialog();
				showProgressDialog(getString(R.string.to_app));
				break;
			case REGIST_FAILD:
				hideProgressDialog();
				// Reads the result the worker stored before posting this message, so the server's
				// own error text is shown.
				showToast(RegistActivity.this.result.mState.errorMsg);
				break;
			case NO_INTERNET:
				showToast(R.string.network_error);
				break;
			case EMPTY_INFO:
				showToast(R.string.all_write_hint);
				break;
			// Posted by the register worker's catch block when anything in that try throws,
			// including the login call.
			case 11306:
				hideProgressDialog();
				Toast.makeText(mContext, R.string.network_error,
						Toast.LENGTH_LONG).show();
				break;
			case 11112:
				// This and the next codes carry an optional String in obj; here it becomes the
				// progress dialog text.
				String dialogMsg = (String) msg.obj;
				showProgressDialog(dialogMsg);
				break;
			case 11113:
				hideProgressDialog();
				break;
			case 11818:
				hideProgressDialog();
				String error_Detail = (String) msg.obj;
				// A null or empty detail falls back to the generic load_error text.
				if (error_Detail != null && !error_Detail.equals("")) {
					showToast(error_Detail);
				} else {
					showToast(R.string.load_error);
				}
				break;
			case 11307:
				hideProgressDialog();
				String time_out = (String) msg.obj;
				// Same fallback rule, using the timeout string.
				if (time_out == null || time_out.equals("")) {
					time_out = getString(R.string.timeout);
				}
				showToast(time_out);
				break;
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initview must run first because every later step uses the views it binds; both asset
		// loaders fill their maps synchronously before getCountry starts the worker whose
		// CHANGE_CUNTRY message reads countryphoneMap.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_o2o);
		mContext = this;
		initview();
		getCountryInfor();
		getCountryInforPhone();
		getCountry();
		initShowPassword();
		EditTextListener();
		// These preferences are handed to GetLogin after a successful registration.
		mPreferences = getSharedPreferences("remenber_shared", MODE_PRIVATE);

		registBtn.setOnClickListener(this);
	}

	/**
	 * The hint TextViews such as UserEdit are assigned near the end, which works because the focus
	 * listeners only read them later, when a focus event arrives.
	 */
	private void initview() {
		imageView1=(AsyncImageView) findViewById(R.id.image1);
		imageView2=(AsyncImageView) findViewById(R.id.image2);
		imageView3=(AsyncImageView) findViewById(R.id.image3);
		countryPhone=(TextView) findViewById(R.id.country_phone);
		countryPhone.setOnClickListener(this);
		UserEditText=(EditText) findViewById(R.id.edittext_username);
		UserEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On any focus change, gained or lost, an empty field shows its hint label again;
				// a non-empty one leaves the label as it is.
				if ("".equals(UserEditText.getText().toString().trim())) {
					UserEdit.setVisibility(View.VISIBLE);
				}
				
			}
		});
		PassEditText=(EditText) findViewById(R.id.edittext_pass);
		PassEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if ("".equals(PassEditText.getText().toString().trim())) {
					PassEdit.setVisibility(View.VISIBLE);
				}
				
			}
		});
		catergrylayout=(LinearLayout) findViewById(R.id.catergrylayout);
		catergrylayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The "regist" extra and the current updateString go to the category screen; its
				// answer returns to onActivityResult under CHOOSE_CATE.
				Intent intent=new Intent(RegistActivity.this,TextCategoryActivity.class);
				intent.putExtra("regist", "regist");
				intent.putExtra("updateString", updateString);
				startActivityForResult(intent, CHOOSE_CATE);
			}
		});
		InvitationEdit=(EditText) findViewById(R.id.edittext_yaoqing);
		PhoneEditText=(EditText) findViewById(R.id.edittext_phone);
		PhoneEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if ("".equals(PhoneEditText.getText().toString().trim())) {
					PhoneEdit.setVisibility(View.VISIBLE);
				}
				
			}
		});
		EmailEditText=(EditText) findViewById(R.id.edittext_email);
		EmailEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if ("".equals(EmailEditText.getText().toString().trim())) {
					EmailEdit.setVisibility(View.VISIBLE);
				}
				
			}
		});
		finishiImage=(ImageButton) findViewById(R.id.finish);
		finishiImage.setOnClickListener(this);
		UserEdit=(TextView) findViewById(R.id.edit_username);
		PhoneEdit=(TextView) findViewById(R.id.edit_phone);
		EmailEdit=(TextView) findViewById(R.id.edit_email);
		PassEdit=(TextView) findViewById(R.id.edit_pass);
		registBtn=(Button) findViewById(R.id.button_regist);
		showPasswordCheckBox=(CheckBox) findViewById(R.id.showPassword);
		flag=(ImageView) findViewById(R.id.country_flag);
		imageView=(ImageView) findViewById(R.id.image);
		imageView.setOnClickListener(this);
		mTiaoyue=(TextView) findViewById(R.id.tiaoyue);
		mTiaoyue.setOnClickListener(this);
		linearLayout=(LinearLayout) findViewById(R.id.mainlayout);
		linearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the background hides the keyboard; UserEdit is just the view handed to
				// the helper.
				GalritraCenter.getInstance().helper.hidekeybo(UserEdit);
			}
		});
		

		
	}
	/**
	 * Keeps each hint label in step with its field: shown when the field is empty, gone otherwise.
	 * The user-name watcher also acts in beforeTextChanged and onTextChanged; the other three act
	 * only after the edit.
	 */
	public void EditTextListener(){
		UserEditText.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Shows the label before every edit; onTextChanged and afterTextChanged set the
				// final state, so typing one letter into an empty field ends with the label gone.
				UserEdit.setVisibility(View.VISIBLE);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if ("".equals(UserEditText.getText().toString())==false) {
					UserEdit.setVisibility(View.GONE);
				}else {
					UserEdit.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if ("".equals(UserEditText.getText().toString())==false) {
					UserEdit.setVisibility(View.GONE);
				}else {
					UserEdit.setVisibility(View.VISIBLE);
				}
			}});
		PhoneEditText.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if ("".equals(PhoneEditText.getText().toString())==false) {
					PhoneEdit.setVisibility(View.GONE);
				}else {
					PhoneEdit.setVisibility(View.VISIBLE);
				}
			}});
		EmailEditText.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if ("".equals(EmailEditText.getText().toString())==false) {
					EmailEdit.setVisibility(View.GONE);
				}else {
					EmailEdit.setVisibility(View.VISIBLE);
				}
			}});
		PassEditText.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if ("".equals(PassEditText.getText().toString())==false) {
					PassEdit.setVisibility(View.GONE);
				}else {
					PassEdit.setVisibility(View.VISIBLE);
				}
			}});
	};
	@Override
	protected boolean isLoginRequired() {
		// Reports that this screen needs no logged-in user.
		return false;
	}
	
	
	/**获取国家**/
	public void getCountry()
	{
		// The network is checked here on the main thread and again inside the worker.
		// CHANGE_CUNTRY is posted only when the lookup succeeds; an GalriTraException is just
		// printed.
		if (!GalriTraCommon.verifyNetwork(this)) {
			Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
			return;
		}
		new Thread()
		{
		   public void run() 
		   {
				super.run();
				try {
					// lan is written here and again by the register worker before each request.
					lan = GalriTraCommon.getLanguage();
					if (GalriTraCommon.verifyNetwork(RegistActivity.this))
					{
						// county stays the empty string until this lookup returns, and an empty
						// county maps to no prefix and no country name.
						county = GalriTraCommon.getGalriTraInfo().getCountryCode(lan);
						handler.sendEmptyMessage(CHANGE_CUNTRY);
					}
				} catch (GalriTraException e) 
				{
					e.printStackTrace();
				}
		   }
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image:
			showToast(getString(R.string.regist_hint));
			break;
		case R.id.finish:
				finish();
			break;
		// Opens the prefix picker; a chosen prefix replaces whatever the country lookup put in the
		// label.
		case R.id.country_phone:
			showListdailog();
			break;
		case R.id.tiaoyue:
			Intent intent=new Intent(this,AgreementActivity.class);
			intent.putExtra("islang", true);
			startActivity(intent);
			
			break;
		case R.id.button_regist:
			 // The trimmed fields are stored before the worker starts, so the worker reads these
			 // copies, not the views.
			 userName=UserEditText.getText().toString().trim();
			 password=PassEditText.getText().toString().trim();
			 email=EmailEditText.getText().toString().trim();
			 moblephone=PhoneEditText.getText().toString().trim();
			 // countryMap keys are all lower case, so county is lower-cased for the lookup.
			 CountryName=countryMap.get(county.toLowerCase());
			 final String invite=InvitationEdit.getText().toString().trim();
			 // The prefix is read as the label shows it, so a pick in showListdailog wins over the
			 // looked-up one.
			 final String phoneSymbol=countryPhone.getText().toString();
			// Registration goes ahead only when a category string is set and all four trimmed
			// fields are non-empty; the invitation code may be empty. Otherwise EMPTY_INFO toasts
			// the all_write_hint text.
			if(!StringHelper.isNullOrEmpty(updateString)&&userName!=""&&password!=""&&email!=""&&moblephone!=""&&"".equals(userName)==false&&"".equals(email)==false
					&&"".equals(password)==false&&"".equals(moblephone)==false){
			// Without network nothing starts and NO_INTERNET only toasts; no progress dialog is
			// shown in that case.
			if (GalriTraCommon.verifyNetwork(this)) {
				showProgressDialog(getString(R.string.refreshloading));
				new Thread(){
					public void run() {
						super.run();
						try {
							lan = GalriTraCommon.getLanguage();
							// No SMS code is checked on this form, so the phone goes as not validated.
							result = GalriTraCommon.getGalriTraInfo().RegistO2o(RegistActivity.this, userName, email, password, moblephone, updateString, fristname, lastname, county, tube, lan, CountryName, CompanyName, invite, GalritraCenter.getInstance().helper.getUUID(), phoneSymbol, "0");
							// A null result gives a fixed failure message; a non-null one with
							// code 0 is success, and any other code shows the server's errorMsg.
							if (result != null) {
								if (result.mState.code == 0) 
								{
									handler.sendEmptyMessage(REGIST_SUCCSS);
									
									// Login starts right after the success message, on this same
									// worker thread, with the same user name and password;
									// GetLogin receives the handler and preferences.
									GetLogin getLogin  = new GetLogin(handler, RegistActivity.this, mPreferences);
									getLogin.login(userName, password);
								}else
								{
									handler.sendEmptyMessage(REGIST_FAILD);
								}
							}else
							{
								handler.sendEmptyMessage(REGIST_FAILD_ONE);
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(11306);
						}
					};
				}.start();
			}
			else {handler.sendEmptyMessage(NO_INTERNET);}
			} 
			else {handler.sendEmptyMessage(EMPTY_INFO);}
		
		
		break;
		case R.id.header_arrow_img:
			// Also closes the screen, like the finish button.
			finish();
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; a cancelled category screen leaves updateString and
		// the images as they were, and super is called in every case.
		if (resultCode == RESULT_OK) 
		{
			switch (requestCode) {
			case CHOOSE_CATE:
				List<String> listimage=data.getStringArrayListExtra("images");
				 updateString=data.getStringExtra("catestring");
				 // The HashSet drops duplicate URLs but does not keep their order, so which image
				 // lands in which view is not fixed; picks a, b, a give two distinct URLs and
				 // imageView3 is hidden.
				 HashSet<String>hashSet=new HashSet<String>(listimage);
				 List<String>listimage1=new ArrayList<String>(hashSet);
				// More than three distinct URLs still fill only three views, with the first three
				// in the set's order.
				if (listimage1.size()>=3) {
					 imageView1.setVisibility(View.VISIBLE);
					 imageView1.setRemoteImageURL(listimage1.get(0));
					 imageView2.setVisibility(View.VISIBLE);
					 imageView2.setRemoteImageURL(listimage1.get(1));
					 imageView3.setVisibility(View.VISIBLE);
					 imageView3.setRemoteImageURL(listimage1.get(2));
				}else if (listimage1.size()==2) {
					 imageView1.setVisibility(View.VISIBLE);
					 imageView1.setRemoteImageURL(listimage1.get(0));
					 imageView2.setVisibility(View.VISIBLE);
					 imageView2.setRemoteImageURL(listimage1.get(1));
					 imageView3.setVisibility(View.GONE);
				}else if (listimage1.size()==1) {
					imageView1.setVisibility(View.VISIBLE);
					imageView1.setRemoteImageURL(listimage1.get(0));
					imageView3.setVisibility(View.GONE);
					imageView2.setVisibility(View.GONE);
				}
				else if (listimage1.size()==0) {
					imageView1.setVisibility(View.GONE);
					imageView3.setVisibility(View.GONE);
					imageView2.setVisibility(View.GONE);
				}
				
				break;
			default:
				break;
			}
		
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 获取国家名
	 */
	public void getCountryInfor(){
		// Reads the whole asset into one string, joining lines with no separator, then parses it
		// as a JSON array of objects with country and code keys. On any read or parse error the
		// stack trace is printed and the maps keep the entries added so far; the reader is closed
		// in finally either way.
		BufferedReader bufReader = null;
		try {
		    AssetManager assetManager = getResources().getAssets();
		    InputStreamReader inputReader = new InputStreamReader( assetManager.open("countrycode.json"));
		    bufReader = new BufferedReader(inputReader);
		    String line="";
		    StringBuilder Result=new StringBuilder();
		    while((line = bufReader.readLine()) != null)
		    Result.append(line);
		    JSONArray array = new JSONArray(Result.toString());
		   for(int i=0;i<array.length();i++){
			   JSONObject object = array.getJSONObject(i);
		       Country country = new Country();
		       country.country = object.getString("country").toLowerCase();
		       country.countryID = object.getString("code").toLowerCase();
		       // Both values are already lower-cased, so an entry with code "AB" and name "Foo"
		       // adds ab to foo and foo to ab.
		       countryMap.put(country.countryID, country.country);
		       countryMap.put(country.country, country.countryID);
		       countryList.add(country);
		   }
		} catch (Exception e) { 
		    e.printStackTrace(); 
		} finally {
		    if (bufReader != null) {
		        try { bufReader.close(); } catch (Exception e) { e.printStackTrace(); }
		    }
		}
	}
	/**
	 * 获取地区号
	 */
	public void getCountryInforPhone(){
		// Read the same way as getCountryInfor, but the asset is an object whose data array holds
		// countryname, countrycode and phonesymbol. The list keeps the file's order and feeds the
		// picker adapter, while the map serves the automatic lookup.
		BufferedReader bufReader = null;
		
		try {
		    AssetManager assetManager = getResources().getAssets();
		    InputStreamReader inputReader = new InputStreamReader( assetManager.open("countryphone.json"));
		    bufReader = new BufferedReader(inputReader);
		    String line="";
		    StringBuilder Result=new StringBuilder();
		    while((line = bufReader.readLine()) != null)
		    Result.append(line);
		    JSONObject objectarray = new JSONObject(Result.toString());
		    JSONArray array = objectarray.getJSONArray("data");
		   for(int i=0;i<array.length();i++){
			   JSONObject object = array.getJSONObject(i);
		       CountryPhone country = new CountryPhone();
		       // Only the code and prefix are lower-cased; the display name keeps its case.
		       country.country = object.getString("countryname");
		       country.countryID = object.getString("countrycode").toLowerCase();
		       country.Phone = object.getString("phonesymbol").toLowerCase();
		       countryphoneMap.put(country.countryID, country.Phone);
		       countryPhoneList.add(country);
		   }
		} catch (Exception e) { 
		    e.printStackTrace(); 
		} finally {
		    if (bufReader != null) {
		        try { bufReader.close(); } catch (Exception e) { e.printStackTrace(); }
		    }
		}
	}	
		private void initShowPassword() {
			// Switches the password field between two input types when the box is toggled, then
			// places the cursor at the end of the text.
			showPasswordCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() 
			{
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						PassEditText.setInputType(0x91);
						PassEditText.setSelection(PassEditText.getText().length());
					}else{
						PassEditText.setInputType(0x81);
						PassEditText.setSelection(PassEditText.getText().length());
					}
				}
			});
		}
		private void newerGuide() {
			// Records a notify row of type 2001 for the current user id, marked unprocessed, then
			// posts a notification that opens NewGuideActivity.
			SQLiteDatabase db=DBHelper.getInstance(mContext).getWritableDatabase();
			NotifiyVo vo = new NotifiyVo();
			vo.setType(2001);
			vo.setTime(System.currentTimeMillis());
			vo.setmLoginId(GalriTraCommon.getUid(mContext));
			vo.setProcessed(0);
			NotifyTable nNotifyTable = new NotifyTable(db);
			nNotifyTable.insert(vo);
			// The long time is narrowed to its low 32 bits, so each call normally gets its own
			// request code; the notification id below is fixed, so a second post replaces the
			// first.
			int requestID = (int) System.currentTimeMillis();
			/**新人指南**/
			NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
			Intent intent = new Intent(this,NewGuideActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(StringsApp.getInstance(),requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(contentIntent)
			.setSmallIcon(R.drawable.small_logo)
			.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.noti_logo))
			.setWhen(System.currentTimeMillis())
			.setAutoCancel(true)
			.setContentTitle(mContext.getString(R.string.notifiy_title))
			.setContentText(mContext.getString(R.string.newer_guide_title));
			Notification n = builder.build();
			// defaults and flags are set on the built Notification; FLAG_ONLY_ALERT_ONCE keeps a
			// repost under the same id from sounding or vibrating again.
			n.defaults |= Notification.DEFAULT_SOUND;
			n.defaults |= Notification.DEFAULT_SOUND;
			n.defaults |= Notification.DEFAULT_VIBRATE;
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			n.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
			n.when = System.currentTimeMillis();
			notificationManager.notify(10023, n);
		}
		/**
		 * 主动弹出列表对话框
		 */

		private void showListdailog() {
			// The layout, adapter and dialog are built only on the first call and kept in fields;
			// later calls just show the same dialog again.
			if (countryPhoneLinearLayout==null) {
			countryPhoneLinearLayout=(LinearLayout) LayoutInflater.from(this).inflate(R.layout.country_phone_list, null);
			ListView phoneList=(ListView) countryPhoneLinearLayout.findViewById(R.id.country_phone);
			CounrtyPhoneListAdapter adapter=new CounrtyPhoneListAdapter(this,countryPhoneList);
			phoneList.setAdapter(adapter);
			phoneList.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// The tapped row's prefix is taken from countryPhoneList at the same position,
					// then the dialog closes.
					countryPhone.setText(countryPhoneList.get(position).Phone);
					dialog.dismiss();
					
				}
			});
			
			dialog=new AlertDialog.Builder(RegistActivity.this,R.style.item_dialog).setView(countryPhoneLinearLayout).setTitle("").create();
			dialog.show();
			
			}else {
				dialog.show();
			}
			
		}
		
}
