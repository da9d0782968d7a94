/*
 * Builds the second company-detail page: a row of category tabs and a grid of work images. Three
 * radio buttons are created once and reused as a sliding window over the category keys. Left and
 * right arrows shift start by one, and setGroupChildVisable relabels the buttons and loads their
 * icons. Selecting a tab hands that key's category list to the adapter behind the dynamic layout.
 * categorySpArray and userInfo must be set before the view is created.
 */
package com.galritra.fragment.userinfo;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.galritra.R;
import com.galritra.adapter.MatchInfoGridViewAdapter;
import com.galritra.adapter.UserInfoDynameAdapter;
import com.galritra.app.GalritraCenter;
import com.galritra.view.dynamicloadingview.DynamicLoadingLayout;

import java.util.Arrays;

/**
 * 公司详情第二页
 * 经营类目和显示图
 */
public class UserSceondFragment extends UserBaseFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private View view;
    private ImageView left_press_image;//当父节点超过3个时 向左滑动
    private ImageView right_press_image;//当父节点超过3个时 向右滑动
    private TextView com_images_text;//展示图文字
    private LinearLayout group_layout;//经营类目父节点图文
    private TextView category_textview;//经营类目
    private RadioGroup category_rg;
    private View split_view;
    /**
     * Index into key of the first category shown in the three-button window. The image callbacks
     * read it to detect that the window has shifted.
     */
    private int start = 0;
    /**
     * Category keys in the order the SparseArray stores them, which is ascending key order.
     */
    private int[] key;
    /**
     * Size used for every category icon, taken once from the first button's left drawable.
     */
    private int drawableHeight = 0;
    private DynamicLoadingLayout dynamicLoadingLayout;
    private UserInfoDynameAdapter adapter;
    private GridView com_images_grid;
    private TextView up_drag_textview;//拖动提示
    private int groupHeight;//grouplayout 的高度
    private LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        view = inflater.inflate(R.layout.fragment_userinfo_second, null);
        initView();
        initVoid();

        return view;
    }

    private void initVoid() {
        start = 0;
        // An empty map hides the category title and divider and leaves all three buttons
        // invisible.
        if (categorySpArray.size() != 0) {
            key = new int[categorySpArray.size()];
            for (int i = 0; i < categorySpArray.size(); i++) {
                key[i] = categorySpArray.keyAt(i);
            }
            category_rg.setOnCheckedChangeListener(this);
            // With more than three categories only the first three show, and the arrows page
            // through the rest. With fewer, only that many buttons become visible and the others
            // stay invisible.
            if (key.length > 3) {
                right_press_image.setVisibility(View.VISIBLE);
                right_press_image.setOnClickListener(this);
                left_press_image.setOnClickListener(this);
                setGroupChildVisable(0, 3);
            } else if (key.length == 3) {
                setGroupChildVisable(0, 3);
            } else if (key.length == 2) {
                setGroupChildVisable(0, 2);
            } else if (key.length == 1) {
                setGroupChildVisable(0, 1);
            }
        } else {
            category_textview.setVisibility(View.GONE);
            split_view.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(userInfo.getWorkImages())) {
            // The work images string is split on commas into one grid entry per part. With no
            // images, only the section title is hidden.
            com_images_grid.setAdapter(new MatchInfoGridViewAdapter(getActivity(), Arrays.asList(userInfo.getWorkImages().split(","))));
        } else {
            com_images_text.setVisibility(View.GONE);
        }
    }

    private void initView() {
        category_textview = findTextView(R.id.category_textview, view);
        split_view = view.findViewById(R.id.split_view);
        com_images_text = findTextView(R.id.com_images_text, view);
        group_layout = (LinearLayout) view.findViewById(R.id.group_layout);
        left_press_image = (ImageView) view.findViewById(R.id.left_press_image);
        right_press_image = (ImageView) view.findViewById(R.id.right_press_image);
        com_images_grid = (GridView) view.findViewById(R.id.com_images_grid);
        up_drag_textview = (TextView) view.findViewById(R.id.up_drag_textview);
        dynamicLoadingLayout = (DynamicLoadingLayout) view.findViewById(R.id.dynamic_layout);
        // onCheckedChanged later swaps this adapter's category list whenever the selected tab
        // changes.
        adapter = new UserInfoDynameAdapter(getActivity());
        dynamicLoadingLayout.setAdapter(adapter);
        dynamicLoadingLayout.setDividerWidth(15);
        dynamicLoadingLayout.setDividerHeight(30);
        category_rg = (RadioGroup) view.findViewById(R.id.category_rg);
        setRadioGroup();
    }

    private void setRadioGroup() {
        // Exactly three buttons are created up front and reused for every page of categories.
        // Their IDs 0..2 equal their child indexes, which onCheckedChanged relies on.
        for (int i = 0; i < 3; i++) {
            final RadioButton button = (RadioButton) inflater.inflate(R.layout.categroy_radio_button, null);
            button.setId(i);
            // Zero width with weight 1 splits the row evenly among the three buttons, since
            // INVISIBLE buttons still take space.
            button.setLayoutParams(new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.WRAP_CONTENT, 1.0f));
            button.setVisibility(View.INVISIBLE);
            if (drawableHeight == 0) {
                // Reads the left compound drawable defined by the inflated button layout. Its
                // height then sizes every loaded icon.
                Drawable drawable = button.getCompoundDrawables()[0];
                drawableHeight = drawable.getMinimumHeight();
            }
            GalritraCenter.getInstance().helper.setMargins(button, 5, 0, 5, 0);
            button.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Keeps the tallest button height seen so far and resizes group_layout to it
                    // on each layout pass, so the row never drops below its tallest button.
                    if (button.getHeight() > groupHeight) {
                        groupHeight = button.getHeight();
                    }
                    group_layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, groupHeight));
                }
            });
            category_rg.addView(button);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // checkedId doubles as the child index because setRadioGroup set the IDs to 0..2. The tag
        // holds the category key written by setGroupChildVisable.
        RadioButton radioButton = (RadioButton) group.getChildAt(checkedId);
        Integer key = (Integer) radioButton.getTag();
        adapter.setCategoryList(categorySpArray.get(key));
    }

    public void setGroupChildVisable(int start, int end) {
        // end is the number of buttons to fill and start the offset into key, so button i shows
        // key[i + start]. Example: five keys, start 2 and end 3 show key[2], key[3] and key[4].
        for (int i = 0; i < end; i++) {
            final RadioButton radioButton = (RadioButton) category_rg.getChildAt(i);
            if (radioButton.getVisibility() == View.INVISIBLE) {
                radioButton.setVisibility(View.VISIBLE);
            }
            radioButton.setText(categorySpArray.get(key[i + start]).get(0).ParentName);
            final int index = i;
            final int loadKey = key[i + start];
            // The icon is loaded into a throwaway ImageView only to obtain the bitmap; the
            // callback then draws it on the button.
            imageLoader.displayImage(categorySpArray.get(key[i + start]).get(0).CategoryImg, new ImageView(getActivity()), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri,
                                              View view, Bitmap loadedImage) {
                    // The check uses the current start field, not the start of this call. An image
                    // that arrives after the user has paged is dropped when its button now shows
                    // another key, and nothing is drawn once the fragment is detached.
                    if (getActivity() == null || key[index + UserSceondFragment.this.start] != loadKey) {
                        return;
                    }
                    Drawable drawable = new BitmapDrawable(getActivity().getResources(), loadedImage);
                    drawable.setBounds(0, 0, drawableHeight, drawableHeight);
                    radioButton.setCompoundDrawables(drawable, null, null, null);
                }
            });
            radioButton.setTag(key[i + start]);
        }
        // RadioGroup.check does not notify when button 0 is already checked, so the listener is
        // called directly to load the new first category after paging.
        category_rg.check(0);
        onCheckedChanged(category_rg, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_press_image:
                // Each tap moves the window by one. Example with five keys: two taps on right take
                // start from 0 to 2, where 2 + 3 == 5 hides the right arrow, and two taps back
                // left to 0 hide the left arrow. The arrows are wired only when there are more
                // than three keys.
                --start;
                setGroupChildVisable(start, 3);
                if (start == 0)
                    left_press_image.setVisibility(View.INVISIBLE);
                if (right_press_image.getVisibility() == View.INVISIBLE)
                    right_press_image.setVisibility(View.VISIBLE);
                break;
            case R.id.right_press_image:
                ++start;
                setGroupChildVisable(start, 3);
                if (start + 3 == key.length)
                    right_press_image.setVisibility(View.INVISIBLE);
                if (left_press_image.getVisibility() == View.INVISIBLE)
                    left_press_image.setVisibility(View.VISIBLE);
                break;
        }
    }


    /**
     * 关闭手势提示显示
     */
    public void setDragViewGone() {
        // INVISIBLE keeps the hint's space in the layout, unlike GONE.
        up_drag_textview.setVisibility(View.INVISIBLE);
    }
}
