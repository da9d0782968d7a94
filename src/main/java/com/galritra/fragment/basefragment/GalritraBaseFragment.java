/*
 * Base for fragments that inflate the layout from mainLayout() and load their data lazily. After
 * the view exists, initData, initView and initVoid run in that order. lazyLoad then runs once,
 * when the view is prepared and the fragment is visible to the user, whichever of
 * onActivityCreated or setUserVisibleHint sees both first. Recreating the view resets isFirstLoad,
 * which allows one more lazyLoad.
 */
package com.galritra.fragment.basefragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galritra.app.GalritraCenter;

public abstract class GalritraBaseFragment extends OChatBaseFragment {

	private static final String TAG = GalritraBaseFragment.class.getSimpleName();
	/**
	 * 首次加载标识位
	 */
    protected boolean isFirstLoad = true;

    /**
     * Becomes true in onViewCreated; onVisible waits for it, so lazyLoad never runs before the
     * view exists.
     */
    protected boolean isPrepared;

    /**
     * Mirrors the last user-visible hint and starts false, so lazyLoad waits for a true hint.
     */
    public boolean isVisible = false;

    protected GalritraCenter center = GalritraCenter.getInstance();

    protected View layoutView;
    /**
     * 设置主界面布局
     */
    protected abstract int mainLayout();

    /**
     * 界面初始化
     *
     * @param layoutview
     */
    protected abstract void initView(View layoutview);

    /**
     * 事件初始化
     */
    protected void initVoid() {

    }

    /**
     * 数据初始化
     */
    protected void initData() {
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        layoutView = inflater.inflate(mainLayout(), null);
        return layoutView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData runs before initView so that subclasses can build what initView attaches, such
        // as an adapter.
        initData();
        isPrepared = true;
        isFirstLoad = true;
        initView(view);
        initVoid();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers a hint that arrived before the view was prepared: onVisible is tried again now
        // that isPrepared is true.
        onVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        /**
         * 可见
         */
        if (this.getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        }
        /**
         * 不可见
         */
        else {
            isVisible = false;
            onInvisible();
        }
    }

    protected void onVisible() {
        // All three flags must hold; clearing isFirstLoad before lazyLoad keeps a later hint from
        // loading a second time.
        if (isPrepared && isVisible && isFirstLoad) {
            isFirstLoad = false;
            /**
             * 在这里实现Fragment数据的缓加载.
             */
            lazyLoad();
        }
    }

    /**
     * 显示数据
     */
    protected void lazyLoad() {

    }

    protected void onInvisible() {
    }
    protected <T> void toActivity(Class<T> activity) {
        Intent intent = new Intent(getActivity(), activity);
        startActivity(intent);
    }

    protected void setResult(int resultCode, Intent intent) {
        getActivity().setResult(resultCode, intent);
    }

    protected void setResult(int resultCode) {
        getActivity().setResult(resultCode);
    }

    /**
     * Finds a view by {@code View#findViewById(int)} and casts it to the
     * <p>
     * provided type.
     */
    protected final <E extends View> E getView(int id) {
        try {
            return (E) layoutView.findViewById(id);
        } catch (ClassCastException ex) {
            Log.e(TAG, "Could not cast View to concrete class.", ex);
            throw ex;
        }
    }
    public int dipToPx(float dpValue) {
        final float scale = getActivity().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
