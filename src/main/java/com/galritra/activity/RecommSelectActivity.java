/*
 * Drives a search screen that stores a comma-separated search history in shared preferences, lists
 * it, and shows the user's category names, fetched from the server, as tappable labels. Every way
 * of starting a search (the Enter key, the right header button, a history row, a category label or
 * a filter change) hides the scroll view holding history and labels, shows the fragment container,
 * and calls setTabSelection with 0 when SelectType is "Product" and 1 otherwise. setTabSelection
 * builds a new result fragment each time and hands it the search text, the shared category list
 * and the filter values kept in category, country and shopType. The popup on recomm_select_tv
 * switches SelectType and passes FilterView its type, 1 or 2.
 */
package com.galritra.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galritra.OChatBaseActivity;
import com.galritra.R;
import com.galritra.activity.oconnect.OconnectEntity;
import com.galritra.adapter.OconnectSelectAdapter;
import com.galritra.adapter.dynamic.AddCatAdapter;
import com.galritra.entity.CateList;
import com.galritra.entity.Category;
import com.galritra.entity.Country;
import com.galritra.entity.RecommendEntity;
import com.galritra.entity.home.ResponseData;
import com.galritra.fragment.recommselect.RecommSelectBaseFragment;
import com.galritra.fragment.recommselect.RecommSelectComFragment;
import com.galritra.fragment.recommselect.RecommSelectProFragment;
import com.galritra.net.GalriTraService;
import com.galritra.net.RestAPI;
import com.galritra.util.SharedPreferencesHelper;
import com.galritra.util.StringHelper;
import com.galritra.view.FilterView;
import com.galritra.view.dynamicloadingview.DynamicLoadingLayout;
import com.galritra.view.dynamicloadingview.DynamicOnItemClickListener;
import com.galritra.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Also acts as the fragments' TabSelectionListener, so a result fragment can ask this activity to
 * switch tabs through tabselection.
 */
public class RecommSelectActivity extends OChatBaseActivity implements RecommSelectBaseFragment.TabSelectionListener {
	private Context context = RecommSelectActivity.this;
	private EditText ocon_select_et;
    private LinearLayout every_select_lay;
	/**
	 * History entries backing the list adapter, newest first; built by setDate and cleared in
	 * place by the clear button.
	 */
	private List<OconnectEntity> list;
	private List<RecommendEntity> Dlist = new ArrayList<RecommendEntity>();
	private OconnectSelectAdapter adapter;
	private MyListView oconnect_act_lv;
	private PopupWindow popupWindow;
	private FragmentManager fragmentManager;
	private RecommSelectProFragment FragmentOne;
	private RecommSelectComFragment FragmentTwo;
	private FrameLayout recomm_select_fragment;
	private TextView recomm_select_tv;
	private ScrollView recomm_select_sv;
	private DynamicLoadingLayout recomm_select_labelclass_layout;
	private Button select_claer;
	/**
	 * Category names from the server; the same list object is given to the label adapter and to
	 * each result fragment.
	 */
	private List<String> categroyList;
	private AddCatAdapter categroyAdapter;
	private SharedPreferencesHelper sharedPreferences;
	private static final int pageSize = 10;
	private int page = 1;
	/**
	 * Filter values chosen in FilterView; category and country are null until chosen or after a
	 * reset.
	 */
	private Category category;
	private Country country;
	private int shopType;
	private FilterView filterView;
	private final int SUSCC = 1;
	private final int FAILD = 2;
	/**
	 * Either "Product" or "Supplier"; picks tab 0 or tab 1 and the FilterView type.
	 */
	private String SelectType = "Product";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recomm_select_main);
		setNavRightBtnVisibility(View.VISIBLE);
		// sharedPreferences must exist before setDate reads the history, and setDate must fill
		// list before initView hands it to the adapter.
		sharedPreferences = new SharedPreferencesHelper(context);
		setDate();
		initView();
	}

	@Override
	protected void onNavRightBtnClick() {
		// Toggles the filter panel between shown and gone.
		if(filterView != null){
			if(filterView.getVisibility() == View.GONE){
				filterView.setVisibility(View.VISIBLE);
			}else {
				filterView.setVisibility(View.GONE);
			}
		}
	}

	private void initView() {
		every_select_lay = (LinearLayout) findViewById(R.id.every_select_lay);
		select_claer = (Button) findViewById(R.id.select_claer);
		select_claer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the stored history and empties the same list object the adapter holds,
				// so notifyDataSetChanged is enough to clear the rows.
				sharedPreferences.removeKeyValue("RecommSearch","SearchValue");
                list.clear();
				adapter.notifyDataSetChanged();
			}
		});
		ocon_select_et = (EditText) findViewById(R.id.recomm_select_et);
		ocon_select_et.setOnKeyListener(onKeyListener);
		oconnect_act_lv = (MyListView) findViewById(R.id.oconnect_act_lv);
		oconnect_act_lv.addHeaderView(getHeaderView());
		adapter = new OconnectSelectAdapter(context, list);
		oconnect_act_lv.setAdapter(adapter);
		oconnect_act_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the "Search history" header from getHeaderView, so rows sit one
				// position later: position 3 reads list index 2.
				if(position==0)
				{
					return;
				}
				recomm_select_sv.setVisibility(View.GONE);
			    recomm_select_fragment.setVisibility(View.VISIBLE);
			    // The title goes into the search box only when it is not empty, with the cursor at
			    // its end; an empty title keeps the current text.
			    if (!TextUtils.isEmpty(list.get(position - 1).getOconnect_Title())) {
					ocon_select_et.setText(list.get(position - 1).getOconnect_Title());
					ocon_select_et.setSelection(list.get(position - 1).getOconnect_Title().length());
				}
				if(SelectType.equals("Product"))
				{
					setTabSelection(0);
				}else{
					setTabSelection(1);
				}
			}
		});
		recomm_select_sv = (ScrollView)findViewById(R.id.recomm_select_sv);
		recomm_select_tv = (TextView)findViewById(R.id.recomm_select_tv);
		recomm_select_tv.setOnClickListener(onClickListener);
		recomm_select_fragment =(FrameLayout)findViewById(R.id.recomm_select_fragment);
		fragmentManager = getSupportFragmentManager();
		findViewById(R.id.nav_header_right_btn_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Appends the text and a trailing comma unless checkDate finds it empty or already
				// stored: stored "a,b," with text "c" becomes "a,b,c,". The search runs either
				// way.
				if (!checkDate(ocon_select_et.getText().toString())) {
					String value = sharedPreferences.getString("RecommSearch", "SearchValue");
					sharedPreferences.putString("RecommSearch", "SearchValue", (value + ocon_select_et.getText().toString()+","));
				}
				recomm_select_sv.setVisibility(View.GONE);
				recomm_select_fragment.setVisibility(View.VISIBLE);
				if(SelectType.equals("Product"))
				{
					setTabSelection(0);
				}else{
					setTabSelection(1);
				}
			}
		});

		recomm_select_labelclass_layout = (DynamicLoadingLayout) this.findViewById(R.id.recomm_select_labelclass_layout);
		categroyList = new ArrayList<String>();
		// Each label shows the plain category name in gray with its delete icon hidden.
		categroyAdapter = new AddCatAdapter<String>(context,categroyList) {
			@Override
			public <T> void convert(ViewHolder holder, T item,int position) {
				holder.tv.setTextColor(getResources().getColor(R.color.order_item_hint_color));
				holder.tv.setBackgroundResource(R.drawable.white_border_gray_bg_round);
				holder.tv.setTextSize(12);
				holder.tv.setText(item.toString());
				holder.delet.setVisibility(View.GONE);
			}
		} ;

		//添加条目之间的单位宽度
		recomm_select_labelclass_layout.setDividerWidth(dipToPx(context,10));

		//添加条目之间的长度
		recomm_select_labelclass_layout.setDividerHeight(dipToPx(context,20));

		recomm_select_labelclass_layout.setAdapter(categroyAdapter);
        recomm_select_labelclass_layout.setOnItemClickListener(new DynamicOnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
				// paramInt indexes categroyList directly, since this layout has no header row.
				ocon_select_et.setText(categroyList.get(paramInt));
				ocon_select_et.setSelection(categroyList.get(paramInt).length());
				recomm_select_sv.setVisibility(View.GONE);
				recomm_select_fragment.setVisibility(View.VISIBLE);
				if(SelectType.equals("Product"))
				{
					setTabSelection(0);
				}else{
					setTabSelection(1);
				}
			}
		});

		GalriTraService galriTraService = RestAPI.getInstance().galriTraService();
        Observable<ResponseData<List<CateList>>> observable = galriTraService.GetUserCateList(getLoginInfo().userID);
		// The request runs on an IO thread and its result is delivered on the main thread, where
		// the views may be changed.
		observable.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<ResponseData<List<CateList>>>() {
					@Override
					public void call(ResponseData<List<CateList>> CateList) {
						// Names are appended to the shared categroyList; an empty result or a
						// request error hides the whole label section.
						if(CateList != null && CateList.data.size() != 0){
							for (int i = 0; i < CateList.data.size(); i++) {
								categroyList.add(CateList.data.get(i).Cname);
							}
							categroyAdapter.notifyDataSetChanged();
						}else {
							every_select_lay.setVisibility(View.GONE);
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						every_select_lay.setVisibility(View.GONE);

					}
				});

		initFilterView();
	}

	private void setDate()
	{
		// A new list is created on each call, so entries are never added twice.
		list = new ArrayList<OconnectEntity>();
		String value = sharedPreferences.getString("RecommSearch", "SearchValue");
		if(!StringHelper.isNullOrEmpty(value))
		{
			// The stored string ends with a comma, so its last character is cut before splitting:
			// "a,b,c," gives [a, b, c].
			String[] value_char = value.substring(0,value.length()-1).split(",");
			// Fewer than six entries are all added in reverse order; otherwise only the six newest
			// are kept: with 8 entries j runs from 7 down to 2.
			if(value_char.length<6)
			{
				for (int j = value_char.length-1; j >=0; j--) {
					OconnectEntity Entity = new OconnectEntity();
					Entity.setOconnect_Title(value_char[j]);
					list.add(Entity);
				}
			}else
			{
			    for(int j = value_char.length-1;j>value_char.length-7;j--)
			    {
					OconnectEntity Entity = new OconnectEntity();
					Entity.setOconnect_Title(value_char[j]);
					list.add(Entity);
			    }
			}
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
             // One listener serves the label that opens the popup and both popup options; each
             // option sets SelectType and the FilterView type, then closes the popup.
             int viewid=view.getId();
			  if(viewid==R.id.recomm_select_tv)
			  {
				  showPopupWindow(recomm_select_tv);
			  }else if(viewid==R.id.recomm_select_pro)
			  {
				  recomm_select_tv.setText(getResources().getString(R.string.newproduct));
				  SelectType="Product";
				  filterView.setType(SelectType.equals("Product")?1:2);
				  // popupWindow is already set here, because these options exist only inside the
				  // popup that showPopupWindow created.
				  popupWindow.dismiss();
			  }else if(viewid==R.id.recomm_select_com)
			  {
				  recomm_select_tv.setText(getResources().getString(R.string.hall_shop));
				  SelectType="Supplier";
				  filterView.setType(SelectType.equals("Product")?1:2);
				  popupWindow.dismiss();
			  }
		}
	};

	// Empty input counts as already stored, so it is never added to the history
	private boolean checkDate(String words)
	{
		// Each stored entry is compared exactly; String.split drops the empty piece after the
		// final comma, so it never matches.
		if(!TextUtils.isEmpty(words)){
			String value = sharedPreferences.getString("RecommSearch", "SearchValue");
			if(!TextUtils.isEmpty(value)){
				String[] value_char = value.split(",");
				 for(int i = 0;i<value_char.length;i++)
				 {
					 if(words.equals(value_char[i]))
					 {
						 return true;
					 }
				 }
			}
			return false;
		}
		return true;
	}
	 
	private View getHeaderView() {
		// Inflated with no parent; the list adds it as its first row, before the history entries.
		View headerView = LayoutInflater.from(context).inflate(R.layout.move_group_item, null);
		headerView.setBackgroundColor(getResources().getColor(R.color.white));
		TextView groupTv = (TextView) headerView.findViewById(R.id.groupname);
		ImageView redImg = (ImageView) headerView.findViewById(R.id.deletebtn);
		redImg.setVisibility(View.GONE);
		groupTv.setTextColor(getResources().getColor(R.color.text_color_dark_gray));
		groupTv.setText(getResources().getString(R.string.Searchhistory));
		groupTv.setTextSize(14);
		return headerView;
	}
	
	@Override
	protected boolean isLoginRequired() {
        return true;
	}

	private void showPopupWindow(TextView recomm_select_tv) {
		View contentView = LayoutInflater.from(this).inflate(R.layout.recomm_select_item, null);
		TextView recomm_select_pro = (TextView) contentView.findViewById(R.id.recomm_select_pro);
		TextView recomm_select_com = (TextView) contentView.findViewById(R.id.recomm_select_com);
		recomm_select_pro.setOnClickListener(onClickListener);
		recomm_select_com.setOnClickListener(onClickListener);
		// The true argument makes the popup focusable, so it takes focus while it is shown.
		popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setAnimationStyle(R.style.AnimationPreview);
		// Returning false leaves every touch to the popup's normal handling.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.recomm_kuang));
		// Opens just below the label that was tapped.
		popupWindow.showAsDropDown(recomm_select_tv);
	}

	public void setTabSelection(int index) {
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// Existing fragments are hidden, then replace swaps the container's content for a newly
		// built fragment, so each search starts with the current text and filters.
		hideFragments(fragmentTransaction);
		switch (index) {
		case 0:
			FragmentOne = new RecommSelectProFragment();
			FragmentOne.setTabSelectionListener(RecommSelectActivity.this);
			FragmentOne.setcategroyList(categroyList);
			FragmentOne.setEditText(ocon_select_et);
			FragmentOne.setSelectText(ocon_select_et.getText().toString());
			// A missing category or country is passed as an empty string rather than null.
			if(category != null){
				FragmentOne.setCid(category.TypeID);
			}else {
				FragmentOne.setCid("");
			}
			if(country != null){
				FragmentOne.setCountry(country.countryID);
			}else {
				FragmentOne.setCountry("");
			}
			// The product fragment receives shopType through setFilteItems, while the supplier
			// fragment uses setShopType.
			FragmentOne.setFilteItems(shopType);
			FragmentOne.setPush(true);
			fragmentTransaction.replace(R.id.recomm_select_fragment,
					FragmentOne);
			fragmentTransaction.show(FragmentOne);
			break;
		case 1:
			FragmentTwo = new RecommSelectComFragment();
			FragmentTwo.setTabSelectionListener(RecommSelectActivity.this);
			FragmentTwo.setcategroyList(categroyList);
			FragmentTwo.setEditText(ocon_select_et);
			FragmentTwo.setSelectText(ocon_select_et.getText().toString());
			if(category != null){
				FragmentTwo.setCid(category.TypeID);
			}else {
				FragmentTwo.setCid("");
			}
			if(country != null){
				FragmentTwo.setCountry(country.countryID);
			}else {
				FragmentTwo.setCountry("");
			}
			FragmentTwo.setShopType(shopType);
			FragmentTwo.setPush(true);
			fragmentTransaction.replace(R.id.recomm_select_fragment,
					FragmentTwo);
			fragmentTransaction.show(FragmentTwo);
			break;
		}
		// An index other than 0 or 1 only hides the existing fragments before this commit.
		fragmentTransaction.commit();
	}

	private void hideFragments(FragmentTransaction fragmentTransaction) {
		if (FragmentOne != null) {
			fragmentTransaction.hide(FragmentOne);
		}
		if (FragmentTwo != null) {
			fragmentTransaction.hide(FragmentTwo);
		}
	}

	@Override
	public void tabselection(int indx) {
           // A fragment calls this through TabSelectionListener; the chosen tab is rebuilt like
           // any other search.
           setTabSelection(indx);
	}

	private void initFilterView(){
		filterView = (FilterView)findViewById(R.id.filter_view);
		filterView.setActivity(this);
		filterView.setType(SelectType.equals("Product")?1:2);
		filterView.setListener(new FilterView.OnSelectChangeListener() {
			@Override
			public void onChange(Country c, Category ca, int st) {
				// Stores the new filters and reruns the search on the current tab at once.
				country = c;
				category = ca;
				shopType = st;
				recomm_select_sv.setVisibility(View.GONE);
				recomm_select_fragment.setVisibility(View.VISIBLE);
				if(SelectType.equals("Product"))
				{
					setTabSelection(0);
				}else{
					setTabSelection(1);
				}
			}

			@Override
			public void onReset() {
				// Reset clears country and category only; shopType keeps its last value until the
				// next onChange.
				country = null;
				category = null;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(filterView != null) {
			// Results of screens that FilterView started are passed on to it.
			filterView.doOnResoult(requestCode, resultCode, data);
		}
	}

	private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
		public boolean onKey(View view, int keycode, KeyEvent event) {
			// Only the down event of Enter triggers a search, so one press searches once; true
			// consumes it, and other keys return false for normal handling.
			if (keycode == KeyEvent.KEYCODE_ENTER
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				//执行查找
				hideSoftInput();
				// Same history rule as the header button: text that is empty or already stored is
				// not appended.
				if (!checkDate(ocon_select_et.getText().toString())) {
					String value = sharedPreferences.getString("RecommSearch", "SearchValue");
					sharedPreferences.putString("RecommSearch", "SearchValue", (value + ocon_select_et.getText().toString()+","));
				}
			    recomm_select_sv.setVisibility(View.GONE);
			    recomm_select_fragment.setVisibility(View.VISIBLE);
			    if(SelectType.equals("Product"))
				{
					setTabSelection(0);
				}else{
					setTabSelection(1);
				}
				return true;
			}
			return false;
		}
	};
}
