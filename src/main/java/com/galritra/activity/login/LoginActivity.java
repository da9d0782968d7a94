/*
 * Login screen that pre-fills the username saved in the "remenber_shared" preferences and checks
 * the input before calling the server. login() trims and checks both fields and the network. It
 * then posts a progress message to its own handler and runs GetLogin on a new thread, passing it
 * that handler, this activity and the preferences. Results come back as handler messages, whose
 * codes choose between hiding the progress dialog, a toast or both. A "forceQuit" extra opens a
 * dialog the user cannot cancel, and the username and password extras trigger an automatic login
 * in onResume.
 */
package com.galritra.activity.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galritra.OChatBaseActivity;
import com.galritra.R;
import com.galritra.activity.regist.EmailRegistActivity;
import com.galritra.activity.regist.NewForgetpassActivity;
import com.galritra.activity.regist.NewRegistActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.GetLogin;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.AlertDialogUtil;
import com.galritra.util.StringHelper;

/**
 * 登陆界面
 *
 */
public class LoginActivity extends OChatBaseActivity {

    /**
     * Extra keys are prefixed with this class's full name so they cannot clash with other extras.
     */
    public static final String INTENT_EXTRA_IS_FOR_RESULT = LoginActivity.class.getName() + ".INTENT_EXTRA_IS_FOR_RESULT";
    public static final String INTENT_EXTRA_LOGIN_INFO = LoginActivity.class.getName() + ".INTENT_EXTRA_LOGIN_INFO";

    public EditText usernameEdit;
    public EditText passwordEdit;
    public CheckBox showPasswordCheckBox;
    public Button loginButton;
    /**
     * Read here for the saved username and also passed to GetLogin.
     */
    public SharedPreferences mPreferences;
    public TextView mForgetPasswordView;
    public TextView mRegister;
    private static final int REQ_CODE_SIGN_UP = 1;
    private LinearLayout ChooseLan;
    private ImageButton FinishImage;
    private LinearLayout linearLayout;
    private ImageButton delBtn;
    private Context mContext;
    private AlertDialog dialog;
    private String tip;
    private String accountSafe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_o2_o);

        mContext = this;
        tip = getResources().getString(R.string.tip);
        accountSafe = getResources().getString(R.string.login_out_force);
        // Defaults to false, so the dialog appears only when the caller explicitly asks for it.
        boolean isforcequit = getIntent().getBooleanExtra("forceQuit", false);
        if (isforcequit) {
            // The dialog is shown first and only then filled through AlertDialogUtil with the tip
            // title and the forced-logout text.
            dialog = new AlertDialog.Builder(this).create();
            dialog.setCancelable(false);
            dialog.show();
            AlertDialogUtil.setOneButAndText(dialog, tip, accountSafe, null);
        }

        // Must run after setContentView, because it looks up views from that layout.
        InitComponent();
    }

    /**
     * 注册控件事件
     */
    public void InitComponent() {
        usernameEdit = (EditText) findViewById(R.id.username);
        delBtn = (ImageButton) findViewById(R.id.del_username);
        passwordEdit = (EditText) findViewById(R.id.password);
        loginButton = (Button) findViewById(R.id.loginButton);
        showPasswordCheckBox = (CheckBox) findViewById(R.id.showPassword);
        passwordEdit.setTypeface(Typeface.DEFAULT);
        passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
        mForgetPasswordView = (TextView) findViewById(R.id.forgetPassword);
        mRegister = (TextView) findViewById(R.id.register);
        // A missing "username" key yields "". The delete button is then left as the layout defines
        // it.
        mPreferences = getSharedPreferences("remenber_shared", Context.MODE_PRIVATE);
        String username = mPreferences.getString("username", "");
        if (!StringHelper.isNullOrEmpty(username)) {
            delBtn.setVisibility(View.VISIBLE);
        }
        // The text is set before the TextWatcher is added below, so this first fill does not reach
        // the watcher. The check above decides the delete button instead.
        usernameEdit.setText(username);

        initSubmitBtn();
        initShowPassword();
        initToRegister();

        FinishImage = (ImageButton) findViewById(R.id.finish);
        FinishImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        linearLayout = (LinearLayout) findViewById(R.id.mainlayout);
        linearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the background hides the soft keyboard through the shared helper, using
                // the username field.
                GalritraCenter.getInstance().helper.hidekeybo(usernameEdit);

            }
        });

        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both fields. The watcher then sees empty text and hides the delete
                // button.
                usernameEdit.setText("");
                passwordEdit.setText("");
            }
        });

        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the delete button only while the username field holds text.
                if (!StringHelper.isNullOrEmpty(usernameEdit.getText().toString())) {
                    delBtn.setVisibility(View.VISIBLE);
                } else {
                    delBtn.setVisibility(View.GONE);
                }
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // A non-empty "username" extra fills both fields from the intent and logs in right away,
        // once; the extras are then removed so later resumes keep the user's edits.
        String username = getIntent().getStringExtra("username");
        if (!TextUtils.isEmpty(username)){
            usernameEdit.setText(username);
            passwordEdit.setText(getIntent().getStringExtra("password"));
            getIntent().removeExtra("username");
            getIntent().removeExtra("password");
            login();
        }
    }
    /**
     * 进入注册页面
     */
    private void initToRegister() {
        mRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Language "zh" opens the phone registration screen; every other language opens
                // the email one.
                if (GalriTraCommon.getLanguage().equals("zh")) {
                    startActivity(new Intent(LoginActivity.this, NewRegistActivity.class));
                } else {
                    startActivity(new Intent(LoginActivity.this, EmailRegistActivity.class));
                }
            }
        });

        mForgetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(LoginActivity.this, NewForgetpassActivity.class);
                startActivity(it);
            }
        });
    }

    /**
     * 显示密码
     */
    private void initShowPassword() {
        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The checkbox switches the field between the visible and hidden password input
                // types. setSelection keeps the cursor at the end of the text after the type
                // changes.
                if (isChecked) {
                    //如果选中，显示密码
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    passwordEdit.setSelection(passwordEdit.getText().length());
                } else {
                    //否则隐藏密码
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    passwordEdit.setSelection(passwordEdit.getText().length());
                }
            }
        });
    }

    /**
     * 注册登陆按钮功能
     */
    private void initSubmitBtn() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action is handled. It hides the keyboard when it is active, starts
                // a login and returns true to consume the action; any other action returns false.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    login();
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * 登陆处理
     */
    private void login() {
        // Both values are trimmed, so input made only of spaces counts as empty and stray edge
        // spaces are not sent.
        String username = usernameEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();

        if (username.equals("")) {
            showToast(R.string.please_input_username);
        } else if (password.equals("")) {
            showToast(R.string.please_input_password);
        } else {
            // Checks run in order: username, then password, then network. The first failure shows
            // its toast and stops the login.
            if (!GalriTraCommon.verifyNetwork(mContext)) {
                showToast(R.string.network_error);
            } else {
                // The progress message goes through the handler's queue, so the dialog appears on
                // a later main-loop pass while the request thread starts.
                Message message = new Message();
                message.what = 11112;
                message.obj = getString(R.string.loading_login);
                mHandler.sendMessage(message);
                invokeLoginAPI(username, password);
            }
        }
    }

    /**
     * 登陆接口方法
     *
     * @param username 用户名
     * @param password 密码
     */
    private void invokeLoginAPI(final String username, final String password) {

        // Each call starts a new thread. GetLogin gets the handler so it can report back to the
        // main thread.
        new Thread() {
            @Override
            public void run() {

                GetLogin getLogin = new GetLogin(mHandler, LoginActivity.this, mPreferences);
                getLogin.login(username, password);
            }
        }.start();
    }

    /**
     * The handler is created during construction, so it is bound to the main thread's looper and
     * handleMessage can touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Hides the progress dialog and shows the error text from obj, or load_error when
                // that text is null or empty.
                case 11818:
                    hideProgressDialog();
                    String error_Detail = (String) msg.obj;

                    if (error_Detail == null || error_Detail.equals("")) {
                        showToast(R.string.load_error);
                    } else {
                        showToast(error_Detail);
                    }

                    break;

                // 网络错误
                case 11306:
                    hideProgressDialog();
                    showToast(R.string.network_error);
                    break;

                // Same pattern as 11818, but the fallback text is the timeout string.
                case 11307:
                    hideProgressDialog();

                    String message = (String) msg.obj;

                    if (message == null || message.equals("")) {
                        message = getString(R.string.timeout);
                    }

                    showToast(message);
                    break;
                // Posted by login(); obj carries the loading text for the dialog.
                case 11112:

                    String dialogMsg = (String) msg.obj;
                    showProgressDialog(dialogMsg);

                    break;
                // Only hides the dialog. Codes not listed here are ignored.
                case 11113:
                    hideProgressDialog();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back finishes the activity on key-up, and the event is still passed to super.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                finish();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }
}
