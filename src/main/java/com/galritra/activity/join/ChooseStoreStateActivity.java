package com.galritra.activity.join;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.util.RxBus;

/**
 * Last join step: the application to open a shop in a hall was sent and waits for review. The
 * button opens My shop, where the application's state shows; a My shop screen already open is told
 * to refresh. The callers' "shopType" extra (the type applied for) changes nothing shown here.
 */
public class ChooseStoreStateActivity extends GalritraBaseSwipeActivity {

    private ImageView choose_store_fill_state;
    private TextView state_text;
    private Button confirmbtn;

    @Override
    protected void initView() {
        setNavigationTitle(R.string.apply_setting_up_shop);
        choose_store_fill_state = (ImageView) findViewById(R.id.choose_store_fill_state);
        state_text = (TextView) findViewById(R.id.state_text);
        confirmbtn = (Button) findViewById(R.id.confirmbtn);
        choose_store_fill_state.setImageResource(R.drawable.the_review);
        state_text.setText(getString(R.string.application_submitted) + "\n" + getString(R.string.intgral_dsh));
        confirmbtn.setText(R.string.my_shop);
    }

    @Override
    protected void initVoid() {
        confirmbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RxBus.getDefault().send("refresh");
                startActivity(new Intent(ChooseStoreStateActivity.this, MyStoreActivity.class));
                finish();
            }
        });
    }

    @Override
    protected int mainLayout() {
        return R.layout.choose_store_state_layout;
    }
}
