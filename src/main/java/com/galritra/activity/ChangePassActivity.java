/*
 * Changes the account password. The old password is checked as the user types against the password
 * kept in the stored login. The confirm button stays disabled until that check passes on focus
 * loss. A header checkbox toggles all three fields between hidden and visible text. onClick checks
 * the fields again in order, then sends the change to the server through an AsyncTask. Only a
 * non-empty reply saves the new password locally and closes the screen.
 */
package com.galritra.activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.app.GalritraCenter;
import com.galritra.global.AsyncTask;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.StringHelper;

import java.io.UnsupportedEncodingException;

public class ChangePassActivity extends SwipeBackActivity implements View.OnClickListener {
    private TextView TitleName;
    private ImageView TitleRightbtn;
    private EditText oldPass;
    private EditText newPassword1;
    private EditText newPassword2;
    private Button confirmbtn;
    private CheckBox ShowPass;
    private TextView passWrong;
    private ImageView PassFlag;
    private LinearLayout linearLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chang_password);
        initview();
    }
    public void initview() {
        TitleName = (TextView) findViewById(R.id.o2oheader_title_text);
        TitleName.setText(ChangePassActivity.this.getString(R.string.setting_pass_title));
        ShowPass = (CheckBox) findViewById(R.id.title_show_pass);
        ShowPass.setVisibility(View.VISIBLE);
        TitleRightbtn = (ImageView) findViewById(R.id.header_arrow_img);
        passWrong = (TextView) findViewById(R.id.hint_pass_wrong);
        confirmbtn = (Button) findViewById(R.id.confirmbtn);
        // The button starts disabled. Only the old-password focus listener enables it, and only
        // after a match.
        confirmbtn.setEnabled(false);
        confirmbtn.setOnClickListener(this);
        PassFlag =(ImageView) findViewById(R.id.pass_flag);
        TitleRightbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangePassActivity.this.finish();
            }
        });
        oldPass = (EditText) findViewById(R.id.old_pass);
        linearLayout = (LinearLayout) findViewById(R.id.mainlayout);
        linearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                GalritraCenter.getInstance().helper.hidekeybo(oldPass);
            }
        });
        // The old password is validated only when the field loses focus. Gaining focus hides the
        // hint and the flag, using INVISIBLE so the layout does not shift.
        oldPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus){
                    // There are three outcomes: an empty field hides the error and flag, a
                    // mismatch shows the error mark, and a match shows the correct mark. Only a
                    // match enables confirm.
                    if(oldPass.getText().toString().equals("")){
                        passWrong.setVisibility(View.INVISIBLE);
                        PassFlag.setVisibility(View.GONE);
                        confirmbtn.setEnabled(false);
                    } else if(!oldPass.getText().toString().equals(getLoginInfo().password)){
                        PassFlag.setBackgroundResource(R.drawable.cuowu);
                        passWrong.setVisibility(View.VISIBLE);
                        PassFlag.setVisibility(View.VISIBLE);
                        confirmbtn.setEnabled(false);
                    }else{
                        passWrong.setVisibility(View.INVISIBLE);
                        PassFlag.setVisibility(View.VISIBLE);
                        PassFlag.setBackgroundResource(R.drawable.zhengque);
                        confirmbtn.setEnabled(true);
                    }
                }else{
                    passWrong.setVisibility(View.INVISIBLE);
                    PassFlag.setVisibility(View.INVISIBLE);
                }
            }
        });
        newPassword1 = (EditText) findViewById(R.id.newpassword1);
        newPassword2 = (EditText) findViewById(R.id.newpassword2);
        // Both input types keep TYPE_CLASS_TEXT and differ only in the password variation. When
        // checked, the text is shown as plain text.
        ShowPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){//密码显示
                    oldPass.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
                    newPassword1.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
                    newPassword2.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
                }else{//密码隐藏
                    oldPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
                    newPassword1.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
                    newPassword2.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
                }
            }
        });
    }
    @Override
    protected boolean isLoginRequired() {
        return false;
    }
    @Override
    public void onClick(View v) {//修改密码
        if(oldPass.getText().toString().equals("")){
            showToast(R.string.enter_old);
            return;
        }
        // This compares with the locally stored password, the same value the focus listener uses.
        if(!oldPass.getText().toString().equals(getLoginInfo().password)){
            showToast(R.string.worng_pass);
            return;
        }
        if(newPassword1.getText().toString().equals("")){
            showToast(R.string.new_pass);
            return;
        }
        if(newPassword2.getText().toString().equals("")){
            showToast(R.string.replay_pass);
            return;
        }
        // Both new fields must be equal as strings. For example, "abc1" and "abc1 " fail because
        // of the trailing space.
        if(!newPassword2.getText().toString().equals(newPassword1.getText().toString())){
            showToast(R.string.changepass_pass_disaffinity);
            return;
        }
        // onPreExecute shows the progress dialog, doInBackground makes the server call, and
        // onPostExecute hides the dialog and acts on the reply.
        new AsyncTask<Object, Object, String>() {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                hideProgressDialog();
                // An empty or null reply only hides the dialog. No toast is shown, nothing is
                // saved and the screen stays open.
                if(!StringHelper.isNullOrEmpty(result)){
                    showToast(R.string.changepass_succeed);
                    // The new password is saved into the stored login, so the local old-password
                    // checks match it next time.
                    getLoginInfo().password = newPassword1.getText().toString();
                    GalriTraCommon.saveLoginResult(ChangePassActivity.this, getLoginInfo());
                    ChangePassActivity.this.finish();
                }
            }
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog(getString(R.string.changepass_waiting));
            }
            @Override
            protected String doInBackground(Object[] params) throws UnsupportedEncodingException {
                String SignInfo = null;
                try {
                    SignInfo = GalriTraCommon.getGalriTraInfo().ChangePassword(getLoginInfo().userName, oldPass.getText().toString(), newPassword1.getText().toString(), getLanguage());
                } catch (GalriTraException e) {
                    // On failure a null result is returned instead of throwing, so nothing is
                    // saved.
                    SignInfo = null;
                }
                return SignInfo;
            }
        }.execute();
    }
}
