/*
 * Shows one page of the splash sequence. newInstance stores a background image and two string
 * resource ids in the arguments. onCreate reads them back, and initVoid puts them into the views
 * that initView bound. The first and fourth pages also show a skip or enter link that opens
 * LoginActivity and finishes the host activity.
 */
package com.galritra.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.login.LoginActivity;
import com.galritra.fragment.basefragment.GalritraBaseFragment;

/**
 *	启动页 
 *
 */
public class SplashFragment extends GalritraBaseFragment {
	
	private int bg_item_id;
	private int top_string_id;
	private int bottom_string_id;
	
	private ImageView imageView;
	private TextView top_txt;
	private TextView bottom_txt;
	private TextView splash_into_txt;
	private TextView skip_txt;
	
	public static SplashFragment newInstance(int res_bgid,int res_stringTopid,int res_stringBottomid) {
		SplashFragment fragment = new SplashFragment();
		Bundle args = new Bundle();
		args.putInt("bg_item_id", res_bgid);
		args.putInt("top_string_id", res_stringTopid);
		args.putInt("bottom_string_id", res_stringBottomid);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments all three ids stay 0.
		if (getArguments() != null) {
			bg_item_id = getArguments().getInt("bg_item_id");
			top_string_id = getArguments().getInt("top_string_id");
			bottom_string_id = getArguments().getInt("bottom_string_id");
		}
	}

	@Override
	protected void initView(View layoutView) {
		imageView = (ImageView)layoutView.findViewById(R.id.bg_item_img);
		top_txt = (TextView) layoutView.findViewById(R.id.item_txt_top);
		bottom_txt = (TextView) layoutView.findViewById(R.id.item_txt_bottom);
		splash_into_txt = (TextView) layoutView.findViewById(R.id.splash_into_txt);
		skip_txt = (TextView) layoutView.findViewById(R.id.skip_txt);
	}

	@Override
	protected void initVoid() {
		// Uses the views bound in initView, so initView must run first.
		imageView.setImageResource(bg_item_id);
		top_txt.setText(top_string_id);
		bottom_txt.setText(bottom_string_id);
		
		// Pages are told apart by their top string resource. splash_first_top shows the skip link
		// and splash_four_top shows the enter link, so each link appears only on its page.
		if(top_string_id == R.string.splash_first_top){
			skip_txt.setVisibility(View.VISIBLE);
			skip_txt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					toActivity(LoginActivity.class);
					// Finishing the host activity takes the splash off the back stack, so back
					// does not return to it.
					getActivity().finish();
				}
			});
		}
		if(top_string_id==R.string.splash_four_top)
		{
			splash_into_txt.setVisibility(View.VISIBLE);
			splash_into_txt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					toActivity(LoginActivity.class);
					getActivity().finish();
				}
			});
		}
	}

	@Override
	protected int mainLayout() {
		return R.layout.splash_item_fragment;
	}

}
