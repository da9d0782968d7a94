/*
 * Lets the user choose a product, either from the user's paged, searchable product list or by
 * entering a new one, and hands it back to the caller as the "product" extra with RESULT_OK before
 * finishing. Tapping a listed product opens an attribute dialog for quantity and properties; the
 * add button opens a bottom form for name, spec, price, quantity and an optional image. The image
 * is picked on a gallery screen, arrives through onActivityResult and, when present, is uploaded
 * before the result is returned. The paging state (pageNum, pageSize, keyWord) is shared by the
 * search button, the adapter's load-more callback, getData and udpateView.
 */
package com.galritra.activity.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.activity.web.GalleryMoreActivity;
import com.galritra.adapter.AddProductAdapter;
import com.galritra.adapter.baserecycler.BaseQuickAdapter;
import com.galritra.entity.PropRelation;
import com.galritra.entity.home.ResponseData;
import com.galritra.entity.order.Product;
import com.galritra.net.GalriTraService;
import com.galritra.net.RestAPI;
import com.galritra.net.UploadFile;
import com.galritra.util.DialogGenerator;
import com.galritra.view.EmptyDataView;
import com.galritra.view.MultiStateView;
import com.galritra.widget.AddAndSubView;
import com.galritra.widget.PropRelationInquiryDialog;

import java.util.List;
import java.util.Objects;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AddProductListActivity extends GalritraBaseSwipeActivity {
    ImageView ivbtn_search;
    EditText et_search;

    AddProductAdapter adapter;
    GalriTraService galriTraService = RestAPI.getInstance().galriTraService();
    Button btn_add_product;
    MultiStateView multistateview;
    RecyclerView recyclerview;

    private Subscription mSubscription;
    /**
     * User id from the starting intent, sent with every product-list request.
     */
    private String userId;

    /**
     * Holds the most recently opened attribute dialog; its button callbacks reach the dialog
     * through this field.
     */
    private PropRelationInquiryDialog propDialog;

    /**
     * pageNum is the next page to request and starts at 1; getData raises it after each successful
     * response and a search resets it to 1. pageSize is the page length, 10 rows.
     */
    private int pageSize = 10, pageNum = 1;
    /**
     * Keyword of the last search; load-more requests reuse it, and udpateView checks it to choose
     * the empty-state text.
     */
    private String keyWord = "";

    @Override
    protected void initData() {
        Intent intent = this.getIntent();
        userId = intent.getStringExtra("userId");
    }

    @Override
    protected int mainLayout() {
        return R.layout.activity_add_goods;
    }

    @Override
    protected void initView() {
        setNavigationTitle(getResources().getString(R.string.add_products));

        btn_add_product = (Button) $(R.id.btn_add_product);
        recyclerview = (RecyclerView) $(R.id.recyclerview);
        multistateview = (MultiStateView) $(R.id.multistateview);
        et_search = (EditText) $(R.id.et_search);
        ivbtn_search = (ImageView) $(R.id.ivbtn_search);

        recyclerview.setLayoutManager(new LinearLayoutManager(AddProductListActivity.this));
        adapter = new AddProductAdapter("1");
        recyclerview.setAdapter(adapter);
    }

    /**
     * Enables load-more with the page size, wires the list, add and search actions, then loads the
     * first page with an empty keyword.
     */
    @Override
    protected void initVoid() {
        adapter.openLoadMore(pageSize, true);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Requests the page in pageNum with the current keyword; after page 1 has loaded,
                // pageNum is 2, so this fetches the second page of 10.
                getData(keyWord);
            }
        });
        adapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                Product item = adapter.getItem(i);
                showAttributeDialog(item);
            }
        });
        btn_add_product.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpecAttrDialog();
            }
        });
        ivbtn_search.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyword is taken from the box only here, so text typed without pressing
                // search has no effect on load-more.
                keyWord = et_search.getText().toString();
                // Reset so udpateView replaces the list instead of appending to it.
                pageNum = 1;
                getData(keyWord);
            }
        });

        pageNum = 1;
        getData(keyWord);
    }

    //显示属性选择
    private void showAttributeDialog(final Product item) {
        // The dialog is filled from the product's propRelations and batchNum; confirming sends the
        // tapped product back with the chosen quantity and selected property relations.
        propDialog = new PropRelationInquiryDialog(AddProductListActivity.this) {
            @Override
            public void leftOnClickEvent() {
                propDialog.dismiss();
            }

            @Override
            public void rightOnClickEvent(Dialog dialog, String buyCount) {
                // Falls back to 1 when the count is not an integer: "3" gives 3, while "" or "2.5"
                // gives 1.
                int buyCount_int = 1;
                try {
                    buyCount_int = Integer.parseInt(buyCount);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                List<PropRelation> selectList = propDialog.getSelectAttribute();
                Intent intent = new Intent();
                item.setInquireOrder(buyCount_int, null, selectList);
                intent.putExtra("product", item);
                setResult(Activity.RESULT_OK, intent);
                dialog.dismiss();
                finish();
            }
        };
        propDialog.setContent(item.propRelations, item.batchNum);
        propDialog.show();
    }

    /**
     * Image view of the most recently opened spec dialog; onActivityResult shows the picked image
     * in it and ignores results while it is null.
     */
    ImageView iv_dialog_product_img;

    /**
     * Form for a product that is not in the list; confirm needs name, spec and price all
     * non-empty, otherwise a toast is shown and the form stays open. The price is kept as the raw
     * text.
     */
    private void showSpecAttrDialog() {
        DialogGenerator.showBottomDialog(this, R.layout.dialog_spec_attribute, new DialogGenerator.OnEventListener<Dialog>() {
            @Override
            public void eventListener(final View parentView, final Dialog window) {
                final AddAndSubView spe_num_AddAndSubView = (AddAndSubView) parentView.findViewById(R.id.spe_num_AddAndSubView);
                // The quantity starts at 1 each time the form opens.
                spe_num_AddAndSubView.setNum(1);
                iv_dialog_product_img = (ImageView) parentView.findViewById(R.id.iv_img);
                iv_dialog_product_img.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getImageFromGallery();
                    }
                });
                parentView.findViewById(R.id.btn_cancel).setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        window.dismiss();
                    }
                });
                parentView.findViewById(R.id.btn_confirm).setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String name = ((EditText) parentView.findViewById(R.id.et_product_name)).getText().toString();
                        String productSpec = ((EditText) parentView.findViewById(R.id.et_product_desc)).getText().toString();
                        String price = ((EditText) parentView.findViewById(R.id.et_product_price)).getText().toString();

                        buyCount = spe_num_AddAndSubView.getNum();

                        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(price) && !TextUtils.isEmpty(productSpec)) {
                            product = new Product();
                            product.productName = name;
                            product.productPrice = price;
                            // With no image picked, the product is returned at once; otherwise it
                            // is returned only after the upload succeeds, with the uploaded URL as
                            // its imageUrl.
                            if (TextUtils.isEmpty(imagePath)) {
                                product.setInquireOrder(buyCount, productSpec, null);
                                Intent intent = new Intent();
                                intent.putExtra("product", product);
                                setResult(Activity.RESULT_OK, intent);
                                window.dismiss();
                                finish();
                            } else {
                                // UploadListener is an inner class of UploadFile, so it is created
                                // on an UploadFile instance.
                                UploadFile.getInstance().uploadFile(imagePath, Objects.requireNonNull(UploadFile.getInstance()).new UploadListener() {
                                    @Override
                                    public void start() {
                                        showProgressDialog(getString(R.string.footer_loading_text));
                                    }

                                    @Override
                                    public void success(String fileUrl) {
                                        hideProgressDialog();
                                        product.imageUrl = fileUrl;
                                        product.setInquireOrder(buyCount, productSpec, null);
                                        Intent intent = new Intent();
                                        intent.putExtra("product", product);
                                        setResult(Activity.RESULT_OK, intent);
                                        window.dismiss();
                                        finish();
                                    }

                                    // On upload failure only the progress dialog is hidden; the
                                    // form stays open so confirm can be pressed again.
                                    @Override
                                    public void fail(String erroMsg) {
                                        hideProgressDialog();
                                    }
                                });
                            }
                        } else {
                            showToast(R.string.error_title);
                        }
                    }
                });
            }
        });
    }

    /**
     * Request code that ties the gallery result in onActivityResult to getImageFromGallery.
     */
    final public int REQUEST_GET_BITMAP = 17;
    /**
     * Local path of the picked image, set only in onActivityResult; whether it is empty decides
     * whether confirm uploads first.
     */
    String imagePath;

    /**
     * Fields rather than locals because the upload callbacks read them after the confirm handler
     * has returned.
     */
    int buyCount = 1;
    Product product = null;

    /**
     * Handles only OK results with the gallery code, and only while a spec dialog image view
     * exists. The gallery may return a "pathlist" list, whose first entry is used, or a single
     * "path".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_GET_BITMAP:
                    if (iv_dialog_product_img != null) {
                        List<String> path_list = data
                                .getStringArrayListExtra("pathlist");
                        if (path_list == null) {
                            imagePath = data.getStringExtra("path");
                            if (iv_dialog_product_img != null) {
                                ImageLoader.getInstance().displayImage(
                                        "file://" + imagePath,
                                        iv_dialog_product_img);
                            }
                        } else {
                            imagePath = path_list.get(0);
                            ImageLoader.getInstance().displayImage(
                                    "file://" + imagePath, iv_dialog_product_img);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    //从相册选取文件
    private void getImageFromGallery() {
        // Asks the gallery screen for one image with the "returnpath" flag; the chosen path comes
        // back in onActivityResult under REQUEST_GET_BITMAP.
        Intent intent = new Intent(AddProductListActivity.this, GalleryMoreActivity.class);
        intent.putExtra("OVERVIEWACTIVITY_KEY_IMAGE_COUNT", 1);
        intent.putExtra("flag", "returnpath");
        startActivityForResult(intent,
                REQUEST_GET_BITMAP);
    }

    /**
     * Cancels any pending request first, so a new search drops an unfinished load-more response
     * and that page is never counted. Page number and size are sent as strings.
     */
    private void getData(String keyword) {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        mSubscription = galriTraService.getProductList(userId, keyword, "" + pageNum, "" + pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseData<List<Product>>>() {
                    @Override
                    public void call(ResponseData<List<Product>> listResponseData) {
                        // pageNum is raised after udpateView, which relies on it still being 1 for
                        // the first page; it also rises after an empty page. On error it stays the
                        // same, so the next call asks for the same page again.
                        if (listResponseData != null && listResponseData.state.code == 0) {
                            udpateView(listResponseData.data);
                            pageNum++;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * A non-empty first page replaces the list and a later one is appended. An empty first page
     * (pageNum still 1) shows the empty state, with text that depends on whether a keyword was
     * used. An empty later page tells the adapter that nothing more is coming.
     */
    private void udpateView(List<Product> data) {
        if (data != null && data.size() > 0) {
            multistateview.setViewState(MultiStateView.ViewState.CONTENT);
            if (pageNum == 1) {
                adapter.getData().clear();
            }
            adapter.notifyDataChangedAfterLoadMore(data, true);
        } else {
            if (pageNum == 1) {
                multistateview.setViewState(MultiStateView.ViewState.EMPTY);
                EmptyDataView emptyView = new EmptyDataView(multistateview.getView(MultiStateView.ViewState.EMPTY));
                if (TextUtils.isEmpty(keyWord)) {
                    emptyView.getEmptyText().setText(getString(R.string.no_product_select));
                } else {
                    emptyView.getEmptyText().setText(getString(R.string.replace_keys));
                }
            } else {
                adapter.notifyDataChangedAfterLoadMore(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Only the most recent request can still be pending, since each getData call cancels
        // the previous one.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}
