/*
 * Shows the topic list passed in the "list" intent extra and, when a row is tapped, opens
 * SendTextandImageActivity with the chosen HuaTi and the whole list, then closes itself.
 */
package com.galritra.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galritra.R;
import com.galritra.adapter.NewHuatiAdapter;
import com.galritra.entity.HuaTi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewHuatiActivity extends SwipeBackActivity {

    private ListView list;
    private List<HuaTi> huaTis = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_huati_layout);
        list = (ListView) findViewById(R.id.list);

        // The extra is cast unchecked to List<HuaTi>; the same list backs the adapter and the
        // click lookup, so a row's position indexes it directly.
        huaTis = (List<HuaTi>) getIntent().getSerializableExtra("list");
        NewHuatiAdapter adapter = new NewHuatiAdapter(this, huaTis);
        list.setAdapter(adapter);
        setNavigationTitle(getString(R.string.choose_topic));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {//进入
                Intent intent = new Intent(NewHuatiActivity.this, SendTextandImageActivity.class);
                intent.putExtra("huati", (Serializable) huaTis.get(position));
                intent.putExtra("huatilist", (Serializable) huaTis);
                startActivity(intent);
                // Finishing here removes this screen, so going back from SendTextandImageActivity
                // skips it.
                finish();
            }
        });


    }

    /***
     * 判断是否需要登录
     * @return true 需要在登陆状态下才能进入当前界面
     */
    @Override
    protected boolean isLoginRequired() {
        return false;
    }
}
