/*
 * Lists groups with delete and select buttons and reports taps to a Handler supplied by the owner
 * instead of acting on them. Row views are cached per position in a HashMap and reused from there,
 * so convertView is ignored and each position keeps one view for the adapter's lifetime. Position
 * 0 is a fixed no-group row with hidden buttons, and every other row shows its group's teamName.
 * Each message carries the row index in arg1 and the action in what.
 */
package com.galritra.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galritra.ManageGroupActivity;
import com.galritra.R;
import com.galritra.entity.Group;

import java.util.HashMap;
import java.util.List;

public class DeleteGroupAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private List<Group> mData;
	/**
	 * Keyed by position, with entries never removed; views are rebound from current mData on each
	 * getView, so a cached view still shows the right data after the list changes.
	 */
	HashMap<Integer, View> hashMap;
	private Handler mHandler;
	private Context mContext;

	public DeleteGroupAdapter(Context context,
			List<Group> data, Handler handler) {

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.mContext = context;
		this.mData = data;
		hashMap = new HashMap<Integer, View>();
		this.mHandler = handler;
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
		// Looks up the cached view for this position instead of using convertView, so the first
		// bind of a position inflates and later binds reuse it.
		View mView = hashMap.get(position);
		final ViewHolder holder;
		if (mView == null) {
			mView = mInflater.inflate(R.layout.move_group_item,null);
			holder = new ViewHolder();
			holder.mGroupName = (TextView) mView.findViewById(R.id.groupname);
			holder.mDeleteBtn = mView.findViewById(R.id.deletebtn);
			holder.mSelectBtn = mView.findViewById(R.id.selectperson);
			mView.setTag(holder);
			hashMap.put(position, mView);
		} else {
			holder = (ViewHolder) mView.getTag();
		}
		final int index = position;
		// Row 0 takes its label from a string resource, not from mData.get(0); its buttons are
		// INVISIBLE rather than GONE, so the row keeps the same layout as the others.
		if (index == 0) {
			holder.mSelectBtn.setVisibility(View.INVISIBLE);
			holder.mDeleteBtn.setVisibility(View.INVISIBLE);
			holder.mGroupName.setText(mContext.getResources().getString(R.string.no_group));
		} else {
			holder.mSelectBtn.setVisibility(View.VISIBLE);
			holder.mDeleteBtn.setVisibility(View.VISIBLE);
			holder.mGroupName.setText(mData.get(position).teamName);
		}
		// Listeners are replaced on every bind, so index always matches the position currently
		// shown.
		holder.mDeleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				Message message = new Message();
				// The handler tells the two buttons apart by what: DELETE here, 1001 for the select
				// button.
				message.what = ManageGroupActivity.DELETE;
				message.arg1 = index;
				mHandler.sendMessage(message);
			}
		});
		holder.mSelectBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Message message = new Message();
				message.what = 1001;
				message.arg1 = index;
				mHandler.sendMessage(message);
			}
		});
		return mView;
	}

	static final class ViewHolder {
		TextView mGroupName;
		View mDeleteBtn;
		View mSelectBtn;

		/**
		 * Combines the hash codes of the name view and the delete view; it throws if either view
		 * is null.
		 */
		@Override
		public int hashCode() {
			return mGroupName.hashCode() + mDeleteBtn.hashCode();
		}
	}
}
