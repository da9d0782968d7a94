/*
 * Lets the user browse a category tree level by level and keep a set of chosen categories.
 * getCater downloads every category on a worker thread, groups them by parent id into parentArray
 * and collects the user's already chosen ones into cateList; the handler then shows the top level.
 * Clicking a category with children pushes onto Grandlist and shows that level, the back button
 * pops it, and the top button jumps to level 0. sparseCats holds the chosen child ids for each
 * parent id, and add, reMove and the helpers at the end keep it in step with cateList.
 */
package com.galritra.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galritra.OChatBaseActivity;
import com.galritra.R;
import com.galritra.adapter.NewCatAdapter;
import com.galritra.entity.Category;
import com.galritra.global.GalriTraCommon;
import org.json.JSONArray;
import org.json.JSONObject;
import com.galritra.util.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class MyNewCategoryActivity extends OChatBaseActivity {
	private ListView all_cat;
	private NewCatAdapter newCatAdapter;
	private SparseArray<List<String>> sparseCats = new SparseArray<List<String>>();
	private LinearLayout addLayout, linearLayout;
	private LayoutInflater inflater;
	private long ScreeLeng, length = 0;
	private List<LinearLayout> addList = new ArrayList<LinearLayout>();
	/**
	 * Every downloaded category grouped under its numeric ParentID; key 0 holds the top level that
	 * the handler shows.
	 */
	private SparseArray<List<Category>> parentArray = new SparseArray<List<Category>>();
	/**
	 * Stack of ParentIDs, one pushed for each level entered; its last entry is the level the back
	 * button returns to.
	 */
	private List<String> Grandlist = new ArrayList<String>();
	private LinearLayout btnLayout;
	private Button firstBtn;
	private Button parentBtn;
	/**
	 * Categories whose TypeID is among the user's top-level choices, laid out as removable chips
	 * by addLayout.
	 */
	private List<Category> cateList = new ArrayList<Category>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_cat_layout);
		if (StringHelper.isNullOrEmpty(getIntent().getStringExtra("regist")))
			setNavigationTitle(getString(R.string.category_title));
		else
			setNavigationTitle(getString(R.string.regist_category_title));
		setNavRightBtnVisibility(View.VISIBLE);
		setNavRightBtnText(getString(R.string.submit));
		initView();
		getCater();
	}

	public void initView() {
		all_cat = (ListView) findViewById(R.id.cat_list);
		newCatAdapter = new NewCatAdapter(this, handler);
		all_cat.setAdapter(newCatAdapter);
		all_cat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Drills down only when some downloaded category has this TypeID as its ParentID;
				// TypeID must parse as an int or the click throws.
				if (parentArray.get(Integer.parseInt(newCatAdapter.getItem(position).TypeID)) != null) {
					// Pushes the ParentID of the clicked item, which is the level being left; for
					// example, clicking TypeID 5 on the top page pushes 0 and shows
					// parentArray.get(5).
					Grandlist.add(newCatAdapter.getItem(position).ParentID);
					newCatAdapter.setArray(parentArray.get(Integer
							.parseInt(newCatAdapter.getItem(position).TypeID)),
							sparseCats.get(Integer.parseInt(newCatAdapter
									.getItem(position).TypeID)),
							newCatAdapter.getIsCheck(position));
					btnLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		btnLayout = (LinearLayout) findViewById(R.id.btn_layout);
		firstBtn = (Button) findViewById(R.id.first_cat);
		parentBtn = (Button) findViewById(R.id.parent_cat);
		firstBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				newCatAdapter.setArray(parentArray.get(0), sparseCats.get(0));
				btnLayout.setVisibility(View.GONE);
			}
		});

		parentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("inred", "isSelect="
						+ newCatAdapter.isSelectAll());
				// When every item on this page is checked, the page's own id (the ParentID of its
				// first item) is recorded as chosen under the level above.
				if (newCatAdapter.isSelectAll()) {
					addSparse(
							Integer.parseInt(Grandlist.get(Grandlist.size() - 1)),
							newCatAdapter.getItem(0).ParentID);
				}
				Log.e("inred", "Grandlist=" + Grandlist.toString());
				Log.e("inred", "sparseCats=" + sparseCats.toString());
				// Shows the level on top of Grandlist and then pops it; with Grandlist [0] this
				// returns to the top page and hides the buttons.
				newCatAdapter.setAddArray(parentArray.get(Integer
						.parseInt(Grandlist.get(Grandlist.size() - 1))),
						sparseCats.get(Integer.parseInt(Grandlist.get(Grandlist
								.size() - 1))));
				Grandlist.remove(Grandlist.size() - 1);
				if (Grandlist.size() == 0)
					btnLayout.setVisibility(View.GONE);
			}
		});
		//添加初始的分类ID到Map,表示第一层
		String[] str = getLoginInfo().userCategory.split(",");
		List<String> cats = new ArrayList<String>();
		for (int i = 0; i < str.length; i++) {
			cats.add(str[i]);
		}
		
		// Key 0 holds the top-level choices, which getCater matches against and the handler passes
		// to the adapter.
		sparseCats.put(0, cats);
	}

	private void addChoose() {
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 1 follows a successful load and shows the top level; 0 follows a failed response or
			// an exception and only closes the progress dialog.
			case 1:
				hideProgressDialog();
				newCatAdapter.setArray(parentArray.get(0), sparseCats.get(0));
				break;
			case 0:
				hideProgressDialog();
				break;
			}
		};
	};

	private long maxlength(View view) {
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		view.getMeasuredHeight();
		int width = view.getMeasuredWidth();
		return width;
	}

	private long maxScreelength() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		return width;
	}

	@Override
	protected void onResume() {
		super.onResume();
		addChoose();
	}

	public void getCater() {
		if (GalriTraCommon.verifyNetwork(this)) {
			showProgressDialog(getString(R.string.footer_loading_text));
			new Thread() {
				public void run() {
					super.run();
					try {
						String url = GalriTraCommon.getGalriTraInfo().getCategory(
								GalriTraCommon.getLanguage(), "21312");
						JSONObject object = new JSONObject(url);

						Category category;
						// A state code of 0 marks success; any other code sends message 0.
						if (object.getJSONObject("state").getInt("code") == 0) {
							JSONArray array = object.getJSONArray("data");
							int length = array.length();
							for (int i = 0; i < length; i++) {
								category = new Category(array.getString(i));
								List<Category> cateArray = parentArray
										.get(Integer
												.parseInt(category.ParentID));
								if (sparseCats.get(0).contains(
										category.TypeID)) {
									cateList.add(category);
								}
								// Groups by ParentID: the first category of a parent creates its
								// list, and later ones append to it.
								if (cateArray == null) {
									cateArray = new ArrayList<Category>();
									cateArray.add(category);
									parentArray.put(
											Integer.parseInt(category.ParentID),
											cateArray);
								} else {
									cateArray.add(category);
									parentArray.put(
											Integer.parseInt(category.ParentID),
											cateArray);
								}
							}
							handler.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(0);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(0);
					}
				}
			}.start();
		}
	}

	/**
	 * Flows the cateList chips into horizontal rows no wider than the screen and collects each row
	 * in addList.
	 */
	public void addLayout() {
		ScreeLeng = maxScreelength();
		inflater = LayoutInflater.from(this);
		linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setPadding(10, 10, 10, 0);
		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		for (int i = 0; i < cateList.size(); i++) {
			addLayout = (LinearLayout) inflater
					.inflate(R.layout.choose_item_layout, null);
			TextView textView = (TextView) addLayout.findViewById(R.id.cat_name);
			textView.setText(cateList.get(i).CategoryName);
			ImageView imageView = (ImageView) addLayout
					.findViewById(R.id.del_image);
			final int finalI = i;
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Deleting a chip drops it from cateList and rebuilds every row from scratch.
					cateList.remove(finalI);
					addList.clear();
					addLayout();
				}
			});
			linearLayout.addView(addLayout);
			// length is the running pixel width of the current row, compared with the display
			// width below.
			length += maxlength(addLayout);
			// wrap to a new row once the items exceed the screen width
			if (ScreeLeng < length) {
				// The chip that overflowed moves to a fresh row, whose running width restarts at
				// that chip's width; with a 1080 px screen and 400 px chips, the third chip brings
				// the width to 1200 and starts row two at 400.
				linearLayout.removeView(addLayout);
				addList.add(linearLayout);
				linearLayout = new LinearLayout(this);
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				linearLayout.setPadding(10, 10, 10, 0);
				linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
				linearLayout.removeAllViews();
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				linearLayout.addView(addLayout);
				length = maxlength(addLayout);
			}
			// The row still being filled is added only after the last chip.
			if (i == cateList.size() - 1) {
				addList.add(linearLayout);
			}
		}
		for (int i = 0; i < addList.size(); i++) {
			if (i == addList.size() - 1)
				addList.get(i).setPadding(0, 0, 0, 10);
		}
	}

	public void reMove(Category category) {
		cateList.remove(category);
		addList.clear();
		// Drops the category's own entry in sparseCats and the entries of all its descendants.
		removeSparseAll(Integer.parseInt(category.TypeID));
		handler.sendEmptyMessage(2);
	}

	public void add(Category category) {
		cateList.add(category);
		addList.clear();
		addSparse(Integer.parseInt(category.ParentID), category.TypeID);
		handler.sendEmptyMessage(2);
	}

	@Override
	protected boolean isLoginRequired() {
		return false;
	}

	@Override
	protected void onNavRightBtnClick() {
		new Thread() {
			public void run() {
				super.run();
			};
		}.start();
	}

	private List<Integer> sparesInt = new ArrayList<Integer>();

	/**
	 * Depth-first walk that collects id and every id reachable through sparseCats into sparesInt;
	 * with {5:[7,8]}, removeSparse(5) collects 5, 7 and 8.
	 */
	public void removeSparse(int id) {
		sparesInt.add(id);
		List<String> cats = sparseCats.get(id);
		Log.e("inred", "id=" + id);
		if (cats != null) {
			for (String cat : cats) {
				removeSparse(Integer.parseInt(cat));
			}
		}
	}

	public void removeSparseAll(int id) {
		// Cleared first so that the deletions cover only the subtree of this id.
		sparesInt.clear();
		removeSparse(id);
		for (Integer spares : sparesInt) {
			sparseCats.delete(spares);
		}
	}

	/**
	 * Appends id to the list under parentId, creating the list if absent; when Grandlist is empty,
	 * meaning the top level, the list is stored under key 0 instead.
	 */
	public void addSparse(int parentId, String id) {
		List<String> cats = sparseCats.get(parentId);
		if (cats == null) {
			cats = new ArrayList<String>();
			cats.add(id);
			if (Grandlist.size() == 0) {
				sparseCats.put(0, cats);
			} else {
				sparseCats.put(parentId, cats);
			}
		} else {
			cats.add(id);
			if (Grandlist.size() == 0) {
				sparseCats.put(0, cats);
			} else {
				sparseCats.put(parentId, cats);
			}
		}
	}
}
