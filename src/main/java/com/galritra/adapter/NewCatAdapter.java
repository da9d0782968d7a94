/*
 * Backs a checkable list of categories, each row with an image, a name and a checkbox. Checked
 * rows live in a SparseBooleanArray keyed by position. The setArray variants rebuild it from a
 * list of selected ids, and user toggles update it. Clicks also reach the hosting
 * MyNewCategoryActivity through add and reMove, so the context must be that activity. Each
 * setArray variant clears the checks, swaps in the new categories, rebuilds the checks and
 * refreshes the view.
 */
package com.galritra.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.MyNewCategoryActivity;
import com.galritra.entity.Category;
import com.galritra.util.StringHelper;
import com.galritra.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

public class NewCatAdapter extends BaseAdapter {
   private Context context;
   private List<Category> cateArray=new ArrayList<Category>();
   /**
    * Selected ids, compared against TypeID and ParentID. On null, the two-argument setArray and
    * setCar keep the previous list, while setAddArray and the three-argument setArray start an
    * empty one.
    */
   private List<String> Cats=new ArrayList<String>();
   private LayoutInflater inflater;
    private  Handler handler=new Handler();
    /**
     * Only checked positions are stored, because unchecking deletes the entry; size() therefore
     * counts checked rows, and get returns false for any absent position.
     */
    private SparseBooleanArray array=new SparseBooleanArray();
   public NewCatAdapter(Context context,Handler handler){
      this.context=context;
        inflater=LayoutInflater.from(context);
        this.handler=handler;
   }

    public void setArray(List<Category> cateArray,List<String>cats){
        array.clear();
        this.cateArray=cateArray;
        Log.e("inred",String.valueOf(cats));
        if(cats!=null){
            Cats=cats;
        }
        for (int i = 0; i <cateArray.size() ; i++) {
            if(Cats.contains(cateArray.get(i).TypeID)){
                addCats(i);
            }
        }
        notifyDataSetChanged();
    }
    public void setAddArray(List<Category> cateArray,List<String>cats){
        array.clear();
        this.cateArray=cateArray;
        Log.e("inred",String.valueOf(cats));
        if(cats!=null){
            Cats=cats;
        }else{
            Cats=new ArrayList<String>();
        }
        // Unlike setArray, each preselected category is also passed to the activity's add, so the
        // activity's own selection matches the checks.
        for (int i = 0; i <cateArray.size() ; i++) {
            if(Cats.contains(cateArray.get(i).TypeID)){
                ((MyNewCategoryActivity)context).add(cateArray.get(i));
                addCats(i);
            }
        }
        notifyDataSetChanged();
    }
    public boolean isSelectAll(){
        // Since only checked rows are stored, equal sizes mean every row is checked: 5 categories
        // with 5 checked gives true, and 4 checked gives false.
        if(array.size()==cateArray.size()){
            return true;
        }else{
            return false;
        }
    }
    public void setArray(List<Category> cateArray,List<String>cats,boolean isCheck){
        array.clear();
        this.cateArray=cateArray;
        if(cats!=null){
            Cats=cats;
        }else{
            Cats=new ArrayList<String>();
        }
        // With isCheck, every row is checked and handed to the activity. Otherwise, if the first
        // category's ParentID is selected, the whole group is checked; if not, only rows whose
        // TypeID is selected are checked. That branch reads item 0, so the list must not be empty.
        if(isCheck){
            for (int i = 0; i <cateArray.size() ; i++) {
                addCats(i);
                ((MyNewCategoryActivity)context).add(cateArray.get(i));
            }

        }else{
            if(Cats.contains(cateArray.get(0).ParentID)){
                for (int i = 0; i <cateArray.size() ; i++) {
                    addCats(i);
                }
            }else{
                for (int i = 0; i <cateArray.size() ; i++) {
                    if(Cats.contains(cateArray.get(i).TypeID)){
                        addCats(i);
                    }
                }
            }
        }

        notifyDataSetChanged();
    }
    public boolean getIsCheck(int position){
        return array.get(position);
    }
    public void setCar(List<String>Cats){
        if(Cats!=null){
            this.Cats=Cats;
        }
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return cateArray.size();
    }

    @Override
    public Category getItem(int i) {
        return cateArray.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
      ViewHolder viewHolder=null;
        if(view==null){
            viewHolder=new ViewHolder();
            view=inflater.inflate(R.layout.new_cat_item_layout,null);
            viewHolder.cat_Image=(AsyncImageView)view.findViewById(R.id.cat_image);
            viewHolder.cate_name=(TextView)view.findViewById(R.id.cate_name);
            viewHolder.checkBox=(CheckBox)view.findViewById(R.id.xuanzhe_check);
            view.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)view.getTag();
        }
        // The tag is set before setChecked because setChecked can fire the listener left from the
        // row's previous binding. That old listener reads the new tag, its captured position
        // differs, and the pos check drops the change. For example, a row rebound from position 2
        // to 7 still has the listener holding 2, reads tag 7, and writes nothing.
        viewHolder.checkBox.setTag(position);
        viewHolder.checkBox.setChecked(array.get(position));
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                int pos=(int)compoundButton.getTag();
                if(pos==position){
                    if(b){
                        array.put(pos,b);
                    }else{
                        array.delete(pos);
                    }
                }
            }
        });
        final ViewHolder holder=viewHolder;
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click has already toggled the box when this runs, so isChecked gives the new
                // state to report to the activity.
                if(holder.checkBox.isChecked()){
                    ((MyNewCategoryActivity)context).add(cateArray.get(position));
                }else{
                    ((MyNewCategoryActivity)context).reMove(cateArray.get(position));
                }

            }
        });
        viewHolder.cate_name.setText(getItem(position).CategoryName);
        if(!StringHelper.isNullOrEmpty(getItem(position).CategoryImg)){
            viewHolder.cat_Image.setVisibility(View.VISIBLE);
            viewHolder.cat_Image.setRemoteImageURL(getItem(position).CategoryImg);
        }else{
            viewHolder.cat_Image.setVisibility(View.GONE);
        }
        return view;
    }
    public void addCats(int position){
      array.put(position,true);
    }
    public class ViewHolder{
      public AsyncImageView cat_Image;
       public TextView cate_name;
        public CheckBox checkBox;
    }
}
