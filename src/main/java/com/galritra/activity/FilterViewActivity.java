/*
 * Shows a single-choice list of filter options and hands the chosen level back to the caller as an
 * activity result. The int extra "type" (0 when absent) picks the title and rows in initView and
 * the result key and value in onItemClick. The two switches must keep the same case numbers and
 * row order. Choosing a row ends the activity at once.
 */
package com.galritra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseActivity;
import com.galritra.adapter.velocity.VelocityBaseAdapter;
import com.galritra.adapter.velocity.VelocityQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class FilterViewActivity extends GalritraBaseActivity implements AdapterView.OnItemClickListener
{
	/**
	 * Selects one of cases 0 to 3 below. Any other value sets no title, adds no rows and returns
	 * an OK result with no extras.
	 */
	private int type ;
	private List<String> datas = new ArrayList<String>() ;
	private Context context ;
	
	@Override
	protected int mainLayout()
	{
		return R.layout.filter_activity_view ;
	}
	
	@Override
	protected void initData()
	{
		type = getIntent().getIntExtra("type", 0) ;
		context = this ;
	}
	
	@Override
	protected void initView()
	{
		ListView listview = (ListView) findViewById(R.id.listview) ;
		VelocityQuickAdapter<String> adapter = new VelocityQuickAdapter<String>(context, R.layout.filter_activity_item, datas)
		{
			@Override
			public <T> void convert(VelocityBaseAdapter.ViewHolder holder, T item, int positon)
			{
				TextView tv = (TextView) holder.findViewById(R.id.textview) ;
				tv.setText((String) item);
			}
		};
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		
		// Rows are added after the adapter is attached, so each case calls notifyDataSetChanged.
		// Case 3 adds none and leaves the list empty.
		switch (type)
		{
			case 0 : // 起订量
				setNavigationTitle(R.string.filter_view_moq) ;
				datas.add(getString(R.string.moq_1_100));
				datas.add(getString(R.string.moq_100_500));
				datas.add(getString(R.string.moq_500_1000));
				datas.add(getString(R.string.moq_1000_up));
				adapter.notifyDataSetChanged() ;
				break ;
			case 1 : //样品
				setNavigationTitle(R.string.filter_view_sample) ;
				datas.add(getString(R.string.NotificationActivity_tiyan_yes));
				datas.add(getString(R.string.NotificationActivity_tiyan_no));
				adapter.notifyDataSetChanged() ;
				break ;
			case 2: //好评率
				setNavigationTitle(R.string.filter_view_good) ;
				datas.add(getString(R.string.NotificationActivity_tiyan_yes));
				datas.add(getString(R.string.NotificationActivity_tiyan_no));
				adapter.notifyDataSetChanged() ;
				break ;
			case 3: //供应商
				setNavigationTitle(R.string.filter_view_shop) ;
				adapter.notifyDataSetChanged() ;
				break ;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView,View view,int position,long id)
	{
		Intent inte = new Intent() ;
		switch (type)
		{
			case 0 : // 起订量
				// Row positions start at 0, so the third row (position 2) returns moqLv 3.
				inte.putExtra("moqLv" , position+1) ; //moq 1为级别
				break ;
			case 1 : //样品
				// Row 0 is the yes entry and returns 1; row 1 returns 0.
				inte.putExtra("sample" , 1 - position) ; //1 有样品，0 无样品
				break ;
			case 2 : // 好评率
				inte.putExtra("good" , position+1) ; //级别从1开始
				break ;
			case 3 : // 供应商
				inte.putExtra("shop" , position) ; //级别从0开始
				break ;
		}
		
		// The result code is OK for every type, including one that put no extra.
		setResult(Activity.RESULT_OK ,inte );
		finish() ;
	}
}
