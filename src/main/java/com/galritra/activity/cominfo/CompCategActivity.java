/*
 * Lists category groups passed as a serialized List of Category lists in the "categroy" extra, one
 * adapter row per inner list. Without the extra, the activity finishes at once without setting a
 * layout.
 */
package com.galritra.activity.cominfo;

import android.os.Bundle;
import android.widget.ListView;

import com.galritra.R;
import com.galritra.activity.SwipeBackActivity;
import com.galritra.adapter.CompCategAdapter;
import com.galritra.entity.Category;

import java.util.List;

public class CompCategActivity extends SwipeBackActivity {

    private ListView comp_cate_listview;
    private List<List<Category>> categorySpArray = null;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra, finish is called before setContentView, so no view lookups run.
        if(getIntent().getSerializableExtra("categroy")==null){
            finish();
        }else {
            categorySpArray = (List<List<Category>>) getIntent().getSerializableExtra("categroy");
            setContentView(R.layout.comp_categroy_layout);
            comp_cate_listview = (ListView)findViewById(R.id.comp_cate_listview);
            comp_cate_listview.setAdapter(new CompCategAdapter(this,categorySpArray));
            setNavigationTitle(R.string.com_info_car);
        }

    }

    @Override
    protected boolean isLoginRequired() {
        return true;
    }
}
