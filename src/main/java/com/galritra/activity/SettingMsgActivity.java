/*
 * Message-notification settings screen with a check box and a tappable row. When a check change
 * reaches onCheckedChanged, it writes the on/off value into the same per-user multi-process
 * preferences file and keys that SettingSoundActivity reads and writes.
 */
package com.galritra.activity;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.app.GalritraCenter;

public class SettingMsgActivity extends GalritraBaseSwipeActivity implements
        CompoundButton.OnCheckedChangeListener {
    private CheckBox checkBox;
    private boolean isOn;
    private Context context;

    @Override
    protected int mainLayout() {
        return R.layout.activity_setting_msg;
    }

    @Override
    protected void initData() {
        context = this;
    }

    @Override
    protected void initView() {
        setNavigationTitle(R.string.msg_notify_setting);
        checkBox = (CheckBox) findViewById(R.id.setting_msg_btn);

        findViewById(R.id.setting_msg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.setting_sound_btn:
                // The file name ends with the user id, so each account keeps its own flags; the
                // value is the new checked state.
                GalritraCenter.getInstance().sharedHelper.putMultiBoolean("BOsdSETNG_SHARfdssajs" + getLoginInfo().userID, "BOsdasd_SOsajs", isChecked);
                break;
            case R.id.setting_beep_btn:
                GalritraCenter.getInstance().sharedHelper.putMultiBoolean("BOsdSETNG_SHARfdssajs" + getLoginInfo().userID, "BROsadEN_BEsadadEPdjs", isChecked);
                break;
        }
    }

}
