/*
 * Shows the user's favourite suppliers with logo, certification icon, name and category text, and
 * lets the user remove one. Tapping a row's favourite icon opens a confirmation dialog; confirming
 * calls updateFav, which sends the attention request and, when the reply has code 0, closes the
 * dialog, drops the supplier from comInfos and refreshes the list. All rows share the favdialog
 * field, so the success path can reach the dialog.
 */
package com.galritra.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.entity.FavComInfo;
import com.galritra.entity.OstateNomalEntity;
import com.galritra.global.AsyncTask;
import com.galritra.global.GalriTraCommon;
import com.galritra.ilistener.ImageAnimationListener;
import com.galritra.net.GalriTraException;
import com.galritra.util.AlertDialogUtil;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.util.StringHelper;
import com.galritra.widget.AsyncImageView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class FavComAdapter extends BaseAdapter {
	public class ViewHolder{
		AsyncImageView headImage;
		ImageView cerImage;
		TextView name;
		TextView content;
		ImageView favBtn;
	}

    /**
     * Holds only the most recently opened dialog; updateFav's success path dismisses whatever this
     * field holds at that moment.
     */
    private AlertDialog favdialog;
	private List<FavComInfo> comInfos = new ArrayList<FavComInfo>();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater inflater;
	private Context context;
	public FavComAdapter(Context context,List<FavComInfo> comInfos) {
		this.context=context;
		// The caller's list is kept by reference, so removals in updateFav change that same list.
		this.comInfos=comInfos;
		inflater=LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return comInfos.size();
	}

	@Override
	public Object getItem(int i) {
		return comInfos.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		ViewHolder vh=null;
		if(view==null){
			vh=new ViewHolder();
			view=inflater.inflate(R.layout.fav_com_item_layout,null);
			vh.headImage=(AsyncImageView)view.findViewById(R.id.com_head);
			vh.cerImage=(ImageView)view.findViewById(R.id.certification_icon);
			vh.favBtn=(ImageView)view.findViewById(R.id.is_fav);
			vh.name=(TextView)view.findViewById(R.id.com_name);
			vh.content=(TextView)view.findViewById(R.id.com_pro);
			view.setTag(vh);
		}
		else {
			vh=(ViewHolder)view.getTag();
		}
		// The logo loads through the shared ImageLoader with the company-logo options and an
		// animation listener; every row gets the same certification drawable.
		imageLoader.displayImage(comInfos.get(i).getFaceImg(),vh.headImage, ImageOptionsBuilder.getInstance().getComlogeOptions(),new ImageAnimationListener(context));
		vh.cerImage.setImageResource(R.drawable.cer_image);
		vh.name.setText(comInfos.get(i).getSupplierName());
		vh.content.setText(comInfos.get(i).getCatgorylist());
        // The listener is replaced on each bind and captures i, so a recycled row acts on the
        // supplier now shown at that position.
        vh.favBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                favdialog = new AlertDialog.Builder(context).create();
                favdialog.show();
                AlertDialogUtil.setTowButAndNotitle(favdialog, context.getResources().getString(R.string.delete_fav), context.getString(R.string.login_out_cancel), context.getString(R.string.confirm_exit), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        favdialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog stays open while the request runs; this button passes "0" as
                        // the third argument of attention.
                        updateFav(comInfos.get(i), "0");
                    }
                });
			}
		});
		return view;
	}
	public void updateFav(final FavComInfo comInfo, final String isDelete){
		new AsyncTask<Object, Object, String>() {

			@Override
			protected String doInBackground(Object... object)
					throws UnsupportedEncodingException 
			{
				String response = null;
				try {
					// The supplier ID becomes a String by concatenation; a GalriTraException is
					// printed and leaves response null, which onPostExecute treats as a failure.
					response = GalriTraCommon.getGalriTraInfo().attention(comInfo.getSupplierID()+"",
							GalriTraCommon.getUserId(context),isDelete);
				} catch (GalriTraException e) {
					e.printStackTrace();
				}
				return response;
			}

			@Override
			protected void onPostExecute(String response) {
				// Success needs a non-empty response with code 0. An empty or null response, or
				// any other code, shows the operate_failed toast and leaves the dialog and list
				// unchanged.
				if (!StringHelper.isNullOrEmpty(response)) {
                    OstateNomalEntity ostateNomalEntity = new OstateNomalEntity(response);
                    if (ostateNomalEntity.code == 0){
                        favdialog.dismiss();
                        comInfos.remove(comInfo);
                        notifyDataSetChanged();
                    }else {
                        StringsApp.getInstance().showToast(R.string.operate_failed);
                    }
				} else {
                    StringsApp.getInstance().showToast(R.string.operate_failed);
                }
				super.onPostExecute(response);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

		}.execute();
	}
}
