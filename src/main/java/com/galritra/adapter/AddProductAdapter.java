/*
 * Binds Product rows for a RecyclerView in two modes chosen by type. TYPE_ENUI shows quantity,
 * selected attributes, a computed line total and delete/edit buttons. Any other type shows only
 * the price or price range. Delete and edit taps go through OnItemChildClickListener to the base
 * adapter's child-click handling.
 */
package com.galritra.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.adapter.baserecycler.BaseQuickAdapter;
import com.galritra.adapter.baserecycler.BaseViewHolder;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.PropRelation;
import com.galritra.entity.order.Product;
import com.galritra.util.ImageOptionsBuilder;

import java.util.ArrayList;

public class AddProductAdapter extends BaseQuickAdapter<Product> {
    private String type;

    public static final String TYPE_ADDUI = "1";
    public static final String TYPE_ENUI = "2";

    public AddProductAdapter(String type) {
        super(R.layout.item_product_view, new ArrayList<Product>());
        this.type = type;
    }

    @Override
    protected void convert(BaseViewHolder helper, Product item) {
        ImageView iv_icon = helper.getView(R.id.iv_icon);
        TextView tv_qty = helper.getView(R.id.tv_qty);
        ImageView ivbtn_delete = helper.getView(R.id.ivbtn_delete);
        ImageView ivbtn_edit = helper.getView(R.id.ivbtn_edit);
        TextView tv_attribute = helper.getView(R.id.tv_attribute);
        // Views are reset to hidden first because a recycled holder may still show the state of a
        // previous row.
        ivbtn_delete.setVisibility(View.GONE);
        ivbtn_edit.setVisibility(View.GONE);
        tv_qty.setVisibility(View.GONE);

        GalritraCenter.getInstance().helper.setOconnectDefaultImage(item.imageUrl, iv_icon,
                ImageLoader.getInstance(),
                ImageOptionsBuilder.getInstance().getRecommendOptions());
        helper.setText(R.id.tv_desc, item.productName);
        // This branch reads item.inquireOrder throughout, so products bound in this mode must
        // carry one.
        if (TYPE_ENUI.equals(type)) {
            tv_qty.setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_qty, "QTY:" + item.inquireOrder.BuyCount);
            // Product type 2 shows the free-text ProductSpec. Other types join the selected
            // attribute value names with "、", so Red and XL give "Red、XL".
            if (item.inquireOrder.ProductType == 2) {
                if (!TextUtils.isEmpty(item.inquireOrder.ProductSpec)) {
                    tv_attribute.setVisibility(View.VISIBLE);
                    helper.setText(R.id.tv_attribute, item.inquireOrder.ProductSpec);
                } else {
                    tv_attribute.setVisibility(View.GONE);
                }
            } else {
                if (item.inquireOrder.selectAttributes != null && item.inquireOrder.selectAttributes.size() > 0) {
                    tv_attribute.setVisibility(View.VISIBLE);
                    int pos = 0;
                    StringBuffer str = new StringBuffer();
                    for (PropRelation prop : item.inquireOrder.selectAttributes) {
                        if (pos != 0) {
                            str.append("、");
                        }
                        str.append(prop.Vname);
                        pos++;
                    }
                    helper.setText(R.id.tv_attribute, str.toString());

                } else {
                    tv_attribute.setVisibility(View.GONE);
                }
            }
            // Price resolution starts from productPrice if it parses. A fixed price (minPrice
            // equal to maxPrice) overrides it, falling back to productPrice again when that price
            // is 0. Otherwise the first batch tier that matches BuyCount wins. If no tier matches,
            // the parsed productPrice stays.
            double price = 0;
            if (!TextUtils.isEmpty(item.productPrice)) {
                try {
                    price = Double.parseDouble(item.productPrice);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            if (item.minPrice == item.maxPrice) {
                price = item.minPrice;

                if (price == 0) {
                    try {
                        price = Double.parseDouble(item.productPrice);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (item.bachPrice != null && item.bachPrice.size() > 0) {
                    for (Product.BachPrice bachPrice : item.bachPrice) {
                        // A tier whose maxNum is below minNum is open-ended. With tiers [1,10) at
                        // 5 and [10, open) at 3 and a BuyCount of 12, the first is skipped because
                        // 12 is not below 10, and 3 is picked.
                        if (bachPrice.maxNum < bachPrice.minNum) {
                            if (item.inquireOrder.BuyCount >= bachPrice.minNum) {
                                price = bachPrice.price;
                                break;
                            }
                        } else {
                            if (item.inquireOrder.BuyCount >= bachPrice.minNum && item.inquireOrder.BuyCount < bachPrice.maxNum) {
                                price = bachPrice.price;
                                break;
                            }
                        }
                    }
                }
            }


            // The line total is BuyCount times the resolved price, so 12 × 3 shows the currency
            // followed by "36.0". A resolved price of 0 falls back to minPrice times BuyCount.
            if (price != 0) {
                helper.setText(R.id.tv_price, item.currency + (item.inquireOrder.BuyCount * price) + "");
            } else {
                helper.setText(R.id.tv_price, item.currency + (item.minPrice * item.inquireOrder.BuyCount) + "");
            }
            ivbtn_delete.setVisibility(View.VISIBLE);
            ivbtn_edit.setVisibility(View.VISIBLE);
            helper.setOnClickListener(R.id.ivbtn_delete, new OnItemChildClickListener());
        } else {
            tv_attribute.setVisibility(View.GONE);
            // Outside TYPE_ENUI, equal bounds show one price; otherwise "min～max" is shown with
            // the currency before each bound.
            if (item.minPrice == item.maxPrice) {
                helper.setText(R.id.tv_price, item.currency + item.maxPrice);
            } else {
                helper.setText(R.id.tv_price, item.currency + item.minPrice + "～" + item.currency + item.maxPrice);
            }

        }
        // The edit listener is attached in both modes, though its button is made visible only in
        // TYPE_ENUI.
        helper.setOnClickListener(R.id.ivbtn_edit, new OnItemChildClickListener());
    }
}
