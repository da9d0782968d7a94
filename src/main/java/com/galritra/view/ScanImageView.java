/*
 * Draws a scan image over the normal image and moves it up and down the view. The image is the
 * resource at index 0 of the ScanImageView styled attributes, decoded once at construction. onDraw
 * paints it at the left edge with its top at piontY. play() loops on its calling thread, stepping
 * piontY between 0 and the view height and posting delayed redraws. It returns only when mPaused
 * is true or the thread is interrupted, and then parks the image at mid-height.
 */
package com.galritra.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galritra.R;

/**
 * 设置扫描的imageview
 */
public class ScanImageView extends ImageView{

	private float piontY;//绘制bitmap的点
	private Bitmap scanBitmap;
	private int scanimageResId;
	private int animationTime = 3000;//周期时长
	private int animationSpace = 200;//刷新间隔
	private boolean mPaused;
	
	public ScanImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setViewAttributes(context, attrs, defStyle);
	}
	
	public ScanImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ScanImageView(Context context) {
		this(context, null);
	}

	private void setViewAttributes(Context context, AttributeSet attrs,
			int defStyle) {
		// Retrieve the styled attributes
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.ScanImageView, defStyle, R.style.Widget_ScanImageView);
		// -1 marks "no resource", so scanBitmap stays null and onDraw draws only the base image.
		scanimageResId = array.getResourceId(0, -1);
		array.recycle();
		if (scanimageResId != -1) {
			scanBitmap = BitmapFactory.decodeResource(getResources(), scanimageResId);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (scanBitmap != null) {
			canvas.drawBitmap(scanBitmap, 0, piontY, null);
		}
	}
	
	public void play() {
		  int i = 0;
          boolean isadd = true;
          // 扫描线在顶部与底部之间来回移动
          while (!mPaused) {
        	  if (isadd) {
                  i += 1;
        	  }else {
        		  i-=1;
        	  }
              // With 3000 / 200 = 15 steps, i climbs to 15, then falls back to 0, and the
              // direction flips at each end.
              if (i>=(animationTime/animationSpace)) {
            	  isadd = false;
              }else if (i <= 0) {
				isadd = true;
			}
              // For example, a height of 300 with i = 5 gives 300 * 5 / 15 = 100 pixels from the
              // top.
              piontY = (float) getHeight()*((float)i/(float)(animationTime/animationSpace));
              postInvalidateDelayed(animationSpace);//按刷新间隔重绘
              try {
                  Thread.sleep(animationSpace);
              } catch (InterruptedException e) {
                  // Restores the interrupt flag so the caller still sees it, then leaves the loop.
                  Thread.currentThread().interrupt();
                  break;
              }
          }
          // Integer division happens before the float conversion, so a height of 301 gives 150.
          piontY = getHeight()/2;
          postInvalidateDelayed(animationSpace);
      	
	}

	
}
