/*
 * Web page screen for one vote that adds a share button to the inherited navigation bar; tapping
 * it shares the shareUrl extra with a text naming the logged-in user, and back simply finishes.
 */
package com.galritra.activity.vote;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.galritra.R;
import com.galritra.activity.web.ShowByGetUrlAndNameActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.global.GalriTraCommon;

public class VoteDetailWebActivity extends ShowByGetUrlAndNameActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNavRightBtnText(R.string.share);
        setNavRightBtnVisibility(View.VISIBLE);
    }
    @Override
    protected void onNavRightBtnClick() {
        String content = String.format(getString(R.string.vote_share),GalriTraCommon.getLoginResult(this).getShowName());
        GalritraCenter.getInstance().helper.shareinfo(getIntent().getStringExtra("shareUrl"),content);
        // The same share text is also posted to the inherited handler, tagged with what 6555.
        Message msg=new Message();
        msg.obj=content;
        msg.what= 6555;
        handler.sendMessage(msg);
    }

    @Override
    protected void onNavBackBtnClick() {
        finish();
    }
}
