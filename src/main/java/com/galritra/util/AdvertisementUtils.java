/*
 * Turns an advertisement link into a screen to open. Text containing an http or https marker opens
 * an in-app web page. Any other text is parsed as a URL query: its Type parameter picks the
 * activity, and its Id parameter fills the intent extras. For two of the list types, setTextValue
 * also pulls a display name by position from the raw text. Nothing starts when the text is empty
 * or no branch matches.
 */
package com.galritra.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galritra.activity.NewSendInfoActivity;
import com.galritra.activity.cominfo.CompInfoActivity;
import com.galritra.activity.exhibition.TrendsActivity;
import com.galritra.activity.oconnect.ShowOconnectListMain;
import com.galritra.activity.oconnect.ShowOconnectMain;
import com.galritra.activity.specimen.center.SpecimenCenterListActivity;
import com.galritra.activity.specimen.center.SpecimenDetailActivity;
import com.galritra.activity.web.ShowByGetUrlAndNameActivity;
import com.galritra.constant.AdvertisementType;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class AdvertisementUtils {
    //广告点击
    public static void advertisementClick(Context context,String url){
        // Null or empty input returns without any effect.
        if(!TextUtils.isEmpty(url)){
        Intent it=new Intent();
        // Any string containing "http:" or "https:" opens the web page as it is; everything else is
        // read as a Type/Id query.
        if (url.contains("http:") || url.contains("https:")) {
            it.setClass(context, ShowByGetUrlAndNameActivity.class);
            it.putExtra("url", url);
        } else {
            // A scheme is prefixed so OkHttp can parse the bare text and its query. If the text
            // still does not form a valid URL, the builder throws and the exception leaves this
            // method.
            String uri = "http://" + url;
            Request request = new Request.Builder()
                    .url(uri)
                    .build();
            HttpUrl httpUrl = request.url();
            // queryParameter returns the first value with that exact name, or null when it is
            // absent. The Type value is then compared case-sensitively.
            String type = httpUrl.queryParameter("Type");
            if (type == null) {
                // 没有 Type 参数，不跳转
            } else if (type.equals(AdvertisementType.TRENDS.getValue())) {
                it.setClass(context, TrendsActivity.class);
                it.putExtra("id", httpUrl.queryParameter("Id"));
            } else if (type.equals(AdvertisementType.EXPERIENCELIST.getValue())) { //体验馆列表
                it.setClass(context, ShowOconnectMain.class);
                it.putExtra("hallID", httpUrl.queryParameter("Id"));
                it.putExtra("Type", "Experience pavilion");
                // The name is the third &-separated piece of the raw text, not a named parameter,
                // so it depends on parameter order. For example, "x?Type=t&Id=5&name=Fair" yields
                // "Fair".
                it.putExtra("name", setTextValue(url, 2));
            } else if (type.equals(AdvertisementType.INDUSTRIALLIST.getValue())) //产业带列表
            {
                it.setClass(context, ShowOconnectMain.class);
                it.putExtra("hallID", httpUrl.queryParameter("Id"));
                it.putExtra("Type", "belt");
                it.putExtra("name", setTextValue(url,2));
            } else if (type.equals(AdvertisementType.SPECIMENDETIAL.getValue())) //样品详情
            {
                it.setClass(context, SpecimenDetailActivity.class);
                it.putExtra("SampleId", httpUrl.queryParameter("Id"));
            } else if (type.equals(AdvertisementType.SPECIMENCENTER.getValue())) //样品中心
            {
                it.setClass(context, SpecimenCenterListActivity.class);
            } else if (type.equals(AdvertisementType.COMPINFO.getValue())) {
                it.setClass(context, CompInfoActivity.class);
                it.putExtra("userid", httpUrl.queryParameter("Id"));
            } else if (type.equals(AdvertisementType.PUBLISH.getValue())) {
               it.setClass(context, NewSendInfoActivity.class);
            } else if (type.equals(AdvertisementType.EXPERIENCE_LIST.getValue())) {
                it.setClass(context, ShowOconnectListMain.class);
                it.putExtra("Type", "Experience pavilion");
            } else if (type.equals(AdvertisementType.INDUSTRIAl_LIST.getValue())) {
                it.putExtra("Type", "belt");
                it.setClass(context, ShowOconnectListMain.class);
            }
        }
            // Only the web branch or a matching Type branch sets a component, so a missing or
            // unknown Type starts nothing.
            if(it.getComponent()!=null){
                context.startActivity(it);
            }
        }
    }
    /**
     * 取出以 & 分隔的第 pos 个参数的值（全角等号按半角处理）
     */
    private static String setTextValue(String extras, int pos) {
        // Returns "" when there is no & or fewer than pos+1 pieces.
        String newText = "";
        String[] params;
        if (extras.contains("&")) {
            // Full-width equals signs become ASCII so the key/value split below still finds its
            // boundary.
            if (extras.contains("＝")) {
                extras = extras.replace("＝", "=");
            }
            params = extras.split("&");
            if (params.length > pos) {
                // Keeps everything after the first "=". A piece with no "=" gives indexOf -1, so
                // the whole piece is returned.
                newText = params[pos].substring(params[pos].indexOf("=") + 1, params[pos].length());
            }
        }
        return newText;
    }
}
