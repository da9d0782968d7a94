/*
 * Builds the rows of a list of notifications, one row per NotifiyVo, and lets the user pick rows
 * for deletion. getView keeps one inflated row per item in hashMap and picks its texts, icons and
 * visible parts from the item's numeric type, often by parsing its content as JSON or as delimited
 * text. Friend requests look up the sender in UserTable and may write the item's processed state
 * back through NotifyTable. The delete checkboxes share delList, mSparseBooleanArray and
 * isAllCheck with setAllCheck and getIsDelet. Subclasses supply refuseFriend, agreeFriend and
 * setNotify, which the row's accept and refuse listeners call.
 */
package com.galritra.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.app.GalritraCenter;
import com.galritra.db.DBHelper;
import com.galritra.db.NotifyTable;
import com.galritra.db.UserTable;
import com.galritra.entity.Login;
import com.galritra.entity.NotifiyVo;
import com.galritra.global.AsyncTask;
import com.galritra.global.FeatureFunction;
import com.galritra.global.ImageLoader;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.StringHelper;
import com.galritra.view.DifferentColorTextView;
import com.galritra.widget.AsyncImageView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class NotificationAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private List<NotifiyVo> mData;
	private Context mContext;
	private ImageLoader mImageLoader;
	/**
	 * Row cache keyed by the notification object itself, so a row is found again only for the same
	 * item key; getView fills it and setData empties it.
	 */
	HashMap<NotifiyVo, View> hashMap;
	/**
	 * Items picked for deletion, in the order they were checked; returned to the caller by
	 * getIsDelet.
	 */
	private List<NotifiyVo> delList=new ArrayList<NotifiyVo>();
	/**
	 * When true, getView shows each row's delete checkbox; isShow sets it.
	 */
	private boolean showDel=false;
	private boolean show;
	/**
	 * When false, getView hides the time text at the end of every bind.
	 */
	private boolean isShowTime=true;
	/**
	 * Select-all flag; while true every bound checkbox is shown checked whatever the per-position
	 * marks say.
	 */
	private boolean isAllCheck=false;
	/**
	 * Layout selector read only when a row is first inflated: 0 uses o2o_notify_item and 1 uses
	 * new_friend_item.
	 */
	private int type=0;
	/**
	 * Positions whose delete box is checked, kept alongside delList so a row can restore its box
	 * by position.
	 */
	private SparseBooleanArray mSparseBooleanArray;
	public NotificationAdapter(Context context, List<NotifiyVo> data,boolean show) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		mData = data;
		hashMap = new HashMap<NotifiyVo, View>();
		mImageLoader = new ImageLoader();
		this.show=show;
		mSparseBooleanArray=new SparseBooleanArray();
	}
	@Override
	public int getCount() {
		// Returns the list size; zero when the list is empty, and a null list throws here.
		return mData.size() > 0 ? mData.size()  : 0;
	}

	/**
	 * Hands back the current selection and clears the per-position marks, but leaves delList and
	 * isAllCheck as they are.
	 */
	public List<NotifiyVo>getIsDelet(){
		mSparseBooleanArray.clear();
		return delList;
	};
	
	/**
	 * Shows or hides the delete checkboxes and rebinds every visible row so the change appears at
	 * once.
	 */
	public void isShow(boolean ishow){
		showDel=ishow;
		this.notifyDataSetChanged();
	}
	/**
	 * Marks every item (or none) and picks it for deletion, but does not rebind; the caller must
	 * call notifyDataSetChanged to show the change.
	 */
	public void setAllCheck(boolean isAllCheck){
		mSparseBooleanArray.clear();
		delList.clear();
		// The loop runs only when isAllCheck is true, so false just empties both selections; with
		// 4 items and true, positions 0 to 3 are marked and all four items join delList.
		for (int i = 0; isAllCheck && i < mData.size(); i++) {
			mSparseBooleanArray.put(i, true);
			delList.add(mData.get(i));
		}
		this.isAllCheck=isAllCheck;
	}
	public boolean getIsAllCheck(){
		return isAllCheck;
	}
	
	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Exposes the image loader's bitmap buffer, keyed by string, that fills the avatars.
	 */
	public HashMap<String, Bitmap> getImageBuffer() {
		return mImageLoader.getImageBuffer();
	}
	
	/**
	 * Does not rebind. Rows cached in hashMap for earlier items are dropped.
	 */
	public void setData(List<NotifiyVo> data) {
		this.mData = data;
		hashMap.clear();
	}
	
	public List<NotifiyVo> getmData(){
		return mData;
	}
	
	/**
	 * Binds one row; convertView is not reused, the row comes from hashMap instead, so each item
	 * keeps its own view and whatever state earlier binds left on it.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = convertView;
		final NotifiyVo notify = mData.get(position);
		// each notification keeps its own cached row view
		view = hashMap.get(notify);
		if (view == null) {
			// Only type 0 and type 1 choose a layout, so the type must be one of these before a
			// row is first inflated.
			if(type==0){
				view = mInflater.inflate(R.layout.o2o_notify_item, null);
			}else if(type==1){
				view = mInflater.inflate(R.layout.new_friend_item, null);
			}
			holder = new ViewHolder();
			holder.rootLinear = view.findViewById(R.id.linear);
			holder.root = view.findViewById(R.id.root_notification);
			holder.mUserNameView = (TextView) view.findViewById(R.id.username);
			holder.mContentView = (DifferentColorTextView) view.findViewById(R.id.content);
			holder.mTimeView = (TextView) view.findViewById(R.id.time);
			holder.mProcessedView = (TextView) view.findViewById(R.id.processed);
			holder.mRedTextView = (TextView) view.findViewById(R.id.username_red);
			holder.mProcessedView_choose = (TextView) view.findViewById(R.id.processed_choose);
			holder.mProcessedView_jujue =(TextView) view.findViewById(R.id.processed_resfuse);
			holder.mCheckallView=view.findViewById(R.id.check_all);
			holder.mHeaderView = view.findViewById(R.id.avatar_head_box);
			holder.mheaderImg = (AsyncImageView) view.findViewById(R.id.header);
			holder.headline = (AsyncImageView) view.findViewById(R.id.headline_image);
			holder.secpointImage = (ImageView) view.findViewById(R.id.avatar_box_sec);
			// The small dot starts hidden; the 110 and 71 branches show it for unprocessed items.
			holder.secpointImage.setVisibility(View.GONE);
			holder.delCheck=(CheckBox)view.findViewById(R.id.del_check);
			view.setTag(holder);
			// The new row is cached under this item, so later binds of the same item reuse this
			// view and holder.
			hashMap.put(notify, view);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// These parts are made visible on every bind because the no-user branch below hides them
		// on the same cached row.
		holder.mHeaderView.setVisibility(View.VISIBLE);
		holder.root.setVisibility(View.VISIBLE);
		holder.rootLinear.setVisibility(View.VISIBLE);
		if(showDel){
			holder.delCheck.setVisibility(View.VISIBLE);
		}else{
			holder.delCheck.setVisibility(View.GONE);
		}
		if(notify.getProcessed() == 0 && notify.getType() == 71){
		}
		// Content is JSON with title, replay and status; status 1 fills both into advice_question,
		// status 2 fills title into done_adviec, any other status leaves the earlier text, and any
		// parse error blanks the name.
		if(notify.getType()==101){
			holder.mheaderImg.setImageResource(R.drawable.chat_tab_system);
			holder.mTimeView.setText(FeatureFunction.getChatTime(notify.getTime()));
			holder.mProcessedView.setVisibility(View.GONE);
			holder.mContentView.setVisibility(View.GONE);
			try {
				JSONObject object=new JSONObject(notify.getContent());
				String title=object.getString("title");
				String replay=object.getString("replay");
				int status=object.getInt("status");
				if(status==1){
					holder.mUserNameView.setText(String.format(mContext.getString(R.string.advice_question), title,replay));
				}else if(status==2){
					holder.mUserNameView.setText(String.format(mContext.getString(R.string.done_adviec), title));
				}
			} catch (Exception e) {
				e.printStackTrace();
				holder.mUserNameView.setText("");
			}
		}else  if(notify.getType()==55){
			holder.mheaderImg.setImageResource(R.drawable.chat_tab_system);
			holder.mTimeView.setText(FeatureFunction.getChatTime(notify.getTime()));
			holder.mProcessedView.setVisibility(View.GONE);
			holder.mContentView.setVisibility(View.GONE);
			String[] str=notify.getContent().split(",");
			if(str.length>1){
				if(GalriTraCommon.getLanguage().equals("zh")){
					holder.mUserNameView.setText(String.format(mContext.getString(R.string.faild_shangquan),str[0]));
				}else{
					holder.mUserNameView.setText(String.format(mContext.getString(R.string.faild_shangquan),str[1]));
				}
			}
		}else if(notify.getType()==112){
			if("1".equals(notify.getContent())){
				holder.mUserNameView.setText(mContext.getString(R.string.match_title)+mContext.getString(R.string.match_first));
			}else if("2".equals(notify.getContent())){
				holder.mUserNameView.setText(mContext.getString(R.string.match_title)+mContext.getString(R.string.match_sec));
			}else if("3".equals(notify.getContent())){
				holder.mUserNameView.setText(mContext.getString(R.string.match_title)+mContext.getString(R.string.match_third));
			}else if("4".equals(notify.getContent())){
				holder.mUserNameView.setText(mContext.getString(R.string.match_title)+mContext.getString(R.string.macth_four));
			}else if("5".equals(notify.getContent())){
				holder.mUserNameView.setText(mContext.getString(R.string.match_title)+mContext.getString(R.string.macth_five));
			}
			holder.mProcessedView.setVisibility(View.GONE);
			holder.mContentView.setVisibility(View.GONE);
			holder.mheaderImg.setImageResource(R.drawable.chat_tab_system);
			holder.mTimeView.setText(FeatureFunction.getChatTime(notify.getTime()));
		}else if(notify.getType()==73){
			if("0".equals(notify.getContent())){
				holder.mUserNameView.setText(mContext.getString(R.string.dynamic_suss));
			}else if("1".equals(notify.getContent())){
				holder.mUserNameView.setText(String.format(mContext.getString(R.string.dynamic_faild_main),mContext.getString(R.string.first_dynamic_faild)));
			}else if("2".equals(notify.getContent())){
				holder.mUserNameView.setText(String.format(mContext.getString(R.string.dynamic_faild_main),mContext.getString(R.string.sec_dynamic_faild)));
			}else if("3".equals(notify.getContent())){
				holder.mUserNameView.setText(String.format(mContext.getString(R.string.dynamic_faild_main),mContext.getString(R.string.th_dynamic_faild)));
			}else if("4".equals(notify.getContent())){
				holder.mUserNameView.setText(String.format(mContext.getString(R.string.dynamic_faild_main),mContext.getString(R.string.fo_dynamic_faild)));
			}else if("5".equals(notify.getContent())){
				holder.mUserNameView.setText(String.format(mContext.getString(R.string.dynamic_faild_main),mContext.getString(R.string.fi_dynamic_faild)));
			}
			holder.mProcessedView.setVisibility(View.GONE);
			holder.mContentView.setVisibility(View.GONE);
			holder.mheaderImg.setImageResource(R.drawable.chat_tab_system);
			holder.mTimeView.setText(FeatureFunction.getChatTime(notify.getTime()));
		}else if(notify.getType()==72){
			holder.mTimeView.setText(FeatureFunction.getChatTime(notify.getTime()));
			try {
				JSONObject object=new JSONObject(notify.getContent());
				JSONObject jsonObject=object.getJSONObject("data");
				// Both "zh" and "cn" read CNTitle; an empty title hides the whole row, and a
				// language other than zh, cn, en or ru gives an empty name.
				if("zh".equals(GalriTraCommon.getLanguage())||"cn".equals(GalriTraCommon.getLanguage())){
					if(!TextUtils.isEmpty(jsonObject.getString("CNTitle"))){
						holder.mUserNameView.setText(jsonObject.getString("CNTitle"));
					}else{
						view.setVisibility(View.GONE);
					}
				}else if("en".equals(GalriTraCommon.getLanguage())){
					if(!TextUtils.isEmpty(jsonObject.getString("ENTitle"))){
						holder.mUserNameView.setText(jsonObject.getString("ENTitle"));
					}else{
						view.setVisibility(View.GONE);
					}
				}else if("ru".equals(GalriTraCommon.getLanguage())){
					if(!TextUtils.isEmpty(jsonObject.getString("RUTitle"))){
						holder.mUserNameView.setText(jsonObject.getString("RUTitle"));
					}else{
						view.setVisibility(View.GONE);
					}
				}else{
					holder.mUserNameView.setText("");
				}
				holder.mTimeView.setText(FeatureFunction.getChatTime(notify.getTime()));
				holder.mProcessedView.setVisibility(View.GONE);
				holder.mContentView.setVisibility(View.GONE);
				holder.mCheckallView.setVisibility(View.VISIBLE);
				holder.mheaderImg.setImageResource(R.drawable.chat_tab_system);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(notify.getType()==102){
			holder.mheaderImg.setImageResource(R.drawable.chat_tab_system);
			holder.mTimeView.setText(FeatureFunction.getChatTime(notify.getTime()));
			holder.mProcessedView.setVisibility(View.GONE);
			holder.mContentView.setVisibility(View.GONE);
			holder.mUserNameView.setText("");
			try {
				JSONObject object=new JSONObject(notify.getContent());
				int checkstatus=object.getInt("checkstatus");
				if(checkstatus==1){
					holder.mUserNameView.setText(R.string.renzheng_suss);
				}else if(checkstatus==2){
					int refusereason=object.getInt("refusereason");
					if(refusereason==1){
						holder.mUserNameView.setText(String.format(mContext.getString(R.string.renzheng_faild), mContext.getString(R.string.rezheng_one)));
					}else if(refusereason==2){
						holder.mUserNameView.setText(String.format(mContext.getString(R.string.renzheng_faild), mContext.getString(R.string.renzheng_two)));
					}else if(refusereason==3){
						holder.mUserNameView.setText(String.format(mContext.getString(R.string.renzheng_faild), mContext.getString(R.string.renzheng_three)));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				holder.mUserNameView.setText("");
			}
		}else if(notify.getType()==56){
			holder.mheaderImg.setImageResource(R.drawable.chat_tab_system);
			holder.mTimeView.setText(FeatureFunction.getChatTime(notify.getTime()));
			holder.mProcessedView.setVisibility(View.GONE);
			holder.mContentView.setVisibility(View.GONE);
			holder.mUserNameView.setText("");
			holder.mUserNameView.setText(notify.getContent());
		}else if(notify.getType()==110){
			holder.mheaderImg.setImageResource(R.drawable.chat_tab_system);
			holder.mTimeView.setText(FeatureFunction.getChatTime(notify.getTime()));
			holder.mProcessedView.setVisibility(View.GONE);
			holder.mContentView.setVisibility(View.GONE);
			if(notify.getProcessed()==3){
				holder.secpointImage.setVisibility(View.GONE);
			}else{
				holder.secpointImage.setVisibility(View.VISIBLE);
			}
			try {
				JSONObject object=new JSONObject(notify.getContent());
				
				String msg;
				// Chinese reads the "cn" key; other languages read their own code lowercased when
				// that key holds a non-null value, otherwise "en", e.g. language "ru" with a "ru"
				// key reads it.
				if ("zh".equals(GalriTraCommon.getLanguage())) {
					msg = object.getString("cn");
				} else {
					if(!object.isNull(GalriTraCommon.getLanguage())){
						msg=object.getString(GalriTraCommon.getLanguage().toLowerCase());
					}else{
						msg=object.getString("en");
					}
				}
				
				holder.mUserNameView.setText(msg);
			} catch (JSONException e) {
				e.printStackTrace();
				holder.mUserNameView.setText("");
			}
		}else if(notify.getType()==71){
			// The time is set only when there is content and a positive time; otherwise the row
			// keeps whatever time text it had.
			if(!StringHelper.isNullOrEmpty(notify.getContent()) && notify.getTime()>0){
				holder.mTimeView.setText(FeatureFunction.getChatTime(notify.getTime()));
			}
			
			holder.mProcessedView.setVisibility(View.GONE);
			holder.mHeaderView.setVisibility(View.GONE);
			holder.mCheckallView.setVisibility(View.VISIBLE);
			if(!StringHelper.isNullOrEmpty(notify.getContent()) && notify.getContent().startsWith("|")){
				String[] str=notify.getContent().split("\\|");
				if(notify.getProcessed()==0){
					holder.secpointImage.setVisibility(View.VISIBLE);
				}else{
					holder.secpointImage.setVisibility(View.GONE);
				}
				if(str.length>3){
					holder.mUserNameView.setText(str[3]);
				}
				holder.mContentView.setVisibility(View.GONE);
				if(str.length>5){
					holder.headline.setVisibility(View.VISIBLE);
					holder.headline.setRemoteImageURL(str[str.length-1]);
				}
			}else{
				holder.mUserNameView.setText(mContext.getString(R.string.head_line));
				holder.mContentView.setVisibility(View.GONE);
			}
		}else if(notify.getType()==81){
			holder.mRedTextView.setVisibility(View.VISIBLE);
			try {
				JSONArray array=new JSONArray(notify.getContent());
				holder.mContentView.setText(array.optString(0));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			holder.mUserNameView.setVisibility(View.GONE);
			holder.mProcessedView.setVisibility(View.GONE);
			holder.mheaderImg.setImageResource(R.drawable.chat_tab_system);
		}else if(notify.getType()==82){
			holder.mRedTextView.setVisibility(View.VISIBLE);
			try {
				JSONArray array=new JSONArray(notify.getContent());
				holder.mContentView.setText(array.optString(0));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			holder.mUserNameView.setVisibility(View.GONE);
			holder.mProcessedView.setVisibility(View.GONE);
			holder.mheaderImg.setImageResource(R.drawable.chat_tab_system);
			holder.mTimeView.setText(FeatureFunction.getChatTime(notify.getTime()));
		}else if(notify.getType()==2001){
			if(notify.getTime()>0){
				holder.mTimeView.setText(FeatureFunction.getChatTime(notify.getTime()));
			}
			holder.mRedTextView.setVisibility(View.VISIBLE);
			holder.mContentView.setText(mContext.getString(R.string.newer_guide));
			holder.mUserNameView.setVisibility(View.GONE);
			holder.mUserNameView.setText(mContext.getString(R.string.notifiy_title));
			holder.mProcessedView.setVisibility(View.GONE);
			holder.mheaderImg.setImageResource(R.drawable.chat_tab_system);
		}else if(notify.getType()==9999){
			if(notify.getTime()>0){
				holder.mTimeView.setText(FeatureFunction.getChatTime(notify.getTime()));
			}
			holder.mRedTextView.setVisibility(View.VISIBLE);
			String username=GalritraCenter.getInstance().sharedHelper.getString("remenber_shared", "username");
			String password=GalritraCenter.getInstance().sharedHelper.getString("remenber_shared", "password");
			// The colored words are registered before setText, so the text view can find them in
			// the formatted string.
			holder.mContentView.setSpecifiedTextsColor(username, mContext.getResources().getColor(R.color.head_red));
			holder.mContentView.setSpecifiedTextsColor(password, mContext.getResources().getColor(R.color.head_red));
			holder.mContentView.setText(String.format(mContext.getString(R.string.new_register_notify_info), username,password));
			holder.mUserNameView.setVisibility(View.GONE);
			holder.mUserNameView.setText(mContext.getString(R.string.notifiy_title));
			holder.mProcessedView.setVisibility(View.GONE);
			holder.mheaderImg.setImageResource(R.drawable.chat_tab_system);
		}else if(notify.getType()==1024){
			holder.mUserNameView.setText(mContext.getString(R.string.push_wallet_trans_notification_title));
			holder.mContentView.setText(mContext.getString(R.string.push_wallet_trans_notification_text));
			holder.mProcessedView.setVisibility(View.GONE);
			holder.mTimeView.setText(FeatureFunction.getChatTime(notify.getTime()));
		}else if(notify.getType()==1025){
			holder.mUserNameView.setText(mContext.getString(R.string.push_product_up_notification_title));
			// The item's user id is passed as the format argument of the message text; 1026 and
			// 1027 do the same.
			holder.mContentView.setText(mContext.getString(R.string.push_product_up_notification_text,notify.getUserId()));
			holder.mProcessedView.setVisibility(View.GONE);
			holder.mTimeView.setText(FeatureFunction.getChatTime(notify.getTime()));
		}else if(notify.getType()==1026){
			holder.mUserNameView.setText(mContext.getString(R.string.push_product_down_notification_title));
			holder.mContentView.setText(mContext.getString(R.string.push_product_down_notification_text,notify.getUserId()));
			holder.mProcessedView.setVisibility(View.GONE);
			holder.mTimeView.setText(FeatureFunction.getChatTime(notify.getTime()));
		}else if(notify.getType()==1027){
			holder.mUserNameView.setText(mContext.getString(R.string.push_product_price_notification_title));
			holder.mContentView.setText(mContext.getString(R.string.push_product_price_notification_text,notify.getUserId()));
			holder.mProcessedView.setVisibility(View.GONE);
			holder.mTimeView.setText(FeatureFunction.getChatTime(notify.getTime()));
		}else if(notify.getType()==76){
			holder.mContentView.setText(notify.getContent());
			holder.mTimeView.setText(FeatureFunction.getChatTime(notify.getTime()));
			holder.mheaderImg.setImageResource(R.drawable.chat_tab_system);
			holder.mUserNameView.setVisibility(View.GONE);
			holder.mContentView.setVisibility(View.VISIBLE);
			holder.mRedTextView.setVisibility(View.VISIBLE);
			holder.mRedTextView.setText(R.string.system_msg);
			holder.mProcessedView.setVisibility(View.GONE);
			holder.mContentView.setText(R.string.get_prize);
		}else if(notify.getType()==43){
			holder.mUserNameView.setText(mContext.getString(R.string.NotificationAdapter_finish));
		}else if(notify.getType()==44){
			holder.mUserNameView.setText(mContext.getString(R.string.new_finish_tiyan));
			holder.mTimeView.setText(FeatureFunction.getChatTime(notify.getTime()));
			holder.mProcessedView.setVisibility(View.GONE);
			holder.mContentView.setVisibility(View.GONE);
			holder.mheaderImg.setImageResource(R.drawable.chat_tab_system);
		}else if(notify.getType()==41){
			holder.mUserNameView.setText(mContext.getString(R.string.SystemNotifiy_tiyan_sucss));
			holder.mProcessedView.setVisibility(View.GONE);
			holder.mContentView.setVisibility(View.GONE);
		}else {
			holder.mProcessedView.setVisibility(View.GONE);
			String msg = "";
			if(notify.getType() != 1 ){
				
				// The database is opened for writing because the no-user path below may update the
				// notification in place.
				final SQLiteDatabase dbDatabase= DBHelper.getInstance(mContext).getWritableDatabase();   
				final UserTable t=new UserTable(dbDatabase);
				// The sender is looked up by the item's user id; a null result takes the
				// invalid-data path.
				Login user =t.query(notify.getUserId());
				if (user != null) {
					holder.mUserNameView.setText(user.userName);
					// A non-empty face URL is loaded asynchronously into the avatar, otherwise the
					// default avatar is set.
					if (user.userFace != null && !user.userFace.equals("")) {
						mImageLoader.getBitmap(mContext, holder.mheaderImg,null,user.userFace, 0, false, true);
					} else {
						holder.mheaderImg.setImageResource(R.drawable.avatar_default);
					}
					// Type 2 is a friend request; processed 1 means accepted, 2 means refused,
					// anything else is still pending.
					if (notify.getType() == 2) {
						int processed = notify.getProcessed();
						holder.mHeaderView.setVisibility(View.VISIBLE);
						// already friends: mark the request as accepted and persist it
						if (user.isFriend == 1 && processed !=2 && processed !=1) {
							// The local copy is updated before the background write so this bind
							// already draws the accepted state.
							processed = 1;
							notify.setProcessed(processed);
							final NotifiyVo tmp = notify;
							// The update runs in the background on a captured reference to the
							// same item, so the next rebind sees processed 1 in memory even before
							// the write finishes.
							new AsyncTask<Object, Object, Object>(){
								@Override
								protected Object doInBackground(Object... params) throws UnsupportedEncodingException {
									tmp.setProcessed(1);
									NotifyTable notifyTable=new NotifyTable(dbDatabase); 
									notifyTable.update(tmp); 
									return null;
								}
							}.execute();
						}
						// Settled requests hide the accept view and reuse the refuse view as a
						// grey status label.
						if (processed == 1) {
							holder.mProcessedView.setVisibility(View.GONE);
							holder.mProcessedView_choose.setVisibility(View.GONE);
							holder.mProcessedView_jujue.setVisibility(View.VISIBLE);
							holder.mProcessedView_jujue.setText(mContext.getString(R.string.already_add));
							holder.mProcessedView_jujue.setTextColor(mContext.getResources().getColor(R.color.text_color_light_gray));
						}else if(processed == 2){
							holder.mProcessedView.setVisibility(View.GONE);
							holder.mProcessedView_choose.setVisibility(View.GONE);
							holder.mProcessedView_jujue.setVisibility(View.VISIBLE);
							holder.mProcessedView_jujue.setText(mContext.getString(R.string.has_refused));
							holder.mProcessedView_jujue.setTextColor(mContext.getResources().getColor(R.color.text_color_light_gray));
						} else {
							holder.mProcessedView.setVisibility(View.GONE);
							holder.mProcessedView_choose.setVisibility(View.VISIBLE);
							holder.mProcessedView_jujue.setVisibility(View.VISIBLE);
							holder.mProcessedView_choose.setText(mContext.getString(R.string.btn_text_accept_video_call));
							holder.mProcessedView_jujue.setText(mContext.getString(R.string.has_refused));
							holder.mProcessedView_jujue.setVisibility(View.GONE);
							
							holder.mProcessedView_choose.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The guard reads the item's current state, so a click after
									// the request is settled does nothing.
									if (notify.getProcessed() == 1 || notify.getProcessed() == 2){
										return;
									}
									SQLiteDatabase db= DBHelper.getInstance(mContext).getReadableDatabase();   
									UserTable t=new UserTable(db);
									Login login=t.query(notify.getUserId());
									// setNotify receives the item before agreeFriend runs, so the
									// subclass sees which notification is being answered, then the
									// row is disabled and the list rebound.
									setNotify(mData.get(position));
									agreeFriend(position,login);
									v.setEnabled(false);
									notifyDataSetChanged();
									return;
								}
							});
						}
						
						// Attached for every type-2 row; the same guard makes it ignore clicks
						// once processed is 1 or 2, and it passes only the position to
						// refuseFriend.
						holder.mProcessedView_jujue.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (notify.getProcessed() == 1 || notify.getProcessed() == 2){
									return;
								}
									refuseFriend(position);
									v.setEnabled(false);
								return;
							}
						});	
					}
				}else{
					// A missing sender hides the row's parts and shows invalid_data; a
					// still-unprocessed item is marked refused and saved straight away on the
					// calling thread.
					holder.root.setVisibility(View.GONE);
					holder.rootLinear.setVisibility(View.GONE);
					holder.mHeaderView.setVisibility(View.GONE);
					holder.mTimeView.setVisibility(View.GONE);
					holder.mUserNameView.setText(mContext.getString(R.string.invalid_data));
					holder.mContentView.setVisibility(View.GONE);
					holder.mProcessedView.setVisibility(View.GONE);
					holder.mTimeView.setText(FeatureFunction.getChatTime(notify.getTime()));
					if (notify.getProcessed() == 0) {
						notify.setProcessed(2);
						NotifyTable notifyTable=new NotifyTable(dbDatabase); 
						notifyTable.update(notify);
					}
				}
			}else{
				holder.mUserNameView.setText(mContext.getString(R.string.system_notify));
				holder.mheaderImg.setImageResource(R.drawable.chat_tab_system);
			}
			// Picks the content message from the type; type 1 shows its raw content, and types
			// without a case leave msg empty.
			switch (notify.getType()) {
				case 1:
					msg = notify.getContent();
					break;
				case 2:
					
					msg = mContext.getString(R.string.apply_friend);
					break;
				case 3:
					msg = mContext.getString(R.string.view_user_info);
					break;
				case 5:
					msg = mContext.getString(R.string.apply_view_user_info);
					break;
				case 6:
					msg = mContext.getString(R.string.deleted_by_friend);
					break;
				case 7:
					msg = mContext.getString(R.string.add_friend_success);
					break;
				case 8:
					msg = mContext.getString(R.string.refused_friend_success);
					break;
				case 24:
					msg = mContext.getString(R.string.delete_from_room);
					break;
				default:
					break;
			}
			holder.mTimeView.setText(FeatureFunction.getChatTime(notify.getTime()));
			holder.mContentView.setText(msg);
		}
		// Select-all forces every box checked; otherwise the per-position mark decides. The
		// previous bind's listener is cleared first so that setting the box here fires nothing.
		holder.delCheck.setOnCheckedChangeListener(null);
		// Select-all wins over the per-position marks, so after setAllCheck(true) every row binds
		// checked.
		if(isAllCheck){
			holder.delCheck.setChecked(isAllCheck);
		}else{
			holder.delCheck.setChecked(mSparseBooleanArray.get(position, false));
		}
		holder.delCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// When the marks reach mData.size(), setAllCheck switches to select-all.
				if(isChecked){
					// Example with 3 items: after positions 0 and 1 are checked, checking 2 makes
					// the mark count 3, and setAllCheck rebuilds delList from the whole list.
					delList.add(mData.get(position));
					mSparseBooleanArray.put(position, true);
					if(mSparseBooleanArray.size()==mData.size()){
						setAllCheck(true);
					}
				}else{
					// Unchecking drops the item from the selection and ends select-all, so the
					// other rows then fall back to their own marks on the next bind.
					if(delList.contains(mData.get(position))){
						delList.remove(mData.get(position));
						isAllCheck=false;
					}
                   // The mark is deleted even when the item was not in delList, keeping the mark
                   // count equal to the checked positions.
                   mSparseBooleanArray.delete(position);
				}
			}
		});
		// Applied last so it overrides any branch above that set or showed the time.
		if(!isShowTime){
			holder.mTimeView.setVisibility(View.GONE);
		}
		return view;
	}
	/**
	 * Called by a pending request's refuse listener with the row's position; the subclass handles
	 * the refusal.
	 */
	public abstract void refuseFriend(int position);
	/**
	 * Called by the accept listener with the position and the sender record read again from the
	 * database, which may be null.
	 */
	public abstract void agreeFriend(int position, Login user);

	/**
	 * Hook with an empty body for subclasses to handle a row event.
	 */
	protected void onItemEvent(View v, int position, long id) {
	}
	
	/**
	 * Holds the views of one inflated row; it is stored as the row's tag and read back when the
	 * cached row is bound again.
	 */
	private static final class ViewHolder {
		View root;
		View rootLinear;
		TextView mUserNameView;
		DifferentColorTextView mContentView;
		TextView mTimeView;
		TextView mProcessedView;
		TextView mRedTextView;
		TextView mProcessedView_choose;
		TextView mProcessedView_jujue;
		AsyncImageView headline;
		View mHeaderView;
		View mCheckallView;
		AsyncImageView mheaderImg;
		ImageView secpointImage;
		CheckBox delCheck;
		/**
		 * Sums the hash codes of four of the held views; equals is not overridden, so holders
		 * still compare by identity.
		 */
		@Override
		public int hashCode() {
			return mUserNameView.hashCode() + mContentView.hashCode() + mTimeView.hashCode() + mProcessedView.hashCode();
		}
	}
	/**
	 * Receives the notification being accepted, just before agreeFriend is called for it.
	 */
	public abstract void setNotify(NotifiyVo notify);
	
	/**
	 * Read in getView, so the change shows on the next bind of each row.
	 */
	public void setShowTime(boolean isShowTime){
		this.isShowTime=isShowTime;
	}
	
	/**
	 * Affects only rows inflated after the call, since cached rows keep the layout they were built
	 * with.
	 */
	public void setType(int type){
		this.type=type;
	}
}
