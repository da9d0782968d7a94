/*
 * Lets a signed-in user edit a wallet transaction filter and return it as an activity result.
 * onCreate takes the filter from the launching intent, or from saved state copied into that intent
 * first. initFilter then shows the filter as tick marks, long-format dates and two-decimal
 * amounts. Row clicks toggle ticks and flags, and the date rows open the two nested dialog
 * fragments, which write dates straight into the activity's mFilter and labels; the clear icons
 * null those dates out. On Done, onNavRightBtnClick rebuilds every type and status flag from tick
 * visibility, re-parses both amounts and finishes with RESULT_OK, carrying the filter under the
 * same extra key.
 */
package com.galritra;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.galritra.entity.WalletTransactionFilter;
import com.galritra.util.PrimitiveTypeHelper;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class WalletFilterActivity extends OChatBaseActivity {

	/**
	 * One key serves three purposes: the incoming extra, the saved-state entry and the result
	 * extra, so a caller can pass back a filter it received and reopen the screen with it.
	 */
	public static final String INTENT_EXTRA_WALLET_FILTER=WalletFilterActivity.class.getName()+".INTENT_EXTRA_FILTER";
	
	/**
	 * The tick views hold the final state of the seven flags: onNavRightBtnClick reads VISIBLE as
	 * true and anything else as false.
	 */
	private View mRechargeTickSymbol;
	private View mOrderTickSymbol;
	private View mFrozenTickSymbol;
	private View mRefundTickSymbol;
	private View mWithdrawalTickSymbol;
	private View mCompletedTickSymbol;
	private View mPendingTickSymbol;
	private View mRechargeRow;
	private View mOrderRow;
	private View mFrozenRow;
	private View mRefundRow;
	private View mWithdrawalRow;
	private View mCompletedRow;
	private View mPendingRow;
	private View mFromDateRow;
	private View mToDateRow;
	private View mFromDateClearIcon;
	private View mToDateClearIcon;
	
	private TextView mFromDateText;
	private TextView mToDateText;
	private EditText mMinAmountText;
	private EditText mMaxAmountText;
	
	/**
	 * Shared with the nested dialog fragments, which read and write fromDate and toDate on it
	 * directly; it is never null once initFilter has run.
	 */
	private WalletTransactionFilter mFilter;
	
	/**
	 * Answers true so the base activity treats this screen as one that needs a signed-in user.
	 */
	@Override
	protected boolean isLoginRequired() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_filter_activity);
		
		mRechargeTickSymbol=findViewById(R.id.wallet_filter_type_recharge);
		mFrozenTickSymbol=findViewById(R.id.wallet_filter_type_frozen);
		mOrderTickSymbol=findViewById(R.id.wallet_filter_type_order);
		mWithdrawalTickSymbol=findViewById(R.id.wallet_filter_type_withdrawal);
		mRefundTickSymbol=findViewById(R.id.wallet_filter_type_refund);
		mCompletedTickSymbol=findViewById(R.id.wallet_filter_status_completed);
		mPendingTickSymbol=findViewById(R.id.wallet_filter_status_pending);
		mFromDateText=(TextView)findViewById(R.id.wallet_filter_date_from_text);
		mToDateText=(TextView)findViewById(R.id.wallet_filter_date_to_text);
		mMinAmountText=(EditText)findViewById(R.id.wallet_filter_amount_min_text);
		mMaxAmountText=(EditText)findViewById(R.id.wallet_filter_amount_max_text);
		mRechargeRow=findViewById(R.id.wallet_filter_type_recharge_row);
		mOrderRow=findViewById(R.id.wallet_filter_type_order_row);
		mFrozenRow=findViewById(R.id.wallet_filter_type_frozen_row);
		mWithdrawalRow=findViewById(R.id.wallet_filter_type_withdrawal_row);
		mRefundRow=findViewById(R.id.wallet_filter_type_refund_row);
		mCompletedRow=findViewById(R.id.wallet_filter_status_completed_row);
		mPendingRow=findViewById(R.id.wallet_filter_status_pending_row);
		mFromDateRow=findViewById(R.id.wallet_filter_date_from_row);
		mToDateRow=findViewById(R.id.wallet_filter_date_to_row);
		mFromDateClearIcon=findViewById(R.id.wallet_filter_date_from_delete_icon);
		mToDateClearIcon=findViewById(R.id.wallet_filter_date_to_delete_icon);
		
		setNavigationTitle(R.string.filter_nav_title);
		setNavRightBtnImageRes(R.drawable.done_icon);
		setNavRightBtnVisibility(View.VISIBLE);
		
		// Copying the restored filter into the intent lets initFilter read a single source, so
		// after a recreation the screen shows the edited filter rather than the one it was
		// launched with.
		if(savedInstanceState!=null && savedInstanceState.getSerializable(INTENT_EXTRA_WALLET_FILTER)!=null)
			getIntent().putExtra(INTENT_EXTRA_WALLET_FILTER, savedInstanceState.getSerializable(INTENT_EXTRA_WALLET_FILTER));
		initFilter();
		initViewClickListener();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only mFilter is saved; amounts typed without pressing Enter are not in it yet, because
		// they are parsed only on Enter or Done.
		outState.putSerializable(INTENT_EXTRA_WALLET_FILTER, mFilter);
	}

	private void initFilter(){
		Intent i=getIntent();
		Serializable ser= i.getSerializableExtra(INTENT_EXTRA_WALLET_FILTER);
		// With no incoming filter, a fresh WalletTransactionFilter is used and the views keep
		// their layout state; Done then derives the flags from whatever tick visibility the layout
		// gave.
		if(ser==null)
		{
			mFilter=new WalletTransactionFilter();
			return;
		}
		mFilter=(WalletTransactionFilter)ser;
		
		// Ticks are only hidden here, never shown, so a tick whose flag is true keeps the
		// visibility it has in the layout.
		if(!mFilter.isRecharge)
			mRechargeTickSymbol.setVisibility(View.GONE);
		if(!mFilter.isOrder)
			mOrderTickSymbol.setVisibility(View.GONE);
		if(!mFilter.isFrozen)
			mFrozenTickSymbol.setVisibility(View.GONE);
		if(!mFilter.isRefund)
			mRefundTickSymbol.setVisibility(View.GONE);
		if(!mFilter.isWithdrawal)
			mWithdrawalTickSymbol.setVisibility(View.GONE);
		if(!mFilter.isCompleted)
			mCompletedTickSymbol.setVisibility(View.GONE);
		if(!mFilter.isPending)
			mPendingTickSymbol.setVisibility(View.GONE);
		
		// Uses the device's long date format, the same one the dialogs use when a date is picked,
		// so both paths render a date the same way.
		DateFormat dateFormatter=android.text.format.DateFormat.getLongDateFormat(WalletFilterActivity.this);
		if(mFilter.fromDate!=null){
			mFromDateText.setText(dateFormatter.format(mFilter.fromDate));
			mFromDateClearIcon.setVisibility(View.VISIBLE);
		}else{
			mFromDateClearIcon.setVisibility(View.GONE);
		}
		
		if(mFilter.toDate!=null){
			mToDateText.setText(dateFormatter.format(mFilter.toDate));
			mToDateClearIcon.setVisibility(View.VISIBLE);
		}else{
			mToDateClearIcon.setVisibility(View.GONE);
		}
		
		String pattern="0.00";
		DecimalFormat numberFormatter=new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
		// A zero amount is treated as unset and leaves the field empty, so a real bound of 0
		// cannot be shown. For example, 1234.5 displays as "1234.50" (a point in every locale),
		// which parses back on Done.
		if(mFilter.minAmount!=0){
			mMinAmountText.setText(numberFormatter.format(mFilter.minAmount));
		}
		if(mFilter.maxAmount!=0){
			mMaxAmountText.setText(numberFormatter.format(mFilter.maxAmount));
		}
	}
	
	private void initViewClickListener()
	{
		mRechargeRow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Whatever toggleVisibility returns becomes the flag now, but Done overwrites
				// every flag from tick visibility, so the tick is what finally counts.
				mFilter.isRecharge=toggleVisibility(mRechargeTickSymbol);
			}
		});
		mOrderRow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mFilter.isOrder=toggleVisibility(mOrderTickSymbol);
			}
		});
		mFrozenRow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mFilter.isFrozen=toggleVisibility(mFrozenTickSymbol);
			}
		});
		mWithdrawalRow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mFilter.isWithdrawal=toggleVisibility(mWithdrawalTickSymbol);
			}
		});
		mRefundRow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mFilter.isRefund=toggleVisibility(mRefundTickSymbol);
			}
		});
		mCompletedRow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mFilter.isCompleted=toggleVisibility(mCompletedTickSymbol);
			}
		});
		mPendingRow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mFilter.isPending=toggleVisibility(mPendingTickSymbol);
			}
		});
		// The dialog fragment gets the activity here and also takes it again in onCreateDialog.
		mFromDateRow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FromDatePickerDialog d= new FromDatePickerDialog();
				d.setActivity(WalletFilterActivity.this);
				d.show(getSupportFragmentManager(), "wallet_filter_date_from_dialog");
			}
		});
		mToDateRow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ToDatePickerDialog d= new ToDatePickerDialog();
				d.setActivity(WalletFilterActivity.this);
				d.show(getSupportFragmentManager(), "wallet_filter_date_to_dialog");
			}
		});
		mFromDateClearIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nulling the date, hiding the icon and emptying the label together keep filter
				// and screen in step; the icon stays hidden until a date is picked again.
				mFilter.fromDate=null;
				mFromDateClearIcon.setVisibility(View.GONE);
				mFromDateText.setText(null);
			}
		});
		mToDateClearIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mFilter.toDate=null;
				mToDateClearIcon.setVisibility(View.GONE);
				mToDateText.setText(null);
			}
		});
		
		mMinAmountText.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// onKey fires for both key down and key up, so Enter parses the field twice;
				// returning false lets the EditText still handle the key itself.
				if(keyCode==KeyEvent.KEYCODE_ENTER)
					mFilter.minAmount=PrimitiveTypeHelper.parseDouble(mMinAmountText.getText().toString());
				return false;
			}
		});
		mMaxAmountText.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_ENTER)
					mFilter.maxAmount=PrimitiveTypeHelper.parseDouble(mMaxAmountText.getText().toString());
				return false;
			}
		});
	}
	
	@Override
	protected void onNavRightBtnClick() {
		if(mRechargeTickSymbol.getVisibility()==View.VISIBLE)
			mFilter.isRecharge=true;
		else mFilter.isRecharge=false;
		
		if(mOrderTickSymbol.getVisibility()==View.VISIBLE)
			mFilter.isOrder=true;
		else mFilter.isOrder=false;
		
		if(mFrozenTickSymbol.getVisibility()==View.VISIBLE)
			mFilter.isFrozen=true;
		else mFilter.isFrozen=false;
		
		if(mRefundTickSymbol.getVisibility()==View.VISIBLE)
			mFilter.isRefund=true;
		else mFilter.isRefund=false;
		
		if(mWithdrawalTickSymbol.getVisibility()==View.VISIBLE)
			mFilter.isWithdrawal=true;
		else mFilter.isWithdrawal=false;
		
		if(mCompletedTickSymbol.getVisibility()==View.VISIBLE)
			mFilter.isCompleted=true;
		else mFilter.isCompleted=false;
		
		if(mPendingTickSymbol.getVisibility()==View.VISIBLE)
			mFilter.isPending=true;
		else mFilter.isPending=false;
		
		// Amounts are parsed again here so that text typed without pressing Enter still counts;
		// a decimal comma, as in "15,50", is read as the decimal point.
		mFilter.minAmount=PrimitiveTypeHelper.parseDouble(mMinAmountText.getText().toString().replace(',', '.'));
		mFilter.maxAmount=PrimitiveTypeHelper.parseDouble(mMaxAmountText.getText().toString().replace(',', '.'));
		
		// This is the only place in the file that sets a result: a new intent carrying mFilter,
		// returned with RESULT_OK.
		Intent it=new Intent();
		it.putExtra(INTENT_EXTRA_WALLET_FILTER, mFilter);
		setResult(RESULT_OK, it);
		finish();
	}
	
	public static class FromDatePickerDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener{

		WalletFilterActivity mActivity;
		
		/**
		 * onCreateDialog sets mActivity again from the fragment's activity, so a dialog recreated
		 * without this call still works.
		 */
		public void setActivity(WalletFilterActivity activity){
			mActivity=activity;
		}
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
		        int dayOfMonth) {
		    // set(year, month, day) replaces only the date fields, so hour, minute and second stay
		    // at the moment this calendar was built; picking 5 March at 14:20 gives 5 March 14:20
		    // local time. monthOfYear is zero-based like Calendar's, so March arrives as 2.
		    GregorianCalendar c=new GregorianCalendar(TimeZone.getDefault());
		    c.set(year, monthOfYear, dayOfMonth);
		    // Writes straight into the activity's filter and views, so mActivity must be set
		    // before a date is picked.
		    mActivity.mFilter.fromDate=c.getTime();
		    mActivity.mFromDateText.setText(
			    		android.text.format.DateFormat.getLongDateFormat(mActivity)
			    			.format(mActivity.mFilter.fromDate));
		    mActivity.mFromDateClearIcon.setVisibility(View.VISIBLE);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Calendar c=Calendar.getInstance(Locale.getDefault());
			// Taking the activity from getActivity() rather than relying on setActivity covers a
			// dialog the fragment manager recreated after a configuration change.
			mActivity=(WalletFilterActivity)getActivity();
			// Opens on the stored start date if there is one, otherwise on today.
			if(mActivity.mFilter.fromDate!=null){
				c.setTime(mActivity.mFilter.fromDate);
			}
		    return new DatePickerDialog(mActivity, this, 
		    		c.get(Calendar.YEAR), 
		    		c.get(Calendar.MONTH), 
		    		c.get(Calendar.DAY_OF_MONTH));
		}
	}
	/**
	 * Mirrors FromDatePickerDialog, but for toDate, its label and its clear icon; the two share no
	 * state other than the activity's filter.
	 */
	public static class ToDatePickerDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener{

		WalletFilterActivity mActivity;
		
		public void setActivity(WalletFilterActivity activity){
			mActivity=activity;
		}
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
		        int dayOfMonth) {
		    // As with the start date, the time of day is the moment this calendar was built, not
		    // midnight.
		    GregorianCalendar c=new GregorianCalendar(TimeZone.getDefault());
		    c.set(year, monthOfYear, dayOfMonth);
		    mActivity.mFilter.toDate=c.getTime();
		    mActivity.mToDateText.setText(
			    		android.text.format.DateFormat.getLongDateFormat(mActivity)
			    			.format(mActivity.mFilter.toDate));
		    mActivity.mToDateClearIcon.setVisibility(View.VISIBLE);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Opens on the stored end date, or on today when none is set; the default time zone
			// matches the one used when the date was stored.
			Calendar c=Calendar.getInstance(TimeZone.getDefault());
			mActivity=(WalletFilterActivity)getActivity();
			if(mActivity.mFilter.toDate!=null){
				c.setTime(mActivity.mFilter.toDate);
			}
		    return new DatePickerDialog(mActivity, this, 
		    		c.get(Calendar.YEAR), 
		    		c.get(Calendar.MONTH), 
		    		c.get(Calendar.DAY_OF_MONTH));
		}
	}
}
