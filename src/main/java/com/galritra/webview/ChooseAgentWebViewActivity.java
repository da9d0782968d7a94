/*
 * Shows one agent's web page with that agent's avatar, a line saying whether the agent is already
 * chosen, and a button to choose it, then reports the choice back to the caller. onCreate first
 * reads the launching intent's extras into fields, builds the header views from them, sets up the
 * web view, and only then picks the URL, where a saved state bundle wins over the intent's URL.
 * The URL is kept in the inherited mUrl and written to the state bundle under "mbUrl", the same
 * key onCreate reads back. Pressing the button returns RESULT_OK with the position the caller
 * passed in and closes the screen.
 */
package com.galritra.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.widget.CircleImageView;

public class ChooseAgentWebViewActivity extends WebViewActivity {

    private static final String TAG = ChooseAgentWebViewActivity.class
            .getSimpleName();

    /**
     * Extras copied from the launching intent by ininData; flag_selected_agent equal to 1 means
     * the agent is already chosen, and the position is sent back unchanged in the result.
     */
    private int flag_selected_agent = 0;
    private int position_selected_agent = 0;
    private String agentUserName = null;
    private String agentFace = null;
    /**
     * URL from the INTENT_EXTERA_URL extra, used only when there is no saved state.
     */
    private String url = null;

    private CircleImageView CircleImageView_agent; // 代理商头像
    private TextView textView_agent; // 代理商是否已选择的提示
    private Button Button_agent; // 选择该代理商按钮

    /**
     * Extra key prefixed with the full class name, so it differs from the same-named keys of the
     * other web view activities.
     */
    public static final String INTENT_EXTERA_URL = ChooseAgentWebViewActivity.class
            .getName() + ".INTENT_EXTERA_URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.choose_agent_activity);
        // ininData must run before initView, which reads agentUserName, agentFace and the
        // selection flag.
        ininData();
        initView();

        initWebView();

        if (savedInstanceState != null) {
            Log.i(TAG, "--URL from savedInstanceState is:--");
            mUrl = savedInstanceState.getString("mbUrl");
            if (mUrl != null) {
                Log.i(TAG, mUrl);
                setUrl(mUrl);
            } else {
                Log.i(TAG, "mUrl is null");
            }
        } else {
            Log.i(TAG, "--URL from INTENT_EXTERA_URL is:--");
            // mUrl is checked so that a value already set is not replaced by the intent URL.
            if (mUrl == null) {
                mUrl = url;
                Log.i(TAG, String.valueOf(mUrl));
                setUrl(mUrl);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Log.i(TAG, "--onSaveInstanceState--");
        Log.i(TAG, "--URL to outState is:--");
        if (mUrl != null) {
            Log.i(TAG, mUrl);
            outState.putString("mbUrl", mUrl);
        } else {
            Log.i(TAG, "mUrl is null");
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        Log.i(TAG, "--onRestoreInstanceState--");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    protected void ininData() {
        Bundle bundle = new Bundle();
        if (getIntent().getExtras() != null) {
            flag_selected_agent = getIntent().getExtras().getInt(
                    "flag_selected_agent");
            position_selected_agent = getIntent().getExtras().getInt(
                    "position_selected_agent");
            agentUserName = getIntent().getExtras().getString("agentUserName");
            agentFace = getIntent().getExtras().getString("agentFace");
            url = getIntent().getExtras().getString(INTENT_EXTERA_URL);
        } else {
            Log.e(TAG, "bundle data from RegisterActivity is null!");
            finish();
        }
    }

    protected void initView() {
        setNavigationTitle(agentUserName);

        setFlag_title_webview(1);

        CircleImageView_agent = (CircleImageView) findViewById(R.id.CircleImageView_agent);
        CircleImageView_agent.setRemoteImageURL(agentFace);

        textView_agent = (TextView) findViewById(R.id.textView_agent);
        Button_agent = (Button) findViewById(R.id.Button_agent);

        // Only the value 1 counts as selected; any other value, including the default 0 when the
        // extra is missing, shows the not-selected text and the button.
        if (flag_selected_agent == 1) {
            textView_agent.setText(getString(R.string.agent_selected_already,
                    agentUserName));
            Button_agent.setVisibility(View.GONE);
        } else {
            textView_agent.setText(getString(R.string.agent_selected_not,
                    agentUserName));
            Button_agent.setVisibility(View.VISIBLE);
        }

        // 点击选择按钮 设置 返回数据
        Button_agent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("position_selected_agent",
                        position_selected_agent);
                intent.putExtras(bundle);
                // The caller receives only the position it supplied; for example, 3 passed in
                // gives position_selected_agent 3 back.
                ChooseAgentWebViewActivity.this.setResult(Activity.RESULT_OK,
                        intent);
                finish();
            }
        });
    }
}
