/*
 * Uses the level-four category screen as a picker: a qualifying tap sends the category back to the
 * caller and closes the screen.
 */
package com.galritra.activity.cominfo;

import android.content.Intent;

import com.galritra.entity.Category;

public class FilterCategoryLv4Activity extends ComCategoryLV4Activity {


    @Override
    protected void doOnCaClick(Category ca, boolean isShowRight, boolean isFromTask) {
        super.doOnCaClick(ca, isShowRight, isFromTask);
        // The result is returned only after the base handling has run, and only for taps that are
        // not from a task and have isShowRight set.
        if (!isFromTask && isShowRight) {
            Intent intent = new Intent();
            intent.putExtra("category", ca);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // Runs after the base setup, so showCgList starts empty.
        showCgList.clear();
    }
}
