/*
 * Shows the text passed in the "content" extra, such as a scan result, and closes at once when
 * that extra is null or empty. No login is needed.
 */
package com.galritra.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.galritra.OChatBaseActivity;
import com.galritra.R;
import com.galritra.util.StringHelper;

public class CaptureReslutActivity extends OChatBaseActivity{
	private TextView textView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_reslut_layout);
		setNavigationTitle(getString(R.string.shaomiao_result));
		textView=(TextView)findViewById(R.id.text);
		String content=getIntent().getStringExtra("content");
		if(!StringHelper.isNullOrEmpty(content)){
			textView.setText(content);
		}else{
			finish();
		}
	}
	@Override
	protected boolean isLoginRequired() {
		return false;
	}
	
}
