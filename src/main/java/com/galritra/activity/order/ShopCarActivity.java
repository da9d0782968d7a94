package com.galritra.activity.order;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.fragment.osellmain.ShoppingCarFragment;

public class ShopCarActivity extends GalritraBaseSwipeActivity {


    @Override
    protected int mainLayout() {
        return R.layout.shop_car_activity_layout;
   }

    @Override
    protected void initView() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentById(R.id.fragment) != null) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Hosts the shopping cart fragment in the R.id.fragment container; a new fragment is added
        // only when the container does not already hold one.
        ShoppingCarFragment producttwo = new ShoppingCarFragment();
         /*添加碎片*/
        transaction.add(R.id.fragment, producttwo);
        transaction.commit();
        transaction.show(producttwo);

    }

}
