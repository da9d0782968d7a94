/*
 * Shared base for the company-detail pages. The host passes in the company info and the category
 * map through the setters before the page builds its views. Subclasses then read them from these
 * protected fields, together with a shared image loader and app center. A layout-change callback
 * that receives a Rect is stored here as well.
 */
package com.galritra.fragment.userinfo;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.Category;
import com.galritra.entity.NewUserInfo;
import com.galritra.fragment.OChatBaseFragment;

import java.util.List;

/**
 * 公司详情页基类
 *
 */
public class UserBaseFragment extends OChatBaseFragment {
    protected NewUserInfo userInfo;//公司基本详情
    /**
     * Each key maps to a category list whose first entry supplies the tab title and icon on the
     * category page.
     */
    protected SparseArray<List<Category>> categorySpArray;//经营类目
    protected OnPullListListener onPullListListener;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected GalritraCenter center = GalritraCenter.getInstance();

    /**
     * 设置公司详情
     *
     * @param userInfo
     */
    public void setUserInfo(NewUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * 设置经营类目
     *
     * @param categroy
     */
    public void setCategorySpArray(SparseArray<List<Category>> categroy) {
        categorySpArray = categroy;
    }

    /**
     * 与TextView绑定
     *
     * @param resid
     * @param view
     * @return
     */
    protected TextView findTextView(int resid, View view) {
        // Returns null when view has no child with resid, and throws ClassCastException if that
        // child is not a TextView.
        return (TextView) view.findViewById(resid);
    }

    public interface OnPullListListener {
        public void onLayoutChange(Rect rect);
    }

    /**
     * 设置布局变化监听
     *
     * @param onPullListListener
     */
    public void setOnPullListListener(OnPullListListener onPullListListener) {
        this.onPullListListener = onPullListListener;
    }
}
