/*
 * Binds first-level categories with a name and an image, and draws a sliding arrow on the entry
 * chosen by setCaShown. convert passes the shown entry's holder to showArr, which stores it in
 * checkHolder. setArrChang then moves that arrow by a fraction of the row width and remembers the
 * fraction. notifyDataSetChanged reapplies the fraction after every refresh.
 */
package com.galritra.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.adapter.velocity.VelocityBaseAdapter;
import com.galritra.adapter.velocity.VelocityQuickAdapter;
import com.galritra.entity.Category;
import com.galritra.util.ImageOptionsBuilder;

import java.util.List;

public class CategoryLv1NewAdapter extends VelocityQuickAdapter<Category> {
    private List<Category> showCgList;
    private Category caShown;
    public CategoryLv1NewAdapter(Context context, List<Category> datas) {
        super(context, R.layout.com_category_item_lv1_new,datas);

    }

    @Override
    public <T> void convert(final VelocityBaseAdapter.ViewHolder holder, final T item, int position) {
        Category category = (Category)item;
        TextView textView = (TextView)holder.findViewById(R.id.com_car_item_text);
        textView.setText(category.CategoryName);
        ImageView imageView = (ImageView) holder.findViewById(R.id.com_car_item_img);
        ImageLoader.getInstance().displayImage(category.CategoryImg, imageView, ImageOptionsBuilder.getInstance().getOconnectPdtOptions());
        if(caShown!=null && caShown.TypeID.equals(category.TypeID)){
            showArr(category,holder);
        }else{
            unShowArr(category,holder);
        }
    }

    public void setCaShown(int pos){
        if(pos==-1)
            caShown=null;
        else
            caShown = getItem(pos);
        notifyDataSetChanged();
    }

    public Category getCaShown() {
        return caShown;
    }

    public void setShowCgList(List<Category> showCgList) {
        this.showCgList = showCgList;
    }

    /**
     * Holds the holder of the shown row, or null once that holder is bound to another category.
     */
    private VelocityBaseAdapter.ViewHolder checkHolder;
    public void unShowArr(Category ca,VelocityBaseAdapter.ViewHolder holder){
        holder.findViewById(R.id.com_car_item_arr).setVisibility(View.GONE);
        if(checkHolder == holder)
            checkHolder = null;
    }
    public void showArr(Category ca,VelocityBaseAdapter.ViewHolder holder){
        // The arrow stays hidden until a nonzero fraction has been set.
        if(lastFl!=0)
            holder.findViewById(R.id.com_car_item_arr).setVisibility(View.VISIBLE);
        checkHolder = holder;
    }

    private float lastFl = 0;
    /**
     * The right margin is (text width − 60dp) × fl − 4dp. At density 2, a 400px row and fl 0.5
     * give (400 − 120) × 0.5 = 140, minus 8 = 132px. An fl of 0 hides the arrow.
     */
    public void setArrChang(float fl){
        lastFl = fl;
        if(checkHolder!=null) {
            View arr = checkHolder.findViewById(R.id.com_car_item_arr);
            View txt = checkHolder.findViewById(R.id.com_car_item_layout);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) arr.getLayoutParams();
            float width = txt.getWidth();
            width = (width-dip2px(context,60)) * fl;
            params.setMargins(0,0,(int)(width-dip2px(context,4)),0);
            arr.setLayoutParams(params);
            arr.setVisibility(fl==0?View.GONE:View.VISIBLE);
        }

    }
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Reapplying the last fraction after the base refresh keeps the arrow in place across
        // refreshes such as those from setCaShown.
        setArrChang(lastFl);
    }
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, so 60dp at density 1.5 is 90.5
        // and becomes 90.
        return (int) (dpValue * scale + 0.5f);
    }
}
