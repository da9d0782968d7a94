/*
 * Shows the transports of a trade clause passed in by the previous screen as a single-choice list
 * of buttons. Next stays disabled until a transport is tapped. Next writes the chosen transport
 * into the clause and forwards the whole clause to the pay mode screen under "data". initData must
 * run before initView, because the adapter is built from the list it reads.
 */
package com.galritra.activity.order;

import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.adapter.baserecycler.BaseQuickAdapter;
import com.galritra.adapter.baserecycler.BaseViewHolder;
import com.galritra.entity.order.TradeClause;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransportModeActivity extends GalritraBaseSwipeActivity{
    RecyclerView recyclerView;
    Button btn_next;
    TransportModeAdapter adapter;
    List<TradeClause.Transport> data;
    TradeClause.Transport selectObj;
    TradeClause selectClause;

    @Override
    protected void initData() {
        // The clause arrives as a Serializable extra under "data". Its transports list becomes the
        // adapter's data directly.
        selectClause = (TradeClause)getIntent().getSerializableExtra("data");
        data = selectClause.transports;
    }

    @Override
    protected int mainLayout() {
        return R.layout.activity_order_transport_mode;
    }
    @Override
    protected void initView() {
        setNavigationTitle(getResources().getString(R.string.transport_mode));
        recyclerView = (RecyclerView)$(R.id.recyclerView);
        btn_next = (Button)$(R.id.btn_next);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TransportModeAdapter(data);
        recyclerView.setAdapter(adapter);
        // Next stays disabled until a row is tapped, so selectObj is set whenever Next can be
        // pressed.
        setBtnNextUneableStatus();
    }

    @Override
    protected void initVoid() {
        adapter.setOnRecyclerViewItemChildClickListener(new BaseQuickAdapter.OnRecyclerViewItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseAdapter, View view, int position) {
                switch (view.getId()){
                    case R.id.btn_content:
                        setBtnNextEableStatus();
                        // The tag set in convert gives the tapped Transport. Storing the position
                        // and redrawing all rows moves the highlight to it.
                        selectObj= (TradeClause.Transport) view.getTag();
                        adapter.mSelectedItem = position;
                        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                        break;
                }
            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection travels inside the clause itself, so the next screen gets clause
                // and transport as one object.
                selectClause.selectTransport = selectObj;
                // 支付方式
                Map<String,Object> params = new HashMap<>();
                params.put("data",selectClause);
                startActivityGeneral(PayModeActivity.class,params);
            }
        });
    }

    private  void setBtnNextUneableStatus(){
        btn_next.setBackgroundResource(R.drawable.bg_rectangle_gray);
        btn_next.setEnabled(false);
    }

    private  void setBtnNextEableStatus(){
        btn_next.setBackgroundResource(R.drawable.bg_rectangle_red);
        btn_next.setEnabled(true);
    }

    class  TransportModeAdapter extends BaseQuickAdapter<TradeClause.Transport> {
        /**
         * -1 highlights no row until the first tap.
         */
        public int mSelectedItem = -1;
        public TransportModeAdapter(List<TradeClause.Transport> data) {
            super(R.layout.item_btn_view,data);
        }

        @Override
        protected void convert(BaseViewHolder helper, TradeClause.Transport  item) {
            Button btn = helper.getView(R.id.btn_content);
            // The tag is set on every bind, so a recycled button always carries its current item
            // for the click handler.
            btn.setTag(item);
            if(mSelectedItem==helper.getAdapterPosition()){
                btn.setBackgroundResource(R.drawable.bg_border_red_rectangle);
                btn.setTextColor(Color.parseColor("#FF2B2B"));
            }else{
                btn.setTextColor(Color.parseColor("#333333"));
                btn.setBackgroundResource(R.drawable.bg_border_gray_rectangle);
            }
            helper.setText(R.id.btn_content,item.name).setOnClickListener(R.id.btn_content,new OnItemChildClickListener());
        }
    }
}
