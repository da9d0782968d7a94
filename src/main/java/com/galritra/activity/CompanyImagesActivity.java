/*
 * Lets a supplier edit its company display images, up to six. Images passed in the Intent as
 * "images" are shown in a grid, local files picked in GalleryMoreActivity are appended, and
 * remvoeImage drops entries. Three lists share the state: images is what the grid shows,
 * upadteimages holds the remote entries still kept, and imagesuri holds local paths still to
 * upload. On confirm, a background thread uploads each local path, joins the kept and returned
 * URLs with commas and sends them in one request. The handler then returns the final list to the
 * caller or shows an error.
 */
package com.galritra.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.galritra.R;
import com.galritra.activity.web.GalleryMoreActivity;
import com.galritra.adapter.ComImageAdapter;
import com.galritra.entity.GalriTraState;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.net.GalriTraParameters;
import com.galritra.view.MultiStateView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：商家展示图
 */
public class CompanyImagesActivity extends SwipeBackActivity {

    private List<String> images = new ArrayList<>();
    /**
     * Remote entries kept so far. A copy of it starts the submitted list, and it is replaced by
     * the full submitted list only after a code 0 response.
     */
    private List<String> upadteimages = new ArrayList<>();
    private List<String> imagesuri = new ArrayList<>();

    /**
     * Comma-joined list built on the upload thread. It is reset before each build so a repeated
     * confirm does not append to the previous string.
     */
    private String updateStr = "";

    private GridView gridView;
    private Button confirmbtn;

    private ComImageAdapter adapter;
    private MultiStateView com_image_multview;

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_image_layout);
        setNavigationTitle(getIntent().getStringExtra("title"));
        // images then refers to the list read from the Intent, while upadteimages gets its own
        // copy, so a by-value removal from one list does not touch the other.
        if (getIntent().getStringArrayListExtra("images") != null && getIntent().getStringArrayListExtra("images").size() > 0) {
            //从Intent获取数据
            images = getIntent().getStringArrayListExtra("images");
            upadteimages.addAll(images);
        }

        com_image_multview = (MultiStateView) findViewById(R.id.com_image_multview);
        if (images != null && !images.isEmpty()) {
            com_image_multview.setViewState(MultiStateView.ViewState.CONTENT);
        }
        // The picker is told how many slots are free: with 2 images shown it may return up to 6 -
        // 2 = 4.
        com_image_multview.getView(MultiStateView.ViewState.EMPTY).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CompanyImagesActivity.this, GalleryMoreActivity.class);
                intent.putExtra("OVERVIEWACTIVITY_KEY_IMAGE_COUNT", 6 - images.size());
                intent.putExtra("flag", "returnpath");
                startActivityForResult(intent, 0);
            }
        });

        gridView = (GridView) findViewById(R.id.gridview);
        adapter = new ComImageAdapter(this, images);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only a tap on the position just past the last image opens the picker, and only
                // while fewer than six images are shown. Taps on images themselves do nothing
                // here.
                if (images.size() < 6 && i == images.size()) {
                    Intent intent = new Intent(CompanyImagesActivity.this, GalleryMoreActivity.class);
                    intent.putExtra("OVERVIEWACTIVITY_KEY_IMAGE_COUNT", 6 - images.size());
                    intent.putExtra("flag", "returnpath");
                    startActivityForResult(intent, 0);
                }
            }
        });

        findViewById(R.id.confirmbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateCominfo();
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the one both picker launches use.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            List<String> pathList = (List<String>) data.getSerializableExtra("pathlist");
            for (int i = 0; i < pathList.size(); i++) {
                images.add("file://" + pathList.get(i));
                imagesuri.add(pathList.get(i));
            }
            adapter.setImages(images);
            if (!images.isEmpty()) {
                com_image_multview.setViewState(MultiStateView.ViewState.CONTENT);
            } else {
                com_image_multview.setViewState(MultiStateView.ViewState.EMPTY);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void updateCominfo() {
        if (GalriTraCommon.verifyNetwork(this)) {
            showProgressDialog(getString(R.string.footer_loading_text));
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // Working on a copy means a failed upload or a rejected request leaves
                    // upadteimages unchanged for a retry.
                    final List<String> submitted = new ArrayList<>(upadteimages);
                    try {
                        // An upload failure ends this loop and submits nothing: message 1 without a
                        // state reports it.
                        for (int i = 0; i < imagesuri.size(); i++) {
                            String imageURI = GalriTraCommon.getGalriTraInfo().updataImage(imagesuri.get(i));
                            //拼接使用
                            submitted.add(imageURI);
                        }
                    } catch (GalriTraException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(1);
                        return;
                    }
                    updateStr = "";
                    // Joins the entries without a trailing comma: ["a", "b", "c"] becomes "a,b,c".
                    for (int i = 0; i < submitted.size(); i++) {
                        if (i == submitted.size()-1){
                            updateStr += submitted.get(i);
                        }else {
                            updateStr += submitted.get(i) + ",";
                        }
                    }

                    GalriTraParameters bundle = new GalriTraParameters();
                    bundle.add("comimages", updateStr);
                    bundle.add("supplierid", getLoginInfo().userID);
                    bundle.add("updatetype", "supcomimg");
                    Message message = new Message();
                    message.what = 1;
                    try {
                        GalriTraState galriTraState = GalriTraCommon.getGalriTraInfo().updateCerInfo(bundle);
                        message.obj = galriTraState;
                        // Only an accepted response commits the submitted list, so the list
                        // returned by the handler includes the newly uploaded URLs.
                        if (galriTraState != null && galriTraState.code == 0) {
                            upadteimages = submitted;
                        }
                        // The handler acts on the main thread; after a failed request it gets no state.
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendMessage(message);
                    }

                }
            }.start();
        } else {
            showToast(R.string.network_error);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    hideProgressDialog();
                    GalriTraState result = null;
                    result = (GalriTraState) msg.obj;
                    // Code 0 means accepted; the remote URL list goes back to the caller as
                    // "list". No state means the upload or the request failed.
                    if (result != null && result.code == 0) {
                        Intent intent = getIntent();
                        setResult(RESULT_OK, intent);
                        intent.putExtra("list", (Serializable) upadteimages);
                        finish();
                    } else {
                        // Shows the server's errorMsg when a state came back, and otherwise falls
                        // back to the generic network error text.
                        showToast(result != null ? result.errorMsg : getString(R.string.network_error));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void remvoeImage(int pos) {
        if (!imagesuri.isEmpty()) {
            imagesuri.remove(images.get(pos).replace("file://", ""));
        }
        upadteimages.remove(images.get(pos));
        // The index removal comes last because both by-value removals above read images.get(pos).
        images.remove(pos);
        adapter.notifyDataSetChanged();
        // When the last image is removed the view switches to EMPTY, whose click reopens the
        // picker.
        if (!images.isEmpty()) {
            com_image_multview.setViewState(MultiStateView.ViewState.CONTENT);
        } else {
            com_image_multview.setViewState(MultiStateView.ViewState.EMPTY);
        }
    }


}
