/*
 * Shows the detail screen for one order and the actions the user can take on it. Each time the
 * screen starts, refresh loads the order by id and type from the REST service. It fills the views
 * and picks the action buttons from pay type, order method and status. Actions such as paying,
 * cancelling, reminding, uploading a payment voucher and confirming receipt call the service; on
 * success most send "orderList" on the RxBus. The bus subscription made in onCreate turns that
 * event back into refresh. mOrder holds the last loaded order and is shared by the load callback
 * and every click handler.
 */
package com.galritra.activity.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.activity.cominfo.CompInfoActivity;
import com.galritra.activity.product.ProductDetailActivity;
import com.galritra.activity.web.GalleryMoreActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.home.Product;
import com.galritra.entity.home.ResponseData;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.RestAPI;
import com.galritra.order.Order;
import com.galritra.order.OrderAdapter;
import com.galritra.order.ProductAdapter;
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
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.observables.ConnectableObservable;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Buyer-side views (mOrderType 0) show status-driven action buttons. Any other order type only
 * shows the status message in the tip bar.
 */
public class OrderDetailActivity extends GalritraBaseSwipeActivity implements View.OnClickListener {

    private TextView tv_order_status_name;
    private TextView tv_primary_order_status_name;
    private TextView tv_order_status_msg;
    private ImageView iv_order_status;
    private LinearLayout ll_order_tip;
    private TextView tv_order_tip;
    private LinearLayout ll_order_delivery_address;
    private TextView tv_consignee_name;
    private TextView tv_consignee_mobile;
    private TextView tv_consignee_address;
    private TextView tv_consignee_postcode;
    private LinearLayout ll_order_self_take_address;
    private TextView tv_self_take_place;
    private TextView tv_self_take_tel;
    private TextView tv_self_take_detail_address;
    private LinearLayout ll_order_remark;
    private TextView tv_order_remark;
    private TextView tv_pay_delivery_type;
    private TextView tv_product_price;
    private TextView tv_freight;
    private TextView tv_total_price;
    private FrameLayout fl_contact;
    private TextView tv_contact;
    private TextView tv_order_number;
    private TextView tv_order_time;
    private RelativeLayout rl_opposite;
    private TextView tv_hall_name;
    private MyListView lv_products;
    private TextView tv_time_left;
    private Button btn_order_action_one;
    private Button btn_order_action_secondary;

    /**
     * Order id from the "order_id" extra. It is sent with the detail load, push messages, voucher
     * saves and receipt confirmation; it is null if the extra is absent.
     */
    private String mOrderId;
    /**
     * 0 selects the buyer layout with the contact-seller label and action buttons. Any other value
     * shows the contact-buyer label and only the tip.
     */
    private int mOrderType;
    /**
     * Null until the first successful load, then replaced on every reload. Click handlers read it
     * when clicked, so they act on the latest loaded order.
     */
    private Order mOrder;
    private String mMyUserId;
    /**
     * The detail request in flight. refresh cancels it before starting another, and onStop cancels
     * it.
     */
    private Subscription mSubscription;
    /**
     * Holds the bus subscription and the connection of the published stream so that onDestroy can
     * release both together.
     */
    private CompositeSubscription mSubscriptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getStringExtra gives null when the caller passed no id.
        mOrderId = getIntent().getStringExtra("order_id");
        // A missing "order_type" extra defaults to 0, the buyer layout.
        mOrderType = getIntent().getIntExtra("order_type", 0);
        setNavigationTitle(R.string.order_details);
        // Cached once for receipt confirmation and push messages. The pay and voucher paths read
        // the user id again at call time.
        mMyUserId = GalriTraCommon.getUserId(this);

        mSubscriptions = new CompositeSubscription();

        // publish() makes the bus stream connectable. The subscriber is attached first and
        // connect() comes after, so events are only delivered once the subscriber is in place.
        ConnectableObservable<Object> eventEmitter = RxBus.getDefault().toObservable().publish();
        mSubscriptions.add(eventEmitter.subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // Only the "orderList" event triggers a reload. Other bus events, such as the
                // progress-dialog strings sent by payTheOrder, are ignored here.
                if ("orderList".equals(o)) {
                    refresh();
                }
            }
        }));
        // The Subscription from connect() is kept so that unsubscribing the composite also
        // disconnects from the bus.
        mSubscriptions.add(eventEmitter.connect());
    }

    @Override
    protected void onDestroy() {
        // Both subscriptions end together here, so bus events stop reaching refresh once the
        // activity is destroyed.
        if (mSubscriptions != null) {
            mSubscriptions.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen reloads every time it becomes visible, so it shows fresh state after coming
        // back from the cancel, gallery or voucher viewer screens.
        refresh();
    }

    private void refresh() {
        // The previous load is cancelled, so only the newest response fills the views, even when
        // refresh runs twice quickly from onStart and a bus event.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }

        // Every path of this load hides the dialog again: a non-zero state code, the end of a
        // successful fill, or an error.
        showProgressDialog(getString(R.string.footer_loading_text));
        mSubscription = RestAPI.getInstance().galriTraService().getOrderDetail(mOrderId, mOrderType).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseData<Order>>() {
            @Override
            public void call(ResponseData<Order> orderResponseData) {
                // A non-zero code is a server-side failure. The message is shown as a toast and
                // the views keep what the last successful load put there.
                if (orderResponseData.state.code != 0) {
                    StringsApp.getInstance().showToast(orderResponseData.state.message);
                    hideProgressDialog();
                    return;
                }
                // Saved before the views are filled because the button listeners set below read
                // mOrder later, when they are clicked.
                mOrder = orderResponseData.data;
                // Each reload starts with no action and no message; the status below turns on its own.
                btn_order_action_one.setVisibility(View.GONE);
                btn_order_action_secondary.setVisibility(View.GONE);
                tv_time_left.setVisibility(View.GONE);
                tv_order_status_msg.setVisibility(View.GONE);
                tv_order_status_name.setText(mOrder.orderStatusName);
                tv_primary_order_status_name.setText(mOrder.primaryOrderStatusName);
                int icOrderStatus;
                // The tens digit is the status group. For example, 23 / 10 = 2 picks the quoted
                // icon, and groups 5 and 6 share the finished icon. Any other group leaves the id
                // at 0.
                switch (mOrder.orderStatus / 10) {
                    case 1:
                        icOrderStatus = R.drawable.ic_order_status_replied;
                        break;
                    case 2:
                        icOrderStatus = R.drawable.ic_order_status_quoted;
                        break;
                    case 3:
                        icOrderStatus = R.drawable.ic_order_status_paid;
                        break;
                    case 4:
                        icOrderStatus = R.drawable.ic_order_status_delivered;
                        break;
                    case 5:
                    case 6:
                        icOrderStatus = R.drawable.ic_order_status_finished;
                        break;
                    default:
                        icOrderStatus = 0;
                        break;
                }
                ImageLoader.getInstance().displayImage("drawable://" + icOrderStatus, iv_order_status);

                // orderMethod 1 fills the delivery address from mOrder.address, and 2 fills the
                // self-take hall from mOrder.hallAddress. This method only makes these sections
                // visible; it never hides them.
                if (mOrder.orderMethod == 1) {
                    ll_order_delivery_address.setVisibility(View.VISIBLE);
                    tv_consignee_name.setText(mOrder.address.consignee);
                    tv_consignee_mobile.setText(mOrder.address.mobile);
                    tv_consignee_address.setText(mOrder.address.detailAddress);
                    tv_consignee_postcode.setText(mOrder.address.postNumber);
                } else if (mOrder.orderMethod == 2) {
                    ll_order_self_take_address.setVisibility(View.VISIBLE);
                    tv_self_take_place.setText(mOrder.hallAddress.name);
                    tv_self_take_tel.setText(mOrder.hallAddress.tel);
                    tv_self_take_detail_address.setText(mOrder.hallAddress.address);
                }

                // The remark section is shown only for a non-null, non-empty remark.
                if (!TextUtils.isEmpty(mOrder.remark)) {
                    ll_order_remark.setVisibility(View.VISIBLE);
                    tv_order_remark.setText(mOrder.remark);
                }

                // Joins the get-type name and the pay-type name with the "、" separator, for
                // example "X、Y".
                tv_pay_delivery_type.setText(String.format(Locale.getDefault(), "%s、%s", mOrder.getTypeName, mOrder.payTypeName));
                tv_hall_name.setText(mOrder.hallName);
                // A new adapter is built on each load from the order's product list.
                lv_products.setAdapter(new ProductAdapter(mOrder.products));
                lv_products.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Opens the tapped product. Its numeric id is passed as text under
                        // "productID".
                        startActivity(new Intent(parent.getContext(), ProductDetailActivity.class).putExtra("productID", String.valueOf(((Product) parent.getItemAtPosition(position)).id)));
                    }
                });

                // Type 0 contacts the seller, and every other type contacts the buyer. The label
                // is the only thing this choice changes. The fl_contact click in onClick opens a
                // chat with mOrder.uid in both cases.
                if (mOrderType == 0) {
                    tv_contact.setText(R.string.contact_seller);
                } else {
                    tv_contact.setText(R.string.contact_buyer);
                }

                // The "0.00" pattern always gives two decimals and at least one integer digit. For
                // example, "12.5" becomes "12.50" and "0.456" becomes "0.46". The default locale
                // supplies the decimal separator.
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                // orderAmount is parsed with no numeric check, so it must be text that
                // Double.parseDouble accepts.
                tv_product_price.setText(String.format(Locale.getDefault(), "%s %s", mOrder.currency, decimalFormat.format(Double.parseDouble(mOrder.orderAmount))));

                // Freight is rounded to two decimals only when it passes this numeric check.
                // Otherwise the freight string is shown exactly as received.
                if (OrderAdapter.isNumber(mOrder.freight)) {
                    tv_freight.setText(String.format(Locale.getDefault(), "%s %s", mOrder.currency, decimalFormat.format(Double.parseDouble(mOrder.freight))));
                } else {
                    tv_freight.setText(String.format(Locale.getDefault(), "%s %s", mOrder.currency, mOrder.freight));
                }

                // A numeric total (see OrderAdapter.isNumber) is parsed and shown with two decimals. Any other
                // text, "" included, is displayed unchanged after the currency.
                if (OrderAdapter.isNumber(mOrder.totalPrice)) {
                    tv_total_price.setText(String.format(Locale.getDefault(), "%s %s", mOrder.currency, decimalFormat.format(Double.parseDouble(mOrder.totalPrice))));
                } else {
                    tv_total_price.setText(String.format(Locale.getDefault(), "%s %s", mOrder.currency, mOrder.totalPrice));
                }

                // The order number and creation time are shown exactly as the server sends them.
                tv_order_number.setText(mOrder.orderNumber);
                tv_order_time.setText(mOrder.createTime);

                // The same tens-digit group used for the icon drives the buttons below. For
                // example, orderStatus 14 gives group 1.
                int status = mOrder.orderStatus / 10;
                // Buyer side: buttons are chosen first, then the status message is placed by
                // looking at the button just chosen. That order must be kept.
                if (mOrderType == 0) {
                    // Buttons depend on three things at once: payType, then orderMethod, then the
                    // status group. Combinations not listed here leave both buttons hidden.
                    if (mOrder.payType == 1) {
                        // payType 1 with delivery (orderMethod 1) uses status groups 1 to 4. Group
                        // 2 is further split by the exact status code.
                        if (mOrder.orderMethod == 1) {
                            switch (status) {
                                case 1:
                                    btn_order_action_one.setVisibility(View.VISIBLE);
                                    btn_order_action_one.setText(R.string.remind_the_seller);
                                    btn_order_action_one.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Push type 0 is the seller reminder. mOrder.userId is
                                            // the receiver and the current user is the sender.
                                            sendPushMessage(String.valueOf(mOrder.userId), 0);
                                        }
                                    });
                                    btn_order_action_secondary.setVisibility(View.VISIBLE);
                                    btn_order_action_secondary.setText(R.string.cancel_the_order);
                                    btn_order_action_secondary.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The cancel screen gets the order id. When the user
                                            // comes back, onStart reloads this order.
                                            v.getContext().startActivity(new Intent(v.getContext(), OrderCancelActivity.class).putExtra("order_id", mOrder.id));
                                        }
                                    });
                                    break;
                                case 2:
                                    // Only 21 (pay), 23 (upload voucher) and 24 (view or re-upload
                                    // voucher) show buttons. Other codes in group 2 leave both
                                    // buttons hidden.
                                    if (mOrder.orderStatus == 21) {
                                        btn_order_action_one.setVisibility(View.VISIBLE);
                                        btn_order_action_one.setText(R.string.pay);
                                        btn_order_action_one.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Asks for confirmation first. The order is only
                                                // confirmed through the service after the user
                                                // agrees in the dialog.
                                                payTheOrder(v.getContext(), mOrder);
                                            }
                                        });
                                        btn_order_action_secondary.setVisibility(View.VISIBLE);
                                        btn_order_action_secondary.setText(R.string.cancel_the_order);
                                        btn_order_action_secondary.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                v.getContext().startActivity(new Intent(v.getContext(), OrderCancelActivity.class).putExtra("order_id", mOrder.id));
                                            }
                                        });
                                    } else if (mOrder.orderStatus == 23) {
                                        btn_order_action_one.setVisibility(View.VISIBLE);
                                        btn_order_action_one.setText(R.string.upload_payment_voucher);
                                        btn_order_action_one.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(v.getContext(), GalleryMoreActivity.class);
                                                intent.putExtra("OVERVIEWACTIVITY_KEY_IMAGE_COUNT", 1);
                                                intent.putExtra("flag", "returnpath");
                                                // Request code 1000 and the "returnpath" flag are
                                                // what onActivityResult matches to upload the one
                                                // picked image as the payment voucher.
                                                startActivityForResult(intent, 1000);
                                            }
                                        });
                                    } else if (mOrder.orderStatus == 24) {
                                        btn_order_action_one.setVisibility(View.VISIBLE);
                                        btn_order_action_one.setText(R.string.check_payment_voucher);
                                        btn_order_action_one.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Opens the image viewer on mOrder.paymentVoucher.
                                                // The clicked button is passed along with the owning
                                                // activity.
                                                GalritraCenter.getInstance().helper.toBrowseSmoothImageActivity((Activity) v.getContext(), mOrder.paymentVoucher, v);
                                            }
                                        });
                                        btn_order_action_secondary.setVisibility(View.VISIBLE);
                                        btn_order_action_secondary.setText(R.string.re_upload);
                                        btn_order_action_secondary.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(v.getContext(), GalleryMoreActivity.class);
                                                intent.putExtra("OVERVIEWACTIVITY_KEY_IMAGE_COUNT", 1);
                                                intent.putExtra("flag", "returnpath");
                                                startActivityForResult(intent, 1000);
                                            }
                                        });
                                    }
                                    break;
                                // Group 3 offers only the urge-delivery push, type 5.
                                case 3:
                                    btn_order_action_one.setVisibility(View.VISIBLE);
                                    btn_order_action_one.setText(R.string.urge_delivery);
                                    btn_order_action_one.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            sendPushMessage(String.valueOf(mOrder.userId), 5);
                                        }
                                    });
                                    break;
                                // Group 4 offers only confirm receipt. That action goes through a
                                // yes/no dialog before calling the service.
                                case 4:
                                    btn_order_action_one.setVisibility(View.VISIBLE);
                                    btn_order_action_one.setText(R.string.confirm_receipt);
                                    btn_order_action_one.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            confirmReceipt();
                                        }
                                    });
                                    break;
                            }
                        } else if (mOrder.orderMethod == 2) {
                            switch (status) {
                                case 1:
                                    if (mOrder.orderStatus == 12) {
                                        btn_order_action_one.setVisibility(View.VISIBLE);
                                        btn_order_action_one.setText(R.string.pay);
                                        btn_order_action_one.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                payTheOrder(v.getContext(), mOrder);
                                            }
                                        });
                                        btn_order_action_secondary.setVisibility(View.VISIBLE);
                                        btn_order_action_secondary.setText(R.string.cancel_the_order);
                                        btn_order_action_secondary.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                v.getContext().startActivity(new Intent(v.getContext(), OrderCancelActivity.class).putExtra("order_id", mOrder.id));
                                            }
                                        });
                                    } else if (mOrder.orderStatus == 13) {
                                        btn_order_action_one.setVisibility(View.VISIBLE);
                                        btn_order_action_one.setText(R.string.upload_payment_voucher);
                                        btn_order_action_one.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(v.getContext(), GalleryMoreActivity.class);
                                                intent.putExtra("OVERVIEWACTIVITY_KEY_IMAGE_COUNT", 1);
                                                intent.putExtra("flag", "returnpath");
                                                startActivityForResult(intent, 1000);
                                            }
                                        });
                                    } else if (mOrder.orderStatus == 14) {
                                        btn_order_action_one.setVisibility(View.VISIBLE);
                                        btn_order_action_one.setText(R.string.check_payment_voucher);
                                        btn_order_action_one.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                GalritraCenter.getInstance().helper.toBrowseSmoothImageActivity((Activity) v.getContext(), mOrder.paymentVoucher, v);
                                            }
                                        });
                                        btn_order_action_secondary.setVisibility(View.VISIBLE);
                                        btn_order_action_secondary.setText(R.string.re_upload);
                                        btn_order_action_secondary.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(v.getContext(), GalleryMoreActivity.class);
                                                intent.putExtra("OVERVIEWACTIVITY_KEY_IMAGE_COUNT", 1);
                                                intent.putExtra("flag", "returnpath");
                                                startActivityForResult(intent, 1000);
                                            }
                                        });
                                    }
                                    break;
                            }
                        }
                    } else if (mOrder.payType == 2) {
                        if (mOrder.orderMethod == 2) {
                            switch (status) {
                                case 1:
                                    btn_order_action_one.setVisibility(View.VISIBLE);
                                    btn_order_action_one.setText(R.string.remind_the_seller);
                                    btn_order_action_one.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            sendPushMessage(String.valueOf(mOrder.userId), 0);
                                        }
                                    });
                                    btn_order_action_secondary.setVisibility(View.VISIBLE);
                                    btn_order_action_secondary.setText(R.string.cancel_the_order);
                                    btn_order_action_secondary.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            v.getContext().startActivity(new Intent(v.getContext(), OrderCancelActivity.class).putExtra("order_id", mOrder.id));
                                        }
                                    });
                                    break;
                            }
                        }
                    }

                    if (!TextUtils.isEmpty(mOrder.orderStatusMsg)) {
                        // The button's label counts only while it is visible, i.e. shown above in this same pass.
                        // The message goes next to the button as a countdown only when the
                        // upload-voucher action is showing. Otherwise it appears under the status
                        // name.
                        if (btn_order_action_one.getVisibility() == View.VISIBLE && TextUtils.equals(btn_order_action_one.getText().toString(), getString(R.string.upload_payment_voucher))) {
                            tv_time_left.setVisibility(View.VISIBLE);
                            tv_time_left.setText(mOrder.orderStatusMsg);
                        } else {
                            tv_order_status_msg.setVisibility(View.VISIBLE);
                            tv_order_status_msg.setText(mOrder.orderStatusMsg);
                        }
                    }
                } else {
                    // Outside the buyer layout, a non-empty status message goes to the tip bar
                    // rather than next to the status name.
                    if (!TextUtils.isEmpty(mOrder.orderStatusMsg)) {
                        ll_order_tip.setVisibility(View.VISIBLE);
                        tv_order_tip.setText(mOrder.orderStatusMsg);
                    }
                }
                // Reached only after every view is filled. An exception thrown earlier in this
                // callback would skip it.
                hideProgressDialog();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On a network or parse error the dialog is closed and the views keep what the
                // last successful load put there.
                hideProgressDialog();
            }
        });

    }

    @Override
    protected void onStop() {
        // Cancelling here stops a late response from filling the views while the screen is
        // stopped. onStart loads again anyway.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        super.onStop();
    }

    @Override
    protected void initVoid() {
        // The status message starts hidden. Each reload also re-hides it before deciding where the
        // message goes.
        tv_order_status_msg.setVisibility(View.GONE);
        // Both the contact area and the other party's area send clicks to this activity's onClick,
        // which tells them apart by view id.
        fl_contact.setOnClickListener(this);
        rl_opposite.setOnClickListener(this);
        // Gray list dividers, 1 pixel high, between the product rows.
        lv_products.setDivider(new ColorDrawable(ResourcesCompat.getColor(getResources(), R.color.list_divider_color_gray, getTheme())));
        lv_products.setDividerHeight(1);
    }

    @Override
    protected void initView() {
        // Binds every view field. It must run before a load callback or a click touches any of
        // these fields.
        tv_order_status_name = (TextView) findViewById(R.id.tv_order_status_name);
        tv_primary_order_status_name = (TextView) findViewById(R.id.tv_primary_order_status_name);
        tv_order_status_msg = (TextView) findViewById(R.id.tv_order_status_msg);
        iv_order_status = (ImageView) findViewById(R.id.iv_order_status);
        ll_order_tip = (LinearLayout) findViewById(R.id.ll_order_tip);
        tv_order_tip = (TextView) findViewById(R.id.tv_order_tip);
        ll_order_delivery_address = (LinearLayout) findViewById(R.id.ll_order_delivery_address);
        tv_consignee_name = (TextView) findViewById(R.id.tv_consignee_name);
        tv_consignee_mobile = (TextView) findViewById(R.id.tv_consignee_mobile);
        tv_consignee_address = (TextView) findViewById(R.id.tv_consignee_address);
        tv_consignee_postcode = (TextView) findViewById(R.id.tv_consignee_postcode);
        ll_order_self_take_address = (LinearLayout) findViewById(R.id.ll_order_self_take_address);
        tv_self_take_place = (TextView) findViewById(R.id.tv_self_take_place);
        tv_self_take_tel = (TextView) findViewById(R.id.tv_self_take_tel);
        tv_self_take_detail_address = (TextView) findViewById(R.id.tv_self_take_detail_address);
        ll_order_remark = (LinearLayout) findViewById(R.id.ll_order_remark);
        tv_order_remark = (TextView) findViewById(R.id.tv_order_remark);
        tv_pay_delivery_type = (TextView) findViewById(R.id.tv_pay_delivery_type);
        tv_product_price = (TextView) findViewById(R.id.tv_product_price);
        tv_freight = (TextView) findViewById(R.id.tv_freight);
        tv_total_price = (TextView) findViewById(R.id.tv_total_price);
        fl_contact = (FrameLayout) findViewById(R.id.fl_contact);
        tv_contact = (TextView) findViewById(R.id.tv_contact);
        tv_order_number = (TextView) findViewById(R.id.tv_order_number);
        tv_order_time = (TextView) findViewById(R.id.tv_order_time);
        rl_opposite = (RelativeLayout) findViewById(R.id.rl_opposite);
        tv_hall_name = (TextView) findViewById(R.id.tv_hall_name);
        lv_products = (MyListView) findViewById(R.id.lv_products);
        tv_time_left = (TextView) findViewById(R.id.tv_time_left);
        btn_order_action_one = (Button) findViewById(R.id.btn_order_action_one);
        btn_order_action_secondary = (Button) findViewById(R.id.btn_order_action_secondary);
    }

    @Override
    protected int mainLayout() {
        // The layout that holds every view bound in initView.
        return R.layout.activity_order_detail;
    }

    @Override
    public void onClick(View v) {
        // Nothing to open until an order has loaded.
        if (mOrder == null) {
            // Before the first successful load mOrder is null, and both targets below read its
            // ids.
            return;
        }
        switch (v.getId()) {
            case R.id.rl_opposite:
                // Opens the company info screen of mOrder.userId, passed as text under "userid".
                startActivity(new Intent(this, CompInfoActivity.class).putExtra("userid", String.valueOf(mOrder.userId)));
                break;
            case R.id.fl_contact:
                // Chat uses mOrder.uid, a different field from the userId used for company info
                // and push messages.
                GalritraCenter.getInstance().helper.toChatWith(String.valueOf(mOrder.uid), this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a finished gallery pick for the voucher is handled. A cancelled pick, or any other
        // request code, goes straight to super.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            // Uploads the first picked path as a multipart file. flatMap then saves the first
            // string the upload returns as the payment voucher for mOrderId. Both calls run on the
            // io scheduler, one after the other.
            RestAPI.getInstance().uploadFileService()
                    .uploadImage(RequestBody.create(MediaType.parse("multipart/form-data"), new File(data.getStringArrayListExtra("pathlist").get(0))))
                    .flatMap(new Func1<ResponseData<List<String>>, Observable<ResponseData<Object>>>() {
                        @Override
                        public Observable<ResponseData<Object>> call(ResponseData<List<String>> listResponseData) {
                            // Uses the current user id read at call time, and the order id from
                            // the intent rather than mOrder.id.
                            return RestAPI.getInstance().galriTraService().savePayVoucher(GalriTraCommon.getUserId(OrderDetailActivity.this), mOrderId, listResponseData.data.get(0));
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ResponseData<Object>>() {
                        @Override
                        public void call(ResponseData<Object> objectResponseData) {
                            if (objectResponseData.state.code != 0) {
                                StringsApp.getInstance().showToast(objectResponseData.state.message);
                            } else {
                                StringsApp.getInstance().showToast(R.string.uploaded);
                                // After the upload succeeds, "orderList" makes this screen reload,
                                // so the voucher buttons switch from upload to view.
                                RxBus.getDefault().send("orderList");
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Any failure in either the upload or the save shows the same generic
                            // message.
                            StringsApp.getInstance().showToast(R.string.operate_failed);
                        }
                    });
        }
        // super runs for every result, handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Confirms payment in two steps. A dialog shows the order's collectionAccount, and only the
     * confirm button calls the service with the order's own id.
     */
    private void payTheOrder(final Context context, final Order order) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        // The dialog is shown first and then filled by the helper with a title, a message, cancel
        // and confirm labels, and their listeners.
        dialog.show();
        AlertDialogUtil.setTowButAndText(dialog, context.getString(R.string.sure_to_confirm_order), context.getString(R.string.sure_to_confirm_order_msg, order.collectionAccount), context.getString(R.string.no_cancel), context.getString(R.string.yes_confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Progress is reported as bus events rather than direct dialog calls. This
                // activity's own bus subscriber ignores them.
                RxBus.getDefault().send("showProgressDialog");
                RestAPI.getInstance().galriTraService().comfirmOrder(GalriTraCommon.getUserId(context), order.id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseData<Object>>() {
                    @Override
                    public void call(ResponseData<Object> objectResponseData) {
                        if (objectResponseData.state.code != 0) {
                            StringsApp.getInstance().showToast(objectResponseData.state.message);
                        } else {
                            // Success reloads this screen and any order list through the
                            // "orderList" event. A failure only shows the server message.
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
                // The dialog closes as soon as the request starts, without waiting for the result.
                dialog.dismiss();
            }
        });
    }

    /**
     * Asks for a yes/no answer with no title. The helper receives the confirm label and its
     * listener first, then the cancel label and its listener.
     */
    private void confirmReceipt() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        AlertDialogUtil.setTowButAndNotitle(dialog, getString(R.string.acknowledge_receipt_of_the_goods), getString(R.string.yes_confirm), getString(R.string.no_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This path shows the dialog directly, unlike payTheOrder, which reports progress
                // through bus events. It is hidden on every outcome below.
                showProgressDialog(getString(R.string.footer_loading_text));
                // Uses the user id cached in onCreate and the order id from the intent.
                RestAPI.getInstance().galriTraService().confirmReceipt(mMyUserId, mOrderId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseData<Object>>() {
                    @Override
                    public void call(ResponseData<Object> objectResponseData) {
                        if (objectResponseData.state.code != 0) {
                            StringsApp.getInstance().showToast(objectResponseData.state.message);
                        } else {
                            StringsApp.getInstance().showToast(R.string.receipt_success);
                            // Reloads this screen and the order lists, as the list's own confirm receipt does.
                            RxBus.getDefault().send("orderList");
                        }
                        hideProgressDialog();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hideProgressDialog();
                    }
                });
                // As in payTheOrder, the dialog closes while the request is still running.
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
     * Sends a push from the current user to userId about this order. The callers use type 0 to
     * remind the seller and type 5 to urge delivery.
     */
    private void sendPushMessage(String userId, int type) {
        showProgressDialog(getString(R.string.footer_loading_text));
        RestAPI.getInstance().galriTraService().sendPushMessage(mMyUserId, userId, type, mOrderId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseData<Object>>() {
            @Override
            public void call(ResponseData<Object> objectResponseData) {
                if (objectResponseData.state.code != 0) {
                    StringsApp.getInstance().showToast(objectResponseData.state.message);
                } else {
                    // Only a toast confirms success. The order is not reloaded, since a reminder
                    // does not change its status here.
                    StringsApp.getInstance().showToast(R.string.reminder_sent);
                }
                hideProgressDialog();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On error the dialog is closed with no message shown.
                hideProgressDialog();
            }
        });
    }

}
