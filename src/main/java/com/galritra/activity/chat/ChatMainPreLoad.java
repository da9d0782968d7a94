/*
 * Offers to send a pending file when a chat screen opens, using one static instance that
 * getInstance rebinds for each screen. init shows the prompt only when ChatsTab.FilePath is set.
 * The transfer choice uploads the file on a background thread and reports to the bound handler,
 * the finish choice clears FilePath, and the cancel choice closes the screen. clear drops the
 * instance unless a newer screen has rebound it.
 */
package com.galritra.activity.chat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.galritra.ChatsTab;
import com.galritra.R;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.StringHelper;

import org.json.JSONObject;

public class ChatMainPreLoad {

	private ChatMainActivity context;
	private Handler handler;
	/**
	 * Shared by chat screens; getInstance replaces its activity and handler instead of creating a
	 * new one.
	 */
	private static ChatMainPreLoad chatMainPreLoad;

	private ChatMainPreLoad(ChatMainActivity activity, Handler handler) {
		this.context = activity;
		this.handler = handler;
	}

	public static ChatMainPreLoad getInstance(ChatMainActivity activity,
			Handler handler) {
		if (chatMainPreLoad == null) {
			chatMainPreLoad = new ChatMainPreLoad(activity, handler);
		} else {
			chatMainPreLoad.setContext(activity);
			chatMainPreLoad.setHandler(handler);
		}
		return chatMainPreLoad;
	}

	public void setContext(ChatMainActivity context) {
		this.context = context;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void init() {
		SendOutFlie();
	}

	private void SendOutFlie() {
		// With no pending path nothing is shown; the dialog cannot be dismissed without pressing
		// one of its three buttons.
		if (!StringHelper.isNullOrEmpty(ChatsTab.FilePath)) {
			new AlertDialog.Builder(context)
					.setTitle(context.getString(R.string.prompt))
					.setMessage(context.getString(R.string.to_send))
					.setPositiveButton(context.getString(R.string.transfer),new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							context.showProgressDialog(context
									.getString(R.string.footer_loading_text));
							// The upload runs off the main thread. The result reaches the handler
							// as what 2201 with data.doResult, or 2200 with state.errorMsg. A failed
							// upload or unreadable reply sends 2200 with the network error text.
							new Thread() {

								@Override
								public void run() {
									super.run();

									// A reply lacking a "state" object throws from getJSONObject
									// and ends in the catch; a missing "data" object or doResult
									// leads to the errorMsg branch.
									try {
										String string = GalriTraCommon
												.getGalriTraInfo().updatafile(
														ChatsTab.FilePath);
										JSONObject object = new JSONObject(
												string);
										JSONObject object2 = object
												.optJSONObject("data");
										JSONObject object3 = object
												.getJSONObject("state");

										String Url = object2 != null ? object2
												.optString("doResult", null) : null;
										if (Url != null) {
											Message msg = new Message();
											msg.obj = Url;
											msg.what = 2201;
											handler.sendMessage(msg);

										} else {
											String erromsg = object3
													.optString("errorMsg");
											Message msg = new Message();
											msg.obj = erromsg;
											msg.what = 2200;
											handler.sendMessage(msg);
										}

									} catch (Exception e) {
										e.printStackTrace();
										Message msg = new Message();
										msg.obj = context.getString(R.string.network_error);
										msg.what = 2200;
										handler.sendMessage(msg);
									}

								}

							}.start();
						}
					})
					.setNeutralButton(context.getString(R.string.finish),new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Clearing the pending path keeps the prompt from showing again on the
							// next init.
							ChatsTab.FilePath = "";
						}
					})
					.setNegativeButton(context.getString(R.string.cancel),new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							context.finish();
						}
					}).setCancelable(false).show();

		}
	}

	/**
	 * Drops the shared instance only when it is unbound or bound to this activity, leaving one
	 * already rebound by a newer screen.
	 */
	public void clear(ChatMainActivity context) {
		if (chatMainPreLoad != null
				&& (chatMainPreLoad.context == null || chatMainPreLoad.context == context))
			chatMainPreLoad = null;
	}
}
