/*
 * Binds each TrendsMe notice into a trends_me_item row for BaseQuickAdapter. The avatar opens
 * either the viewer's own profile or the other user's page. The name line is built from
 * [user.name,id] tokens passed through EmojiUtil.getExpressionString. The type and picOrText
 * values choose which of the like mark, reply text, quoted text or quoted image show, and tapping
 * the row opens TrendsDetailActivity for the item's dynamic id.
 */
package com.galritra.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.activity.O2OProfileActivity;
import com.galritra.activity.cominfo.CompInfoActivity;
import com.galritra.activity.exhibition.TrendsDetailActivity;
import com.galritra.adapter.baserecycler.BaseQuickAdapter;
import com.galritra.adapter.baserecycler.BaseViewHolder;
import com.galritra.entity.TrendsMe;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.util.StringHelper;

import java.util.List;

public class TrendsMeAdapter extends BaseQuickAdapter<TrendsMe> {
    private Context context;

    public TrendsMeAdapter(List<TrendsMe> data,Context context) {
        super(R.layout.trends_me_item, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, final TrendsMe item) {

        ImageView headImg = helper.getView(R.id.trends_me_item_head);
        ImageLoader.getInstance().displayImage(item.getFaceimg(), headImg, ImageOptionsBuilder.getInstance().getUserOptions());
        View.OnClickListener headListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The logged-in id and the item's user id are compared as strings. A match, e.g.
                // both "42", opens O2OProfileActivity; otherwise CompInfoActivity receives the id
                // under "userid". A null logged-in id always goes to CompInfoActivity.
                if(GalriTraCommon.getUserId(context) != null &&  GalriTraCommon.getUserId(context).equals(String.valueOf(item.getUserID()))){
                    Intent intent = new Intent(context, O2OProfileActivity.class);
                    context.startActivity(intent);
                }else {
                    Intent intent = new Intent(context, CompInfoActivity.class);
                    intent.putExtra("userid", String.valueOf(item.getUserID()));
                    context.startActivity(intent);
                }
            }
        };
        headImg.setOnClickListener(headListener);

        helper.setText(R.id.trends_me_item_time,item.getCreatTime());

        TextView textName= helper.getView(R.id.trends_me_item_name);
        switch (item.getType()){
            // Type 0 is a like: only the user token is shown, the like mark is made visible and
            // the reply text is hidden.
            case 0:
                String str1 = "";
                str1 += "[user."+item.getUserName()+","+item.getUserID()+"]";
                SpannableStringBuilder    sb = new SpannableStringBuilder();
                sb.append(EmojiUtil.getExpressionString(context,str1));
                textName.setText(sb);

                helper.setVisible(R.id.trends_me_item_zan,true).setVisible(R.id.trends_me_item_content,false);
                break;
            // Type 1 is a reply: the name line and the reply content show instead of the like
            // mark. Any other type sets neither view.
            case 1:
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                String str;
                // With a reply target, trends_repay is filled with two tokens, e.g. user A
                // replying to B. A reply to one's own name uses the plain name as the second part.
                // Without a target, the line is the user token followed by a colon.
                if (!StringHelper.isNullOrEmpty(item.getReplyUserName())) {
                    String u1 = "[user." + item.getUserName() + "," + item.getUserID() + "]";
                    String u2 = "";
                    if (item.getUserName().equals(item.getReplyUserName())) {
                        u2 = item.getReplyUserName();
                    } else {
                        u2 = "[user." + item.getReplyUserName() + "," + item.getReplyUserID() + "]";
                    }
                    str = String.format(context.getString(R.string.trends_repay), u1, u2);
                } else {
                    str = "[user." + item.getUserName() + "," + item.getUserID() + "]:";
                }
                ssb.append(EmojiUtil.getExpressionString(context, str));
                textName.setText(ssb);
                helper.setVisible(R.id.trends_me_item_zan,false).setVisible(R.id.trends_me_item_content,true)
                        .setText(R.id.trends_me_item_content, EmojiUtil.getExpressionString(context,item.getReplyContent()));
                break;
        }

        // getConent holds either the quoted text (0) or an image URL (1), and the unused view is
        // hidden.
        switch (item.getPicOrText()){
            case 0:
                helper.setVisible(R.id.trends_me_item_img,false).setVisible(R.id.trends_me_item_text,true)
                        .setText(R.id.trends_me_item_text, EmojiUtil.getExpressionString(context,item.getConent()));
                break;
            case 1:
                helper.setVisible(R.id.trends_me_item_img,true).setVisible(R.id.trends_me_item_text,false);
                ImageView img = helper.getView(R.id.trends_me_item_img);
                ImageLoader.getInstance().displayImage(item.getConent(), img, ImageOptionsBuilder.getInstance().getOconnectOptions());
                break;
        }
        // The whole row opens the detail page, with the dynamic id passed as a string under "did".
        helper.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, TrendsDetailActivity.class);
                intent.putExtra("did",""+item.getDynamicID());
                context.startActivity(intent);
            }
        });
    }
}
