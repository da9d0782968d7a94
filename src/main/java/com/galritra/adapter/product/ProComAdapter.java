/*
 * Binds each product to a card in a list: name, currency followed by minimum price, a square
 * image, a status label and a collect checkbox. Toggling the checkbox sends the new collect state
 * to the REST service on an io thread and handles the reply on the main thread. Only a success
 * reply changes bean.collectState. A failed reply or an error re-binds every row, so the checkbox
 * goes back to the unchanged state. Products whose status is not 1 get a visible label and a gray,
 * disabled checkbox.
 */
package com.galritra.adapter.product;

import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.adapter.baserecycler.BaseQuickAdapter;
import com.galritra.adapter.baserecycler.BaseViewHolder;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.home.Product;
import com.galritra.entity.home.ResponseData;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.RestAPI;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.util.ScreenUtils;
import com.galritra.view.lableview.LabelImageView;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ProComAdapter extends BaseQuickAdapter<Product> {
    public ProComAdapter(List<Product> data) {
        super(R.layout.product_list_wall_item_4_0_0, data);
    }

    /**
     * Half the screen width in pixels, read once when the adapter is built; for example, a
     * 1080-pixel-wide screen gives 540. Used as both width and height of the image.
     */
    private int item_width = ScreenUtils.getScreenWidth() / 2;

    @Override
    protected void convert(BaseViewHolder holder, final Product bean) {
        CardView wallView = (CardView) holder.getConvertView();
        // Fresh params on every bind give the card a 10-pixel margin on each side.
        LinearLayout.LayoutParams LParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LParams.setMargins(10, 10, 10, 10);
        wallView.setLayoutParams(LParams);

        holder.setText(R.id.o2o_product_context_tv, bean.name);
        // Plain string concatenation with no number formatting, so the price shows exactly as
        // minPrice converts to text.
        holder.setText(R.id.com_pro, bean.currency + bean.minPrice);
        ImageView imageView = holder.getView(R.id.o2o_product_img);
        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(item_width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Setting the height to the width makes the image square at half the screen width.
        rParams.height = item_width;
        imageView.setLayoutParams(rParams);
        GalritraCenter.getInstance().helper.setOconnectDefaultImage(bean.productImg, imageView, ImageLoader.getInstance(), ImageOptionsBuilder.getInstance().getOconnectPdtOptions());
        LabelImageView labelImageView = holder.getView(R.id.com_pro_lable);
        labelImageView.setLabelTextColor(mContext.getResources().getColor(R.color.white));

        // A state of 0 is stored back as 1, so such a product shows as checked from now on. The
        // checkbox treats 1 as checked and any other value as unchecked.
        if (bean.collectState == 0) {
            bean.collectState = 1;
        }
        final CheckBox product_collect = holder.getView(R.id.product_colloct_check);
        // A recycled row still holds the listener of the product it showed before.
        product_collect.setOnCheckedChangeListener(null);
        // Checked only for state 1; for example, a state of 2 shows unchecked.
        product_collect.setChecked(bean.collectState == 1 ? true : false);
        product_collect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Disabling the box while the request is in flight stops a second tap from sending
                // another request before this one returns.
                product_collect.setEnabled(false);
                RestAPI.getInstance().galriTraService()
                        .SetCollectProduct(GalriTraCommon.getUserId(mContext), bean.id + "", (isChecked ? 1 : 0) + "")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<ResponseData<Boolean>>() {
                            @Override
                            public void call(ResponseData<Boolean> objectResponseData) {
                                if (objectResponseData.state.code == 0) {
                                    // Flips between 1 and 2 instead of reading isChecked, so the
                                    // bean matches the box only while each success follows exactly
                                    // one toggle. Any value other than 1 becomes 1.
                                    bean.collectState = bean.collectState == 1 ? 2 : 1;
                                    StringsApp.getInstance().showToast(bean.collectState == 1 ? R.string.collot_success : R.string.cancel_collot_success);
                                    product_collect.setEnabled(true);
                                } else {
                                    // On a non-zero code the bean is unchanged, and re-binding
                                    // resets this box from it and enables it again.
                                    notifyDataSetChanged();
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                notifyDataSetChanged();
                            }
                        });
            }
        });
        // Re-enables a recycled row that a pending request or an inactive product had disabled.
        // The status check below may disable it again.
        product_collect.setEnabled(true);

        // Any status other than 1 shows the label and locks the checkbox. Status 1 hides the
        // label.
        if (bean.status != 1) {
            labelImageView.setLabelBackgroundColor(mContext.getResources().getColor(R.color.tab_text_n_color));
            labelImageView.setLabelText(mContext.getString(R.string.productsx));
            labelImageView.setVisibility(View.VISIBLE);
            product_collect.setBackgroundResource(R.drawable.product_collect_gray);
            product_collect.setEnabled(false);
        } else {
            labelImageView.setVisibility(View.GONE);
        }

    }

}
