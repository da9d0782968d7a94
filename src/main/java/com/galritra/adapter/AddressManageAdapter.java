/*
 * Binds Address rows in two modes. type_Manage shows the bottom menu with a set-default box driven
 * by mSelectedItem, while type_Choice hides the menu and only marks the default address.
 * setNewData recomputes mSelectedItem from the isDefault flags whenever a list is supplied, and
 * convert compares it with each holder's position.
 */
package com.galritra.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.adapter.baserecycler.BaseQuickAdapter;
import com.galritra.adapter.baserecycler.BaseViewHolder;
import com.galritra.entity.order.Address;

import java.util.List;

public class AddressManageAdapter extends BaseQuickAdapter<Address> {

    private String type;
    //仅在管理模式下使用
    public int mSelectedItem = -1;
    public static final String type_Manage = "1";
    public static final String type_Choice = "2";

    public AddressManageAdapter(int layoutResId, List<Address> data, String type) {
        super(layoutResId, data);
        this.type = type;
    }

    @Override
    public void setNewData(List<Address> data) {
        // Finds the position of the address flagged isDefault, or -1 when none is; if several are
        // flagged, the last one wins. The list must not be null, since it is iterated before the
        // base call.
        int pos = 0;
        mSelectedItem = -1;
        for(Address address : data) {
            if(address.isDefault) {
                mSelectedItem = pos;
            }
            pos++;
        }
        super.setNewData(data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Address item) {
        TextView tv_default_state = helper.getView(R.id.tv_default_state);
        ImageView iv_check_state = helper.getView(R.id.iv_default_state);
        RelativeLayout rl_bottom_menu = helper.getView(R.id.rl_bottom_menu);
        helper.setText(R.id.tv_name, item.name)
                .setText(R.id.tv_phone, item.phone)
                .setText(R.id.tv_country, item.countryName)
                .setText(R.id.tv_city, item.city)
                .setText(R.id.tv_address, item.address);

        if(type_Manage.equals(type)) {
            ImageView iv_box_bg = helper.getView(R.id.iv_box_bg);
            TextView tv_box_content = helper.getView(R.id.tv_box_content);

            tv_default_state.setVisibility(View.GONE);
            iv_check_state.setVisibility(View.GONE);
            rl_bottom_menu.setVisibility(View.VISIBLE);
            // The highlighted box follows mSelectedItem rather than item.isDefault, so a caller
            // can move the highlight by changing mSelectedItem and refreshing.
            if(mSelectedItem == helper.getAdapterPosition()) {
                tv_box_content.setText(StringsApp.getInstance().getString(R.string.default_address));
                iv_box_bg.setImageResource(R.drawable.icon_selected_2);
            }else {
                tv_box_content.setText(StringsApp.getInstance().getString(R.string.set_default));
                iv_box_bg.setImageResource(R.drawable.icon_selected_not_2);
            }

            // Box, edit and delete taps go to the base adapter's child-click handling, where the
            // caller decides what each one does.
            helper.setOnClickListener(R.id.ll_box, new OnItemChildClickListener());
            helper.setOnClickListener(R.id.iv_edit, new OnItemChildClickListener());
            helper.setOnClickListener(R.id.iv_delete_address, new OnItemChildClickListener());
        }else if(type_Choice.equals(type)) {
            iv_check_state.setVisibility(View.GONE);
            rl_bottom_menu.setVisibility(View.GONE);
            // In choice mode the default label follows the row's own isDefault flag, not
            // mSelectedItem.
            if(item.isDefault) {
                tv_default_state.setVisibility(View.VISIBLE);
            }else {
                tv_default_state.setVisibility(View.GONE);
            }
        }
    }
}
