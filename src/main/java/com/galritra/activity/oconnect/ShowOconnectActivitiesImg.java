/*
 * Shows one hall's gallery as a two-column waterfall of image tiles, fetched ten at a time.
 * onCreate reads HallID, initView builds the columns, and getData fetches a page on a background
 * thread and then posts message 0. The handler decides between refresh, load-more and error, and
 * posts message 1 to lay out the page. addImage drops a placeholder per item and asks ImageLoader
 * for its bitmap. Each decoded bitmap comes back as message 3 and is placed in the shorter column.
 * The shared page counter, subList and loadGeneration tie these steps together.
 */
package com.galritra.activity.oconnect;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galritra.R;
import com.galritra.activity.SwipeBackActivity;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;

import java.util.ArrayList;
import java.util.List;

public class ShowOconnectActivitiesImg extends SwipeBackActivity {
	/**
	 * The activity itself, used as the Context inside handler and listener callbacks.
	 */
	private Context content = this;

	private List<OconnectEntity> list, subList;
	private RelativeLayout relativeLayout, loading;
	private ImageView TitleRightbtn, imageView;
	private TextView TitleText, textView, oconnect_fall_error;

	private List<RelativeLayout> loadingList;

	private int column = 2; // 总列数
	private int pageSize = 10;
	private int currentPage = 1;
	/**
	 * item_heigh only sizes the loading placeholders; real tiles take their height from the
	 * bitmap.
	 */
	private int item_width, item_heigh;

	/**
	 * Set by the pull listeners before each fetch; message 0 reads it to choose the refresh or
	 * load-more branch.
	 */
	private boolean isReflushLoadingFlag = false;
	/**
	 * Bumped on every refresh; bitmaps requested under an older value are dropped when they
	 * arrive.
	 */
	private int loadGeneration = 0;

	private PullToRefreshScrollView waterfall_scroll;
	private LinearLayout waterfall_container, oconnect_act_img_lin;
	private ProgressBar progress;
	private ArrayList<LinearLayout> linearLayouts;// 每列的LinearLayout容器
	private int[] columnHeight;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	private String HallID;

	/**
	 * Messages: 0 means a fetch finished, 1 means lay out the fetched page, -1 means show an
	 * error, and 3 means a bitmap is ready. The handler is built on the main thread, so all view
	 * work here runs there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				// 下拉刷新
				if (isReflushLoadingFlag) {
					// The columns are emptied and the first page drawn again, as on the first load.
					waterfall_scroll.onRefreshComplete();
					for (LinearLayout layout : linearLayouts)
						layout.removeAllViews();
					oconnect_fall_error.setVisibility(View.GONE);
					// Heights are zeroed so column balancing starts over for the fresh page.
					columnHeight = new int[column];
					// Bitmaps still loading for the old page carry the old generation and are
					// ignored at message 3.
					loadGeneration++;
					handler.sendEmptyMessage(subList == null || subList.size() == 0 ? -1 : 1);
				} else {
					// 上拉加载
					waterfall_scroll.onRefreshComplete();

					if (subList == null || subList.size() == 0) {
						// getData post-increments currentPage and steps it back on failure, so 2 or
						// less here means the first page was just fetched or failed. An empty later
						// page simply ends loading.
						if (currentPage <= 2) {
							handler.sendEmptyMessage(-1);
						}
					} else {
						handler.sendEmptyMessage(1);
					}
				}
			} else if (msg.what == 1) {
				// After a first-page fetch, getData has moved currentPage to 2, so the fetched
				// page replaces the list. Any later page is appended.
				if (currentPage == 2) {
					list = subList;
					// currentPage - 2 is the zero-based page just fetched. After the third fetch
					// currentPage is 4, so items 20 to 29 are laid out.
					addImage(list, currentPage - 2, pageSize);
				} else {
					list.addAll(subList);
					addImage(list, currentPage - 2, pageSize);
				}
			} else if (msg.what == -1) {
				// 数据加载错误
				if (subList == null) {
					// A failed fetch clears subList, so this toast shows after a failed fetch.
					// An empty page shows the inline error text instead.
					showToast(getResources().getString(R.string.network_error));
				} else {
					oconnect_fall_error.setVisibility(View.VISIBLE);
				}
			} else if (msg.what == 3) {
				// A null bitmap or a stale generation adds no tile.
				if (msg.obj != null && msg.getData().getInt("gen") == loadGeneration) {
					Bitmap bitmap = (Bitmap) msg.obj;
					relativeLayout = (RelativeLayout) LayoutInflater.from(content).inflate(R.layout.oconnect_act_img_lay,
							null);
					relativeLayout.setPadding(2, 0, 2, 2);
					imageView = (ImageView) relativeLayout.findViewById(R.id.oconnect_act_img_img);
					textView = (TextView) relativeLayout.findViewById(R.id.oconnect_act_img_tv);
					textView.setText(msg.getData().getString("text"));
					// The tag holds the item's index in list, which the click handler uses.
					relativeLayout.setTag(msg.getData().getInt("itag"));

					RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(item_width,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					double scale = item_width * 1.0 / bitmap.getWidth();
					// The tile keeps the bitmap's aspect ratio at column width. A 1080x720 bitmap
					// in a 540-wide column gives scale 0.5 and a height of 360.
					rParams.height = (int) (scale * bitmap.getHeight());

					relativeLayout.setLayoutParams(rParams);
					imageView.setImageBitmap(bitmap);

					// Every placeholder recorded so far is removed from both columns as soon as
					// any tile arrives.
					for (int i = 0; i < loadingList.size(); i++) {
						linearLayouts.get(0).removeView(loadingList.get(i));
						linearLayouts.get(1).removeView(loadingList.get(i));
					}

					// Only the first two columns are compared. The tile goes to the shorter one,
					// and a tie goes to column 0. With heights 300 and 200 it goes to column 1.
					if (columnHeight[0] > columnHeight[1]) {
						columnHeight[1] += rParams.height;
						linearLayouts.get(1).addView(relativeLayout);
					} else {
						columnHeight[0] += rParams.height;
						linearLayouts.get(0).addView(relativeLayout);
					}

					relativeLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							Intent intent = new Intent(content, com.galritra.activity.web.OrderImageBrowse.class);
							// The tag's index is looked up in the full accumulated list, so it
							// stays valid across appended pages.
							intent.putExtra("imgurls", list.get(Integer.parseInt(v.getTag().toString()))
									.getImgLists());
							startActivity(intent);
						}
					});
				}
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_oconnect_act_img_main);

		this.HallID = getIntent().getStringExtra("HallID");

		initView();
		getData();
	}

	private void initView() {

		TitleText = (TextView) this.findViewById(R.id.nav_header_title);
		TitleText.setText(getResources().getString(R.string.SpecialGallery));

		waterfall_scroll = (PullToRefreshScrollView) findViewById(R.id.waterfall_scroll);

		// BOTH enables pull-down refresh and pull-up load-more on the same view.
		waterfall_scroll.setMode(PullToRefreshBase.Mode.BOTH);
		waterfall_scroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// 下拉刷新
				isReflushLoadingFlag = true;
				// The refresh asks for page 1 again. getData then advances currentPage to 2, which
				// message 1 reads as a first page.
				currentPage = 1;
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// 上拉加载
				isReflushLoadingFlag = false;
				getData();
			}

		});

		waterfall_container = (LinearLayout) findViewById(R.id.waterfall_container);

		// Each column takes an equal share of the screen width, which is half with two columns.
		item_width = getWindowManager().getDefaultDisplay().getWidth() / column;
		item_heigh = getWindowManager().getDefaultDisplay().getHeight() / 3;
		// 两列
		linearLayouts = new ArrayList<LinearLayout>();
		loadingList = new ArrayList<RelativeLayout>();
		for (int i = 0; i < column; i++) {
			LinearLayout layout = new LinearLayout(this);
			LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(item_width,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setLayoutParams(itemParam);

			linearLayouts.add(layout);
			waterfall_container.addView(layout);
		}

		oconnect_fall_error = (TextView) findViewById(R.id.oconnect_fall_error);

		columnHeight = new int[column];

		imageLoader = ImageLoader.getInstance();

		// These options are built here, but the loadImage call below passes a listener without
		// them.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.bg_02)
				.showImageOnFail(R.drawable.bg_02).cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY).showImageOnLoading(R.drawable.image_border).build();
	}

	private void addBitMapToImage(final String imageUrl, final String text, final int j, final int i) {
		// The generation is captured at request time and sent back with the bitmap, so message 3
		// can tell a current tile from a stale one.
		final int gen = loadGeneration;
		imageLoader.loadImage(imageUrl, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				Message message = new Message();

				// 利用Bundle传递图文名称
				Bundle bundle = new Bundle();
				bundle.putString("text", text);
				bundle.putInt("itag", i);
				bundle.putInt("gen", gen);

				message.what = 3;
				message.obj = loadedImage;
				message.setData(bundle);
				handler.sendMessage(message);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});

	}

	/**
	 * Lays out one page slice, from current_page*count to just before (current_page+1)*count,
	 * capped at list.size(). With current_page 1, count 10 and 15 items, indices 10 to 14 are
	 * used. Placeholders alternate between the columns via j.
	 */
	private void addImage(List<OconnectEntity> list, int current_page, int count) {
		int j = 0;
		int imagecount = list.size();
		// 加载图片
		for (int i = current_page * count; i < (current_page + 1) * count && i < imagecount; i++) {
			loading = (RelativeLayout) LayoutInflater.from(content).inflate(R.layout.oconnect_img_loading, null);
			RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(item_width, item_heigh);
			loading.setLayoutParams(rParams);
			linearLayouts.get(j).addView(loading);
			loadingList.add(loading);

			addBitMapToImage(list.get(i).getOconnect_url(), list.get(i).getOconnect_Title(), j, i);

			j++;
			if (j >= column) {
				j = 0;
			}
		}
	}

	/**
	 * Fetches off the main thread. The request uses the current page and then advances it. A
	 * failed call steps the page back and clears subList.
	 */
	private void getData() {
		new Thread() {
			@Override
			public void run() {

				try {

					subList = GalriTraCommon.getGalriTraInfo().PartyHistory(String.valueOf(currentPage++),
							String.valueOf(pageSize), HallID);
				} catch (GalriTraException e) {
					currentPage--;
					subList = null;
					e.printStackTrace();
				}

				// Message 0 is sent on success and on failure alike. The handler uses subList to
				// tell the two apart.
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	@Override
	protected boolean isLoginRequired() {
		return true;
	}
}
