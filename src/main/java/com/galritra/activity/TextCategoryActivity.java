/*
 * Lets the user pick categories from a server-loaded tree and save the chosen set. getCater parses
 * the flat category list on a worker thread into parentArray, grouped by parent ID with the top
 * level under 0, and marks the entries whose IDs appear in the starting comma list. The handler
 * then shows the top level in the right-hand list and builds a removable chip in the WordWrapView
 * for each preselected item. Tapping a category with children drills down and pushes it onto
 * Grandlist, while tapping a leaf toggles it through addList/removeList, which keep cateList, the
 * chip map and isCheck in step. The top-right button either sends the joined IDs to the server or,
 * when the "regist" extra is set, only returns them as the activity result.
 */
package com.galritra.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.adapter.TextAdapter;
import com.galritra.entity.Category;
import com.galritra.entity.Login;
import com.galritra.entity.O2OLoginResult;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import org.json.JSONArray;
import org.json.JSONObject;
import com.galritra.util.StringHelper;
import com.galritra.view.TopRedView;
import com.galritra.view.dynamicloadingview.IWordWrapView;
import com.galritra.view.dynamicloadingview.WordWrapView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements IWordWrapView so the chip container can report its row count through rowsChange.
 */
public class TextCategoryActivity extends SwipeBackActivity implements IWordWrapView{
	private TopRedView topRedView;
	private LayoutInflater inflater;
	private WordWrapView lv;
	private TextAdapter textAdapter;
	private ListView all_cat;
	private LinearLayout btnLayout;
	private Button firstBtn,parentBtn;
	private CheckBox catShowCheck;
	private RelativeLayout choose_all_layout;
	private TextView ChooseName;
	/** 当前类目的级类 **/
	private List<Category> Grandlist=new ArrayList<Category>();
	/**
	 * Selected categories in the order they were chosen; the chips in lv mirror it, and on save
	 * its TypeIDs are joined into updateString.
	 */
	private List<Category> cateList=new ArrayList<Category>();
	/**
	 * Child lists keyed by the integer parent ID, with key 0 holding the top level; filled only by
	 * getCater.
	 */
	public SparseArray<List<Category>> parentArray=new SparseArray<List<Category>>();
	/**传进值集合**/
	private SparseArray<List<String>> sparseCats=new SparseArray<List<String>>();
	/**
	 * Comma-separated selected TypeIDs: first the starting selection, later rebuilt from cateList
	 * on save.
	 */
	private String updateString="";
	/**
	 * Image of each selected category, in the same order as the IDs in updateString, handed back
	 * to the caller.
	 */
	private List<String> Imagelist=new ArrayList<String>();
	/**
	 * Chip view per selected category keyed by CategoryName, so removeList can find the chip to
	 * drop; categories sharing a name share one entry.
	 */
	private Map<String, LinearLayout> map=new HashMap<String, LinearLayout>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_cat_layout);
		topRedView=new TopRedView(this, R.string.category_title);
		topRedView.showBackBtn();
		topRedView.getSendText().setText(getResources().getString(R.string.ok_right_head));
		topRedView.getSendText().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNavRightBtnClick();
			}
		});
		
		// initView must run first, because it fills sparseCats, which getCater's thread reads to
		// mark preselected items.
		initView();
		getCater();
	}
	/** 初始化布局 **/
	public void initView(){
		inflater=LayoutInflater.from(this);
		choose_all_layout=(RelativeLayout) findViewById(R.id.choose_all_layout);
		//右侧listview
		all_cat=(ListView) findViewById(R.id.cat_list);
		textAdapter=new TextAdapter(this,handler);
		all_cat.setAdapter(textAdapter);
		all_cat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// parentArray has an entry for a TypeID only if some category names it as parent,
				// so a hit means the tapped item has children.
				if(parentArray.get(Integer.parseInt(textAdapter.getItemCat(position).TypeID))!=null){//判断是否存在子列表，显示子列表
					// Pushed so parentBtn can later step back through this item's ParentID.
					Grandlist.add(textAdapter.getItemCat(position));
					textAdapter.setArray(parentArray.get(Integer.parseInt(textAdapter.getItemCat(position).TypeID)));
					btnLayout.setVisibility(View.VISIBLE);
				}else{//否则执行，处理checkbox事件
						// Leaf item: flip its check state, add it to or remove it from the
						// selection, then redraw the list.
						textAdapter.getItemCat(position).isCheck = !textAdapter
								.getItemCat(position).isCheck;
						if (textAdapter.getItemCat(position).isCheck) {
								addList(textAdapter.getItemCat(position),true);
						} else {
							removeList(textAdapter.getItemCat(position),false);
						}
					 textAdapter.notifyDataSetChanged();
				}
			}
		});
		//顶部切换父分类工具栏
		btnLayout=(LinearLayout) findViewById(R.id.btn_layout);
		firstBtn=(Button) findViewById(R.id.first_cat);
		parentBtn=(Button) findViewById(R.id.parent_cat);
		firstBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Jumps straight to the top level and forgets the whole drill-down path.
				textAdapter.setArray(parentArray.get(0));
				Grandlist.clear();
				btnLayout.setVisibility(View.GONE);
			}
		});
		parentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the sibling list of the last opened category, which is its parent's child
				// list, then pops it; the bar is shown only while Grandlist has entries.
				textAdapter.setArray(parentArray.get(Integer.parseInt(Grandlist.get(Grandlist.size()-1).ParentID)));
				if(Grandlist.size()>0){
					Grandlist.remove(Grandlist.size()-1);
				}
				if(Grandlist.size()==0){
					btnLayout.setVisibility(View.GONE);
				}
			}
		});
		//左侧已选分类栏
		
		if(!StringHelper.isNullOrEmpty(getIntent().getStringExtra("regist"))){
			// In registration mode the starting selection comes from the "updateString" extra,
			// otherwise from the stored login's userCategory; either may leave it empty.
			updateString =getIntent().getStringExtra("updateString");
		}else if(!StringHelper.isNullOrEmpty(getLoginInfo().userCategory)){
			updateString=getLoginInfo().userCategory;
		}
		
		// Split into IDs kept under key 0 of sparseCats, e.g. "3,7" gives ["3","7"].
		String[] ids =updateString.split(",");
		List<String> cats=new ArrayList<String>();
		for(int i=0;i<ids.length;i++){
			cats.add(ids[i]);
		}
		sparseCats.put(0,cats);
		
		catShowCheck=(CheckBox) findViewById(R.id.cat_show);
		catShowCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Collapsing only matters once the chips span more than one row.
				if(lv.Allrows>1){
					isCanShow();
				}
			}
		});
		lv= (WordWrapView) findViewById(R.id.sexangleView);
		lv.setWordListener(this);
		ChooseName=(TextView) findViewById(R.id.choose_cat_name);
	}
	@Override
	protected boolean isLoginRequired() {
		return false;
	}
	/** 获得分类 **/
	public void getCater(){
		 // Without a network only a toast is shown and nothing loads.
		 if (GalriTraCommon.verifyNetwork(this)) {
			showProgressDialog(getString(R.string.footer_loading_text));
			new Thread(){
				public void run() {
					super.run();
					try {
						// Runs off the UI thread. Message 1 is sent only when the state code is 0
						// and every item parsed; otherwise 1802 shows the error.
						String json1=GalriTraCommon.getGalriTraInfo().getCategory(GalriTraCommon.getLanguage(),"21312");
						JSONObject obj=new JSONObject(json1);
						JSONObject stateObj=obj.getJSONObject("state");
						
						if (stateObj.getInt("code")==0) {
							JSONArray arr=obj.getJSONArray("data");
							for (int i = 0; i < arr.length(); i++) {
								// Each array entry is a JSON string parsed by Category; IDs found
								// in the starting selection are checked and gathered into cateList
								// in server order.
								Category cat=new Category(arr.getString(i));
								List<Category> catArray=parentArray.get(Integer.parseInt(cat.ParentID));
								if(sparseCats.get(0).contains(cat.TypeID)){
									cat.isCheck=true;
									cateList.add(cat);
								}
								// Appends to the sibling list for this ParentID, creating it on
								// first use.
								if(catArray==null){
									catArray=new ArrayList<Category>();
									catArray.add(cat);
									parentArray.put(Integer.parseInt(cat.ParentID), catArray);
								}else{
									catArray.add(cat);
									parentArray.put(Integer.parseInt(cat.ParentID), catArray);
								}
							}
							handler.sendEmptyMessage(1);
						}else{
							handler.sendEmptyMessage(1802);
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(1802);
						e.printStackTrace();
					}
				}
			}.start();
		} else {
			showToast(R.string.network_error);
		}
	}
	/** 将下一级子分类全部设置为选中状态 **/
	public void setCheck(int number){
		List<Category> checkCat=parentArray.get(number);	//要确保ID正确
		if(checkCat!=null){
			for (int j = 0; j < checkCat.size(); j++) {
				checkCat.get(j).isCheck=true;
			}
			if(textAdapter.isSelectAll()&&Grandlist.size()>0){
				Grandlist.get(Grandlist.size()-1).isCheck=true;
			}
		}
	}
	/** 将下一级子分类全部取消选中 **/
	public void setUnCheck(int number){
		List<Category> checkCat=parentArray.get(number);
		if(checkCat!=null){
			for (int j = 0; j < checkCat.size(); j++) {
				checkCat.get(j).isCheck=false;
			}
			if(!textAdapter.isSelectAll()&&Grandlist.size()>0){
				Grandlist.get(Grandlist.size()-1).isCheck=false;
			}
		}
	}
	/** 数据处理的handler **/
	private Handler handler=new Handler() {
		// Runs on the main thread. 1 means loading finished, 1800 means the save succeeded, 1801
		// means the server refused it, and 1802 means a request failed.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				hideProgressDialog();
				// Shows the top level, then builds a chip for each preselected category.
				textAdapter.setArray(parentArray.get(0));
				if(cateList.size()==0){
					ChooseName.setVisibility(View.GONE);
				}else{
					ChooseName.setVisibility(View.VISIBLE);
				}
				/**把传来的id在分类列表中显示**/
				for(int i=0;i<cateList.size();i++){
					AddViews(cateList.get(i));
				}
				
				/**判断是list还是add,判断是否显示展开**/
				isShowItem();
				
				// The stored login is read and written back as is.
				Login uinfo=getLoginInfo();
				GalriTraCommon.saveLoginResult(TextCategoryActivity.this,uinfo);
				break;
				
			//编辑修改成功
			case 1800:
				// The launching intent becomes the result, carrying the new IDs, images and
				// categories; the stored login is updated first so its userCategory and
				// CategoryList match.
				Intent resultIntent = getIntent();
				//保存登录信息
				Login uinfo2 = getLoginInfo();
				uinfo2.userCategory=updateString;
				uinfo2.CategoryList=cateList;
				GalriTraCommon.saveLoginResult(TextCategoryActivity.this,uinfo2);
				resultIntent.putExtra("images", (Serializable) Imagelist);
				resultIntent.putExtra("catestring", updateString);
				resultIntent.putExtra("cateList",(Serializable) cateList );
				setResult(RESULT_OK,resultIntent);
				hideProgressDialog();
		        
		        // Broadcasts a refresh to other screens before closing.
		        Intent intent2 = new Intent();  
		        intent2.setAction("OVERVIEWACTIVITY_BROADCASE_REFRESH_HOMO");  
		        sendBroadcast(intent2); 
		        
				finish();
				break;
			case 1801:
				hideProgressDialog();
				showToast(R.string.remark_friend_failed);
				break;
			case 1802:
				hideProgressDialog();
				showToast(R.string.remark_friend_failed);
				break;
			}
		}
	};
	@Override
	protected void onNavRightBtnClick() {
		// An empty "regist" extra means the selection is saved to the server; otherwise it is only
		// returned to the caller without a request.
		if(StringHelper.isNullOrEmpty(getIntent().getStringExtra("regist"))){
			if (GalriTraCommon.verifyNetwork(TextCategoryActivity.this)) {
			// An empty selection makes the button do nothing.
			if(cateList.size()==0||cateList==null){
				return ;
			}
			updateString="";
			Imagelist.clear();
			// Joins TypeIDs with commas and no trailing one, so IDs 3, 7 and 9 give "3,7,9";
			// Imagelist collects the images in the same order.
			for (int i = 0; i < cateList.size(); i++) {
				if(i==cateList.size()-1){
					updateString+=cateList.get(i).TypeID;
				}else{
					updateString+=cateList.get(i).TypeID+",";
				}
				Imagelist.add(cateList.get(i).CategoryImg);
			}
			showProgressDialog(getString(R.string.footer_loading_text));
			new Thread() {
				public void run() {
					super.run();
					try {
						// Sends updateString through O2OEditProfile on a worker thread; the result
						// code then picks message 1800 or 1801.
						O2OLoginResult o2oLoginResult = GalriTraCommon.getGalriTraInfo().O2OEditProfile(getLoginInfo(), "", "", "", updateString, "", "", "", "category");
						
						if(o2oLoginResult.mState.code == 0){
							handler.sendEmptyMessage(1800);
						}else{
							handler.sendEmptyMessage(1801);
						}
					} catch (GalriTraException e) {
						handler.sendEmptyMessage(1802);
						e.printStackTrace();
					}
				}
			}.start();
			}  
		}else{
			// Registration mode builds the same ID string and image list, skipping the empty check
			// and the network.
			Intent resultIntent = getIntent();
			updateString="";
			for (int i = 0; i < cateList.size(); i++) {
				if(i==cateList.size()-1){
					updateString+=cateList.get(i).TypeID;
				}else{
					updateString+=cateList.get(i).TypeID+",";
				}
				Imagelist.add(cateList.get(i).CategoryImg);
			}
			resultIntent.putExtra("images", (Serializable) Imagelist);
			resultIntent.putExtra("catestring", updateString);
			setResult(RESULT_OK,resultIntent);
			finish();
		}
	}
	/**
	 * Adds cat to the selection, shows its chip and marks it checked so the right-hand list
	 * agrees.
	 */
	public void addList(Category cat,boolean isCheck){
		cateList.add(cat);
		AddViews(cat);
		cat.isCheck=true;//关联左侧与右侧，同时修改选中状态
		isShowItem();
		if(cateList.size()!=0){
			ChooseName.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Removes cat from the selection, drops its chip found by CategoryName and unchecks it.
	 */
	public void removeList(Category cat,boolean isCheck){
		cateList.remove(cat);
		lv.removeView(map.get(cat.CategoryName));
		map.remove(cat.CategoryName);
		cat.isCheck=false;//关联左侧与右侧，同时修改选中状态
		isShowItem();
		if(cateList.size()!=0){
			ChooseName.setVisibility(View.VISIBLE);
		}else{
			ChooseName.setVisibility(View.GONE);
		}
		
	}
	public void addView(){
	
	}
	/**
	 * 判断是否需要缩放显示的列表
	 */
	public void isCanShow(){
		// When checked, the chip area grows to its content height; when unchecked, it is clipped
		// to 80dp.
		if(catShowCheck.isChecked()){
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			choose_all_layout.setLayoutParams(params);
		}else{
			int pixel=dip2px(this, 80);
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,pixel);
			choose_all_layout.setLayoutParams(params);
		}
	}
	/**
	 * 判断是否显示收起按钮
	 */
	public void isShowItem(){
		// The collapse toggle appears only from three rows of chips, and the whole chip area hides
		// when nothing is selected.
		if(lv.Allrows<3){
			catShowCheck.setVisibility(View.GONE);
		}else{
			catShowCheck.setVisibility(View.VISIBLE);
		}
		if(cateList==null||cateList.size()==0){
			choose_all_layout.setVisibility(View.GONE);
		}else{
			choose_all_layout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 80dp at density 1.5 gives (int)120.5 = 120, at
		// density 2.0 gives 160.
		return (int) (dpValue * scale + 0.5f);
	}
	private void AddViews(final Category cat) {
		// Inflated without a parent; lv.addView attaches it below.
		final LinearLayout b = (LinearLayout) inflater.inflate(R.layout.choose_item_layout, null);
		TextView catName=(TextView) b.findViewById(R.id.cat_name);
		catName.setText(cat.CategoryName);
		final ImageView delImage=(ImageView) b.findViewById(R.id.del_image);
		map.put(cat.CategoryName, b);
		// Tapping a chip deselects it directly, with the same steps as removeList plus a list
		// refresh so the right-hand checkbox clears.
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lv.removeView(b);
				cat.isCheck=false;
				textAdapter.notifyDataSetChanged();
				map.remove(cat.CategoryName);
				cateList.remove(cat);
				isShowItem();
				if(cateList.size()!=0){
					ChooseName.setVisibility(View.VISIBLE);
				}else{
					ChooseName.setVisibility(View.GONE);
				}
			}
		});
		lv.addView(b);
		map.put(cat.CategoryName, b);
	}
	@Override
	public void rowsChange(int rows) {
		isShowItem();
		if(rows>2){
			isCanShow();
		}
	}
}
