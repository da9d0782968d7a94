/*
 * Shows a product list that keeps ProductBaseActivity's list, paging and reply handling, but
 * fetches each page with getProductInfo and uses the product_list title.
 */
package com.galritra.activity.product;

import android.os.Bundle;

import com.galritra.R;
import com.galritra.entity.ProductBaseEntity;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;

import java.io.UnsupportedEncodingException;

public class ProductPersonActivity extends ProductBaseActivity<ProductBaseEntity>{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so it comes after the listofgoods title the base class sets.
        setNavigationTitle(R.string.product_list);
    }

    @Override
    protected void setGetProductTask(boolean isClean) {
        // true uses the constructor that resets page to 1. false uses the no-arg constructor, so
        // page carries on for appending.
        if (isClean) {
            new GetProductPerson(true).execute();
        } else {
            new GetProductPerson().execute();
        }
    }

    protected class GetProductPerson extends ProductBaseActivity<ProductBaseEntity>.GetProductTast
    {
        public GetProductPerson(boolean isClean) {
            super(isClean);
        }

        public GetProductPerson() {
            super();
        }

        @Override
        protected String doInBackground(Object... params) throws UnsupportedEncodingException {
            // If an GalriTraException occurs, "" is returned. onPostExecute treats that as no data,
            // so it ends the refresh without changing page or the list.
            String data = "";
            try {
                // Passes id, an empty second argument, the current page and pageSize, all as
                // strings.
                data = GalriTraCommon.getGalriTraInfo().getProductInfo(id+"","",page+"",pageSize+"");
            } catch (GalriTraException e) {
                e.printStackTrace();
            }
            return data;
        }
    }
}
