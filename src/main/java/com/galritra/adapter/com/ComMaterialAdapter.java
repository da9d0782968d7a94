/*
 * Shows up to mostAddsize image URLs in a grid, followed by one extra add cell while fewer images
 * are held. getCount and getItemViewType together decide whether the last cell is the add button.
 * getViewHolder then binds either a loaded image with a delete icon, or a placeholder that calls
 * addClickItem. Delete and add clicks are passed back through DeleteClickListener, which the
 * caller sets and which may stay null. Both cell kinds share one layout and get the same fixed
 * image height.
 */
package com.galritra.adapter.com;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.adapter.velocity.VelocityBaseAdapter;
import com.galritra.app.GalritraCenter;
import com.galritra.ilistener.ImageAnimationListener;
import com.galritra.util.ImageOptionsBuilder;

public class ComMaterialAdapter extends VelocityBaseAdapter<String> {
	/**
	 * Cap on image cells; once the data size reaches it, no add cell is shown.
	 */
	protected int             mostAddsize= 5;

    protected DeleteClickListener deleteClickListener;
    protected final int TYPENUM           = 2;     //类型数量
    protected final int NOMALTYPE         = 0;     //普通类型
    protected final int ADDIMGTYPE        = 1;     //添加按钮来添加图片


    protected ImageLoader imageLoader     = ImageLoader.getInstance();

    public ComMaterialAdapter(Context context){
        super(context);
    }


    public void setDeleteClickListener(DeleteClickListener _deleteClickListener){
        deleteClickListener = _deleteClickListener;
    }

    /**
     * With the cap of 5, 3 images give 4 cells, the fourth being the add button; 5 images give
     * exactly 5 image cells.
     */
    @Override
    public int getCount() {
        //加多1给添加按钮
        return super.getCount() < mostAddsize ? super.getCount() + 1 : mostAddsize;
    }

    @Override
    public int getViewTypeCount(){
        return TYPENUM;
    }

    /**
     * Only the last position can be the add cell, and only while the data size differs from
     * mostAddsize; with 3 images, position 3 is ADDIMGTYPE and positions 0 to 2 are NOMALTYPE.
     */
    @Override
    public int getItemViewType(int position) {
        return (datas.size() == mostAddsize || position != getCount() - 1) ? NOMALTYPE : ADDIMGTYPE;
    }


    @Override
    public ViewHolder getViewHolder(View convertView, ViewGroup parent, final int position) {
        ViewHolder holder = null;
        ImageView show_img = null;
        switch (getItemViewType( position )) {
            case NOMALTYPE:
            {
                holder = ViewHolder.get(context, convertView, parent, R.layout.image_show_delete_item  );

                show_img        = holder.findViewById(R.id.show_img);
                ImageView del_image = holder.findViewById(R.id.delete_img);

                // Loads the URL for this position through the singleton ImageLoader into show_img,
                // using the shared options.
                imageLoader.displayImage(getItem(position), show_img, ImageOptionsBuilder.getInstance().getComlogeOptions(), new ImageAnimationListener( context ));

                // position is captured when the cell is bound, so the callback reports the index
                // the cell had at that time.
                del_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(deleteClickListener != null) {
                            deleteClickListener.deleteClickItem( position );
                        }
                    }
                });

                show_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cast requires the adapter's context to be an Activity; any other
                        // Context throws ClassCastException when the image is tapped.
                        GalritraCenter.getInstance().helper.toBrowseSmoothImageActivity((Activity)context,  getItem(position), v);
                    }
                });
            }
                break;
            case ADDIMGTYPE:
            {
                holder = ViewHolder.get(context, convertView, parent, R.layout.image_show_delete_item );

                show_img      = holder.findViewById(R.id.show_img );
                ImageView del_image = holder.findViewById(R.id.delete_img);

                // The add cell has no URL; it shows a fixed drawable stretched to fill the view,
                // and its delete icon is hidden.
                show_img.setImageResource(R.drawable.img_bg);
                show_img.setScaleType(ImageView.ScaleType.FIT_XY);

                del_image.setVisibility(View.GONE);
                show_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (deleteClickListener != null) {
                            deleteClickListener.addClickItem();
                        }
                    }
                });
            }
                break;
            default:
                break;
        }

        // Runs for both cell kinds, since show_img is set in each case; the height is fixed at 180
        // dp converted to pixels for the device.
        ViewGroup.LayoutParams layoutParams = show_img.getLayoutParams();
        layoutParams.height = dipToPx( context,  180 );
        show_img.setLayoutParams( layoutParams );

        return holder;
    }



    /**
     * 删除图片监听器
     */
    public interface DeleteClickListener{
        /**
         * Called with the bound position when a cell's delete icon is tapped.
         */
        void deleteClickItem(int position);
        /**
         * Called when the add cell is tapped; the adapter does not change its own data here.
         */
        void addClickItem();
    }
}
