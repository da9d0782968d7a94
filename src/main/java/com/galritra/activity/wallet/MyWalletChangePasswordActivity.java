/*
 * Drives a three-step trade-password change, with each step gated by the previous one. A completed
 * old password is first sent to the server for checking under change type "3". A success reply
 * unlocks the new-password field. A new value that differs from the old one unlocks the
 * confirmation field, and a matching confirmation enables submit, which sends old and new values
 * under type "1". Every server call runs on a worker thread that stores the reply in galriTraState
 * and posts message 0. The handler then uses isFinalChange to decide whether that reply answers
 * the check or the final change. Deleting a digit in an earlier field relocks and clears the later
 * ones.
 */
package com.galritra.activity.wallet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.PayLimitActivity;
import com.galritra.activity.SwipeBackActivity;
import com.galritra.entity.GalriTraState;
import com.galritra.global.GalriTraCommon;
import com.galritra.view.SecurityPasswordEditText;

public class MyWalletChangePasswordActivity extends SwipeBackActivity {

    private GalriTraState galriTraState;
    private Context mcontext = this;
    /**
     * Shared between the request side and the handler: false means the pending reply answers the
     * old-password check, true means it answers the final change.
     */
    private boolean isFinalChange = false;
    private SecurityPasswordEditText PasswordEditTextold;
    private SecurityPasswordEditText PasswordEditTextnewconf;
    private SecurityPasswordEditText PasswordEditTextnew;
    private TextView password_wj_old, password_wj_new, password_wj_new_conf;
    private Button wallet_submit;
    /**
     * Set only from completed fields; oldpassword is assigned before the check request, and
     * newpassword only when the new value differs from the old one.
     */
    private String oldpassword, newpassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walletchangepw_main_lay);
        setNavigationTitle(R.string.walleteditpw);
        setNavRightBtnVisibility(View.VISIBLE);
        setNavRightBtnImageRes(R.drawable.new_help);
        initView();
    }

    private void initView() {
        wallet_submit = (Button) findViewById(R.id.wallet_submit);
        // Submit stays disabled until the confirmation matches; the two later fields start locked
        // until the earlier step passes.
        wallet_submit.setEnabled(false);
        wallet_submit.setOnClickListener(onClickListener);
        password_wj_old = (TextView) findViewById(R.id.password_wj_old);
        password_wj_new = (TextView) findViewById(R.id.password_wj_new);
        password_wj_new_conf = (TextView) findViewById(R.id.password_wj_new_conf);
        PasswordEditTextold = (SecurityPasswordEditText) findViewById(R.id.PasswordEditTextold);
        PasswordEditTextnewconf = (SecurityPasswordEditText) findViewById(R.id.PasswordEditTextnewconf);
        PasswordEditTextnewconf.getSecurityEdit().setEnabled(false);
        PasswordEditTextnewconf.setBG(false);
        PasswordEditTextnew = (SecurityPasswordEditText) findViewById(R.id.PasswordEditTextnew);
        PasswordEditTextnew.getSecurityEdit().setEnabled(false);
        PasswordEditTextnew.setBG(false);

        // Verify the current password
        PasswordEditTextold.setSecurityEditCompleListener(new SecurityPasswordEditText.SecurityEditCompleListener() {
            // A completed old password is sent on its own for checking. isFinalChange is reset so the reply
            // unlocks the next field instead of closing the screen.
            public void onNumCompleted(String num) {
                oldpassword = num;
                isFinalChange = false;
                // The typed value goes in the second (NewPassword) argument while the first is
                // left empty.
                ChangeSetTradePassword("", num, "3", "", "", "");
            }
        });
        PasswordEditTextold.setSecurityEditDeleteListener(new SecurityPasswordEditText.SecurityEditDeleteListener() {
            @Override
            public void onDeleteCompleted() {
                // Editing the old password invalidates everything after it, so both later fields
                // are locked and emptied and submit is disabled.
                PasswordEditTextnew.getSecurityEdit().setEnabled(false);
                PasswordEditTextnew.setBG(false);
                PasswordEditTextnew.clearSecurityEdit();
                PasswordEditTextnewconf.getSecurityEdit().setEnabled(false);
                PasswordEditTextnewconf.setBG(false);
                PasswordEditTextnewconf.clearSecurityEdit();
                wallet_submit.setEnabled(false);
            }
        });

        // First entry of the new password
        PasswordEditTextnew.setSecurityEditCompleListener(new SecurityPasswordEditText.SecurityEditCompleListener() {
            public void onNumCompleted(String num) {
                // A new password equal to the old one shows the warning and keeps the confirmation
                // locked; newpassword keeps its previous value in that case.
                if (oldpassword.equals(num)) {
                    password_wj_new.setVisibility(View.VISIBLE);
                    PasswordEditTextnewconf.getSecurityEdit().setEnabled(false);
                    PasswordEditTextnewconf.setBG(false);
                } else {
                    password_wj_new.setVisibility(View.INVISIBLE);
                    PasswordEditTextnewconf.getSecurityEdit().setEnabled(true);
                    PasswordEditTextnewconf.setBG(true);
                    newpassword = num;
                }

            }
        });
        PasswordEditTextnew.setSecurityEditDeleteListener(new SecurityPasswordEditText.SecurityEditDeleteListener() {
            @Override
            public void onDeleteCompleted() {
                // Changing the new password clears any confirmation typed against the previous
                // value.
                PasswordEditTextnewconf.getSecurityEdit().setEnabled(false);
                PasswordEditTextnewconf.setBG(false);
                PasswordEditTextnewconf.clearSecurityEdit();
                wallet_submit.setEnabled(false);
            }
        });

        // Confirmation of the new password
        PasswordEditTextnewconf.setSecurityEditCompleListener(new SecurityPasswordEditText.SecurityEditCompleListener() {
            public void onNumCompleted(String num) {
                // Example: new "123456" then confirmation "123456" hides the hint and enables
                // submit; a confirmation of "123465" shows the hint and disables it.
                if (num.equals(newpassword)) {
                    password_wj_new_conf.setVisibility(View.INVISIBLE);
                    wallet_submit.setEnabled(true);
                } else {
                    password_wj_new_conf.setVisibility(View.VISIBLE);
                    wallet_submit.setEnabled(false);
                }
            }
        });
        PasswordEditTextnewconf.setSecurityEditDeleteListener(new SecurityPasswordEditText.SecurityEditDeleteListener() {
            @Override
            public void onDeleteCompleted() {
                // Any deletion in the confirmation field counts as a mismatch until the field is
                // completed again.
                password_wj_new_conf.setVisibility(View.VISIBLE);
                wallet_submit.setEnabled(false);
            }
        });
    }

    /**
     * Shared by the submit button and by password_wj_old, which only gets this listener after a
     * code 1 reply.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.wallet_submit:
                    showProgressDialog(getString(R.string.footer_loading_text));
                    // Must be set before the request starts so the handler treats the reply as the
                    // final change rather than a check.
                    isFinalChange = true;
                    ChangeSetTradePassword(oldpassword, newpassword, "1", "", "", "");
                    break;
                // Reachable only after a code 1 reply has turned the old-password hint into a
                // link.
                case R.id.password_wj_old:
                    Intent intent = new Intent(mcontext,
                            MyWalletResetPasswordActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };


    /**
     * Runs on the thread that created the activity and handles message 0 from
     * ChangeSetTradePassword. When galriTraState is null because the call threw, it only hides the
     * progress dialog. Otherwise it branches on the reply code and on isFinalChange.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                hideProgressDialog();
                if (galriTraState != null) {
                    // Code 0 either unlocks the new-password field after a successful check, or
                    // reports success and closes the screen after the final change.
                    if (galriTraState.code == 0) {
                        if (!isFinalChange) {
                            PasswordEditTextnew.getSecurityEdit().setEnabled(true);
                            PasswordEditTextnew.setBG(true);
                            password_wj_old.setVisibility(View.INVISIBLE);
                        } else {
                            showToast(getResources().getString(R.string.remark_friend_success));
                            finish();
                        }
                    } else if (galriTraState.code == 1) {
                        password_wj_old.setVisibility(View.VISIBLE);
                        password_wj_old.setText(Html.fromHtml(getResources().getString(R.string.walletcgcsmsg)));
                        // The resource text is expected to hold one "@" marking where the styled
                        // tail begins. Example: "Wrong, @reset" has length 13 and "@" at index 7,
                        // so setstyle(7, 12) is called. Once the "@" is removed, the text is 12
                        // long and the span 7..12 covers "reset".
                        setstyle(password_wj_old.getText().toString().indexOf("@"),
                                password_wj_old.length() - 1);
                        password_wj_old.setOnClickListener(onClickListener);
                    } else {
                        // For any other code, a failed check shows the plain old-password hint,
                        // while a failed final change shows the server's message.
                        if (!isFinalChange) {
                            password_wj_old.setVisibility(View.VISIBLE);
                        } else {
                            showToast(galriTraState.errorMsg);
                        }
                    }
                }

            }
        }
    };


    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    /**
     * Runs the request off the main thread and always posts message 0 afterwards, even when the
     * call throws. On a throw, galriTraState is cleared.
     */
    private void ChangeSetTradePassword(final String OldPassword, final String NewPassword, final String changeType, final String Phone, final String ValCode, final String Zone) {
        new Thread() {
            public void run() {
                try {
                    // galriTraState is written here on the worker thread and read by the handler
                    // on the main thread; the message is sent only after the assignment.
                    galriTraState = GalriTraCommon.getGalriTraInfo().ChangeSetTradePassword(
                            getLoginInfo().userID, OldPassword, NewPassword, changeType, Phone, ValCode, Zone);

                } catch (Exception e) {
                    e.printStackTrace();
                    galriTraState = null;
                }
                MyWalletChangePasswordActivity.this.handler.sendEmptyMessage(0);
            }

        }.start();
    }

    /**
     * Rebuilds the text with every "@" removed, then applies underline, blue colour and italic
     * over [start, end). The indices therefore refer to the stripped text, and end must not exceed
     * its length.
     */
    public void setstyle(int start, int end) {

        SpannableStringBuilder spannable = new SpannableStringBuilder(password_wj_old.getText().toString().replace("@", ""));
        CharacterStyle span = new UnderlineSpan();// underline
        spannable.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan span1 = new ForegroundColorSpan(getResources().getColor(R.color.blue_color));// color
        spannable.setSpan(span1, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        StyleSpan span2 = new StyleSpan(Typeface.ITALIC);// italic
        spannable.setSpan(span2, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        password_wj_old.setText(spannable);

    }

    @Override
    protected void onNavRightBtnClick() {
        // Help
        Intent intentHead = new Intent(mcontext, PayLimitActivity.class);
        startActivity(intentHead);
    }
}
