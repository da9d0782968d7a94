package com.galritra.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.adapter.baserecycler.BaseQuickAdapter;
import com.galritra.adapter.baserecycler.BaseViewHolder;
import com.galritra.entity.order.TransportPort;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.List;

/**
 * The ports to choose from, sorted by their index letter, under a sticky header per letter. A tap
 * on a port's name reports the name view (tagged with its port) to the child-click listener.
 */
public class PortAdapter extends BaseQuickAdapter<TransportPort>
		implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

	public PortAdapter(List<TransportPort> data) {
		super(R.layout.textview_item, data);
	}

	@Override
	protected void convert(BaseViewHolder helper, TransportPort item) {
		helper.setVisible(R.id.name, false);
		helper.setVisible(R.id.catalog, false);
		helper.setVisible(R.id.tv_name, true);
		helper.setText(R.id.tv_name, item.protName);
		helper.getView(R.id.tv_name).setTag(item);
		helper.setOnClickListener(R.id.tv_name, new OnItemChildClickListener());
	}

	/** The index letter of the port at this adapter position; no header for header/footer rows. */
	@Override
	public long getHeaderId(int position) {
		int index = position - getHeaderViewsCount();
		if (index < 0 || index >= mData.size()) {
			return -1;
		}
		String letter = mData.get(index).firstLetter;
		if (letter == null || letter.length() == 0) {
			return -1;
		}
		return letter.charAt(0);
	}

	@Override
	public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.textview_item, parent, false);
		view.findViewById(R.id.name).setVisibility(View.GONE);
		return new BaseViewHolder(view);
	}

	@Override
	public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
		TextView catalog = (TextView) holder.itemView.findViewById(R.id.catalog);
		catalog.setText(mData.get(position - getHeaderViewsCount()).firstLetter);
	}
}
