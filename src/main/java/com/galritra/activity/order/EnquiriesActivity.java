/*
 * Builds and sends an enquiry order to one seller, with a product list, a trade clause, a delivery
 * address and a port. initData reads the intent extras and looks the seller up in the local user
 * table; initView binds the views; initVoid wires the clicks, listens on RxBus for the chosen
 * trade clause and fetches the user's last order to prefill address and port. Choices made in
 * child screens come back through onActivityResult, and every change ends in checkContent(false),
 * which rebuilds the request params and recolors the send button. sendEnquiries runs the same
 * check with toasts, fills default params, posts the products as JSON and, on success, opens the
 * user's orders.
 */
package com.galritra.activity.order;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.internal.FullyLinearLayoutManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.action.SendMsgHelper;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.activity.web.GalleryMoreActivity;
import com.galritra.adapter.AddProductAdapter;
import com.galritra.adapter.baserecycler.BaseQuickAdapter;
import com.galritra.app.GalritraCenter;
import com.galritra.db.DBHelper;
import com.galritra.db.UserTable;
import com.galritra.entity.ChatOrder;
import com.galritra.entity.Login;
import com.galritra.entity.PropRelation;
import com.galritra.entity.home.ResponseData;
import com.galritra.entity.order.Address;
import com.galritra.entity.order.LastOrderInfo;
import com.galritra.entity.order.Product;
import com.galritra.entity.order.TradeClause;
import com.galritra.entity.order.TransportPort;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.OrderService;
import com.galritra.net.RestAPI;
import com.galritra.net.UploadFile;
import com.galritra.util.DialogGenerator;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.util.RxBus;
import com.galritra.widget.AddAndSubView;
import com.galritra.widget.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 发送询盘
 */
public class EnquiriesActivity extends GalritraBaseSwipeActivity implements View.OnClickListener {

    /**
     * Block that shows the chosen address; setAddress makes it visible and nothing here hides it
     * again.
     */
    LinearLayout ll_address_show_status;

    /**
     * Block that shows the trade clause text; it becomes visible when a TradeClause arrives on the
     * bus.
     */
    LinearLayout ll_trade_mode_show_status;

    /**
     * Tappable address row; checkContent shows or hides it depending on whether the chosen trade
     * clause needs an address.
     */
    LinearLayout ll_please_select_address;

    LinearLayout ll_please_select_trade_mode;

    /**
     * Tappable port row; checkContent shows or hides it depending on whether the chosen trade
     * clause needs a port.
     */
    LinearLayout ll_please_select_port;

    LinearLayout ll_port_show_status;

    TextView tv_company_name;

    TextView tv_name;

    TextView tv_telephone;

    TextView tv_address;

    TextView tv_postcode;

    TextView tv_port;

    TextView tv_trade_mode;

    CircleImageView civ_face;

    RecyclerView recyclerView;

    /**
     * 0 when the "uid" extra is missing; the local user lookup, the choice of chat call and the
     * chat message sent after a successful order all depend on it being non-zero.
     */
    private int uid; // 被询盘的卖家id
    /**
     * Sent as the second id of sendOrder and passed to AddProductListActivity; it falls back to
     * the logged-in user's id when the "userId" extra is 0.
     */
    private String userId;
    private Login taUser; // 被询盘的用户
    private TradeClause tradeClause; // 贸易条款
    private Address current_address; // 当前选择的收货地址
    private TransportPort current_port; // 当前选择的港口
    /**
     * Products shown by the adapter; seeded from the intent and extended or merged in
     * onActivityResult, so it can be null until the first product is picked.
     */
    private List<Product> list;
    /**
     * Shared by the last-order request and the send request, so onDestroy can only unsubscribe
     * whichever was started last.
     */
    private Subscription mSubscription;
    private Subscription mBusSubscription;

    /**
     * Request codes that onActivityResult switches on; the trade clause has none because it
     * arrives through RxBus instead.
     */
    final int REQUSTCODE_ADDRESS = 17;
    final int REQUSTCODE_PORT = 18;
    final int REQUSTCODE_PRODUCT = 19;
    final int REQUEST_GET_BITMAP = 20;

    OrderService galriTraService = RestAPI.getInstance().orderService();//订单接口
    /**
     * Request parameters keyed tradeTermsId, shippingMethodId, payType, proportion, portId and
     * addressId; checkContent rebuilds them and sendEnquiries fills any key still missing.
     */
    private Map<String, Object> params = new HashMap<String, Object>();
    AddProductAdapter adapter;

    /**
     * Header values taken from the local user table, with the intent as a fallback for the company
     * name.
     */
    private String companyName;
    private String faceImage;

    @Override
    protected int mainLayout() {
        return R.layout.activity_order_enquiries;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // An extra of 0 means "not given": for example 0 gives the logged-in user's id, while 42
        // gives "42".
        int tempUserId = intent.getIntExtra("userId", 0);
        uid = intent.getIntExtra("uid", 0);
        if (tempUserId == 0) {
            userId = GalriTraCommon.getUserId(this);
        } else {
            userId = tempUserId + "";
        }
        // May be null; initVoid only hands it to the adapter when present.
        list = (List<Product>) intent.getSerializableExtra("data");

        // The seller's face and company name are read from the local user table only when a seller
        // id was passed.
        if (uid != 0) {
            SQLiteDatabase dbDatabase = DBHelper.getInstance(this).getReadableDatabase();
            UserTable userTable = new UserTable(dbDatabase);
            if (userTable != null) {
                taUser = userTable.query("" + uid);
                if (taUser != null) {
                    faceImage = taUser.userFace;
                    companyName = taUser.companyName;
                }
            }
        }

        // The intent's company name is used only when the table gave none, so a stored name wins.
        if (TextUtils.isEmpty(companyName))
            companyName = intent.getStringExtra("companyName");
    }

    @Override
    protected void initView() {
        ll_address_show_status = (LinearLayout) $(R.id.ll_address_show_status);
        ll_trade_mode_show_status = (LinearLayout) $(R.id.ll_trade_mode_show_status);
        ll_port_show_status = (LinearLayout) $(R.id.ll_port_show_status);
        ll_please_select_address = (LinearLayout) $(R.id.ll_please_select_address);
        ll_please_select_trade_mode = (LinearLayout) $(R.id.ll_please_select_trade_mode);
        ll_please_select_port = (LinearLayout) $(R.id.ll_please_select_port);
        tv_company_name = (TextView) $(R.id.tv_company_name);
        tv_name = (TextView) $(R.id.tv_name);
        tv_telephone = (TextView) $(R.id.tv_telephone);
        tv_address = (TextView) $(R.id.tv_address);
        tv_postcode = (TextView) $(R.id.tv_postcode);
        tv_port = (TextView) $(R.id.tv_port);
        tv_trade_mode = (TextView) $(R.id.tv_trade_mode);
        civ_face = (CircleImageView) $(R.id.civ_face);
        recyclerView = (RecyclerView) $(R.id.recyclerView);

        setNavigationTitle(getResources().getString(R.string.chat_main_order));

        // The adapter starts empty; products are set in initVoid once listeners exist.
        recyclerView.setLayoutManager(new FullyLinearLayoutManager(this));
        adapter = new AddProductAdapter("2");
        recyclerView.setAdapter(adapter);

        // With no name from either source the header stays blank, and the face image loads with
        // the user image options.
        tv_company_name.setText(companyName);
        ImageLoader.getInstance().displayImage(faceImage, civ_face, ImageOptionsBuilder.getInstance().getUserOptions());
    }

    @Override
    protected void initVoid() {
        ll_please_select_address.setOnClickListener(this);
        ll_please_select_trade_mode.setOnClickListener(this);
        ll_please_select_port.setOnClickListener(this);
        findViewById(R.id.btn_send_enquiries).setOnClickListener(this);
        findViewById(R.id.btn_add_product).setOnClickListener(this);
        findViewById(R.id.ll_contact).setOnClickListener(this);

        // 接收选择的贸易条款
        mBusSubscription = RxBus.getDefault().toObservable().subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (o instanceof TradeClause) {
                    ll_trade_mode_show_status.setVisibility(View.VISIBLE);
                    tradeClause = (TradeClause) o;
                    StringBuffer showContent = new StringBuffer();
                    if (tradeClause != null) {
                        showContent.append(tradeClause.name);
                    }
                    if (tradeClause.selectPayMode != null) {
                        showContent.append("、");
                        if (tradeClause.selectPayMode.type == 1) {
                            showContent.append(getString(R.string.pay_all));
                        } else {
                            showContent.append(getString(R.string.pay_part)).append("(").append(getString(R.string.pay_proportion)).append(tradeClause.selectPayMode.payRatio).append("%)");
                        }
                    }
                    tv_trade_mode.setText(showContent.toString());
                }
                checkContent(false);
            }
        });

        // Row buttons: edit opens a dialog that fits the product type, delete asks first and then
        // rechecks whether sending is still possible.
        adapter.setOnRecyclerViewItemChildClickListener(new BaseQuickAdapter.OnRecyclerViewItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                switch (view.getId()) {
                    case R.id.ivbtn_edit: {
                        Product product = EnquiriesActivity.this.adapter.getItem(position);
                        // Type 2 products are edited in the full spec dialog (name, price, spec,
                        // image, count); all others only get a count picker.
                        if (product.inquireOrder != null && product.inquireOrder.ProductType == 2) {
                            // Kept in a field because the spec dialog and the gallery result both
                            // work on it after this callback returns.
                            EnquiriesActivity.this.product = product;
                            showSpecAttrDialog();
                        } else {
                            DialogGenerator.showBottomDialog(EnquiriesActivity.this, R.layout.product_proprelation_inquiry_dialog, new DialogGenerator.OnEventListener<Dialog>() {
                                @Override
                                public void eventListener(View parentView, final Dialog window) {
                                    // The count picker starts at the row's current BuyCount and
                                    // writes back only when the right button is pressed.
                                    int count = EnquiriesActivity.this.adapter.getItem(position).inquireOrder.BuyCount;
                                    final AddAndSubView spe_num_AddAndSubView = (AddAndSubView) parentView.findViewById(R.id.spe_num_AddAndSubView);
                                    spe_num_AddAndSubView.setNum(count);
                                    parentView.findViewById(R.id.input_dialog_btn_left).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            window.dismiss();
                                        }
                                    });
                                    parentView.findViewById(R.id.input_dialog_btn_right).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            EnquiriesActivity.this.adapter.getItem(position).setBuyCount(spe_num_AddAndSubView.getNum());
                                            // Redraws every row, not just the edited one.
                                            EnquiriesActivity.this.adapter.notifyItemRangeChanged(0, EnquiriesActivity.this.adapter.getData().size());
                                            window.dismiss();
                                        }
                                    });
                                }
                            });
                        }
                        break;
                    }
                    case R.id.ivbtn_delete:
                        // Only the right menu acts; removing the last product makes checkContent
                        // gray the send button.
                        DialogGenerator.showPromptDialog(EnquiriesActivity.this, null, getString(R.string.is_delete_needs), getString(R.string.no_cancel), null, getString(R.string.delete), new DialogGenerator.OnMenuClick() {
                            @Override
                            public void onLeftMenuClick() {
                            }

                            @Override
                            public void onCenterMenuClick() {
                            }

                            @Override
                            public void onRightMenuClick() {
                                EnquiriesActivity.this.adapter.remove(position);
                                checkContent(false);
                            }
                        });
                        break;
                }
            }
        });

        // Initial products from the intent, shown before any are added by hand.
        if (list != null) {
            adapter.setNewData(list);
        }

        // 获取上次询盘信息
        mSubscription = galriTraService.GetLastOrderInfo(getLoginInfo().userID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseData<LastOrderInfo>>() {
                    @Override
                    public void call(ResponseData<LastOrderInfo> lastOrderInfo) {

                        if (lastOrderInfo.state.code == 0) {
                            EnquiriesActivity.this.current_address = lastOrderInfo.data.address;
                            if (current_address != null) {
                                // The id sits beside the address in the response, so it is copied
                                // onto the address object where checkContent and sendEnquiries
                                // read it.
                                current_address.addressId = lastOrderInfo.data.addressId;
                                // checkContent clears params whenever a clause is set, then takes
                                // this id again from current_address.
                                params.put("addressId", current_address.addressId);
                            }

                            // A port id of 0 means no port last time, so current_port stays null;
                            // the port text is drawn later by setPort inside checkContent.
                            if (lastOrderInfo.data.portId != 0) {
                                current_port = new TransportPort();
                                current_port.id = lastOrderInfo.data.portId;
                                current_port.protName = lastOrderInfo.data.portName;
                            }
                            // Only the address is drawn here.
                            setAddress();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    /**
     * State shared between the spec dialog and onActivityResult: the product being edited, the
     * dialog image that a gallery pick fills, the chosen count and the picked local image path.
     */
    Product product = null;
    ImageView iv_dialog_product_img;
    int buyCount = 1;
    String imagePath;

    private void showSpecAttrDialog() {
        if (product != null && product.inquireOrder != null) {
            // Cleared so an image picked for an earlier product is not uploaded for this one.
            imagePath = null;
            DialogGenerator.showBottomDialog(EnquiriesActivity.this, R.layout.dialog_spec_attribute, new DialogGenerator.OnEventListener<Dialog>() {
                @Override
                public void eventListener(View parentView, final Dialog window) {
                    final AddAndSubView spe_num_AddAndSubView = (AddAndSubView) parentView.findViewById(R.id.spe_num_AddAndSubView);
                    iv_dialog_product_img = (ImageView) parentView.findViewById(R.id.iv_img);
                    final EditText et_name = (EditText) parentView.findViewById(R.id.et_product_name);
                    final EditText et_price = (EditText) parentView.findViewById(R.id.et_product_price);
                    final EditText et_spec = (EditText) parentView.findViewById(R.id.et_product_desc);

                    // Fields start from the product's current enquiry values, and its first image,
                    // if any, is shown as the picture.
                    spe_num_AddAndSubView.setNum(product.inquireOrder.BuyCount);
                    et_name.setText(product.inquireOrder.ProductName);
                    et_price.setText("" + product.inquireOrder.ProductPrice);
                    et_spec.setText(product.inquireOrder.ProductSpec);
                    if (product.inquireOrder.ProductImgList != null && product.inquireOrder.ProductImgList.size() > 0) {
                        GalritraCenter.getInstance().helper.setOconnectDefaultImage(product.inquireOrder.ProductImgList.get(0), iv_dialog_product_img,
                                ImageLoader.getInstance(), ImageOptionsBuilder.getInstance().getRecommendOptions());
                    }
                    iv_dialog_product_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getImageFromGallery();
                        }
                    });
                    parentView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            window.dismiss();
                        }
                    });
                    parentView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Name and price are required; spec and image are optional.
                            if (TextUtils.isEmpty(et_name.getText().toString()) || TextUtils.isEmpty(et_price.getText().toString())) {
                                Toast.makeText(StringsApp.getInstance(), EnquiriesActivity.this.getString(R.string.error_title), Toast.LENGTH_SHORT).show();
                            } else {
                                buyCount = spe_num_AddAndSubView.getNum();
                                // Name and price go onto the product directly, since
                                // setInquireOrder is passed only the count and the spec.
                                product.productName = et_name.getText().toString();
                                product.productPrice = et_price.getText().toString();

                                // Without a newly picked image the product is updated at once;
                                // otherwise the update waits for the upload and uses the returned
                                // url as the image.
                                if (TextUtils.isEmpty(imagePath)) {
                                    product.setInquireOrder(buyCount, et_spec.getText().toString(), null);
                                    adapter.notifyItemRangeChanged(0, adapter.getData().size());
                                    window.dismiss();
                                } else {
                                    // On failure the dialog stays open with its inputs, so the
                                    // user can confirm again.
                                    UploadFile.getInstance().uploadFile(imagePath, Objects.requireNonNull(UploadFile.getInstance()).new UploadListener() {
                                        @Override
                                        public void start() {
                                            showProgressDialog(getString(R.string.footer_loading_text));
                                        }

                                        @Override
                                        public void success(String url) {
                                            hideProgressDialog();
                                            product.imageUrl = url;
                                            product.setInquireOrder(buyCount, et_spec.getText().toString(), null);
                                            adapter.notifyItemRangeChanged(0, adapter.getData().size());
                                            window.dismiss();
                                        }

                                        @Override
                                        public void fail(String erroMsg) {
                                            hideProgressDialog();
                                            showToast(erroMsg);
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Asks the gallery for a single image, with the "returnpath" flag; the path comes back under
     * REQUEST_GET_BITMAP.
     */
    private void getImageFromGallery() {
        Intent intent = new Intent(this, GalleryMoreActivity.class);
        intent.putExtra("OVERVIEWACTIVITY_KEY_IMAGE_COUNT", 1);
        intent.putExtra("flag", "returnpath");
        startActivityForResult(intent, REQUEST_GET_BITMAP);
    }


    /**
     * Address, port and product screens answer through onActivityResult, while the trade clause
     * screen is started plainly because its answer comes back on RxBus.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_please_select_address:
                startActivityForResult(new Intent(this, AddressChoiceActivity.class), REQUSTCODE_ADDRESS);
                break;
            case R.id.ll_please_select_trade_mode:
                startActivityGeneral(TradeClauseActivity.class, null);
                break;
            case R.id.ll_please_select_port:
                Intent intent = new Intent(this, PortChoiceActivity.class);
                // The current port, possibly null, goes to the port screen with the request.
                intent.putExtra("port", current_port);
                startActivityForResult(intent, REQUSTCODE_PORT);
                break;
            case R.id.btn_send_enquiries:
                sendEnquiries();
                break;
            case R.id.btn_add_product: {
                Intent intent2 = new Intent(this, AddProductListActivity.class);
                intent2.putExtra("userId", userId);
                startActivityForResult(intent2, REQUSTCODE_PRODUCT);
                break;
            }
            case R.id.ll_contact:
                // With a known seller record the chat opens with that user object; otherwise only
                // the id is given.
                if (taUser == null) {
                    center.helper.toChatWith("" + uid, this);
                } else {
                    center.helper.toChatWith("" + uid, this, taUser);
                }
                break;
        }
    }

    // 发送询盘
    private void sendEnquiries() {
        // Nothing is sent unless checkContent passes; a failed check shows a toast explaining what
        // is missing.
        if (checkContent(true)) {
            showProgressDialog(getString(R.string.footer_loading_text));
            // Only each product's inquireOrder is serialized, so fields set outside it reach the
            // server only if setInquireOrder carries them over.
            List<Product.InquireOrder> product = new ArrayList<Product.InquireOrder>();
            for (Product p : adapter.getData()) {
                product.add(p.inquireOrder);
            }
            String list = new Gson().toJson(product);
            // Every key gets a value before the casts below; addressId defaults to the string "0"
            // because it is read back as a String.
            if (params.get("tradeTermsId") == null) {
                params.put("tradeTermsId", 0);
            }
            if (params.get("shippingMethodId") == null) {
                params.put("shippingMethodId", 0);
            }
            if (params.get("portId") == null) {
                params.put("portId", 0);
            }
            if (params.get("payType") == null) {
                params.put("payType", 0);
            }
            if (params.get("proportion") == null) {
                params.put("proportion", 0);
            }
            if (params.get("addressId") == null) {
                params.put("addressId", "0");
            }

            // The first id is always the logged-in user's; the second is userId from initData.
            mSubscription = galriTraService.sendOrder(
                    GalriTraCommon.getUserId(this),
                    userId,
                    (Integer) params.get("tradeTermsId"),
                    (Integer) params.get("shippingMethodId"),
                    (Integer) params.get("portId"),
                    (Integer) params.get("payType"),
                    (Integer) params.get("proportion"),
                    (String) params.get("addressId"),
                    list)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ResponseData<String>>() {
                        @Override
                        public void call(ResponseData<String> objectResponseData) {
                            hideProgressDialog();
                            if (objectResponseData.state.code == 0) {
                                // With a known seller, an order chat message built from the
                                // returned data is sent; the screen then opens the orders list and
                                // closes.
                                if (EnquiriesActivity.this.uid != 0) {
                                    new SendMsgHelper(EnquiriesActivity.this).sendOrderMsg(uid + "", 0, new ChatOrder(objectResponseData.data));
                                }
                                startActivityGeneral(OrdersMineActivity.class, null);
                                finish();
                            } else {
                                showToast(objectResponseData.state.message);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Shows the throwable's message, or its text form when the message is
                            // empty.
                            hideProgressDialog();
                            throwable.printStackTrace();
                            showToast(TextUtils.isEmpty(throwable.getMessage()) ? throwable.toString() : throwable.getMessage());
                        }
                    });
        }
    }

    /**
     * Returns true only when a trade clause is chosen, the address and port it needs are present
     * and there is at least one product; it also shows or hides the address and port rows and
     * colors the send button, and isToast decides whether the missing item is reported.
     */
    private boolean checkContent(boolean isToast) {
        if (tradeClause != null) {
            // Cleared first so the values of an earlier clause, such as a port id, don't survive
            // into one that needs no port.
            params.clear();
            params.put("tradeTermsId", tradeClause.id);
            if (tradeClause.selectTransport != null) {
                params.put("shippingMethodId", tradeClause.selectTransport.id);
            }
            if (tradeClause.selectPayMode != null) {
                params.put("payType", tradeClause.selectPayMode.type);
                params.put("proportion", tradeClause.selectPayMode.payRatio);
            }
            // Four cases by the clause's needs: both, address only, port only, or neither; for
            // port only with a port of id 5 chosen, portId becomes 5 and the product count decides
            // the rest.
            if ((tradeClause.isHavePort && tradeClause.isHaveAddress)) {
                ll_please_select_address.setVisibility(View.VISIBLE);
                ll_please_select_port.setVisibility(View.VISIBLE);
                setPort();
                if (current_port == null || current_address == null) {
                    if (isToast) {
                        // When both are missing, only the address message is shown.
                        if (current_address == null) {
                            showToast(R.string.please_select_receiving_address);
                        } else if (current_port == null && isToast) {
                            showToast(R.string.please_select_port);
                        }
                    }
                    return setBtnSaveUneableStatus();
                } else {
                    params.put("portId", current_port.id);
                    params.put("addressId", current_address.addressId);
                }
            } else if (!tradeClause.isHavePort && tradeClause.isHaveAddress) {
                ll_please_select_address.setVisibility(View.VISIBLE);
                ll_please_select_port.setVisibility(View.GONE);
                if (current_address == null) {
                    if (isToast) {
                        showToast(R.string.please_select_receiving_address);
                    }
                    return setBtnSaveUneableStatus();
                } else {
                    params.put("addressId", current_address.addressId);
                }
            } else if (tradeClause.isHavePort && !tradeClause.isHaveAddress) {
                ll_please_select_address.setVisibility(View.GONE);
                ll_please_select_port.setVisibility(View.VISIBLE);
                setPort();
                if (current_port == null) {
                    if (isToast) {
                        showToast(R.string.please_select_port);
                    }
                    return setBtnSaveUneableStatus();
                } else {
                    params.put("portId", current_port.id);
                }
            } else {
                ll_please_select_address.setVisibility(View.GONE);
                ll_please_select_port.setVisibility(View.GONE);
            }
        } else {
            // With no clause, an empty product list is reported first and the missing trade mode
            // only after that.
            if (isToast) {
                if (adapter.getData() == null || adapter.getData().size() <= 0) {
                    showToast(R.string.please_add_product);
                } else {
                    if (tradeClause == null) {
                        showToast(R.string.please_select_trade_mode);
                    }
                }
            }
            return setBtnSaveUneableStatus();
        }
        // Reached only when the clause's needs are met; the product list is the last condition.
        if (adapter.getData() != null && adapter.getData().size() > 0) {
            return setBtnSaveEableStatus();
        }
        if (isToast) {
            showToast(R.string.please_add_product);
        }
        return setBtnSaveUneableStatus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUSTCODE_ADDRESS:
                    if (data != null) {
                        current_address = (Address) data.getSerializableExtra("address");
                        setAddress();
                    }
                    break;
                case REQUSTCODE_PORT:
                    if (data != null) {
                        current_port = (TransportPort) data.getSerializableExtra("port");
                        setPort();
                    }
                    break;
                case REQUSTCODE_PRODUCT:
                    if (data != null) {
                        Product product = (Product) data.getSerializableExtra("product");
                        if (product != null) {
                            if (list == null) {
                                list = new ArrayList<Product>();
                            }
                            // 如果产品相同，那么相加。
                            Product sameProduct = null;
                            for (Product pro : list) {
                                // 先判断产品，再判断属性、属性值。
                                if (pro.inquireOrder.ProductType == 1 && pro.productId == product.productId) {
                                    if ((pro.inquireOrder != null && pro.inquireOrder.selectAttributes != null && pro.inquireOrder.selectAttributes.size() > 0)
                                            && (product.inquireOrder != null && product.inquireOrder.selectAttributes != null && product.inquireOrder.selectAttributes.size() > 0)) {
                                        List<PropRelation> sharedAttributes = new ArrayList<PropRelation>();
                                        sharedAttributes.addAll(pro.inquireOrder.selectAttributes);
                                        List<PropRelation> newAttributes = product.inquireOrder.selectAttributes;
                                        // Intersection by PropRelation equality: sizes equal to
                                        // both lists mean the two selections match.
                                        sharedAttributes.retainAll(newAttributes);
                                        if (sharedAttributes.size() == newAttributes.size() && sharedAttributes.size() == pro.inquireOrder.selectAttributes.size()) {
                                            sameProduct = pro;
                                            break;
                                        } else {
                                            continue;
                                        }
                                    } else if ((!(pro.inquireOrder != null && pro.inquireOrder.selectAttributes != null && pro.inquireOrder.selectAttributes.size() > 0)) && (!(product.inquireOrder != null && product.inquireOrder.selectAttributes != null && product.inquireOrder.selectAttributes.size() > 0))) {
                                        sameProduct = pro;
                                        break;
                                    }
                                }
                            }

                            // A match only adds the new BuyCount to the existing row, so no
                            // duplicate row appears.
                            if (sameProduct != null) {
                                sameProduct.addBuyCount(product.inquireOrder.BuyCount);
                            } else {
                                list.add(product);
                            }
                            adapter.setNewData(list);
                        }
                    }
                    break;
                case REQUEST_GET_BITMAP:
                    if (this.iv_dialog_product_img != null) {
                        final List<String> path_list = data.getStringArrayListExtra("pathlist");
                        if (path_list == null) {
                            String imagePath = data.getStringExtra("path");
                            this.imagePath = imagePath;
                            if (this.iv_dialog_product_img != null) {
                                ImageLoader.getInstance().displayImage("file://" + imagePath, this.iv_dialog_product_img);
                            }
                        } else {
                            String imagePath2 = path_list.get(0);
                            this.imagePath = imagePath2;
                            ImageLoader.getInstance().displayImage("file://" + imagePath2, this.iv_dialog_product_img);
                        }
                    } else {
                        return;
                    }
                    break;
            }

            checkContent(false);
        }
    }

    /**
     * Grays the send button and returns false so checkContent can return it directly.
     */
    private boolean setBtnSaveUneableStatus() {
        findViewById(R.id.btn_send_enquiries).setBackgroundResource(R.drawable.bg_rectangle_gray);
        return false;
    }

    /**
     * Turns the send button red and returns true so checkContent can return it directly.
     */
    private boolean setBtnSaveEableStatus() {
        findViewById(R.id.btn_send_enquiries).setBackgroundResource(R.drawable.bg_rectangle_red);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Stops any request or bus listener still running so their callbacks don't touch a
        // destroyed screen.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        if (mBusSubscription != null) {
            mBusSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Null leaves the last shown address on screen; it only ever fills and shows the block.
     */
    private void setAddress() {
        if (current_address != null) {
            ll_address_show_status.setVisibility(View.VISIBLE);
            tv_name.setText(current_address.name);
            tv_telephone.setText(current_address.phone);
            tv_address.setText(current_address.address);
            tv_postcode.setText(current_address.postCode);
        }
    }

    /**
     * Null leaves the port block as it was; it only ever fills and shows it.
     */
    private void setPort() {
        if (current_port != null) {
            ll_port_show_status.setVisibility(View.VISIBLE);
            tv_port.setText(current_port.protName);
        }
    }
}
