/*
 * Shows one notification's time and content, taken from the NotifiyVo that NotifyActivity passes
 * in its intent under the "notify" key.
 */
package com.galritra;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galritra.entity.NotifiyVo;
import com.galritra.global.FeatureFunction;

public class NotifyDetailActivity  extends OChatBaseActivity implements View.OnClickListener {
	private TextView mContentView;
	private TextView mTimeTextView;
	private NotifiyVo mNotify;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notify_detail);
		
		initComponent();
		setNavigationTitle(R.string.notification_nav_title);

	}

	private void initComponent(){
		// getSerializableExtra gives null when the extra is absent; the check below then leaves
		// both views as the layout defines them.
		mNotify = (NotifiyVo) getIntent().getSerializableExtra("notify");
		mTimeTextView = (TextView) this.findViewById(R.id.time);
		mContentView = (TextView) this.findViewById(R.id.content);
		
		if(mNotify!=null){
			// getChatTime turns seconds into milliseconds itself; a notice that arrived while the
			// list was open still holds milliseconds.
			mTimeTextView.setText(FeatureFunction.getChatTime(mNotify.getTime()));
			mContentView.setText(mNotify.getContent());
		}
	}
	
	@Override
	protected boolean isLoginRequired() {
		// Declares that this screen requires a logged-in user, the same as the list screen.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backbtn:
			
			break;
			
		default:
			break;
		}
	}
}
