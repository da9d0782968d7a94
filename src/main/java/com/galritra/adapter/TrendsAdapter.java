/*
 * Binds each Trends post to a trends_item row: author, text, country flag, time, images, likes,
 * comments, and the reply and delete controls. Like, comment and delete actions go to the server
 * through RestAPI, and their results are handled on the main thread. convert runs on every bind
 * and calls setNoNotifyData for the parts that depend only on the post, unless updateSingleRow has
 * set isUpdateSing to ask for a lighter refresh. Likes are applied to the post object before the
 * request and rolled back on failure, while comments are added only after the server succeeds. On
 * the detail screen each successful change is also written back as the activity result carrying
 * the updated post.
 */
package com.galritra.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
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
import com.galritra.activity.exhibition.TrendsDetailActivity;
import com.galritra.adapter.baserecycler.BaseQuickAdapter;
import com.galritra.adapter.baserecycler.BaseViewHolder;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.TrendHall;
import com.galritra.entity.Trends;
import com.galritra.entity.home.ResponseData;
import com.galritra.fragment.osellmain.TrendFragment;
import com.galritra.global.GalriTraCommon;
import com.galritra.hall.HallDetailActivity;
import com.galritra.net.RestAPI;
import com.galritra.util.AlertDialogUtil;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.util.StringHelper;
import com.galritra.widget.InputMsgDialog;
import com.galritra.widget.LinkMovementClick;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Rows are data items placed after getHeaderViewsCount() header rows, so every notify call in this
 * adapter adds that offset to a data index.
 */
public class TrendsAdapter extends BaseQuickAdapter<Trends> {


    /**
     * Used only to start the detail screen for a result; while it is null, tapping a row in the
     * list does nothing.
     */
    private TrendFragment fragment;
    /**
     * Set by updateSingleRow and cleared by the next convert call, whichever row that call binds,
     * so only that one bind skips setNoNotifyData.
     */
    private boolean isUpdateSing = false;
    private Context context;
    private LinearLayout.LayoutParams params;
    /**
     * updateSingleRow does nothing while this is null.
     */
    private ListView listView;


    public TrendsAdapter(List<Trends> data, Context context) {
        super(R.layout.trends_item, data);
        this.context = context;
        // dp values are scaled by screen density through dip2px; at density 3.0 the params come
        // out as 90 by 60 pixels.
        int widthItem = dip2px(context, 30);
        params = new LinearLayout.LayoutParams(widthItem, dip2px(context, 20));
    }

    @Override
    protected void convert(BaseViewHolder helper, final Trends trends) {
        // Data index of this row: layout position minus header rows. Click handlers capture it at
        // bind time, so remove() redraws the rows below a removed one.
        final int pos = helper.getLayoutPosition() - getHeaderViewsCount();
        // A single-row refresh skips the author, text, image and listener setup. The flag is
        // cleared right after, so later binds do the full work.
        if (!isUpdateSing) {
            setNoNotifyData(helper, trends);
        }
        isUpdateSing = false;
        helper.setText(R.id.trends_item_zan, trends.getLikesCount() + "");
        helper.setText(R.id.trends_item_ping, trends.getTalkingCount() + "");
        // Each liker becomes "[user.name,id]" followed by a comma, and the trailing comma is cut
        // below. For likers A (id 7) and B (id 9) this gives "[user.A,7],[user.B,9]". The heart
        // icon shows only when there is at least one liker.
        String names = "";
        for (Trends.LikesInfoListEntity en : trends.getLikesInfoList()) {
            names += "["+"user." + en.getUserName() + "," + en.getUserID() + "]" + ",";
        }
        if (names.length() > 0) {
            names = names.substring(0, names.length() - 1);
            helper.setVisible(R.id.trends_item_zan_icon, true);
        }else{
            helper.setVisible(R.id.trends_item_zan_icon, false);
        }
        TextView textZanNames = (TextView) helper.getView(R.id.trends_item_zan_names);
        textZanNames.setText(EmojiUtil.getExpressionString(context, names));
        textZanNames.setMovementMethod(LinkMovementClick.getInstance());

        // Marks the post as liked when the current user's ID is among the likers. Integer.valueOf
        // parses the stored ID string, so that string must hold a decimal integer.
        boolean isZan = false;
        for (Trends.LikesInfoListEntity en : trends.getLikesInfoList()) {
            if (en.getUserID() == Integer.valueOf(GalriTraCommon.getUserId(context))) {
                isZan = true;
            }
        }
        ImageView zanImg = (ImageView) helper.getView(R.id.trends_item_zan_img);
        if (isZan) {
            zanImg.setImageResource(R.drawable.icon_zan_red);
        } else {
            zanImg.setImageResource(R.drawable.icon_zan);
        }
        final boolean finalIsZan = isZan;
        zanImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is checked again at click time because finalIsZan was fixed at bind
                // time and the list may have changed since. Only adding a like is handled; tapping
                // a post that is already liked does nothing.
                boolean isExixt = false;
                for (Trends.LikesInfoListEntity en : trends.getLikesInfoList()) {
                    if (en.getUserID() == Integer.valueOf(GalriTraCommon.getUserId(context))) {
                        isExixt = true;
                    }
                }
                if (!finalIsZan && !isExixt) {
                    // Optimistic update: the entry and the count change before the request is sent
                    // with status 1. onFaild removes this same entry object, lowers the count and
                    // redraws the row.
                    final Trends.LikesInfoListEntity en = new Trends.LikesInfoListEntity();
                    zanImg.setImageResource(R.drawable.icon_zan_red);
                    en.setUserID(Integer.valueOf(GalriTraCommon.getUserId(context)));
                    en.setUserName(GalriTraCommon.getLoginResult(context).getShowName());
                    trends.getLikesInfoList().add(en);
                    trends.setLikesCount(trends.getLikesCount() + 1);
                    updateSingleRow(trends.getDynamicID());
                    new ZanTask(trends.getDynamicID(), 1) {
                        @Override
                        public void onSuccess() {
                            // The row index is looked up again with indexOf at callback time,
                            // because rows may have shifted while the request ran.
                            notifyItemChanged(getData().indexOf(trends) + getHeaderViewsCount());
                            if (mContext instanceof TrendsDetailActivity) {
                                Intent intent = new Intent();
                                intent.putExtra("trends", trends);
                                ((TrendsDetailActivity) mContext).setResult(Activity.RESULT_OK, intent);

                            }
                        }

                        @Override
                        public void onFaild() {
                            trends.getLikesInfoList().remove(en);
                            trends.setLikesCount(trends.getLikesCount() - 1);
                            notifyItemChanged(getData().indexOf(trends) + getHeaderViewsCount());
                        }
                    }.execute();
                }
            }
        });

        TextView textMore = (TextView) helper.getView(R.id.trends_item_more);
        // The more link shows only when a post has more than 3 comments, is not expanded and is
        // not in detail mode. Its label is formatted with the total count, for example 7.
        textMore.setVisibility(trends.getTalkInfoList().size() > 3 && !trends.isOpen() && !trends.isDetail ? View.VISIBLE : View.GONE);
        textMore.setText(String.format(context.getString(R.string.trends_more), trends.getTalkInfoList().size()));
        updataTalkViews(helper, pos);
        helper.getView(R.id.trends_item_cover).setVisibility(View.GONE);
        // The cover stays hidden and carries the post ID as its tag.
        helper.getView(R.id.trends_item_cover).setTag(trends.getDynamicID());
        if (!trends.isDetail) {
            // Only list rows open the detail screen. Request code 1753 goes through the fragment
            // so that the fragment receives the result.
            helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, TrendsDetailActivity.class);
                    intent.putExtra("did", trends.getDynamicID() + "");
                    if (fragment != null) {
                        fragment.startActivityForResult(intent, 1753);
                    }
                }
            });
        }
        // The delete control appears only on the current user's own posts, by comparing the stored
        // ID string with the author ID turned into a string.
        if (GalriTraCommon.getUserId(context).equals(trends.getUserID() + "")) {
            helper.setVisible(R.id.trends_item_del, true);
            helper.getView(R.id.trends_item_del).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new DeleteTask(trends.getDynamicID()) {
                        @Override
                        public void onSuccess() {
                            // On the detail screen a delete ends that screen with result code 1
                            // and the deleted post. In a list it removes this row.
                            if (mContext instanceof TrendsDetailActivity) {
                                Intent intent = new Intent();
                                intent.putExtra("trends", trends);
                                ((TrendsDetailActivity) mContext).setResult(1, intent);
                                ((TrendsDetailActivity) mContext).finish();
                            } else {
                                remove(pos);
                            }
                        }

                        @Override
                        public void onFaild() {

                        }
                    }.execute();
                }
            });
        } else {
            helper.setVisible(R.id.trends_item_del, false);
        }

    }


    @Override
    public void remove(int position) {
        super.remove(position);
        // After a removal, rows from the removed index to the end are rebound so that the pos
        // values they capture match the new indices. With 5 posts and index 1 removed, the data
        // holds 4, so 3 rows are rebound starting at 1 plus the header count.
        notifyItemRangeChanged(position + getHeaderViewsCount(), getData().size() - position);
    }

    /**
     * Binds the parts that come only from the post itself and attaches their click handlers;
     * convert skips this while isUpdateSing is set.
     */
    public void setNoNotifyData(final BaseViewHolder helper, final Trends trends) {
        final int pos = helper.getLayoutPosition() - getHeaderViewsCount();
        ImageView headImg = (ImageView) helper.getView(R.id.trends_item_head);
        ImageLoader.getInstance().displayImage(trends.getFaceImg(), headImg, ImageOptionsBuilder.getInstance().getUserOptions());
        helper.setText(R.id.trends_item_name, trends.getUserName());
        View.OnClickListener headListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping your own avatar or name opens your profile. For anyone else it opens a
                // chat keyed by the post's findUid, not its userID.
                if (GalriTraCommon.getUserId(context) != null && GalriTraCommon.getUserId(context).equals(String.valueOf(trends.getUserID()))) {
                    Intent profileIntent = new Intent(context, O2OProfileActivity.class);
                    context.startActivity(profileIntent);
                } else {
                    GalritraCenter.getInstance().helper.toChatWith(trends.getFindUid() + "", context);
                }
            }
        };
        headImg.setOnClickListener(headListener);
        helper.getView(R.id.trends_item_name).setOnClickListener(headListener);
        helper.setText(R.id.trends_item_text, EmojiUtil.getExpressionString(context, trends.getDynamicContent()));
        helper.getView(R.id.trends_item_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isHead is false here, so the hall ID returned by the server is kept when
                // choosing where to go.
                toHall(trends.getUserID() + "",trends.getFindUid() + "" ,context, false);
            }
        });
        // The flag drawable is looked up from the post's country code.
        int flagId = GalritraCenter.getInstance().helper.getImage(trends.getCountryCode(), context);
        ((ImageView) helper.getView(R.id.trends_item_flag)).setImageResource(flagId);

        // CreateTime is read as epoch milliseconds. A post from 22:15 yesterday shows month, day
        // and 22:15, and one from 09:30 today shows only 09:30. If parsing fails, the trace is
        // printed and the time text is left empty.
        Long time0 = getDayBegin();
        String st = "";
        try {
            SimpleDateFormat sdf;
            Date date = new Date(Long.valueOf(trends.getCreateTime()));
            if (time0 > Long.valueOf(trends.getCreateTime())) {

                sdf = new SimpleDateFormat("MM-dd HH:mm");
                st = sdf.format(date);
            } else {
                sdf = new SimpleDateFormat("HH:mm");
                st = sdf.format(date);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        helper.setText(R.id.trends_item_time, st);
        ImageView imageView = (ImageView) helper.getView(R.id.trends_item_img);
        GridView gridView = (GridView) helper.getView(R.id.trends_item_grid);
        View imgLayout = helper.getView(R.id.trends_item_zan_img_layout);
        // DynamicImg holds comma-separated image URLs, and null or empty gives no images. Several
        // images go into the grid: more than 4 use 3 columns (5 images give 3 columns), and 2 to 4
        // use 2 columns. Exactly one image uses the single image view, and none hides both views.
        String[] imgs = new String[]{};
        if (!StringHelper.isNullOrEmpty(trends.getDynamicImg())) {
            imgs = trends.getDynamicImg().split(",");
        }
        if (imgs.length > 1) {
            gridView.setNumColumns(imgs.length > 4 ? 3 : 2);
            imgLayout.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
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
                    // Casts context to Activity, so the adapter must be built with an Activity for
                    // this tap to work.
                    GalritraCenter.getInstance().helper.toBrowseSmoothImageActivity((Activity) context, finalImgs[0], v);
                }
            });

        } else {
            gridView.setVisibility(View.GONE);
            imgLayout.setVisibility(View.GONE);
        }

        View hiView = helper.getView(R.id.trends_item_hi);
        hiView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The hi button opens a chat keyed by the post's findUid.
                GalritraCenter.getInstance().helper.toChatWith(String.valueOf(trends.getFindUid()), context);
            }
        });

        TextView textMore = (TextView) helper.getView(R.id.trends_item_more);
        // The listener keeps this holder and the data index from bind time.
        textMore.setOnClickListener(new SetMoreClickListener(helper, helper.getLayoutPosition() - getHeaderViewsCount()));

        View pingBtn = helper.getView(R.id.trends_item_ping_btn);
        pingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final InputMsgDialog dialog = new InputMsgDialog(context);
                dialog.setOnSendClickListener(new InputMsgDialog.OnSendClick() {

                    @Override
                    public void onClick(final String s) {
                        dialog.dismiss();
                        // Reply ID 0 sends a top-level comment. The local entry is built only once
                        // the server succeeds and is inserted at index 0, so the newest comment
                        // shows first.
                        new PingTask(trends.getDynamicID(), 0, s) {
                            // A new entry is created with each task, so each send has its own
                            // object for onFaild to remove.
                            private Trends.TalkInfoListEntity en = new Trends.TalkInfoListEntity();

                            @Override
                            public void onSuccess(Trends t) {
                                en.setUserID(Integer.valueOf(GalriTraCommon.getUserId(context)));
                                en.setUserName(GalriTraCommon.getLoginResult(context).getShowName());
                                en.setContent(s);


                                Trends td = trends;
                                td.getTalkInfoList().add(0, en);
                                td.setTalkingCount(trends.getTalkingCount() + 1);
                                notifyItemChanged(getData().indexOf(trends) + getHeaderViewsCount());
                                if (mContext instanceof TrendsDetailActivity) {
                                    Intent intent = new Intent();
                                    intent.putExtra("trends", trends);
                                    ((TrendsDetailActivity) mContext).setResult(Activity.RESULT_OK, intent);

                                }

                            }

                            @Override
                            public void onFaild() {
                                trends.getTalkInfoList().remove(en);
                                updateSingleRow(trends.getDynamicID());
                            }
                        }.execute();
                    }
                });
                dialog.show();
            }
        });
    }


    /**
     * Returns one millisecond after today's local midnight. A post stamped exactly at midnight
     * therefore counts as before today and shows its date.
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
     * Scans the list view's visible positions, skipping 0 and 1, for the post with this ID. On the
     * first match it sets isUpdateSing and notifies that row. Nothing happens if no visible row
     * matches.
     */
    private void updateSingleRow(int DynamicID) {
        if (listView != null) {
            int start = listView.getFirstVisiblePosition();
            int j = listView.getLastVisiblePosition();
            for (int i = start; i <= j; i++)
                if (i > 1 && DynamicID == getItem(i).getDynamicID()) {
                    listView.getChildAt(i - start);
                    isUpdateSing = true;
                    notifyItemChanged(getHeaderViewsCount() + i);
                    return;
                }
        }
    }


    private void updataTalkViews(BaseViewHolder helper, int position) {
        Trends trends = getData().get(position);
        LinearLayout talkLayout = (LinearLayout) helper.getView(R.id.trends_item_talk_layout);
        int existTalkCount = talkLayout.getChildCount();
        // Shows every comment when the post is expanded, in detail mode or has fewer than 3
        // comments, and otherwise shows 3. With 5 comments, not expanded, and 2 existing children,
        // indices 0 and 1 are reused and one row is inflated for index 2.
        int maxCount = trends.isOpen() || trends.isDetail || trends.getTalkInfoList().size() < 3 ? trends.getTalkInfoList().size() : 3;
        // Loops over the larger of the child count and the target. Existing children are reused,
        // missing ones are inflated and added, and extra ones are hidden rather than removed, so a
        // recycled row keeps its inflated views.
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

    /**
     * position is the comment's index in the post's talk list, and pos is the post's data index.
     */
    public void bindTalkView(View view, Object item, int position, int pos) {
        final Trends.TalkInfoListEntity en = (Trends.TalkInfoListEntity) item;
        String str = "";

        // The commenter prefix is "[user.name,id]:". When the comment replies to someone, it is
        // replaced by trends_repay formatted with both user markups, and no colon is added.
        str += "[user." + en.getUserName() + "," + en.getUserID() + "]" + ":";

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
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The post is fetched by pos at click time. The hint is trends_repay formatted
                // with an empty first argument and the name of the tapped comment's author.
                final Trends trends = getData().get(pos);
                final InputMsgDialog dialog = new InputMsgDialog(context);
                String u2 = trends.getTalkInfoList().get(position).getUserName();
                dialog.setHint(String.format(context.getString(R.string.trends_repay), "", u2));
                dialog.setOnSendClickListener(new InputMsgDialog.OnSendClick() {

                    @Override
                    public void onClick(final String s) {
                        dialog.dismiss();
                        // Passing the tapped comment's author ID as the reply ID records this as a
                        // reply to that user; the local entry stores the same name and ID.
                        new PingTask(trends.getDynamicID(), en.getUserID(), s) {
                            private Trends.TalkInfoListEntity en_ = new Trends.TalkInfoListEntity();

                            @Override
                            public void onSuccess(Trends t) {
                                en_.setUserID(Integer.valueOf(GalriTraCommon.getUserId(context)));
                                en_.setUserName(GalriTraCommon.getLoginResult(context).getShowName());
                                en_.setReplyUserName(en.getUserName());
                                en_.setContent(s);
                                en_.setReplyUserID(en.getUserID());
                                // The reply goes to the post captured at click time, and its
                                // row is looked up again at callback time.
                                trends.getTalkInfoList().add(0, en_);
                                trends.setTalkingCount(trends.getTalkingCount() + 1);
                                notifyItemChanged(getData().indexOf(trends) + getHeaderViewsCount());
                                if (mContext instanceof TrendsDetailActivity) {
                                    Intent intent = new Intent();
                                    intent.putExtra("trends", trends);
                                    ((TrendsDetailActivity) mContext).setResult(Activity.RESULT_OK, intent);

                                }
                            }

                            @Override
                            public void onFaild() {
                                trends.getTalkInfoList().remove(en_);
                                updateSingleRow(trends.getDynamicID());
                            }
                        }.execute();
                    }
                });
                dialog.show();
            }
        });
    }


    /**
     * Converts dp to pixels, rounding to the nearest pixel by adding 0.5 before truncating; 30 dp
     * at density 2.0 is 60.5, which becomes 60.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public void setFragment(TrendFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Expands the comment list of one post in place, using the holder and data index captured at
     * bind time.
     */
    private class SetMoreClickListener implements View.OnClickListener {

        private BaseViewHolder holder;
        private int position;

        public SetMoreClickListener(BaseViewHolder holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Hides the link, marks the post as expanded so later binds keep every comment, then
            // rebinds only the comment views of this holder.
            v.setVisibility(View.GONE);
            getData().get(position).setIsOpen(true);
            updataTalkViews(holder, position);
        }
    }

    /**
     * Sends a like change with the post ID, the current user ID and status as strings. Code 0
     * calls onSuccess. Any other code shows the server message as a toast and calls onFaild. A
     * thrown error calls onFaild with no toast.
     */
    private abstract class ZanTask {
        int dId;
        int status;

        public ZanTask(int Did, int Status) {
            dId = Did;
            status = Status;
        }

        protected void execute() {
            RestAPI.getInstance().galriTraService().LikeClikDynamic(dId + "", GalriTraCommon.getUserId(context), status + "").
                    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseData<Object>>() {
                @Override
                public void call(ResponseData<Object> objectResponseData) {
                    if (objectResponseData.state.code == 0) {
                        onSuccess();
                    } else {
                        StringsApp.getInstance().showToast(objectResponseData.state.message);
                        onFaild();
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    onFaild();
                }
            });
        }

        public abstract void onSuccess();

        public abstract void onFaild();
    }

    /**
     * Saves a comment or reply with the same success and failure handling as ZanTask. It hands the
     * response data to onSuccess, which both callers here ignore in favour of a locally built
     * entry.
     */
    private abstract class PingTask {
        int dId;
        int repalyId;
        String content;

        public PingTask(int Did, int repalyId, String Content) {
            dId = Did;
            this.repalyId = repalyId;
            content = Content;
        }

        protected void execute() {
            RestAPI.getInstance().galriTraService().SaveTalkingDynamic(dId + "", GalriTraCommon.getUserId(context), repalyId + "", content).
                    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseData<Trends>>() {
                @Override
                public void call(ResponseData<Trends> objectResponseData) {
                    if (objectResponseData.state.code == 0) {
                        onSuccess(objectResponseData.data);
                    } else {
                        StringsApp.getInstance().showToast(objectResponseData.state.message);
                        onFaild();
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    onFaild();
                }
            });
        }

        public abstract void onSuccess(Trends result);

        public abstract void onFaild();
    }


    /**
     * Deletes a post by ID for the current user, with the same success and failure handling as the
     * other tasks.
     */
    private abstract class DeleteTask {
        int dId;

        public DeleteTask(int Did) {
            dId = Did;
        }

        protected void execute() {
            RestAPI.getInstance().galriTraService().DeleteDynamic(dId + "", GalriTraCommon.getUserId(context)).
                    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseData<Object>>() {
                @Override
                public void call(ResponseData<Object> objectResponseData) {
                    if (objectResponseData.state.code == 0) {
                        onSuccess();
                    } else {
                        StringsApp.getInstance().showToast(objectResponseData.state.message);
                        onFaild();
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    onFaild();
                }
            });
        }

        public abstract void onSuccess();

        public abstract void onFaild();
    }





    /**
     * Asks the server for the hall of the given user, using the stored location and both user IDs.
     * It then opens a chat, offers to add a friend, or opens the hall screen.
     */
    public void toHall(final String userId, final String uid,  final Context context, final boolean isHead) {
        // Location is kept as strings under the "location" key; Double.parseDouble throws if they
        // are not numeric.
        Double longitude = Double.parseDouble(GalritraCenter.getInstance().sharedHelper.getString("location", "longitude"));
        Double latitude = Double.parseDouble(GalritraCenter.getInstance().sharedHelper.getString("location", "latitude"));
        RestAPI.getInstance().galriTraService()
                .GetHallIDByUserID(userId, longitude + "", latitude + "",  uid ,GalriTraCommon.getUid(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseData<TrendHall>>() {
                               @Override
                               public void call(ResponseData<TrendHall> longResponseData) {
                                   if (longResponseData.state.code == 0) {
                                       // When isHead is true, the hall ID is forced to 0, so the
                                       // result is always a chat or the add-friend dialog.
                                       if (isHead) {
                                           longResponseData.data.hallid = 0l;
                                       }

                                       if (longResponseData.data.hallid == 0 && longResponseData.data.isfrend) {
                                           //不存在展馆且是好友则进入聊天
                                           GalritraCenter.getInstance().helper.toChatWith(uid, context);
                                       } else if (longResponseData.data.hallid == 0) {
                                           //不存在展馆且不是好友则添加好友
                                           final AlertDialog dialog = new AlertDialog.Builder(context).create();
                                           dialog.show();
                                           // The dialog must be shown before setTowButAndNotitle
                                           // is called on it; confirming sends the friend request
                                           // by uid, and either button dismisses the dialog.
                                           AlertDialogUtil.setTowButAndNotitle(dialog, context.getString(R.string.hall_notice),
                                                   context.getString(R.string.submit),
                                                   context.getString(R.string.cancel), new View.OnClickListener() {
                                                       @Override
                                                       public void onClick(View v) {
                                                           GalritraCenter.getInstance().helper.addfriend(uid);//添加好友
                                                           dialog.dismiss();
                                                       }
                                                   }, new View.OnClickListener() {
                                                       @Override
                                                       public void onClick(View v) {
                                                           dialog.dismiss();
                                                       }
                                                   });
                                       } else {
                                           //存在展馆就进入展馆
                                           context.startActivity(new Intent(context, HallDetailActivity.class).putExtra("hall_id", longResponseData.data.hallid));
                                       }
                                   } else {
                                       // A non-zero code shows the server message as a toast,
                                       // while a thrown error below is ignored with no feedback.
                                       StringsApp.getInstance().showToast(longResponseData.state.message);
                                   }
                               }

                           }, new Action1<Throwable>() {
                               @Override
                               public void call(Throwable throwable) {
                               }
                           }
                );

    }
}
