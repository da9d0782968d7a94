/*
 * Lets the user pick business categories from a three-level tree and then saves the choice. A
 * background task loads every category, indexes each one by TypeID in listAll and sorts it into a
 * list by Level. The level-1 list feeds one adapter, and levels 2 and 3 feed an expandable list.
 * Every tap goes through doOnCaClick, which edits showCgList, the selection list handed to all
 * three adapters. A Timer ticks every tipTime ms into the handler, which narrows or widens the
 * level-1 list while status asks for it. Saving either updates the profile on the server or,
 * during registration, only returns the IDs to the caller.
 */
package com.galritra.activity.cominfo;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.adapter.CategoryLv1Adapter;
import com.galritra.adapter.CategoryLv23Adapter;
import com.galritra.adapter.dynamic.AddCatAdapter;
import com.galritra.entity.Category;
import com.galritra.entity.Login;
import com.galritra.entity.O2OLoginResult;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.StringHelper;
import com.galritra.view.dynamicloadingview.DynamicLoadingLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComCategoryActivity extends GalritraBaseSwipeActivity {
	private Context context;
	private CategoryLv1Adapter lv1Adapter;
	private CategoryLv23Adapter lv23Adapter;
	private AddCatAdapter showAdapter;
	private ListView listview;
	private ExpandableListView expandableListView;
	private DynamicLoadingLayout category_dllayout;
	private CheckBox catShowCheck;

	private LayoutInflater inflater;
	private Interpolator interpolator;
	private int width;
	private Timer timer;
	private final int scaleX = 3;
	private int tipwidth;

	/**
	 * tempStatus holds the last direction that finished sliding, and status holds the one in
	 * progress (NOTHING when idle). The timer sends status on every tick, so changing status is
	 * what starts a slide.
	 */
	private int tempStatus = 0;
	private int status = 0;
	private final int NOTHING = 0, TOLEFT = 1, TORIGHT = 2;
	/**
	 * Animation step counter, reset by setScale. numMax is 500 / 20 = 25, so one slide takes about
	 * half a second of ticks.
	 */
	private int num = 0;
	private final int duration = 500, tipTime = 20, numMax = duration / tipTime;

	/**
	 * Every loaded category, keyed by its integer TypeID. doOnCaClick looks up parents and
	 * grandparents here through ParentID.
	 */
	public SparseArray<Category> listAll = new SparseArray<Category>();

	// 所有分类list
	public List<Category> listLv1 = new ArrayList<Category>();
	public List<Category> listLv2 = new ArrayList<Category>();
	public List<Category> listLv3 = new ArrayList<Category>();

	/**
	 * The current selection. It is given to all three adapters so each redraws from it after
	 * notifyDataSetChanged, and it is what gets saved.
	 */
	private List<Category> showCgList = new ArrayList<Category>();

	@Override
	protected int mainLayout() {
		return R.layout.activity_categroy;
	}

	@Override
	protected void initData() {
		this.context = this;
		inflater = LayoutInflater.from(context);
		interpolator = new AnticipateOvershootInterpolator();
		WindowManager wm = this.getWindowManager();
		width = wm.getDefaultDisplay().getWidth();
		timer = new Timer();
		// Starts after 500 ms and fires every 20 ms for the whole life of the activity. Ticks also
		// arrive while idle and fall into the handler's default case because status is NOTHING.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(status);
			}
		}, duration, tipTime);
	}

	@Override
	protected void onDestroy() {
		// Without this cancel, the timer thread would keep posting messages to the handler after
		// the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void initView() {
		setNavRightBtnText(R.string.save);
		setNavRightBtnVisibility(View.GONE);
		listview = (ListView) findViewById(R.id.first_list);
		expandableListView = (ExpandableListView) findViewById(R.id.two_three_exlist);
		category_dllayout = (DynamicLoadingLayout) findViewById(R.id.category_dllayout);
		lv1Adapter = new CategoryLv1Adapter(context, listLv1);
		lv1Adapter.setShowCgList(showCgList);
		listview.setAdapter(lv1Adapter);
		LinearLayout backItem = (LinearLayout) inflater.inflate(
				R.layout.com_category_item_back, null);
		// The header row works as a back control. It only acts once the list has finished sliding
		// left, then slides it back and clears the level-1 highlight with -1.
		expandableListView.addHeaderView(backItem);
		backItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tempStatus == TOLEFT) {
					setScale(TORIGHT);
					lv1Adapter.setCaShown(-1);
				}
			}
		});
		lv23Adapter = new CategoryLv23Adapter(context, listAll, listLv2,
				listLv3);
		lv23Adapter.setShowCgList(showCgList);
		expandableListView.setAdapter(lv23Adapter);

		catShowCheck = (CheckBox) findViewById(R.id.up_down_check);
		catShowCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				isCanShow();
			}
		});
		catShowCheck.setChecked(false);
		// Applies the unchecked state at start, so the selected-chip area begins capped at two
		// rows.
		isCanShow();

	}
	
	@Override
	protected void initVoid() {
		category_dllayout.setDividerWidth(dipToPx(this, 10));
		category_dllayout.setDividerHeight(dipToPx(this, 20));
		// Each chip shows one selected category. Its delete button goes through doOnCaClick, which
		// deselects because the category is already in showCgList.
		showAdapter = new AddCatAdapter<Category>(this, showCgList) {
			@Override
			public <T> void convert(ViewHolder holder, T item, int position) {
				final Category category = (Category) item;
				holder.tv.setText(category.CategoryName);
				holder.delet.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						doOnCaClick(category);
					}
				});
			}
		};
		category_dllayout.setAdapter(showAdapter);

		expandableListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {

						Category ca = lv23Adapter.getGroup(groupPosition);
						doOnCaClick(ca);

						// Returning true consumes the click, so tapping a level-2 group toggles
						// its selection instead of collapsing the group.
						return true;
					}
				});
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				Category ca = lv23Adapter.getChild(groupPosition, childPosition);
				doOnCaClick(ca);

				return true;
			}

		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Starts the slide only if the list is not already narrowed, so repeated taps do
				// not restart the animation.
				if (tempStatus != TOLEFT) {
					setScale(TOLEFT);
				}
				lv23Adapter.setLv1Id(listLv1.get(position).TypeID);
				lv1Adapter.setCaShown(position);
				// Expands every group the adapter reports after setLv1Id, so the children show
				// without a further tap.
				for (int i = 0; i < lv23Adapter.getGroupCount(); i++) {
					expandableListView.expandGroup(i);
				}

				Category ca = lv1Adapter.getItem(position);
				// Tapping a level-1 row also toggles that level-1 category itself.
				doOnCaClick(ca);
			}
		});

		// Loading starts only after every adapter and listener exists, because the result is
		// replayed through doOnCaClick.
		new GetCarTask().execute();
	}

	public void setScale(int scaleStatus) {
		num = 0;
		status = scaleStatus;
	}

	private void doOnCaClick(Category ca) {
		doOnCaClick(ca, true);
	}

	/**
	 * Toggles ca in showCgList and uses checkCount on ancestors to count selected children, so
	 * picking a child takes its parent out of the list. A category whose checkCount is not 0
	 * cannot be picked. Example: picking level-2 B under level-1 A removes A and raises
	 * A.checkCount to 1; unpicking B lowers it to 0 and puts A back. Passing isShowRight as false
	 * leaves the save button hidden.
	 */
	private void doOnCaClick(Category ca, boolean isShowRight){
		Category parerentCa;
		if (ca.Level == 1) {
			parerentCa = null;
		} else {
			parerentCa = listAll
					.get(Integer.valueOf(ca.ParentID));
		}
		// Already selected: deselect it. When the parent has no selected children left, the parent
		// takes the child's place in the list.
		if (showCgList.contains(ca)) {
			showCgList.remove(ca);
			if (parerentCa != null) {
				parerentCa.checkCount--;
				if (parerentCa.checkCount <= 0) {
					showCgList.add(parerentCa);
				}
			}
		} else {
			// Not selected: only a category with no selected children can be picked.
			if (ca.checkCount == 0) {
				showCgList.add(ca);
				switch (ca.Level) {
				case 1:
					break;
				case 2:
					if (showCgList.contains(parerentCa)) {
						showCgList.remove(parerentCa);
					}
					parerentCa.checkCount++;
					break;
				case 3:
					// A level-3 pick also removes the level-1 grandparent. The grandparent's count
					// rises only when this is the first selection under the level-2 parent, so
					// each level-2 branch counts once toward its level-1 category.
					Category parerentCaLv1 = listAll.get(Integer.valueOf(parerentCa.ParentID));
					if(showCgList.contains(parerentCaLv1)){
						showCgList.remove(parerentCaLv1);
					}
					if (!showCgList.contains(parerentCa) && parerentCa.checkCount==0) {
						parerentCaLv1.checkCount++;
					}
					if(showCgList.contains(parerentCa)){
						showCgList.remove(parerentCa);
					}
					parerentCa.checkCount++;
					break;
				}
			}
		}
		lv1Adapter.notifyDataSetChanged();
		lv23Adapter.notifyDataSetChanged();
		showAdapter.notifyDataSetChanged();
		if(isShowRight)
			setNavRightBtnVisibility(View.VISIBLE);
	}

	/**
	 * Preselected IDs come from the updateString extra during registration, and otherwise from the
	 * saved login's userCategory. Comma-separated text such as "12,40" becomes ["12", "40"].
	 */
	private List<String> getDefaultChoosen() {
		String updateString = "";
		if (!StringHelper.isNullOrEmpty(getIntent().getStringExtra("regist"))) {
			updateString = getIntent().getStringExtra("updateString");
		} else {
			if (!StringHelper.isNullOrEmpty(getLoginInfo().userCategory)) {
				updateString = getLoginInfo().userCategory;
			}
		}
		String[] parts = updateString.split(",");
		return new ArrayList<String>(Arrays.asList(parts));
	}

	/**
	 * 设定一、二级的动画方向
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ViewGroup.LayoutParams layoutParams;
			// Runs on the main thread. TOLEFT and TORIGHT each advance one animation step per
			// tick, and 1802 reports a failed save.
			switch (msg.what) {
			case TOLEFT:
				num++;
				layoutParams = listview
						.getLayoutParams();
				// The slide offset grows toward 7/10 of the screen along the anticipate-overshoot
				// curve, so it can dip below 0 or pass the end before settling. Example with width
				// 1080: at step 25 the curve gives 1, the offset is 756, and the last step pins
				// the width to 324, three tenths of the screen.
				tipwidth = (int) ((width * 7 / 10)
						* interpolator.getInterpolation((float) num
								/ (float) numMax));
				layoutParams.width = num == numMax ? width * 3 / 10 : width
						- tipwidth;
				listview.setLayoutParams(layoutParams);
				// Finishing sets status back to NOTHING so later ticks do nothing, and records the
				// direction in tempStatus for the click checks.
				if (num == numMax) {
					status = NOTHING;
					tempStatus = TOLEFT;
				}
				break;
			case TORIGHT:
				num++;
				layoutParams = listview
						.getLayoutParams();
				tipwidth = (int) ((width * 7 / 10)
						* interpolator.getInterpolation((float) num
								/ (float) numMax));
				// Sliding back starts from three tenths of the screen and ends at MATCH_PARENT
				// instead of a pixel width, so the list fills its parent again.
				layoutParams.width = num == numMax ? WindowManager.LayoutParams.MATCH_PARENT
						: width * 3 / 10 + tipwidth;
				listview.setLayoutParams(layoutParams);
				if (num == numMax) {
					status = NOTHING;
					tempStatus = TORIGHT;
				}
				break;
			// Sent by the save thread when the server returns a nonzero code or the call throws.
			case 1802:
				hideProgressDialog();
				showToast(R.string.operate_failed);
				break;
			default:
				break;
			}
		}
	};

	private class GetCarTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... params) {
			// A GalriTraException yields null, and onPostExecute then only closes the dialog.
			String s;
			try {
				s = GalriTraCommon.getGalriTraInfo().GetAllCatgory();
			} catch (GalriTraException e) {
				s = null;
				e.printStackTrace();
			}
			return s;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog(getString(R.string.chat_group_loading));
		}

		@Override
		protected void onPostExecute(String s) {
			if (!StringHelper.isNullOrEmpty(s)) {
				try {
					JSONObject object = new JSONObject(s);
					JSONObject objectState = object.getJSONObject("state");
					List<Category> tempLv1 = new ArrayList<Category>();
					List<Category> tempLv2 = new ArrayList<Category>();
					List<Category> tempLv3 = new ArrayList<Category>();
					// Only state code 0 fills the level lists. Any other code, or a parse error,
					// leaves them unchanged and only closes the dialog.
					if (objectState.getInt("code") == 0) {
						List<String> choosenIds = getDefaultChoosen();
						List<Category> tempChoosen = new ArrayList<Category>();
						JSONArray array = object.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							Category ca = new Category(array.getString(i));
							// Each category is indexed in listAll and kept aside if its TypeID is
							// among the preselected IDs.
							listAll.append(Integer.valueOf(ca.TypeID), ca);
							if (choosenIds.contains(ca.TypeID)) {
								tempChoosen.add(ca);
							}
							switch (ca.Level) {
							case 1:
								tempLv1.add(ca);
								break;
							case 2:
								tempLv2.add(ca);
								break;
							case 3:
								tempLv3.add(ca);
								break;
							}
						}
						hideProgressDialog();
						// The level lists are replaced only after the whole array has parsed, so a
						// failure partway through leaves the old lists in place.
						listLv1.clear();
						listLv1.addAll(tempLv1);
						listLv2.clear();
						listLv2.addAll(tempLv2);
						listLv3.clear();
						listLv3.addAll(tempLv3);
						lv1Adapter.notifyDataSetChanged();
						lv23Adapter.updateLv3Map();
						// Preselected categories are replayed as clicks after listAll is complete,
						// because doOnCaClick looks up parents there. Passing false keeps the save
						// button hidden until the user changes something.
						for (Category ca : tempChoosen) {
							doOnCaClick(ca, false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			hideProgressDialog();
		}
	}

	/**
	 * Passes -1 to setMaxRow when the checkbox is checked, and caps the chip area at two rows when
	 * it is not.
	 */
	public void isCanShow() {
		if (catShowCheck.isChecked()) {
			category_dllayout.setMaxRow(-1);
		} else {
			category_dllayout.setMaxRow(2);
		}
	}

	/**
	 * Rounds to the nearest pixel. For example, 10 dp at density 2.75 is 27.5 + 0.5, which
	 * truncates to 28.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	protected void onNavRightBtnClick() {
		// 注册 提交 不需要更新 点击完成将所值连同Image一同回传
		if (StringHelper.isNullOrEmpty(getIntent().getStringExtra("regist"))) {
			// Outside registration, the selection is sent to the server before returning. The else
			// branch handles registration.
			if (GalriTraCommon.verifyNetwork(context)) {
				// An empty selection does nothing: no request is sent and no result is set.
				if (showCgList.size() != 0 && showCgList != null) {
					String updateString = "";
					final List<String> Imagelist = new ArrayList<String>();
					// Joins the IDs with commas and no trailing comma (IDs 12 and 40 give
					// "12,40"), and builds the image list in the same order.
					for (int i = 0; i < showCgList.size(); i++) {
						if (i == showCgList.size() - 1) {
							updateString += showCgList.get(i).TypeID;
						} else {
							updateString += showCgList.get(i).TypeID + ",";
						}
						Imagelist.add(showCgList.get(i).CategoryImg);
					}
					showProgressDialog(getString(R.string.footer_loading_text));
					final String finalUpdateString = updateString;
					final String finalUpdateString1 = updateString;
					new Thread() {
						@Override
						public void run() {
							super.run();
							try {
								O2OLoginResult result = GalriTraCommon.getGalriTraInfo()
										.O2OEditProfile(getLoginInfo(), "", "",
												"", finalUpdateString, "", "",
												"", "category");
								if (result.mState.code == 0) {
									// Work that touches views, the saved login and the activity
									// result is posted back to the main thread.
									handler.post(new Runnable() {
										@Override
										public void run() {
											Intent intent = getIntent();
											Login login1 = getLoginInfo();
											login1.userCategory = finalUpdateString1;
											login1.CategoryList = showCgList;
											GalriTraCommon.saveLoginResult(context,
													login1);
											intent.putExtra("images",
													(Serializable) Imagelist);
											intent.putExtra("catestring",
													finalUpdateString1);
											intent.putExtra("cateList",
													(Serializable) showCgList);
											setResult(RESULT_OK,
													intent);
											hideProgressDialog();
											// Announces the change with this action before
											// finishing.
											Intent sendIntent = new Intent();
											sendIntent
													.setAction("OVERVIEWACTIVITY_BROADCASE_REFRESH_HOMO");
											sendBroadcast(sendIntent);
											finish();
										}
									});
								} else {
									handler.sendEmptyMessage(1802);
								}
							} catch (GalriTraException e) {
								handler.sendEmptyMessage(1802);
								e.printStackTrace();
							}
						}
					}.start();
				}
			}
		} else {
			// Registration path: no network call and no saved login. Only images and catestring
			// are returned, without cateList.
			Intent intent = getIntent();
			String updateString = "";
			final List<String> Imagelist = new ArrayList<String>();
			for (int i = 0; i < showCgList.size(); i++) {
				if (i == showCgList.size() - 1) {
					updateString += showCgList.get(i).TypeID;
				} else {
					updateString += showCgList.get(i).TypeID + ",";
				}
				Imagelist.add(showCgList.get(i).CategoryImg);
			}
			intent.putExtra("images", (Serializable) Imagelist);
			intent.putExtra("catestring", updateString);
			setResult(RESULT_OK, intent);
			finish();
		}

	}
}
