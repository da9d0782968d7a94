/*
 * Lists the votes of the room passed in the roomName extra, loading them page by page through
 * VotesTask and drawing each row in the anonymous adapter. Pulling down reloads page 1, and
 * pulling up fetches the next page while more remain. The fields page, maxCount, entities and
 * isFirstLoad are shared by the tasks, the refresh listener and the adapter. Each row's status
 * (not started, ongoing or ended) comes from comparing the vote's times with getWebTime. Creating,
 * opening or deleting a vote leads back to a reload from page 1.
 */
package com.galritra.activity.vote;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.activity.SwipeBackActivity;
import com.galritra.adapter.velocity.VelocityBaseAdapter;
import com.galritra.adapter.velocity.VelocityQuickAdapter;
import com.galritra.entity.OstateNomalEntity;
import com.galritra.entity.VoteEntity;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.AlertDialogUtil;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.util.JSONHelper;
import com.galritra.util.StringHelper;
import com.galritra.view.lableview.LabelImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoteListActivity extends SwipeBackActivity {

    /**
     * Request codes that let onActivityResult tell a return from VoteActivity apart from a return
     * from the detail page.
     */
    private final static int PUBLIC_NEW_VOTE=1078;
    private final static int TO_VOTE_DETAIL=1079;

    private PullToRefreshListView listView;
    private Context mContext;
    private VelocityQuickAdapter adapter;
    private List<VoteEntity> entities;
    /**
     * One-based page of the next request; VotesTask steps it back when a pulled-up page fails to
     * load.
     */
    private int page=1;
    /**
     * TotalCount from the last good response; it is -1 until then, so a pull-up before any load
     * only stops the spinner.
     */
    private int maxCount=-1;

    private String roomCode;
    /**
     * Stays true until the first list is parsed or the first code 500042 opens VoteActivity, so
     * only that first empty answer opens the create screen.
     */
    private boolean isFirstLoad=true;

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.vote_list_activity);
        setNavigationTitle(R.string.vote);
        setNavRightBtnText(R.string.vote_head);
        // initData must run first, because the adapter built in initView wraps the entities list
        // and VotesTask sends roomCode.
        initData();
        initView();
    }

    private void initData(){
        entities = new ArrayList<VoteEntity>();
        // Room code from the roomName extra, passed on to VoteActivity and to every list request.
        roomCode=getIntent().getStringExtra("roomName");
    }

    @Override
    protected void onNavRightBtnClick() {
        Intent intent=new Intent(this,VoteActivity.class);
        intent.putExtra("roomName",roomCode);
        startActivityForResult(intent,PUBLIC_NEW_VOTE);
    }

    private void initView(){
        // Shown once here and hidden by the first VotesTask's onPostExecute, whatever that request
        // returns.
        showProgressDialog(mContext.getString(R.string.add_more_loading));
        listView=(PullToRefreshListView)findViewById(R.id.vote_list_listview);
        // The adapter holds entities itself, so the tasks change that list and then call
        // notifyDataSetChanged.
        adapter = new VelocityQuickAdapter(mContext,R.layout.vote_list_litem,
                entities){

            @Override
            public void convert(VelocityBaseAdapter.ViewHolder helper, Object item,final int position) {
                final VoteEntity entity=(VoteEntity)item;
                // A null item leaves the row's views as they were.
                if(entity==null){
                    return;
                }
                View root=helper.findViewById(R.id.vote_list_item_layout);
                LabelImageView statuImg=(LabelImageView)helper.findViewById(R.id.vote_list_item_statu);
                ImageView faceImg=(ImageView)helper.findViewById(R.id.vote_list_item_head);
                TextView theme=(TextView)helper.findViewById(R.id.vote_list_item_text_theme);
                TextView nameText=(TextView)helper.findViewById(R.id.vote_list_item_text_name);
                TextView timeText=(TextView)helper.findViewById(R.id.vote_list_item_text_time);
                TextView typeText=(TextView)helper.findViewById(R.id.vote_list_item_text_type);
                TextView countText=(TextView)helper.findViewById(R.id.vote_list_item_text_count);
                View tpView= helper.findViewById(R.id.vote_list_item_text_type_layout);
                Button btn=(Button)helper.findViewById(R.id.vote_list_item_submit);
                TextView beforView=(TextView)helper.findViewById(R.id.vote_list_item_before_text);

                View op1=helper.findViewById(R.id.vote_list_item_op_1);
                View opBg1=helper.findViewById(R.id.vote_list_item_op_bg_1);
                TextView opText1=(TextView)helper.findViewById(R.id.vote_list_item_op_text_1);
                View op2=helper.findViewById(R.id.vote_list_item_op_2);
                View opBg2=helper.findViewById(R.id.vote_list_item_op_bg_2);
                TextView opText2=(TextView)helper.findViewById(R.id.vote_list_item_op_text_2);
                View op3=helper.findViewById(R.id.vote_list_item_op_3);
                View opBg3=helper.findViewById(R.id.vote_list_item_op_bg_3);
                TextView opText3=(TextView)helper.findViewById(R.id.vote_list_item_op_text_3);
                View detBtn=helper.findViewById(R.id.vote_list_item_text_delete);

                // All three option rows start hidden because rows are reused; below, only rows for
                // existing options are shown again.
                op1.setVisibility(View.GONE);
                op2.setVisibility(View.GONE);
                op3.setVisibility(View.GONE);

                // Delete is offered only to the author: the current user id is compared as text
                // with the vote's numeric user id.
                if(GalriTraCommon.getUserId(mContext).equals(String.valueOf(entity.getUserID()))){
                    detBtn.setVisibility(View.VISIBLE);
                }else{
                    detBtn.setVisibility(View.GONE);
                }



                theme.setText(entity.getVotetheme());
                nameText.setText(entity.getUserName());
                ImageLoader.getInstance().displayImage(entity.getFaceImge(),faceImg, ImageOptionsBuilder.getInstance().getUserOptions());

                // Start and end times are millisecond strings; any exception in this block, such
                // as a non-numeric time, goes to the catch below.
                try {
                    Long startDate=Long.valueOf(entity.getStartTime());
                    Long endDate= Long.valueOf(entity.getEndTime());
                    statuImg.setVisibility(View.VISIBLE);
                    Date date=new Date(startDate);
                    SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd/HH:mm");
                    timeText.setText(df.format(date));
                    // Both comparisons are strict, so a current time exactly equal to the start or
                    // the end counts as ongoing.
                    if(getWebTime()<startDate){//未开始
                        statuImg.setLabelBackgroundColor(getResources().getColor(R.color.orenge_btn_color));
                        statuImg.setLabelText(getString(R.string.notatthe));
                        tpView.setVisibility(View.GONE);
                        beforView.setVisibility(View.VISIBLE);
                        btn.setVisibility(View.GONE);
                    }else if(getWebTime()>endDate){//已结束
                        statuImg.setLabelBackgroundColor(getResources().getColor(R.color.light_gray));
                        statuImg.setLabelText(getString(R.string.hasended));
                        tpView.setVisibility(View.GONE);
                        beforView.setVisibility(View.GONE);
                        btn.setVisibility(View.VISIBLE);
                        btn.setText(getString(R.string.vote_finish_no));
                    }else{//进行中
                        statuImg.setLabelBackgroundColor(getResources().getColor(R.color.orenge_btn_color));
                        statuImg.setLabelText(getString(R.string.ongoing));
                        tpView.setVisibility(View.VISIBLE);
                        beforView.setVisibility(View.GONE);
                        btn.setVisibility(View.VISIBLE);
                        String typeString="";
                        // Types 0 and 1 have their own strings; any other value n fills
                        // vote_option_n with n, so 3 gives that format filled with 3.
                        switch (entity.getVoteType()){
                            case 0:
                                typeString=getString(R.string.vote_option_0);
                                break;
                            case 1:
                                typeString=getString(R.string.vote_option_1);
                                break;
                            default:
                                typeString=String.format(getString(R.string.vote_option_n),entity.getVoteType());
                        }

                        // An amVote of 1 appends the anonymous label in parentheses.
                        if(entity.getAmVote()==1)
                            typeString+="("+getString(R.string.vote_list_anonymous)+")";
                        typeText.setText(typeString);

                        // Total votes are the sum of OptionNumber over all options; options with
                        // 4, 2 and 0 give 6, shown only when isopen is 0.
                        int count=0;
                        for(int i=0;i<entity.getVoteoption().size();i++){
                            count+=entity.getVoteoption().get(i).getOptionNumber();
                        }
                        if(entity.getIsopen()==0){
                            countText.setText(String.format(getString(R.string.vote_count),count));
                        }else{
                            countText.setText(getString(R.string.vote_not_public));
                        }

                        // At most the first three options get a row; with five options, only three
                        // appear.
                        for(int i=0;i<3&&i<entity.getVoteoption().size();i++){
                            VoteEntity.VoteoptionEntity vn=entity.getVoteoption().get(i);
                            if(count==0)
                                count=1;
                            switch (i){
                                case 0:
                                    op1.setVisibility(View.VISIBLE);
                                    // Each bar background is reset to wrap its content with weight
                                    // 0.
                                    opBg1.setLayoutParams(new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                            LinearLayout.LayoutParams.MATCH_PARENT,0.0F));
                                    opText1.setText(vn.getOptionName());
                                    break;
                                case 1:
                                    op2.setVisibility(View.VISIBLE);
                                    opBg2.setLayoutParams(new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                            LinearLayout.LayoutParams.MATCH_PARENT,0.0F));
                                    opText2.setText(vn.getOptionName());
                                    break;
                                case 2:
                                    op3.setVisibility(View.VISIBLE);
                                    opBg3.setLayoutParams(new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                            LinearLayout.LayoutParams.MATCH_PARENT,0.0F));
                                    opText3.setText(vn.getOptionName());
                                    break;
                            }
                            // Checked once per shown option: isVote 0 keeps the rows and labels
                            // the button for voting, and any other value labels it as voted and
                            // hides all three option rows.
                            switch (entity.getIsVote()){
                                case 0:
                                    btn.setText(getString(R.string.vote_now));
                                    break;
                                default:
                                    btn.setText(getString(R.string.vote_finish_yes));
                                    op1.setVisibility(View.GONE);
                                    op2.setVisibility(View.GONE);
                                    op3.setVisibility(View.GONE);
                            }
                        }

                    }
                }catch (Exception e){
                    // Fallback row: the status parts are hidden and the raw start string is shown
                    // as the time.
                    statuImg.setVisibility(View.GONE);
                    tpView.setVisibility(View.GONE);
                    beforView.setVisibility(View.GONE);
                    btn.setVisibility(View.GONE);
                    timeText.setText(entity.getStartTime());
                }

                detBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is shown before AlertDialogUtil fills in its message and two
                        // buttons; confirm deletes this vote by id, and cancel only closes the
                        // dialog.
                        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
                        dialog.show();
                        AlertDialogUtil.setTowButAndNotitle(
                                dialog,
                                getResources().getString(R.string.if_delete_it),
                                getString(R.string.confirm_exit),
                                getString(R.string.login_out_cancel),
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        new DeleteVotesTask().execute(String.valueOf(entity.getVoteID()));
                                    }
                                }, new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });

                    }
                });

                // One listener serves the button, the not-started text and the whole row; it opens
                // the detail page for this vote id, with a separate share address, and reloads on
                // return through TO_VOTE_DETAIL.
                View.OnClickListener listener=new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(mContext,VoteDetailWebActivity.class);
                        intent.putExtra("url", "http://vote.example/Vote/VoteWeb?VoteID="+entity.getVoteID()+"&IAO=1");
                       intent.putExtra("shareUrl", "http://vote.example/Vote/VoteWeb?VoteID="+entity.getVoteID());
                        intent.putExtra("name",getString(R.string.vote));
                        startActivityForResult(intent,TO_VOTE_DETAIL);
                    }
                };

                btn.setOnClickListener(listener);
                beforView.setOnClickListener(listener);
                root.setOnClickListener(listener);
            }
        };

        listView.setAdapter(adapter);
        // BOTH turns on pull-down and pull-up, which lead to the two callbacks below.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Page is reset before the task runs, so the result replaces the list instead of
                // being appended.
                page=1;
                new VotesTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Another page is requested only while TotalCount is more than the number loaded.
                // For example, with TotalCount 25 and 20 loaded, page 2 is fetched. Otherwise the
                // spinner is simply stopped.
                if(maxCount>entities.size()){
                    page++;
                    new VotesTask().execute();
                }else{
                    listView.onRefreshComplete();
                }
            }
        });
        // First load, page 1.
        new VotesTask().execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A new vote reloads only on RESULT_OK, a return from the detail page always reloads, and
        // other request codes are ignored.
        switch (requestCode){
            case PUBLIC_NEW_VOTE:
                if(resultCode==RESULT_OK){
                    page=1;
                    new VotesTask().execute();
                }
                break;
            case TO_VOTE_DETAIL:
                page=1;
                new VotesTask().execute();
                break;
        }
     }

    /**
     * Adds the offset stored under locale_time_share to the device clock; with no stored offset it
     * is 0 and the device time is returned, and an offset of 5000 puts it five seconds ahead.
     */
    public Long getWebTime(){
        SharedPreferences sp=StringsApp.getInstance().getSharedPreferences("locale_time_share",Context.MODE_PRIVATE);
        Long d=sp.getLong("locale_time_share",0);
        return d+System.currentTimeMillis();
    }

    /**
     * Fetches one page for the current user and room, then merges it into entities on the UI
     * thread.
     */
    private class VotesTask extends AsyncTask<String, String, String>{
        @Override
        protected String doInBackground(String... params) {
            // Stays null if the request throws, and onPostExecute then only stops the spinner,
            // hides the dialog and steps a pulled-up page number back.
            String xml = null;
            try {
                // page is read when the task runs, so a change to it just before execute is what
                // gets requested.
                xml = GalriTraCommon.getGalriTraInfo().GetVoteList(GalriTraCommon.getUserId(mContext),roomCode,String.valueOf(page));
            } catch (GalriTraException e) {
                e.printStackTrace();
            }
            return xml;
        }

        @Override
        protected void onPostExecute(String result) {
            // The spinner and dialog are stopped before the result is examined, so they end on
            // success and failure alike.
            listView.onRefreshComplete();
            hideProgressDialog();
            boolean loaded=false;
            if(!StringHelper.isNullOrEmpty(result)){
                // Only code 0 is parsed as a list; the code 500042 branches handle the other
                // answer this screen reacts to.
                OstateNomalEntity oe=new OstateNomalEntity(result);
                if(oe.code==0){
                    try {
                        JSONObject jo=new JSONObject(result);
                        JSONObject data=jo.getJSONObject("data");
                        JSONObject pageObj=data.getJSONObject("pageinfo");
                        // TotalCount is what the pull-up check compares with the number of loaded
                        // entities.
                        maxCount=pageObj.getInt("TotalCount");
                        JSONArray list=data.getJSONArray("GetVoteOutPut");
                        List<VoteEntity> tempList=new ArrayList<VoteEntity>();
                        for(int i=0;i<list.length();i++){
                            VoteEntity e= JSONHelper.parseObject(list.getJSONObject(i),VoteEntity.class);
                            // Each item's Voteoption array is parsed on its own and set on the
                            // entity as a list.
                            VoteEntity.VoteoptionEntity [] en= JSONHelper.parseArray(list.getJSONObject(i).getJSONArray("Voteoption"), VoteEntity.VoteoptionEntity .class);
                            List<VoteEntity.VoteoptionEntity> es=new ArrayList<VoteEntity.VoteoptionEntity> ();
                            es.addAll(Arrays.asList(en));
                            e.setVoteoption(es);
                            tempList.add(e);
                        }
                        isFirstLoad=false;
                        // Page 1 replaces the list, and later pages append; a pull-down after 40
                        // rows were loaded leaves only the first page.
                        if(page==1){
                            entities.clear();
                        }
                        entities.addAll(tempList);
                       adapter.notifyDataSetChanged();
                        // Set only after the whole page is parsed, so a JSONException leaves it
                        // false.
                        loaded=true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if(oe.code==500042&&isFirstLoad){
                    Intent intent=new Intent(VoteListActivity.this,VoteActivity.class);
                    intent.putExtra("roomName",roomCode);
                    startActivityForResult(intent,PUBLIC_NEW_VOTE);
                    isFirstLoad=false;
                }else if(oe.code==500042){
                    // Any later occurrence of this code empties the shown list.
                    entities.clear();
                    adapter.notifyDataSetChanged();
                }

            }
            // Undoes the increment of a failed pull-up; if page 3 fails, page returns to 2 and the
            // next pull-up asks for 3 again. Page 1 is never decremented.
            if(!loaded&&page>1){
                page--;
            }
        }
    }

    private class DeleteVotesTask extends AsyncTask<String, String, String>{
        @Override
        protected String doInBackground(String... params) {
            String xml = null;
            try {
                // The vote id is the single parameter given by the delete dialog, sent together
                // with the current user id.
                String voteId=params[0];
                xml = GalriTraCommon.getGalriTraInfo().DeleteVote(GalriTraCommon.getUserId(mContext),voteId);
            } catch (GalriTraException e) {
                e.printStackTrace();
            }
            return xml;
        }

        @Override
        protected void onPostExecute(String result) {
            // A null or empty result, as when the request throws, does nothing and shows no toast.
            if(!StringHelper.isNullOrEmpty(result)){
                OstateNomalEntity oe=new OstateNomalEntity(result);
                if(oe.code==0){
                    // The list reloads from page 1, so it is cleared of the deleted vote; a failed
                    // delete shows the server's message instead.
                    page=1;
                    new VotesTask().execute();
                }else{
                    showToast(oe.message);
                }
            }
        }
    }



}
