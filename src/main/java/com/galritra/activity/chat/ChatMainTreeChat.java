package com.galritra.activity.chat;

import android.util.Log;

import com.galritra.entity.Login;
import com.galritra.entity.chat.ProductChat;
import com.galritra.entity.home.ResponseData;
import com.galritra.net.RestAPI;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The three-party side of a room chat (buyer, seller, helper of a product or hall): for a room it
 * loads the room's ProductChat, which the chat details screen needs (mute the helper). A chat with
 * one user has none.
 */
public class ChatMainTreeChat {
	private static final String TAG = "ChatMainTreeChat";

	private static ChatMainTreeChat chatMainTreeChat;

	private ChatMainActivity context;
	private int isRoom;
	private Login fCustomerVo;
	private ProductChat productChat;
	private Subscription subscription;

	private ChatMainTreeChat(ChatMainActivity context, int isRoom, Login fCustomerVo) {
		this.context = context;
		this.isRoom = isRoom;
		this.fCustomerVo = fCustomerVo;
	}

	/**
	 * One instance is shared like ChatMainProduct's; a later call rebinds it to the new screen
	 * and chat and forgets the previous room's data.
	 */
	public static ChatMainTreeChat getInstance(ChatMainActivity chatMainActivity, int isRoom,
			Login fCustomerVo) {
		if (chatMainTreeChat == null) {
			chatMainTreeChat = new ChatMainTreeChat(chatMainActivity, isRoom, fCustomerVo);
		} else {
			chatMainTreeChat.context = chatMainActivity;
			chatMainTreeChat.isRoom = isRoom;
			chatMainTreeChat.fCustomerVo = fCustomerVo;
			chatMainTreeChat.productChat = null;
		}
		return chatMainTreeChat;
	}

	/**
	 * Loads the three-party data of the room (again, e.g. after its details changed).
	 */
	public void init() {
		if (isRoom != 1 || fCustomerVo == null || fCustomerVo.uid == null)
			return;
		if (subscription != null)
			subscription.unsubscribe();
		final String roomId = fCustomerVo.uid;
		subscription = RestAPI.getInstance().galriTraService().GetThreeProductChat(roomId)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<ResponseData<ProductChat>>() {
					@Override
					public void call(ResponseData<ProductChat> response) {
						if (response != null && response.state != null && response.state.code == 0
								&& fCustomerVo != null && roomId.equals(fCustomerVo.uid)) {
							productChat = response.data;
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						Log.e(TAG, "GetThreeProductChat failed: " + roomId, throwable);
					}
				});
	}

	/** The room's three-party data, null for a plain chat or while not loaded. */
	public ProductChat getProductChat() {
		return productChat;
	}

	public void clear(ChatMainActivity context) {
		if (chatMainTreeChat != null
				&& (chatMainTreeChat.context == null || chatMainTreeChat.context == context)) {
			if (chatMainTreeChat.subscription != null)
				chatMainTreeChat.subscription.unsubscribe();
			chatMainTreeChat = null;
		}
	}
}
