package com.galritra.activity.sharesdk.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 自定义Logo<br>
 * 将自定义的图片与监听器放进该类型
 */
public class CustomerLogo {
    /** 标签 */
	public String label;
    /** 点击事件监听器 */
    public View.OnClickListener listener;
    /** 图片 */
    public Bitmap logo;
}
