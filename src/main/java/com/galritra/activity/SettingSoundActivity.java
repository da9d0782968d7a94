/*
 * Settings screen with two switches, sound and beep. initData reads both flags from a per-user
 * multi-process preferences file. initView sets the check boxes from those flags and only then
 * attaches the listeners. Each later change is written back through GalritraCenter's shared
 * helper.
 */
package com.galritra.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.app.GalritraCenter;

public class SettingSoundActivity extends GalritraBaseSwipeActivity implements CompoundButton.OnCheckedChangeListener {

    private CheckBox cSound;
    private CheckBox cBeep;
    private boolean sOn;
    private boolean bOn;
    private Context context;

    @Override
    protected int mainLayout() {
        return R.layout.activity_setting_sound;
    }

    @Override
    protected void initData() {
        context = this;
        // context must be set first, because getMultiBoolean reads the preferences through it.
        sOn = getMultiBoolean("BOsdSETNG_SHARfdssajs" + getLoginInfo().userID, "BOsdasd_SOsajs");
        bOn = getMultiBoolean("BOsdSETNG_SHARfdssajs" + getLoginInfo().userID, "BROsadEN_BEsadadEPdjs");
    }

    @Override
    protected void initView() {
        setNavigationTitle(R.string.setting_sound);
        cSound = (CheckBox) findViewById(R.id.setting_sound_btn);
        cBeep = (CheckBox) findViewById(R.id.setting_beep_btn);
        // The checked state is set before the listener is attached, so this initial load does not
        // write the values straight back.
        cSound.setChecked(sOn);
        cBeep.setChecked(bOn);
        cSound.setOnCheckedChangeListener(this);
        cBeep.setOnCheckedChangeListener(this);
    }

    public boolean getMultiBoolean(String filename, String key) {
        // MODE_MULTI_PROCESS makes Android reload the file when another process may have changed
        // it.
        SharedPreferences sp = context.getSharedPreferences(filename, Context.MODE_MULTI_PROCESS);
        // A missing key counts as true, so a user with no saved choice sees both switches on.
        return sp.getBoolean(key, true);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.setting_sound_btn:
                GalritraCenter.getInstance().sharedHelper.putMultiBoolean("BOsdSETNG_SHARfdssajs" + getLoginInfo().userID, "BOsdasd_SOsajs", isChecked);
                break;
            case R.id.setting_beep_btn:
                GalritraCenter.getInstance().sharedHelper.putMultiBoolean("BOsdSETNG_SHARfdssajs" + getLoginInfo().userID, "BROsadEN_BEsadadEPdjs", isChecked);
                break;
        }
    }
}
