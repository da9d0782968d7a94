/*
 * Shows one party event: its HTML body in a WebView, a praise toggle with count, a sign-up button,
 * a pull-to-refresh list of comments paged ten at a time, and a bar for writing a comment. Each
 * server call runs on a new Thread, stores its result in a field, then sends a numbered message to
 * the handler, which updates the views on the main thread. The page's script calls share and
 * JoinRoom through the "htmlApi" bridge. Joining a room not found locally broadcasts an invite
 * request, and joinReceiver handles the answer only while the activity is resumed.
 */
package com.galritra.activity.oconnect;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.activity.SwipeBackActivity;
import com.galritra.activity.chat.ChatMainActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.db.DBHelper;
import com.galritra.db.RoomTable;
import com.galritra.entity.Login;
import com.galritra.entity.GalriTraState;
import com.galritra.entity.Room;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.StringHelper;
import com.galritra.widget.ScrollListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 展示派对活动内容
 */
public class ShowOconnectActivitiesDetail extends SwipeBackActivity
{
	/**
	 * Comments shown by the adapter. The first page or a refresh replaces it, and later pages are
	 * appended to it.
	 */
	private List<OconnectEntity> list;
	/**
	 * Last page fetched by getListData on a worker thread, or null when the request threw. Handler
	 * messages 0 and 1 consume it.
	 */
	private List<OconnectEntity> subList;
	private com.galritra.adapter.OconnectActivitiesDetailAdapter adapter;
	private TextView TitleText;
	private ScrollListView oconnect_act_det_lv;
	private PullToRefreshScrollView oconnect_act_det_sv;
	private LinearLayout oconnect_act_det_ly;
	private WebView oconnect_act_det_web;
	private RelativeLayout loadWeb;
	private TextView oconnect_act_det_qz;
	private TextView oconnect_act_det_zan;
	private LinearLayout oconnect_act_det_bottom;
	private LinearLayout oconnect_act_det_bottom_pl;
	private LinearLayout oconnect_act_det_open;
	private TextView oconnect_act_det_open_title;
	private TextView oconnect_act_det_open_num;
	private Button oconnect_act_det_open_btn;
	private TextView oconnect_act_det_pl;
	private EditText oconnect_act_det_bottom_et;
	private Button oconnect_act_det_bottom_send;
	private ImageButton oconnect_act_det_key;

	/**
	 * The activity itself, used as the adapter's context and for chat intents.
	 */
	private Context content = this;
	// 每页展示10个
	private int pageSize = 10;
	// 当前页
	private int currentPage = 1;
	// true,刷新；false,加载
	private boolean isReflushLoadingFlag = false;
	/**
	 * Event detail from getData. It stays null if the request threw, and message 8 then leaves the
	 * views unchanged.
	 */
	private OconnectEntity Data;

	private Intent intent0;
	/**
	 * Event id from the "PID" extra, sent with every request this screen makes.
	 */
	private String PID;
	private String state_tag;
	/**
	 * PartySign result read by message 7; null when the call threw.
	 */
	private GalriTraState galriTraState;
	/**
	 * Praise label text returned by PartyPraise, or null when that call failed.
	 */
	private String Zanmsg;
	/**
	 * "0" means not praised and "1" means praised. It is null until message 8 applies the detail,
	 * so praise clicks before then are ignored.
	 */
	private String IsPraise;
	private String ShareContent;
	/**
	 * Room that joinReceiver opens after a successful join broadcast.
	 */
	private String PartyRoomCode;
	/**
	 * "0" disables signing (grey button, clicks ignored). Any other value enables it.
	 */
	private String IsCanSign;
	/**
	 * Image passed to the share call on SDK 19+. Message 5 turns null into "" and strips double
	 * quotes.
	 */
	private String imgurl;
	private ImageView nav_header_right_btn_image;
	private ImageView TitleRightbtn;
	/**
	 * AddPartyComment result read by message 3; null when the call threw.
	 */
	private GalriTraState result;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_oconnect_activities_detail);
		// The intent is read before initView because initView shows its "title" and "num" extras.
		intent0 = this.getIntent();
		PID = intent0.getStringExtra("PID");
		state_tag = intent0.getStringExtra("state_tag");
		initView();
		// Both loads start at once and report through separate messages (8 and 0), so either may
		// arrive first.
		getData();
		getListData();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView()
	{
		TitleText = (TextView) findViewById(R.id.nav_header_title);
		TitleText.setText(getResources().getString(R.string.OConnectActivities));
		oconnect_act_det_sv = (PullToRefreshScrollView) findViewById(R.id.oconnect_act_det_sv);
		// BOTH enables pull-down refresh and pull-up loading of the next page.
		oconnect_act_det_sv.setMode(PullToRefreshBase.Mode.BOTH);
		// 下拉和加载
		oconnect_act_det_sv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView)
			{
				// 下拉,刷新
				isReflushLoadingFlag = true;
				// 当前页
				currentPage = 1;
				// 获取消息数据
				getListData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView)
			{
				// 上拉,加载,获取更多
				isReflushLoadingFlag = false;
				// No page reset here: currentPage already points past the last page loaded,
				// because getListData advances it.
				getListData();
			}
		});

		oconnect_act_det_ly = (LinearLayout) findViewById(R.id.oconnect_act_det_ly);

		loadWeb = (RelativeLayout) findViewById(R.id.loadWeb);

		oconnect_act_det_open = (LinearLayout) findViewById(R.id.oconnect_act_det_open);

		oconnect_act_det_open_title = (TextView) findViewById(R.id.oconnect_act_det_open_title);
		oconnect_act_det_open_title.setText(intent0.getStringExtra("title"));

		oconnect_act_det_open_num = (TextView) findViewById(R.id.oconnect_act_det_open_num);
		// The "num" extra is appended as-is after the Participants label.
		oconnect_act_det_open_num.setText(getResources().getString(R.string.Participants) + intent0.getStringExtra("num"));

		oconnect_act_det_open_btn = (Button) findViewById(R.id.oconnect_act_det_open_btn);
		oconnect_act_det_open_btn.setOnClickListener(onClickListener);

		oconnect_act_det_qz = (TextView) findViewById(R.id.oconnect_act_det_qz);
		oconnect_act_det_qz.setOnClickListener(onClickListener);

		oconnect_act_det_zan = (TextView) findViewById(R.id.oconnect_act_det_zan);
		oconnect_act_det_zan.setOnClickListener(onClickListener);

		oconnect_act_det_bottom = (LinearLayout) findViewById(R.id.oconnect_act_det_bottom);

		oconnect_act_det_bottom_pl = (LinearLayout) findViewById(R.id.oconnect_act_det_bottom_pl);

		oconnect_act_det_pl = (TextView) findViewById(R.id.oconnect_act_det_pl);
		oconnect_act_det_pl.setOnClickListener(onClickListener);

		oconnect_act_det_bottom_et = (EditText) findViewById(R.id.oconnect_act_det_bottom_et);

		oconnect_act_det_bottom_send = (Button) findViewById(R.id.oconnect_act_det_bottom_send);
		oconnect_act_det_bottom_send.setOnClickListener(onClickListener);

		oconnect_act_det_key = (ImageButton) findViewById(R.id.oconnect_act_det_key);
		oconnect_act_det_key.setOnClickListener(onClickListener);

		oconnect_act_det_web = (WebView) findViewById(R.id.oconnect_act_det_web);
		// Scripts are enabled because the page calls the htmlApi bridge.
		oconnect_act_det_web.getSettings().setJavaScriptEnabled(true);

		// 清除webview的touch监听
		oconnect_act_det_web.setOnTouchListener(null);

		// the page's bridge: share() and JoinRoom()
		oconnect_act_det_web.addJavascriptInterface(this, "htmlApi");

		// webview的默认文字编码
		oconnect_act_det_web.getSettings().setDefaultTextEncodingName("utf-8");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			// TEXT_AUTOSIZING exists only from KitKat, so older systems fall back to NORMAL.
			oconnect_act_det_web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
		}else{
			oconnect_act_det_web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		}
		oconnect_act_det_web.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads links in this same WebView, and returns true so no other app handles them.
				// Linked pages are loaded without the page's bridge.
				view.removeJavascriptInterface("htmlApi");
				view.loadUrl(url);
				return true;
			}
		});
		oconnect_act_det_web.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int progress)
			{
				if (progress == 100)
				{
					// The loadWeb placeholder stays visible until the page reports 100 percent
					// progress.
					loadWeb.setVisibility(View.GONE);
					oconnect_act_det_web.setVisibility(View.VISIBLE);
				}
			}
		});

		// 评论内容
		oconnect_act_det_lv = (ScrollListView) findViewById(R.id.oconnect_act_det_lv);
		// The adapter starts empty; the handler later gives it rows through setData.
		adapter = new com.galritra.adapter.OconnectActivitiesDetailAdapter(content);
		oconnect_act_det_lv.setAdapter(adapter);
	}
	
	/**
	 * 分享内容
	 * @param title 名称
	 * @param content 内容
	 */
	@JavascriptInterface
	public void share(String title, String content)
	{
		// Bridge methods run on a WebView thread, not the main thread, so the work goes to handler
		// message 5. Only content is forwarded and title is ignored. The share button also calls
		// this method with ShareContent.
		Message msg = new Message();
		msg.what = 5;
		msg.obj = content;
		handler.sendMessage(msg);
	}
	
	/**
	 * 加入群组操作
	 * @param roomId 群聊id
	 */
	@JavascriptInterface
	public void JoinRoom(String roomId) 
	{
		// A room already in the local RoomTable opens directly through message 4. An unknown room
		// triggers an invite broadcast, and its chat opens later from joinReceiver.
		SQLiteDatabase db = DBHelper.getInstance(StringsApp.getInstance()).getWritableDatabase();
		RoomTable table = new RoomTable(db);
		Room room = table.query(roomId);
		if (room == null)
		{
			// The dialog is posted to the handler because this bridge method is not on the main
			// thread.
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					showProgressDialog(getString(R.string.refreshloading));
				}
			});
			// The broadcast names the room and carries a list holding only the current login; the
			// outcome arrives at joinReceiver.
			Intent intent = new Intent("com.galritra.o2o.invite_muc_action_for_event");
			intent.putExtra("groupname", roomId);
			List<Login> userList = new ArrayList<Login>();
			userList.add(GalriTraCommon.getLoginResult(StringsApp.getInstance()));
			intent.putExtra("userlist", (Serializable) userList);
			sendBroadcast(intent);
		}
		else
		{
			Message message = new Message();
			message.what = 4;
			message.obj = roomId;
			handler.sendMessage(message);
		}
	}

	/** The result of joining the event's room (JoinRoom): its chat opens, or a toast says it failed. */
	private BroadcastReceiver joinReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The progress dialog shown by JoinRoom is hidden for every registered action, whether
			// it reports success or failure.
			hideProgressDialog();
			if ("CHAT_EVENT_JOIN_ROOM_SUCCESS".equals(intent.getAction()))
			{
				List<Login> logins = (List<Login>) intent.getSerializableExtra("userlist");
				// Only a success whose user list is exactly the current user opens the chat. The
				// chat opened is PartyRoomCode, not the id the page passed.
				if (logins != null && logins.size() == 1 && logins.get(0).uid.equals(GalriTraCommon.getUid(context)))
				{
					Message message = new Message();
					message.what = 4;
					message.obj = PartyRoomCode;
					handler.sendMessage(message);
				}
			}
			else
			{
				// The create-failed and invite-failed actions end here.
				showToast(getString(R.string.operate_failed));
			}
		}
	};

	@Override
	protected void onResume()
	{
		// Registering in onResume and unregistering in onPause means a join result sent while
		// paused is not received.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.galritra.o2o.galritra_action_create_failed");
		filter.addAction("CHAT_EVENT_JOIN_ROOM_SUCCESS");
		filter.addAction("com.galritra.o2o.com_galritra_invited_failed_action");
		registerReceiver(joinReceiver, filter);
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		unregisterReceiver(joinReceiver);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			// The click requests the opposite state: IsPraise "0" sends "1", and anything else
			// sends "0". The icon and IsPraise change only when message 2 arrives.
			if (id == R.id.oconnect_act_det_zan)
			{
				if (IsPraise == null)
				{
					return;
				}
				if (IsPraise.equals("0"))
				{
					setZan("1");
				}else{
					setZan("0");
				}
			}
			else if (id == R.id.oconnect_act_det_pl)
			{
				// The action bar is swapped for the input bar. The field is made focusable again
				// because the key button turns that off.
				oconnect_act_det_bottom.setVisibility(View.GONE);
				oconnect_act_det_bottom_pl.setVisibility(View.VISIBLE);

				oconnect_act_det_bottom_et.setFocusable(true);
				oconnect_act_det_bottom_et.setFocusableInTouchMode(true);
				oconnect_act_det_bottom_et.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm.isActive())
				{
					imm.toggleSoftInput(1, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
			else if (id == R.id.oconnect_act_det_bottom_send)
			{
				// Blank text is ignored. The input bar is restored only after message 3 reports
				// success.
				if (!StringHelper.isNullOrEmpty(oconnect_act_det_bottom_et.getText().toString()))
				{
					sendPLmsg(oconnect_act_det_bottom_et.getText().toString());
					if (getCurrentFocus() != null)
					{
						((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			}
			else if (id == R.id.oconnect_act_det_key)
			{
				// Reverses the comment button: shows the action bar, makes the field unfocusable
				// and hides the keyboard.
				oconnect_act_det_bottom.setVisibility(View.VISIBLE);
				oconnect_act_det_bottom_pl.setVisibility(View.GONE);
				oconnect_act_det_bottom_et.setFocusable(false);
				oconnect_act_det_bottom_et.setFocusableInTouchMode(false);
				if (getCurrentFocus() != null)
				{
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
			else if (id == R.id.oconnect_act_det_qz)
			{
				// Follows the same path as the page bridge, using ShareContent set by message 8.
				share("", ShareContent);
			}
			else if(id == R.id.oconnect_act_det_open_btn)
			{
				// Signing needs the detail to be loaded and IsCanSign other than "0". Message 7
				// hides the dialog.
				if (IsCanSign != null && !IsCanSign.equals("0")){
					showProgressDialog(getString(R.string.footer_loading_text));
					PartySign();
				}
			}
		}
	};

	/**
	 * Created as a field on the main thread, so handleMessage runs there. Codes: 8 detail, 0 page
	 * arrived, 1 page applied, -1 load error, 2 praise, 3 comment sent, 4 open chat, 5 and 6
	 * share, 7 sign-up.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == 8)
			{
				if (Data != null)
				{
					Log.e("html", getHtmlData(Data.getOconnect_content()));
					// Loaded with a base URL, so a '#' or '%' in the text is not read as URL syntax.
					oconnect_act_det_web.loadDataWithBaseURL(null, getHtmlData(Data.getOconnect_content()), "text/html", "UTF-8", null);
					// Zan "0" shows the unpraised icon and sets IsPraise to "0"; any other value
					// shows the praised icon.
					if (Data.getOconnect_zan().equals("0"))
					{
						Drawable drawable= getResources().getDrawable(R.drawable.icon_zan);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
						oconnect_act_det_zan.setCompoundDrawables(drawable, null, null, null);
						IsPraise = "0";
					}else{
						Drawable drawable= getResources().getDrawable(R.drawable.icon_zan2);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
						oconnect_act_det_zan.setCompoundDrawables(drawable, null, null, null);
						IsPraise = "1";
					}
					oconnect_act_det_zan.setText(Data.getOconnect_num());
					
					PartyRoomCode = Data.getPartyRoomCode();
					ShareContent = Data.getShareContent();
					IsCanSign = Data.getIsCanSign();
					// IsCanSign must be non-null here, or equals throws.
					if (IsCanSign.equals("0"))
					{
						oconnect_act_det_open_btn.setBackgroundResource(R.color.item_today_top_day_show_more_line);
					}else{
						oconnect_act_det_open_btn.setBackgroundResource(R.drawable.red_header_press_btn);
					} 
				}
			}
			else if (msg.what == 0)
			{
				if (isReflushLoadingFlag)
				{
					// 刷新
					oconnect_act_det_sv.onRefreshComplete();
					// A refresh replaces the list with the fetched page as-is, even when it is
					// null.
					list = subList;
					adapter.setData(list);
					adapter.notifyDataSetChanged();
					if (subList != null && subList.size() < pageSize)
					{
						oconnect_act_det_sv.onRefreshComplete();
					}
				}
				else
				{
					// 加载数据
					oconnect_act_det_sv.onRefreshComplete();
					if (subList == null)
					{
						// Example: the first load asks for page 1 and leaves currentPage at 2. If
						// it fails, the toast appears and currentPage drops back to 1. A failed
						// later page only steps back, with no toast.
						if (currentPage == 2)
						{
							handler.sendEmptyMessage(-1);
						}
						// The page counter steps back so the same page is asked for again.
						currentPage--;
					}
					else
					{
						// A non-null page is handed to message 1, which decides between replacing
						// and appending.
						handler.sendEmptyMessage(1);
					}
				}
			}
			else if (msg.what == 1)
			{
				// currentPage is 2 only right after page 1 loaded, so that page replaces the list.
				// Example: page 3 leaves currentPage at 4, and its rows are appended.
				if (currentPage == 2)
				{
					list = subList;
					adapter.setData(list);
					adapter.notifyDataSetChanged();
				}
				else
				{
					// Appending starts a new list when no earlier page was kept.
					if (list == null)
					{
						list = new ArrayList<OconnectEntity>();
					}
					list.addAll(subList);
					adapter.setData(list);
					adapter.notifyDataSetChanged();
				}
			}
			else if (msg.what == -1)
			{
				showToast(getResources().getString(R.string.load_error));
			}
			else if (msg.what == 2)
			{
				// A null Zanmsg means the call failed, and nothing changes. Otherwise the icon and
				// IsPraise flip from their current value, and the label shows Zanmsg.
				if (Zanmsg != null)
				{
					if (IsPraise.equals("0"))
					{
						Drawable drawable= getResources().getDrawable(R.drawable.icon_zan2);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
						oconnect_act_det_zan.setCompoundDrawables(drawable, null, null, null);
						oconnect_act_det_zan.setText(Zanmsg);
						IsPraise = "1";
					}else{
						Drawable drawable= getResources().getDrawable(R.drawable.icon_zan);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
						oconnect_act_det_zan.setCompoundDrawables(drawable, null, null, null);
						oconnect_act_det_zan.setText(Zanmsg);
						IsPraise = "0";
					}
				}
			}
			else if (msg.what == 3)
			{
				// On code 0 the field is cleared, paging restarts at page 1 and the comments
				// reload. Then the action bar returns and the view scrolls below the web content.
				// A nonzero code shows errorMsg, and a null result shows nothing.
				if (result != null && result.code == 0)
				{
					oconnect_act_det_bottom_et.setText("");
					if (list != null)
					{
						list.clear();
					}
					currentPage = 1;
					getListData();
					oconnect_act_det_bottom.setVisibility(View.VISIBLE);
					oconnect_act_det_bottom_pl.setVisibility(View.GONE);
					oconnect_act_det_bottom_et.setFocusable(false);
					oconnect_act_det_bottom_et.setFocusableInTouchMode(false);
					scrollTo(oconnect_act_det_sv.getRefreshableView(),oconnect_act_det_web);
				}else if (result != null){
					showToast(result.errorMsg);
				}
			}
			else if (msg.what == 4)
			{
				// Opens the room from msg.obj as a group chat, with this user marked as not the
				// owner.
				Intent chatintent = new Intent(content, ChatMainActivity.class);
				chatintent.putExtra("room", (String) msg.obj);
				chatintent.putExtra("isRoom", 1);
				chatintent.putExtra("isOwner", 0);
				startActivity(chatintent);
			}
			else if (msg.what == 5)
			{
				final String content = (String) msg.obj;
				// On SDK 19+ an image is added and the work moves to message 6. Older systems
				// share text and link only.
				if (GalritraCenter.getInstance().helper.getAndroidSDKVersion() >= 19)
				{
					if (imgurl == null)
					{
						imgurl = "";
					}
					else
					{
						imgurl = imgurl.replace("\"", "");
					}
					// SDK 19及以上带图片分享
					Message msg1 = new Message();
					String [] values={content,imgurl};
					msg1.obj = values;
					msg1.what = 6;
					handler.sendMessage(msg1);
				}
				else
				{
					// Text starting with "http" is shared as both link and text. Otherwise it is
					// split on "http": str[0] is the text before the link, and str[1] runs only up
					// to the next "http".
					if (content.startsWith("http"))
					{
						GalritraCenter.getInstance().helper.shareinfo(content, content);
					}
					else
					{
						String[] str = content.split("http");
						if (str.length >= 2)
						{
							if (content.toLowerCase().contains("app/download")
							|| content.toLowerCase().contains("http://oc.tradehub.example/dynamic/dynamicdetail")
							|| content.toLowerCase().contains("http://oc.tradehub.example/showroom/expshare"))
							{
								GalritraCenter.getInstance().helper.shareinfo("http" + str[1].trim(), str[0].trim().substring(0, str[0].trim().length() - 1));
							}
							else
							{
								GalritraCenter.getInstance().helper.shareinfo("http" + str[1].trim(), content);
							}
						}
						else
						{
							// With no second piece, an empty link is shared. Example: "abc http"
							// splits to just "abc " because trailing empty pieces are dropped.
							GalritraCenter.getInstance().helper.shareinfo("", content);
						}
					}
				}
			}else if (msg.what == 6)
			{
				String [] values=(String[]) msg.obj;
				String content_img = values[0];
				String value = values[1];
				// Same parsing rules as message 5, with the image value passed as a third
				// argument.
				if (content_img.startsWith("http"))
				{
					GalritraCenter.getInstance().helper.shareinfo(content_img, content_img,value);
				}
				else
				{
					String[] str = content_img.split("http");
					if (str.length >= 2)
					{
						if (content_img.toLowerCase().contains("app/download")
						|| content_img.toLowerCase().contains("http://oc.tradehub.example/dynamic/dynamicdetail")
						|| content_img.toLowerCase().contains("http://oc.tradehub.example/showroom/expshare"))
						{
							GalritraCenter.getInstance().helper.shareinfo("http" + str[1].trim(), str[0].trim().substring(0, str[0].trim().length() - 1),value);
						}
						else
						{
							GalritraCenter.getInstance().helper.shareinfo("http" + str[1].trim(), content_img,value);
						}
					}
					else
					{
						GalritraCenter.getInstance().helper.shareinfo("", content_img,value);
					}
				}
				
				
			}else if (msg.what == 7)
			{
				hideProgressDialog();
				// A null state gets a generic failure toast, and a nonzero code shows its
				// errorMsg. Success (code 0) shows no message.
				if(galriTraState == null)
				{
					showToast(getString(R.string.operate_failed));
				}
				else
				{
					if (galriTraState.code != 0)
					{
						showToast(galriTraState.errorMsg);
					}
				}
			}
		}
	};

	@Override
	protected boolean isLoginRequired()
	{
		// Each request here reads getLoginInfo().userID, so a logged-in user is required.
		return true;
	}

	// 构造一个html
	private String getHtmlData(String bodyHTML)
	{
		// The viewport fits the page to the device width with zoom off, and images shrink to fit
		// that width.
		String head = "<head>"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> "
				+ "<style>img{max-width: 100%; width:auto; height:auto;}</style>"
				+ "</head>";
		return "<html>" + head + "<body>" + bodyHTML + "</body></html>";
	}

	private void PartySign()
	{
		Thread thread = new Thread()
		{
			public void run() 
			{
				try
				{
					// Any Exception is caught, leaving galriTraState at its previous value.
					galriTraState = GalriTraCommon.getGalriTraInfo().PartySign(PID,getLoginInfo().userID);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// The message is sent even on failure. If galriTraState is still null, message 7 reports
				// the failure.
				handler.sendEmptyMessage(7);
			};
		};
		thread.start();
	}
	
	private void getData()
	{
		new Thread()
		{
			public void run() 
			{
				try
				{
					// Only GalriTraException is caught, and Data keeps its previous value (null at
					// first) when it is thrown.
					Data = GalriTraCommon.getGalriTraInfo().GetOpartyDetail(PID,getLoginInfo().userID);
				}
				catch (GalriTraException e)
				{
					e.printStackTrace();
				}
				handler.sendEmptyMessage(8);
			};
		}.start();
	}

	private void setZan(final String OperType)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					// OperType is the state requested by the click: "1" to praise and "0" to
					// remove the praise.
					Zanmsg = GalriTraCommon.getGalriTraInfo().PartyPraise(PID, OperType, getLoginInfo().userID);
				}
				catch (GalriTraException e)
				{
					Zanmsg = null;
					e.printStackTrace();
				}
				handler.sendEmptyMessage(2);
			}
		}.start();
	}

	private void getListData()
	{
		new Thread()
		{
			public void run()
			{
				try
				{
					// The request sends the current page, then advances it. Example: currentPage 1
					// asks for page 1 of 10 rows and leaves 2, which message 1 reads as "first
					// page".
					subList = GalriTraCommon.getGalriTraInfo().GetPartyCommentPageList(PID, String.valueOf(currentPage++), String.valueOf(pageSize));
				}
				catch (GalriTraException e)
				{
					subList = null;
					e.printStackTrace();
				}
				// The message is sent even when the request throws. subList is then
				// null.
				handler.sendEmptyMessage(0);
			};
		}.start();
	}

	// 发送评论消息
		private void sendPLmsg(final String content)
		{
			Thread thread = new Thread()
			{
				public void run() 
				{
					try
					{
						// Any exception leaves result null, and message 3 then shows nothing.
						result = GalriTraCommon.getGalriTraInfo().AddPartyComment(PID,getLoginInfo().userID, content);
					}
					catch (Exception e)
					{
						result = null;
						e.printStackTrace();
					}
					handler.sendEmptyMessage(3);
				};
			};
			thread.start();
		}

		public void scrollTo(final View scroll, final View inner)
		{
			// The Handler belongs to the calling thread, which is the main thread when called from
			// message 3. Posting runs the measurement after the current message finishes.
			Handler mHandler = new Handler();
			mHandler.post(new Runnable()
			{
				public void run() 
				{
					if (scroll == null || inner == null) 
					{
						return;
					}
					// Example: web content 1800 px tall in a 1200 px view gives an offset of 600.
					// Adding a display height of 1920 scrolls to 2520, past the content toward the
					// comments. A negative offset is clamped to 0.
					int offset = inner.getMeasuredHeight() - scroll.getHeight();
					if (offset < 0) 
					{
						offset = 0;
					}
					int item_heigh = getWindowManager().getDefaultDisplay().getHeight();
					scroll.scrollTo(0, offset+item_heigh);
				}
			});
		}
}
