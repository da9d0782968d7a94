/*
 * Editable, drag-to-reorder grid of image URLs with a trailing add cell. While there are fewer
 * images than MaxCount (5 by default), getCount adds one extra cell at the end that shows
 * firstLayout instead of an image, and tells the attached DragGridView that this index cannot be
 * dragged. At the cap the add cell disappears. The DragGridView calls reorderItems during a drag
 * and setHideItem to blank the dragged cell. Delete taps are forwarded to the host only when it is
 * MySpecimenSubmitReprotActivity.
 */
package com.galritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.activity.specimen.user.MySpecimenSubmitReprotActivity;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.view.SquareCenterRelativeLayout;
import com.galritra.view.draggridview.DragGridBaseAdapter;
import com.galritra.view.draggridview.DragGridView;
import com.galritra.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

public class DragGridViewAdapter extends BaseAdapter implements DragGridBaseAdapter
{
	private DragGridView dragview;
	private List<String> images=new ArrayList<String>();
	private Context context;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	 private static final int TYPE_ITEM = 0;
     private static final int TYPE_SEPARATOR = 1;
	 private TreeSet mSeparatorsSet = new TreeSet();
	 private int MaxCount=5;
	 /**
	  * -1 means no cell is hidden.
	  */
	 private int mHidePosition = -1;
	 private LayoutInflater inflater;
	 
	 //重用ViewHolder，优化GridView
	 private ViewHolder holder = null;
	 
	 private DisplayImageOptions options;
	   
	    /**
	     * Must be called for getCount to register the undraggable add cell; without a view that
	     * step is skipped.
	     */
	    public void setView(DragGridView view)
	    {
	    	dragview = view;
	    }
	    
	    public void setImages(List<String> images)
	    {
	    	this.images = images;
	    	notifyDataSetChanged();
	    }
	    
	
	    public void setMaxCount(int maxCount)
	    {
	    	MaxCount=maxCount;
	    }
	    
	    /**
	     * 交换
	     */
	    @Override
	    public void reorderItems(int oldPosition, int newPosition)
	    {
	    	// An out-of-range old position is ignored and leaves the list unchanged.
	    	if(oldPosition<0 || oldPosition>=images.size())
	    	{
	    		return;
	    	}
	        String temp = images.get(oldPosition);
	       
	        
	        // Moves the element by adjacent swaps, shifting the ones between. Example: [a,b,c,d]
	        // moving 0 to 2 becomes [b,a,c,d], then [b,c,a,d]; moving 3 to 1 becomes [a,b,d,c],
	        // then [a,d,b,c]. The final set writes the moved element where the swaps already put
	        // it.
	        if(oldPosition < newPosition)
	        {
	            for(int i=oldPosition; i<newPosition; i++){
	            		Collections.swap(images, i, i+1);
	            }
	        }else if(oldPosition > newPosition){
	            for(int i=oldPosition; i>newPosition; i--){
	            	Collections.swap(images, i, i-1);
	            }
	        }
	        images.set(newPosition, temp);
	    }
	  
	    
	public DragGridViewAdapter( Context context,List<String> images) 
	{
		this.context = context;
		this.images = images;	
		inflater = LayoutInflater.from(context);
		options = ImageOptionsBuilder.getInstance().getNomalOptions();
	}
	@Override
	public int getItemViewType(int position) 
	{
        return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
	}
	public List<String> getImages()
	{
		return images;
	}
	@Override
	public int getCount() 
	{
		int count;
        // Example: 3 images with cap 5 give 4 cells, and index 3 (the add cell) is marked
        // undraggable; 5 images give 5 cells, and -1 clears the mark.
        if(images.size() < MaxCount){
        	count = images.size()+1;
        }else{
        	count = MaxCount;
        }
         
        if(dragview != null){
            if(images.size() < MaxCount){
            	dragview.setUnDragPosition(images.size());
            }else{
            	dragview.setUnDragPosition(-1);
            }
        }
         
        return count;
     
	}

	@Override
	public Object getItem(int position)
	{
		// Returns null for the add cell, which has no image.
		return position < images.size() ? images.get(position) : null;
	}

	@Override
	public long getItemId(int position) 
	{
		return position+1;
	}

	@Override
	public void setHideItem(int hidePosition) 
	{
		// The refresh rebinds the cells so getView can blank the hidden position.
		this.mHidePosition = hidePosition;
        notifyDataSetChanged();
	}
	 public View getView(final int position, View convertView, ViewGroup parent)
	 {
			 // Each call inflates a fresh view and ignores convertView, so no state carries over
			 // between binds and other cells always start visible.
			 holder = new ViewHolder();
			 convertView                 = inflater.inflate(R.layout.add_product_item, null);
			 holder.image                   = (AsyncImageView)convertView.findViewById(R.id.env_image);
			 holder.firstLayout        = (SquareCenterRelativeLayout)convertView.findViewById(R.id.first_item);
			 holder.lastLayout           = (SquareCenterRelativeLayout)convertView.findViewById(R.id.last_item);
			 holder.delet                    = (ImageView)convertView.findViewById(R.id.delet);
		 // The add cell is the last index, and only while images remain below the cap.
		 if(position==(getCount()-1) && images.size()<MaxCount)
		 {
			 holder.lastLayout.setVisibility(View.GONE);
			 holder.firstLayout.setVisibility(View.VISIBLE);
		 }
		 else
		 {
			 holder.firstLayout.setVisibility(View.GONE);
			 holder.lastLayout.setVisibility(View.VISIBLE);
			 // Position is below images.size() in this branch, because only the add cell can reach
			 // that size.
			 imageLoader.displayImage(images.get(position), holder.image, options);
			 holder.delet.setOnClickListener(new View.OnClickListener()
			 {

				@Override
				public void onClick(View view) 
				{
					if(context instanceof MySpecimenSubmitReprotActivity)
					{
						((MySpecimenSubmitReprotActivity)context).remvoeImage(position);
					}
				}
				 
			 });
		 }
		 // Only the dragged position is made INVISIBLE; it keeps its space in the grid.
		 if(position == mHidePosition)
		 {
			convertView.setVisibility(View.INVISIBLE);	 		 
		 }
		return convertView;
	 }
	 
	   public class ViewHolder 
	   {
	     AsyncImageView image;
	     ImageView delet;
	     SquareCenterRelativeLayout firstLayout;
	     SquareCenterRelativeLayout lastLayout;
	 }
}
