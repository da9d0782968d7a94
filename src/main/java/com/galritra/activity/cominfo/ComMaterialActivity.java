/*
 * Edits up to five certification images and submits them as one comma-separated string. Starting
 * images arrive in the "images" extra; new local picks come back from GalleryMoreActivity. Three
 * lists share the state: images is what the grid shows, upadteimages holds the starting entries
 * still kept, and imagesuri holds raw local paths still to upload. On submit each local path is
 * uploaded, the returned values are joined after the kept entries, and the update is posted. On
 * success the new string is returned under "images".
 */
package com.galritra.activity.cominfo;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.activity.web.GalleryMoreActivity;
import com.galritra.adapter.com.ComMaterialAdapter;
import com.galritra.entity.OstateNomalEntity;
import com.galritra.global.AsyncTask;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.net.GalriTraParameters;
import com.galritra.view.MultiStateView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ComMaterialActivity extends GalritraBaseSwipeActivity implements View.OnClickListener, ComMaterialAdapter.DeleteClickListener {

    private GridView material_grid;
    private Button next_step_btn;
    private ComMaterialAdapter adapter;
    private List<String> images=new ArrayList<>();
    /**
     * Subset of the starting entries not deleted; these are resent as they are, without uploading.
     */
    private List<String>  upadteimages=new ArrayList<>();
    private List<String> imagesuri=new ArrayList<>();
    private LinearLayout choose_pic;
    private MultiStateView material_msview;
    /**
     * Holds the incoming string first, and after doInBackground the rebuilt string that is
     * returned to the caller.
     */
    private String sImages;
    @Override
    protected void initData() {
       sImages=getIntent().getStringExtra("images");
        if(!TextUtils.isEmpty(sImages)){
            // String.split drops trailing empty pieces, so "a,b," yields two entries, but "a,,b"
            // keeps an empty middle entry.
            String sPics[]=sImages.split(",");
            for(String s:sPics){
                images.add(s);
            }
            upadteimages.addAll(images);
        }
        adapter=new ComMaterialAdapter(this);
        // The adapter receives the same list instance, so later adds and removes show after
        // notifyDataSetChanged.
        adapter.setList(images);
    }

    @Override
    protected void initView() {
        material_msview= (MultiStateView) findViewById(R.id.material_msview);
        choose_pic= (LinearLayout) material_msview.findViewById(R.id.choose_pic);
        next_step_btn= (Button) findViewById(R.id.next_step_btn);
        material_grid= (GridView) findViewById(R.id.material_grid);
    }



    @Override
    protected void initVoid() {
        setNavigationTitle(R.string.com_info_cerpic);
        material_grid.setAdapter(adapter);
        adapter.setDeleteClickListener(this);
        next_step_btn.setOnClickListener(this);
        choose_pic.setOnClickListener(this);
        setEmtryData(images.isEmpty());
        // This overrides the state setEmtryData just set, so submit stays disabled until a pick or
        // a delete calls setEmtryData again.
        next_step_btn.setEnabled(false);
    }

    @Override
    protected int mainLayout() {
        return R.layout.activity_com_material;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.next_step_btn:
                if (GalriTraCommon.verifyNetwork(this)) {
                    new ComMaterialUpTask().execute();
                }else {
                    showToast(R.string.network_error);
                }
                break;
            case R.id.choose_pic:
                addClickItem();
                break;
        }
    }

    @Override
    public void deleteClickItem(int position) {
        if(!imagesuri.isEmpty()){
            imagesuri.remove(images.get(position).replace("file://", ""));
        }
        // The object removals must come before images.remove(position), because they read the
        // entry at that position.
        upadteimages.remove(images.get(position));
        images.remove(position);
        adapter.notifyDataSetChanged();
        setEmtryData(images.isEmpty());

    }

    @Override
    public void addClickItem() {
        Intent intent=new Intent(this,GalleryMoreActivity.class);
        // The gallery is told how many more images fit: with 2 shown it allows 3, and with 5 shown
        // it allows 0.
        intent.putExtra("OVERVIEWACTIVITY_KEY_IMAGE_COUNT",5-images.size());
        intent.putExtra("flag","returnpath");
        startActivityForResult(intent,0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==0&&resultCode==RESULT_OK){
            // Expects data to carry a "pathlist" list of raw paths; missing data or a missing
            // extra would throw here.
            List<String> maps= (List<String>) data.getSerializableExtra("pathlist");
            for(int i=0;i<maps.size();i++){
                images.add("file://" + maps.get(i));
                imagesuri.add(maps.get(i));
            }
            Log.e("images",images.toString());
            adapter.notifyDataSetChanged();
            setEmtryData(images.isEmpty());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class ComMaterialUpTask extends AsyncTask<Object,Object,String>{
        @Override
        protected void onPreExecute() {
            showProgressDialog(getString(R.string.footer_loading_text));
        }

        @Override
        protected String doInBackground(Object... objects) throws UnsupportedEncodingException {
            String sResult =null;
            try {
                // Works on a copy, so the kept entries come first, followed by upload results in
                // pick order, and upadteimages itself is left unchanged.
                List<String> updatetempimages=new ArrayList<>();
                updatetempimages.addAll(upadteimages);
                for(int i=0;i<imagesuri.size();i++){
                    // Uploads run one after another; a GalriTraException stops the remaining
                    // uploads and the update, leaving sResult null, which shows network_error.
                    String result=GalriTraCommon.getGalriTraInfo().updataImage(imagesuri.get(i));
                    updatetempimages.add(result);
                }
                sImages="";
                // Joins with commas and no trailing comma: ["a","b"] gives "a,b", one entry gives
                // "a", and none gives "".
                for(int i=0;i<updatetempimages.size();i++){
                    if(i==updatetempimages.size()-1){
                        sImages+=updatetempimages.get(i);
                    }else {
                        sImages+=updatetempimages.get(i)+",";
                    }
                }
                GalriTraParameters parameters = new GalriTraParameters();
                parameters.add("approveimage", sImages);
                parameters.add("supplierid", getLoginInfo().userID);
                parameters.add("updatetype", "supapproveimg");
                sResult = GalriTraCommon.getGalriTraInfo().updateCerImageInfo(parameters);
            } catch (GalriTraException e) {
                e.printStackTrace();
            }
            return sResult;
        }

        @Override
        protected void onPostExecute(String s) {
            hideProgressDialog();
            if(!TextUtils.isEmpty(s)){
                OstateNomalEntity entity=new OstateNomalEntity(s);
                if(entity.code==0){
                   // The rebuilt string is put back into the launching intent, which is then
                   // returned as the result.
                   getIntent().putExtra("images",sImages);
                    setResult(RESULT_OK,getIntent());
                    finish();
                }else {
                    showToast(entity.message);
                }
            }else {
                showToast(R.string.network_error);
            }
        }
    }

    /**
     * true disables submit and shows the EMPTY state; false enables it and shows CONTENT.
     */
    public void setEmtryData(boolean deletes){
        next_step_btn.setEnabled(deletes?false:true);
        material_msview.setViewState(deletes? MultiStateView.ViewState.EMPTY:MultiStateView.ViewState.CONTENT);
    }
}
