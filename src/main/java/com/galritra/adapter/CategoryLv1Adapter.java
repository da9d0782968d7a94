/*
 * Binds first-level Category names in a list. Entries are coloured red when they are in showCgList
 * or have checked items. The entry set by setCaShown gets a different background and no divider
 * line.
 */
package com.galritra.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.adapter.velocity.VelocityBaseAdapter;
import com.galritra.adapter.velocity.VelocityQuickAdapter;
import com.galritra.entity.Category;

import java.util.List;

public class CategoryLv1Adapter extends VelocityQuickAdapter<Category> {
    private List<Category> showCgList;
    private Category caShown;
    public CategoryLv1Adapter(Context context, List<Category> datas) {
        super(context, R.layout.com_category_item,datas);
    }

    @Override
    public <T> void convert(VelocityBaseAdapter.ViewHolder holder, T item, int position) {
        Category category = (Category)item;
        TextView textView = (TextView)holder.findViewById(R.id.com_car_item_text);
        textView.setText(category.CategoryName);

        // && binds before ||, so a positive checkCount turns the text red even when showCgList is
        // null.
        if(showCgList!=null&&showCgList.contains(category)||category.checkCount>0){
            textView.setTextColor(context.getResources().getColor(R.color.text_red_color));
        }else{
            textView.setTextColor(context.getResources().getColor(R.color.text_color_dark_gray));
        }
        // Entries are matched by TypeID, so a different Category object with an equal TypeID also
        // counts as shown.
        if(caShown!=null && caShown.TypeID.equals(category.TypeID)){
            textView.setBackgroundColor(context.getResources().getColor(R.color.default_bg_color));
            holder.findViewById(R.id.com_car_item_line).setVisibility(View.GONE);
        }else{
            textView.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.findViewById(R.id.com_car_item_line).setVisibility(View.VISIBLE);
        }
    }

    /**
     * -1 clears the shown entry; any other value must be a valid position for getItem. The list
     * refreshes at once, while setShowCgList does not refresh and needs a later notify.
     */
    public void setCaShown(int pos){
        if(pos==-1)
            caShown=null;
        else
            caShown = getItem(pos);
        notifyDataSetChanged();
    }

    public void setShowCgList(List<Category> showCgList) {
        this.showCgList = showCgList;
    }
}
