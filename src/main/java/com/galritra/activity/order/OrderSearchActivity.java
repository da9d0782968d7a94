/*
 * Shows the stored order search history and opens the search result screen for a picked or typed
 * keyword. The history is one comma-joined string under a single key in a private preferences
 * file. initVoid splits that string to fill the list. onEditorAction appends to it on an IME
 * search action. The clear button removes the key and swaps in an empty adapter. Both launch paths
 * pass the keyword and the order type received from the caller, which defaults to 0.
 */
package com.galritra.activity.order;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OrderSearchActivity extends GalritraBaseSwipeActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    private EditText et_search_order;
    private TextView tv_search_order_cancel;
    private ImageButton btn_clear_search_order_history;
    private ListView lv_search_order_history;

    @Override
    protected int mainLayout() {
        return R.layout.activity_order_search;
    }

    @Override
    protected void initView() {
        et_search_order = (EditText) findViewById(R.id.et_search_order);
        tv_search_order_cancel = (TextView) findViewById(R.id.tv_search_order_cancel);
        btn_clear_search_order_history = (ImageButton) findViewById(R.id.btn_clear_search_order_history);
        lv_search_order_history = (ListView) findViewById(R.id.lv_search_order_history);
    }

    @Override
    protected void initVoid() {
        tv_search_order_cancel.setOnClickListener(this);
        btn_clear_search_order_history.setOnClickListener(this);
        et_search_order.setOnEditorActionListener(this);
        // ColorDrawable has no intrinsic height, so the divider height is set explicitly after
        // setDivider. It is one raw pixel, not dp.
        lv_search_order_history.setDivider(new ColorDrawable(ResourcesCompat.getColor(getResources(), R.color.list_divider_color_gray, getTheme())));
        lv_search_order_history.setDividerHeight(1);
        // With no stored history, getString returns "" and the split gives one empty element,
        // which the adapter drops. For example, "shoes,bags" gives two rows in stored order,
        // oldest first.
        lv_search_order_history.setAdapter(new SearchOrderHistoryAdapter(getSharedPreferences("search_history", MODE_PRIVATE).getString("search_order_history", "").split(",")));
        lv_search_order_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's text becomes the search keyword. This path launches the search
                // without adding the keyword to the history again.
                startActivity(new Intent(parent.getContext(), OrderSearchResultActivity.class).putExtra("keywords", (String) parent.getItemAtPosition(position)).putExtra("order_type", getIntent().getIntExtra("order_type", 0)));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search_order_cancel:
                onBackPressed();
                break;
            case R.id.btn_clear_search_order_history:
                // apply writes in the background. Passing null builds an adapter with zero rows,
                // so the list empties at once.
                getSharedPreferences("search_history", MODE_PRIVATE).edit().remove("search_order_history").apply();
                lv_search_order_history.setAdapter(new SearchOrderHistoryAdapter(null));
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Other editor actions return false, so the default handling still runs for them.
        if (v.getId() == R.id.et_search_order && actionId == EditorInfo.IME_ACTION_SEARCH) {
            // The text is not trimmed. A string of only spaces is not empty for TextUtils.isEmpty,
            // so it is stored and searched like any other keyword.
            String keywords = et_search_order.getEditableText().toString();
            if (!TextUtils.isEmpty(keywords)) {
                SharedPreferences searchHistoryPreferences = getSharedPreferences("search_history", MODE_PRIVATE);
                String[] searchOrderHistories = searchHistoryPreferences.getString("search_order_history", "").split(",");
                List<String> searchOrderHistoryList = new ArrayList<>();
                // With no history the split yields [""], and that empty piece is kept. The first
                // saved keyword "kw" is therefore stored as ",kw", and the adapter skips the empty
                // piece when it displays rows.
                if (searchOrderHistories.length != 0) {
                    searchOrderHistoryList.addAll(Arrays.asList(searchOrderHistories));
                }
                // The new keyword is appended after all earlier ones, unless it contains the comma
                // separator. A repeated keyword is stored again as a separate entry.
                if (!keywords.contains(",")) {
                    searchOrderHistoryList.add(keywords);
                }
                searchHistoryPreferences.edit().putString("search_order_history", TextUtils.join(",", searchOrderHistoryList)).apply();
                // The search starts whether or not the keyword was added to the history.
                startActivity(new Intent(this, OrderSearchResultActivity.class).putExtra("keywords", keywords).putExtra("order_type", getIntent().getIntExtra("order_type", 0)));
            }
            // The search action is consumed even when the box is empty; in that case nothing is
            // saved or launched.
            return true;
        }
        return false;
    }

    /**
     * Holds the history rows as a list of non-empty strings. The constructor accepts null, which
     * gives zero rows, and skips every empty piece left by splitting.
     */
    private static class SearchOrderHistoryAdapter extends BaseAdapter {

        private List<String> mSearchOrderHistories;

        private SearchOrderHistoryAdapter(String[] searchOrderHistories) {
            mSearchOrderHistories = new ArrayList<>();
            if (searchOrderHistories != null) {
                for (String item : searchOrderHistories) {
                    if (!TextUtils.isEmpty(item)) {
                        mSearchOrderHistories.add(item);
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return mSearchOrderHistories == null ? 0 : mSearchOrderHistories.size();
        }

        @Override
        public Object getItem(int position) {
            return mSearchOrderHistories.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row view is built once as a plain TextView with gray text, size 16 sp and 8 dp
            // vertical padding. A recycled view only has its text replaced.
            if (convertView == null) {
                convertView = new TextView(parent.getContext());
                ((TextView) convertView).setTextColor(ResourcesCompat.getColor(parent.getResources(), R.color.text_color_light_gray, parent.getContext().getTheme()));
                ((TextView) convertView).setTextSize(16);
                // Converts 8 dp to pixels. At a density of 2.0 this gives 16 px above and 16 px
                // below the text.
                int paddingV = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, parent.getResources().getDisplayMetrics());
                convertView.setPadding(0, paddingV, 0, paddingV);
            }
            ((TextView) convertView).setText((String) getItem(position));
            return convertView;
        }
    }
}
