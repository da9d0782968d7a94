/*
 * Shows a company's profile on the first page of CompInfoActivity. The host passes a CompInfo to
 * setCompInfo, which groups its categories by parent ID into categorySpArray and then fills the
 * name, labels, country flag, categories, product thumbnails, delivery, payment and export fields.
 * initView must run first, because it looks up every view that setComInfoVoid writes to. initView
 * also closes the activity when there is no network, or when the intent has neither "userid" nor
 * "userName". Taps open category, product, share or next-page actions, and pulling up past the
 * bottom of the scroll view moves to page 2.
 */
package com.galritra.activity.cominfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.activity.product.ProductWallBaseActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.db.DBHelper;
import com.galritra.db.UserTable;
import com.galritra.entity.Category;
import com.galritra.entity.Login;
import com.galritra.entity.compInfo.CompInfo;
import com.galritra.fragment.basefragment.GalritraBaseFragment;
import com.galritra.global.GalriTraCommon;
import com.galritra.ilistener.ImageAnimationListener;
import com.galritra.ilistener.PlatformActionSimpleListener;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.util.StringHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 公司信息第一页
 */
public class CompInfoFragment1 extends GalritraBaseFragment implements android.view.View.OnClickListener {
	/**
	 * Handler what-codes: GETINFOSUCCESS and GETINFOFAIL reach the handler through setMsg, and
	 * ADDSCORE is sent by the worker thread in ShareAddScore.
	 */
	private final int GETINFOSUCCESS = 34;
	private final int GETINFOFAIL = 35;
	private final int ADDSCORE= 41;
	private LinearLayout com_address_layout;
	private LinearLayout com_category_layout;
	private LinearLayout com_product_layout;
	private ImageView ctg_image_first;
	private ImageView ctg_image_second;
	private ImageView product_image_first;
	private ImageView product_image_second;
	private ImageView product_image_third;
	private View pullView;

	private TextView ctg_text_first;
	private TextView ctg_text_second;
	private TextView ctg_right_text;
	private TextView product_right_text;

	private LinearLayout user_name_layout;
	private GalritraCenter center = GalritraCenter.getInstance();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Activity context;

	/**
	 * initView sets at most one of these two, depending on which intent extra is present.
	 */
	private String vistorId = "";
	private String vistorName = "";

	private Login login;
	private Login fLogin;
	private TextView type_text;
	private TextView delever_text;
	private TextView pay_text;
	private TextView per_text;
	private TextView port_text;
	private TextView modle_text;
	private TextView count_text;


	/**
	 * Categories grouped by ParentID, rebuilt on every setCompInfo call; list holds the same
	 * groups in key order and is rebuilt by setCategory for the category page.
	 */
	private SparseArray<List<Category>> categorySpArray = new SparseArray<List<Category>>();
	private List<List<Category>> list = new ArrayList<List<Category>>();
	// --------------------------以下为用户信息
	private TextView name_text;
	// 公司介绍
	private TextView sign_text;
	private TextView country_text;
	private TextView state_text;
	private TextView country_image;
	// ----------------------------------------- image----------------------
	private ImageView userface_image;
	private ImageView certification_icon;
	private ImageView cfc_image_logo;
	private ImageView play_btn; // 播放键
	private LinearLayout loadinglayout;
	private ScrollView scrollView;

	// ----------------------------------------- image----------------------
	private CompInfo compInfo;

	/**
	 * Only what and obj are copied into a fresh Message, so the caller's Message can be reused or
	 * still be queued elsewhere without being sent a second time.
	 */
	public void setMsg(Message msg) {
		Message m = new Message();
		m.what = msg.what;
		m.obj = msg.obj;
		handler.sendMessage(m);
	}

	@Override
	protected void initData() {
		context = this.getActivity();
	}

	@Override
	protected int mainLayout() {
		return R.layout.company_info_fragment1;
	}

	@Override
	protected void initView(View layoutView) {
		// With no network the activity is finished and initLayout is skipped, so every view field
		// stays null and setCompInfo must not be called.
		if (!GalriTraCommon.verifyNetwork(context)) {
			showToast(R.string.network_error);
			context.finish();
		} else {
			login = getLoginInfo();
			// "userid" wins when both extras are set; "userName" is read only when "userid" is
			// empty, and the activity closes when both are empty.
			if (!TextUtils.isEmpty(context.getIntent().getStringExtra("userid"))) {
				vistorId = context.getIntent().getStringExtra("userid");
			} else {
				if (TextUtils.isEmpty(context.getIntent().getStringExtra("userName"))) {
					context.finish();
					return;
				} else {
					vistorName = context.getIntent().getStringExtra("userName");
				}
			}

			initLayout();
		}
	}

	/**
	 * The header views, from the logo to com_address_layout, are looked up in the activity's view
	 * tree, not in layoutView, so the activity's layout must contain them.
	 */
	private void initLayout() {
		cfc_image_logo = (ImageView) context.findViewById(R.id.cfc_image_logo);
		play_btn = (ImageView) context.findViewById(R.id.play_btn);
		userface_image = (ImageView) context.findViewById(R.id.userface_image);
		certification_icon = (ImageView) context.findViewById(R.id.certification_icon);
		name_text = (TextView) context.findViewById(R.id.name_text);
		sign_text = (TextView) context.findViewById(R.id.sign_text);
		user_name_layout = (LinearLayout) context.findViewById(R.id.user_name_layout);
		country_text = (TextView) context.findViewById(R.id.country_text);
		state_text = (TextView) context.findViewById(R.id.state_text);
		country_image = (TextView) context.findViewById(R.id.country_image);

		com_address_layout = (LinearLayout) context.findViewById(R.id.com_address_layout);

		ctg_text_first = (TextView) layoutView.findViewById(R.id.ctg_text_first);
		ctg_text_second = (TextView) layoutView.findViewById(R.id.ctg_text_second);

		ctg_image_first = (ImageView) layoutView.findViewById(R.id.ctg_image_first);
		ctg_image_second = (ImageView) layoutView.findViewById(R.id.ctg_image_second);
		ctg_right_text = (TextView) layoutView.findViewById(R.id.ctg_right_text);

		com_category_layout = (LinearLayout) layoutView.findViewById(R.id.com_category_layout);

		product_image_first = (ImageView) layoutView.findViewById(R.id.product_image_first);
		product_image_second = (ImageView) layoutView.findViewById(R.id.product_image_second);
		product_image_third = (ImageView) layoutView.findViewById(R.id.product_image_third);

		product_right_text = (TextView) layoutView.findViewById(R.id.product_right_text);

		com_product_layout = (LinearLayout) layoutView.findViewById(R.id.com_product_layout);

		loadinglayout = (LinearLayout) layoutView.findViewById(R.id.loadinglayout);

		scrollView = (ScrollView) layoutView.findViewById(R.id.com_info_scrow);
		// The listener returns false, so the ScrollView still scrolls normally while the listener
		// watches for a pull past the bottom.
		scrollView.setOnTouchListener(new TouchListenerImpl());

		type_text = (TextView) layoutView.findViewById(R.id.type_text);
		delever_text = (TextView) layoutView.findViewById(R.id.delever_way_text);
		pay_text = (TextView) layoutView.findViewById(R.id.pay_way_text);
		per_text = (TextView) layoutView.findViewById(R.id.per_text);

		port_text = (TextView) layoutView.findViewById(R.id.port_text);
		modle_text = (TextView) layoutView.findViewById(R.id.modle_text);
		count_text = (TextView) layoutView.findViewById(R.id.count_text);
		layoutView.findViewById(R.id.share_btn).setOnClickListener(this);
		pullView = layoutView.findViewById(R.id.pull_to_show);
		pullView.setOnClickListener(this);
	}

	/**
	 * Does nothing when the host activity is not a CompInfoActivity.
	 */
	private void showNextPage() {
		if (context instanceof CompInfoActivity) {
			((CompInfoActivity) context).toPage(2);
		}
	}

	/**
	 * Writes compInfo into the views; fields whose value is empty keep their previous text,
	 * because setTextNoNull skips them.
	 */
	private void setComInfoVoid() {
		userface_image.setOnClickListener(this);
		imageLoader.displayImage(compInfo.getSupimg(), cfc_image_logo,ImageOptionsBuilder.getInstance().getComlogeOptions(),new ImageAnimationListener(context));
		cfc_image_logo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GalritraCenter.getInstance().helper.toBrowseSmoothImageActivity(context, compInfo.getSupimg(), v);
			}
		});

		setTextNoNull(name_text, compInfo.getName());
		// Label names are joined with commas and the trailing comma is cut, e.g. "Toys","Gifts"
		// gives "Toys,Gifts,", then "Toys,Gifts"; an empty list leaves "" and type_text unchanged.
		String tpStr = "";
		for(CompInfo.LableListEntity en: compInfo.getLableList()){
			tpStr += en.getLableName()+",";
		}
		if(tpStr.length() > 0){
			tpStr = tpStr.substring(0, tpStr.length()-1);
		}
		setTextNoNull(type_text,tpStr);

		// 国家名字
		String userCountryName = center.helper.getCountryName(compInfo.getCountrycode());
		setTextNoNull(country_text, userCountryName);

		// A country without a flag picture (none, "OTHERS" or a name no flag has) shows none.
		// setBounds is required because setCompoundDrawables draws nothing without bounds.
		if (center.helper.getImage(userCountryName, context) != 0) {
			Drawable drawable = getResources().getDrawable(center.helper.getImage(userCountryName, context));
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			country_image.setCompoundDrawables(null, null, drawable, null);
			country_image.setText("");
		} else {
			country_image.setCompoundDrawables(null, null, null, null);
		}

		// 省份名字
		if (!setTextNoNull(state_text, compInfo.getCountryaddress()))
			state_text.setText("");

		// Reads categorySpArray, which setCompInfo has already rebuilt before calling this method.
		setCategory(com_category_layout);

		List<String> imgs = new ArrayList<>();
		for(CompInfo.ProductListEntity en: compInfo.getProductList()){
			imgs.add(en.getProductImage());
		}
		// At most the first three image URLs are shown; any further ones are ignored.
		setProductOrEvmImage(product_right_text,com_product_layout,product_image_first, product_image_second, product_image_third,imgs);


		String ds = "";
		for(CompInfo.DeliveryWayListEntity en: compInfo.getDeliveryWayList()){
			ds += en.getDeliveryName()+",";
		}
		if(ds.length() > 0){
			ds = ds.substring(0, ds.length()-1);
		}
		setTextNoNull(delever_text,ds);

		String ws ="";
		for(CompInfo.PayWayListEntity en: compInfo.getPayWayList()){
			ws += en.getPayName()+",";
		}
		if(ws.length() > 0){
			ws = ws.substring(0, ws.length()-1);
		}
		setTextNoNull(pay_text,ws);

		setTextNoNull(per_text,compInfo.getExportRatio());

		String ms = "";
		for(CompInfo.ExportModelListEntity en: compInfo.getExportModelList()){
			ms += en.getExportName()+",";
		}
		if(ms.length() > 0){
			ms = ms.substring(0, ms.length()-1);
		}
		setTextNoNull(modle_text,ms);

		// Concatenation with "" always yields a non-empty string, so count_text is always
		// overwritten, even if the getter returns null.
		setTextNoNull(count_text,compInfo.getForeignTraders() + "");

		// Without a share URL the share button is hidden, which matches the guard in onClick.
		layoutView.findViewById(R.id.share_btn).setVisibility(StringHelper.isNullOrEmpty(compInfo.getShareUrl())? View.GONE:View.VISIBLE);


	}

	/**
	 * Returns true only when the text was written; null or empty input leaves the view unchanged.
	 * Only the com_info_text view has its value parsed as HTML and reduced to plain text.
	 */
	public boolean setTextNoNull(TextView textView, String str) {
		if (!TextUtils.isEmpty(str)) {
			if(textView.getId() == R.id.com_info_text){
				textView.setText(Html.fromHtml(str).toString());
			}else{
				textView.setText(str);
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 *
	 * @param productOrevmCountText
	 *            <strong>产品</strong> 或者 其他展示的图片
	 * @param scrollView
	 *            产品可以滚动的控件
	 * @param firstImageView
	 *            第一图片
	 * @param secondImageView
	 *            第二图片
	 * @param thirdImageView
	 *            第三图片
	 * @param images
	 *            URL数据
	 */
	public void setProductOrEvmImage(TextView productOrevmCountText, LinearLayout scrollView, ImageView firstImageView,
			ImageView secondImageView, ImageView thirdImageView, List<String> images) {
		// For n images, the first min(n, 3) image views are made visible and loaded; the rest keep
		// their current visibility. With no images the row is not made clickable and the count
		// text loses its drawables.
		if (null != images && !images.isEmpty()) {
			scrollView.setOnClickListener(this);
			switch (images.size()) {
			case 1:
				setImageView(firstImageView, images.get(0));
				productOrevmCountText.setText("");
				break;
			case 2:
				setImageView(firstImageView, images.get(0));
				setImageView(secondImageView, images.get(1));
				productOrevmCountText.setText("");
				break;
			default:
				setImageView(firstImageView, images.get(0));
				setImageView(secondImageView, images.get(1));
				setImageView(thirdImageView, images.get(2));
				productOrevmCountText.setText("");
				break;
			}
		} else {
			productOrevmCountText.setCompoundDrawables(null, null, null, null);
		}
	}

	/**
	 * Keys are read in SparseArray order, which is ascending. With groups 3 and 7, key is [3, 7],
	 * and the first category of each fills the first and second slot. A single group fills only
	 * the second slot.
	 */
	public void setCategory(LinearLayout scrollView) {
		list.clear();
		if (categorySpArray.size() == 0) {
			ctg_right_text.setCompoundDrawables(null, null, null, null);
		} else {
			scrollView.setOnClickListener(this);
			int[] key = new int[categorySpArray.size()];
			for (int i = 0; i < categorySpArray.size(); i++) {
				key[i] = categorySpArray.keyAt(i);
				list.add(categorySpArray.get(key[i]));
			}

			if (categorySpArray.size() > 1) {
				setTextAndImageView(ctg_image_first, ctg_text_first, categorySpArray.get(key[0]).get(0));
				setTextAndImageView(ctg_image_second, ctg_text_second, categorySpArray.get(key[1]).get(0));
				ctg_right_text.setText("");
			} else if (categorySpArray.size() == 1) {
				setTextAndImageView(ctg_image_second, ctg_text_second, categorySpArray.get(key[0]).get(0));
				ctg_right_text.setText("");
			}
		}
	}

	/**
	 * Forces both views visible, because the layout may start them as GONE, then loads CategoryImg
	 * and clears the caption.
	 */
	public void setTextAndImageView(ImageView imageView, TextView textView, Category category) {
		if (imageView.getVisibility() == View.GONE) {
			imageView.setVisibility(View.VISIBLE);
		}
		if (textView.getVisibility() == View.GONE) {
			textView.setVisibility(View.VISIBLE);
		}
		imageLoader.displayImage(category.CategoryImg, imageView,ImageOptionsBuilder.getInstance().getProductOptions(),new ImageAnimationListener(context));
		textView.setText("");
	}

	public void setImageView(ImageView imageView, String url) {
		if (imageView.getVisibility() == View.GONE) {
			imageView.setVisibility(View.VISIBLE);
		}
		imageLoader.displayImage(url, imageView,ImageOptionsBuilder.getInstance().getProductOptions(),new ImageAnimationListener(context));
	}

	/**
	 * Fades the loading layout in from alpha 0.1 to 1.0 over one second.
	 */
	public void startLoadingViewShow() {
		loadinglayout.setVisibility(View.VISIBLE);
		AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
		animation.setDuration(1000);
		loadinglayout.startAnimation(animation);
	}


	/**
	 * Upserts login by uid: an existing row keeps its stored groupId, which is first copied into
	 * the passed login, while a new row uses login's own groupId.
	 */
	public void updateUserInfo(Login login) {
		SQLiteDatabase db = DBHelper.getInstance(context).getReadableDatabase();
		UserTable userTable = new UserTable(db);
		Login user = userTable.query(login.uid);
		if (user != null) {
			/* 直接把分组信息赋值给新的user */
			login.groupId = user.groupId;
			userTable.update(login);
		} else { /* 插入新记录时，用自身的分组 */
			userTable.insert(login, login.groupId);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.userface_image:
				center.helper.toBrowseSmoothImageActivity(context, compInfo.getSupimg(), userface_image);
				break;

			case R.id.com_category_layout:// 点击类目进入公司信息类目图片页
				Intent intent1 = new Intent(context, CompCategActivity.class);
				// list is an ArrayList of ArrayLists, so the cast holds; CompCategActivity reads
				// it under the key "categroy".
				intent1.putExtra("categroy", (Serializable) list);
				startActivity(intent1);
				break;

			case R.id.com_product_layout:
				Intent intent_product = new Intent(context, ProductWallBaseActivity.class);
				intent_product.putExtra("id", ""+compInfo.getUserID());
				startActivity(intent_product);
				break;

			case R.id.share_btn:
				// Shares only when data is loaded and a share URL exists. The text is the
				// userinfo_share format filled with the company name, followed by the URL; a
				// completed share requests score type "11".
				if(compInfo != null && !StringHelper.isNullOrEmpty(compInfo.getShareUrl())){
					GalritraCenter.getInstance().helper.shareinfo(compInfo.getShareUrl(),
							String.format(getResources().getString(R.string.userinfo_share), compInfo.getName())+compInfo.getShareUrl(),
							compInfo.getSupimg(),null,new PlatformActionSimpleListener(){
								@Override
								public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
									ShareAddScore("11");
								}
									});
				}
				break;
			case R.id.pull_to_show:
				showNextPage();
				break;

			default:
				break;
		}
	}
	/**
	 * Runs the score request on a new thread and returns its reply as the obj of an ADDSCORE
	 * message; an exception is only printed and no message is sent.
	 */
	private void ShareAddScore(final String type)
	{
		Thread t = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					Message message = new Message();
					message.what = ADDSCORE;
					String data =  GalriTraCommon.getGalriTraInfo().ShareAddScore(getLoginInfo().userID,type);
					message.obj = data;
					handler.sendMessage(message);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};
		t.start();
	}

	/**
	 * The progress dialog is hidden for every message before the switch. GETINFOSUCCESS stores the
	 * login locally, and GETINFOFAIL shows the String in obj or a default error.
	 */
	@SuppressLint("HandlerLeak") private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgressDialog();
			switch (msg.what) {
			// 请求基本信息接口
			case GETINFOSUCCESS:
				Log.e("cominfo", "第二个接口请求开始时间:" + System.currentTimeMillis());
				updateUserInfo(login);
				break;
			case GETINFOFAIL:
				if (msg.obj != null && msg.obj instanceof String) {
					showToast((String) msg.obj);
				} else {
					showToast(R.string.load_error);
				}
				break;
				case ADDSCORE:
					if(!msg.obj.toString().equals("0"))
					{
						
					}
					break;
			default:
				break;
			}
		}
	};


	/**
	 * Groups categories by the integer value of ParentID, e.g. parents "5","5","9" give {5:[a,b],
	 * 9:[c]}. A null category list counts as empty, and a non-numeric ParentID throws
	 * NumberFormatException. The host is then cast to CompInfoActivity to hide its dialog.
	 */
	public void setCompInfo(CompInfo compInfo){
		this.compInfo = compInfo;
		categorySpArray.clear();
		List<Category> cateArray = compInfo.getCateList();
		if(cateArray == null){
			cateArray = new ArrayList<>();
		}
		for(Category ca: cateArray) {
			List<Category> tempList = categorySpArray.get(Integer.parseInt(ca.ParentID));
			if(tempList == null){
				tempList = new ArrayList<>();
			}
			tempList.add(ca);
			categorySpArray.put(Integer.parseInt(ca.ParentID), tempList);
		}
		setComInfoVoid();
		if(getActivity() != null && !getActivity().isFinishing()) {
			((CompInfoActivity) getActivity()).hideProgressDialog();
		}
		// isFirstLoad counts calls, so the loading fade plays only on the first one.
		if (isFirstLoad == 0) {
			startLoadingViewShow();
		}
		isFirstLoad++;
	}

	/**
	 * Armed when a finger lifts at the bottom, and cleared once the view scrolls more than 200 px
	 * away from it; a later upward pull then opens page 2.
	 */
	private boolean flagToShow = false;
	int isFirstLoad = 0;
	private class TouchListenerImpl implements View.OnTouchListener {
		boolean arriveBootmFlag = false;
		float dx = 0, dy = 0;

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					dx = motionEvent.getX();
					dy = motionEvent.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					int sy = view.getScrollY();
					int height = view.getHeight();
					int scrollViewMeasuredHeight = scrollView.getChildAt(0).getMeasuredHeight();
					// Within 30 px of the bottom counts as reached, e.g. height 1000, content
					// 2500, scrollY 1480 gives 2510 > 2500. Page 2 opens when vertical travel is
					// over twice the horizontal, e.g. up 100 with drift 20.
					if (sy + height + 30 > scrollViewMeasuredHeight) {
						arriveBootmFlag = true;
						if(flagToShow && (dy - motionEvent.getY() > 2*Math.abs(motionEvent.getX()-dx))) {
							showNextPage();
						}
					}

					// The gap between the 30 px and 200 px limits keeps the flags from flickering
					// near the bottom.
					if(sy + height + 200 < scrollViewMeasuredHeight) {
							arriveBootmFlag = false;
							flagToShow = false;
					}
					break;

				case MotionEvent.ACTION_UP:
					// The finger-up check uses a looser 50 px limit, so a gesture ending close to
					// the bottom still arms flagToShow.
					if(view.getScrollY() + view.getHeight() +50 > scrollView.getChildAt(0).getMeasuredHeight()){
						arriveBootmFlag = true;
					}
					if(arriveBootmFlag){
						flagToShow = true;
					}
					break;
				default:
					break;
			}
			return false;
		}
	}


}
