/*
 * Shows a hall's recommended products and exhibitors as two looping carousels with three items per
 * page, and gives entry points to related screens. The owner passes the hall id, the belt flag and
 * the backend entity through sethallID and setData. Both calls must come before the view is
 * created, because onViewCreated binds the widgets and calls FillContent at once. FillContent pads
 * each list to a multiple of three. The two ViewPagerData methods then split the padded list into
 * pages, with a copy of the last page in front and of the first page at the end. Each item and
 * button starts another activity carrying the hall or item id.
 */
package com.galritra.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.activity.cominfo.CompInfoActivity;
import com.galritra.activity.exhibition.TrendsActivity;
import com.galritra.activity.oconnect.OconnectReccommod;
import com.galritra.activity.oconnect.ShowOconnectActivities;
import com.galritra.activity.oconnect.ShowOconnectActivitiesImg;
import com.galritra.activity.oconnect.ShowOconnectListMain;
import com.galritra.activity.product.ProductDetailActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.hall.HallShopEntity;
import com.galritra.entity.hall.ProductListEntity;
import com.galritra.entity.hall.SuppierListEntity;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.widget.CycleViewPagerOc;

import java.util.ArrayList;
import java.util.List;

public class OconnectFragmentTwo extends Fragment {

    //后台返回的信息
    private HallShopEntity Entity;
    // app上下文
    private Context context;

    //采购计划ID
    private RelativeLayout oconnect_Plan;
    //采购实况ID
    private RelativeLayout oconnect_Situation;

    // 推荐采购商 ID
    private TextView ocon_Products;
    /**
     * Opens the list screen. FillContent makes it INVISIBLE when the exhibitor list is empty.
     */
    private Button Suppier_more;
    // 无内容时 厂商展示
    private LinearLayout ocon_img_cp;
    /**
     * Placeholder shown instead of the exhibitor carousel when suppierList is null or empty;
     * ocon_img_cp does the same for products.
     */
    private LinearLayout ocon_img_dw;
    // 图片库imageloader
    private ImageLoader imageLoader;

    //产品的viewpager ID
    private CycleViewPagerOc cycleViewPagerpr;
    // 供应商viewpager ID
    private CycleViewPagerOc cycleViewPageroc;
    // 推荐厂商ID
    private TextView ocon_company;
    /**
     * Opens OconnectReccommod. FillContent makes it INVISIBLE when there are no products.
     */
    private Button Product_more;

    // 主体布局 LinearLayout
    private LinearLayout ocon_main_lay;

    // 供应商页面视图
    private List<View> views_suppier;
    // 供应商页数
    private int page;
    // 产品页数
    private int pagepr;

    // 为 true 时隐藏采购计划和采购实况，并切换厂商标题
    private boolean beltTag = false;
    // 展会ID
    private String hallID;
    // 存放厂商数组
    private List<SuppierListEntity> DateList = new ArrayList<SuppierListEntity>();
    // 存放产品数组
    private List<ProductListEntity> DateListpr = new ArrayList<ProductListEntity>();

    // 补齐为3的倍数后的厂商数组
    private List<SuppierListEntity> newSuppier = new ArrayList<SuppierListEntity>();
    // 补齐为3的倍数后的产品数组
    private List<ProductListEntity> newProducts = new ArrayList<ProductListEntity>();

    /**
     * Must be called before the view is created: beltTag is read in onViewCreated and FillContent,
     * and hallID goes into most of the navigation intents.
     */
    public void sethallID(String hallid, boolean belttag) {
        this.beltTag = belttag;
        this.hallID = hallid;
    }
    /**
     * 创建页面
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.show_oconnect_frgement_two, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The Activity is kept as the context for inflating item views and for building the
        // intents in the click listeners.
        context = getActivity();
        imageLoader = ImageLoader.getInstance();
        oconnect_Plan = (RelativeLayout) view.findViewById(R.id.oconnect_Plan);
        oconnect_Plan.setOnClickListener(onClickListener);
        oconnect_Situation = (RelativeLayout) view.findViewById(R.id.oconnect_Situation);
        oconnect_Situation.setOnClickListener(onClickListener);
        // Belt mode removes the plan and live entries from the layout; FillContent also switches
        // the exhibitor title for it.
        if (beltTag) {
            oconnect_Plan.setVisibility(View.GONE);
            oconnect_Situation.setVisibility(View.GONE);

        }
        cycleViewPagerpr = (CycleViewPagerOc) view.findViewById(R.id.oconnect_viewpager_Products);
        ocon_Products = (TextView) view.findViewById(R.id.ocon_Products);
        Suppier_more = (Button) view.findViewById(R.id.Suppier_more);
        Suppier_more.setOnClickListener(onClickListener);
        cycleViewPageroc = (CycleViewPagerOc) view.findViewById(R.id.oconnect_viewpager_Suppier);
        Product_more = (Button) view.findViewById(R.id.Product_more);
        Product_more.setOnClickListener(onClickListener);
        ocon_company = (TextView) view.findViewById(R.id.ocon_company);
        ocon_main_lay = (LinearLayout) view.findViewById(R.id.ocon_main_lay);
        ocon_img_dw = (LinearLayout) view.findViewById(R.id.ocon_img_dw);
        ocon_img_cp = (LinearLayout) view.findViewById(R.id.ocon_img_cp);
        // 分会场
        view.findViewById(R.id.oconnect_zone).setOnClickListener(onClickListener);
        // Fills both carousels from whatever setData stored. If no entity was set, nothing is
        // filled and ocon_main_lay keeps its layout visibility.
        FillContent();
    }

    /**
     * 供应商用的 viewpager
     */
    private void suppierViewPagerData(){
        List<View> main_lay = new ArrayList<View>();
        // page counts the full pages of the padded list. That list is only built when the real
        // list is non-empty, and padding makes it a multiple of three and at least three, so
        // indices size-3 to size-1 exist. Example: six exhibitors give page 2 and the views
        // [3,4,5], [0,1,2], [3,4,5], [0,1,2].
        page = DateList.size()/3;
        // 插入最后一页
        LinearLayout lay_suppier_end = FillSuppierViewLay();
        lay_suppier_end.addView(FillSuppierView(DateList.size() - 3));
        lay_suppier_end.addView(FillSuppierView(DateList.size() - 2));
        lay_suppier_end.addView(FillSuppierView(DateList.size() - 1));
        main_lay.add(lay_suppier_end);
        for (int i=0; i < page*3; i+=3){
            LinearLayout lay = FillSuppierViewLay();
           lay.addView(FillSuppierView(i));
            lay.addView(FillSuppierView(i+1));
            lay.addView(FillSuppierView(i+2));
            main_lay.add(lay);
        }
        //插入第一页。
        LinearLayout lay_suppier_one = FillSuppierViewLay();
        lay_suppier_one.addView(FillSuppierView(0));
        lay_suppier_one.addView(FillSuppierView(1));
        lay_suppier_one.addView(FillSuppierView(2));
        main_lay.add(lay_suppier_one);
        cycleViewPageroc.setLin(false);
        cycleViewPageroc.setCycle(true);
        cycleViewPageroc.setData(main_lay);
        // Uses the unpadded count: with three or fewer real exhibitors there is one real page, so
        // swiping and wheel mode are turned off.
        if (Entity.suppierList.size() <= 3){
            cycleViewPageroc.setScrollable(false);
            cycleViewPageroc.setWheel(false);
            cycleViewPageroc.setIndicatorGone();
        }else{
            // More than one real page: wheel mode is on with a time of 4000, and the indicator
            // stays hidden in both branches.
            cycleViewPageroc.setWheel(true);
            cycleViewPageroc.setTime(4000);
            cycleViewPageroc.setIndicatorGone();
        }
    }
    /**
     * 产品用的 viewpager
     */
    private void productsViewPagerData(){
        List<View> main_laypr = new ArrayList<View>();
        // Same page scheme as suppierViewPagerData, built from DateListpr with product cells. The
        // row container from FillSuppierViewLay is shared by both carousels.
        pagepr = DateListpr.size()/3;
        LinearLayout layend = FillSuppierViewLay();
        layend.addView(FillSuppierpr(DateListpr.size()-3));
        layend.addView(FillSuppierpr(DateListpr.size()-2));
        layend.addView(FillSuppierpr(DateListpr.size()-1));
        main_laypr.add(layend);
        for (int i=0; i < pagepr*3; i+=3){
            LinearLayout lay = FillSuppierViewLay();
            lay.addView(FillSuppierpr(i));
            lay.addView(FillSuppierpr(i+1));
            lay.addView(FillSuppierpr(i+2));
            main_laypr.add(lay);
        }
        LinearLayout layone = FillSuppierViewLay();
        layone.addView(FillSuppierpr(0));
        layone.addView(FillSuppierpr(1));
        layone.addView(FillSuppierpr(2));
        main_laypr.add(layone);
        cycleViewPagerpr.setLin(false);
        cycleViewPagerpr.setCycle(true);
        cycleViewPagerpr.setData(main_laypr);
        // Uses the unpadded productList size, so one to three real products give a single fixed
        // page.
        if (Entity.productList.size() <= 3){
            cycleViewPagerpr.setWheel(false);
            cycleViewPagerpr.setScrollable(false);
            cycleViewPagerpr.setIndicatorGone();
        }else{
            cycleViewPagerpr.setWheel(true);
            cycleViewPagerpr.setTime(4000);
            cycleViewPagerpr.setIndicatorGone();
        }
    }

    /**
     * 点击事件
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent it;
            switch (v.getId()) {
                //采购计划
                case R.id.oconnect_Plan:
                    it = new Intent(context, ShowOconnectActivities.class);
                    it.putExtra("HallID", hallID);
                    startActivity(it);

                    break;
                //采购实况
                case R.id.oconnect_Situation:
                    it = new Intent(context, ShowOconnectActivitiesImg.class);
                    it.putExtra("HallID", hallID);
                    startActivity(it);

                    break;
                case R.id.Suppier_more:
                    // Opens the list screen with the hall id under HallID and Type set to Product.
                    it = new Intent(context, ShowOconnectListMain.class);
                    it.putExtra("HallID",hallID);
                    it.putExtra("Type","Product");
                    startActivity(it);

                    break;
                case R.id.Product_more:
                    // OconnectReccommod and TrendsActivity receive the hall id under the key id,
                    // not HallID.
                    it = new Intent(context,OconnectReccommod.class);
                    it.putExtra("id",hallID);
                    startActivity(it);
                    break;
                case R.id.oconnect_zone:
                	it = new Intent(context,TrendsActivity.class);
                	it.putExtra("id", hallID);
                	startActivity(it);
                    break;
            }
        }
    };

    public void setData(HallShopEntity entity) {
        // The entity must be stored before onViewCreated. FillContent reads it only there, and the
        // item builders read its list sizes for the padding check.
        this.Entity = entity;
    }

    /***
     * 信任厂商和推荐采购商基础布局的生成。
     * 这个布局负责 底部 linLayout 的生成
     */
    private LinearLayout FillSuppierViewLay(){
        // Builds the full-width horizontal row that holds the three equally weighted cells of one
        // page.
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layout.setLayoutParams(layoutParams);
        layout.setBackgroundResource(R.color.oconnect_bgcolor);
        return layout;
    }
    /***
     * 信任厂商的 填充view布局和数据
     */
    private View FillSuppierView(int pos) {
        // Builds one exhibitor cell from the padded DateList at index pos.
        View mainView = LayoutInflater.from(context).inflate(R.layout.show_oconnect_suppier_item, null);
        ImageView Suppier_img_01 = (ImageView) mainView.findViewById(R.id.Suppier_img_01);
        TextView Suppier_tv_01 = (TextView) mainView.findViewById(R.id.Suppier_tv_01);
        GalritraCenter.getInstance().helper.setOconnectDefaultImage(DateList.get(pos).faceImage,Suppier_img_01,imageLoader,
                ImageOptionsBuilder.getInstance().getOconnectPdtOptions());
        Suppier_tv_01.setText(DateList.get(pos).SupplierName);
        // The tag holds the exhibitor id that the click handler passes to CompInfoActivity as
        // userid.
        mainView.setTag(DateList.get(pos).iD);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        layoutParams.setMargins(15, 0, 0, 0);
        mainView.setLayoutParams(layoutParams);
        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(context,CompInfoActivity.class);
                it.putExtra("userid",v.getTag().toString());
                startActivity(it);
            }
        });
      // 不足3个时隐藏补位的项
        if(DateList.size()==3){
            if(Entity.suppierList.size()==1){
                if (pos==1||pos==2){
                    mainView.setVisibility(View.INVISIBLE);
                }
            }
            else if(Entity.suppierList.size()==2){
                if (pos==2){
                    mainView.setVisibility(View.INVISIBLE);
                }
            }
        }
        return mainView;
    }
    /***
     * 产品的 填充view布局和数据
     */
    private View FillSuppierpr(int pos){
        // Product counterpart of FillSuppierView. The tag holds productID, which
        // ProductDetailActivity receives as productID.
        View mainView = LayoutInflater.from(context).inflate(R.layout.show_oconnect_product_item,null);
        ImageView Product_img_01 = (ImageView) mainView.findViewById(R.id.Product_img_01);
        TextView Product_tv_01 = (TextView) mainView.findViewById(R.id.Product_tv_01);
        GalritraCenter.getInstance().helper.setOconnectDefaultImage(DateListpr.get(pos).productImage,Product_img_01,imageLoader,
                ImageOptionsBuilder.getInstance().getOconnectPdtOptions());
        Product_tv_01.setText(DateListpr.get(pos).productName);
        mainView.setTag(DateListpr.get(pos).productID);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        layoutParams.setMargins(15, 0, 0, 0);
        mainView.setLayoutParams(layoutParams);
        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getActivity(), ProductDetailActivity.class);
                it.putExtra("productID", v.getTag().toString());
                startActivity(it);
            }
        });
        // 不足3个时隐藏补位的项
     if(DateListpr.size()==3){
         if(Entity.productList.size()==1){
             if (pos==1||pos==2){
                 mainView.setVisibility(View.INVISIBLE);
             }
         }
         else if(Entity.productList.size()==2){
             if (pos==2){
                 mainView.setVisibility(View.INVISIBLE);
             }
         }
        }
        return mainView;
    }
    /***
     * 展示主体布局 数据填充完毕
     */
    private void FillContent() {
        // Nothing is filled or made visible when no entity was set.
        if (Entity != null) {
            if (Entity.productList!=null && Entity.productList.size()>0)
            {
                newProducts.addAll(Entity.productList);
              // Pads to a multiple of three. Remainder 1 appends items 0 and 1, or item 0 twice
              // for a single product. Remainder 2 appends item 0. Examples: 4 products become
              // [p0,p1,p2,p3,p0,p1], 2 become [p0,p1,p0], and 1 becomes [p0,p0,p0].
              if(Entity.productList.size()%3==1){
                  newProducts.add(Entity.productList.get(0));
                if(Entity.productList.size()==1){
                    newProducts.add(Entity.productList.get(0));
                }
                else{
                newProducts.add(Entity.productList.get(1));
                }
              }
                else if (Entity.productList.size()%3==2){
                  newProducts.add(Entity.productList.get(0));
              }
                for (int i=0;i<newProducts.size();i++){
                    DateListpr.add(newProducts.get(i));
                }
                // Runs only here, where DateListpr is non-empty and padded, so its fixed indices
                // 0, 1, 2 and size-3 exist.
                productsViewPagerData();
            }else{
                // With no products the placeholder replaces the carousel, and the more button is
                // hidden but keeps its space.
                ocon_img_cp.setVisibility(View.VISIBLE);
                cycleViewPagerpr.setVisibility(View.GONE);
                Product_more.setVisibility(View.INVISIBLE);
            }
            if (Entity.suppierList!=null && Entity.suppierList.size()>0){
                newSuppier.addAll(Entity.suppierList);
                // Same padding as for products. Example: 5 exhibitors become 6 by appending e0.
                if(Entity.suppierList.size()%3==1){
                    newSuppier.add(Entity.suppierList.get(0));
                    if(Entity.suppierList.size()==1){
                        newSuppier.add(Entity.suppierList.get(0));
                    }else{
                        newSuppier.add(Entity.suppierList.get(1));
                    }
                }
                else if (Entity.suppierList.size()%3==2){
                    newSuppier.add(Entity.suppierList.get(0));
                }
                for (int i=0 ;i<newSuppier.size();i++){
                    DateList.add(newSuppier.get(i));
                }
                suppierViewPagerData();
            }else{
                // With no exhibitors the placeholder replaces the carousel, and the more button is
                // hidden but keeps its space.
                ocon_img_dw.setVisibility(View.VISIBLE);
                cycleViewPageroc.setVisibility(View.GONE);
                Suppier_more.setVisibility(View.INVISIBLE);
            }
            // The exhibitor title follows the belt flag given to sethallID.
            if (beltTag){
                ocon_company.setText(context.getResources().getString(R.string.beltexhibitors));
            }else{
                ocon_company.setText(context.getResources().getString(R.string.exhibitors));
            }
         // The main layout is made visible only once an entity has been processed.
         ocon_main_lay.setVisibility(View.VISIBLE);
        }
    }
}
