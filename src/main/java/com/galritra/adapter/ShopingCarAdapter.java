/*
 * Binds a shopping-cart list with two row kinds, shop headers and product lines, each mapped to
 * its own layout by the multi-type base adapter. A header shows the hall name with a check box,
 * or, when the item has no product, a string plus a tap target that calls clearInvalable. A
 * product row shows spec text, a quantity stepper bounded by minimum and stock, an image and a
 * check box. Depending on status, it also shows either a price or a plain count. Changes go out
 * through the empty protected hooks onCheckedChang, onNumberChange and clearInvalable, which a
 * subclass overrides. setDelete switches a product-row tap between toggling selection and opening
 * the product page.
 */
package com.galritra.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.activity.product.ProductDetailActivity;
import com.galritra.adapter.baserecycler.BaseViewHolder;
import com.galritra.entity.home.Product;
import com.galritra.entity.home.ShopingCarItem;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.util.StringHelper;
import com.galritra.view.swiperecyclerview.BaseSwipeMultiItemQuickAdapter;
import com.galritra.widget.AddAndSubView;

import java.text.DecimalFormat;
import java.util.List;

public class ShopingCarAdapter extends BaseSwipeMultiItemQuickAdapter<ShopingCarItem> {


    /**
     * Each value is mapped to a layout in the constructor, and every item must report one of them
     * as its type.
     */
    public static final int TYPE_LEVEL_0 = 0;
    public static final int TYPE_LEVEL_1 = 1;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    protected Context context;

    public ShopingCarAdapter(List<ShopingCarItem> data, Context context) {
        super(data);
        addItemType(TYPE_LEVEL_0, R.layout.shoping_car_shop_item);
        addItemType(TYPE_LEVEL_1, R.layout.shoping_car_product_item);

        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, final ShopingCarItem item) {
        // An item whose type has no case here is left unbound.
        switch (helper.getItemViewType()) {
            case TYPE_LEVEL_0:
                bindHallView(helper, item);
                break;
            case TYPE_LEVEL_1:
                bindProductView(helper, item);
                break;
        }
    }


    private void bindHallView(BaseViewHolder helper, final ShopingCarItem item) {


        final CheckBox checkBox = (CheckBox) helper.getView(R.id.car_shop_checbox);
        if (checkBox != null) {
            // The old listener is removed before setChecked, so restoring a recycled row's state
            // does not fire the callback of the item it showed before.
            checkBox.setOnCheckedChangeListener(null);
        }
        if (item.product != null) {
            helper.setText(R.id.car_shop_text, item.product.hallName).setVisible(R.id.car_shop_text_2, false)
                    .setVisible(R.id.car_shop_checbox, true)
                    .setVisible(R.id.car_shop_text_arr, true);

            checkBox.setChecked(item.isCheck);
            // Tapping the row flips the box, which in turn runs the listener set below.
            helper.convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.setChecked(!checkBox.isChecked());
                }
            });

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // This flips the item's flag instead of reading the box. The two stay equal
                    // because setChecked just above made them match before the listener was
                    // attached.
                    item.isCheck = !item.isCheck;
                    onCheckedChang(item);
                }
            });
        } else {
            helper.setText(R.id.car_shop_text, StringsApp.getInstance().getString(R.string.shop_car_invalerable))
                    .setVisible(R.id.car_shop_text_2, true)
                    .setVisible(R.id.car_shop_checbox, false)
                    .setVisible(R.id.car_shop_text_arr, false)
                    .setOnClickListener(R.id.car_shop_text_2, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clearInvalable();
                        }
                    });
        }
    }

    /**
     * Hook for the header's clear action; it does nothing here.
     */
    protected void clearInvalable() {

    }

    private void bindProductView(final BaseViewHolder helper, final ShopingCarItem item) {

        // Builds the spec text from the color and size labels, each followed by its value and a
        // space, and skips empty fields. For example, color red with no size gives the color
        // label, then " red ".
        String productSpe = "";
        if (!StringHelper.isNullOrEmpty(item.product.color))
            productSpe += StringsApp.getInstance().getString(R.string.spec_color) + " " + item.product.color + " ";
        if (!StringHelper.isNullOrEmpty(item.product.size))
            productSpe += StringsApp.getInstance().getString(R.string.spec_size) + " " + item.product.size + " ";

        helper.setText(R.id.car_prooduct_t1, item.product.name)
                .setText(R.id.car_prooduct_t2, productSpe);
        // Any status other than 1 greys the name and shows only "X" and the count, with no price
        // and no stepper.
        if (item.product.status != 1) {
            helper.setTextColor(R.id.car_prooduct_t1, R.color.text_color_light_gray)
                    .setVisible(R.id.car_prooduct_t3, false)
                    .setVisible(R.id.car_prooduct_t4, true)
                    .setText(R.id.car_prooduct_t4, "X" + item.product.count)
                    .setVisible(R.id.spe_num_AddAndSubView, false);
        } else {
            helper.setTextColor(R.id.car_prooduct_t1, R.color.text_color_dark_gray)
                    .setVisible(R.id.car_prooduct_t3, true)
                    .setText(R.id.car_prooduct_t3, "" + item.product.currency + new DecimalFormat("0.00").format(item.product.getPrice(item.product.count) * item.product.count))
                    .setVisible(R.id.car_prooduct_t4, false)
                    .setVisible(R.id.spe_num_AddAndSubView, true);
            final AddAndSubView av = (AddAndSubView) helper.getView(R.id.spe_num_AddAndSubView);

            // The listener is cleared first so that setNum on a recycled stepper does not report a
            // change for this item.
            av.setOnNumChangeListener(null);
            av.setNum((int) item.product.count);
            av.setMinNum(item.product.minNum);
            // Stock is parsed from its text form, so it must print as a whole number in int range
            // or Integer.valueOf throws.
            av.setMaxnum(Integer.valueOf("" + item.product.stock));
            av.setOnNumChangeListener(new AddAndSubView.OnNumChangeListener() {
                @Override
                public void onNumChange(View view, int num) {
                    Log.e("setOnNumChangeListener", "0  num");
                    // A number above stock shows a toast. It snaps the stepper to stock only when
                    // both the number and stock exceed minNum. For example, with minNum 1 and
                    // stock 5, entering 7 sets 5. A number below minNum snaps back to minNum.
                    // Neither of these cases calls onNumberChange.
                    if (num > item.product.stock) {
                        StringsApp.getInstance().showToast(R.string.shop_no_more);
                        if (num > item.product.minNum && item.product.stock > item.product.minNum) {
                            av.setNum((int) item.product.stock);
                        }
                        Log.e("setOnNumChangeListener", "1  num");
                    } else if (num < item.product.minNum) {
                        av.setNum(item.product.minNum);
                        Log.e("setOnNumChangeListener", "2  num");
                    } else {
                        Log.e("setOnNumChangeListener", "3  num");
                        // Only an in-range number is passed on. The total below is recomputed from
                        // product.count, so it shows the new amount only if the subclass updates
                        // count in onNumberChange.
                        onNumberChange(num, item.product);
                        helper.setText(R.id.car_prooduct_t3, "" + item.product.currency + new DecimalFormat("0.00").format(item.product.getPrice(item.product.count) * item.product.count));
                    }
                }
            });
        }


        ImageView imageView = (ImageView) helper.getView(R.id.car_prooduct_img);
        // The tag remembers the last address loaded into this view, so rebinding the same product
        // skips a reload.
        if (imageView.getTag() == null || !((String) imageView.getTag()).equals(item.product.productImg))
            imageLoader.displayImage(item.product.productImg, imageView, ImageOptionsBuilder.getInstance().getOconnectPdtOptions());
        imageView.setTag(item.product.productImg);

        final CheckBox checkBox = (CheckBox) helper.getView(R.id.car_shop_checbox);

        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(item.isCheck);
        // In delete mode a row tap toggles selection. Otherwise it opens ProductDetailActivity
        // with the product id as a string extra.
        helper.convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isDelete) {
                    checkBox.setChecked(!checkBox.isChecked());
                } else {
                    Intent intent = new Intent(context, ProductDetailActivity.class);
                    intent.putExtra("productID", "" + item.product.id);
                    context.startActivity(intent);
                }
            }
        });

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Unlike the header, this reads the flag from the box itself.
                item.isCheck = checkBox.isChecked();
                onCheckedChang(item);
            }
        });

        // A wider tap area around the box that toggles it the same way.
        helper.getView(R.id.car_shop_checbox_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        });

    }

    /**
     * Hook for an accepted quantity; it does nothing here.
     */
    protected void onNumberChange(int num, Product product) {

    }

    protected void onCheckedChang(ShopingCarItem item) {

    }

    /**
     * Read when a row is tapped, so a change applies to rows that are already bound without a
     * refresh.
     */
    private boolean isDelete;

    public void setDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }
}
