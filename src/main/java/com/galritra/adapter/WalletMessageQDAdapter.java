package com.galritra.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galritra.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The detail list of a wallet transaction: the names the server gives for it, one row each, in
 * the row layout of the transaction's steps without the step marks.
 */
public class WalletMessageQDAdapter extends MyBaseAdatper<String> {

	public WalletMessageQDAdapter(Context context) {
		super(context);
	}

	/** The transaction's name; an empty name gives no row. */
	public void setData(String name) {
		List<String> names = new ArrayList<String>();
		if (!TextUtils.isEmpty(name)) {
			names.add(name);
		}
		setData(names);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView nameView;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.wallect_message_item_1, parent, false);
			convertView.findViewById(R.id.wallet_message_date).setVisibility(View.GONE);
			convertView.findViewById(R.id.wallet_message_iv).setVisibility(View.GONE);
			convertView.findViewById(R.id.wallet_message_lin1).setVisibility(View.GONE);
			convertView.findViewById(R.id.wallet_message_lin2).setVisibility(View.GONE);
			nameView = (TextView) convertView.findViewById(R.id.wallet_message_type);
			convertView.setTag(nameView);
		} else {
			nameView = (TextView) convertView.getTag();
		}
		nameView.setText(getItem(position));
		return convertView;
	}
}
