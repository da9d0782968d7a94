/*
 * Binds each Hall row with its name, a logo and a status badge. The badge depends only on the
 * status given to the constructor, so every row shows the same one.
 */
package com.galritra.adapter.hall;

import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.adapter.baserecycler.BaseQuickAdapter;
import com.galritra.adapter.baserecycler.BaseViewHolder;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.home.Hall;
import com.galritra.util.ImageOptionsBuilder;

import java.util.List;

public class MyStoreAdapter extends BaseQuickAdapter<Hall> {
    private int status;

    public MyStoreAdapter(int layoutResId, List<Hall> data, int _status) {
        super(layoutResId, data);
        this.status = _status;
    }

    @Override
    protected void convert(BaseViewHolder holder, Hall item) {
        holder.setText( R.id.hall_name, item.name );
        ImageView choose_store_top_ico = holder.getView( R.id.hall_img );
        // With no logo URL, a built-in drawable is picked by type 0, 1 or 2; any other type leaves
        // the image view unchanged.
        if( TextUtils.isEmpty(item.logo)){
            if( item.type == 0 ){
                choose_store_top_ico.setImageResource( R.drawable.ic_ifs_logo );
            }else if(item.type == 1){
                choose_store_top_ico.setImageResource( R.drawable.ic_poc_logo );
            }else if(item.type == 2){
                choose_store_top_ico.setImageResource( R.drawable.ic_voc_logo );
            }
        }else{
            // A non-empty logo is handed to the shared helper together with the image loader and
            // the product image options.
            GalritraCenter.getInstance().helper.setOconnectDefaultImage(item.logo, choose_store_top_ico, ImageLoader.getInstance(), ImageOptionsBuilder.getInstance().getOconnectPdtOptions()  );
        }

        ImageView store_status = holder.getView( R.id.hall_state );
        // 2 shows store_success, 3 shows store_not_pass, and 1 or any other value shows
        // store_audit.
        switch(status){
            case 2:
                store_status.setImageResource(R.drawable.store_success);
                break;
            case 3:
                store_status.setImageResource(R.drawable.store_not_pass);
                break;
            case 1:
            default:
                store_status.setImageResource(R.drawable.store_audit);
                break;
        }
    }
}
