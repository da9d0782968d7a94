/*
 * Shows a company's profile: website, quality assurance text, description, yearly capacity and
 * main market lists, a grid of work images and an optional video link. initView or setUserId
 * starts GetDataTask, which parses the response into a ComDetail and passes it to fillData on the
 * UI thread. setTextNoNull puts a placeholder in any text view whose value is missing. A touch
 * listener on the scroll view asks the host CompInfoActivity to turn to page 1 on a downward drag
 * from the top.
 */
package com.galritra.activity.cominfo;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.web.CompanyShareWeb;
import com.galritra.adapter.DragGridShowViewAdapter;
import com.galritra.adapter.velocity.VelocityBaseAdapter;
import com.galritra.adapter.velocity.VelocityQuickAdapter;
import com.galritra.entity.OstateEntity;
import com.galritra.entity.compInfo.ComDetail;
import com.galritra.fragment.basefragment.GalritraBaseFragment;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.StringHelper;

import java.util.Arrays;

public class CompInfoFragment22 extends GalritraBaseFragment {
	private ScrollView scrollView;
	private String userId;
	private Activity context;

	@Override
	protected void initData() {
		context = getActivity();
	}

	@Override
	protected int mainLayout() {
		return R.layout.company_info_fragment2_2;
	}

	@Override
	protected void initView(View layoutView) {
		// Loads only when the id was set before the view was built.
		if (userId != null) {
			new GetDataTask(userId).execute();
			scrollView = (ScrollView) layoutView.findViewById(R.id.com_info_scrow);
			scrollView.setOnTouchListener(new TouchListenerImpl());
		}
	}

	private void showNextPage() {
		if (context instanceof CompInfoActivity) {
			((CompInfoActivity) context).toPage(1);
		}
	}

	/**
	 * Before initData it only stores the id. After it, each call starts a new fetch and attaches a
	 * new touch listener.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
		if (context != null) {
			new GetDataTask(userId).execute();
			scrollView = (ScrollView) layoutView.findViewById(R.id.com_info_scrow);
			scrollView.setOnTouchListener(new TouchListenerImpl());
		}
	}

	/**
	 * Needs the inflated layout, since all views come from the inherited layoutView.
	 */
	private void fillData(final ComDetail detail)
	{
		TextView t1 = (TextView)(layoutView.findViewById(R.id.com_info_2_2_t1));
		TextView t2 = (TextView)(layoutView.findViewById(R.id.com_info_2_2_t2));
		TextView t3 = (TextView)(layoutView.findViewById(R.id.com_info_2_2_t3));
		TextView t4 = (TextView)(layoutView.findViewById(R.id.com_info_2_2_t4));
		TextView t5 = (TextView)(layoutView.findViewById(R.id.com_info_2_2_t5));


		setTextNoNull(t1, detail.getWebsite());
		setTextNoNull(t2, detail.getQualityAssurance());
		setTextNoNull(t5, detail.getDesc());
		// The t3 and t4 views show only while their list is empty. A null list leaves their
		// visibility as the layout set it.
		if(detail.getYearCapacityList() != null)
			t3.setVisibility(detail.getYearCapacityList().size()>0 ? View.GONE : View.VISIBLE);
		if(detail.getMainMarketList() != null)
			t4.setVisibility(detail.getMainMarketList().size()>0 ? View.GONE : View.VISIBLE);

		ListView yearList = (ListView)layoutView.findViewById(R.id.com_info_2_2_l1);
		ListView marketList = (ListView)layoutView.findViewById(R.id.com_info_2_2_l2);

		VelocityQuickAdapter yearAdapter = new VelocityQuickAdapter(context, R.layout.com_2_2_year_item, detail.getYearCapacityList()) {
			@Override
			public void convert(VelocityBaseAdapter.ViewHolder holder, Object itemData, int position) {
				ComDetail.YearCapacityListEntity en = (ComDetail.YearCapacityListEntity)itemData;
				TextView t1 = (TextView)holder.findViewById(R.id.item_t1);
				TextView t2 = (TextView)holder.findViewById(R.id.item_t2);

				// Appending "" turns the year value into text.
				t1.setText(en.getYear()+"");

				// Empty content clears t2.
				if(!StringHelper.isNullOrEmpty(en.getContent()))
					t2.setText(en.getContent());
				else
					t2.setText("");
			}
		};
		yearList.setAdapter(yearAdapter);

		VelocityQuickAdapter marketAdapter = new VelocityQuickAdapter(context, R.layout.com_2_2_market_item, detail.getMainMarketList()) {
			@Override
			public void convert(VelocityBaseAdapter.ViewHolder holder, Object itemData, int position) {
				ComDetail.MainMarketListEntity en = (ComDetail.MainMarketListEntity)itemData;
				TextView t1 = (TextView)holder.findViewById(R.id.item_t1);
				TextView t2 = (TextView)holder.findViewById(R.id.item_t2);

				t1.setText(en.getMarketName());

				// Each market row leaves its second column blank.
				t2.setText("");

			}
		};
		marketList.setAdapter(marketAdapter);

		//设置公司图片。
		GridView gridView = (GridView)layoutView.findViewById(R.id.com_info_2_2_grid);
		// Starting with an empty array means a null or empty workimg gives an empty grid.
		String[] imgs = new String[0];
		if(detail.getWorkimg() != null && detail.getWorkimg().length() > 0)
		{
			// A comma-separated string such as "a.jpg,b.jpg" gives two entries.
			imgs = detail.getWorkimg().split(",");
		}
		DragGridShowViewAdapter imgAdapter = new DragGridShowViewAdapter(context, Arrays.asList(imgs));
		gridView.setAdapter(imgAdapter);

		//视频的播放
		if (StringHelper.isNullOrEmpty(detail.getVideo())){
			layoutView.findViewById(R.id.video_layout).setVisibility(View.GONE);
		}else {
			layoutView.findViewById(R.id.video_layout).setVisibility(View.VISIBLE);
			layoutView.findViewById(R.id.play_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, CompanyShareWeb.class);
					intent.putExtra("url", detail.getVideo());
					intent.putExtra("comname", "");
					// userId must be a decimal integer here, or parseInt throws
					// NumberFormatException when the button is tapped.
					intent.putExtra("userid", Integer.parseInt(userId));
					intent.putExtra("imageface", "");
					startActivity(intent);
				}
			});
		}

	}

	/**
	 * Null, empty and the literal text "null" show the no_text string and return false. There is
	 * no HTML stripping here.
	 */
	public boolean setTextNoNull(TextView textView , String str)
	{
		boolean have = true;
		if(TextUtils.isEmpty(str) || str.equals("null"))
		{
			textView.setText(getString(R.string.no_text));
			have = false;
		}
		else
			textView.setText(str);
		return have;
	}

	private class GetDataTask extends AsyncTask<Object, Object, String> {
		private String userID;

		public GetDataTask(String userID) {
			this.userID = userID;
		}

		@Override
		protected String doInBackground(Object... params) {
			try {
				String result = GalriTraCommon.getGalriTraInfo().GetSupplierIntroduce(userID);
				if (result != null)
					return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			// Empty responses are dropped, and a missing object shows the server message if there
			// is one.
			if (!StringHelper.isNullOrEmpty(result)) {
				OstateEntity<ComDetail> entity = OstateEntity.getOstateEntity(result, new ComDetail());
				if (entity.obj == null) {
					if (!StringHelper.isNullOrEmpty(entity.message)) {
						showToast(entity.message);
					}
				} else {
					// Filling is skipped once the fragment has lost its activity.
					if (getActivity() != null) {
						fillData(entity.obj);
					}
				}
			}
		}
	}

	// Switches to the next page when the user pulls down while the scroll view is at its top.
	private class TouchListenerImpl implements View.OnTouchListener {

		/**
		 * Set while the scroll view sits at the top; a move triggers the page change only if the
		 * flag was already set.
		 */
		boolean arriveBootmFlag = false;
		float dx = 0;
		float dy = 0;

		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					dx = event.getX();
					dy = event.getY();
					int sy = v.getScrollY();
					if (sy == 0) {
						arriveBootmFlag = true;
					}

					break;
				case MotionEvent.ACTION_UP:
					arriveBootmFlag = false;
					break;
				case MotionEvent.ACTION_MOVE:
					int scrollX = v.getScrollY();
					int h = v.getHeight();
					if (scrollX == 0) {
						// Downward travel must be more than twice the sideways travel, so 60 down
						// with 25 across triggers, while 60 down with 35 across does not.
						if (arriveBootmFlag && event.getY() - dy > 2 * Math.abs(event.getX() - dx)) {
							showNextPage();
						}
						arriveBootmFlag = true;
					} else {
						arriveBootmFlag = false;
					}
					break;
			}
			// Returning false lets the scroll view keep handling the touch.
			return false;
		}
	}
}
