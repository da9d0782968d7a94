/*
 * Uses the parent's full product binding for search results, then hides the collect checkbox, so
 * these rows show no collect control.
 */
package com.galritra.adapter.product;

import com.galritra.R;
import com.galritra.adapter.baserecycler.BaseViewHolder;
import com.galritra.entity.home.Product;

import java.util.List;

public class SearchProAdapter extends ProComAdapter {

    public SearchProAdapter(List<Product> data) {
        super(data);
    }

    private int item_width;

    @Override
    protected void convert(BaseViewHolder holder, final Product bean) {
        super.convert(holder, bean);
        holder.setVisible(R.id.product_colloct_check, false);
    }
}
