/*
 * Lists topic names, each row showing the name after a "# " prefix.
 */
package com.galritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.entity.HuaTi;

import java.util.ArrayList;
import java.util.List;

public class NewHuatiAdapter extends BaseAdapter {
   private Context context;
   /**
    * The empty starting list is replaced by the constructor's argument, which is kept as passed.
    */
   private List<HuaTi> huaTiList=new ArrayList<HuaTi>();
    private LayoutInflater inflater;
   public NewHuatiAdapter(Context context,List<HuaTi> huaTiList){
      this.context=context;
       this.huaTiList=huaTiList;
       inflater=LayoutInflater.from(context);
   }
    @Override
    public int getCount() {
        return huaTiList.size();
    }

    @Override
    public Object getItem(int i) {
        return huaTiList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
          // Every call inflates a new row and leaves convertView unused, so each bind builds fresh
          // views. A topic named travel shows as "# travel".
          view=inflater.inflate(R.layout.new_huati_item,null);
        TextView name=(TextView)view.findViewById(R.id.name);
        name.setText("# "+huaTiList.get(position).getName());
        return view;
    }

}
