/*
 * Rotates through a list of strings two at a time. Every five seconds it flips the shown pair out
 * and a new pair in with a 3D roll. setTexts stores the list and either shows one static line or
 * starts the timer. The runnable sends a WHEEL message, and handling it swaps in the next pair
 * through addTextView and reposts the runnable, so ticks continue while the hosting activity is
 * not finishing. position carries across ticks and wraps around. isnotify suppresses animation on
 * the first pair shown after new texts.
 */
package com.galritra.view.cycletextview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galritra.R;

import java.util.List;

public class CycleViewText extends LinearLayout {

	private Context mContext;

	private View textview_layout;

	private Rotate3dAnimation mOutUp;
	private Rotate3dAnimation mInUp;

	/**
	 * Message code that the runnable sends and the handler checks.
	 */
	private int WHEEL = 100;
    /**
     * Delay in milliseconds between pair changes.
     */
    private int time = 5000;
	private CycleViewTextHandler handler;

	private List<String> texts;

	private int position;

	private boolean isnotify;

	final Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// The context is cast to Activity, so the view must sit in an Activity. Once that
			// Activity is finishing no message is sent, so the cycle stops.
			if (mContext != null && !((Activity) mContext).isFinishing()) {
				handler.sendEmptyMessage(WHEEL);
			}
		}
	};

	public CycleViewText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CycleViewText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CycleViewText(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		initAnim();

		handler = new CycleViewTextHandler(context) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == WHEEL) {
					addTextView();
					// Removing before posting keeps at most one pending runnable, so ticks and
					// setTexts never stack timers.
					handler.removeCallbacks(runnable);
					handler.postDelayed(runnable, time);
				}
			}
		};
	}

	public void setTexts(List<String> texts) {
         this.texts = texts;
         // Null or empty input is stored and stops the timer, as no tick has texts to show; the
         // current views stay.
         if (texts == null || texts.isEmpty()) {
			handler.removeCallbacks(runnable);
			handler.removeMessages(WHEEL);
			return;
		}
         // Marks the first pair after new texts, so addTextView shows it without animating.
         this.isnotify = true;
         // A single text gets a static one-line layout and no timer. isnotify is cleared because
         // no tick will clear it.
         if (texts.size() == 1) {
        	 removeAllViews();
        	 textview_layout = LayoutInflater.from(mContext).inflate(R.layout.one_textview_layout, null);
     		TextView text1 = (TextView) textview_layout.findViewById(R.id.text1);
     		text1.setText(texts.get(0));
     		addView(textview_layout);
    		this.isnotify = false;
    		handler.removeCallbacks(runnable);
        }else {
        	handler.removeCallbacks(runnable);
    		// A zero delay shows the first pair on the next pass of the message loop.
    		handler.postDelayed(runnable, 0);
        }
	}

	private void addTextView() {
		// Skipped for the first pair after setTexts, since nothing is being flipped out.
		if (textview_layout != null && !isnotify) {
			textview_layout.startAnimation(mOutUp);
		}
		removeAllViews();
		
		textview_layout = LayoutInflater.from(mContext).inflate(R.layout.textview_layout, null);
		
		TextView text1 = (TextView) textview_layout.findViewById(R.id.text1);
		TextView text2 = (TextView) textview_layout.findViewById(R.id.text2);
		// Guards against a list that shrank between ticks. With 3 texts, the first tick shows 0
		// and 1 (position 2), the second shows 2 and 0 (position 1), and the third shows 1 and 2.
		if (position >= texts.size()) {
			position = 0;
		}
		text1.setText(texts.get(position));
		position += 1;
		if (position >= texts.size()) {
			position = 0;
		}
		text2.setText(texts.get(position));
		position += 1;
		if (!isnotify) {
			textview_layout.startAnimation(mInUp);
		}
		addView(textview_layout);
		this.isnotify = false;
	}

	private void initAnim() {

		// The incoming pair turns from -90 to 0 degrees and the outgoing pair from 0 to 90, both
		// in the same direction.
		mInUp = createAnim(-90, 0, true, true);
		mOutUp = createAnim(0, 90, false, true);

	}

	private Rotate3dAnimation createAnim(float start, float end,
			boolean turnIn, boolean turnUp) {
		final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end,
				turnIn, turnUp);
		// 800 ms, well inside the 5000 ms period, with no fill afterwards.
		rotation.setDuration(800);
		rotation.setFillAfter(false);
		rotation.setInterpolator(new AccelerateInterpolator());
		return rotation;
	}

	class Rotate3dAnimation extends Animation {
		private final float mFromDegrees;
		private final float mToDegrees;
		private float mCenterX;
		private float mCenterY;
		private final boolean mTurnIn;
		private final boolean mTurnUp;
		private Camera mCamera;

		public Rotate3dAnimation(float fromDegrees, float toDegrees,
				boolean turnIn, boolean turnUp) {
			mFromDegrees = fromDegrees;
			mToDegrees = toDegrees;
			mTurnIn = turnIn;
			mTurnUp = turnUp;
		}

		@Override
		public void initialize(int width, int height, int parentWidth,
				int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			mCamera = new Camera();
			// Centre taken from the whole container rather than the animated child, read when the
			// animation starts.
			mCenterY = CycleViewText.this.getHeight() / 2;
			mCenterX = CycleViewText.this.getWidth() / 2;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			final float fromDegrees = mFromDegrees;
			float degrees = fromDegrees
					+ ((mToDegrees - fromDegrees) * interpolatedTime);

			final float centerX = mCenterX;
			final float centerY = mCenterY;
			final Camera camera = mCamera;
			final int derection = mTurnUp ? 1 : -1;

			final Matrix matrix = t.getMatrix();
			camera.save();
			// Incoming text slides from half the height away to rest, while outgoing text slides
			// from rest to half the height away, as the angle turns.
			if (mTurnIn) {
				camera.translate(0, derection * mCenterY
						* (interpolatedTime - 1.0f), 0);
			} else {
				camera.translate(0, derection * mCenterY * (interpolatedTime),
						0);
			}
			camera.rotateX(degrees);
			camera.getMatrix(matrix);
			camera.restore();
			// Shifting the origin to the centre and back makes the rotation pivot on the middle of
			// the view instead of its top-left corner.
			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
		}
	}
}
