/*
 * Shows one sample image in a fragment and opens it for browsing when tapped. Both initView and
 * setData call putImg, so the image loads after whichever of the two runs last, and a url given
 * before the view exists is kept until initView runs.
 */
package com.galritra.entity.sample;

import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.app.GalritraCenter;
import com.galritra.fragment.basefragment.GalritraBaseFragment;
import com.galritra.util.ImageOptionsBuilder;

/**
 * 样品详情片段
 */
public class SampleDetailImgFragMent extends GalritraBaseFragment{
    private ImageView imageView;
    private String url;

    @Override
    protected void initView(View mView) {
        imageView = (ImageView)mView.findViewById(R.id.sample_detail_img);
        putImg();
    }

    @Override
    protected int mainLayout() {
        return R.layout.sample_detail_img;
    }

    public void setData(String url){
        this.url = url;
        putImg();
    }

    private void putImg(){
        // Skips loading when setData runs before initView; the listener reads the url field at
        // click time, so a later setData changes what a tap opens.
        if(imageView != null){
            GalritraCenter.getInstance().helper.setOconnectDefaultImage(url, imageView, ImageLoader.getInstance(), ImageOptionsBuilder.getInstance().getOconnectOptions());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GalritraCenter.getInstance().helper.toBrowseSmoothImageActivity(getActivity(), url, v);
                }
            });

        }
    }

}
