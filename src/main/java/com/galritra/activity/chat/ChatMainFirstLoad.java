/*
 * Fetches the server's time on each init() and saves the gap between it and the device clock in
 * shared preferences, using the same name for the file and the key. The single static instance
 * follows the same pattern as the chat panel helper: getInstance() rebinds the activity, and
 * clear() drops the instance only for the activity it is bound to.
 */
package com.galritra.activity.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.galritra.StringsApp;
import com.galritra.entity.home.ResponseData;
import com.galritra.net.RestAPI;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ChatMainFirstLoad {
	
	private static ChatMainFirstLoad chatMainFirstLoad;
	private ChatMainActivity context;

	private ChatMainFirstLoad(ChatMainActivity context){
		this.context = context;
	}
	
	public static ChatMainFirstLoad getInstance(ChatMainActivity context){
		if(chatMainFirstLoad == null){
			chatMainFirstLoad = new ChatMainFirstLoad(context);
		}else{
			chatMainFirstLoad.setContext(context);
		}
		return chatMainFirstLoad;
	}
	
	public void init(){
		LoadWebTime();
	}
	
	public void setContext(ChatMainActivity context){
		this.context = context;
	}
	
	
	/**
	 * 获取网络时间
	 */
	private void LoadWebTime() {
		RestAPI.getInstance().galriTraService().getWebTime()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<ResponseData<String>>() {
					@Override
					public void call(ResponseData<String> stringResponseData) {
						try {
							String data = stringResponseData.data;
							// The server string must match this pattern, milliseconds included,
							// and is read as Shanghai time; a parse failure or null data falls
							// into the catch below and nothing is saved.
							DateFormat formatFrom = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss.SSS");
							formatFrom.setTimeZone(TimeZone
									.getTimeZone("Asia/Shanghai"));
							// Saved value is server minus local milliseconds: a server 2000 ms
							// ahead of the device stores 2000, and a negative value means the
							// device clock runs fast.
							Long date = formatFrom.parse(data).getTime();
							Long date_local = System.currentTimeMillis();

							SharedPreferences preferences = StringsApp
									.getInstance().getSharedPreferences(
											"locale_time_share",
											Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = preferences.edit();
							editor.putLong("locale_time_share", date
									- date_local);
							// apply() writes asynchronously, so a read made right after this may
							// not yet see the new offset on disk, though the in-memory preferences
							// already hold it.
							editor.apply();

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						throwable.printStackTrace();
					}
				});
	}
	
	public void clear(ChatMainActivity context){
		if(chatMainFirstLoad == null){
			return;
		}
		if(chatMainFirstLoad.context != null && chatMainFirstLoad.context != context){
			return;
		}
		chatMainFirstLoad = null;
	}
	
}
