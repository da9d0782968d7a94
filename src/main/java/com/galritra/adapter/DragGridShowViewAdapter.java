/*
 * Read-only grid of image URLs, capped at MaxCount cells (9 by default), each loaded through
 * Universal Image Loader with the normal options. Tapping an image opens a browse screen through
 * the GalritraCenter helper, with the tapped URL and view. The delete icon is hidden on every
 * bind. setImages replaces the list and refreshes the grid, while setMaxCount changes the cap
 * without a refresh, so a new cap shows only after the next data change.
 */
package com.galritra.adapter;

import android.app.Activity;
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
import com.galritra.app.GalritraCenter;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.view.SquareCenterRelativeLayout;
import com.galritra.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class DragGridShowViewAdapter extends BaseAdapter 
{
	private List<String> images=new ArrayList<String>();
	private Context context;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	 private static final int TYPE_ITEM = 0;
     private static final int TYPE_SEPARATOR = 1;
	 private TreeSet mSeparatorsSet = new TreeSet();
	 private int MaxCount=9;
	 private LayoutInflater inflater;
	 
	 //重用ViewHolder，优化GridView
	 private ViewHolder holder = null;
	 
	 private DisplayImageOptions options;
	   
	    public void setImages(List<String> images)
	    {
	    	this.images = images;
	    	notifyDataSetChanged();
	    }
	    
	
	    public void setMaxCount(int maxCount)
	    {
	    	MaxCount=maxCount;
	    }
	  
	    
	public DragGridShowViewAdapter( Context context,List<String> images) 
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
	
	public int getCount() 
	{
	   // Example: with 12 images and the default cap of 9 the grid has 9 cells showing the first 9
	   // images; with 4 images it has 4.
	   return images.size()<MaxCount ? images.size() : MaxCount;
	}

	
	public Object getItem(int position)
	{
		return images.get(position);
	}

	
	public long getItemId(int position) 
	{
		// Ids start at 1, one above the position.
		return position+1;
	}

	 public View getView(final int position, View convertView, ViewGroup parent)
	 {
		 // Inflates only when there is no recycled cell; otherwise the holder stored in the tag is
		 // reused, and the shared holder field points at whichever cell was bound last.
		 if(convertView == null)
		 {
		 	holder = new ViewHolder();
		 	convertView        		  = inflater.inflate(R.layout.add_product_item, null);
		 	holder.image                   = (AsyncImageView)convertView.findViewById(R.id.env_image);
		 	holder.firstLayout        = (SquareCenterRelativeLayout)convertView.findViewById(R.id.first_item);
		 	holder.lastLayout           = (SquareCenterRelativeLayout)convertView.findViewById(R.id.last_item);
		 	
		 	holder.delet                  = (ImageView) convertView.findViewById(R.id.delet);
		 	convertView.setTag(holder);
		 }
		 else
		 {
		 	holder = (ViewHolder)convertView.getTag();
		 }
		 
			 // Both layouts are set on every bind because a recycled cell may come from any
			 // position.
			 holder.firstLayout.setVisibility(View.GONE);
		     holder.lastLayout.setVisibility(View.VISIBLE);
		     holder.lastLayout.setBackgroundResource(R.drawable.alp_bg);
		     // Position is always below images.size() here because getCount never exceeds the list
		     // size.
		     imageLoader.displayImage(images.get(position), holder.image, options);
		     holder.delet.setVisibility(View.GONE);
		     // The listener captures this bind's position, and the context must be an Activity or
		     // the cast throws when the image is tapped.
		     holder.image.setOnClickListener(new View.OnClickListener()
		     {

				@Override
				public void onClick(View v) 
				{
					GalritraCenter.getInstance().helper.toBrowseSmoothImageActivity((Activity)context, images.get(position),v);
					
				}
		    	 
		     });
		     // The click is forwarded only when the hosting context is
		     // MySpecimenSubmitReprotActivity; any other host ignores it.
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
