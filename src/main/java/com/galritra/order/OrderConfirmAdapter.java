/*
 * Lists one section per order-confirmation item, showing its hall heading, a nested product list,
 * the chosen delivery and payment modes, the destination, a remark field and totals. Each recycled
 * row keeps a ViewHolder whose item field is rebound on every getView call, so the listeners
 * attached once at inflation always act on the item currently shown. The remark watcher writes
 * edits back into the list's item objects. A touch on a remark field records which position should
 * get focus back when rows are rebound. Tapping the mode row opens DeliveryModeActivity with that
 * row's item.
 */
package com.galritra.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.order.DeliveryModeActivity;
import com.galritra.entity.home.Product;
import com.galritra.widget.MyListView;

import java.util.List;
import java.util.Locale;

public class OrderConfirmAdapter extends BaseAdapter {

    /**
     * 确认订单适配器使用的数据源
     */
    private List<OrderConfirmDataItem> mItems;
    /**
     * Position of the item whose remark field last got a touch release. getView compares it with
     * each row's position to decide which field regains focus; it starts at 0.
     */
    private int mTouchedPosition;
    /**
     * Set on any touch of a remark field and never cleared here. Until the first touch, no row
     * requests focus.
     */
    private boolean mTouched;

    public OrderConfirmAdapter(List<OrderConfirmDataItem> items) {
        mItems = items;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows; getItem and the listeners still need a non-null list.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // attachToRoot is false because the list view attaches the returned row itself.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_confirm_item, parent, false);
            holder.tv_hall_name = (TextView) convertView.findViewById(R.id.tv_hall_name);
            holder.lv_products = (MyListView) convertView.findViewById(R.id.lv_products);
            holder.rl_select_pay_delivery = (RelativeLayout) convertView.findViewById(R.id.rl_select_pay_delivery);
            holder.tv_pay_delivery_type = (TextView) convertView.findViewById(R.id.tv_pay_delivery_type);
            holder.ll_address = (LinearLayout) convertView.findViewById(R.id.ll_address);
            holder.tv_address_type = (TextView) convertView.findViewById(R.id.tv_address_type);
            holder.tv_address_title = (TextView) convertView.findViewById(R.id.tv_address_title);
            holder.tv_address_contact = (TextView) convertView.findViewById(R.id.tv_address_contact);
            holder.tv_address_detail = (TextView) convertView.findViewById(R.id.tv_address_detail);
            holder.ll_not_support_address_msg = (LinearLayout) convertView.findViewById(R.id.ll_not_support_address_msg);
            holder.tv_not_support_address_msg = (TextView) convertView.findViewById(R.id.tv_not_support_address_msg);
            holder.et_order_remark = (TextView) convertView.findViewById(R.id.et_order_remark);
            holder.ll_summary = (LinearLayout) convertView.findViewById(R.id.ll_summary);
            holder.tv_summary_count = (TextView) convertView.findViewById(R.id.tv_summary_count);
            holder.tv_summary_price = (TextView) convertView.findViewById(R.id.tv_summary_price);
            // The divider colour is resolved against the parent's theme. ListView takes the
            // divider height from the drawable's intrinsic height, which a ColorDrawable lacks, so
            // the next line sets it to 1 pixel.
            holder.lv_products.setDivider(new ColorDrawable(ResourcesCompat.getColor(parent.getContext().getResources(), R.color.list_divider_color_gray, parent.getContext().getTheme())));
            holder.lv_products.setDividerHeight(1);

            // The watcher reads holder.item at each change, so after the row is recycled, edits go
            // to the item bound most recently. The setText call in getView also fires it.
            holder.et_order_remark.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Writes into the same item object held in mItems, so the remark survives
                    // scrolling and row recycling.
                    holder.item.remark = editable.toString();
                }
            });

            // Returning false lets the field handle the touch as usual, so it still gets focus and
            // a cursor. The listener only records state.
            holder.et_order_remark.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        // OrderConfirmDataItem does not override equals, so indexOf finds this
                        // exact object. It gives -1 if the object is no longer in mItems, and then
                        // no row matches.
                        mTouchedPosition = mItems.indexOf(holder.item);
                    }
                    mTouched = true;
                    return false;
                }
            });

            holder.rl_select_pay_delivery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item goes in as a Serializable extra, which OrderConfirmDataItem
                    // supports by implementing Serializable.
                    view.getContext().startActivity(new Intent(view.getContext(), DeliveryModeActivity.class).putExtra("order_confirm_data_item", holder.item));
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rebinds the holder before any view is filled, so the listeners created for this row now
        // refer to this position's item.
        holder.item = (OrderConfirmDataItem) getItem(position);
        Context context = parent.getContext();
        OrderConfirmDataItem item = holder.item;
        // Sections are numbered from 1, and the hall name comes from the first product, so each
        // item needs at least one product.
        holder.tv_hall_name.setText(parent.getContext().getString(R.string.order_index, position + 1, item.products.get(0).hallName));
        holder.lv_products.setAdapter(new ProductAdapter(item.products));
        // Hidden on every bind, because a recycled row may still show the warning from another
        // item. The express branch below shows it again when it applies.
        holder.ll_not_support_address_msg.setVisibility(View.GONE);
        // With neither a delivery address nor a pickup hall, the row counts as having no mode
        // chosen. The address block and totals are hidden, and a light-gray placeholder is shown.
        if (item.address == null && item.hallAddress == null) {
            holder.ll_address.setVisibility(View.GONE);
            holder.tv_pay_delivery_type.setText(R.string.please_select);
            holder.tv_pay_delivery_type.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.text_color_light_gray, context.getTheme()));
            holder.ll_summary.setVisibility(View.GONE);
        } else {
            holder.ll_address.setVisibility(View.VISIBLE);
            // The delivery screen's Next keeps only the chosen mode's destination on the item, so
            // an address here means express.
            if (item.address != null) {
                holder.tv_address_type.setText(R.string.delivery_address);
                holder.tv_address_title.setText(String.format(Locale.getDefault(), "%s%s", context.getString(R.string.consignee_colon), item.address.name));
                holder.tv_address_contact.setText(String.format(Locale.getDefault(), "%s%s", context.getString(R.string.mobile_colon), item.address.phone));
                holder.tv_address_detail.setText(String.format(Locale.getDefault(), "%s%s", context.getString(R.string.detail_address_colon), item.address.address));
                // TextUtils.equals treats two nulls as equal, so the warning appears only when the
                // codes differ. For example, an address code "A" with a product code "B" shows it,
                // naming the first product's country.
                if (!TextUtils.equals(item.address.countryCode, item.products.get(0).countryCode)) {
                    holder.ll_not_support_address_msg.setVisibility(View.VISIBLE);
                    holder.tv_not_support_address_msg.setText(context.getString(R.string.not_support_address_msg_2, item.products.get(0).countryName));
                }
            } else {
                holder.tv_address_type.setText(R.string.self_take_place);
                holder.tv_address_title.setText(item.hallAddress.hallName);
                holder.tv_address_contact.setText(String.format(Locale.getDefault(), "%s%s", context.getString(R.string.tel_colon), item.hallAddress.mobile));
                holder.tv_address_detail.setText(String.format(Locale.getDefault(), "%s%s", context.getString(R.string.detail_address_colon), item.hallAddress.hallAddress));
            }
            // deliveryMode 1 selects the express string and any other value the self-take string.
            // payMode 1 selects transfer and any other value arrival pay. For example, modes 1 and
            // 2 give express, then 、, then arrival pay.
            holder.tv_pay_delivery_type.setText(String.format(Locale.getDefault(), "%s、%s", item.deliveryMode == 1 ? context.getString(R.string.express) : context.getString(R.string.self_take), item.payMode == 1 ? context.getString(R.string.transfer_pay) : context.getString(R.string.arrival_pay)));
            holder.tv_pay_delivery_type.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.text_color_dark_gray, context.getTheme()));
            holder.ll_summary.setVisibility(View.VISIBLE);
            // The count is the number of product lines, not the sum of quantities: two products
            // with counts 3 and 1 give 2.
            holder.tv_summary_count.setText(context.getString(R.string.summary_count, item.products.size()));
            double price = 0;
            for (Product product : item.products) {
                // Each line adds its quantity-based unit price times the quantity. For example,
                // getPrice(3) returning 10.0 with count 3 adds 30.0.
                price += product.getPrice(product.count) * product.count;
            }
            // The total is labelled with the first product's currency, so every product in an item
            // is assumed to share it.
            holder.tv_summary_price.setText(context.getString(R.string.summary_price, item.products.get(0).currency, price));
        }
        // The field always shows this item's remark; an empty remark clears it. The item's own value
        // is kept as it was, since setting the text also runs the watcher.
        String remark = item.remark;
        holder.et_order_remark.setText(remark);
        item.remark = remark;

        // Only the row at the recorded position requests focus. Every other row clears it, so a
        // recycled field does not keep focus that belongs to another item.
        if (mTouchedPosition == position && mTouched) {
            holder.et_order_remark.requestFocus();
        } else {
            holder.et_order_remark.clearFocus();
        }
        return convertView;
    }

    /**
     * 确认订单商品的ViewHolder
     */
    private static class ViewHolder {

        /** 展馆名称 */
        TextView tv_hall_name;

        /** 商品列表 */
        MyListView lv_products;

        /** 选择支付、配送模式布局 */
        RelativeLayout rl_select_pay_delivery;

        /** 当前选择的支付、配送模式 */
        TextView tv_pay_delivery_type;

        /** 地址布局 */
        LinearLayout ll_address;

        /** 地址类型 */
        TextView tv_address_type;

        /** 地址标题 */
        TextView tv_address_title;

        /** 地址联系方式 */
        TextView tv_address_contact;

        /** 地址详细信息 */
        TextView tv_address_detail;

        /** 不支持配送到该地址提示信息布局 */
        LinearLayout ll_not_support_address_msg;

        /** 不支持配送到该地址提示信息 */
        TextView tv_not_support_address_msg;

        /** 订单备注 */
        TextView et_order_remark;

        /** 汇总信息布局 */
        LinearLayout ll_summary;

        /** 数量汇总 */
        TextView tv_summary_count;

        /** 金额汇总 */
        TextView tv_summary_price;

        /** 当前使用的数据项 */
        OrderConfirmDataItem item;
    }
}
