/*
 * Shows invitation reward records in a RecyclerView through SolidRVBaseAdapter. Each row shows the
 * month, the time, the user, and an amount whose icon and sign depend on IncomeType.
 */
package com.galritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galritra.R;
import com.galritra.entity.InviteMoneyState;

import java.util.List;

public class MyInvitationRecordAdapter extends SolidRVBaseAdapter<InviteMoneyState> {
	private Context context;

	public MyInvitationRecordAdapter(Context context, List<InviteMoneyState> beans) {
		super(context, beans);
		this.context = context;
	}

	@Override
	public SolidCommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Inflates with no parent, so the item's root layout parameters are not applied from a
		// parent.
		View itemView = inflater.inflate(getItemLayoutID(viewType), null, false);
		return new SolidCommonViewHolder(itemView);
	}

	@Override
	protected void onBindDataToView(SolidCommonViewHolder holder, InviteMoneyState bean) {
		holder.setText(R.id.invitation_record_mon, bean.TimeYearMonth);
		holder.setText(R.id.invitation_record_time, bean.TimeHourMinites);
		ImageView record_img  = (ImageView) holder.getView(R.id.invitation_record_img);
		// IncomeType 1 (income), 2 (spending) and 3 (flat) each set their own icon. Any other
		// value leaves the image unchanged.
		if(bean.IncomeType == 1){
			record_img.setImageResource(R.drawable.income_icon);
		}else if(bean.IncomeType == 2){
			record_img.setImageResource(R.drawable.spending_icon);
		}else if(bean.IncomeType == 3){
			record_img.setImageResource(R.drawable.flat_icon);
		}
		// The sign follows the same codes: 1 prefixes "+", 2 prefixes "-", and 3 shows the amount
		// bare. For example, type 2 with "30" shows "-30". Other codes leave the amount text
		// unchanged.
		if(bean.IncomeType == 1){
			holder.setText(R.id.invitation_record_num,"+"+bean.Myoney);
		}else if(bean.IncomeType == 2){
			holder.setText(R.id.invitation_record_num, "-"+bean.Myoney);
		}else if(bean.IncomeType == 3){
			holder.setText(R.id.invitation_record_num, bean.Myoney);
		}
		holder.setText(R.id.invitation_record_user, bean.UserName);
	}

	@Override
	public int getItemLayoutID(int viewType) {
		return R.layout.invitation_record_item;
	}
}
