/*
 * Lists self-pickup points as rows of title, address and phone, each drawn from the OconnectEntity
 * at the same position. Row views are reused through a holder in the tag, and a null list gives no
 * rows.
 */
package com.galritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.oconnect.OconnectEntity;
import com.galritra.util.StringHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择给样提货方式上门自提的adapter
 */
public class SpecimenGetBySelfAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * This empty list is replaced by the constructor argument, which may be null. getCount treats
     * null as zero rows.
     */
    private List<OconnectEntity> oconnectEntityList = new ArrayList<OconnectEntity>();
    private Context mContext;

    public SpecimenGetBySelfAdapter(Context mContext,List<OconnectEntity> oconnectEntityList) {
        this.mContext = mContext;
        this.oconnectEntityList = oconnectEntityList;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return oconnectEntityList != null ? oconnectEntityList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return oconnectEntityList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.specimen_getbyself_item, null);
            viewHolder.name = (TextView) view.findViewById(R.id.name_text);
            viewHolder.adress = (TextView) view.findViewById(R.id.adress_text);
            viewHolder.phone = (TextView) view.findViewById(R.id.phone_text);
            view.setTag(viewHolder);

        } else {
            // A recycled row reuses its holder instead of looking its views up again.
            viewHolder = (ViewHolder) view.getTag();

        }
        viewHolder.name.setText(oconnectEntityList.get(i).getOconnect_Title());
        // The address label and the address are joined by a semicolon.
        viewHolder.adress.setText(mContext.getString(R.string.address_label)+";"+oconnectEntityList.get(i).getOconnect_addres());
        // A blank phone, or the literal text "null", is replaced by an empty string on the entity
        // itself. The row then shows only the label and a colon, and the entity keeps the empty
        // value afterwards.
        if (StringHelper.isNullOrEmpty(oconnectEntityList.get(i).getOconnect_tel()) || oconnectEntityList.get(i).getOconnect_tel().equals("null")) {
            oconnectEntityList.get(i).setOconnect_tel("");
        }
        // The phone label and number are joined by a colon.
        viewHolder.phone.setText(mContext.getString(R.string.TEL)+":"+oconnectEntityList.get(i).getOconnect_tel());


        return view;
    }
    public class ViewHolder {
        TextView name;
        TextView adress;
        TextView phone;
    }

}
