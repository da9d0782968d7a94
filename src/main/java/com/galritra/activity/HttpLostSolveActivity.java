/*
 * Shows a maintenance notice with the hour count from the launching intent highlighted in the
 * text. It offers two buttons, and both call StringsApp.getInstance().finishAll(true). The restart
 * button also starts WelcomeActivity afterwards.
 */
package com.galritra.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galritra.OChatBaseActivity;
import com.galritra.R;
import com.galritra.StringsApp;

public class HttpLostSolveActivity extends OChatBaseActivity implements View.OnClickListener {

    RelativeLayout restart;
    RelativeLayout exit;
    TextView hourtView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_http_lost_solve);
        // Falls back to 10 when the launcher passes no "hour" extra.
        int hour=getIntent().getIntExtra("hour", 10);
        restart=(RelativeLayout) findViewById(R.id.restart);
        exit=(RelativeLayout) findViewById(R.id.exit);
        hourtView= (TextView) findViewById(R.id.system_maintaining);

        String sys=String.format(getResources().getString(R.string.system_maintaining),hour);
        // indexOf finds the first place the number's digits occur in the formatted text, so the
        // resource text must not hold those digits earlier. For hour 10 the span covers the two
        // characters starting there.
        int hourStart=sys.indexOf(""+hour);
        SpannableStringBuilder builder=new SpannableStringBuilder(sys);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
        // highlight the whole hour number in red
        builder.setSpan(span,hourStart,hourStart+String.valueOf(hour).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        hourtView.setText(builder);
        restart.setOnClickListener(this);
        exit.setOnClickListener(this);
    }

    @Override
    protected boolean isLoginRequired() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.restart:
                // Restart runs the same finishAll as exit and only then starts WelcomeActivity.
                StringsApp.getInstance().finishAll(true);
                Intent intent=new Intent(this,WelcomeActivity.class);
                startActivity(intent);
                break;
            case R.id.exit:
                StringsApp.getInstance().finishAll(true);
                break;
        }
    }
}
