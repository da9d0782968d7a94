/*
 * Asks which of two shop types to apply for, then opens ChooseStoreFillActivity with "ShopType"
 * "1" or "2" and passes on any "chooseHall" it was launched with. It finishes after forwarding, so
 * leaving the form does not return here. The navigation right button opens a help page in the web
 * screen, with the app language as a query parameter.
 */
package com.galritra.activity.join;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.activity.web.ShowByGetUrlAndNameActivity;
import com.galritra.entity.ChooseHall;

public class ChooseStoreTypeActivity extends GalritraBaseSwipeActivity {
    private RelativeLayout choose_store_poc,choose_store_voc;
    private ChooseHall chooseHall;
    @Override
    protected void initData() {
        super.initData();
        // The hall extra is optional; without it, the form opens with no hall and the user picks
        // one there.
        if(getIntent().getSerializableExtra("chooseHall")==null){

        }else {
            chooseHall=(ChooseHall)getIntent().getSerializableExtra("chooseHall");
        }
    }
    @Override
    protected void initView() {
        setNavigationTitle(R.string.choose_store_title);
        setNavRightBtnVisibility(View.VISIBLE);
        setNavRightBtnImageRes(R.drawable.new_help);
        choose_store_poc=(RelativeLayout)findViewById(R.id.choose_store_poc);
        choose_store_voc=(RelativeLayout)findViewById(R.id.choose_store_voc);
    }

    @Override
    protected void initVoid() {
        choose_store_poc.setOnClickListener(onClickListener);
        choose_store_voc.setOnClickListener(onClickListener);
    }

    @Override
    protected void onNavRightBtnClick() {
        // The help address gets "?lang=" followed by getLanguage() appended.
        startActivity(new Intent(ChooseStoreTypeActivity.this, ShowByGetUrlAndNameActivity.class)
                .putExtra("url", "http://help.example/Help/HallHelp"+"?lang="+getLanguage()));
    }

    @Override
    protected int mainLayout() {
        return R.layout.choose_store_type_layout;
    }
    private View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.choose_store_poc:
                    Intent intent=new Intent(ChooseStoreTypeActivity.this,ChooseStoreFillActivity.class);
                    intent.putExtra("ShopType","1");
                    // A hall is forwarded only when one was given, leaving the form's own null
                    // check to decide whether to show it.
                    if (chooseHall!=null){
                        intent.putExtra("chooseHall",chooseHall);
                    }
                    startActivity(intent);
                    finish();
                    break;
                case R.id.choose_store_voc:
                    Intent intent1=new Intent(ChooseStoreTypeActivity.this,ChooseStoreFillActivity.class);
                    intent1.putExtra("ShopType","2");
                    if (chooseHall!=null){
                        intent1.putExtra("chooseHall",chooseHall);
                    }
                    startActivity(intent1);
                    finish();
                    break;
            }
        }
    };
}
