/*
 * Registers a new account by email. The screen collects an email, a password and an optional
 * invite code, and enables the next-step button only while both email and password are non-empty.
 * On click it checks password length and email format, then sends the request through RestAPI on
 * an RxJava IO thread. On a zero state code it passes the returned user name and password to
 * GetLogin; otherwise the server message returns to the main thread as a toast. A tappable span in
 * the terms text opens a web screen, and a second link switches to phone registration.
 */
package com.galritra.activity.regist;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.activity.web.ShowByGetUrlAndNameActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.GetLogin;
import com.galritra.entity.OstateNomalEntity;
import com.galritra.entity.UserEntity;
import com.galritra.entity.home.ResponseData;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.RestAPI;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class EmailRegistActivity extends GalritraBaseSwipeActivity implements View.OnClickListener {
    private static final int ERROR = 1;
    private EditText email_regist_email, edittext_yaoqing, email_regist_pass;
    private TextView phone_regist, noCodeText;
    private String countryname = "", countrycode = "";
    /**
     * Handed to GetLogin after a successful registration; messages it receives are not acted on
     * here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };
    private Button next_step_btn;
    private SharedPreferences mPreferences;
    private OstateNomalEntity nomalEntity;
    private CheckBox showPasswordCheckBox;
    private Subscription mSubscription;

    @Override
    protected void initView() {
        setNavigationTitle(getString(R.string.register_nav_title));
        countrycode = getIntent().getStringExtra("countrycode");
        countryname = getIntent().getStringExtra("countryname");
        // Opened here only to be passed to GetLogin together with the handler.
        mPreferences = getSharedPreferences("remenber_shared", Context.MODE_PRIVATE);
        showPasswordCheckBox = (CheckBox) findViewById(R.id.register_showPassword);
        email_regist_email = (EditText) findViewById(R.id.email_regist_email);
        email_regist_email.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both watchers re-run isEnble, so the button follows whichever field changed, and
                // clearing either field disables it again.
                next_step_btn.setEnabled(isEnble());
            }
        });
        email_regist_pass = (EditText) findViewById(R.id.email_regist_pass);
        email_regist_pass.setTypeface(Typeface.DEFAULT);
        email_regist_pass.setTransformationMethod(new PasswordTransformationMethod());
        email_regist_pass.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                next_step_btn.setEnabled(isEnble());
            }
        });
        edittext_yaoqing = (EditText) findViewById(R.id.edittext_yaoqing);
        phone_regist = (TextView) findViewById(R.id.phone_regist);
        phone_regist.setOnClickListener(this);
        next_step_btn = (Button) findViewById(R.id.next_step_btn);
        next_step_btn.setOnClickListener(this);
        noCodeText = (TextView) findViewById(R.id.not_code_text);
        noCodeText.setText(Html.fromHtml(getResources().getString(R.string.activity_regist_o2o_tiaoyue)));
        // The span end is the length of the rendered HTML text. spannable is built from the same
        // resource, so the lengths agree.
        int end = noCodeText.getText().toString().length();
        String bule_center1String;
        bule_center1String = getResources().getString(R.string.activity_regist_o2o_tiaoyue);
        SpannableStringBuilder spannable = new SpannableStringBuilder(Html.fromHtml(bule_center1String));
        TextViewURLSpan urlSpan;
        urlSpan = new TextViewURLSpan();
        // The link starts at a fixed character offset chosen per language and runs to end. These
        // offsets must stay in step with each translation of R.string.activity_regist_o2o_tiaoyue.
        // Otherwise the wrong characters become clickable, or setSpan throws when the offset is
        // past end.
        if (GalriTraCommon.getLanguage().equals("zh")) {
            spannable.setSpan(urlSpan, 9, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (GalriTraCommon.getLanguage().equals("ru")) {
            spannable.setSpan(urlSpan, 34, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (GalriTraCommon.getLanguage().equals("ar")) {
            spannable.setSpan(urlSpan, 28, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannable.setSpan(urlSpan, 49, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        noCodeText.setText(spannable);
        // LinkMovementMethod routes taps inside the TextView to the span's onClick; without it the
        // span would not react.
        noCodeText.setMovementMethod(LinkMovementMethod.getInstance());
        initShowPassword();
    }

    /**
     * True only when both fields hold at least one character, and TextUtils.isEmpty also counts
     * null as empty. Length and format are checked later, in onClick.
     */
    private boolean isEnble() {
        return !TextUtils.isEmpty(email_regist_email.getText()) && !TextUtils.isEmpty(email_regist_pass.getText());
    }

    @Override
    protected int mainLayout() {
        return R.layout.email_regist_main;
    }

    /**
     * 初始化 显示密码复选框
     */
    private void initShowPassword() {
        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changing the input type moves the caret, so each branch puts it back at the end
                // of the typed password.
                if (isChecked) {
                    //明文
                    email_regist_pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    email_regist_pass.setSelection(email_regist_pass.getText().length());
                } else {
                    // 暗文
                    email_regist_pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    email_regist_pass.setSelection(email_regist_pass.getText().length());
                }
            }
        });

    }


    /**
     * Any earlier request is unsubscribed first, so only the latest registration's result reaches
     * the UI. The service takes the password before the invite code, which is the reverse of this
     * method's parameter order.
     */
    private void registerByEmail(final String email, String inviteCode, String password) {
        showProgressDialog(getString(R.string.footer_loading_text));
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        mSubscription = RestAPI.getInstance().galriTraService().RegisterByEMail(email, password, inviteCode, "Android")
                .map(new Func1<ResponseData<UserEntity>, String>() {
                    @Override
                    public String call(ResponseData<UserEntity> o) {
                        String msg;
                        if (o.state.code == 0) {
                            UserEntity user = o.data;
                            if (user != null) {
                                String userName = user.userName;
                                String password = user.passWord;
                                GalritraCenter.getInstance().helper.setAppflyer(userName, "galritra_email_regist");
                                GetLogin login = new GetLogin(handler, EmailRegistActivity.this, mPreferences);
                                login.login(userName, password, true, true);
                                msg = "";
                            } else {
                                msg = o.state.message;
                            }
                        } else {
                            msg = o.state.message;

                        }
                        return msg;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String msg) {
                        hideProgressDialog();
                        // Success yields an empty string, so no toast is shown; the progress
                        // dialog is hidden in every case.
                        if (!TextUtils.isEmpty(msg)) {
                            showToast(msg);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Network or mapping errors only close the progress dialog; nothing is
                        // shown to the user.
                        hideProgressDialog();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.next_step_btn:
                // Password length is checked before email format, so password "12345" with a
                // malformed email shows only the password hint.
                if (email_regist_pass.getText().length() < 6) {
                    showToast(R.string.chang_pass_hint);
                } else {
                    if (!isEmail(email_regist_email.getText().toString())) {
                        showToast(R.string.email_back_ok);
                    } else {
                        registerByEmail(email_regist_email.getText().toString(), edittext_yaoqing.getText().toString(), email_regist_pass.getText().toString());
                    }
                }
                break;

            case R.id.phone_regist:
                // Switching to phone registration replaces this screen rather than stacking on top
                // of it.
                Intent intent = new Intent(this, NewRegistActivity.class);
                startActivity(intent);
                finish();
                break;

        }
    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing keeps a pending request from calling hideProgressDialog or showToast on a
        // destroyed activity.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    public boolean isEmail(String email) {
        String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}"
                + "\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]" + "{2,}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    private class TextViewURLSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {

        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(EmailRegistActivity.this, ShowByGetUrlAndNameActivity.class);
            // The current language code from GalriTraCommon is appended, and the address reaches
            // the web screen under the "url" extra.
            String url = "http://agreement.example/UseAgreement/Index?lang=" + GalriTraCommon.getLanguage();
            intent.putExtra("url", url);
            startActivity(intent);

        }

    }
}
