/*
 * Read-only preview of a NewComInfo passed in the "cominfo" extra. onCreate builds the views and
 * two label adapters in initView, then setDate fills each section from the entity. For an empty
 * field, a section either shows a placeholder string or is hidden in favor of a matching "no data"
 * TextView. A null entity leaves every view as laid out. The screen reports that no login is
 * required.
 */
package com.galritra.activity.cominfo;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.activity.SwipeBackActivity;
import com.galritra.adapter.MatchInfoGridViewAdapter;
import com.galritra.adapter.dynamic.AddCatAdapter;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.NewComInfo;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.util.StringHelper;
import com.galritra.view.dynamicloadingview.DynamicLoadingLayout;
import com.galritra.widget.MyGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ComPreViewActivity extends SwipeBackActivity {

    /**
     * Null when the extra is absent; setDate then fills nothing.
     */
    private NewComInfo ComInfo;
    private ImageView com_pre_img;
    private TextView com_pre_name;
    private DynamicLoadingLayout com_pre_labeltag_layout;
    private AddCatAdapter<String> labelAdapter;
    private List<String> labelList;
    private ImageView com_pre_coutry_img;
    private TextView com_pre_coutry_name;
    private TextView com_pre_coutry_ca;
    private DynamicLoadingLayout com_pre_labelclass_layout;
    private List<String> categroyList;
    private AddCatAdapter<String> categroyAdapter;
    private TextView com_pre_addr;
    private TextView com_pre_phone;
    private MyGridView com_pre_grideview;
    private TextView com_pre_notag;
    private TextView com_pre_nocategry;
    private TextView com_pre_nocl;
    private MatchInfoGridViewAdapter Gadapter;
    /**
     * Holds the singleton so setDate can reach its helper to map a country to a flag image.
     */
    private GalritraCenter center=GalritraCenter.getInstance();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_preview_main);
        setNavigationTitle(R.string.photo_preview);
        // initView must run before setDate, which uses the views and the list-backed adapters it
        // creates.
        initView();
        ComInfo= (NewComInfo) getIntent().getSerializableExtra("cominfo");
        setDate();
    }

    private void initView() {
        com_pre_img= (ImageView) findViewById(R.id.com_pre_img);
        com_pre_name= (TextView) findViewById(R.id.com_pre_name);
        labelList=new ArrayList<>();
        // Rows hide the delete control, since the preview only displays labels; the same applies
        // to the category adapter below.
        labelAdapter=new AddCatAdapter<String>(this,labelList) {
            @Override
            public <T> void convert(ViewHolder holder, T item, int position) {
                holder.tv.setText(item.toString());
                holder.delet.setVisibility(View.GONE);
            }
        };
        com_pre_labeltag_layout= (DynamicLoadingLayout) findViewById(R.id.com_pre_labeltag_layout);
        // Spacing here is 10 dp wide and 20 dp high between tags.
        com_pre_labeltag_layout.setDividerWidth(dipToPx(ComPreViewActivity.this,10f));
        com_pre_labeltag_layout.setDividerHeight(dipToPx(ComPreViewActivity.this,20f));
        com_pre_labeltag_layout.setAdapter(labelAdapter);
        com_pre_coutry_img= (ImageView) findViewById(R.id.com_pre_coutry_img);
        com_pre_coutry_name= (TextView) findViewById(R.id.com_pre_coutry_name);
        com_pre_coutry_ca= (TextView) findViewById(R.id.com_pre_coutry_ca);
        com_pre_name= (TextView) findViewById(R.id.com_pre_name);
        categroyList=new ArrayList<>();
        categroyAdapter=new AddCatAdapter<String>(this,categroyList) {
            @Override
            public <T> void convert(ViewHolder holder, T item, int position) {
                holder.tv.setText(item.toString());
                holder.delet.setVisibility(View.GONE);
            }
        };
        com_pre_labelclass_layout= (DynamicLoadingLayout) findViewById(R.id.com_pre_labelclass_layout);
        com_pre_labelclass_layout.setDividerWidth(dipToPx(ComPreViewActivity.this,10f));
        com_pre_labelclass_layout.setDividerHeight(dipToPx(ComPreViewActivity.this,20f));
        com_pre_labelclass_layout.setAdapter(categroyAdapter);
        com_pre_addr= (TextView) findViewById(R.id.com_pre_addr);
        com_pre_phone= (TextView) findViewById(R.id.com_pre_phone);
        com_pre_grideview= (MyGridView) findViewById(R.id.com_pre_grideview);
        com_pre_notag= (TextView) findViewById(R.id.com_pre_notag);
        com_pre_nocategry= (TextView) findViewById(R.id.com_pre_nocategry);
        com_pre_nocl= (TextView) findViewById(R.id.com_pre_nocl);

    }

    private void setDate() {
        if(ComInfo!=null){
            // The helper loads the face image into com_pre_img through ImageLoader with the shared
            // options.
            GalritraCenter.getInstance().helper.setOconnectDefaultImage(ComInfo.getFaceimage(), com_pre_img, ImageLoader.getInstance(), ImageOptionsBuilder.getInstance().getOconnectPdtOptions());
            if(StringHelper.isNullOrEmpty(ComInfo.getSupname())){
                com_pre_name.setText(getString(R.string.com_pre_noname));
            }else {
                com_pre_name.setText(ComInfo.getSupname());
            }
            // Assumes getCompanyLable returns a non-null list; an empty one hides the tag layout
            // and shows com_pre_notag instead.
            if(ComInfo.getCompanyLable().size()>0){
                labelList.addAll(ComInfo.getCompanyLable());
                labelAdapter.notifyDataSetChanged();
            }else {
                com_pre_labeltag_layout.setVisibility(View.GONE);
                com_pre_notag.setVisibility(View.VISIBLE);
            }
            if(!StringHelper.isNullOrEmpty(ComInfo.getCountry())){
                // The helper maps the country string to a drawable resource id, which is then
                // loaded from resources.
                Drawable drawable=getResources().getDrawable(center.helper.getImage(ComInfo.getCountry(),this));
                com_pre_coutry_img.setImageDrawable(drawable);
                com_pre_coutry_name.setText(ComInfo.getCountry());
            }else {
                com_pre_coutry_img.setVisibility(View.GONE);
                com_pre_coutry_name.setVisibility(View.GONE);
            }
            if(StringHelper.isNullOrEmpty(ComInfo.getState())){
                com_pre_coutry_ca.setText(getString(R.string.com_pre_nodq));
            }else {
                com_pre_coutry_ca.setText(ComInfo.getState());
            }
            // Same pattern as labels: assumes a non-null list, and an empty one swaps the layout
            // for com_pre_nocategry.
            if(ComInfo.getCategory().size()>0){
                categroyList.addAll(ComInfo.getCategory());
                categroyAdapter.notifyDataSetChanged();
            }else {
                com_pre_labelclass_layout.setVisibility(View.GONE);
                com_pre_nocategry.setVisibility(View.VISIBLE);
            }
            if(StringHelper.isNullOrEmpty(ComInfo.getAddress())){
                com_pre_addr.setText(getString(R.string.com_pre_no));
            }else {
                com_pre_addr.setText(ComInfo.getAddress());
            }
            if (StringHelper.isNullOrEmpty(ComInfo.getPhone())) {
                com_pre_phone.setText(getString(R.string.com_pre_no));
            } else {
                // The symbol is shown only with a non-empty phone: symbol "+1" and phone "5550100"
                // give "+1 - 5550100".
                com_pre_phone.setText(ComInfo.getPhonesymbol() + " - " + ComInfo.getPhone());
            }
           if(!StringHelper.isNullOrEmpty(ComInfo.getComfirimage())){
               // Splits the comma-separated image string into paths; Arrays.asList gives a
               // fixed-size list backed by the array.
               String[] sComImgs=ComInfo.getComfirimage().split(",");
               List<String> imgesPath= Arrays.asList(sComImgs);
               Gadapter=new MatchInfoGridViewAdapter(this,imgesPath);
               com_pre_grideview.setAdapter(Gadapter);
           }else {
               // With no images, the grid is hidden and com_pre_nocl shown in its place.
               com_pre_grideview.setVisibility(View.GONE);
               com_pre_nocl.setVisibility(View.VISIBLE);
           }
        }
    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }
}
