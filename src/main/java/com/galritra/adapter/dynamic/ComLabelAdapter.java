/*
 * Shows labels as check boxes where checking one label unchecks the rest. Each label's isCheck
 * flag and a separate selection list are kept in step. Binding a checked row pushes that label
 * into the selection. A check change from the user updates the flags and the selection, then
 * refreshes the list. Every change to the selection is reported through
 * SelectListSizeChangeListener, which must not be null because it is called without a check. A
 * label with ID 0 is removed from the list when it is unchecked.
 */
package com.galritra.adapter.dynamic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.galritra.R;
import com.galritra.entity.ComLabel;
import com.galritra.view.dynamicloadingview.DynamicLoadingAdapter;

import java.util.ArrayList;
import java.util.List;

public class ComLabelAdapter extends DynamicLoadingAdapter {
    private List<ComLabel> list;
    private LayoutInflater inflater;
    private List<ComLabel> selectlist;

    private Context con;


    private SelectListSizeChangeListener listSizeChangeListener;

    public ComLabelAdapter(Context con, List<ComLabel> list, SelectListSizeChangeListener listSizeChangeListener) {
        this.con = con;
        this.list = list;
        selectlist = new ArrayList<>();
        // The selection starts as the checked labels and is cut to a single one on the first addSelect.
        // list must not be null here, although getCount allows it.
        for (ComLabel cl : list) {
            if (cl.getIsCheck() == 1) {
                selectlist.add( cl );
            }
        }
        inflater = LayoutInflater.from(con);
        this.listSizeChangeListener = listSizeChangeListener;
    }

    @Override
    public int getCount() {
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public ComLabel getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ComLabelAdapter.ViewHolder vh = null;
        if (convertView == null) {
            vh = new ComLabelAdapter.ViewHolder();
            convertView = inflater.inflate(R.layout.label_choose_item, null);
            // The inflated layout's root is itself the CheckBox, so the view is cast directly.
            vh.checkBox = (CheckBox) convertView;
            convertView.setTag(vh);
        } else {
            vh = (ComLabelAdapter.ViewHolder) convertView.getTag();
        }


        ComLabel cl = getItem(position);
        vh.checkBox.setText( cl.getLableName() );
        /** 先移除监听，避免setChecked触发回调*/
        vh.checkBox.setOnCheckedChangeListener(null);

        // The checked state comes from the label's isCheck flag, where 1 means checked.
        boolean isCheck = cl.getIsCheck() == 1;
        vh.checkBox.setChecked( isCheck );
        if(isCheck){
            /**同步选中列表*/
            addSelect(cl);
        }

        // A fresh listener on each bind carries the position this row now shows.
        vh.checkBox.setOnCheckedChangeListener(new LabelCheckChangeListener(position));
        return convertView;
    }

    @Override
    public DynamicLoadingAdapter.ViewHolder getViewHolder(View convertView, ViewGroup parent, int position) {
        return null;
    }

    /**
     * Returns the live list the adapter keeps changing, not a copy.
     */
    public List<ComLabel> getSelectList(){
        return selectlist;
    }

    /**
     * 选中的标签只保留一个
     */
    private void addSelect(ComLabel comLabel){
        // After clear the contains test is false, so the label is always added and sizeChange
        // reports 1.
        selectlist.clear();
        if(!selectlist.contains( comLabel )){
            selectlist.add( comLabel );
            listSizeChangeListener.sizeChange(selectlist.size());
        }
    }

    private class ViewHolder {
        public CheckBox checkBox;
    }

    /**
     * CheckBox选中状态改变监听器
     */
    public class LabelCheckChangeListener implements CompoundButton.OnCheckedChangeListener{
        /**
         * Fixed when the row is bound; notifyDataSetChanged rebinds rows, so a stale position is
         * replaced.
         */
        private int position = 0;

        public LabelCheckChangeListener(int position){
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!isChecked) {
                // Unchecking clears the flag and drops the label from the selection, then reports
                // the new size, which is 0 when it was the one selected.
                getItem(position).setIsCheck( 0 );
                selectlist.remove(getItem(position));

                listSizeChangeListener.sizeChange(selectlist.size());
                // A label with ID 0 does not stay in the list once unchecked; removing it shifts
                // later positions, so the list is refreshed.
                if(getItem(position).getID() == 0){
                    list.remove(getItem(position));
                    notifyDataSetChanged();
                }
            }else{
                /**选中的标签只需要选中一个，其他之前选中的自动取消或者添加标签也是只能选择一个 */
                for(ComLabel comlab:list){
                    // Clearing every flag first means the redraw shows only this label as checked;
                    // checking row 2 while row 0 was checked leaves only row 2 flagged.
                    comlab.setIsCheck( 0 );
                }

                getItem(position).setIsCheck( 1 );
                addSelect(getItem(position));
                notifyDataSetChanged();
            }
        }
    }

    public interface  SelectListSizeChangeListener{
        /**
         * Receives the selection's size after each add or remove.
         */
        void sizeChange(int size);
    }
}
