/*
 * Shows a company's contact details: it fetches the contact record for a user id in the
 * background, then fills the name, sign, phone, fax, address, postcode, mobile, email, avatar and
 * up to five child-entry headers. Loading starts from initView when the id was set before the view
 * was built, or from setUserId once initData has stored the activity. GetDataTask parses the
 * response into a ComContract and passes it to fillData on the UI thread. fillData uses
 * setTextNoNull to put placeholders in for missing values. A touch listener on the scroll view
 * asks the host CompInfoActivity to change page on a mostly vertical downward drag from the top.
 */
package com.galritra.activity.cominfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.adapter.velocity.VelocityBaseAdapter;
import com.galritra.adapter.velocity.VelocityQuickAdapter;
import com.galritra.entity.OstateEntity;
import com.galritra.entity.compInfo.ComContract;
import com.galritra.fragment.basefragment.GalritraBaseFragment;
import com.galritra.global.GalriTraCommon;
import com.galritra.ilistener.ImageAnimationListener;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.util.StringHelper;

import java.util.List;

public class CompInfoFragment21 extends GalritraBaseFragment {
	private ScrollView scrollView;
	/**
	 * Stays null until setUserId is called, and initView only starts a load when it is already
	 * set.
	 */
	private String userId;
	/**
	 * Captured in initData, and setUserId treats a non-null value as the sign that it can start
	 * loading at once.
	 */
	private Activity context;

	@Override
	protected void initData() {
		context = getActivity();
	}

	@Override
	protected int mainLayout() {
		return R.layout.company_info_fragment2_1;
	}

	@Override
	protected void initView(View layoutView) {
		// Nothing loads here when no id has arrived yet; setUserId starts the load later instead.
		if (userId != null) {
			new GetDataTask(userId).execute();
			scrollView = (ScrollView) layoutView.findViewById(R.id.com_info_scrow);
			scrollView.setOnTouchListener(new TouchListenerImpl());
		}
	}

	/**
	 * Called before initData, it only stores the id for initView to use. Called after, each call
	 * starts a new fetch and attaches a new touch listener.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
		if (context != null) {
			new GetDataTask(userId).execute();
			scrollView = (ScrollView) layoutView.findViewById(R.id.com_info_scrow);
			scrollView.setOnTouchListener(new TouchListenerImpl());
		}
	}

	// Switches to the next page when the user pulls down while the scroll view is at its top.
	private class TouchListenerImpl implements View.OnTouchListener {

		/**
		 * Set while the scroll view is at its top, so the drag test only fires when an earlier
		 * event of the gesture also found it at the top.
		 */
		boolean arriveBootmFlag = false;
		/**
		 * The touch position recorded at ACTION_DOWN, from which all later move events in the
		 * gesture measure their drag.
		 */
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
						// The drag must be downward and longer than twice its sideways part. From
						// a start at y 100, x 50, a move to y 150, x 70 gives 50 > 40 and
						// triggers, while x 80 gives 50 > 60 and does not.
						if (arriveBootmFlag && event.getY() - dy > 2 * Math.abs(event.getX() - dx)) {
							showNextPage();
						}
						// Setting the flag here means a gesture that reaches the top during a move
						// can trigger on the next qualifying move.
						arriveBootmFlag = true;
					} else {
						arriveBootmFlag = false;
					}
					break;
			}
			// Returning false leaves the event to the scroll view, so normal scrolling still
			// works.
			return false;
		}
	}

	/**
	 * Does nothing when the host is not a CompInfoActivity.
	 */
	private void showNextPage() {
		if (context instanceof CompInfoActivity) {
			((CompInfoActivity) context).toPage(1);
		}
	}

	/**
	 * Must run on the UI thread with the layout inflated, since every view is looked up in the
	 * inherited layoutView.
	 */
	private void fillData(final ComContract contract)
	{
		TextView t1 = (TextView)(layoutView.findViewById(R.id.com_fra_2_1_t1));
		TextView t2 = (TextView)(layoutView.findViewById(R.id.com_fra_2_1_t2));
		TextView t3 = (TextView)(layoutView.findViewById(R.id.com_fra_2_1_t3));
		TextView t4 = (TextView)(layoutView.findViewById(R.id.com_fra_2_1_t4));
		TextView t5 = (TextView)(layoutView.findViewById(R.id.com_fra_2_1_t5));
		TextView t6 = (TextView)(layoutView.findViewById(R.id.com_fra_2_1_t6));
		TextView t7 = (TextView)(layoutView.findViewById(R.id.com_fra_2_1_t7));
		TextView t8 = (TextView)(layoutView.findViewById(R.id.com_fra_2_1_t8));


		setTextNoNull(t1, contract.getName());

		// When the sign is missing, the view is left blank instead of showing the placeholder.
		if(!setTextNoNull(t2, contract.getSign()))
		{
			t2.setText("");
		}
		// The phone text turns blue only when a real number is present, and gray next to the
		// placeholder otherwise.
		if(setTextNoNull(t3, contract.getPhone()))
		{
			t3.setTextColor(getResources().getColor(R.color.dialog_text_blue));
		}
		else
			t3.setTextColor(getResources().getColor(R.color.text_color_gray));

		setTextNoNull(t4, contract.getFax());
		setTextNoNull(t5, contract.getAddress());
		// Appending "" turns the value into a string. A null reference becomes "null", which
		// setTextNoNull treats as missing.
		setTextNoNull(t6, contract.getPostcode() + "");

		if(setTextNoNull(t7, contract.getMobile()))
			t7.setTextColor(getResources().getColor(R.color.dialog_text_blue));
		else
			t7.setTextColor(getResources().getColor(R.color.text_color_gray));

		t7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This repeats setTextNoNull's missing-value rule, so tapping the placeholder
				// opens nothing. Otherwise the dialer opens with the number filled in but not yet
				// called.
				if(!TextUtils.isEmpty(contract.getMobile()) && !contract.getMobile().equals("null"))
				{
					Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+contract.getMobile()));
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(it);
				}
			}
		});
		t3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(contract.getPhone()) && !contract.getPhone().equals("null"))
				{
					Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+contract.getPhone()));
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(it);
				}
			}
		});
		setTextNoNull(t8, contract.getEmail());

		//头像
		ImageView imageView = (ImageView) layoutView.findViewById(R.id.com_fra_2_1_img1);
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(contract.getFaceimg(), imageView, ImageOptionsBuilder.getInstance().getUserOptions(), new ImageAnimationListener(context));

		GridView gridView = (GridView)layoutView.findViewById(R.id.com_fra_2_1_g1);
		View gLayout = layoutView.findViewById(R.id.com_fra_2_1_g1_layout);
		// The header grid is hidden for a null or empty child list.
		if(contract.getChildrenSupplierModelList() != null && contract.getChildrenSupplierModelList().size() != 0 )
		{
			gLayout.setVisibility(View.VISIBLE);
			HearderAdapter adapter = new HearderAdapter(context, contract.getChildrenSupplierModelList());
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The position indexes the full list, but the adapter shows only the first
					// five entries, so only positions 0 to 4 can be tapped.
					String uid = "" + contract.getChildrenSupplierModelList().get(position).getUid();
					center.helper.toChatWith(uid, getActivity());
				}
			});
		}
		else
		{
			gLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Null, empty and the literal text "null" count as missing: the view shows the no_text string
	 * and the method returns false. Otherwise it shows the value and returns true.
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
		{
			// Only the view with id com_info_text has its HTML markup stripped, keeping the plain
			// text.
			if(textView.getId() == R.id.com_info_text )
			{
				Spanned mm1 = Html.fromHtml(str);
				textView.setText(mm1.toString());
			}
			else
				textView.setText(str);
		}
		return have;
	}

	/**
	 * Binds each child entry to an avatar image and its name.
	 */
	class HearderAdapter extends VelocityQuickAdapter<ComContract.ChildrenSupplierModelListEntity> {

		public HearderAdapter(Context context, List<ComContract.ChildrenSupplierModelListEntity> datas)
		{
			super(context, R.layout.com_frag_21_img_item, datas);
		}
		@Override
		public <T> void convert(VelocityBaseAdapter.ViewHolder holder, T item, int position) {
			ImageView imageView = (ImageView) holder.findViewById(com.galritra.R.id.sample_detail_img_header);
			TextView textView = (TextView) holder.findViewById(com.galritra.R.id.sample_detail_img_text);
			// The generic item is cast back to the entity type the adapter was built with.
			ComContract.ChildrenSupplierModelListEntity e = (ComContract.ChildrenSupplierModelListEntity) item;
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(e.getFaceimg(), imageView, ImageOptionsBuilder.getInstance().getUserOptions());
			textView.setText(e.getName());
		}

		@Override
		public int getCount() {
			// Caps the grid at five cells, so 8 children show 5 and 3 children show 3.
			if (datas != null && datas.size() > 5) {
				return 5;
			} else {
				return super.getCount();
			}
		}
	}

	private class GetDataTask extends AsyncTask<Object, Object, String> {
		private String userID;

		public GetDataTask(String userID) {
			this.userID = userID;
		}

		@Override
		protected String doInBackground(Object... params) {
			try {
				String result = GalriTraCommon.getGalriTraInfo().GetSupplierContact(userID);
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
			// A null or empty response is ignored without any feedback.
			if (!StringHelper.isNullOrEmpty(result)) {
				OstateEntity<ComContract> entity = OstateEntity.getOstateEntity(result, new ComContract());
				// No parsed object means the request failed, and the server message is shown as a
				// toast when there is one.
				if (entity.obj == null) {
					if (!StringHelper.isNullOrEmpty(entity.message)) {
						showToast(entity.message);
					}
				} else {
					// Filling is skipped if the fragment lost its activity while the request ran.
					if (getActivity() != null) {
						fillData(entity.obj);
					}
				}
			}
		}
	}
}
