/*
 * Loads and keeps the message list of one chat screen through a single static instance that
 * getInstance rebinds for each screen and clear releases. init stores the partner and calls
 * getMsgByWeb, which pulls older messages from the server into MessageTable, reads them back by
 * page and puts them at the front of the shared list. After the first page, initWhenFirstGetMsg
 * resets stuck send states and, in single chats, starts the helper, agent and language checks. The
 * language reply then drives the time zone, friend, order and parent-account steps, which read
 * isAgent and othersLan set earlier.
 */
package com.galritra.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.action.SendMsgHelper;
import com.galritra.action.TranslationTask;
import com.galritra.action.TranslationVoiceTask;
import com.galritra.activity.order.OrdersMineActivity;
import com.galritra.adapter.ChatMainAdapter;
import com.galritra.app.GalritraCenter;
import com.galritra.db.DBHelper;
import com.galritra.db.MessageTable;
import com.galritra.db.SessionTable;
import com.galritra.db.UserTable;
import com.galritra.entity.HelpQuestion;
import com.galritra.entity.HelpQuestions;
import com.galritra.entity.Login;
import com.galritra.entity.MessageInfo;
import com.galritra.entity.MessageType;
import com.galritra.entity.chat.ChatParentAccount;
import com.galritra.entity.chat.MsgData;
import com.galritra.entity.home.ResponseData;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.RestAPI;
import com.galritra.util.ChatHelper;
import com.galritra.util.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ChatMainMessageInfos {

	/**
	 * Bound screen; every use is checked for null because clear sets it to null while server
	 * callbacks may still be pending.
	 */
	private ChatMainActivity context;
	private ListView listView;
	private Handler handler;
	private ChatMainAdapter adapter;

	/**
	 * getMsgByWeb treats index 0 as the oldest loaded message and inserts older pages at the front
	 * of this list.
	 */
	private List<MessageInfo> messageInfos;
	private SendMsgHelper sendMsgHelper;
	/**
	 * Set by initAgent when the stored agent record matches the partner; read later by
	 * initFriendNotice and getTheotherLan.
	 */
	private boolean isAgent = false;
	/**
	 * Once true, getMsgByWeb does nothing until getInstance resets it for a new conversation.
	 */
	private boolean isNoMore = false;
	/**
	 * Guards against overlapping fetches; cleared in the table-only branch of getMsgByWeb and in
	 * both request callbacks.
	 */
	private boolean isInGet = false;
	/**
	 * The lastTime sent with the latest successful server fetch; when the oldest shown message has
	 * this same send time, the next page is read from MessageTable without a request.
	 */
	private String lastTimeS = "";

	private MessageTable messageTable;
	private SessionTable sessionTable;
	private UserTable userTable;
	private SQLiteDatabase db;

	private int isRoom;// 0单聊
	private Login fCustomerVo;

	/**
	 * One instance shared by all chat screens; getInstance rebinds it and clear drops it.
	 */
	private static ChatMainMessageInfos chatMainMessageInfos;
	/**
	 * Partner's chat language from getAppChatLang, returned by getTheotherLan when no received
	 * message carries a language.
	 */
	private String othersLan;

	/**
	 * The three tables share one readable database handle from DBHelper; they are created once and
	 * kept when the instance is rebound.
	 */
	private ChatMainMessageInfos(ChatMainActivity activity, Handler handler,
								 int isRoom, Login fCustomerVo, ChatMainAdapter adapter) {
		context = activity;
		this.isRoom = isRoom;
		this.fCustomerVo = fCustomerVo;
		this.handler = handler;
		this.adapter = adapter;
		db = DBHelper.getInstance(context).getReadableDatabase();
		messageTable = new MessageTable(db);
		userTable = new UserTable(db);
		sessionTable = new SessionTable(db);
		sendMsgHelper = new SendMsgHelper(context);
	}

	/**
	 * On reuse, the screen-bound fields are replaced and isAgent, isNoMore, lastTimeS and othersLan
	 * are reset, so paging, the agent check and the partner's language start over for the new
	 * conversation.
	 */
	public static ChatMainMessageInfos getInstance(ChatMainActivity activity,
			Handler handler, int isRoom, Login fCustomerVo,
			ChatMainAdapter adapter) {
		if (chatMainMessageInfos == null) {
			chatMainMessageInfos = new ChatMainMessageInfos(activity, handler,
					isRoom, fCustomerVo, adapter);
		} else {
			chatMainMessageInfos.setContext(activity);
			chatMainMessageInfos.setIsRoom(isRoom);
			chatMainMessageInfos.setfCustomerVo(fCustomerVo);
			chatMainMessageInfos.setHandler(handler);
			chatMainMessageInfos.setAdapter(adapter);
			chatMainMessageInfos.isAgent = false;
			chatMainMessageInfos.isNoMore = false;
			chatMainMessageInfos.lastTimeS = "";
			chatMainMessageInfos.othersLan = null;
		}
		if (chatMainMessageInfos.sendMsgHelper == null)
			chatMainMessageInfos.sendMsgHelper = new SendMsgHelper(activity);
		return chatMainMessageInfos;
	}

	public void setContext(ChatMainActivity context) {
		this.context = context;
	}

	public void setIsRoom(int isRoom) {
		this.isRoom = isRoom;
	}

	public void setfCustomerVo(Login fCustomerVo) {
		this.fCustomerVo = fCustomerVo;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setAdapter(ChatMainAdapter adapter) {
		this.adapter = adapter;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	/**
	 * Keeps the given list itself, not a copy, so every later insertion here changes the caller's
	 * list; does nothing while unbound. The partner is written to UserTable only if absent, so
	 * repeated opens do not insert it twice.
	 */
	public void init(List<MessageInfo> messageInfos) {
		if (context != null) {
			this.messageInfos = messageInfos;
			// 保存user
			Login user = userTable.query(fCustomerVo.uid);
			if (user == null) {
				userTable.insert(fCustomerVo, fCustomerVo.groupId);
			}
			getMsgByWeb();
		}
	}

	/**
	 * 获取聊天信息
	 */
	public void getMsgByWeb() {
		// Skips the call while unbound, after the end of history, or while a fetch is in flight.
		if (context != null && !isNoMore && !isInGet) {
			isInGet = true;
			String lastTime;
			boolean isFirst = false;
			final boolean isFirstLoad;
			// An empty list means the first load: the request is anchored at sendMsgHelper's
			// current send time and the result is read back as page 0.
			if (messageInfos.size() == 0) {
				isFirst = true;
				lastTime = String.valueOf(sendMsgHelper.getSendtime());
			} else {
				lastTime = String.valueOf(messageInfos.get(0).getSendTime());
				// Example: if the oldest shown message was sent at 1000 and lastTimeS is "1000",
				// that time was already fetched, so the next page comes from MessageTable alone
				// and an empty page ends paging.
				if (!lastTime.equals(lastTimeS))
					isFirst = false;
				else {
					List<MessageInfo> tempList = messageTable.query(
							fCustomerVo.uid,
							messageInfos.get(0).page + 1, isRoom);
					if (tempList == null || tempList.size()==0) {
						isNoMore = true;
					} else {
						messageInfos.addAll(0, tempList);
						adapter.notifyDataSetChanged();
						if(listView != null)
							listView.setSelection(tempList.size() - 1);
					}
					isInGet = false;
					return;
				}
			}
			isFirstLoad = isFirst;
			final String lastTimeParam = lastTime;
			// Later pages continue from the page number stored on the oldest shown message.
			final int nextPage = isFirst ? 0 : messageInfos.get(0).page + 1;
			// Requests up to 20 messages older than lastTime for this partner and chat kind.
			RestAPI.getInstance()
					.galriTraService()
					.GetMyChatContent(GalriTraCommon.getUid(StringsApp.getInstance()),
							fCustomerVo.uid, String.valueOf(isRoom), "20", lastTime)
					.map(new Func1<ResponseData<MsgData>, List<MessageInfo>>() {

						@Override
						public List<MessageInfo> call(
								ResponseData<MsgData> msgDataResponseData) {
							// Runs on the io thread: each returned JSON string becomes a
							// MessageInfo with send state 1 and is written to MessageTable, then
							// the wanted page is read back from the table, so the list gets stored
							// rows rather than the raw reply.
							List<MessageInfo> tempInfos = new ArrayList<MessageInfo>();
							for (String s : msgDataResponseData.data.ContentJson) {
								MessageInfo info = new MessageInfo(s, null);
								info.setSendState(1);
								tempInfos.add(info);
							}
							messageTable.insert(tempInfos);

							List<MessageInfo> tempList;
							if (isFirstLoad) {
								tempList = messageTable.query(fCustomerVo.uid, 0,
										isRoom);
								// An empty first page ends paging for this conversation.
								if(tempList == null || tempList.size()==0){
									isNoMore = true;
								}
							}else{
								tempList = messageTable.query(fCustomerVo.uid,
										nextPage, isRoom);
							}
							
							// Recorded only after a successful fetch, so after a failed request
							// the same time is asked of the server again.
							lastTimeS = lastTimeParam;
							return tempList;
						}
					}) 
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Action1<List<MessageInfo>>() {

						@Override
						public void call(List<MessageInfo> tempList) {
							isInGet = false;
							if (isFirstLoad) {
								List<MessageInfo> added = notListed(tempList);
								messageInfos.addAll(added);
								adapter.notifyDataSetChanged();
								// initWhenFirstGetMsg receives only the newly appended rows, so
								// rows sent while the request ran keep their state.
								initWhenFirstGetMsg(added);
							} else {
								if (tempList != null && tempList.size() != 0) {
									messageInfos.addAll(0, tempList);
									adapter.notifyDataSetChanged();
									// Selecting the last inserted row keeps the view near the
									// message that was on top before: with 20 rows prepended, row
									// 19 is selected.
									if(listView != null)
									listView.setSelection(tempList.size() - 1);
								}
							}

						}
					}, new Action1<Throwable>() {
						@Override
						public void call(Throwable throwable) {
							isInGet = false;
							// A failed first request falls back to whatever page 0 MessageTable
							// already holds; a failed later page only clears isInGet.
							if (isFirstLoad) {
								List<MessageInfo> added = notListed(messageTable.query(
										fCustomerVo.uid, 0, isRoom));
								messageInfos.addAll(added);
								adapter.notifyDataSetChanged();
								initWhenFirstGetMsg(added);
							}
						}
					});
		}
	}

	/**
	 * initVoiceState runs for every chat, the partner checks only in single chats.
	 * getOthersLanByWeb starts first, but its reply arrives in a later main-thread callback, after
	 * initAgent has already set isAgent for initFriendNotice.
	 */
	private void initWhenFirstGetMsg(List<MessageInfo> added) {
		initVoiceState(added);
		if (isRoom == 0) {
			getOthersLanByWeb();
			initHiGalritra();
			initAgent();
		}
	}

	// The page's rows whose rawPacketId is not listed yet: a row sent before the page came is.
	private List<MessageInfo> notListed(List<MessageInfo> page) {
		List<MessageInfo> added = new ArrayList<MessageInfo>();
		if (page != null)
			for (MessageInfo info : page) {
				boolean listed = false;
				for (MessageInfo shown : messageInfos)
					listed |= info.rawPacketId != null && info.rawPacketId.equals(shown.rawPacketId);
				if (!listed)
					added.add(info);
			}
		return added;
	}

	// 重置未完成接收的消息状态，并重新翻译超时未翻译的消息
	private void initVoiceState(final List<MessageInfo> added) {
		// Each message is handled in its own posted Runnable. States 2 and 11 of the rows the first
		// page added are set to 0 and persisted; a row sent before the page came is still uploading
		// or sending.
		for (int i = 0; i < messageInfos.size(); i++) {
			final MessageInfo message = messageInfos.get(i);
			final int index = i;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if ((2 == message.getSendState()
							|| 11 == message.getSendState()) && added.contains(message)) {
						message.setSendState(0);
						messageTable.updataSendStatus(message);
						messageInfos.get(index).setSendState(0);
						
						adapter.notifyDataSetChanged();
					}
					SharedPreferences sp = StringsApp.getInstance().getSharedPreferences("locale_time_share",
							Context.MODE_PRIVATE);
					Long d = sp.getLong("locale_time_share", 0);
					// Adds the stored clock offset to the device time; a message still marked
					// istranslat 2 more than 61 seconds after sending is translated again, e.g.
					// with offset 0 and a send 70 s ago, 70000 > 61000.
					Long date = d + System.currentTimeMillis();
					if (message.istranslat == 2
							&& (date - message.getSendTime()) > 61 * 1000) {
						if (message.type == MessageType.TEXT) {
							TranslationTask translationTask = new TranslationTask(
									message);
							translationTask.execute();

						} else if (message.type == MessageType.VOICE) {

							TranslationVoiceTask translationVoiceTask = new TranslationVoiceTask(
									message);
							translationVoiceTask.execute();
						}
						adapter.notifyDataSetChanged();

					}
				}
			});

		}
	}

	/**
	 * 打开智能助理自动聊天默认会话
	 */
	private void initHiGalritra() {

		if (context != null) {
			// Only for a partner that helper reports as a system user: the question list is
			// fetched and its entry at key 0 is saved as the opening message unless that text is
			// already listed.
			boolean isHelper = GalritraCenter.getInstance().helper
					.isSystemUser(fCustomerVo.userID);
			if (isHelper) {
				final ChatMainActivity activity = context;
				final Login customer = fCustomerVo;

				RestAPI.getInstance().galriTraService().GetQusList()
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(
								new Action1<ResponseData<List<HelpQuestion>>>() {

									@Override
									public void call(
											ResponseData<List<HelpQuestion>> listResponseData) {
										HelpQuestions questions = new HelpQuestions(
												listResponseData.data);
										// Drops the reply when the instance has been rebound to
										// another screen or partner since the request, compared by
										// reference with the captured values.
										if (context != activity || fCustomerVo != customer)
											return;
										context.setQuestions(questions);
										if (!MsgExist(questions
												.questionMap.get(0).content)) {
											MessageInfo msg = sendMsgHelper.saveTextMsg(
													questions.questionMap.get(0).content,
													String.valueOf(fCustomerVo.uid), GalriTraCommon
															.getUid(context), 0);

											context.addMessageInfo(msg);
											ChatHelper.CreatSession(fCustomerVo.uid, 0);
										}
									}
								}, new Action1<Throwable>() {
									@Override
									public void call(Throwable throwable) {
									}
								});

			}
		}
	}

	/**
	 * 判断是否是代理关系
	 */
	private void initAgent() {
		if (context != null) {
			// Reads the agent record stored under the current user id; an empty value or the text
			// "null" means no agent.
			String agentStr = GalritraCenter.getInstance().sharedHelper
					.getString("agent",
							GalriTraCommon.getUserId(context));
			if (!StringHelper.isNullOrEmpty(agentStr) && !agentStr.equals("null")) {
				try {
					Login user = new Login(new JSONObject(agentStr));
					if (user != null) {
						// The partner is an agent only when the stored record's uid equals the
						// partner's uid.
						if (user.uid.equals(fCustomerVo.uid))
							isAgent = true;
					}
					Login login = GalriTraCommon.getLoginResult(context);
					// The tip is saved once: MsgExist looks for the same formatted text among the
					// listed messages.
					if (isAgent && login != null
							&& !MsgExist(String.format(
                            context.getString(R.string.agent_tips),
                            fCustomerVo.getShowName()))) {

						sendMsgHelper.saveTextMsg(
                                String.format(context.getString(R.string.agent_tips),
                                        fCustomerVo.getShowName()),
                                fCustomerVo.uid,
								login.uid, 0);
					}
				} catch (Exception e) {
					// Any parse or lookup failure is printed and leaves isAgent as it was.
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * afterGetLanByWeb runs on both reply and failure, so the follow-up steps run even when the
	 * language stays unknown.
	 */
	private void getOthersLanByWeb() {
		RestAPI.getInstance().galriTraService()
				.getAppChatLang(fCustomerVo.uid, "getAppChatLang")
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<ResponseData<String>>() {
					@Override
					public void call(ResponseData<String> objectResponseData) {
						String lan = objectResponseData.data;
						// A language is kept only if GalriTraCommon knows its name.
						if (GalriTraCommon.getLanguageName(lan) != null) {
							othersLan = lan;
						}
						afterGetLanByWeb();
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						afterGetLanByWeb();
					}
				});
	}

	/**
	 * The time zone check runs here because it depends on othersLan, which is only set by the
	 * language call. None of the follow-up steps run once nobody is signed in.
	 */
	private void afterGetLanByWeb() {
		if (GalriTraCommon.getLoginResult(StringsApp.getInstance()) == null)
			return;
		// 时区提示
		initTimeZone();
		// 对方是否已加好友
		initFriendNotice();
		// 获取订单数量
		getOrderCount();
		// 获取主账号
		getParentAccount();
	}

	private void initTimeZone() {
		// 单聊
		if (isRoom == 0) {
			// A time zone notice is sent only when the partner's language is known, differs from
			// the user's translation language and no such notice is listed from the last 30.5
			// minutes.
			String otherlan = getTheotherLan();
			if (otherlan != null && context != null
					&& !otherlan.equals(GalriTraCommon.getTranslationLanguage())
					&& !TimeZoneMsgExist()) {
				MessageInfo info = sendMsgHelper.sendTimeZoneMsg(
						fCustomerVo.uid, isRoom);
				if (info != null)
					context .addMessageInfo(info);

			}
		}
	}

	/**
	 * 对方是否加了此账号
	 */
	private void initFriendNotice() {
		// The partner counts as linked when isFriend is non-zero, groupId is zero or more, or
		// isAgent is set; only otherwise, and if no type 7 system message with subtype 401 is
		// listed, is the 401 message sent.
		boolean isF = false;
		if (fCustomerVo.isFriend!=0) {
            isF = true;
        }
        if (!isF && fCustomerVo.groupId >= 0) {
            isF = true;
        }
		if (isAgent) {
            isF = true;
        }
		if (isRoom == 0 && !isF
                && !SystemMsgExist(7, 401)) {
            MessageInfo info = sendMsgHelper.sendSystemMsg(
                    fCustomerVo.uid, 0,
                    401);
            if (info != null && context != null)
                context.addMessageInfo(info);
        }
	}

	private Boolean TimeZoneMsgExist() {
		if (messageInfos != null && messageInfos.size() > 0) {
			for (int i = messageInfos.size() - 1; i >= 0; i--) {
				MessageInfo info = messageInfos.get(i);
				// The window is 30 minutes plus 30 seconds: 1000*60*30 + 1000*30 = 1,830,000 ms
				// back from now.
				if (info.getType() == MessageType.TIME_ZONE_NOTICE
						&& (System.currentTimeMillis() - info.getSendTime()) < (1000 * 60 * 30 + 1000 * 30))
					return true;
			}
		}
		return false;
	}

	/**
	 * Scans from the newest message for one received from the partner with a language and returns
	 * it at once; otherwise falls back to othersLan, which may be null, and returns "en" while
	 * unbound. During the scan, agent tips met before a match are pruned so only the newest stays.
	 */
	public String getTheotherLan() {
		if (context == null)
			return "en";
		MessageInfo tipsInfo = null;
		if (messageInfos != null && messageInfos.size() > 0) {
			for (int i = messageInfos.size() - 1; i >= 0; i--) {
				MessageInfo info = messageInfos.get(i);
				if (!StringHelper.isNullOrEmpty(info.lan) && context != null
						&& !info.fromId.equals(GalriTraCommon.getUid(context))) {
					return info.lan;
				} else if (isAgent
                        && info.content.equals(String.format(context.getString(R.string.agent_tips), fCustomerVo.getShowName()))) {
					if (tipsInfo != null) {
						// Only the newest agent tip is kept. Removing an older one is safe during
						// the backward loop, because it sits at index i, above every entry still to visit.
						messageInfos.remove(i);
						messageTable.delete(info);
					} else
						tipsInfo = info;
				}
			}
			// The kept tip is removed too once it is more than 86400000 ms (24 hours) older than
			// sendMsgHelper's current send time.
			if (tipsInfo != null && sendMsgHelper.getSendtime() - tipsInfo.sendTime > 86400000) {
				messageInfos.remove(tipsInfo);
				messageTable.delete(tipsInfo);
			}
		}
		if (othersLan != null)
			return othersLan;
		return null;
	}

	/**
	 * Exact content match against listed messages; rows with empty content never match, and an
	 * empty list returns false.
	 */
	public Boolean MsgExist(String content) {
		if (messageInfos != null && messageInfos.size() > 0) {
			for (int i = messageInfos.size() - 1; i >= 0; i--) {
				MessageInfo info = messageInfos.get(i);
				if (!StringHelper.isNullOrEmpty(info.content) && info.content.equals(content)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Matches listed messages of the given type whose content parses as JSON with system_msg_type
	 * equal to subType; content that fails to parse is printed and skipped.
	 */
	public Boolean SystemMsgExist(int type, int subType) {
		if (messageInfos != null && messageInfos.size() > 0) {
			for (int i = messageInfos.size() - 1; i >= 0; i--) {
				MessageInfo info = messageInfos.get(i);
				if (info.getType() == type) {
					try {
						JSONObject object = new JSONObject(info.content);
						int sys_msg_type = object.getInt("system_msg_type");
						if (sys_msg_type == subType)
							return true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return false;
	}

	private void getOrderCount() {
		if (context != null) {
			// The order row views are looked up before the request and reused in the reply.
			final View orderView = context.findViewById(R.id.order_row);
			final TextView orderTextView = (TextView) context
					.findViewById(R.id.order_row_textview);

			RestAPI.getInstance()
					.orderService()
					.GetDoingCount(GalriTraCommon.getUserId(context),
							fCustomerVo.userID).subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Action1<ResponseData<String>>() {
						@Override
						public void call(
								ResponseData<String> integerResponseData) {
							String c = integerResponseData.data;
							// The count arrives as a string; a positive count shows the row with
							// the number and opens OrdersMineActivity on tap, any other count
							// hides the row.
							int orderCount = Integer.valueOf(c);
							if (orderCount > 0 && context != null) {
								orderView.setVisibility(View.VISIBLE);
								orderTextView.setText(String.format(
										context.getString(R.string.order_uncomplite),
										String.valueOf(orderCount)));
								orderView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {

										GalritraCenter.getInstance().helper
												.putOperationToSp("300601");
										Intent intent = new Intent(
												context,
												OrdersMineActivity.class);
										context.startActivity(intent);
									}
								});
							} else {
								orderView.setVisibility(View.GONE);
							}
						}
					}, new Action1<Throwable>() {
						@Override
						public void call(Throwable throwable) {
							throwable.printStackTrace();
						}
					});
		}
	}

	/**
	 * 判断对方是否有主账号
	 */
	private void getParentAccount() {
		if (context != null) {
			RestAPI.getInstance().galriTraService()
					.GetParentSupplier(fCustomerVo.userID)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Action1<ResponseData<ChatParentAccount>>() {

						@Override
						public void call(
								ResponseData<ChatParentAccount> chatParentAccountResponseData) {
							// When the partner is a primary account the screen is told so; the 451
							// system message carrying the supplier uid is sent only if supplier
							// info exists, its uid differs from the current user's and no such
							// message is listed.
							boolean isHavePA = chatParentAccountResponseData.data
									.isIsPrimaryAccount();
							if (isHavePA) {
								if (context != null)
									context.setIsHavePA(true);
								if (context != null
										&& chatParentAccountResponseData.data
												.getSupplierInfoModel() != null
										&& !String
												.valueOf(chatParentAccountResponseData.data
														.getSupplierInfoModel()
														.getUid())
												.equals(GalriTraCommon
														.getUid(context))
										&& !SystemMsgExist(
												7,
												451)) {
									Map<String, String> map = new HashMap<String, String>();
									map.put("uid",
											String.valueOf(chatParentAccountResponseData.data.getSupplierInfoModel().getUid()));
									sendMsgHelper.sendSystemMsg(
											fCustomerVo.uid, 0,
                                            451,
											map);
								}
							}

						}
					}, new Action1<Throwable>() {
						@Override
						public void call(Throwable throwable) {
							throwable.printStackTrace();
						}
					});
		}
	}

	/**
	 * Unbinds and drops the shared instance only when it is unbound or bound to this activity, so
	 * a newer screen that has already rebound it keeps it.
	 */
	public void clear(ChatMainActivity context) {
		if (chatMainMessageInfos != null
				&& (chatMainMessageInfos.context == null || chatMainMessageInfos.context == context)) {
			chatMainMessageInfos.context = null;
			chatMainMessageInfos = null;
		}
	}
}
