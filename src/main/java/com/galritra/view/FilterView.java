/*
 * Filter panel laid over a host Activity. Once setActivity supplies the Activity, it inflates
 * filter_view into itself. It then starts picker activities for category, country, MOQ, sample,
 * good and shop type, and stores what they return. The host must forward onActivityResult to
 * doOnResoult, because the pickers are started through the Activity with this class's request
 * codes. Complete hides the panel and passes country, category and shopType to the
 * OnSelectChangeListener; reset and a change of type clear every choice and call onReset.
 */
package com.galritra.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.FilterViewActivity;
import com.galritra.activity.cominfo.FilterCategoryLv4Activity;
import com.galritra.activity.regist.CountryListActivity;
import com.galritra.entity.Category;
import com.galritra.entity.Country;

public class FilterView extends LinearLayout implements View.OnClickListener {

	public static final int TYPE_PRODUCT = 1;
	public static final int TYPE_AGENT = 2;
	/**
	 * These request codes tell doOnResoult which row a picker result belongs to, and they share
	 * the host Activity's request-code space.
	 */
	private static final int CAR_REQUEST_CODE = 1001;
	private static final int COUNTRY_REQUEST_CODE = 1002;
	private static final int MOQ_REQUEST_CODE = 1003;
	private static final int SAMPLE_REQUEST_CODE = 1004;
	private static final int GOOD_REQUEST_CODE = 1005;
	private static final int SHOP_REQUEST_CODE = 1006;

	private Activity activity;
	private View carLayout;
	private TextView carText;
	private View countryLayout;
	private TextView countryText;
	private View moqLayout;
	private TextView moqText;
	private View sampleLayout;
	private TextView sampleText;
	private View goodLayout;
	private TextView goodText;
	private View completeBtn;
	private View reSetBtn;
	private View shopLayout;
	private TextView shopText;
	/**
	 * MOQ bounds as strings, set by setMoq: both are null at level 0, and max is "0" at level 4.
	 */
	String max;
	String min;

	private Category category;
	/**
	 * Sentinels for no filter: moqLv 0, and -1 for isSample, isGood and shopType, the same values
	 * reset restores.
	 */
	private int moqLv = 0;
	private int isSample = -1;
	private int isGood = -1;
	private int shopType = -1;

	private int type = TYPE_PRODUCT;
	private Country country;

	public FilterView(Context context) {
		super(context);
	}

	public FilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FilterView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Does nothing until setActivity has run, because initViews needs the Activity to inflate the
	 * layout.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	/**
	 * The first non-null Activity is kept and the rows are inflated then; later calls are ignored.
	 */
	public void setActivity(Activity activity) {
		if (this.activity == null) {
			this.activity = activity;
			initViews();
		}
	}

	/**
	 * The panel starts hidden. Both this view and the inflated root send their clicks to onClick,
	 * so a tap outside the rows still reaches that switch.
	 */
	private void initViews() {
		if(activity != null){
			setVisibility(View.GONE);
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.filter_view, null);
			rootView.setOnClickListener(this);
			setOnClickListener(this);
			addView(rootView);

			carLayout = rootView.findViewById(R.id.filter_view_car_layout);
			carLayout.setOnClickListener(this);
			carText = (TextView) carLayout.findViewById(R.id.filter_view_car_text);

			countryLayout = rootView.findViewById(R.id.filter_view_country_layout);
			countryLayout.setOnClickListener(this);
			countryText = (TextView) countryLayout.findViewById(R.id.filter_view_country_text);

			moqLayout = rootView.findViewById(R.id.filter_view_moq_layout);
			moqLayout.setOnClickListener(this);
			moqText = (TextView) moqLayout.findViewById(R.id.filter_view_moq_text);

			sampleLayout = rootView.findViewById(R.id.filter_view_sample_layout);
			sampleLayout.setOnClickListener(this);
			sampleText = (TextView) sampleLayout.findViewById(R.id.filter_view_sample_text);

			goodLayout = rootView.findViewById(R.id.filter_view_good_layout);
			goodLayout.setOnClickListener(this);
			goodText = (TextView) goodLayout.findViewById(R.id.filter_view_good_text);

			shopLayout = rootView.findViewById(R.id.filter_view_shop_layout);
			shopLayout.setOnClickListener(this);
			shopText = (TextView) shopLayout.findViewById(R.id.filter_view_shop_text);

			reSetBtn = rootView.findViewById(R.id.filter_view_reset_btn);
			reSetBtn.setOnClickListener(this);
			completeBtn = rootView.findViewById(R.id.filter_view_complete_btn);
			completeBtn.setOnClickListener(this);
			setBackgroundColor(activity.getResources().getColor(R.color.half_black));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A click with this id is consumed without any action and keeps the panel open, while an
		// unlisted id falls to default and hides it.
		case R.id.filter_view_layout:
			break;
		case R.id.filter_view_car_layout:
			Intent carIntent = new Intent(activity, FilterCategoryLv4Activity.class);
			activity.startActivityForResult(carIntent, CAR_REQUEST_CODE);
			break;
		case R.id.filter_view_country_layout:
			Intent countryIntent = new Intent(activity, CountryListActivity.class);
			countryIntent.putExtra("O2Ocountry", country);
			countryIntent.putExtra("intent", "14");
			activity.startActivityForResult(countryIntent, COUNTRY_REQUEST_CODE);
			break;
		case R.id.filter_view_moq_layout:
			Intent moqIntent = new Intent(activity, FilterViewActivity.class);
			// FilterViewActivity is shared by four rows. The type extra, 0 to 3, tells the uses
			// apart, and the request code tells doOnResoult which field to fill.
			moqIntent.putExtra("type", 0);
			activity.startActivityForResult(moqIntent, MOQ_REQUEST_CODE);
			break;
		case R.id.filter_view_sample_layout:
			Intent sampleIntent = new Intent(activity, FilterViewActivity.class);
			sampleIntent.putExtra("type", 1);
			activity.startActivityForResult(sampleIntent, SAMPLE_REQUEST_CODE);
			break;
		case R.id.filter_view_good_layout:
			Intent goodIntent = new Intent(activity, FilterViewActivity.class);
			goodIntent.putExtra("type", 2);
			activity.startActivityForResult(goodIntent, GOOD_REQUEST_CODE);
			break;
		case R.id.filter_view_shop_layout:
			Intent shopIntent = new Intent(activity, FilterViewActivity.class);
			shopIntent.putExtra("type", 3);
			activity.startActivityForResult(shopIntent, SHOP_REQUEST_CODE);
			break;
		// Reset clears category, country, MOQ, sample, good and shopType.
		case R.id.filter_view_reset_btn:
			carText.setText(R.string.choose_all);
			countryText.setText(R.string.choose_all);
			setMoq(0);
			setSample(-1);
			setGood(-1);
			shopType = -1;
			category = null;
			country = null;
			if (listener != null) {
				listener.onReset();
			}
			break;
		// Only country, category and shopType reach the listener; the MOQ, sample and good choices
		// stay in this view's fields.
		case R.id.filter_view_complete_btn:
			if (listener != null) {
				listener.onChange(country, category, shopType);
			}
			setVisibility(View.GONE);
			break;
		default:
			setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Must be called from the host Activity's onActivityResult. A result other than RESULT_OK
	 * leaves every choice unchanged.
	 */
	public void doOnResoult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case CAR_REQUEST_CODE:
				category = (Category) data.getSerializableExtra("category");
				if (category != null) {
					carText.setText(category.CategoryName);
				}
				break;
			case COUNTRY_REQUEST_CODE:
				// A new Country is built from the country and code extras on each result,
				// replacing the earlier one.
				country = new Country();
				country.country = data.getStringExtra("country");
				country.countryID = data.getStringExtra("code");
				countryText.setText(country.country);
				break;
			case MOQ_REQUEST_CODE:
				// Missing extras fall back to "all": 0 for MOQ, -1 for sample, good and shop.
				moqLv = data.getIntExtra("moqLv", 0);
				setMoq(moqLv);
				break;
			case SAMPLE_REQUEST_CODE:
				isSample = data.getIntExtra("sample", -1);
				setSample(isSample);
				break;
			case GOOD_REQUEST_CODE:
				isGood = data.getIntExtra("good", -1);
				setGood(isGood);
				break;
			case SHOP_REQUEST_CODE:
				// Only the value is stored; the shop row's text is not changed here.
				shopType = data.getIntExtra("shop", -1);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Maps a level to its label and bounds, for example 2 gives 100 to 500, and 4 gives min 1000
	 * with max "0". A level outside 0 to 4 still sets moqLv but leaves the label and bounds as
	 * they were.
	 */
	private void setMoq(int lv) {
		moqLv = lv;
		switch (lv) {
		case 0:
			moqText.setText(R.string.choose_all);
			min = null;
			max = null;
			break;
		case 1:
			moqText.setText(R.string.moq_1_100);
			min = "1";
			max = "100";
			break;
		case 2:
			moqText.setText(R.string.moq_100_500);
			min = "100";
			max = "500";
			break;
		case 3:
			moqText.setText(R.string.moq_500_1000);
			min = "500";
			max = "1000";
			break;
		case 4:
			moqText.setText(R.string.moq_1000_up);
			min = "1000";
			max = "0";
			break;
		default:
			break;
		}
	}

	private void setSample(int sample) {
		isSample = sample;
		switch (sample) {
		case -1:
			sampleText.setText(R.string.choose_all);
			break;
		case 0:
			sampleText.setText(R.string.NotificationActivity_tiyan_no);
			break;
		case 1:
			sampleText.setText(R.string.NotificationActivity_tiyan_yes);
			break;

		default:
			break;
		}
	}

	/**
	 * Unlike setSample, 1 means yes and 2 means no here; 0 or any other value sets isGood but
	 * leaves the label.
	 */
	private void setGood(int good) {
		isGood = good;
		switch (good) {
		case -1:
			goodText.setText(R.string.choose_all);
			break;
		case 1:
			goodText.setText(R.string.NotificationActivity_tiyan_yes);
			break;
		case 2:
			goodText.setText(R.string.NotificationActivity_tiyan_no);
			break;
		default:
			break;
		}
	}

	public void show() {
	}

	private OnSelectChangeListener listener;

	public interface OnSelectChangeListener {
		void onChange(Country country, Category category, int shopType);

		void onReset();
	}

	/**
	 * Replaces any earlier listener; with null, complete and reset notify no one.
	 */
	public void setListener(OnSelectChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Ignored until setActivity has inflated the rows. Switching to a different type clears every
	 * choice the same way reset does and calls onReset, while setting the same type again keeps
	 * them. Both types hide the MOQ, sample and good rows and differ only in the category row.
	 */
	public void setType(int type) {
		if (activity != null) {
			if (this.type != type) {
				carText.setText(R.string.choose_all);
				countryText.setText(R.string.choose_all);
				setMoq(0);
				setSample(-1);
				setGood(-1);
				shopType = -1;
				category = null;
				country = null;
				if (listener != null) {
					listener.onReset();
				}
			}
			this.type = type;
			switch (type) {
			case TYPE_PRODUCT:
				carLayout.setVisibility(View.VISIBLE);
				countryLayout.setVisibility(View.VISIBLE);
				moqLayout.setVisibility(View.GONE);
				sampleLayout.setVisibility(View.GONE);
				goodLayout.setVisibility(View.GONE);
				shopLayout.setVisibility(View.VISIBLE);
				break;
			case TYPE_AGENT:
				carLayout.setVisibility(View.GONE);
				countryLayout.setVisibility(View.VISIBLE);
				moqLayout.setVisibility(View.GONE);
				sampleLayout.setVisibility(View.GONE);
				goodLayout.setVisibility(View.GONE);
				shopLayout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}
}
