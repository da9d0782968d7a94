/*
 * Fills a home-page product section inside a view it is given: it sets the section title, makes
 * the header row open a full product list, sizes the cycling pager and fills it with pages of up
 * to three product cards. The constructor does all of this at once through onCreateView, which
 * calls productsViewPagerData. That method builds each row with newPageLayout and each card with
 * newProductView. The product list is kept by reference and read both while building pages and
 * when the header or a card is clicked.
 */
package com.galritra.view;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.activity.RecommProComActivity;
import com.galritra.activity.product.ProductDetailActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.home.Product;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.RestAPI;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.util.ScreenUtils;
import com.galritra.widget.CycleViewPagerOc;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;
import rx.functions.Actions;
import rx.schedulers.Schedulers;

public class HomePageProductView {
    private Context mContext;

    private View Mview;
    private LinearLayout homepage_pro_lay;
    private TextView homepage_pro_title;
    private CycleViewPagerOc homepage_products_pager;

    /**
     * Held by reference, so the header click sends whatever this same list holds at click time,
     * while the pages keep the cards built at construction.
     */
    private List<Product> ProList;
    public HomePageProductView(Context context, List<Product> products, View view, String Title){
        this.mContext=context;
        this.ProList=products;
        onCreateView(view,Title);
    }

    /**
     * The view must contain the header row, title and pager ids, since each lookup result is used
     * at once without a null check.
     */
    private void onCreateView(View view,String Title){
        homepage_pro_lay = (LinearLayout)view.findViewById(R.id.homepage_pro_lay);
        homepage_pro_title=(TextView)view.findViewById(R.id.homepage_pro_title);
        homepage_pro_title.setText(Title);
        homepage_pro_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, RecommProComActivity.class);
                intent.putExtra("type", 0);
                // The cast succeeds only when the list's runtime class is Serializable, as
                // ArrayList is.
                intent.putExtra("pdata", (Serializable) ProList);
                mContext.startActivity(intent);
            }
        });
        homepage_products_pager=(CycleViewPagerOc)view.findViewById(R.id.homepage_products_pager);
        ViewGroup.LayoutParams params =  homepage_products_pager.getLayoutParams();
        // Half the screen width plus 30, e.g. a width of 1080 gives a pager height of 570.
        params.height = ScreenUtils.getScreenWidth() / 2 + 30;
        homepage_products_pager.setLayoutParams(params);

        productsViewPagerData();
    }

    private void productsViewPagerData() {

        // The wrap-around pages hold the last three and the first three products; with fewer than
        // three, every page holds all of them.
        if (ProList != null) {
            List<View> pages = new ArrayList<View>();

            LinearLayout lay;
            // Rounds up: 7 products give 3 pages and 6 give 2. An empty list gives 0, which leaves
            // only the two wrap-around pages, both empty.
            int pageCount=(ProList.size()+2)/3;

            // The pager cycles, so the last three products are copied in front and the first three
            // are appended after the real pages; the last real page ends at the final product.
            // With 7 products pageCount is 3 and the pages are
            // [4,5,6], [0,1,2], [3,4,5], [4,5,6], [0,1,2].
            LinearLayout layend = newPageLayout();
            for (int j = Math.max(ProList.size() - 3, 0); j < ProList.size(); j++) {
                layend.addView(newProductView(j));
            }

            pages.add(layend);

            for(int i=0;i<pageCount*3;i+=3)
            {
                // Clamping the start to size-3 keeps the last page full by repeating earlier
                // items. With fewer than three products, size-3 is negative and the start falls
                // back to 0.
                int start=Math.max(Math.min(i, ProList.size()-3), 0);
                lay= newPageLayout();
                for (int j = start; j < Math.min(start + 3, ProList.size()); j++) {
                    lay.addView(newProductView(j));
                }
                pages.add(lay);
            }

            LinearLayout layone = newPageLayout();
            for (int j = 0; j < Math.min(3, ProList.size()); j++) {
                layone.addView(newProductView(j));
            }

            pages.add(layone);

            homepage_products_pager.setLin(true);
            homepage_products_pager.setCycle(true);
            homepage_products_pager.setData(pages);

            // Three or fewer products fit on one real page, so scrolling is switched off. Both
            // branches keep the wheel off and center the indicator, and only the longer list gets
            // setTime(5000).
            if(ProList.size()<=3)
            {
                homepage_products_pager.setWheel(false);
                homepage_products_pager.setScrollable(false);
                homepage_products_pager.setIndicatorCenter();
            }
            else
            {
                homepage_products_pager.setWheel(false);
                homepage_products_pager.setTime(5000);
                homepage_products_pager.setIndicatorCenter();
            }
        }
    }

    private LinearLayout newPageLayout(){
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(layoutParams);
        layout.setBackgroundResource(R.color.white);
        return layout;
    }


    private View newProductView(final int pos){
        // Inflating with a null parent drops the layout's root parameters, which is why they are
        // set in code below.
        View mainView= LayoutInflater.from(mContext).inflate(R.layout.homepage_product_item, null);
        SquareCenterImageView homepage_pro_img=(SquareCenterImageView)mainView.findViewById(R.id.homepage_pro_img);
        TextView homepage_pro_name=(TextView)mainView.findViewById(R.id.homepage_pro_name);
        TextView homepage_pro_price=(TextView)mainView.findViewById(R.id.homepage_pro_price);

        GalritraCenter.getInstance().helper.setOconnectDefaultImage(ProList.get(pos).productImg,
                homepage_pro_img,
                ImageLoader.getInstance(),
                ImageOptionsBuilder.getInstance().getOconnectPdtOptions());

        homepage_pro_name.setText(ProList.get(pos).name);
        // Prices show two decimals with the currency before each bound, e.g. currency "$",
        // minPrice 5 and maxPrice 12.5 give "$5.00~$12.50".
        DecimalFormat df = new DecimalFormat("0.00" );
        homepage_pro_price.setText(ProList.get(pos).currency+df.format(ProList.get(pos).minPrice)+"~"+ProList.get(pos).currency+df.format(ProList.get(pos).maxPrice));
        // The product id is kept as the tag and read back through toString when the card is
        // clicked.
        mainView.setTag(ProList.get(pos).id);

        // Weight 1 lets the cards in one row share its width.
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,1.0f);
        mainView.setLayoutParams(layoutParams);
        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RestAPI restAPI = RestAPI.getInstance();
                // The click is recorded on an io thread without waiting. Its result is ignored and
                // its error handler does nothing, so the detail screen opens whether or not the
                // call succeeds.
                restAPI.galriTraService().saveIndexClick(GalriTraCommon.getUserId(mContext), "product")
                        .subscribeOn(Schedulers.io())
                        .subscribe(Actions.empty(), new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                            }
                        });
                Log.e("@@@@@@@@@", view.getTag().toString());
                Intent intent = new Intent(mContext, ProductDetailActivity.class);
                intent.putExtra("productID", view.getTag().toString());
                mContext.startActivity(intent);
            }
        });

        return mainView;
    }

}
