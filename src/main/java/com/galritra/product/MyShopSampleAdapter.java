/*
 * Same row scheme as the other string adapters: each entry of mData is shown in the groupname view
 * with a visible delete button. Row views are cached per position in hashMap, and convertView is
 * ignored. A delete tap leaves the list untouched and sends the Handler a Message with
 * MAIN_PRODUCT_IMAGES in what, a localized delete string in obj and the tapped position in arg1.
 * The receiver of that Message decides what to remove.
 */
package com.galritra.product;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galritra.R;

import java.util.HashMap;
import java.util.List;

public class MyShopSampleAdapter extends BaseAdapter {

	private Context mContext;
	private final LayoutInflater mInflater;
	private Handler mHandler;
    public static final int MAIN_PRODUCT_IMAGES = 8888;
    
	/**
	 * Entries are added on a position's first getView and never removed here, so the map grows to
	 * the highest position ever shown.
	 */
	HashMap<Integer, View> hashMap;
	
	private List<String> mData;

	public MyShopSampleAdapter(Context context, List<String> data, Handler handler) {
		super();
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		mData = data;
		hashMap = new HashMap<Integer, View>();
		mHandler = handler;

	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A cached view is reused only for its own position, and a new view is inflated only for a
		// position not yet seen.
		View view = hashMap.get(position);
		ViewHolder holder;
		if (view == null) {
			view = mInflater.inflate(R.layout.move_group_item, null);
			holder = new ViewHolder();
			holder.mProductId = (TextView) view.findViewById(R.id.groupname);
			holder.mDeleteBtn = view.findViewById(R.id.deletebtn);
			view.setTag(holder);
			hashMap.put(position, view);
		} else
			holder = (ViewHolder) view.getTag();

		// Text and listener are rebound on every call, so a cached row always shows the current
		// mData entry at its position.
		holder.mProductId.setText(mData.get(position));
		holder.mDeleteBtn.setVisibility(View.VISIBLE);
		holder.mDeleteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
			     Message msg = new Message();
	             msg.what = MAIN_PRODUCT_IMAGES;
	             msg.obj = mContext.getString(R.string.product_message_product_delete);
	             // position is final and captured at bind time, and it is the only row identity
	             // the Handler receives.
	             msg.arg1 = position;
				 mHandler.sendMessage(msg);
			}
		});
		return view;
	}

	static final class ViewHolder {
		TextView mProductId;
		View mDeleteBtn;
	}

}
