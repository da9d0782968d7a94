/*
 * Lists SpecimenNum entries as rows showing the area name and the count. Each inflated row is
 * reused through a holder kept in its tag, and a null list shows as empty.
 */
package com.galritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.entity.SpecimenNum;

import java.util.List;

public class SpecimenApplySendNumAdapter extends BaseAdapter{
private LayoutInflater inflater;
private ImageLoader imageLoader;
private Context context;
private List<SpecimenNum> list;
	
	public SpecimenApplySendNumAdapter(Context context,List<SpecimenNum>list){
		this.context=context;
		inflater=LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		this.list=list;
	}
	@Override
	public int getCount() {
		// A null list counts as zero rows, so getView is not asked for any position.
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup vg) {
		HoldView hv;
		if(v==null){
			hv=new HoldView();
			v = inflater.inflate(R.layout.specimen_apply_send_num, null);
			hv.spe_num_qy = (TextView)v.findViewById(R.id.spe_num_qy);
			hv.spe_num_sl = (TextView)v.findViewById(R.id.spe_num_sl);
			v.setTag(hv);
		}else{
			// A recycled row reuses its holder instead of looking its views up again.
			hv = (HoldView)v.getTag();
		}
		SpecimenNum entity=list.get(position);
		hv.spe_num_qy.setText(entity.getAreaName());
		hv.spe_num_sl.setText(String.valueOf(entity.getSpeNum()));
		return v;
	}
	class HoldView{
		public TextView spe_num_qy,spe_num_sl;
	}
}
