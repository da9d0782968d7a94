/*
 * Adapter positions run header row, items, footer row. getItemViewType maps each position to a
 * type, onCreateViewHolder builds holders (sharing the header and footer LinearLayouts) and
 * onBindViewHolder converts data positions, asking for more when it binds the last item.
 * mLoadingMore is set when a request goes out and cleared by notifyDataChangedAfterLoadMore or
 * setNewData, so one request is open at a time.
 */
package com.galritra.adapter.baserecycler;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter that inflates one row layout per item and hands the row's holder and the
 * item to convert. Header and footer views are kept in one header row and one footer row around
 * the items; positions reported to the listeners are item positions (headers left out). Load more:
 * once opened, binding the last item of a list of at least pageSize items asks the listener for
 * the next page, until notifyDataChangedAfterLoadMore says there is none.
 */
public abstract class BaseQuickAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
	/**
	 * Row types of the header and footer rows; types from getDefItemViewType must differ from
	 * these two.
	 */
	protected static final int HEADER_VIEW = 0x00000111;
	protected static final int FOOTER_VIEW = 0x00000333;

	protected Context mContext;
	protected int mLayoutResId;
	protected LayoutInflater mLayoutInflater;
	protected List<T> mData;

	private LinearLayout mHeaderLayout;
	private LinearLayout mFooterLayout;

	private OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;
	private OnRecyclerViewItemChildClickListener mChildClickListener;
	private RequestLoadMoreListener mRequestLoadMoreListener;
	private boolean mNextLoadEnable;
	/**
	 * True from a load-more request until the data comes back, so further binds of the last item
	 * ask nothing.
	 */
	private boolean mLoadingMore;
	private int pageSize;

	public BaseQuickAdapter(int layoutResId, List<T> data) {
		this.mData = data == null ? new ArrayList<T>() : data;
		this.mLayoutResId = layoutResId;
	}

	public BaseQuickAdapter(List<T> data) {
		this(0, data);
	}

	public interface OnRecyclerViewItemClickListener {
		void onItemClick(View view, int position);
	}

	public interface OnRecyclerViewItemChildClickListener {
		void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
	}

	public interface RequestLoadMoreListener {
		void onLoadMoreRequested();
	}

	/** Click listener of a child view of a row; reports to the adapter's child-click listener. */
	public class OnItemChildClickListener implements View.OnClickListener {
		public RecyclerView.ViewHolder mViewHolder;

		@Override
		public void onClick(View v) {
			if (mChildClickListener != null && mViewHolder != null) {
				// Layout position less the header row: with a header, the row at layout position 3
				// is item 2.
				mChildClickListener.onItemChildClick(BaseQuickAdapter.this, v,
						mViewHolder.getLayoutPosition() - getHeaderViewsCount());
			}
		}
	}

	public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
		this.onRecyclerViewItemClickListener = listener;
	}

	public void setOnRecyclerViewItemChildClickListener(OnRecyclerViewItemChildClickListener listener) {
		this.mChildClickListener = listener;
	}

	public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
		this.mRequestLoadMoreListener = listener;
	}

	public void openLoadMore(int pageSize, boolean enable) {
		this.pageSize = pageSize;
		this.mNextLoadEnable = enable;
	}

	/**
	 * The caller reports whether another page exists; false stops requests until openLoadMore
	 * enables them again.
	 */
	public void notifyDataChangedAfterLoadMore(boolean isNextLoad) {
		mNextLoadEnable = isNextLoad;
		mLoadingMore = false;
		notifyDataSetChanged();
	}

	public void notifyDataChangedAfterLoadMore(List<T> data, boolean isNextLoad) {
		mData.addAll(data);
		notifyDataChangedAfterLoadMore(isNextLoad);
	}

	public List<T> getData() {
		return mData;
	}

	public T getItem(int position) {
		return mData.get(position);
	}

	public void setNewData(List<T> data) {
		this.mData = data == null ? new ArrayList<T>() : data;
		// Clears an open request but keeps mNextLoadEnable and pageSize.
		mLoadingMore = false;
		notifyDataSetChanged();
	}

	public void remove(int position) {
		mData.remove(position);
		// The adapter position is the data position plus the header row.
		notifyItemRemoved(position + getHeaderViewsCount());
	}

	public int getHeaderViewsCount() {
		// All headers share one LinearLayout row, so the count is 0 or 1.
		return mHeaderLayout == null ? 0 : 1;
	}

	public int getFooterViewsCount() {
		return mFooterLayout == null ? 0 : 1;
	}

	public void addHeaderView(View header) {
		if (mHeaderLayout == null) {
			mHeaderLayout = newHolderLayout(header.getContext());
		}
		mHeaderLayout.addView(header);
		notifyDataSetChanged();
	}

	public void addFooterView(View footer) {
		if (mFooterLayout == null) {
			mFooterLayout = newHolderLayout(footer.getContext());
		}
		mFooterLayout.addView(footer);
		notifyDataSetChanged();
	}

	public void removeAllFooterView() {
		if (mFooterLayout != null) {
			mFooterLayout.removeAllViews();
			// Dropping the layout makes the footer count 0 again; addFooterView then builds a new
			// one.
			mFooterLayout = null;
			notifyDataSetChanged();
		}
	}

	private static LinearLayout newHolderLayout(Context context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// RecyclerView.LayoutParams let the layout be a row itself: full width, as tall as its
		// views.
		layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return layout;
	}

	@Override
	public int getItemCount() {
		// E.g. a header, 10 items and a footer give 12 positions.
		return getHeaderViewsCount() + mData.size() + getFooterViewsCount();
	}

	/** Headers and footers take a whole row of a grid. */
	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
			final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
			grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					int type = getItemViewType(position);
					// Header and footer take every span; each item takes one.
					return type == HEADER_VIEW || type == FOOTER_VIEW ? grid.getSpanCount() : 1;
				}
			});
		}
	}

	@Override
	public int getItemViewType(int position) {
		int headers = getHeaderViewsCount();
		// With a header and 3 items: position 0 is HEADER_VIEW, 1 to 3 are item types of data 0 to
		// 2, and 4 is FOOTER_VIEW.
		if (position < headers) {
			return HEADER_VIEW;
		}
		int index = position - headers;
		if (index < mData.size()) {
			return getDefItemViewType(index);
		}
		return FOOTER_VIEW;
	}

	/** The view type of the item at data position position. */
	protected int getDefItemViewType(int position) {
		return 0;
	}

	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		mContext = parent.getContext();
		mLayoutInflater = LayoutInflater.from(mContext);
		if (viewType == HEADER_VIEW) {
			// Every header holder gets the same layout; RecyclerView refuses a new holder whose
			// view still has a parent, so it is taken off the old one first.
			detach(mHeaderLayout);
			return new BaseViewHolder(mHeaderLayout);
		}
		if (viewType == FOOTER_VIEW) {
			detach(mFooterLayout);
			return new BaseViewHolder(mFooterLayout);
		}
		final BaseViewHolder holder = onCreateDefViewHolder(parent, viewType);
		// Set once per holder; the position is read at click time, less the header row.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onRecyclerViewItemClickListener != null) {
					onRecyclerViewItemClickListener.onItemClick(v, holder.getLayoutPosition() - getHeaderViewsCount());
				}
			}
		});
		return holder;
	}

	private static void detach(View view) {
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
		return createBaseViewHolder(parent, mLayoutResId);
	}

	protected BaseViewHolder createBaseViewHolder(ViewGroup parent, int layoutResId) {
		// The inflater is set in onCreateViewHolder; this covers a call made before it.
		if (mLayoutInflater == null) {
			mLayoutInflater = LayoutInflater.from(parent.getContext());
		}
		return new BaseViewHolder(mLayoutInflater.inflate(layoutResId, parent, false));
	}

	@Override
	public void onBindViewHolder(BaseViewHolder holder, int position) {
		int viewType = holder.getItemViewType();
		// Header and footer rows carry their own views and have nothing to bind.
		if (viewType == HEADER_VIEW || viewType == FOOTER_VIEW) {
			return;
		}
		int index = position - getHeaderViewsCount();
		convert(holder, mData.get(index));
		// Only binding the last data item may ask for the next page.
		if (index == mData.size() - 1) {
			requestLoadMoreIfNeeded(holder.itemView);
		}
	}

	private void requestLoadMoreIfNeeded(View row) {
		// A list shorter than pageSize is taken as complete: with pageSize 20, binding item 19 of
		// 20 asks, while binding item 14 of 15 does not.
		if (mNextLoadEnable && !mLoadingMore && mRequestLoadMoreListener != null && mData.size() >= pageSize) {
			// Set before posting, so binds during the posted wait do not ask again.
			mLoadingMore = true;
			// Asked after the layout pass, as the listener may change the data.
			row.post(new Runnable() {
				@Override
				public void run() {
					mRequestLoadMoreListener.onLoadMoreRequested();
				}
			});
		}
	}

	protected abstract void convert(BaseViewHolder helper, T item);
}
