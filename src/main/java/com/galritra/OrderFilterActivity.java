/*
 * Edits an OrderFilter made of six order-status flags and an optional from/to date range, then
 * returns it to the caller as an activity result. The starting filter comes from the intent extra,
 * or from saved instance state copied into that extra. initFilter mirrors it onto tick marks, date
 * texts and clear icons. Row clicks toggle the ticks, and the two date picker fragments and the
 * clear icons write dates straight into the shared mFilter and its views. onNavRightBtnClick
 * re-reads every tick's visibility into the flags before sending mFilter back with RESULT_OK.
 */
package com.galritra;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.galritra.entity.OrderFilter;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class OrderFilterActivity extends OChatBaseActivity {

	/**
	 * Key for three things: the filter passed in, the filter saved across recreation and the
	 * filter returned in the result intent. Its value is the class's full name followed by
	 * ".INTENT_EXTRA_FILTER".
	 */
	public static final String INTENT_EXTRA_ORDER_FILTER = OrderFilterActivity.class
			.getName() + ".INTENT_EXTRA_FILTER";

	/**
	 * Filter being edited. The date picker fragments write its dates directly, and the whole
	 * object is sent back on done; initFilter makes it non-null before any listener is attached.
	 */
	private OrderFilter mFilter;

	/**
	 * Each tick view's visibility is the real record of its status flag, since onNavRightBtnClick
	 * sets the flag from whether the view is VISIBLE.
	 */
	private View mUnpaidTickSymbol;
	private View mApprovingTickSymbol;
	private View mApprovedTickSymbol;
	private View mProcessingTickSymbol;
	private View mDispatchedTickSymbol;
	private View mCanceledTickSymbol;

	private TextView mFromDateText;
	private TextView mToDateText;

	private View mUnpaidRow;
	private View mApprovingRow;
	private View mApprovedRow;
	private View mProcessingRow;
	private View mDispatchedRow;
	private View mCanceledRow;
	private View mFromDateRow;
	private View mToDateRow;
	
	/**
	 * Shown only while the matching date is set; clicking one clears that date.
	 */
	private View mFromDateClearIcon;
	private View mToDateClearIcon;
	
	@Override
	protected boolean isLoginRequired() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.order_filter_activity);

		mUnpaidTickSymbol = findViewById(R.id.order_filter_status_unpaid);
		mApprovingTickSymbol = findViewById(R.id.order_filter_status_approving);
		mApprovedTickSymbol = findViewById(R.id.order_filter_status_approved);
		mProcessingTickSymbol = findViewById(R.id.order_filter_status_processing);
		mDispatchedTickSymbol = findViewById(R.id.order_filter_status_dispatched);
		mCanceledTickSymbol = findViewById(R.id.order_filter_status_canceled);

		mFromDateText = (TextView) findViewById(R.id.order_filter_date_from_text);
		mToDateText = (TextView) findViewById(R.id.order_filter_date_to_text);

		mUnpaidRow = findViewById(R.id.order_filter_status_unpaid_row);
		mApprovingRow = findViewById(R.id.order_filter_status_approving_row);
		mApprovedRow = findViewById(R.id.order_filter_status_approved_row);
		mProcessingRow = findViewById(R.id.order_filter_status_processing_row);
		mDispatchedRow = findViewById(R.id.order_filter_status_dispatched_row);
		mCanceledRow = findViewById(R.id.order_filter_status_canceled_row);
		mFromDateRow = findViewById(R.id.order_filter_date_from_row);
		mToDateRow = findViewById(R.id.order_filter_date_to_row);
		
		mFromDateClearIcon = findViewById(R.id.order_filter_date_from_delete_icon);
		mToDateClearIcon = findViewById(R.id.order_filter_date_to_delete_icon);

		setNavigationTitle(R.string.filter_nav_title);
		setNavRightBtnImageRes(R.drawable.done_icon);
		setNavRightBtnVisibility(View.VISIBLE);

		// Copies a saved filter into the intent so initFilter reads a single source. This must run
		// before initFilter, or a recreated screen would fall back to the filter it was first
		// started with.
		if (savedInstanceState != null
				&& savedInstanceState.getSerializable(INTENT_EXTRA_ORDER_FILTER) != null) {
			getIntent().putExtra(INTENT_EXTRA_ORDER_FILTER,
					savedInstanceState.getSerializable(INTENT_EXTRA_ORDER_FILTER));
		}
		initFilter();
		initViewClickListener();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(INTENT_EXTRA_ORDER_FILTER, mFilter);
	}

	private void initFilter() {
		Serializable arg = getIntent().getSerializableExtra(
				INTENT_EXTRA_ORDER_FILTER);
		// With no incoming filter a fresh OrderFilter is used and no view is touched, so ticks and
		// clear icons keep the visibility the layout gives them.
		if (arg == null) {
			mFilter = new OrderFilter();
		} else {
			mFilter = (OrderFilter) arg;
			// Only hides ticks for false flags; ticks for true flags keep their layout visibility.
			if (!mFilter.isUnpaid) {
				mUnpaidTickSymbol.setVisibility(View.GONE);
			}
			if (!mFilter.isApproving) {
				mApprovingTickSymbol.setVisibility(View.GONE);
			}
			if (!mFilter.isApproved) {
				mApprovedTickSymbol.setVisibility(View.GONE);
			}
			if (!mFilter.isProcessing) {
				mProcessingTickSymbol.setVisibility(View.GONE);
			}
			if (!mFilter.isDispatched) {
				mDispatchedTickSymbol.setVisibility(View.GONE);
			}
			if (!mFilter.isCanceled) {
				mCanceledTickSymbol.setVisibility(View.GONE);
			}
			
			// Long date format from the device settings, the same format the picker fragments use,
			// so restored and newly picked dates read alike.
			DateFormat dateFormatter = android.text.format.DateFormat
					.getLongDateFormat(this);
			if (mFilter.fromDate != null) {
				mFromDateText.setText(dateFormatter.format(mFilter.fromDate));
				mFromDateClearIcon.setVisibility(View.VISIBLE);
			}else{
				mFromDateClearIcon.setVisibility(View.GONE);
			}
			if (mFilter.toDate != null) {
				mToDateText.setText(dateFormatter.format(mFilter.toDate));
				mToDateClearIcon.setVisibility(View.VISIBLE);
			}else{
				mToDateClearIcon.setVisibility(View.GONE);
			}
		}
	}

	private void initViewClickListener() {
		mUnpaidRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag takes toggleVisibility's return value for the tick. onNavRightBtnClick
				// later overwrites every flag from tick visibility, so that step decides what is
				// returned.
				mFilter.isUnpaid = toggleVisibility(mUnpaidTickSymbol);
			}
		});
		mApprovingRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFilter.isApproving = toggleVisibility(mApprovingTickSymbol);
			}
		});
		mApprovedRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFilter.isApproved = toggleVisibility(mApprovedTickSymbol);
			}
		});
		mProcessingRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFilter.isProcessing = toggleVisibility(mProcessingTickSymbol);
			}
		});
		mDispatchedRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFilter.isDispatched = toggleVisibility(mDispatchedTickSymbol);
			}
		});
		mCanceledRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFilter.isCanceled = toggleVisibility(mCanceledTickSymbol);
			}
		});
		mFromDateRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// setActivity is called before show so onCreateDialog can read the current
				// fromDate from this activity.
				FromDatePickerDialog dialog = new FromDatePickerDialog();
				dialog.setActivity(OrderFilterActivity.this);
				dialog.show(getSupportFragmentManager(), "order_filter_date_from_dialog");
			}
		});
		mToDateRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToDatePickerDialog dialog = new ToDatePickerDialog();
				dialog.setActivity(OrderFilterActivity.this);
				dialog.show(getSupportFragmentManager(), "order_filter_date_to_dialog");
			}
		});
		mFromDateClearIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null date makes the picker open on today next time and is returned as no lower
				// bound in the filter.
				mFilter.fromDate = null;
				mFromDateClearIcon.setVisibility(View.GONE);
				mFromDateText.setText(null);
			}
		});
		mToDateClearIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFilter.toDate = null;
				mToDateClearIcon.setVisibility(View.GONE);
				mToDateText.setText(null);
			}
		});
	}

	
	@Override
	protected void onNavRightBtnClick() {
		// Rebuilds each status flag from its tick: VISIBLE means true, anything else false. For
		// example, if only the unpaid and canceled ticks show, only isUnpaid and isCanceled end up
		// true.
		if(mUnpaidTickSymbol.getVisibility() == View.VISIBLE){
			mFilter.isUnpaid = true;
		}else{
			mFilter.isUnpaid = false;
		}
		if(mApprovingTickSymbol.getVisibility() == View.VISIBLE){
			mFilter.isApproving = true;
		}else{
			mFilter.isApproving = false;
		}
		if(mApprovedTickSymbol.getVisibility() == View.VISIBLE){
			mFilter.isApproved = true;
		}else{
			mFilter.isApproved = false;
		}
		if(mProcessingTickSymbol.getVisibility() == View.VISIBLE){
			mFilter.isProcessing = true;
		}else{
			mFilter.isProcessing = false;
		}
		if(mDispatchedTickSymbol.getVisibility() == View.VISIBLE){
			mFilter.isDispatched = true;
		}else{
			mFilter.isDispatched = false;
		}
		if(mCanceledTickSymbol.getVisibility() == View.VISIBLE){
			mFilter.isCanceled = true;
		}else{
			mFilter.isCanceled = false;
		}
		
		// Returns the same mFilter object, dates included, under the shared key. RESULT_OK is set
		// before finish so the caller receives it.
		Intent it = new Intent();
		it.putExtra(INTENT_EXTRA_ORDER_FILTER, mFilter);
		setResult(RESULT_OK, it);
		finish();
	}

	/**
	 * This dialog writes straight into the activity's filter and views, so setActivity is
	 * called before show(). onCreateDialog reads mActivity.mFilter at once, and takes the
	 * fragment's activity when a recreated dialog had no setActivity.
	 */
	public static class ToDatePickerDialog extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {

		/**
		 * Set by setActivity, or in onCreateDialog from the fragment's activity. onDateSet relies
		 * on it being non-null, which onCreateDialog ensures before the picker appears.
		 */
		OrderFilterActivity mActivity;

		public void setActivity(OrderFilterActivity activity) {
			mActivity = activity;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// The calendar starts at the current moment and set changes only year, month and day,
			// so toDate keeps the current time of day. monthOfYear is zero-based as
			// DatePickerDialog gives it: picking 5 March passes 2.
			GregorianCalendar c = new GregorianCalendar(TimeZone.getDefault());
			c.set(year, monthOfYear, dayOfMonth);
			mActivity.mFilter.toDate = c.getTime();
			mActivity.mToDateText.setText(android.text.format.DateFormat
					.getLongDateFormat(mActivity).format(
							mActivity.mFilter.toDate));
			mActivity.mToDateClearIcon.setVisibility(View.VISIBLE);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			if (mActivity == null) {
				mActivity = (OrderFilterActivity) getActivity();
			}
			// With no toDate the calendar stays at now, so the picker opens on today; otherwise it
			// opens on the stored date, read in the default time zone.
			Calendar c = Calendar.getInstance(TimeZone.getDefault());
			if(mActivity.mFilter.toDate != null){
				c.setTime(mActivity.mFilter.toDate);
			}

			return new DatePickerDialog(mActivity, this,
					c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
		}
	}

	/**
	 * Mirrors ToDatePickerDialog for the start date, with the same fallback to the fragment's
	 * activity.
	 */
	public static class FromDatePickerDialog extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {

		OrderFilterActivity mActivity;

		public void setActivity(OrderFilterActivity activity) {
			mActivity = activity;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			GregorianCalendar c = new GregorianCalendar(TimeZone.getDefault());
			c.set(year, monthOfYear, dayOfMonth);
			// As in ToDatePickerDialog, only the date fields change, so fromDate carries the
			// current time of day; picking 1 January passes monthOfYear 0.
			mActivity.mFilter.fromDate = c.getTime();
			mActivity.mFromDateText.setText(android.text.format.DateFormat
					.getLongDateFormat(mActivity).format(
							mActivity.mFilter.fromDate));
			mActivity.mFromDateClearIcon.setVisibility(View.VISIBLE);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			if (mActivity == null) {
				mActivity = (OrderFilterActivity) getActivity();
			}
			// Built from the default locale rather than a time zone, this calendar still uses the
			// default zone. A null fromDate leaves it on now, so the picker opens on today.
			Calendar c = Calendar.getInstance(Locale.getDefault());
			if(mActivity.mFilter.fromDate != null){
				c.setTime(mActivity.mFilter.fromDate);
			}

			// The picker reports the chosen date back to this fragment's onDateSet.
			return new DatePickerDialog(mActivity, this,
					c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
		}
	}
}
