/*
 * Binds feed posts into list rows: author, text, flag, time, car images, attached pictures, likes
 * and comments. Binding is split in two. convert posts a deferred Runnable for each recycled row
 * view, and that Runnable calls bindViews. bindViews calls setNoNotifyData for the parts only the
 * post itself changes, then binds likes and comments. Like and comment actions first change the
 * shared datas list, redraw just the affected visible row through updateSingleRow, then run a
 * ZanTask or PingTask in the background and either roll back or take the server's data. The
 * isUpdateSing flag carries the "only counts changed" state from updateSingleRow into convert and
 * bindViews.
 */
package com.galritra.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.activity.O2OProfileActivity;
import com.galritra.activity.cominfo.CompInfoActivity;
import com.galritra.adapter.velocity.VelocityBaseAdapter;
import com.galritra.adapter.velocity.VelocityQuickAdapter;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.OstateEntity;
import com.galritra.entity.OstateNomalEntity;
import com.galritra.entity.Trends;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.util.StringHelper;
import com.galritra.widget.InputMsgDialog;
import com.galritra.widget.LinkMovementClick;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TrendAdapter extends VelocityQuickAdapter<Trends> {

    /**
     * Set through setListView. While it is null, updateSingleRow does nothing, so local like and
     * comment changes stay in datas but are not redrawn until the list binds the row again.
     */
    private ListView listView;
    /**
     * True only for the bind triggered by updateSingleRow. convert copies it into its Runnable and
     * clears it, the Runnable restores it, and bindViews reads and clears it again, so it does not
     * carry over to the next row.
     */
    private boolean isUpdateSing = false;
    /**
     * Built once in the constructor and shared by every car ImageView that setNoNotifyData adds.
     */
    private LinearLayout.LayoutParams params;
    /**
     * Maps each recycled row view to its bind Runnable that has not run yet, so a newer convert on
     * the same view can cancel the stale one.
     */
    private Map<View, Runnable> map = new HashMap<>();
    private Map<Integer, Bitmap> bitmapMap = new HashMap<>();
    private List<Integer> showPos;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds the
     * adapter.
     */
    Handler handler = new Handler();

    public TrendAdapter(Context context, List<Trends> datas) {
        super(context, R.layout.trends_item, datas);
        // 30 by 20 dp; at density 2.0 this gives 60 by 40 pixels.
        int w = dip2px(context, 30);
        params = new LinearLayout.LayoutParams(w, dip2px(context, 20));
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    public <T> void convert(ViewHolder holder, T item, final int position) {

        Log.e("TrendAdapter", "position=" + position);
        final Trends trends = (Trends) item;
        // The flag is read here and cleared at once, so a later ordinary convert call does not
        // inherit it.
        final boolean updateSing = isUpdateSing;
        isUpdateSing = false;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The flag is restored just before bindViews because other convert calls may run
                // and clear it between posting and running.
                isUpdateSing = updateSing;
                bindViews(holder, trends, position);
            }
        };
        ImageView coverImg = (ImageView) holder.findViewById(R.id.trends_item_cover);
        // If this view still has a bind pending from an earlier position, that bind is cancelled;
        // otherwise, during fast scrolling, the old post's data could be drawn after the new one.
        if (map.containsKey(holder.getConvertView())) {
            handler.removeCallbacks(map.get(holder.getConvertView()));
            map.remove(holder.getConvertView());
        }
        // On a full bind the placeholder cover hides the row until the deferred bind ends, and
        // bindViews hides the cover again. A single-row refresh skips this, leaving the current
        // content visible.
        if (!updateSing) {
            coverImg.setVisibility(View.VISIBLE);
            coverImg.setImageResource(R.drawable.alp_bg);

        }
        map.put(holder.getConvertView(), runnable);
        // Binding runs later from the handler's queue, not within this call.
        handler.post(runnable);


    }

    /**
     * Runs from the Runnable that convert posts. position indexes datas and is captured by the
     * like click listener.
     */
    private void bindViews(final ViewHolder holder, Trends item, final int position) {


        final Trends trends = item;
        // Skipped on single-row refreshes, since those change only like and comment data.
        if (!isUpdateSing) {
            setNoNotifyData(holder, trends, position);
        }
        isUpdateSing = false;
        //绑定赞
        ((TextView) holder.findViewById(R.id.trends_item_zan)).setText(String.valueOf(trends.getLikesCount()));
        ((TextView) holder.findViewById(R.id.trends_item_ping)).setText(String.valueOf(trends.getTalkingCount()));

        // Each liker becomes a [user.name,id] token followed by a comma. For example, two likers
        // give "[user.A,1],[user.B,2]" once the trailing comma is cut. An empty list leaves the
        // string empty and hides the like icon.
        String names = "";
        for (Trends.LikesInfoListEntity en : item.getLikesInfoList()) {
            names += "[user." + en.getUserName() + "," + en.getUserID() + "],";
        }
        if (names.length() > 0) {
            names = names.substring(0, names.length() - 1);
            holder.findViewById(R.id.trends_item_zan_icon).setVisibility(View.VISIBLE);

        } else {
            holder.findViewById(R.id.trends_item_zan_icon).setVisibility(View.GONE);
        }
        TextView textZanNames = (TextView) holder.findViewById(R.id.trends_item_zan_names);

        textZanNames.setText(EmojiUtil.getExpressionString(context, names));
        textZanNames.setMovementMethod(LinkMovementClick.getInstance());

        // The current user has liked the post when any liker's ID matches the logged-in user ID
        // parsed from its string form.
        boolean isZan = false;
        for (Trends.LikesInfoListEntity en : trends.getLikesInfoList()) {
            if (en.getUserID() == Integer.valueOf(GalriTraCommon.getUserId(context))) {
                isZan = true;
            }
        }
        final ImageView zanImg = (ImageView) holder.findViewById(R.id.trends_item_zan_img);
        if (isZan) {
            zanImg.setImageResource(R.drawable.icon_zan_red);
        } else {
            zanImg.setImageResource(R.drawable.icon_zan);
        }
        final boolean finalIsZan = isZan;
        // A like cannot be undone here: when finalIsZan is true the click does nothing. Otherwise
        // the like is shown and counted before the request, and onFaild removes the same entity
        // object and lowers the count again.
        zanImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!finalIsZan) {
                    final Trends.LikesInfoListEntity en = new Trends.LikesInfoListEntity();

                    zanImg.setImageResource(R.drawable.icon_zan_red);
                    en.setUserID(Integer.valueOf(GalriTraCommon.getUserId(context)));
                    en.setUserName(GalriTraCommon.getLoginResult(context).getShowName());
                    datas.get(position).getLikesInfoList().add(en);
                    datas.get(position).setLikesCount(datas.get(position).getLikesCount() + 1);
                    // Redraws the visible row for this post through the single-row path, so the
                    // new count and name appear at once.
                    updateSingleRow(datas.get(position).getDynamicID());
                    // Status 1 is the only value this adapter sends.
                    new ZanTask(datas.get(position).getDynamicID(), 1) {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFaild() {
                            datas.get(position).getLikesInfoList().remove(en);
                            datas.get(position).setLikesCount(datas.get(position).getLikesCount() - 1);
                            updateSingleRow(datas.get(position).getDynamicID());
                        }
                    }.execute();
                }
            }
        });

        // 绑定评论
        TextView textMore = (TextView) holder.findViewById(R.id.trends_item_more);
        // The more link shows only when there are over three comments and the list is still
        // collapsed. Four collapsed comments show it; three never do.
        textMore.setVisibility(
                trends.getTalkInfoList().size() > 3 && !trends.isOpen() ? View.VISIBLE : View.GONE);
        textMore.setText(String.format(context.getString(R.string.trends_more), trends.getTalkInfoList().size()));


        // Runs on every bind, single-row refreshes included, so new comments appear.
        updataTalkViews(holder, position);
        holder.findViewById(R.id.trends_item_cover).setVisibility(View.GONE);
        // The tag keeps the dynamic ID of the post last bound into this row.
        holder.findViewById(R.id.trends_item_cover).setTag(trends.getDynamicID());
    }


    /**
     * Binds the parts of a row that like and comment actions do not change. It also installs the
     * click listeners for the head, name, hi, more and comment views.
     */
    public void setNoNotifyData(ViewHolder holder, final Trends trends, final int position) {

        ImageView headImg = (ImageView) holder.findViewById(R.id.trends_item_head);

        ImageLoader.getInstance().displayImage(trends.getFaceImg(), headImg, ImageOptionsBuilder.getInstance().getUserOptions());

        ((TextView) holder.findViewById(R.id.trends_item_name)).setText(trends.getUserName());

        View.OnClickListener headListener = new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Tapping your own head or name opens O2OProfileActivity. Any other user opens
                // CompInfoActivity with that user's ID as the userid extra.
                if (GalriTraCommon.getUserId(context) != null && GalriTraCommon.getUserId(context).equals(String.valueOf(trends.getUserID()))) {//当前用户
                    Intent i = new Intent(context, O2OProfileActivity.class);
                    context.startActivity(i);
                } else {
                    Intent i = new Intent(context, CompInfoActivity.class);
                    i.putExtra("userid", String.valueOf(trends.getUserID()));
                    context.startActivity(i);
                }
            }
        };

        headImg.setOnClickListener(headListener);
        holder.findViewById(R.id.trends_item_name).setOnClickListener(headListener);


        ((TextView) holder.findViewById(R.id.trends_item_text)).setText(EmojiUtil.getExpressionString(context, trends.getDynamicContent()));

        // getImage's result is used as a drawable resource ID for the post's country code.
        int flagId = GalritraCenter.getInstance().helper.getImage(trends.getCountryCode(), context);
        ((ImageView) holder.findViewById(R.id.trends_item_flag)).setImageResource(flagId);

        //时间
        Long time0 = getDayBegin();
        // createTime is parsed as epoch milliseconds. Posts from before the start of today show
        // month, day and time; posts from today show only hours and minutes. If parsing fails, the
        // time text stays empty.
        String st = "";
        try {
            Date date = new Date(Long.valueOf(trends.getCreateTime()));
            st = (time0 > Long.valueOf(trends.getCreateTime())) ? new SimpleDateFormat("MM-dd HH:mm").format(date) : new SimpleDateFormat("HH:mm").format(date);
        } catch (Exception e) {
            e.printStackTrace();

        }
        ((TextView) holder.findViewById(R.id.trends_item_time)).setText(st);

        LinearLayout carLayout = (LinearLayout) holder.findViewById(R.id.trends_item_car_layout);
        int existViewCount = carLayout.getChildCount();
        // 10 dp of left padding between car images.
        int sp = dip2px(context, 10);
        int i;
        // Existing child views are reused in order, and new ones are added only when this post has
        // more images than the layout has children. For example, with 2 children and 3 images, the
        // first two are reloaded and one view is added.
        for (i = 0; i < (trends.getCatImg().length); i++) {
            if (i < existViewCount) {
                carLayout.getChildAt(i).setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(trends.getCatImg()[i], (ImageView) carLayout.getChildAt(i), ImageOptionsBuilder.getInstance().getOconnectPdtOptions());
            } else {
                ImageView imageView = new ImageView(context);
                imageView.setPadding(sp, 0, 0, 0);
                imageView.setLayoutParams(params);
                carLayout.addView(imageView);

                ImageLoader.getInstance().displayImage(trends.getCatImg()[i], imageView, ImageOptionsBuilder.getInstance().getOconnectPdtOptions());
            }

        }
        // Image views left over from a previous item are reset to the placeholder and hidden, not
        // removed, so the layout keeps the largest count it has held.
        if (existViewCount > trends.getCatImg().length) {
            for (i = trends.getCatImg().length; i < existViewCount; i++) {
                ((ImageView) carLayout.getChildAt(i)).setImageResource(R.drawable.alp_bg);
                carLayout.getChildAt(i).setVisibility(View.GONE);
            }
        }


        //绑定图片
        ImageView imageView = (ImageView) holder.findViewById(R.id.trends_item_img);
        GridView gridView = (GridView) holder.findViewById(R.id.trends_item_grid);
        View imgLayout = holder.findViewById(R.id.trends_item_zan_img_layout);
        // dynamicImg is a comma-separated list. String.split drops trailing empty strings, so "a,"
        // yields one entry and uses the single-image layout, while "a,b" uses the grid.
        String[] imgs = new String[0];
        if (!StringHelper.isNullOrEmpty(trends.getDynamicImg())) {
            imgs = trends.getDynamicImg().split(",");
        }
        if (imgs.length > 1) {
            imgLayout.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            // A new grid adapter is created on every full bind.
            DragGridShowViewAdapter imgAdapter = new DragGridShowViewAdapter(context, Arrays.asList(imgs));
            gridView.setAdapter(imgAdapter);

        } else if (imgs.length == 1) {
            gridView.setVisibility(View.GONE);
            imgLayout.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(imgs[0], imageView, ImageOptionsBuilder.getInstance().getOconnectPdtOptions());
            final String[] finalImgs = imgs;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The context is cast to Activity here, so this tap needs the adapter to be
                    // built with an Activity context.
                    GalritraCenter.getInstance().helper.toBrowseSmoothImageActivity((Activity) context, finalImgs[0], v);

                }
            });
        } else {
            gridView.setVisibility(View.GONE);
            imgLayout.setVisibility(View.GONE);

        }
        View hiView = holder.findViewById(R.id.trends_item_hi);
        hiView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a chat with findUid, a field separate from the author's userID.
                GalritraCenter.getInstance().helper.toChatWith(String.valueOf(trends.getFindUid()), context);
            }
        });

        //set更多
        TextView textMore = (TextView) holder.findViewById(R.id.trends_item_more);
        // The listener keeps this holder and position, so tapping more expands the post bound now.
        textMore.setOnClickListener(new SetMoreClickListener(holder, position));

        //set评论
        View pingBtn = holder.findViewById(R.id.trends_item_ping_btn);
        pingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final InputMsgDialog dialog = new InputMsgDialog(context);
                dialog.setOnSendClickListener(new InputMsgDialog.OnSendClick() {
                    @Override
                    public void onClick(String s) {
                        dialog.dismiss();
                        // Reply ID 0 is used for a comment on the post itself; bindTalkView passes
                        // the replied user's ID instead.
                        new PingTask(trends.getDynamicID(), 0, s) {

                            private Trends.TalkInfoListEntity en = new Trends.TalkInfoListEntity();

                            @Override
                            public void onSuccess(Trends t) {
                                // On success, the server's likes and comments replace the local
                                // lists, dropping the locally added entity.
                                updataAllInfo(t, position);
                            }

                            @Override
                            protected void onPreExecute() {
                                en.setUserID(Integer.valueOf(GalriTraCommon.getUserId(context)));
                                en.setUserName(GalriTraCommon.getLoginResult(context).getShowName());
                                en.setContent(s);
                                datas.get(position).getTalkInfoList().add(en);
                                datas.get(position).setTalkingCount(datas.get(position).getTalkingCount() + 1);
                                updateSingleRow(datas.get(position).getDynamicID());
                            }

                            @Override
                            public void onFaild() {
                                datas.get(position).getTalkInfoList().remove(en);
                                datas.get(position).setTalkingCount(datas.get(position).getTalkingCount() - 1);
                                updateSingleRow(datas.get(position).getDynamicID());
                            }
                        }.execute();
                    }
                });
                dialog.show();
            }
        });

    }

    /**
     * Returns today's local midnight plus one millisecond, in epoch milliseconds; setNoNotifyData
     * compares creation times against it.
     */
    public Long getDayBegin() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 1);
        return cal.getTimeInMillis();
    }


    /**
     * Converts dp to pixels, adding 0.5 so truncation rounds to the nearest pixel. For example, 10
     * dp at density 2.625 gives 26.25 + 0.5 = 26.75, which truncates to 26.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * Sends a like request off the UI thread and reports the result through onSuccess or onFaild
     * on the UI thread.
     */
    private abstract class ZanTask extends AsyncTask<Object, Object, String> {

        int dId;
        int status;


        public ZanTask(int dynamicId, int status) {
            this.dId = dynamicId;
            this.status = status;
        }

        @Override
        protected String doInBackground(Object... params) {

            try {
                // Any exception or null response becomes null, which onPostExecute treats as
                // failure.
                String s = GalriTraCommon.getGalriTraInfo().LikesHallDynamic(GalriTraCommon.getUserId(context), dId, status);
                if (s != null) {
                    return s;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            if (StringHelper.isNullOrEmpty(s)) {
                onFaild();
            } else {

                // A non-zero code is a rejection from the server. Its message, if any, is shown as
                // a toast, then the caller rolls back.
                OstateNomalEntity entity = new OstateNomalEntity(s);
                if (entity.code != 0) {
                    if (!StringHelper.isNullOrEmpty(entity.message)) {
                        StringsApp.getInstance().showToast(entity.message);
                    }
                    onFaild();
                } else {
                    onSuccess();
                }
            }

        }

        public abstract void onFaild();

        public abstract void onSuccess();
    }

    /**
     * Posts a comment or reply. Unlike ZanTask, success hands the parsed Trends back to the
     * caller.
     */
    private abstract class PingTask extends AsyncTask<Object, Object, String> {

        int dId;
        int repalyId;
        String content;


        public PingTask(int dynamicId, int repalyID, String content) {
            this.dId = dynamicId;
            this.repalyId = repalyID;
            this.content = content;
        }

        @Override
        protected String doInBackground(Object... params) {

            try {
                String jsonData = GalriTraCommon.getGalriTraInfo().SaveTalkingRepley(GalriTraCommon.getUserId(context), dId, repalyId, content);
                if (jsonData != null) {
                    return jsonData;
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            if (StringHelper.isNullOrEmpty(s)) {
                onFaild();
            } else {

                // entity.obj, passed to onSuccess, is the post's updated state that updataAllInfo
                // copies from.
                OstateEntity<Trends> entity = OstateEntity.getOstateEntity(s, new Trends());

                if (entity.code != 0) {
                    if (!StringHelper.isNullOrEmpty(entity.message)) {
                        StringsApp.getInstance().showToast(entity.message);
                    }
                    onFaild();
                } else {
                    onSuccess(entity.obj);
                }
            }

        }

        public abstract void onFaild();

        public abstract void onSuccess(Trends t);
    }


    /**
     * Finds the visible row showing the given post and rebinds only that row. List positions are
     * treated as data index plus two, so list positions 0 and 1 are never matched. For example,
     * with first visible position 5, child 0 holds data item 3. Only the first match is redrawn.
     */
    private void updateSingleRow(int dynamicID){
        if (listView != null) {
            int start = listView.getFirstVisiblePosition();
            int j = listView.getLastVisiblePosition();
            for (int i = start; i <= j; i++) {
                if (i>1 &&  dynamicID == getItem(i-2).getDynamicID()) {
                    View view = listView.getChildAt(i - start);
                    // Set just before getView so that convert, which reads and clears it, takes
                    // the single-row path.
                    isUpdateSing = true;
                    getView(i-2, view, listView);
                    return;
                }
            }
        }
    }

    /**
     * Copies only the like and comment fields from the server's Trends; author, text and images in
     * datas stay as they are.
     */
    private void updataAllInfo(Trends t, int position) {
        datas.get(position).setLikesCount(t.getLikesCount());
        datas.get(position).setLikesInfoList(t.getLikesInfoList());
        datas.get(position).setTalkingCount(t.getTalkingCount());
        datas.get(position).setTalkInfoList(t.getTalkInfoList());
        updateSingleRow(datas.get(position).getDynamicID());
    }

    //显示更多评论事件
    private class SetMoreClickListener implements View.OnClickListener {

        private ViewHolder holder;
        private int position;

        public SetMoreClickListener(ViewHolder holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Hides the link itself and marks the post open, so later binds show every comment and
            // keep the link hidden. Then it redraws the comments.
            v.setVisibility(View.GONE);
            datas.get(position).setIsOpen(true);
            updataTalkViews(holder, position);
        }
    }

    /**
     * Shows up to three comments while collapsed, or all of them when the post is open or has
     * fewer than three. Child views are reused, added or hidden, so the layout keeps the largest
     * count it has held. For example, 3 children and a post with 1 comment reuse child 0 and hide
     * 1 and 2, while 2 children and 5 collapsed comments reuse two and inflate one.
     */
    private void updataTalkViews(ViewHolder holder, int position) {
        Trends trends = datas.get(position);
        LinearLayout talkLayout = (LinearLayout) holder.findViewById(R.id.trends_item_talk_layout);
        int existTalkCount = talkLayout.getChildCount();
        int maxCount = trends.isOpen() || trends.getTalkInfoList().size() < 3 ? trends.getTalkInfoList().size() : 3;

        for (int i = 0; i < existTalkCount || i < maxCount; i++) {
            if (i < existTalkCount && i < maxCount) {
                talkLayout.getChildAt(i).setVisibility(View.VISIBLE);
                bindTalkView(talkLayout.getChildAt(i), trends.getTalkInfoList().get(i), i, position);
            } else if (i < maxCount) {
                View talkItem = View.inflate(context, R.layout.trends_item_list_item, null);
                talkLayout.addView(talkItem);
                bindTalkView(talkItem, trends.getTalkInfoList().get(i), i, position);
            } else {
                talkLayout.getChildAt(i).setVisibility(View.GONE);
            }
        }

    }


    //绑定评论及发布新的评论事件
    public void bindTalkView(View view, Object item, int position, int pos) {

        // position is the comment's index in the talk list, and pos is the post's index in datas.
        // Without a reply user name, the text is "[user.name,id]:" then the content; with one,
        // both users go into the trends_repay format.
        final Trends.TalkInfoListEntity en = (Trends.TalkInfoListEntity) item;

        String str = "";
        str += "[user." + en.getUserName() + "," + en.getUserID() + "]:";

        if (!StringHelper.isNullOrEmpty(en.getReplyUserName())) {

            String u1 = "[user." + en.getUserName() + "," + en.getUserID() + "]";
            String u2 = "[user." + en.getReplyUserName() + "," + en.getReplyUserID() + "]";
            str = String.format(context.getString(R.string.trends_repay), u1, u2);
        }
        TextView tv = (TextView) view.findViewById(R.id.trends_item_list_text);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(EmojiUtil.getExpressionString(context, str));
        ssb.append(EmojiUtil.getExpressionString(context, en.getContent()));


        tv.setText(ssb);
        tv.setMovementMethod(LinkMovementClick.getInstance());

        // Tapping a comment opens a reply dialog whose hint names the comment's author, read from
        // datas at tap time.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Trends trends = datas.get(pos);
                final InputMsgDialog dialog = new InputMsgDialog(context);
                String u2 = trends.getTalkInfoList().get(position).getUserName();
                dialog.setHint(String.format(context.getString(R.string.trends_repay), "", u2));
                dialog.setOnSendClickListener(new InputMsgDialog.OnSendClick() {
                    @Override
                    public void onClick(String s) {
                        dialog.dismiss();
                        // The reply carries the user ID of the replied comment's author as its
                        // reply ID.
                        new PingTask(trends.getDynamicID(), en.getUserID(), s) {
                            private Trends.TalkInfoListEntity en_ = new Trends.TalkInfoListEntity();

                            @Override
                            public void onSuccess(Trends t) {
                                updataAllInfo(t, pos);
                            }

                            @Override
                            protected void onPreExecute() {
                                // The reply added locally records both users, so bindTalkView
                                // shows it in reply form before the server answers.
                                en_.setUserID(Integer.valueOf(GalriTraCommon.getUserId(context)));
                                en_.setUserName(GalriTraCommon.getLoginResult(context).getShowName());
                                en_.setReplyUserName(en.getUserName());
                                en_.setContent(s);
                                en_.setReplyUserID(en.getUserID());
                                datas.get(pos).getTalkInfoList().add(en_);
                                // The count comes from trends, the object taken from datas when
                                // the comment was tapped.
                                datas.get(pos).setTalkingCount(trends.getTalkingCount() + 1);
                                updateSingleRow(datas.get(pos).getDynamicID());
                            }

                            @Override
                            public void onFaild() {
                                datas.get(pos).getTalkInfoList().remove(en_);
                                datas.get(pos).setTalkingCount(trends.getTalkingCount() - 1);
                                updateSingleRow(datas.get(pos).getDynamicID());
                            }
                        }.execute();
                    }
                });
                dialog.show();
            }
        });
    }


}
