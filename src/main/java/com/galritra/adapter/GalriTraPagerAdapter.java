package com.galritra.adapter;

import android.os.Parcelable;
import android.view.View;

/**
 * Pager adapter that reports data set changes to a single {@link DataSetObserver}.
 */
public abstract class GalriTraPagerAdapter extends android.support.v4.view.PagerAdapter {
	
	/**
     * Interface for watching a data set change.
     **/
	public interface DataSetObserver
	{
		abstract public void onDataSetChanged();
	}
	
	/**
     * Indicates that the position of a particular item in the adapter has
     * not changed.
     **/
	public static final int POSITION_UNCHANGED = -1;
	
	/**
     * Indicates that the item is no longer present in the adapter.
     **/
	public static final int POSITION_NONE = -2;
	
	/**
	 * Only one observer is held. A new call replaces the old one, and null stops notifications.
	 */
	private DataSetObserver mObserver;
	
	abstract public int getCount();
    abstract public Object instantiateItem(View container, int position);
    abstract public void destroyItem(View container, int position, Object object);
    abstract public void finishUpdate(View container);
    abstract public boolean isViewFromObject(View view, Object object);
    abstract public Parcelable saveState();
    abstract public void startUpdate(View view);
    abstract public void restoreState(Parcelable state, ClassLoader loader);
    
    /**
     * By default every item reports as unchanged. A subclass returns POSITION_NONE for items that
     * are gone.
     */
    public int getItemPosition(Object object) {
    	return POSITION_UNCHANGED;
    }
    
    /**
     * This does not call the superclass, so only the observer set here hears of changes.
     */
    public void notifyDataSetChanged() {
    	if (mObserver != null) mObserver.onDataSetChanged();
    }
    
    public void setDataSetObserver(DataSetObserver observer) {
    	mObserver = observer;
    }
	
}
