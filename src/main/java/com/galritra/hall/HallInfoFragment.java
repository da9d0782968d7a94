/*
 * Shows a hall's address, opening date, positive-feedback percentage and three rating scores, and
 * starts navigation to the hall. The Hall object arrives serialized in the arguments and is read
 * in onCreate. initVoid then fills the views found in initView from it. getScore looks up each
 * rating by its localized title and feeds both a progress bar and a one-decimal label. Tapping the
 * navigation text calls navigate, which tries installed map apps in a fixed order through
 * isAvailable and otherwise opens a web map page.
 */
package com.galritra.hall;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.entity.home.Hall;
import com.galritra.fragment.basefragment.GalritraBaseFragment;

import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class HallInfoFragment extends GalritraBaseFragment {

    private Hall hall;

    private TextView tv_shop_address;
    private TextView tv_start_navigation_to_shop;
    private ProgressBar pb_description_conformity;
    private ProgressBar pb_service_attitude;
    private ProgressBar pb_logistics_service;
    private TextView tv_description_conformity;
    private TextView tv_service_attitude;
    private TextView tv_logistics_service;
    private TextView tv_date_of_shop_setting_up;
    private TextView tv_positive_proportion;

    public HallInfoFragment() {
        // Required empty public constructor
    }

    /**
     * Hall must be Serializable. Storing it in the arguments lets it survive the fragment being
     * recreated.
     */
    public static HallInfoFragment newInstance(Hall hall) {
        HallInfoFragment fragment = new HallInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable("hall", hall);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // initVoid reads hall without a null check, so the fragment relies on being created
            // through newInstance.
            hall = (Hall) getArguments().getSerializable("hall");
        }
    }

    @Override
    protected void initView(View layoutView) {
        tv_shop_address = (TextView) layoutView.findViewById(R.id.tv_shop_address);
        tv_start_navigation_to_shop = (TextView) layoutView.findViewById(R.id.tv_start_navigation_to_shop);
        tv_positive_proportion = (TextView) layoutView.findViewById(R.id.tv_positive_proportion);
        pb_description_conformity = (ProgressBar) layoutView.findViewById(R.id.pb_description_conformity);
        pb_service_attitude = (ProgressBar) layoutView.findViewById(R.id.pb_service_attitude);
        pb_logistics_service = (ProgressBar) layoutView.findViewById(R.id.pb_logistics_service);
        tv_description_conformity = (TextView) layoutView.findViewById(R.id.tv_description_conformity);
        tv_service_attitude = (TextView) layoutView.findViewById(R.id.tv_service_attitude);
        tv_logistics_service = (TextView) layoutView.findViewById(R.id.tv_logistics_service);
        tv_date_of_shop_setting_up = (TextView) layoutView.findViewById(R.id.tv_date_of_shop_setting_up);
    }

    @Override
    protected int mainLayout() {
        return R.layout.fragment_hall_info;
    }

    @Override
    protected void initVoid() {
        tv_shop_address.setText(hall.hallAddress);

        // The percent format multiplies by 100, and the default percent instance keeps no fraction
        // digits. So "0.953" shows as 95% and "1" as 100%. A null or empty string shows 0%, and a
        // non-numeric string makes Float.parseFloat throw NumberFormatException.
        NumberFormat nf = NumberFormat.getPercentInstance();
        nf.setMaximumIntegerDigits(3);//小数点前保留几位
        nf.setMinimumFractionDigits(0);//小数点后保留几位
        tv_positive_proportion.setText(
                nf.format(TextUtils.isEmpty(hall.positiveProportion) ? 0f : Float.parseFloat(hall.positiveProportion)));

        // Scores are multiplied by 20 and then truncated. With the bar's default maximum of 100, a
        // score of 4.5 becomes 90 and 4.57 becomes 91.
        pb_description_conformity.setProgress((int) (getScore(hall.ratings, getString(R.string.description_conformity))
                * 20));
        pb_service_attitude.setProgress((int) (getScore(hall.ratings, getString(R.string.service_attitude))
                * 20));
        pb_logistics_service.setProgress((int) (getScore(hall.ratings, getString(R.string.logistics_service))
                * 20));
        // The same scores are shown as text with one decimal, so 4.5 shows "4.5". A rating title
        // that is not found gives 0 and shows "0.0".
        tv_description_conformity.setText(new DecimalFormat("0.0").format(
                getScore(hall.ratings, getString(R.string.description_conformity))));
        tv_service_attitude.setText(new DecimalFormat("0.0").format(
                getScore(hall.ratings, getString(R.string.service_attitude))));
        tv_logistics_service.setText(new DecimalFormat("0.0").format(
                getScore(hall.ratings, getString(R.string.logistics_service))));
        tv_date_of_shop_setting_up.setText(hall.createTime);
        tv_start_navigation_to_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigate(v.getContext());
            }
        });
    }

    /**
     * Checks four map apps by package name, in order, and opens the first one installed. Each gets
     * the hall's latitude and longitude, and most also get its name. If none is installed, a web
     * map URL with the coordinates is opened in a browser. For the first two apps the Intent is
     * parsed from a URI string, and a parse failure only prints the stack trace, so nothing opens.
     */
    private void navigate(Context context) {
        if (isAvailable(context, "com.autonavi.minimap")) {
            try {
                Intent intent = Intent.getIntent("androidamap://navi?sourceApplication=GalriTra" + "&lat=" + hall.latitude
                        + "&lon=" + hall.longitude + "&dev=0" + "&style=2");
                context.startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else if (isAvailable(context, "com.baidu.BaiduMap")) {
            try {
                Intent intent = Intent.getIntent("intent://map/direction?" + "destination=latlng:" + hall.latitude + ","
                        + hall.longitude + "|name:" + hall.name
                        +  "&mode=driving"    + "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                context.startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else if (isAvailable(context, "com.google.android.apps.maps")) {
            Uri gmmIntentUri = Uri.parse("google.navigation:q=" + hall.latitude + "," + hall.longitude
                    + ",+ " + hall.name);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            context.startActivity(mapIntent);
        } else if (isAvailable(context, "com.mapbar.android.mapbarmap")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String urlParam = "geo:" + hall.latitude + "," + hall.longitude + "," + hall.name;
            Uri uri = Uri.parse(urlParam);
            intent.setData(uri);
            // This targets one explicit activity class inside that app, not just the package.
            intent.setClassName("com.mapbar.android.mapbarmap",
                    "com.mapbar.android.mapbarmap.FilterServiceActivity");
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://m.amap.com/?q="+ hall.latitude + "," + hall.longitude));
            context.startActivity(intent);
        }
    }

    /**
     * 判断指定包名的应用是否已安装
     */
    public static boolean isAvailable(Context context, String packageName) {
        // Lists every installed package and collects its name, then checks membership. A null
        // package list makes the check return false. navigate may call this up to four times per
        // tap.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pInfo = packageManager.getInstalledPackages(0);
        List<String> packageNames = new ArrayList<>();
        if (pInfo != null) {
            for (int i = 0; i < pInfo.size(); i++) {
                String pn = pInfo.get(i).packageName;
                packageNames.add(pn);
            }
        }
        return packageNames.contains(packageName);
    }

    /**
     * Returns the score of the first rating whose title equals the given localized string, or 0
     * when none matches. A match therefore needs the titles in hall.ratings to equal the current
     * locale's strings, and ratings must not be null.
     */
    private float getScore(List<Hall.Rating> ratings, String title) {
        float score = 0f;
        for (Hall.Rating rating: ratings) {
            if (rating.title.equals(title)) {
                score = rating.score;
                break;
            }
        }
        return score;
    }

}
