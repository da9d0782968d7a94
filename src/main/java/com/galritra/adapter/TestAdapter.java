/*
 * Supplies rows for a VelocityBaseAdapter of BatchPrice items. getViewHolder obtains a holder for
 * the dailog_edit layout through VelocityBaseAdapter.ViewHolder.get and returns it to the base
 * adapter.
 */
package com.galritra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galritra.R;
import com.galritra.adapter.velocity.VelocityBaseAdapter;
import com.galritra.entity.BatchPrice;

public class TestAdapter extends VelocityBaseAdapter<BatchPrice> {


	public TestAdapter(Context context) {
		super(context);
	}

	@Override
	public VelocityBaseAdapter.ViewHolder getViewHolder(View convertView, ViewGroup parent, int position) {

		VelocityBaseAdapter.ViewHolder ho = VelocityBaseAdapter.ViewHolder.get(context,convertView,parent,R.layout.dailog_edit);
		ImageView image = (ImageView) ho.findViewById(R.id.batch_text);

		return ho;

	}
}
