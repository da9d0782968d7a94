/*
 * Builds a sign-in calendar for the current month: a row of seven weekday headers, followed by the
 * month's days laid out in full weeks. initDatas fills the data once in the constructor, with
 * padding cells before the first day and after the last. getItem shifts every position by seven,
 * so the header row maps to null items. setCheck marks days from a list of timestamps and redraws.
 * convert then styles headers, day cells with an optional check mark, and empty padding cells.
 */
package com.galritra.adapter.intergral;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.adapter.velocity.VelocityBaseAdapter;
import com.galritra.adapter.velocity.VelocityQuickAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class IntergralSignInAdapter extends VelocityQuickAdapter {
    /**
     * Header labels for positions 0 to 6, starting with Sunday to match the padding computed in
     * initDatas.
     */
    private String[] weeks ;
    public IntergralSignInAdapter(Context ctx) {
        super(ctx, R.layout.integral_sign_in_item, new ArrayList());
        weeks = new String[]{"Sun","Mon","Tues","Wed","Thur","Fri","Sat"};
        datas.addAll(initDatas());
    }

    @Override
    public int getCount() {
        // The seven extra cells are the weekday header row.
        return super.getCount() +7;
    }

    @Override
    public Object getItem(int position) {
        // Positions 0 to 6 give null, and position 7 maps to data index 0.
        return position-7<0?null:super.getItem(position-7);
    }

    @Override
    public void convert(ViewHolder holder, Object item,int position) {
        TextView t1 = holder.findViewById(R.id.integral_sign_in_item_t1);
        TextView t2 = holder.findViewById(R.id.integral_sign_in_item_t2);
        View imgHock = holder.findViewById(R.id.integral_sign_in_item_img);
        View root = holder.findViewById(R.id.integral_sign_in_item_layout);
        imgHock.setVisibility(View.GONE);

        // Header cells are the only ones that are both null and below position 7.
        if(item == null&&position<7){
            root.setBackgroundResource(R.drawable.red_round_coner);
            t2.setVisibility(View.GONE);
            t1.setVisibility(View.VISIBLE);
            t1.setText(weeks[position]);
        }else{
            root.setBackgroundResource(R.drawable.gray_round_coner);
            t1.setVisibility(View.GONE);
            // Padding cells also reach this branch and show no number.
            if(item!=null&&!((DateTime)item).isTakePlace){
                t2.setVisibility(View.VISIBLE);
                t2.setText(((DateTime)item).dayNum+"");
                imgHock.setVisibility(((DateTime)item).isChecked?View.VISIBLE:View.GONE);
            }else{
                t2.setVisibility(View.GONE);
            }
        }
    }

    private List<DateTime> initDatas(){
        List<DateTime> dateTimes = new ArrayList<>();
        Calendar ca = Calendar.getInstance();
        ca.set(Calendar.DAY_OF_MONTH, 1);
        // Calendar numbers Sunday as 1, so this gives 0 to 6 empty cells before day 1.
        int dayOfWeek = ca.get(Calendar.DAY_OF_WEEK)-1;
        // roll wraps within the month without changing it, so going back one day from day 1 lands
        // on the month's last day.
        ca.roll(Calendar.DAY_OF_MONTH, -1);
        int maxDate = ca.get(Calendar.DATE);
        int caMax = maxDate+dayOfWeek;
        if(caMax%7>0){
            // Rounds up to whole weeks: a 30-day month starting on Wednesday gives 3 + 30 = 33,
            // rounded up to 35 cells, with days 1 to 30 at indexes 3 to 32 and padding at 33 and
            // 34.
            caMax = ((caMax/7)+1)*7;
        }
        for(int i=0;i<caMax;i++){
            if(i<dayOfWeek){
                dateTimes.add(new DateTime());
            }else if(i<dayOfWeek+maxDate){
                dateTimes.add(new DateTime(i-dayOfWeek+1));
            }else{
                dateTimes.add(new DateTime());
            }
        }
        return dateTimes;
    }

    public void setCheck(String[] ss){
        if(ss!=null){
            List<Integer> days = new ArrayList<>();
            for(String s:ss){
                try {
                    // Each string is read as epoch milliseconds and only its day of month is kept,
                    // so the month is not compared; strings that fail to parse are logged and
                    // skipped.
                    Date da = new Date(Long.valueOf(s));
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(da);
                    days.add(calendar.get(Calendar.DAY_OF_MONTH));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            for(Object o:datas){
                // Padding cells have dayNum 0, which no day of month equals, so they are never
                // marked.
                if(days.contains(((DateTime)o).dayNum)){
                    ((DateTime)o).isChecked = true;
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * One calendar cell: padding cells have isTakePlace true and no day number, while day cells
     * carry dayNum and may be checked.
     */
    private class DateTime {
        public boolean isChecked = false;
        public boolean isTakePlace = true;
        public int dayNum;
        private DateTime(){
            isTakePlace  = true;
        }
        private DateTime(int d){
            dayNum = d;
            isTakePlace = false;
        }
    }
}
