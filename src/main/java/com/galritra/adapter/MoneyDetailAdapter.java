/*
 * Lists wallet transactions, one row per MoneyDetail, with the date, name, a signed amount in a
 * currency symbol, and the remaining balance. The row's text color shows the direction of the
 * money.
 */
package com.galritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.entity.MoneyDetail;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MoneyDetailAdapter extends BaseAdapter {

	private List<MoneyDetail> moneyDetails = new ArrayList<MoneyDetail>();
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Recomputed on every bind, because rows in different currencies can sit in the same list.
	 */
	private String monetType;
	public MoneyDetailAdapter(Context context, List<MoneyDetail> moneyDetails) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.moneyDetails = moneyDetails;
	}

	@Override
	public int getCount() {
		return moneyDetails.size();
	}

	@Override
	public Object getItem(int position) {
		return moneyDetails.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.money_detail_item_layout, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.money = (TextView) convertView.findViewById(R.id.money);
			holder.lastmoney = (TextView) convertView.findViewById(R.id.lastmoney);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.time.setText(moneyDetails.get(i).getDealsDate());
		holder.name.setText(moneyDetails.get(i).getDealsName());
		// Only "USD" maps to "$". Any other currency type, including null, shows "¥".
		if("USD".equals(moneyDetails.get(i).CurrencyType)){
			monetType = "$";
		}else {
			monetType = "¥";
		}
		// An OutorIn of "+" colors the amount back_red. Every other value uses
		// chat_main_unread_text.
		if("+".equals(moneyDetails.get(i).OutorIn)){
			holder.money.setTextColor(context.getResources().getColor(R.color.back_red));
		}else {
			holder.money.setTextColor(context.getResources().getColor(R.color.chat_main_unread_text));
		}
		// The sign, symbol and raw amount are joined as they are, so "+", "$" and "12" give
		// "+$12".
		holder.money.setText(moneyDetails.get(i).getOutorIn()+monetType+moneyDetails.get(i).getDealsNumber());
		DecimalFormat df = new DecimalFormat("0.00");
		// The balance string is parsed and shown with exactly two decimals, so "5" becomes "¥5.00"
		// for a non-USD row.
		holder.lastmoney.setText(monetType+df.format(Double.parseDouble(moneyDetails.get(i).getBalance())));
		return convertView;
	}
	
	public class ViewHolder{
		TextView time;
		TextView name;
		TextView money;
		TextView lastmoney;
	}

}
