/*
 * Shows a remote image in an ImageView through the shared Universal Image Loader instance, with a
 * default drawable as fallback. setRemoteImageURL either shows the default for an empty URL, skips
 * a URL equal to the current one, or stores it and calls reload. reload shows the default, then
 * starts an asynchronous load into this view with itself as the listener. The listener callbacks
 * swap in mDrawableBefore when loading starts and the default on failure, and start another load
 * when a finished URI differs from the current URL.
 */
package com.galritra.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galritra.util.LogHelper;
import com.galritra.util.StringHelper;

public class AsyncImageView extends ImageView implements
        ImageLoadingListener {
    private static final String TAG = AsyncImageView.class.getSimpleName();

    private String mRemoteImageURL;
    /**
     * Shown for an empty URL, before each load and on failure; null when neither a constructor
     * argument nor the layout supplied a drawable.
     */
    private Drawable mDefaultDrawable;
    private Drawable mDrawableBefore;

    /**
     * Only stored and returned here; nothing in this class reads it when drawing.
     */
    private boolean rztag = false;

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, int defaultImage) {
        super(context);

        mDefaultDrawable = context.getResources().getDrawable(defaultImage);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttribute(context, attrs);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttribute(context, attrs);
    }

    public String getRemoteImageURL() {
        return mRemoteImageURL;
    }

    public void setShowRZ(boolean RZtag) {
        this.rztag = RZtag;
    }

    public boolean getShowRZ(){
        return rztag;
    }

    public void setRemoteImageURL(String remoteImageURL) {
        // An empty URL is stored as "", so a later non-empty URL never equals it and always goes
        // to the reload branch.
        if (true == StringHelper.isNullOrEmpty(remoteImageURL)) {
            LogHelper.d(TAG, "empty url, set to default image.");
            setImageDrawable(mDefaultDrawable);
            mRemoteImageURL = "";
        } else if (remoteImageURL.equals(mRemoteImageURL)) {
            LogHelper.d(TAG,
                    "setRemoteImageURL, same as mRemoteImageURL "
                            + remoteImageURL + ", skip load from remote.");
        } else {
            mRemoteImageURL = remoteImageURL;
            reload();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Clearing the URL means a later setRemoteImageURL with the previously loaded URL is not
        // skipped as a duplicate.
        mRemoteImageURL = "";
    }

    private void initAttribute(Context context, AttributeSet attrs) {
        // Reads an attribute named defaultImage with no namespace; 0 means it is absent or not a
        // resource reference.
        int defalutImageId = attrs.getAttributeResourceValue(null, "defaultImage", 0);

        if (defalutImageId > 0) {
            mDefaultDrawable = context.getResources().getDrawable(defalutImageId);
        } else{
            // Falls back to whatever drawable the view already holds after the super constructor
            // has applied its attributes.
            mDefaultDrawable = getDrawable();
        }

    }

    private void reload() {
        LogHelper.d(TAG, "reload, " + mRemoteImageURL);

        if (true != StringHelper.isNullOrEmpty(mRemoteImageURL)) {
            // Replaces the previous image at once so an old picture is not left showing while the
            // new URL loads.
            setImageDrawable(mDefaultDrawable);
            ImageLoader.getInstance().displayImage(
                    mRemoteImageURL, this, createDisplayImageOptions(), this);
        }
    }

    private DisplayImageOptions createDisplayImageOptions() {
        // RGB_565 stores 2 bytes per pixel with no alpha, IN_SAMPLE_INT decodes at a power-of-two
        // or integer reduced size, and results are cached in memory only.
        DisplayImageOptions.Builder opts = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true).cacheOnDisc(false);
        return opts.build();
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        if(null != mDrawableBefore){
            setImageDrawable(mDrawableBefore);
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view,
                                FailReason failReason) {
        setImageDrawable(mDefaultDrawable);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view,
                                  Bitmap loadedImage) {
        // If A is requested, then B before A finishes, A completes with "A" not equal to "B" and B
        // is loaded again. The comparison ignores case.
        if (!imageUri.equalsIgnoreCase(mRemoteImageURL)) {
            reload();
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }

    public void setmDrawableBefore(Drawable mDrawableBefore) {
        // Read by onLoadingStarted; stays in effect for every later load until replaced.
        this.mDrawableBefore = mDrawableBefore;
    }
}
