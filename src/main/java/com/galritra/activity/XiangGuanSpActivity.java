/*
 * Shows a paged, pull-to-refresh list of products for the ID in the "id" extra and opens a tapped
 * product in ShowByGetUrlAndNameActivity with a detail URL. Each load runs a GetProductTast:
 * pulling down starts again at page 1 and replaces the list, while pulling up fetches the next
 * page and appends it. The shared page counter moves forward only after a page parses with state
 * code 0, so a failed load retries the same page.
 */
package com.galritra.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galritra.R;
import com.galritra.activity.web.ShowByGetUrlAndNameActivity;
import com.galritra.adapter.ProductAdapter;
import com.galritra.entity.GalriTraState;
import com.galritra.entity.ProductNew;
import com.galritra.global.AsyncTask;
import com.galritra.global.GalriTraCommon;
import org.json.JSONArray;
import org.json.JSONObject;
import com.galritra.util.StringHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 相关商品
 */
public class XiangGuanSpActivity extends SwipeBackActivity{

    /**
     * ID from the "id" extra, sent with every getProduct request.
     */
    private String id;
    private PullToRefreshListView productList;
    private ProductAdapter adapter;
    //页码
    private int page =1;
    //页码容量
    private static final int pageSize = 10;

    /**
     * Backing list shared with the adapter; onPostExecute adds to it, or clears it first on a
     * fresh load.
     */
    private List<ProductNew> products = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xiang_guan_sp_layout);
        setNavigationTitle(R.string.shangping);
        id = getIntent().getStringExtra("id");
        initView();
    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    private void initView(){
        productList = (PullToRefreshListView)findViewById(R.id.activity_choose_product_listview);
        adapter = new ProductAdapter(this,products);
        productList.setAdapter(adapter);
        productList.setMode(PullToRefreshBase.Mode.BOTH);

        productList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down and the first load below both use the clearing constructor, which
                // resets page.
                new GetProductTast(true).execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                new GetProductTast().execute();
            }
        });
        //初次加载
        new GetProductTast(true).execute();
        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(XiangGuanSpActivity.this,ShowByGetUrlAndNameActivity.class);
                // The list counts its refresh header as position 0, so position - 1 indexes
                // products.
                intent.putExtra("url", "http://shop.example/Product/Detail/" + products.get(position - 1).getProductID());
                startActivity(intent);
            }
        });
    }

    private class GetProductTast  extends AsyncTask<Object,Object,String> {

        /**
         * When true, onPostExecute clears products before adding the new page.
         */
        private Boolean isClean = false;

        /**
         * Resets page to 1 at construction, before the request runs, so the fetch starts from the
         * first page.
         */
        public GetProductTast(boolean cleanData){
            super();
            isClean = cleanData;
            if(cleanData){
                page = 1;
            }
        }

        /**
         * Leaves page as it is, so the fetch asks for the page after the last one loaded.
         */
        public GetProductTast(){
            super();
            isClean = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(getString(R.string.footer_loading_text));
        }

        @Override
        protected String doInBackground(Object... params) throws UnsupportedEncodingException {
            String s = null;
            try{
                // Exceptions are swallowed, leaving s null; onPostExecute then only ends the refresh.
                s = GalriTraCommon.getGalriTraInfo().getProduct(id,page+"",pageSize+"");
            }catch (Exception e){
                e.printStackTrace();
            }
            return s;
        }

        @Override
        protected void onPostExecute(String s) {
            if(!StringHelper.isNullOrEmpty(s)){
                Log.d("ChooseProductActivity","GetProductTast S : " + s);
                try{
                    JSONObject jsonObject = new JSONObject(s);
                    GalriTraState state = new GalriTraState(jsonObject.getJSONObject("state"));
                    // A non-zero state ends the refresh and shows the server message if there is
                    // one; products and page stay unchanged.
                    if(state.code!=0){
                        productList.onRefreshComplete();
                        if(!StringHelper.isNullOrEmpty(state.errorMsg)){
                            showToast(state.errorMsg);
                        }
                    }else{
                        JSONArray productsarr = jsonObject.getJSONArray("data");
                        // Items are parsed into temp first, so a parse failure reaches the catch
                        // with products untouched.
                        List<ProductNew> temp = new ArrayList<>();
                        for(int i = 0;i<productsarr.length();i++){
                            ProductNew p = new ProductNew(productsarr.get(i).toString());
                            temp.add(p);
                        }
                        if(isClean){
                            products.clear();
                        }
                        products.addAll(temp);
                        productList.onRefreshComplete();
                        adapter.notifyDataSetChanged();
                        // After a fresh load page goes from 1 to 2, so the next pull-up requests
                        // page 2.
                        page++;
                    }
                    hideProgressDialog();
                }catch (Exception e){
                    e.printStackTrace();
                    productList.onRefreshComplete();
                    hideProgressDialog();
                }
            }else{
                productList.onRefreshComplete();
                hideProgressDialog();
            }
        }
    }
}
