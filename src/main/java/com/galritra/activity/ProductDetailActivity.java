/*
 * Loads one product by the productId extra, then its owner's profile, and fills the detail screen
 * in two stages. GetProductDetailTask fetches and parses the product JSON off the UI thread into
 * product; on success initProductView starts GetUserTask and binds images, text, price range,
 * description HTML and up to three hall names. GetUserTask looks up the owner by user name into
 * loginProduct, and initUserView binds avatar, name and signature. A failure at either stage
 * finishes the activity. The pager adapter and the views read the shared product field, so they
 * must not run before the first task has set it.
 */
package com.galritra.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.entity.Login;
import com.galritra.entity.LoginResult;
import com.galritra.entity.GalriTraState;
import com.galritra.entity.ProductO2O;
import com.galritra.global.GalriTraCommon;
import org.json.JSONObject;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.util.StringHelper;
import com.galritra.view.circlepagerselecter.CirclePageIndicator;

public class ProductDetailActivity extends SwipeBackActivity implements
		View.OnClickListener {
	/**
	 * Set by GetProductDetailTask on a background thread and read on the main thread after
	 * onPostExecute.
	 */
	private ProductO2O product;
	private String productId;

	private ViewPager viewPager;
	private CirclePageIndicator indicator;
	private ImgViewPagerAdapter adapter;

	/**
	 * Owner profile filled by GetUserTask and read by initUserView.
	 */
	private Login loginProduct;
	private ImageView headImg;
	private ImageLoader imageLoader;
	private TextView nameText;
	private TextView signText;
	private TextView longText;
	private TextView shortText;
	private TextView scanTimesText;
	private TextView priseText;
	private WebView webView;
	private ImageView stepPriseImg;

	private TextView hallText1;
	private TextView hallText2;
	private TextView hallText3;

	private View priceLayout;
	private View specLayout;
	private View hallLayout;

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail_activity);
		setNavigationTitle(getString(R.string.product_detail));
		// Kept so ImgViewPagerAdapter can create its inflater.
		context =  this;
		productId = getIntent().getStringExtra("productId");
		imageLoader =  ImageLoader.getInstance();
		new GetProductDetailTask().execute();
	}

	@Override
	protected boolean isLoginRequired() {
		return true;
	}

	public class GetProductDetailTask extends AsyncTask<String, Object, GalriTraState> {

		@Override
		protected GalriTraState doInBackground(String... params) {
			try {
				// A null or empty response falls through to return null, which finishes the
				// activity.
				String resoult = GalriTraCommon.getGalriTraInfo().GetMyProductDetail(productId);
				if(!StringHelper.isNullOrEmpty(resoult)){
					JSONObject object = new JSONObject(resoult);
					GalriTraState state =new  GalriTraState(object.getJSONObject("state"));
					// Code 0 with no data returns null, so a success without data also closes the
					// screen. A nonzero code returns the state itself, which onPostExecute treats
					// as failure.
					if(state.code==0){
						if(!object.has("data")){
							return null;
						}
						JSONObject data = object.getJSONObject("data");
						product = new ProductO2O(data.toString());
					}
					return state;
				}
			} catch (Exception e) {
				// Any exception, including JSON parse errors, is only logged and leads to null.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(GalriTraState galriTraState) {
			if(galriTraState == null  || galriTraState.code!=0){
				finish();
			}
			else{
				initProductView();
			}
		}

	}

	private String getHtmlData(String bodyHTML) {
		// Wraps the description in a page with a device-width viewport and images capped at the
		// view width.
		String head = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head>";
		return "<html>" + head + "<body>" + bodyHTML + "</body></html>";
	}

	public void initProductView() {

		// Guard for a success state that still left product null.
		if(product == null){
			finish();
		}
		else{
			// Starts the owner lookup first; it binds separate views and does not depend on the
			// rest of this method.
			new GetUserTask().execute();
			viewPager = (ViewPager) findViewById(R.id.product_detail_viewpager);
			indicator = (CirclePageIndicator) findViewById(R.id.product_detail_indicator);
			longText = (TextView) findViewById(R.id.product_detail_long_text);
			shortText = (TextView) findViewById(R.id.product_detail_short_text);
			scanTimesText = (TextView) findViewById(R.id.product_detail_scan_times_text);
			priseText = (TextView) findViewById(R.id.product_detail_price_text);
			webView = (WebView) findViewById(R.id.product_detail_webView);
			stepPriseImg = (ImageView)findViewById(R.id.product_detail_step_price_img);

			hallText1 = (TextView) findViewById(R.id.product_detail_hall_1);
			hallText2 = (TextView) findViewById(R.id.product_detail_hall_2);
			hallText3 = (TextView) findViewById(R.id.product_detail_hall_3);


			priceLayout = findViewById(R.id.product_detail_prise_layout);
			specLayout = findViewById(R.id.product_detail_spec_layout);

			hallLayout = findViewById(R.id.product_detail_hall_layout);

			priceLayout.setOnClickListener(this);
			specLayout.setOnClickListener(this);


			adapter = new ImgViewPagerAdapter();
			viewPager.setAdapter(adapter);
			indicator.setViewPager(viewPager);

			shortText.setText(StringHelper.isNullOrEmpty(product.ItemName)?"":product.ItemName);
			// Counts above 9999 show as "9999+", e.g. 12000 shows 9999+ while 9999 shows as is.
			scanTimesText.setText(product.ViewCount>9999?
					String.format(getString(R.string.product_detail_scan_times), "9999+"):String.format(getString(R.string.product_detail_scan_times), String.valueOf(product.ViewCount)));

			if(StringHelper.isNullOrEmpty(product.des.TextShortDes)){
				longText.setVisibility(View.GONE);
			}else{
				longText.setText(product.des.TextShortDes);
			}

			// A missing price blanks the text. Equal prices show one value and hide stepPriseImg;
			// e.g. MinPrice "5" and MaxPrice "8" give "$ 5 - $ 8" with the image shown.
			if(StringHelper.isNullOrEmpty(product.MaxPrice)||StringHelper.isNullOrEmpty(product.MinPrice)){
				priseText.setText("");
			}
			else{
				if(product.MinPrice.equals(product.MaxPrice)){
					priseText.setText("$ "+product.MinPrice);
					stepPriseImg.setVisibility(View.GONE);
				}
				else{
					priseText.setText("$ "+product.MinPrice+" - "+"$ "+product.MaxPrice);
					stepPriseImg.setVisibility(View.VISIBLE);
				}
			}

			webView.getSettings().setJavaScriptEnabled(true);
			webView.setOnTouchListener(null);
			webView.getSettings().setDefaultTextEncodingName("utf-8");
			// TEXT_AUTOSIZING from KitKat up, NORMAL below.
			if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.KITKAT){
				webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
			}else{
				webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
			}
			webView.setWebViewClient(new WebViewClient(){

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Links load in this same WebView instead of being handed to another app.
					view.loadUrl(url);
					return true;
				}
			});
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view,
											  int progress) {
					// The view is made visible once loading reaches 100.
					if (progress == 100) {
						webView.setVisibility(View.VISIBLE);
					}
				}
			});
			// No base URL; the HTML is product.des.TextDesc wrapped by getHtmlData.
			webView.loadDataWithBaseURL(null, getHtmlData(product.des.TextDesc), "text/html", "utf-8", null);


			if(product.hallList == null || product.hallList.size() ==0){
				hallLayout.setVisibility(View.GONE);
			}
			else{
				hallLayout.setVisibility(View.VISIBLE);
				// Three text slots. One or two halls hide the unused slots; three or more show
				// only the first three names.
				switch (product.hallList.size()) {
					case 1:
						hallText1.setVisibility(View.VISIBLE);
						hallText2.setVisibility(View.GONE);
						hallText3.setVisibility(View.GONE);
						hallText1.setOnClickListener(this);
						hallText1.setText(product.hallList.get(0).HallName);
						break;
					case 2:
						hallText1.setVisibility(View.VISIBLE);
						hallText2.setVisibility(View.VISIBLE);
						hallText3.setVisibility(View.GONE);
						hallText1.setOnClickListener(this);
						hallText2.setOnClickListener(this);
						hallText1.setText(product.hallList.get(0).HallName);
						hallText2.setText(product.hallList.get(1).HallName);
						break;
					default:
						hallText1.setVisibility(View.VISIBLE);
						hallText2.setVisibility(View.VISIBLE);
						hallText3.setVisibility(View.VISIBLE);
						hallText1.setOnClickListener(this);
						hallText2.setOnClickListener(this);
						hallText3.setOnClickListener(this);
						hallText1.setText(product.hallList.get(0).HallName);
						hallText2.setText(product.hallList.get(1).HallName);
						hallText3.setText(product.hallList.get(2).HallName);
						break;
				}
			}

		}
	}



	public class GetUserTask extends AsyncTask<String, Object, GalriTraState> {

		@Override
		protected GalriTraState doInBackground(String... params) {

			try {
				// Runs only after product is set, since initProductView starts this task; a null
				// result or missing mLogin returns null and finishes the activity.
				LoginResult loginResult = GalriTraCommon.getGalriTraInfo().searchName(product.OwnerUser.userName);
				if (loginResult != null && loginResult.mLogin != null) {
					loginProduct = loginResult.mLogin;
					return loginResult.mState;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(GalriTraState state) {
			// Only a null state finishes here; the state code is not checked.
			if(state ==null){
				finish();
			}
			else{
				initUserView();
			}
		}

	}




	public void initUserView() {

		if(loginProduct == null){
			finish();
		}
		else{
			headImg = (ImageView) findViewById(R.id.product_detail__img_head);
			nameText = (TextView) findViewById(R.id.product_detail_name_text);
			signText = (TextView) findViewById(R.id.product_detail_sign_text);

			// Avatar is loaded through the shared ImageLoader with the user display options.
			imageLoader.displayImage(loginProduct.userFace, headImg, ImageOptionsBuilder.getInstance().getUserOptions());

			nameText.setText(loginProduct.getShowName());
			signText.setText(StringHelper.isNullOrEmpty(loginProduct.userSign)?"":loginProduct.userSign);
		}
	}


	private class ImgViewPagerAdapter extends PagerAdapter {
		private LayoutInflater inflater;

		public ImgViewPagerAdapter() {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reports at least one page, so an empty image list still shows one placeholder.
			return product.Images.size()>0?product.Images.size():1;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}


		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			ImageView imageView = new ImageView(container.getContext());

			// Every page starts with the default drawable; only positions inside Images load a
			// remote image, so the placeholder page for an empty list keeps it.
			imageView.setImageResource(R.drawable.product_defuat);
			if(position < product.Images.size())
				imageLoader.displayImage(product.Images.get(position), imageView,ImageOptionsBuilder.getInstance().getProductOptions());
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			// Removes the page view added in instantiateItem; isViewFromObject works because that
			// view is also the returned key object.
			container.removeView((View) object);
		}



	}




	/**
	 * Price, spec and hall views are registered with this listener, but its body is empty, so
	 * their clicks have no effect.
	 */
	@Override
	public void onClick(View v) {
	}


}
