/*
 * Builds every item view of a DynamicLoadingLayout at once, in the manner of an adapter, and
 * attaches item click and long-click callbacks to the created child views.
 * notifyDynamicLoadingLayout binds the layout and must run before notifyDataSetChanged or either
 * listener setter, because they all use the bound layout. Each rebuild clears the layout and asks
 * the subclass's getViewHolder for one view per position from 0 to getCount()-1. It then reapplies
 * any stored listeners, because the fresh views carry none. ViewHolder inflates or reuses an item
 * view and caches its child lookups.
 */
package com.galritra.view.dynamicloadingview;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class DynamicLoadingAdapter {
    
    private String TAG = DynamicLoadingAdapter.class.getSimpleName();
    
  protected int maxCount = -1;
  private View myView;
  private ViewGroup myViewGroup;
  private DynamicOnItemClickListener listener;
  private DynamicOnItemLongClickListener longListener;
  private DynamicLoadingLayout myDynamicLoadingLayout;

  /**
   * Returns 0 here, so nothing is built unless a subclass overrides it.
   */
  public int getCount() {
    return 0;
  }

  public Object getItem(int position) {
    return null;
  }

  public long getItemId(int position) {
    return 0;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    return getViewHolder(convertView, parent, position).getConvertView();
  }

  /**
   * Stores itself as the tag of its item view and caches findViewById results by id in a
   * SparseArray.
   */
  public static class ViewHolder {
    private final SparseArray<View> views;
    private View convertView;

    private ViewHolder(Context mContext, View convertView) {
      this.views = new SparseArray<View>();
      this.convertView = convertView;
      convertView.setTag(ViewHolder.this);
    }

    public static ViewHolder get(Context mContext, View convertView,
                                 ViewGroup parent, int layoutId) {
      ViewHolder holder = null;
      // A null convertView is inflated with attachToRoot false, so parent only supplies layout
      // params; otherwise the holder is read back from the tag, which must be one set by this
      // class.
      if (convertView == null) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View result = inflater.inflate(layoutId, parent, false);
        holder = new ViewHolder(mContext, result);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      return holder;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int viewId) {
      View view = views.get(viewId);
      // A null lookup is stored too but reads back as null, so the search repeats on the next
      // call.
      if (view == null) {
        view = convertView.findViewById(viewId);
        views.put(viewId, view);
      }
      return (T) view;
    }

    /**
     * string is a string resource id, passed to TextView.setText(int).
     */
    public void setText(int viewId, int string) {
      TextView tv = findViewById(viewId);
      tv.setText(string);
    }

    public void setText(int viewId, String string) {
      TextView tv = findViewById(viewId);
      tv.setText(string);
    }

    public View getConvertView() {
      return convertView;
    }

    public void setConvertView(View convertView) {
      this.convertView = convertView;
    }

  }

  public abstract ViewHolder getViewHolder(View convertView, ViewGroup parent,
                                           int position);

  private final void addAllItemViews() {
    myDynamicLoadingLayout.removeAllViews();
    for (int i = 0; i < getCount(); i++) {
      View viewItem = getView(i, myView, myViewGroup);
      myDynamicLoadingLayout.addView(viewItem, i);
    }
  }
  
  public void notifyDataSetChanged(){
  	// Sets a static flag on DynamicLoadingLayout before rebuilding the bound layout.
  	DynamicLoadingLayout.setAddChildType(true);
  	notifyDynamicLoadingLayout(myDynamicLoadingLayout);
  }

  public void notifyDynamicLoadingLayout(DynamicLoadingLayout layout) {
    this.myDynamicLoadingLayout = layout;
    myDynamicLoadingLayout.removeAllViews();
    addAllItemViews();
    if (listener != null){
    	setOnItemClickListener(listener);
      }
    if(longListener != null){
      setOnItemLongClickListener(longListener);
    }
  }
  
  
  public void setOnItemClickListener(final DynamicOnItemClickListener listener){
	  this.listener = listener;
	  for (int i = 0; i < myDynamicLoadingLayout.getChildCount(); i++) {
			final int position = i;
			View view = myDynamicLoadingLayout.getChildAt(i);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
                    // position is the index captured when the listener was attached; the callback
                    // receives null, the clicked view, that index and getCount().
                    Log.i(TAG, "当前Item的值 : " + position);
                    if(listener != null){
                    	listener.onItemClick(null, arg0, position, getCount());
                    }
				}
			});
		}
  }

  public void setOnItemLongClickListener(final DynamicOnItemLongClickListener listener){
    this.longListener = listener;
    for (int i = 0; i < myDynamicLoadingLayout.getChildCount(); i++) {
      final int position = i;
      View view = myDynamicLoadingLayout.getChildAt(i);
      view.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          if(listener != null){
            listener.onItemLongClick(null, v, position, getCount());
          }
          // Returning true consumes the long press, so no click follows it.
          return true;
        }
      });
    }
  }
  
  public void setMaxCount(int maxCount) {
    this.maxCount = maxCount;
  }

}
