/*
 * Loads the list of trade clauses from the order service, shows each one as a button in a
 * single-choice list, and enables Next once a clause is picked. Next hands the chosen clause on
 * under the "data" key. It goes to the transport mode screen when the clause has transports, and
 * straight to the pay mode screen when it has none. initVoid uses the adapter and the Next button
 * built in initView, so it must run after it. The fetch subscription is kept so onDestroy can
 * cancel it.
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
import com.galritra.entity.home.ResponseData;
import com.galritra.entity.order.TradeClause;
import com.galritra.net.OrderService;
import com.galritra.net.RestAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class TradeClauseActivity extends GalritraBaseSwipeActivity{
    OrderService galriTraService;
    RecyclerView recyclerView;
    Button btn_next;
    TradeClauseAdapter adapter;
    Subscription mSubscription;
    /**
     * The clause picked in the list. It stays null until a row button is tapped, and it is the
     * object Next forwards.
     */
    TradeClause selectObj;

    @Override
    protected int mainLayout() {
        return R.layout.activity_order_trade_clause;
    }
    @Override
    protected void initView() {
        setNavigationTitle(getResources().getString(R.string.trade_clause));
        recyclerView = (RecyclerView)$(R.id.recyclerView);
        btn_next = (Button)$(R.id.btn_next);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TradeClauseAdapter();
        recyclerView.setAdapter(adapter);
        // Next starts gray and disabled, and only a tap on a list item turns it on. So when Next
        // is pressed there is normally a selection.
        setBtnNextUneableStatus();
    }

    @Override
    protected void initVoid() {
        galriTraService  = RestAPI.getInstance().orderService();

        adapter.setOnRecyclerViewItemChildClickListener(new BaseQuickAdapter.OnRecyclerViewItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseAdapter, View view, int position) {
                switch (view.getId()){
                    // The tag set in convert gives the tapped TradeClause. Storing the position
                    // and redrawing every row moves the highlight: going from row 0 to row 2
                    // repaints both.
                    case R.id.btn_content:
                        setBtnNextEableStatus();
                        selectObj = (TradeClause)view.getTag();
                        adapter.mSelectedItem = position;
                        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                        break;
                }
            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectObj!=null){
                    // A clause with at least one transport goes to the transport choice first. A
                    // null or empty transports list skips straight to the payment choice.
                    if(selectObj.transports!=null&&selectObj.transports.size()>0){
                        Map<String,Object> params = new HashMap<>();
                        params.put("data",selectObj);
                        startActivityGeneral(TransportModeActivity.class,params);
                    }else{
                        // 支付方式
                        Map<String,Object> params = new HashMap<>();
                        params.put("data",selectObj);
                        startActivityGeneral(PayModeActivity.class,params);
                    }
                }
            }
        });
        getData();
    }

    private  void setBtnNextUneableStatus(){
        btn_next.setBackgroundResource(R.drawable.bg_rectangle_gray);
        btn_next.setEnabled(false);
    }

    private  void setBtnNextEableStatus(){
        btn_next.setBackgroundResource(R.drawable.bg_rectangle_red);
        btn_next.setEnabled(true);
    }

    private void getData(){
        showProgressDialog(getString(R.string.footer_loading_text));
        // The request runs on the io scheduler, and its result is handled on the main thread.
        mSubscription = galriTraService.getTradeTermsList().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                        new Action1<ResponseData<List<TradeClause>>>() {
                            @Override
                            public void call(ResponseData<List<TradeClause>> tradeResponseData) {
                                hideProgressDialog();
                                // The list is filled only for a non-null response with state code
                                // 0. Any other code leaves the list empty and shows no message.
                                // The progress dialog is hidden on every path, error included.
                                if(tradeResponseData!=null
                                        &&tradeResponseData.state.code==0){
                                    adapter.setNewData(tradeResponseData.data);
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                hideProgressDialog();
                                throwable.printStackTrace();
                            }
                        });
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops a late response from reaching the adapter of a destroyed screen.
        if (mSubscription != null){
            mSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    class  TradeClauseAdapter extends BaseQuickAdapter<TradeClause> {
        /**
         * Position of the highlighted row. -1 matches no adapter position, so no row is
         * highlighted before the first tap.
         */
        public int mSelectedItem = -1;
        public TradeClauseAdapter() {
            super(R.layout.item_btn_view,new ArrayList<TradeClause>());
        }

        @Override
        protected void convert(BaseViewHolder helper, TradeClause item) {
            Button btn = helper.getView(R.id.btn_content);
            if(mSelectedItem==helper.getAdapterPosition()){
                btn.setBackgroundResource(R.drawable.bg_border_red_rectangle);
                btn.setTextColor(Color.parseColor("#FF2B2B"));
            }else{
                btn.setTextColor(Color.parseColor("#333333"));
                btn.setBackgroundResource(R.drawable.bg_border_gray_rectangle);
            }
            // The clause is stored as the button's tag so the child click handler can tell which
            // item was tapped.
            helper.setText(R.id.btn_content,item.name)
                    .setOnClickListener(R.id.btn_content,new OnItemChildClickListener())
                    .getView(R.id.btn_content).setTag(item);
        }
    }
}
