/*
 * Shows one hall product fetched by the product and hall IDs in the launching Intent, and lets the
 * user share it, favourite it, chat about it, add it to the cart, buy it or ask for a restock
 * reminder. initView binds the views, sets up the description WebView and calls getData, which
 * sends the detail request and a cart-presence request. The detail response is kept in entry,
 * which most click handlers read, so those actions do nothing until it arrives. Every request runs
 * on the io scheduler, delivers on the main thread and joins one CompositeSubscription that
 * onDestroy unsubscribes.
 */
package com.galritra.activity.product;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.google.common.collect.ArrayListMultimap;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.activity.chat.ChatMainActivity;
import com.galritra.activity.order.OrderConfirmActivity;
import com.galritra.activity.order.ShopCarActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.db.DBHelper;
import com.galritra.db.RoomTable;
import com.galritra.db.RoomUserTable;
import com.galritra.entity.ProductDetailEntry;
import com.galritra.entity.chat.ProductChat;
import com.galritra.entity.home.Product;
import com.galritra.entity.home.ResponseData;
import com.galritra.global.GalriTraCommon;
import com.galritra.hall.HallDetailActivity;
import com.galritra.ilistener.PlatformActionSimpleListener;
import com.galritra.net.GalriTraService;
import com.galritra.net.RestAPI;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.view.MultiStateView;
import com.galritra.widget.CycleViewPager;
import com.galritra.widget.PropRelationNewDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ProductDetailActivity extends GalritraBaseSwipeActivity {
	private Context context = this;
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Collects every request subscription so onDestroy can cancel pending callbacks before they
	 * touch views of a destroyed activity.
	 */
	private final CompositeSubscription mCompositeSub = new CompositeSubscription();
	/**
	 * 商品id
	 */
	private String HallProductID = "";
	
	/**
	 * Read from the "hallID" extra and sent with the detail request; it is null when the extra is
	 * absent.
	 */
	private String hallid = "";
	
	private TextView product_details_title;
	private TextView product_detail_price;
	private TextView product_detail_old_price;
	private TextView product_detail_sales;
	private TextView product_detail_inventory;
	private TextView product_detail_comname;
	private TextView product_detail_xj;
	private TextView product_detail_minnum;
	private RelativeLayout product_detail_gg;
	private ImageView product_detail_com_ico;
	private ImageView product_detail_logo;
	
	private ImageView product_detail_coll_img;
	private Button product_detail_addshopcar;
	private Button product_detail_remind;
	private LinearLayout product_detail_chat;
	private LinearLayout product_detail_coll;
	
	private LinearLayout product_detail_button,product_detail_cominfo;
	private MultiStateView multiStateView;
	WebView product_detail_det_web;
	
	private CycleViewPager cycleViewPager;
	/**
	 * Server detail for the product; null until getData succeeds, which is why most handlers
	 * return early on null.
	 */
	private ProductDetailEntry entry;
	
	/**
	 * Holds the dialog opened last; each propRelationDialog call replaces it, and the request
	 * callbacks dismiss it through this field.
	 */
	private PropRelationNewDialog propDialog;
	
	private View shopCarIcon;
	/**
	 * Red dot on the floating cart icon, shown from the cart-presence request and again after a
	 * successful add in the type 1 dialog.
	 */
	private View shopCarRedPoint;
	
	private GalriTraService galriTraService;
	
	@Override
	protected void initView() {
		setNavigationTitle(getString(R.string.product_detail));
		setNavRightBtnVisibility(View.VISIBLE);
		setNavRightBtnImageRes(R.drawable.icon_ti_share);
		HallProductID = this.getIntent().getStringExtra("productID");
		hallid=this.getIntent().getStringExtra("hallID");
		galriTraService = RestAPI.getInstance().galriTraService();
		product_detail_det_web = (WebView) findViewById(R.id.product_detail_det_web);
		product_details_title = (TextView) findViewById(R.id.product_details_title);
		product_detail_price = (TextView) findViewById(R.id.product_detail_price);
		product_detail_old_price = (TextView) findViewById(R.id.product_detail_old_price);
		product_detail_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		product_detail_sales = (TextView) findViewById(R.id.product_detail_sales);
		product_detail_inventory = (TextView) findViewById(R.id.product_detail_inventory);
		product_detail_comname = (TextView) findViewById(R.id.product_detail_comname);
		product_detail_xj = (TextView) findViewById(R.id.product_detail_xj);
		product_detail_minnum = (TextView) findViewById(R.id.product_detail_minnum);
		product_detail_gg = (RelativeLayout) findViewById(R.id.product_detail_gg);
		product_detail_com_ico = (ImageView) findViewById(R.id.product_detail_com_ico);
		product_detail_logo = (ImageView) findViewById(R.id.product_detail_logo);
		product_detail_coll_img = (ImageView) findViewById(R.id.product_detail_coll_img);
		product_detail_chat=(LinearLayout) findViewById(R.id.product_detail_chat);
		product_detail_coll = (LinearLayout) findViewById(R.id.product_detail_coll);
		product_detail_addshopcar = (Button) findViewById(R.id.product_detail_addshopcar);
		product_detail_remind = (Button) findViewById(R.id.product_detail_remind);
		product_detail_button = (LinearLayout) findViewById(R.id.product_detail_button);
		product_detail_cominfo = (LinearLayout) findViewById(R.id.product_detail_cominfo);
		multiStateView = (MultiStateView) findViewById(R.id.multistateview);
		// Starts in the content state; only a detail Status of 3 later switches it to EMPTY.
		multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
		shopCarIcon = findViewById(R.id.shop_car_flout_layout);
		shopCarRedPoint = findViewById(R.id.shop_car_red_point);
		setProductDetailWeb();
		getData();
	}
	
	@Override
	protected void onNavRightBtnClick() {
		// The share link needs the hall ID from entry, so sharing does nothing before the detail
		// has loaded.
		if (entry == null) return;
		// The same link, holding product ID, hall ID and current language, is passed once as the
		// share URL and once appended to the localized share message; a toast appears only on
		// completion.
		GalritraCenter.getInstance().helper.shareinfo("http://oc.shop.example/Share/HallProductDetails?HallProductID=" + HallProductID + "&HallID=" + entry.Hall.HallID+ "&lang=" + GalriTraCommon.getLanguage(), 
				getResources().getString(R.string.product_share_msg)+"http://oc.shop.example/Share/HallProductDetails?HallProductID=" + HallProductID + "&HallID=" + entry.Hall.HallID + "&lang=" + GalriTraCommon.getLanguage(), null, null, new PlatformActionSimpleListener() {
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				showToast(R.string.ssdk_oks_share_completed);
			}
		});
	}
	
	@Override
	protected void initVoid() {
		// One listener serves every clickable view and dispatches on the view id.
		product_detail_chat.setOnClickListener(onClickListener);
		product_detail_coll.setOnClickListener(onClickListener);
		product_detail_addshopcar.setOnClickListener(onClickListener);
		product_detail_remind.setOnClickListener(onClickListener);
		product_detail_gg.setOnClickListener(onClickListener);
		product_detail_cominfo.setOnClickListener(onClickListener);
		shopCarIcon.setOnClickListener(onClickListener);
	}
	
	@Override
	protected int mainLayout() {
		return R.layout.product_new_details;
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
				// Status 2 blocks the spec dialog with a toast; otherwise stock must be nonzero
				// and at least MinNum, so Stock 5 with MinNum 10 shows the out-of-stock toast
				// instead of opening the type 0 dialog.
				case R.id.product_detail_gg:
					if (entry != null) {
						if (entry.Status == 2) {
							showToast(R.string.the_shelves);
						} else {
							if (entry.Stock != 0 && entry.MinNum <= entry.Stock) {
								propRelationDialog(0);
							} else {
								showToast(R.string.out_of_stock);
							}
						}
					}
					break;
				case R.id.product_detail_cominfo:
					if (entry == null) break;
					Intent intent = new Intent(context, HallDetailActivity.class);
					// The hall ID is put as a long extra, so the receiver has to read it with a
					// long getter.
					intent.putExtra("hall_id", (long) entry.Hall.HallID);
					startActivity(intent);
					break;
				case R.id.shop_car_flout_layout:
					Intent intentCar = new Intent(context, ShopCarActivity.class);
					startActivity(intentCar);
					break;
				case R.id.product_detail_chat:
					if (entry == null) break;
					initProductChat();
					break;
				case R.id.product_detail_coll:
					if (entry == null) break;
					// IsCollect 1 means already favourited, so a click sends "0" to remove it; any
					// other value sends "1". setColl stores 2 after a removal.
					if (entry.IsCollect == 1) {
						setColl("0");
					} else {
						setColl("1");
					}
					break;
				case R.id.product_detail_addshopcar:
					// Type 1 dialog: its right button adds the chosen quantity to the cart.
					propRelationDialog(1);
					break;
				case R.id.product_detail_remind:
					if (entry == null) break;
					// Out of stock, the button only requests a reminder while IsArrivalWarn is 2;
					// in stock, it opens the type 2 dialog, whose right button goes to order
					// confirmation.
					if (entry.Stock == 0) {
						if (entry.IsArrivalWarn == 2) {
							setRemind();
						}
					} else {
						propRelationDialog(2);
					}
					break;
			}
		}
	};
	
	/**
	 * A tap opens the full-screen image viewer only while the pager is in cycle mode, which
	 * setProductimgs turns on.
	 */
	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {
		@Override
		public void onImageClick(String info, int position, View imageView) {
			if (cycleViewPager.isCycle()) {
				GalritraCenter.getInstance().helper.toBrowseSmoothImageActivity((Activity) context, info, imageView);
			}
		}
	};
	
	/**
	 * Needs a non-empty list; getData calls it only when ImageUrl has entries. Views get a copy of
	 * the last image in front and of the first at the end so the pager can wrap: [A,B,C] gives
	 * views [C,A,B,C,A] and infos [A,B,C].
	 */
	private void setProductimgs(List<String> images) {
		List<String> infos = new ArrayList<String>();
		List<ImageView> views = new ArrayList<ImageView>();
		cycleViewPager = (CycleViewPager) findViewById(R.id.fragment_cycle_viewpager_content);
		views.add(getAdImg(images.get(images.size() - 1)));
		for (int i = 0; i < images.size(); i++) {
			infos.add(images.get(i));
			views.add(getAdImg(images.get(i)));
		}
		views.add(getAdImg(images.get(0)));
		cycleViewPager.setCycle(true);
		cycleViewPager.setData(views, infos, mAdCycleViewListener);
		// Auto-scroll is off in both branches; a single image also hides the page indicator, more
		// images centre it.
		if (infos.size() == 1) {
			cycleViewPager.setWheel(false);
			cycleViewPager.setIndicatorGone();
		} else {
			cycleViewPager.setWheel(false);
			cycleViewPager.setIndicatorCenter();
		}
	}
	
	/**
	 * Each view is tagged with its URL and its image is loaded through the helper with the product
	 * image options.
	 */
	private ImageView getAdImg(String imgurl) {
		final ImageView imageView = new ImageView(context);
		imageView.setTag(imgurl);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		GalritraCenter.getInstance().helper.setOconnectDefaultImage(imgurl, imageView, imageLoader, ImageOptionsBuilder.getInstance().getOconnectPdtOptions());
		return imageView;
	}
	
	/**
	 * callType sets what the buttons do: left adds to cart for type 0 and just dismisses for other
	 * types; right adds to cart for type 1 and goes to order confirmation for types 0 and 2. A
	 * selStoreID of 0 does nothing and leaves the dialog open.
	 */
	private void propRelationDialog(final int callType) {
		propDialog = new PropRelationNewDialog(context, callType) {
			@Override
			public void leftOnClickEvent(String count, long selStoreID) {
				switch (callType) {
					case 0:
						if (selStoreID != 0) {
							// IDs and store ID go to the API as strings built by concatenation
							// with an empty string.
							RestAPI.getInstance().galriTraService().AddTrolley("" + getLoginInfo().userID, "" + entry.HallProductID, "" + entry.Hall.HallID, count, selStoreID + "").
									subscribeOn(Schedulers.io()).
									observeOn(AndroidSchedulers.mainThread()).
									subscribe(new Action1<ResponseData<Object>>() {
										@Override
										public void call(ResponseData<Object> objectResponseData) {
											if (objectResponseData.state.code == 0) {
												showToast(R.string.success);
												// Dismisses only on code 0; on a server error the
												// message is shown and the dialog stays open so the
												// user can try again.
												propDialog.dismiss();
											} else {
												showToast(objectResponseData.state.message);
											}
										}
									}, new Action1<Throwable>() {
										@Override
										public void call(Throwable throwable) {
											Log.e("error", throwable.toString());
											showToast(throwable.toString());
										}
									});
						}
						break;
					default:
						propDialog.dismiss();
						break;
				}
			}
			@Override
			public void rightOnClickEvent(Dialog dialog, final String count, long selStoreID) {
				switch (callType) {
					case 1:
						if (selStoreID != 0) {
							// Same cart request as the left button, but success also lights the
							// cart red dot.
							RestAPI.getInstance().galriTraService().AddTrolley("" + getLoginInfo().userID, "" + entry.HallProductID, "" + entry.Hall.HallID, count, selStoreID + "").
									subscribeOn(Schedulers.io()).
									observeOn(AndroidSchedulers.mainThread()).
									subscribe(new Action1<ResponseData<Object>>() {
										@Override
										public void call(ResponseData<Object> objectResponseData) {
											if (objectResponseData.state.code == 0) {
												showToast(R.string.success);
												shopCarRedPoint.setVisibility(View.VISIBLE);
												propDialog.dismiss();
											} else {
												showToast(objectResponseData.state.message);
											}
										}
									}, new Action1<Throwable>() {
										@Override
										public void call(Throwable throwable) {
											Log.e("error", throwable.toString());
											showToast(throwable.toString());
										}
									});
						}
						break;
					case 0:
					case 2:
						if (selStoreID != 0) {
							// Builds a single-product multimap keyed by hall ID and hands it to
							// OrderConfirmActivity under "data" for checkout.
							ArrayListMultimap<Integer, Product> products = ArrayListMultimap.create();
							Product p = new Product();
							// count comes from the dialog as text; Long.valueOf throws
							// NumberFormatException if it is not a plain integer.
							p.count = Long.valueOf(count);
							p.name = entry.ProductName;
							// The first product image serves as the order thumbnail; a null or
							// empty list leaves productImg unset.
							if (entry.ImageUrl != null && entry.ImageUrl.size() > 0) {
								p.productImg = entry.ImageUrl.get(0);
							}
							p.setBachPrice(entry.ProductPriceList);
							p.hallID = entry.Hall.HallID;
							p.id = entry.HallProductID;
							p.hallName = entry.Hall.HallName;
							p.color = getSelectColor();
							p.size = getSelectSize();
							// Colour and size are joined with a space and trimmed, so an empty
							// colour with size "XL" gives "XL".
							p.spec = (p.color + " " + p.size).trim();
							p.storeID = selStoreID;
							p.currency = entry.Currency;
							p.countryCode = entry.CountryCode;
							p.countryName = entry.CountryName;
							products.put(p.hallID, p);
							Intent it = new Intent(context, OrderConfirmActivity.class);
							it.putExtra("data", products);
							startActivity(it);
							propDialog.dismiss();
						}
						break;
				}
			}
		};
		// When the detail is loaded the dialog is filled from the whole entry; both price branches
		// pass the same object.
		if (entry != null) {
			if (entry.MinPrice == entry.MaxPrice) {
				propDialog.setContent(entry);
			} else {
				propDialog.setContent(entry);
			}
		}
		propDialog.show();
	}
	
	/**
	 * The viewport meta and CSS cap images at screen width so the description HTML fits the
	 * device.
	 */
	private final static String head = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head>";
	
	/**
	 * JavaScript and UTF-8 are on; API 19 and above use TEXT_AUTOSIZING, older versions NORMAL.
	 */
	private void setProductDetailWeb() {
		product_detail_det_web = (WebView) findViewById(R.id.product_detail_det_web);
		product_detail_det_web.getSettings().setJavaScriptEnabled(true);
		product_detail_det_web.setOnTouchListener(null);
		product_detail_det_web.getSettings().setDefaultTextEncodingName("utf-8");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			product_detail_det_web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
		} else {
			product_detail_det_web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		}
		product_detail_det_web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the URL here keeps followed links inside this
				// WebView instead of passing them to another app.
				view.loadUrl(url);
				return true;
			}
		});
	}
	
	/**
	 * Wraps the server's HTML fragment in a full page with the sizing head.
	 */
	private String getHtmlData(String bodyHTML) {
		return "<html>" + head + "<body>" + bodyHTML + "</body></html>";
	}
	
	/**
	 * Sends two independent requests; the progress dialog covers only the detail request, whose
	 * failure closes the screen, while a failed cart check is ignored.
	 */
	private void getData() {
		showProgressDialog(getString(R.string.footer_loading_text));
		Log.e("okhttp",""+HallProductID);
		Subscription subscription = galriTraService.GetHallProductDetails(HallProductID, getLoginInfo().userID, hallid).
				subscribeOn(Schedulers.io()).
				observeOn(AndroidSchedulers.mainThread()).
				subscribe(new Action1<ResponseData<ProductDetailEntry>>() {
					@Override
					public void call(ResponseData<ProductDetailEntry> response) {
						hideProgressDialog();
						if (response.state.code == 0) {
							entry = response.data;
							if (entry != null) {
								// Status 2 shows the off-shelf label and disables both buttons, 0
								// hides the button bar, 3 hides sharing and shows the empty state;
								// a State of 1 also hides the button bar.
								if (entry.Status == 2) {
									product_detail_xj.setVisibility(View.VISIBLE);
									product_detail_addshopcar.setEnabled(false);
									product_detail_remind.setEnabled(false);
								} else if (entry.Status == 0) {
									product_detail_button.setVisibility(View.GONE);
								} else if(entry.Status == 3){
									setNavRightBtnVisibility(View.GONE);
									multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
								}
								if (entry.State == 1) {
									product_detail_button.setVisibility(View.GONE);
								}
								// ImageUrl must be non-null here, as only its size is checked.
								if (entry.ImageUrl.size() > 0) {
									setProductimgs(entry.ImageUrl);
								}
								product_details_title.setText(entry.ProductName);
								// Equal min and max show one price, like "$10"; otherwise a range
								// like "$10 - $20". The old price puts a space after the currency.
								if (entry.MinPrice == entry.MaxPrice) {
									product_detail_price.setText(entry.Currency + entry.MinPrice);
								} else {
									product_detail_price.setText(entry.Currency + entry.MinPrice + " - " + entry.Currency + entry.MaxPrice);
								}
								// An OldPrice of 0 means there is no earlier price, so the
								// struck-through text is cleared.
								if (entry.OldPrice == 0) {
									product_detail_old_price.setText("");
								} else {
									product_detail_old_price.setText(entry.Currency + " " + entry.OldPrice);
								}
								product_detail_sales.setText(String.format(getString(R.string.product_sales), String.valueOf(entry.Sales)));
								product_detail_inventory.setText(String.format(getString(R.string.product_inventory), String.valueOf(entry.Stock)));
								product_detail_minnum.setText(String.format(getString(R.string.product_minnum), String.valueOf(entry.MinNum)));
								// Without a hall logo URL, HallType 0, 1 or 2 picks a bundled
								// icon; any other type leaves the icon unchanged.
								if (TextUtils.isEmpty(entry.Hall.HallLog)) {
									if (entry.Hall.HallType == 0) {
										product_detail_com_ico.setImageResource(R.drawable.ic_ifs_logo);
									} else if (entry.Hall.HallType == 1) {
										product_detail_com_ico.setImageResource(R.drawable.ic_poc_logo);
									} else if (entry.Hall.HallType == 2) {
										product_detail_com_ico.setImageResource(R.drawable.ic_voc_logo);
									}
								} else {
									imageLoader.displayImage(entry.Hall.HallLog, product_detail_com_ico);
								}
								if (!TextUtils.isEmpty(entry.BrandLogo)) {
									imageLoader.displayImage(entry.BrandLogo, product_detail_logo);
								}
								product_detail_comname.setText(entry.Hall.HallName);
								// The description is skipped when empty or the literal text
								// "null", and is loaded with a null base URL.
								if (!TextUtils.isEmpty(entry.ProductDesc) && !entry.ProductDesc.equals("null")) {
									product_detail_det_web.loadDataWithBaseURL(null, getHtmlData(entry.ProductDesc), "text/html", "UTF-8", null);
								}
								if (entry.IsCollect == 1) {
									product_detail_coll_img.setImageResource(R.drawable.product_collection_on);
								} else {
									product_detail_coll_img.setImageResource(R.drawable.product_collection_off);
								}
								// Out of stock disables adding to cart; IsArrivalWarn 2 offers the
								// reminder, any other value shows the already-set label and
								// disables the button.
								if (entry.Stock==0) {
									product_detail_addshopcar.setEnabled(false);
									if(entry.IsArrivalWarn==2){
										product_detail_remind.setText(getString(R.string.product_remind));
									}else{
										product_detail_remind.setText(getString(R.string.product_remind_ok));
										product_detail_remind.setEnabled(false);
									}
								}
								// A hall ID of 0 hides the company row, whose click would open
								// that hall.
								if (entry.Hall.HallID == 0) {
									product_detail_cominfo.setVisibility(View.GONE);
								}
							}
						} else {
							// A nonzero code shows the server message and closes the screen, so
							// the user never sees an empty detail.
							showToast(response.state.message);
							finish();
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						hideProgressDialog();
						showToast(throwable.toString());
						finish();
					}
				});
		mCompositeSub.add(subscription);
		Subscription shopCarSub = galriTraService.GetIsExsitInTrolley(getLoginInfo().userID).
				subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
				subscribe(new Action1<ResponseData<Boolean>>() {
					@Override
					public void call(ResponseData<Boolean> booleanResponseData) {
						// The Boolean data is unboxed directly to choose the red dot's visibility.
						shopCarRedPoint.setVisibility(booleanResponseData.data ? View.VISIBLE : View.GONE);
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						
					}
				});
		mCompositeSub.add(shopCarSub);
	}
	
	/**
	 * Sends "1" to favourite or "0" to remove. The icon and entry.IsCollect change only when the
	 * code is 0 and data is true; any other reply just hides the progress dialog without a toast.
	 */
	private void setColl(final String onORoff) {
		showProgressDialog(getString(R.string.footer_loading_text));
		Subscription subscription = galriTraService.SetCollectProduct(getLoginInfo().userID, HallProductID, onORoff).
				subscribeOn(Schedulers.io()).
				observeOn(AndroidSchedulers.mainThread()).
				subscribe(new Action1<ResponseData<Boolean>>() {
					@Override
					public void call(ResponseData<Boolean> response) {
						hideProgressDialog();
						if (response.state.code == 0) {
							boolean isColl = response.data;
							if (isColl) {
								if (onORoff.equals("1")) {
									product_detail_coll_img.setImageResource(R.drawable.product_collection_on);
									entry.IsCollect = 1;
									showToast(R.string.collot_success);
								} else {
									product_detail_coll_img.setImageResource(R.drawable.product_collection_off);
									entry.IsCollect = 2;
									showToast(R.string.cancel_collot_success);
								}
							}
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						hideProgressDialog();
					}
				});
		mCompositeSub.add(subscription);
	}
	
	/**
	 * On success the button shows the already-set label and is disabled, the same state getData
	 * gives when IsArrivalWarn is not 2; a failed request only hides the progress dialog.
	 */
	private void setRemind() {
		showProgressDialog(getString(R.string.footer_loading_text));
		Subscription subscription = galriTraService.SetArrivalreminder(getLoginInfo().userID, HallProductID).
				subscribeOn(Schedulers.io()).
				observeOn(AndroidSchedulers.mainThread()).
				subscribe(new Action1<ResponseData<Object>>() {
					@Override
					public void call(ResponseData<Object> response) {
						hideProgressDialog();
						if (response.state.code == 0) {
							product_detail_remind.setText(getString(R.string.product_remind_ok));
							product_detail_remind.setEnabled(false);
						} else {
							showToast(response.state.message);
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						hideProgressDialog();
					}
				});
		mCompositeSub.add(subscription);
	}
	
	@Override
	protected void onDestroy() {
		if (mCompositeSub != null) {
			// Cancels every pending request so no callback runs after destruction; in RxJava a
			// subscription added after this is unsubscribed at once.
			mCompositeSub.unsubscribe();
		}
		super.onDestroy();
	}
	
	/**
	 * Asks the server for the product's chat room. For a new room it broadcasts an invite with the
	 * room ID and buyer, seller and helper IDs and stores a room row; in every case it records
	 * those three members for the room and opens ChatMainActivity as room owner.
	 */
	private void initProductChat() {
		Subscription chatSub = RestAPI.getInstance().galriTraService().SetProductChat("" + entry.HallProductID, getLoginInfo().userID).
				subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
				subscribe(new Action1<ResponseData<ProductChat>>() {
					@Override
					public void call(ResponseData<ProductChat> productChatResponseData) {
						if (productChatResponseData.state.code == 0) {
							ProductChat pc = productChatResponseData.data;
							String roomId = pc.rooomId;
							SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
							if (pc.isNew) {
								Intent i = new Intent("com.galritra.o2o.invite_mADD_dfROsOM_dfsdNdfsf_event");
								i.putExtra("roomId", roomId);
								List<String> uids = new ArrayList<>();
								uids.add(pc.buyerId);
								uids.add(pc.salerId);
								uids.add(pc.helperId);
								i.putExtra("uids", (Serializable) uids);
								// Sent through the application instance rather than this activity.
								StringsApp.getInstance().sendBroadcast(i);
								RoomTable table = new RoomTable(db);
								table.insert(roomId, 0);
							}
							RoomUserTable roomUserTable = new RoomUserTable(db);
							// The three member rows are written for existing rooms too, not only
							// new ones.
							roomUserTable.insert(roomId, pc.buyerId, "");
							roomUserTable.insert(roomId, pc.salerId, "");
							roomUserTable.insert(roomId, pc.helperId, "");
							Intent groupIntent = new Intent(context, ChatMainActivity.class);
							groupIntent.putExtra("isRoom", 1);
							groupIntent.putExtra("isOwner", 1);
							groupIntent.putExtra("room", roomId);
							context.startActivity(groupIntent);
						} else {
							showToast(productChatResponseData.state.message);
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
					
						// Request errors show the exception text as a toast and no chat screen
						// opens.
						showToast(throwable.toString());
					}
				});
		mCompositeSub.add(chatSub);
	}
}
