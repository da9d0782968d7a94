/*
 * Shows the image named by the "URL" intent extra in a zoomable view, inside a window as wide as
 * the screen and half as tall; touching outside the window closes the activity.
 */
package com.galritra.activity.oconnect;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.galritra.R;

public class ZOOMImageActivity extends Activity{
	private ZoomableImageView zooimageView;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFinishOnTouchOutside(true);
		setContentView(R.layout.show_oconnect_zoom_img);

		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
		// The cast truncates: a display 1921 pixels tall gives a height of 960.
		p.height = (int) (d.getHeight() * 0.5);   //高度设置为屏幕的0.5
		p.width = d.getWidth();    //宽度设置为屏幕宽度
		getWindow().setAttributes(p);
        zooimageView = (ZoomableImageView) findViewById(R.id.oconnect_zoom_img);
        imageLoader = ImageLoader.getInstance();
        // One placeholder, bg_02, covers loading, an empty or bad URL and a failed load; EXACTLY
        // scales the decoded image down to the view's target size.
        options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.bg_02) // 设置图片Uri为空或是错误的时候显示的图片
        .showImageOnFail(R.drawable.bg_02) // 设置图片加载或解码过程中发生错误显示的图片
        .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
        .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
        .imageScaleType(ImageScaleType.EXACTLY)
        .showImageOnLoading(R.drawable.bg_02) //设置图片在下载期间显示的图片
        .build();
        imageLoader.displayImage(getIntent().getStringExtra("URL"), zooimageView, options);
	}

}
