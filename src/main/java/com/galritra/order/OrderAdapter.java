/*
 * Binds a list of orders to rows of an Android list. Each row shows a header, the status, a nested
 * product list, the total and up to two action buttons. getView fills each recycled row. For order
 * type 0 it picks the buttons from the pay type, order method and status code, and each button
 * either calls one of the private request helpers or opens another screen. The voucher buttons
 * start an image picker through the owning fragment and record the clicked order in mCurrentOrder,
 * which onActivityResult later reads to upload the picked image and save it against that order.
 * Request outcomes are reported with toasts and string events posted on RxBus.
 */
package com.galritra.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.activity.order.OrderCancelActivity;
import com.galritra.activity.order.OrderDetailActivity;
import com.galritra.activity.web.GalleryMoreActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.home.ResponseData;
import com.galritra.global.GalriTraCommon;
import com.galritra.hall.HallDetailActivity;
import com.galritra.net.RestAPI;
import com.galritra.util.AlertDialogUtil;
import com.galritra.util.RxBus;
import com.galritra.widget.MyListView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * As a BaseAdapter, the list calls getCount, getItem, getItemId and getView on it to build rows,
 * and rebinds recycled row views through getView.
 */
public class OrderAdapter extends BaseAdapter {
    /**
     * Held by reference from the constructor. A null list counts as zero rows.
     */
    private List<Order> mOrders;
    /**
     * Pattern "0.00" always prints two decimals and at least one integer digit, using the default
     * locale's separator, so 0.5 becomes "0.50" and 3 becomes "3.00".
     */
    private DecimalFormat mDecimalFormat = new DecimalFormat("0.00");
    /**
     * Used only to start the image picker, so the picker's result is delivered to this fragment
     * and not to the adapter.
     */
    private OrdersFragment mOrdersFragment;
    /**
     * Fixed for the adapter's lifetime. Value 0 selects the hall-name header, the clickable header
     * and the action buttons. Any other value shows the order number and time, with no buttons.
     */
    private int mOrderType;
    /**
     * The order whose upload or re-upload voucher button was clicked last, read by
     * onActivityResult. It stays null until such a click.
     */
    private Order mCurrentOrder;

    public OrderAdapter(List<Order> orders, OrdersFragment ordersFragment, int orderType) {
        mOrders = orders;
        mOrdersFragment = ordersFragment;
        mOrderType = orderType;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the list never asks getItem or getView for a position.
        return mOrders == null ? 0 : mOrders.size();
    }

    @Override
    public Object getItem(int position) {
        return mOrders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row slot rather than the order when
        // the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();
        ViewHolder viewHolder;
        // A row view is inflated and its children looked up only when there is none to reuse.
        // Later binds take the holder back from the view's tag.
        if(convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.order_item, parent, false);
            viewHolder.rl_order_item_head = (RelativeLayout) convertView.findViewById(R.id.rl_order_item_head);
            viewHolder.tv_order_item_head = (TextView) convertView.findViewById(R.id.tv_order_item_head);
            viewHolder.tv_order_time = (TextView) convertView.findViewById(R.id.tv_order_time);
            viewHolder.tv_order_status = (TextView) convertView.findViewById(R.id.tv_order_status);
            viewHolder.lv_products = (MyListView) convertView.findViewById(R.id.lv_products);
            viewHolder.tv_total_price = (TextView) convertView.findViewById(R.id.tv_total_price);
            viewHolder.tv_freight = (TextView) convertView.findViewById(R.id.tv_freight);
            viewHolder.btn_order_action_one = (Button) convertView.findViewById(R.id.btn_order_action_one);
            viewHolder.btn_order_action_secondary = (Button) convertView.findViewById(R.id.btn_order_action_secondary);
            // The nested list gets a 1-pixel gray divider and a transparent selector once per
            // inflated row, since neither depends on the order.
            viewHolder.lv_products.setDivider(new ColorDrawable(ResourcesCompat.getColor(context.getResources(), R.color.list_divider_color_gray, context.getTheme())));
            viewHolder.lv_products.setDividerHeight(1);
            viewHolder.lv_products.setSelector(new ColorDrawable(ResourcesCompat.getColor(context.getResources(), R.color.transparent, context.getTheme())));
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Order order = (Order) getItem(position);

        // Both branches set the drawable and the time's visibility, because a recycled row view
        // keeps whatever the previous bind left on it.
        if(mOrderType == 0) {
            viewHolder.tv_order_item_head.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_arrow_18_35, 0);
            viewHolder.tv_order_item_head.setText(order.hallName);
            viewHolder.tv_order_time.setVisibility(View.GONE);
        }else{
            viewHolder.tv_order_item_head.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            // The order_no string is followed directly by the order number, with no separator
            // added between them.
            viewHolder.tv_order_item_head.setText(String.format(Locale.getDefault(), "%s%s", context.getString(R.string.order_no), order.orderNumber));
            viewHolder.tv_order_time.setVisibility(View.VISIBLE);
            viewHolder.tv_order_time.setText(order.createTime);
        }

        viewHolder.tv_order_status.setText(order.orderStatusName);

        // A new ProductAdapter is built on every bind, so a recycled row never shows the products
        // of the order it held before.
        ProductAdapter productAdapter = new ProductAdapter(order.products);
        viewHolder.lv_products.setAdapter(productAdapter);

        // The label's length is used below as the split point between the two colour spans. This
        // works because both formatted totals start with this label.
        final String forMatter = context.getString(R.string.total_price_including_freight_colon);
        String item_total_price;

        // Numeric totals are formatted to two decimals, e.g. "12.5" becomes "12.50", and the
        // freight line is shown. Any other text is shown as it is, and the freight line is hidden.
        // Freight is shown only in the numeric branch, formatted only when it passes the same check.
        if(isNumber(order.totalPrice)) {
            item_total_price = String.format(Locale.getDefault(), "%s: %s %s", forMatter, order.currency, mDecimalFormat.format(Double.parseDouble(order.totalPrice)));
            viewHolder.tv_freight.setVisibility(View.VISIBLE);
            viewHolder.tv_freight.setText(context.getString(R.string.include_freight, order.currency, isNumber(order.freight) ? mDecimalFormat.format(Double.parseDouble(order.freight)) : order.freight));
        }else {
            item_total_price = String.format(Locale.getDefault(), "%s: %s %s", forMatter, order.currency, order.totalPrice);
            viewHolder.tv_freight.setVisibility(View.GONE);
        }
        // For example, a label of 11 characters colours indices 0 to 10 dark gray (0x333333) and
        // everything from index 11 on red (0xd33d3d), starting with the colon.
        SpannableString total_price_text = new SpannableString(item_total_price);
        total_price_text.setSpan(new ForegroundColorSpan(Color.rgb(0x33, 0x33, 0x33)), 0, forMatter.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        total_price_text.setSpan(new ForegroundColorSpan(Color.rgb(0xd3, 0x3d, 0x3d)), forMatter.length(), item_total_price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.tv_total_price.setText(total_price_text);

        // Both buttons are hidden first and only the status branches below show them again, so a
        // recycled row never keeps a button from its previous order.
        viewHolder.btn_order_action_one.setVisibility(View.GONE);
        viewHolder.btn_order_action_secondary.setVisibility(View.GONE);

        if(mOrderType == 0) {
            // Each listener captures this bind's final order and is replaced on every bind, so a
            // click acts on the order the row shows now.
            viewHolder.rl_order_item_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.getContext().startActivity(new Intent(v.getContext(), HallDetailActivity.class).putExtra("hall_id", order.hallId));
                }
            });
        }

        // Tapping any product opens the detail of the whole order, passing the order id and this
        // adapter's order type.
        viewHolder.lv_products.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                parent.getContext().startActivity(new Intent(parent.getContext(), OrderDetailActivity.class).putExtra("order_id", order.id).putExtra("order_type", mOrderType));
            }
        });

        // The tens digit of the order status gives its stage
        int status = order.orderStatus / 10;

        // Integer division drops the units digit: 21, 23 and 24 give stage 2, and 12, 13 and 14
        // give stage 1. Buttons appear only for type 0 with pay type and order method pairs 1 and
        // 1, 1 and 2, or 2 and 2. Other pairs leave both buttons hidden.
        if (mOrderType == 0) {
            if(order.payType == 1) {
                // For pay type 1 and order method 1, the stages map as follows. Stage 1 shows
                // remind and cancel. Stage 2 shows pay or voucher buttons by exact code. Stage 3
                // shows urge delivery and stage 4 shows confirm receipt.
                if(order.orderMethod == 1) {
                    switch (status) {
                        case 1:
                            viewHolder.btn_order_action_one.setVisibility(View.VISIBLE);
                            viewHolder.btn_order_action_one.setText(R.string.remind_the_seller);
                            viewHolder.btn_order_action_one.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The order's userId is passed as the second id.
                                    // sendPushMessage reads the current user's id itself. This
                                    // button sends type 0.
                                    sendPushMessage(v.getContext(), String.valueOf(order.userId), 0, order.id);
                                }
                            });
                            viewHolder.btn_order_action_secondary.setVisibility(View.VISIBLE);
                            viewHolder.btn_order_action_secondary.setText(R.string.cancel_the_order);
                            viewHolder.btn_order_action_secondary.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Cancelling only opens OrderCancelActivity with the order id;
                                    // no request is sent from this adapter.
                                    v.getContext().startActivity(new Intent(v.getContext(), OrderCancelActivity.class).putExtra("order_id", order.id));
                                }
                            });
                            break;
                        case 2:
                            // Within stage 2 only codes 21, 23 and 24 show buttons. For example,
                            // code 22 leaves both hidden.
                            if (order.orderStatus == 21) {
                                viewHolder.btn_order_action_one.setVisibility(View.VISIBLE);
                                viewHolder.btn_order_action_one.setText(R.string.pay);
                                viewHolder.btn_order_action_one.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        payTheOrder(v.getContext(), order);
                                    }
                                });
                                viewHolder.btn_order_action_secondary.setVisibility(View.VISIBLE);
                                viewHolder.btn_order_action_secondary.setText(R.string.cancel_the_order);
                                viewHolder.btn_order_action_secondary.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        v.getContext().startActivity(new Intent(v.getContext(), OrderCancelActivity.class).putExtra("order_id", order.id));
                                    }
                                });
                            } else if (order.orderStatus == 23) {
                                viewHolder.btn_order_action_one.setVisibility(View.VISIBLE);
                                viewHolder.btn_order_action_one.setText(R.string.upload_payment_voucher);
                                viewHolder.btn_order_action_one.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intentOne = new Intent(v.getContext(), GalleryMoreActivity.class);
                                        // The picker is given an image count of 1 and the flag
                                        // value "returnpath". It is started with request code
                                        // 1000, which onActivityResult checks.
                                        intentOne.putExtra("OVERVIEWACTIVITY_KEY_IMAGE_COUNT", 1);
                                        intentOne.putExtra("flag", "returnpath");
                                        mOrdersFragment.startActivityForResult(intentOne, 1000);
                                        // Set in the same click that starts the picker, so it
                                        // already names this order when the result arrives.
                                        mCurrentOrder = order;
                                    }
                                });
                            } else if (order.orderStatus == 24) {
                                viewHolder.btn_order_action_one.setVisibility(View.VISIBLE);
                                viewHolder.btn_order_action_one.setText(R.string.check_payment_voucher);
                                viewHolder.btn_order_action_one.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The cast requires the row's context to be an Activity.
                                        // Any other context throws ClassCastException on click.
                                        GalritraCenter.getInstance().helper.toBrowseSmoothImageActivity((Activity) v.getContext(), order.paymentVoucher, v);
                                    }
                                });
                                viewHolder.btn_order_action_secondary.setVisibility(View.VISIBLE);
                                // Re-upload uses the same picker extras and request code as the
                                // first upload, so onActivityResult handles both alike.
                                viewHolder.btn_order_action_secondary.setText(R.string.re_upload);
                                viewHolder.btn_order_action_secondary.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intentOne = new Intent(v.getContext(), GalleryMoreActivity.class);
                                        intentOne.putExtra("OVERVIEWACTIVITY_KEY_IMAGE_COUNT", 1);
                                        intentOne.putExtra("flag", "returnpath");
                                        mOrdersFragment.startActivityForResult(intentOne, 1000);
                                        mCurrentOrder = order;
                                    }
                                });
                            }
                            break;
                        case 3:
                            viewHolder.btn_order_action_one.setVisibility(View.VISIBLE);
                            viewHolder.btn_order_action_one.setText(R.string.urge_delivery);
                            viewHolder.btn_order_action_one.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Same push request as the remind button, but with type 5
                                    // instead of 0.
                                    sendPushMessage(v.getContext(), String.valueOf(order.userId), 5, order.id);
                                }
                            });
                            break;
                        case 4:
                            viewHolder.btn_order_action_one.setVisibility(View.VISIBLE);
                            viewHolder.btn_order_action_one.setText(R.string.confirm_receipt);
                            viewHolder.btn_order_action_one.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Only the order id is passed. confirmReceipt asks the user to
                                    // confirm before any request is sent.
                                    confirmReceipt(order.id, v.getContext());
                                }
                            });
                            break;
                    }
                } else if(order.orderMethod == 2) {
                    switch (status) {
                        case 1:
                            // For order method 2, pay, upload and view use codes 12, 13 and 14 in
                            // stage 1, one stage earlier than the 21, 23 and 24 of order method 1.
                            if (order.orderStatus == 12) {
                                viewHolder.btn_order_action_one.setVisibility(View.VISIBLE);
                                viewHolder.btn_order_action_one.setText(R.string.pay);
                                viewHolder.btn_order_action_one.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        payTheOrder(v.getContext(), order);
                                    }
                                });
                                viewHolder.btn_order_action_secondary.setVisibility(View.VISIBLE);
                                viewHolder.btn_order_action_secondary.setText(R.string.cancel_the_order);
                                viewHolder.btn_order_action_secondary.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        v.getContext().startActivity(new Intent(v.getContext(), OrderCancelActivity.class).putExtra("order_id", order.id));
                                    }
                                });
                            } else if (order.orderStatus == 13) {
                                viewHolder.btn_order_action_one.setVisibility(View.VISIBLE);
                                viewHolder.btn_order_action_one.setText(R.string.upload_payment_voucher);
                                viewHolder.btn_order_action_one.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intentOne = new Intent(v.getContext(), GalleryMoreActivity.class);
                                        intentOne.putExtra("OVERVIEWACTIVITY_KEY_IMAGE_COUNT", 1);
                                        intentOne.putExtra("flag", "returnpath");
                                        mOrdersFragment.startActivityForResult(intentOne, 1000);
                                        mCurrentOrder = order;
                                    }
                                });
                            } else if (order.orderStatus == 14) {
                                viewHolder.btn_order_action_one.setVisibility(View.VISIBLE);
                                viewHolder.btn_order_action_one.setText(R.string.check_payment_voucher);
                                viewHolder.btn_order_action_one.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        GalritraCenter.getInstance().helper.toBrowseSmoothImageActivity((Activity) v.getContext(), order.paymentVoucher, v);
                                    }
                                });
                                viewHolder.btn_order_action_secondary.setVisibility(View.VISIBLE);
                                viewHolder.btn_order_action_secondary.setText(R.string.re_upload);
                                viewHolder.btn_order_action_secondary.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intentOne = new Intent(v.getContext(), GalleryMoreActivity.class);
                                        intentOne.putExtra("OVERVIEWACTIVITY_KEY_IMAGE_COUNT", 1);
                                        intentOne.putExtra("flag", "returnpath");
                                        mOrdersFragment.startActivityForResult(intentOne, 1000);
                                        mCurrentOrder = order;
                                    }
                                });
                            }
                            break;
                    }
                }
            }else if(order.payType == 2){
                // Pay type 2 shows buttons only for order method 2 at stage 1: the same remind and
                // cancel pair as stage 1 of pay type 1 with order method 1.
                if (order.orderMethod == 2) {
                    switch (status) {
                        case 1:
                            viewHolder.btn_order_action_one.setVisibility(View.VISIBLE);
                            viewHolder.btn_order_action_one.setText(R.string.remind_the_seller);
                            viewHolder.btn_order_action_one.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    sendPushMessage(v.getContext(), String.valueOf(order.userId), 0, order.id);
                                }
                            });
                            viewHolder.btn_order_action_secondary.setVisibility(View.VISIBLE);
                            viewHolder.btn_order_action_secondary.setText(R.string.cancel_the_order);
                            viewHolder.btn_order_action_secondary.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    v.getContext().startActivity(new Intent(v.getContext(), OrderCancelActivity.class).putExtra("order_id", order.id));
                                }
                            });
                            break;
                    }
                }
            }
        }
        return convertView;
    }

    /**
     * Acts only on request code 1000 with RESULT_OK; any other code or result is ignored. Only the
     * first entry of the "pathlist" extra is used, which matches the image count of 1 given to the
     * picker.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, final Context context) {
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            // Copied into a final local so the flatMap callback can read it when the upload
            // completes.
            final Order order = mCurrentOrder;
            // The file is sent as a multipart/form-data body. flatMap then chains savePayVoucher
            // after it, passing the first string in the upload response's data.
            RestAPI.getInstance().uploadFileService().uploadImage(RequestBody.create(MediaType.parse("multipart/form-data"),
                    new File(data.getStringArrayListExtra("pathlist").get(0)))).flatMap(new Func1<ResponseData<List<String>>, Observable<ResponseData<Object>>>() {
                @Override
                public Observable<ResponseData<Object>> call(ResponseData<List<String>> listResponseData) {
                    // The order is the one whose voucher was picked, taken before the upload
                    // started, so a later voucher click does not change it.
                    return RestAPI.getInstance().galriTraService().savePayVoucher(GalriTraCommon.getUserId(context), order.id, listResponseData.data.get(0));
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseData<Object>>() {
                @Override
                public void call(ResponseData<Object> objectResponseData) {
                    // A non-zero state code shows the response's own message. Zero shows the
                    // uploaded toast and posts "orderList" on RxBus. Both requests run on the io
                    // scheduler, and this result is handled on the main thread.
                    if(objectResponseData.state.code != 0) {
                        StringsApp.getInstance().showToast(objectResponseData.state.message);
                    }else{
                        StringsApp.getInstance().showToast(R.string.uploaded);
                        RxBus.getDefault().send("orderList");
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // An error in either request, including a failed upload before savePayVoucher
                    // runs, ends here with one generic toast.
                    StringsApp.getInstance().showToast(R.string.operate_failed);
                }
            });
        }
    }

    /**
     * Shows a two-button confirmation whose message includes the order's collection account. The
     * labels are cancel then confirm, the listeners follow in that same order, and only the second
     * one sends comfirmOrder.
     */
    private void payTheOrder(final Context context, final Order order) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        AlertDialogUtil.setTowButAndText(dialog, context.getString(R.string.sure_to_confirm_order), context.getString(R.string.sure_to_confirm_order_msg, order.collectionAccount)
                , context.getString(R.string.no_cancel), context.getString(R.string.yes_confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The show event is posted before the request, and a hide event follows on
                        // success, on a non-zero code and on a thrown error, so each show is
                        // paired with one hide.
                        RxBus.getDefault().send("showProgressDialog");
                        RestAPI.getInstance().galriTraService().comfirmOrder(GalriTraCommon.getUserId(context), order.id)
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<ResponseData<Object>>() {
                                    @Override
                                    public void call(ResponseData<Object> objectResponseData) {
                                        if (objectResponseData.state.code != 0) {
                                            StringsApp.getInstance().showToast(objectResponseData.state.message);
                                        } else {
                                            // Success shows no toast here; it only posts
                                            // "orderList".
                                            RxBus.getDefault().send("orderList");
                                        }
                                        RxBus.getDefault().send("hideProgressDialog");
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        // A thrown error only hides the progress; no toast is
                                        // shown.
                                        RxBus.getDefault().send("hideProgressDialog");
                                    }
                                });
                        // The dialog closes right after subscribing, without waiting for the
                        // response.
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Uses the same request pattern as payTheOrder, but the labels run confirm then cancel, with
     * the request listener first to match.
     */
    private void confirmReceipt(final String orderId, final Context context) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        AlertDialogUtil.setTowButAndNotitle(dialog, context.getString(R.string.acknowledge_receipt_of_the_goods), context.getString(R.string.yes_confirm)
                , context.getString(R.string.no_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RxBus.getDefault().send("showProgressDialog");
                        RestAPI.getInstance().galriTraService().confirmReceipt(GalriTraCommon.getUserId(context), orderId)
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<ResponseData<Object>>() {
                                    @Override
                                    public void call(ResponseData<Object> objectResponseData) {
                                        if (objectResponseData.state.code != 0) {
                                            StringsApp.getInstance().showToast(objectResponseData.state.message);
                                        } else {
                                            // Unlike payTheOrder, a successful call here shows a
                                            // toast before posting "orderList".
                                            StringsApp.getInstance().showToast(R.string.receipt_success);
                                            RxBus.getDefault().send("orderList");
                                        }
                                        RxBus.getDefault().send("hideProgressDialog");
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        RxBus.getDefault().send("hideProgressDialog");
                                    }
                                });
                        // Closed as soon as the request is subscribed; the progress events report
                        // the request from then on.
                        dialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Sends one push request with no confirmation dialog. The current user's id comes from the
     * context, while the other id, the type and the order id come from the caller.
     */
    private void sendPushMessage(Context context, String userId, int type, String orderId) {
        RxBus.getDefault().send("showProgressDialog");
        RestAPI.getInstance().galriTraService().sendPushMessage(GalriTraCommon.getUserId(context), userId, type, orderId).
                subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseData<Object>>() {
            @Override
            public void call(ResponseData<Object> objectResponseData) {
                if (objectResponseData.state.code != 0) {
                    StringsApp.getInstance().showToast(objectResponseData.state.message);
                } else {
                    // Success and a non-zero code each show a toast; a thrown error only hides the
                    // progress.
                    StringsApp.getInstance().showToast(R.string.reminder_sent);
                }
                RxBus.getDefault().send("hideProgressDialog");
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                RxBus.getDefault().send("hideProgressDialog");
            }
        });
    }

    /**
     * Digits, or text with a dot, that parse as a number: "12" and "12.5" do; "", "1,200.00" and
     * "To be quoted." do not.
     */
    public static boolean isNumber(String text) {
        // The cheap check runs first. "12" passes as digits only. "-5" fails both tests and
        // returns false without parsing, while "-5.0" passes the dot test and then parses.
        if (!TextUtils.isDigitsOnly(text) && !text.contains(".")) {
            return false;
        }
        try {
            // Parsing rejects text that passes the first check but is not a number: "1.2.3" and
            // "." both throw and give false.
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Holds one row's child views, stored as that row view's tag so they are found once per
     * inflation.
     */
    private static class ViewHolder {
        RelativeLayout rl_order_item_head;
        TextView tv_order_item_head;
        TextView tv_order_status;
        TextView tv_order_time;
        MyListView lv_products;
        TextView tv_total_price;
        TextView tv_freight;
        Button btn_order_action_one;
        Button btn_order_action_secondary;
    }
}
