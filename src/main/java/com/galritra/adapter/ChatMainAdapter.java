package com.galritra.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.galritra.DownloadActivity;
import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.action.AudioPlayListener;
import com.galritra.activity.O2OProfileActivity;
import com.galritra.activity.cominfo.CertificationADActivity;
import com.galritra.activity.cominfo.CompInfoActivity;
import com.galritra.activity.order.OrderDetailActivity;
import com.galritra.activity.product.ProductDetailActivity;
import com.galritra.activity.vote.VoteDetailWebActivity;
import com.galritra.activity.web.ShowByGetUrlAndNameActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.db.DBHelper;
import com.galritra.db.RoomTable;
import com.galritra.db.RoomUserTable;
import com.galritra.db.UserTable;
import com.galritra.entity.Category;
import com.galritra.entity.ChatOrder;
import com.galritra.entity.ChatProduct;
import com.galritra.entity.Login;
import com.galritra.entity.LoginResult;
import com.galritra.entity.MessageInfo;
import com.galritra.entity.MessageType;
import com.galritra.entity.GalriTraState;
import com.galritra.entity.ProductNew;
import com.galritra.entity.Room;
import com.galritra.entity.Session;
import com.galritra.entity.TextImgEntry;
import com.galritra.entity.VoteEntity;
import com.galritra.global.FeatureFunction;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.AlertDialogUtil;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.util.JSONHelper;
import com.galritra.util.StringHelper;
import com.galritra.widget.AsyncImageView;
import com.galritra.widget.LinkMovementClick;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract so the hosting screen supplies showResendDialog, showTranslaDialog and downVoice. The
 * list, item, context, inflater and imageLoader fields used throughout are not declared here and
 * come from MyBaseAdatper.
 */
public abstract class ChatMainAdapter extends MyBaseAdatper<MessageInfo> {
	/**
	 * The view-type ids below run from 0 to 25, hence 26. ListView requires every value returned
	 * by getItemViewType to be below getViewTypeCount, so a new row kind needs an unused id under
	 * this count or a larger count.
	 */
	private final int TYPECOUNT = 26;
	/**
	 * Ids without a left/right pair (PRODUCT, SYSTEMIN, SYSTEMOUT, TIMEZONE, IMGTEXT) use a single
	 * layout whoever sent the message.
	 */
	private final int PRODUCT = 24;
	private final int FILERIGHT = 1;
	private final int FILELEFT = 2;
	private final int SYSTEMIN = 3;
	private final int SYSTEMOUT = 4;
	private final int VOICELEFT = 5;
	private final int VOICERIGHT = 6;
	private final int TEXTLEFT = 7;
	private final int TEXTRIGHT = 8;
	private final int PHOTOLEFT = 9;
	private final int PHOTORIGHT = 10;
	private final int PRODUCTLEFT = 11;
	private final int PRODUCTRIGHT = 12;
	private final int ORDERLEFT = 13;
	private final int ORDERRIGHT = 14;
	private final int QUICKLEFT = 15;
	private final int QUICKRIGHT = 16;
	private final int TIMEZONE = 17;
	private final int CARDLEFT = 18;
	private final int CARDRIGHT = 19;
	private final int VOTELEFT = 20;
	private final int VOTERIGHT = 21;
	private final int HIOSELLLEFT = 22;
	private final int HIOSELLLRIGHT = 23;
	/**
	 * NUll_MSG (0) is also the fallback for any message type that getItemViewType doesn't list;
	 * such rows get an empty placeholder layout, no holder and no binding.
	 */
	private final int NUll_MSG = 0;
	private final int IMGTEXT = 25;
	/**
	 * Type of the row being built by the latest getView call; it is shared across calls, so its
	 * value only means something inside that call.
	 */
	private int type = NUll_MSG;

	/**
	 * Holder fields are scratch slots: getView stores the current row's holder here and passes it
	 * straight to a bind method, so each one only points at the row being bound at that moment.
	 * Listeners capture the holder through final parameters, not through these fields.
	 */
	private File_ViewHolder fileRightView;
	private File_ViewHolder fileLeftView;
	private System_ViewHolder systemInView;
	private System_ViewHolder systemOutView;
	private Voice_ViewHolder voiceRightView;
	private Voice_ViewHolder voiceLeftView;
	private Text_ViewHolder textRightView;
	private Text_ViewHolder textLeftView;
	private Photo_ViewHolder photoRightView;
	private Photo_ViewHolder photoLeftView;
	private Product_New_ViewHolder productNewRightviewHolder;
	private Product_New_ViewHolder productNewLeftviewHolder;
	private Order_ViewHolder orderRightviewHolder;
	private Order_ViewHolder orderLeftviewHolder;
	private TimeZone_ViweHolder timeZoneView;
	private Card_ViewHolder cardViewHolderLeft;
	private Card_ViewHolder cardViewHolderRight;
	private Vote_ViweHolder voteViewLeft;
	private Vote_ViweHolder voteViewRight;
	private Text_ViewHolder hiGalritraRightView;
	private Text_ViewHolder hiGalritraLiftView;
	private Product_ViewHolder productView;
	private TextMessage_ViweHolder textMessageView;
	
	/**
	 * Logged-in account; its uid decides which side a message is drawn on, and it is dereferenced
	 * by getItemViewType, so it must be set through setLogin before any row is built.
	 */
	private Login login;
	/**
	 * Conversation settings; when getIsShowName() returns 1, sender names are shown on incoming
	 * rows. A null session hides names.
	 */
	private Session session;

	/**
	 * Click listener shared by voice rows; the voice binder stores the MessageInfo in the clicked
	 * view's tag before attaching it.
	 */
	private AudioPlayListener playListener;
	/**
	 * Voice bubble width grows linearly between MIN_SECOND and MAX_SECOND seconds of audio and is
	 * clamped to the minimum or maximum outside that range.
	 */
	private final static int MAX_SECOND = 10;
	private final static int MIN_SECOND = 2;
	/**
	 * True for rooms: incoming senders are then looked up in the local user table by fromId. False
	 * means a one-to-one chat where every incoming sender is fCustomerVo.
	 */
	private boolean isRoom = true;
	/**
	 * Delete-selection mode. Binders read it to show or hide checkboxes, and listeners read it
	 * again at tap time, so after a change the checkboxes only update once rows are bound again.
	 */
	private boolean isShowDelete = false;

	/**
	 * Written by getItemViewType as a side effect; holds whether the last message it examined came
	 * from the logged-in user.
	 */
	private boolean isUser;
	private int setShowRZ;

	public ChatMainAdapter(Context context) {
		super(context);
	}

	/**
	 * The other user in a non-room chat, used as the sender of every incoming message when isRoom
	 * is false; the not-friend system notice also reads its isFriend and groupId fields.
	 */
	private Login fCustomerVo;

	/**
	 * Call before showing the list: getItemViewType dereferences login, and userOption, the avatar
	 * image options used by bindheadView and bindFileView, is only assigned here.
	 */
	public void setLogin(Login login, Login fCustomer, boolean isRoom,Session session,
			AudioPlayListener playListener) {
		this.login = login;
		this.fCustomerVo = fCustomer;
		this.isRoom = isRoom;
		this.session = session;
		this.userOption = ImageOptionsBuilder.getInstance().getUserOptions();
		this.playListener = playListener;
	}

	/**
	 * Replaces only the session; rows pick up a changed show-name setting the next time they are
	 * bound.
	 */
	public void setSession(Session session) {
		this.session = session;
	}
	
	@Override
	public long getItemId(int position) {
		// The row id is the message's own id rather than its position.
		return list.get(position).getId();
	}

	@Override
	public int getViewTypeCount() {
		return TYPECOUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// Stays 0 (NUll_MSG) for any message type not listed in the switch.
		int viewtype = 0;
		// Needs a non-null fromId; equal ids mean this account sent the message, which selects the
		// right-hand layout.
		isUser = getItem(position).getFromId().equals(login.uid);
		switch (getItem(position).getType()) {
		case MessageType.PICTURE:
			viewtype = isUser ? PHOTORIGHT : PHOTOLEFT;
			break;
		case MessageType.VOICE:
			viewtype = isUser ? VOICERIGHT : VOICELEFT;
			break;
		case MessageType.TEXT:
			viewtype = isUser ? TEXTRIGHT : TEXTLEFT;
			break;
		// Legacy product, system, image-text and time-zone messages ignore the sender side.
		case MessageType.PRODUCT:
			viewtype = PRODUCT;
			break;
		case MessageType.File:
			viewtype = isUser ? FILERIGHT : FILELEFT;
			break;
		case MessageType.SYSTEM:
			viewtype = SYSTEMIN;
			break;
		case MessageType.SYSTEM_SEND_OUT:
			viewtype = SYSTEMOUT;
			break;
		case MessageType.PRODUCT_NEW:
			viewtype = isUser?PRODUCTRIGHT:PRODUCTLEFT;
			break;
		case MessageType.ORDER:
			viewtype = isUser ? ORDERRIGHT : ORDERLEFT;
			break;
		case MessageType.QUICK:
			viewtype = isUser ? QUICKRIGHT : QUICKLEFT;
			break;
		case MessageType.ID_CARD:
			viewtype = isUser ? CARDRIGHT : CARDLEFT;
			break;
		case MessageType.VOTE:
			viewtype = isUser?VOTERIGHT:VOTELEFT;
			break;
		case MessageType.IMG_TEXT:
			viewtype = IMGTEXT;
			break;
		case MessageType.TIME_ZONE_NOTICE:
			viewtype = TIMEZONE;
			break;
		case MessageType.HIOSELL_TALK:
			viewtype = isUser?HIOSELLLRIGHT:HIOSELLLEFT;
			break;
		}
		return viewtype;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The view type goes into the shared type field and the message into the inherited item
		// field; both are read by the switches below.
		type = getItemViewType(position);
		item = getItem(position);
		// A null convertView means no recycled row. ListView only hands back views of the same
		// type, which is why the tag cast in the else branch matches the holder class created
		// here.
		if (convertView == null) {
			switch (type) {
			case NUll_MSG:
				// Placeholder for unknown message types; no holder is made and no binder runs for
				// it later.
				convertView = inflater.inflate(R.layout.chat_talk_null, null);
				break;
			case FILERIGHT:
				convertView = inflater.inflate(R.layout.chat_main_file_rigt,
						null);
				fileRightView = new File_ViewHolder(convertView);
				convertView.setTag(fileRightView);
				break;
			case FILELEFT:
				convertView = inflater.inflate(R.layout.chat_main_file_left,
						null);
				fileLeftView = new File_ViewHolder(convertView);
				convertView.setTag(fileLeftView);
				break;
			case SYSTEMIN:
				convertView = inflater.inflate(R.layout.chat_talk_system, null);
				systemInView = new System_ViewHolder(convertView);
				convertView.setTag(systemInView);
				break;
			case SYSTEMOUT:
				// SYSTEMIN and SYSTEMOUT share a layout but stay separate types because different
				// methods bind them.
				convertView = inflater.inflate(R.layout.chat_talk_system, null);
				systemOutView = new System_ViewHolder(convertView);
				convertView.setTag(systemOutView);
				break;
			case VOICERIGHT:
				convertView = inflater.inflate(R.layout.chat_talk_right_voice,
						null);
				voiceRightView = new Voice_ViewHolder(convertView);
				convertView.setTag(voiceRightView);
				break;
			case VOICELEFT:
				convertView = inflater.inflate(R.layout.chat_talk_left_voice,
						null);
				voiceLeftView = new Voice_ViewHolder(convertView);
				convertView.setTag(voiceLeftView);
				break;
			case TEXTRIGHT:
				convertView = inflater.inflate(R.layout.chat_talk_right_text,
						null);
				textRightView = new Text_ViewHolder(convertView);
				convertView.setTag(textRightView);
				break;
			case TEXTLEFT:
				convertView = inflater.inflate(R.layout.chat_talk_left_text,
						null);
				textLeftView = new Text_ViewHolder(convertView);
				convertView.setTag(textLeftView);
				break;
			case PHOTORIGHT:
				convertView = inflater.inflate(R.layout.chat_talk_right_picture, null);
				photoRightView = new Photo_ViewHolder(convertView);
				convertView.setTag(photoRightView);
				break;
			case PHOTOLEFT:
				convertView = inflater.inflate(R.layout.chat_talk_left_picture, null);
				photoLeftView = new Photo_ViewHolder(convertView);
				convertView.setTag(photoLeftView);
				break;
			case PRODUCTRIGHT:
				convertView = inflater.inflate(R.layout.chat_talk_right_product, null);
				productNewRightviewHolder = new Product_New_ViewHolder(convertView);
				convertView.setTag(productNewRightviewHolder);
				break;
			case PRODUCTLEFT:
				convertView = inflater.inflate(R.layout.chat_talk_left_product, null);
				productNewLeftviewHolder  = new Product_New_ViewHolder(convertView);
				convertView.setTag(productNewLeftviewHolder);
				break;
			case ORDERRIGHT:
				convertView = inflater.inflate(R.layout.chat_talk_right_order,
						null);
				orderRightviewHolder = new Order_ViewHolder(convertView);
				convertView.setTag(orderRightviewHolder);
				break;
			case ORDERLEFT:
				convertView = inflater.inflate(R.layout.chat_talk_left_order, null);
				orderLeftviewHolder = new Order_ViewHolder(convertView);
				convertView.setTag(orderLeftviewHolder);
				break;
			case TIMEZONE:
				convertView = inflater.inflate(R.layout.chat_talk_time_zone, null);
				timeZoneView = new TimeZone_ViweHolder(convertView);
				convertView.setTag(timeZoneView);
				break;
			case CARDLEFT:
				convertView = inflater.inflate(R.layout.chat_talk_left_card, null);
				cardViewHolderLeft = new Card_ViewHolder(convertView);
				convertView.setTag(cardViewHolderLeft);
				break;
			case CARDRIGHT:
				convertView = inflater.inflate(R.layout.chat_talk_right_card, null);
				cardViewHolderRight = new Card_ViewHolder(convertView);
				convertView.setTag(cardViewHolderRight);
				break;
			case VOTERIGHT:
				convertView = inflater.inflate(R.layout.chat_talk_vote_right,
						null);
				voteViewRight = new Vote_ViweHolder(convertView);
				convertView.setTag(voteViewRight);
				break;
			case VOTELEFT:
				convertView = inflater.inflate(R.layout.chat_talk_vote_left,
						null);
				voteViewLeft = new Vote_ViweHolder(convertView);
				convertView.setTag(voteViewLeft);
				break;
			// The special notice rows reuse the plain text layouts and Text_ViewHolder, but are
			// bound by bindHiGalritraTextView.
			case HIOSELLLEFT:
				convertView = inflater.inflate(R.layout.chat_talk_left_text, null);
				hiGalritraLiftView = new Text_ViewHolder(convertView);
				convertView.setTag(hiGalritraLiftView);
				break;
			case HIOSELLLRIGHT:
				convertView = inflater.inflate(R.layout.chat_talk_right_text, null);
				hiGalritraRightView = new Text_ViewHolder(convertView);
				convertView.setTag(hiGalritraRightView);
				break;
			case PRODUCT:
				convertView = inflater.inflate(R.layout.chat_main_product,
						null);
				productView = new Product_ViewHolder(convertView);
				convertView.setTag(productView);
				break;
			case IMGTEXT:
				convertView = inflater.inflate(R.layout.chat_bythemessage_main, null);
				textMessageView = new TextMessage_ViweHolder(convertView);
				convertView.setTag(textMessageView);
				break;
			}
		} else {
			// Recycled row: take the holder stored in the tag instead of calling findViewById
			// again.
			switch (type) {
			case FILERIGHT:
				fileRightView = (File_ViewHolder) convertView.getTag();
				break;
			case FILELEFT:
				fileLeftView = (File_ViewHolder) convertView.getTag();
				break;
			case SYSTEMIN:
				systemInView = (System_ViewHolder) convertView.getTag();
				break;
			case SYSTEMOUT:
				systemOutView = (System_ViewHolder) convertView.getTag();
				break;
			case VOICERIGHT:
				voiceRightView = (Voice_ViewHolder) convertView.getTag();
				break;
			case VOICELEFT:
				voiceLeftView = (Voice_ViewHolder) convertView.getTag();
				break;
			case TEXTRIGHT:
				textRightView = (Text_ViewHolder) convertView.getTag();
				break;
			case TEXTLEFT:
				textLeftView = (Text_ViewHolder) convertView.getTag();
				break;
			case PHOTORIGHT:
				photoRightView = (Photo_ViewHolder) convertView.getTag();
				break;
			case PHOTOLEFT:
				photoLeftView = (Photo_ViewHolder) convertView.getTag();
				break;
			case PRODUCTRIGHT:
				productNewRightviewHolder = (Product_New_ViewHolder) convertView.getTag();
				break;
			case PRODUCTLEFT:
				productNewLeftviewHolder = (Product_New_ViewHolder) convertView.getTag();
				break;
			case ORDERRIGHT:
				orderRightviewHolder = (Order_ViewHolder) convertView.getTag();
				break;
			case ORDERLEFT:
				orderLeftviewHolder = (Order_ViewHolder) convertView.getTag();
				break;
			case TIMEZONE:
				timeZoneView = (TimeZone_ViweHolder) convertView.getTag();
				break;
			case CARDLEFT:
				cardViewHolderLeft = (Card_ViewHolder) convertView.getTag();
				break;
			case CARDRIGHT:
				cardViewHolderRight = (Card_ViewHolder) convertView.getTag();
				break;
			case VOTERIGHT:
				voteViewRight = (Vote_ViweHolder) convertView.getTag();
				break;
			case VOTELEFT:
				voteViewLeft = (Vote_ViweHolder) convertView.getTag();
				break;
			case HIOSELLLEFT:
				hiGalritraLiftView = (Text_ViewHolder) convertView.getTag();
				break;
			case HIOSELLLRIGHT:
				hiGalritraRightView = (Text_ViewHolder) convertView.getTag();
				break;
			case PRODUCT:
				productView = (Product_ViewHolder) convertView.getTag();
				break;
			case IMGTEXT:
				textMessageView = (TextMessage_ViweHolder) convertView.getTag();
				break;
			}
		}
		// Same closeness rule as bindheadView: a gap under 300000 between this message's send time
		// and the previous one hides the system row's time. E.g. 1,000,000 and 1,200,000 differ by
		// 200,000, so the time is hidden; a negative gap also counts as close.
		boolean isTimeClose = false;
		if(position>0&&getItem(position-1)!=null&&(getItem(position).getSendTime()-getItem(position-1).getSendTime()<300000L)){
			isTimeClose = true;
		}
		// Left and right variants share a binder and differ only by layout; file rows pass isLeft,
		// so FILERIGHT passes false and is treated as the user's own file.
		switch (type) {
		case FILERIGHT:
			bindFileView(fileRightView, item, false);
			break;
		case FILELEFT:
			bindFileView(fileLeftView, item, true);
			break;
		case SYSTEMIN:
			bindSystemViewIn(systemInView, item,isTimeClose);
			break;
		case SYSTEMOUT:
			bindSystemViewOut(systemOutView, item);
			break;
		case VOICELEFT:
			bindVoiceView(voiceLeftView, item, position);
			break;
		case VOICERIGHT:
			bindVoiceView(voiceRightView, item, position);
			break;
		case TEXTRIGHT:
			bindTextView(textRightView, item, position);
			break;
		case TEXTLEFT:
			bindTextView(textLeftView, item, position);
			break;
		case PHOTORIGHT:
			bindPhotoView(photoRightView, item, position);
			break;
		case PHOTOLEFT:
			bindPhotoView(photoLeftView, item, position);
			break;
		case PRODUCTRIGHT:
			bindProductNewView(productNewRightviewHolder, item, position);
			break;
		case PRODUCTLEFT:
			bindProductNewView(productNewLeftviewHolder, item, position);
			break;
		case ORDERRIGHT:
			bindOrderView(orderRightviewHolder, item, position);
			break;
		case ORDERLEFT:
			bindOrderView(orderLeftviewHolder, item, position);
			break;
		case TIMEZONE:
			bindTimeZoneView(timeZoneView, item, position);
			break;
		case CARDLEFT:
			bindCardView(cardViewHolderLeft, item, position);
			break;
		case CARDRIGHT:
			bindCardView(cardViewHolderRight, item, position);
			break;
		case VOTERIGHT:
			bindVoteView(voteViewRight, item, position);
			break;
		case VOTELEFT:
			bindVoteView(voteViewLeft, item, position);
			break;
		case HIOSELLLEFT:
			bindHiGalritraTextView(hiGalritraLiftView, item, position);
			break;
		case HIOSELLLRIGHT:
			bindHiGalritraTextView(hiGalritraRightView, item, position);
			break;
		case PRODUCT:
			bindProductView(productView, item);
			break;
		case IMGTEXT:
			bindTextMessageView(textMessageView, item, position);
			break;
		}
		return convertView;
	}

	private void bindVoteView(final Vote_ViweHolder viewHolder,final MessageInfo messageInfo,final int position){
		// Any exception while binding, including a failed JSON parse, is caught and printed,
		// leaving the row only partly filled.
		try {
			bindheadView(viewHolder.imgHead,
					viewHolder.imgSendState, viewHolder.callbackProgressBar,
					viewHolder.textUsername, viewHolder.textViewTime,viewHolder.imgHeadBox,viewHolder.deleteCheckBox, position);
			// JSONHelper maps the content JSON to VoteEntity; theme, title and time are only
			// written when a theme is present.
			final VoteEntity entity = JSONHelper.parseObject(messageInfo.getContent(), VoteEntity.class);
			if(entity!=null&&!StringHelper.isNullOrEmpty(entity.getVotetheme())){
				// bindheadView already set this time text and may have hidden it; rows with a
				// theme always show it.
				viewHolder.textViewTime.setText(FeatureFunction.getChatTime(messageInfo.getSendTime()));
				viewHolder.textViewName.setText(entity.getVotetheme());
				viewHolder.textViewTime.setVisibility(View.VISIBLE);
				viewHolder.textViewTitle.setText(String.format(context.getString(R.string.vote_title), entity.getUserName()));
			}
			viewHolder.view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isShowDelete) {// 如果显示删除
						// Toggles from the message's stored flag rather than from the checkbox,
						// then copies the new checkbox state back into the message.
						viewHolder.deleteCheckBox.setChecked(!messageInfo.isDelete);
						messageInfo.isDelete = viewHolder.deleteCheckBox.isChecked();
					} else {
						// Opens VoteDetailWebActivity with two URLs keyed by the vote ID: one with
						// an extra query parameter to display, and the same address without it to
						// share.
						Intent intent = new Intent(context,VoteDetailWebActivity.class);
						GalriTraCommon.getGalriTraInfo();
						intent.putExtra("url", "http://oc.example/Vote/VoteWeb?VoteID=" + entity.getVoteID() + "&IAO=1");
						GalriTraCommon.getGalriTraInfo();
						intent.putExtra("shareUrl", "http://oc.example/Vote/VoteWeb?VoteID=" + entity.getVoteID());
						intent.putExtra("name", context.getString(R.string.vote));
						context.startActivity(intent);
					}
				}
			});
			// Unlike the card, order and product rows, this long press opens the dialog in delete
			// mode too.
			viewHolder.view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showTranslaDialog(context, position);
					return true;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void bindCardView(final Card_ViewHolder viewHolder,
			final MessageInfo messageInfo, final int position) {
		// Header first, then the card itself from the message content.
		bindheadView(viewHolder.imgHead, viewHolder.imgSendState,
				viewHolder.callbackProgressBar, viewHolder.textUsername,
				viewHolder.txtTime, viewHolder.imgHeadBox, viewHolder.deleteCheckBox,position);
		// Logs the raw content at error level on every bind.
		Log.e("bindCardView", messageInfo.content);
		Login card = null;
		// The content is a JSON object turned into a Login; on a JSONException card stays null and
		// nothing below the header is bound.
		try {
			card = new Login(new JSONObject(messageInfo.content));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The tag records which message this holder currently shows; the background category load
		// compares against it before writing.
		viewHolder.textCard3.setTag(messageInfo);
		if (card != null) {
			// Avatar of the card's owner, not of the message sender.
			imageLoader.displayImage(card.userFace, viewHolder.cardImg,
                    ImageOptionsBuilder.getInstance().getUserOptions());
			// Without a company name the generic card label is shown in gray; otherwise the
			// company name in the card colour.
			if (StringHelper.isNullOrEmpty(card.companyName)) {
				viewHolder.textHead.setText(context.getString(R.string.card));
				viewHolder.textHead.setTextColor(context.getResources().getColor(R.color.text_color_gray));
			} else {
				viewHolder.textHead.setText(card.companyName);
				viewHolder.textHead.setTextColor(context.getResources().getColor(R.color.chat_card_company));
			}
			// renzhengImg is visible only when approvestatus is exactly 2.
			viewHolder.renzhengImg.setVisibility(card.approvestatus == 2? View.VISIBLE: View.GONE);
			viewHolder.textCard1.setText(StringHelper.isNullOrEmpty(card.getShowName()) ? "" : card.getShowName());
			viewHolder.textCard2.setText(StringHelper.isNullOrEmpty(card.Phone) ? "" : card.Phone);
			// Cleared first so a recycled row never shows another card's categories while the load
			// is running.
			viewHolder.textCard3.setText("");
			if (!StringHelper.isNullOrEmpty(card.userCategory)) {
				final Login finalLogin = card;
				// Category names are loaded from the server off the main thread. onPostExecute
				// writes them only while the holder still shows this message.
				new AsyncTask<Object, Object, List<Category>>() {
					@Override
					protected List<Category> doInBackground(Object... params) {
						// A failed request leaves null, which onPostExecute skips.
						List<Category> mysCat = null;
						try {
							mysCat = GalriTraCommon.getGalriTraInfo().getMysCat(
									finalLogin.userID);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return mysCat;
					}

					@Override
					protected void onPostExecute(List<Category> result) {
						if (result != null && viewHolder.textCard3.getTag() == messageInfo) {
							String catStr = "";
							final HashMap<String, Category> cats = new HashMap<String, Category>();
							// Each name is prefixed with a comma and the first comma is dropped:
							// names A and B give ",A,B", then "A,B". An empty result list leaves
							// an empty string.
							for (Category category : result) {
								catStr += ("," + category.CategoryName);
							}

							if (catStr.length() > 0) {
								catStr = catStr.substring(1);
							}
							viewHolder.textCard3.setText(catStr);
						}
					}
				}.execute();
			}
			final Login finalLogin1 = card;
			viewHolder.layoutRoot.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// In delete mode a tap ticks the card. Otherwise tapping one's own card opens the
					// certification screen, and anyone else's card opens their company page with the
					// card's Login attached.
					if (isShowDelete) {// 如果显示删除
						viewHolder.deleteCheckBox.setChecked(!viewHolder.deleteCheckBox.isChecked());
						getItem(position).isDelete = viewHolder.deleteCheckBox.isChecked();
					} else if (finalLogin1.userID.equals(GalriTraCommon.getUserId(context))) {
						// Reached when the card's userID equals GalriTraCommon.getUserId(context),
						// a different source from login.uid.
						Intent profileIntent = new Intent(context,
								CertificationADActivity.class);
						context.startActivity(profileIntent);
					} else {
						Intent intent = new Intent(context,
								CompInfoActivity.class);
						intent.putExtra("userid", finalLogin1.userID);
						intent.putExtra("Login", finalLogin1);
						context.startActivity(intent);
					}
				}
			});
			// Long press opens the subclass dialog only outside delete mode; it still consumes the
			// event in delete mode.
			viewHolder.layoutRoot.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							if(!isShowDelete){
								showTranslaDialog(context,position);
							}
							return true;
						}
					});
		}
	}

	private void bindTimeZoneView(TimeZone_ViweHolder viewHolder,
			MessageInfo messageInfo, int position) {

		// Fixed two-line notice from string resources; the message content and position are not
		// read.
		viewHolder.textTimeZone1.setText(context
				.getString(R.string.time_zome_notice_1));
		
		viewHolder.textTimeZone2.setText(context.
				getString(R.string.time_zome_notice_2));
				
	}

	private void bindOrderView(final Order_ViewHolder viewHolder,
			MessageInfo messageInfo, final int position) {
		// Order rows share the common header; ChatOrder then supplies the order fields.
		bindheadView(viewHolder.imgHead, viewHolder.imgSendState,
				viewHolder.callbackProgressBar, viewHolder.textUsername,
				viewHolder.txtTime,viewHolder.imgHeadBox,viewHolder.deleteCheckBox, position);
		// ChatOrder is built from the raw content string; each text field below is written only
		// when its value is non-empty.
		final ChatOrder chatOrder = new ChatOrder(messageInfo.content);
		
		if (!StringHelper.isNullOrEmpty(chatOrder.image)) {
			imageLoader.displayImage(chatOrder.image,viewHolder.orderImg, ImageOptionsBuilder.getInstance().getProductOptions());
		}
		if (!StringHelper.isNullOrEmpty(chatOrder.orderno)) {
			// Heading is the order prefix string followed directly by the order number.
			viewHolder.textHead.setText(context.getString(R.string.chat_talk_order_1)+
					chatOrder.orderno);
		}
		// The first order line is always hidden for order rows.
		viewHolder.textOrder1.setVisibility(View.GONE);
		if (!StringHelper.isNullOrEmpty(chatOrder.orderno)) {
		}
		if (!StringHelper.isNullOrEmpty(chatOrder.salename)) {
			viewHolder.textOrder2.setText(context.getString(R.string.chat_talk_order_2)+
					chatOrder.salename);
		}
		if (!StringHelper.isNullOrEmpty(chatOrder.ordertime)) {
			// Keeps only the text before the first space: a value "A B" shows "A".
			String time = chatOrder.ordertime.split(" ")[0];
			viewHolder.textOrder3.setText(context.getString(R.string.chat_talk_order_3)+
					time);
		}
		if (!StringHelper.isNullOrEmpty(chatOrder.amt)) {
			// The amount goes through a format string and then Html.fromHtml, so the resource may
			// contain markup.
			String s = String.format(context.getString(R.string.chat_talk_order_4),
					chatOrder.amt);
			viewHolder.textOrder4.setText(Html.fromHtml(s));
		}
		// The item count is formatted with chat_talk_order_count on every bind, whatever procount
		// holds.
		String s = String.format(
				context.getString(R.string.chat_talk_order_count),
				chatOrder.procount);
		viewHolder.textCount.setText(s);

		// The inner view and layoutRoot get the same tap behaviour, so whichever receives the
		// touch toggles delete or opens OrderDetailActivity.
		viewHolder.view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isShowDelete) {// 如果显示删除
					viewHolder.deleteCheckBox.setChecked(!viewHolder.deleteCheckBox.isChecked());
					getItem(position).isDelete = viewHolder.deleteCheckBox.isChecked();
				}
				else{
					Intent intent = new Intent(context, OrderDetailActivity.class);
					// Concatenating with "" passes orderId as a String extra whatever its field
					// type.
					intent.putExtra("order_id", "" + chatOrder.orderId);
					context.startActivity(intent);
				}
			}
		});

		viewHolder.layoutRoot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isShowDelete) {// 如果显示删除
					viewHolder.deleteCheckBox.setChecked(!viewHolder.deleteCheckBox.isChecked());
					getItem(position).isDelete = viewHolder.deleteCheckBox.isChecked();
				}
				else{
					Intent intent = new Intent(context, OrderDetailActivity.class);
					intent.putExtra("order_id", "" + chatOrder.orderId);
					context.startActivity(intent);
				}
			}
		});
		viewHolder.layoutRoot.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						if(!isShowDelete){
							showTranslaDialog(context,position);
						}
						return true;
					}
				});
	}

	/*
	 * 绑定商品
	 */
	private void bindProductNewView(
			final Product_New_ViewHolder viewHolder,
			final MessageInfo messageInfo,
			final int position) {
		// Header first, then ProductNew parsed from the content, its image, a name in the app
		// language and a price.
		bindheadView(viewHolder.imgHead, viewHolder.imgSendState,
				viewHolder.callbackProgressBar, viewHolder.textUsername,
				viewHolder.txtTime,viewHolder.imgHeadBox,viewHolder.deleteCheckBox, position);
		final String msg_text = messageInfo.getContent();
		final ProductNew product = new ProductNew(msg_text);
		imageLoader.displayImage(product.getImageUrl(), viewHolder.productImg, ImageOptionsBuilder.getInstance().getProductOptions());
		
		// Chinese name for "zh", Russian for "ru", English for every other language code.
		String lan = GalriTraCommon.getLanguage();
		if (lan.equals("zh")) {
			viewHolder.textProduct1.setText(product.getProductNameCN());
		} else {
			if (lan.equals("ru")) {
				viewHolder.textProduct1.setText(product.getProductNameRU());
			} else {
				viewHolder.textProduct1.setText(product.getProductNameEN());
			}
		}

		if (!TextUtils.isEmpty(product.getProductPrice())) {
			// A missing currency, or the literal text "null", falls back to a dollar sign: price
			// "15" shows "$15", while currency "EUR" gives "EUR15" with no space.
			if (TextUtils.isEmpty(product.getCurrency()) || product.getCurrency().equals("null")) {
				viewHolder.textProduct2.setText("$" + product.getProductPrice());
			} else {
				viewHolder.textProduct2.setText(product.getCurrency() + product.getProductPrice());
			}
		} else {
			// Cleared so a recycled row doesn't keep another product's price.
			viewHolder.textProduct2.setText("");
		}
		viewHolder.layoutRoot.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isShowDelete) {// 如果显示删除
					viewHolder.deleteCheckBox.setChecked(!viewHolder.deleteCheckBox.isChecked());
					getItem(position).isDelete = viewHolder.deleteCheckBox.isChecked();
				}
				else{
					// ProductDetailActivity is keyed by the productID extra.
					Intent intent = new Intent(context, ProductDetailActivity.class);
					intent.putExtra("productID", product.getProductID());
					context.startActivity(intent);
				}
			}

		});
		viewHolder.layoutRoot.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(!isShowDelete){
					showTranslaDialog(context,position);
				}
				return true;
			}
		});
	}

	/*
	 * 绑定文字
	 */
	private void bindTextView(final Text_ViewHolder viewHolder,
			final MessageInfo messageInfo, final int position) {
		// Every translation view is hidden first because rows are recycled; the istranslat switch
		// below only turns on what the current message needs.
		viewHolder.trans_line1.setVisibility(View.GONE);
		viewHolder.trans_line3.setVisibility(View.GONE);
		viewHolder.trans_loading.setVisibility(View.GONE);
		viewHolder.progressBar_load_voice_trans.setVisibility(View.GONE);
		viewHolder.imgView_voice_trans.setVisibility(View.GONE);
		viewHolder.textView_voice_trans.setVisibility(View.GONE);

		bindheadView(viewHolder.imgHead, viewHolder.imgSendState,
				viewHolder.callbackProgressBar, viewHolder.textUsername,
				viewHolder.txtTime, viewHolder.imgHeadBox, viewHolder.deleteCheckBox, position);

		viewHolder.txtMsg.setVisibility(View.VISIBLE);
		// Content must be non-null, since startsWith is called on it directly.
		String msg_text = messageInfo.getContent();
		// Room-rename notices arrive as text starting with this marker:
		// "System_massages_change_room_name Sales" becomes the change_room_name_to string followed
		// by " Sales". They bypass the translation states.
		if (msg_text.startsWith("System_massages_change_room_name")) {
			msg_text = context.getString(R.string.change_room_name_to)
					+ msg_text
							.replace("System_massages_change_room_name", "");
		} else {
			// istranslat 1 shows the stored translation, 2 shows a progress bar and the
			// translation_ing text, 3 shows the translation_faild text; any other value leaves the
			// translation views hidden.
			switch (messageInfo.getIstranslat()) {
			case 1:
				viewHolder.trans_line1.setVisibility(View.VISIBLE);
				viewHolder.trans_line3.setVisibility(View.VISIBLE);
				viewHolder.trans_loading.setVisibility(View.VISIBLE);
				viewHolder.progressBar_load_voice_trans.setVisibility(View.GONE);
				viewHolder.imgView_voice_trans.setVisibility(View.VISIBLE);
				// With istranslat 1 but no translated content, the translation line and icon show
				// while its text stays hidden.
				if (!StringHelper.isNullOrEmpty(messageInfo.content_trans)) {
					viewHolder.textView_voice_trans.setVisibility(View.VISIBLE);
					viewHolder.textView_voice_trans.setText(EmojiUtil
							.getExpressionString(context,
									messageInfo.content_trans, EMOJIREX));
				}
				break;
			case 2:
				viewHolder.trans_loading.setVisibility(View.VISIBLE);
				viewHolder.trans_line1.setVisibility(View.VISIBLE);
				viewHolder.trans_line3.setVisibility(View.VISIBLE);
				viewHolder.progressBar_load_voice_trans.setVisibility(View.VISIBLE);
				viewHolder.imgView_voice_trans.setVisibility(View.GONE);
				viewHolder.textView_voice_trans.setVisibility(View.VISIBLE);
				viewHolder.textView_voice_trans.setText(context
						.getString(R.string.translation_ing));
				break;
			case 3:
				viewHolder.trans_line1.setVisibility(View.VISIBLE);
				viewHolder.trans_line3.setVisibility(View.VISIBLE);
				viewHolder.imgView_voice_trans.setVisibility(View.VISIBLE);
				viewHolder.trans_loading.setVisibility(View.VISIBLE);
				viewHolder.progressBar_load_voice_trans.setVisibility(View.GONE);
				viewHolder.textView_voice_trans.setVisibility(View.VISIBLE);
				viewHolder.textView_voice_trans.setText(context
						.getString(R.string.translation_faild));
				break;
			}
		}
		// Emoji codes matching EMOJIREX are replaced by EmojiUtil before the text is shown.
		viewHolder.txtMsg.setText(EmojiUtil.getExpressionString(context,
				msg_text, EMOJIREX));
		// Plain taps only matter in delete mode; outside it a tap on the bubble does nothing.
		viewHolder.view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShowDelete) {// 如果显示删除
					viewHolder.deleteCheckBox.setChecked(!viewHolder.deleteCheckBox.isChecked());
					getItem(position).isDelete = viewHolder.deleteCheckBox.isChecked();
				}
			}
		});
		// Links inside the message become clickable through LinkMovementClick.
		viewHolder.txtMsg.setMovementMethod(LinkMovementClick.getInstance());
		// Long press on the bubble root opens the subclass dialog, in delete mode too.
		setOnLongClick(viewHolder.root, position);
	}

	private void bindHiGalritraTextView(final Text_ViewHolder viewHolder,
			final MessageInfo messageInfo, final int position) {
		// Same reset of translation views as bindTextView, since these rows reuse the text
		// layouts.
		viewHolder.trans_line1.setVisibility(View.GONE);
		viewHolder.trans_line3.setVisibility(View.GONE);
		viewHolder.trans_loading.setVisibility(View.GONE);
		viewHolder.progressBar_load_voice_trans.setVisibility(View.GONE);
		viewHolder.imgView_voice_trans.setVisibility(View.GONE);
		viewHolder.textView_voice_trans.setVisibility(View.GONE);
		
		bindheadView(viewHolder.imgHead, viewHolder.imgSendState,
				viewHolder.callbackProgressBar, viewHolder.textUsername,
				viewHolder.txtTime, viewHolder.imgHeadBox, viewHolder.deleteCheckBox, position);

		viewHolder.txtMsg.setVisibility(View.VISIBLE);
		String msg_text = messageInfo.getContent();
		// The content is a numeric code, not text; Integer.valueOf throws NumberFormatException
		// for anything else and nothing here catches it. This local type hides the adapter's type
		// field.
		final int type = Integer.valueOf(messageInfo.getContent());
		// Only code 1 is handled: an HTML notice whose tap opens CertificationADActivity. Other
		// codes set no text and their taps do nothing outside delete mode.
		switch (type) {
		case 1:
			viewHolder.txtMsg.setText(Html.fromHtml(context.getString(R.string.hi_galritra_notice)));
			break;
		}
		
		setOnLongClick(viewHolder.root, position);
		// One listener on three nested views so a tap anywhere on the row behaves the same.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShowDelete) {// 如果显示删除
					viewHolder.deleteCheckBox.setChecked(!viewHolder.deleteCheckBox.isChecked());
					getItem(position).isDelete = viewHolder.deleteCheckBox.isChecked();
				}else{
					switch (type) {
					case 1:
						Intent intent = new Intent(context,CertificationADActivity.class);
						context.startActivity(intent);
						break;
					}
				}
			}
		};
		viewHolder.txtMsg.setOnClickListener(onClickListener);
		viewHolder.view.setOnClickListener(onClickListener);
		viewHolder.root.setOnClickListener(onClickListener);
		
	}
	
	
	
	/*
	 * 绑定声音
	 */
	private void bindVoiceView(final Voice_ViewHolder viewHolder,
			final MessageInfo messageInfo, final int position) {
		// Every optional part is hidden or cleared first; the branches below switch back on what
		// the current translation and send state need.
		viewHolder.imgIsRead.setVisibility(View.GONE);
		viewHolder.video_untrans_layout.setVisibility(View.GONE);
		viewHolder.trans_loading.setVisibility(View.GONE);
		viewHolder.imgMsgVoice.setVisibility(View.GONE);
		viewHolder.txtVoiceNum.setText("");
		viewHolder.trans_line3.setVisibility(View.GONE);
		viewHolder.trans_line4.setVisibility(View.GONE);
		viewHolder.textView_voice.setVisibility(View.GONE);
		viewHolder.progressBar_load_voice_trans.setVisibility(View.GONE);
		viewHolder.progressBar_load_voice_untrans.setVisibility(View.GONE);
		viewHolder.imgView_voice.setVisibility(View.GONE);
		viewHolder.imgView_voice_trans.setVisibility(View.GONE);
		
		setOnLongClick(viewHolder.root, position);
		bindheadView(viewHolder.imgHead, viewHolder.imgSendState,
				viewHolder.callbackProgressBar, viewHolder.textUsername,
				viewHolder.txtTime,viewHolder.imgHeadBox,viewHolder.deleteCheckBox, position);
		// Plain voice messages (istranslat 0) get a bubble whose width follows the duration; all
		// other states restore the layout's original params.
		if (messageInfo.type == MessageType.VOICE
				&& messageInfo.istranslat == 0) {

			viewHolder.imgMsgVoice.setVisibility(View.VISIBLE);
			int length = messageInfo.getVoiceTime();
			float maxLength = context.getResources().getDimension(
					R.dimen.voice_max_length);
			float minLength = context.getResources().getDimension(
					R.dimen.voice_min_length);
			// Width starts at the minimum; from 2 to 10 seconds a fixed step is added per second
			// past 2, the step being (max - min) / 8 truncated to int. With min 60 px and max 220
			// px the step is 20, so 5 seconds gives 60 + 3 * 20 = 120; under 2 seconds stays 60,
			// over 10 gives 220.
			int width = (int) minLength;
			if (length >= MIN_SECOND && length <= MAX_SECOND) {
				width += (length - MIN_SECOND)
						* (int) ((maxLength - minLength) / (MAX_SECOND - MIN_SECOND));
			} else if (length > MAX_SECOND) {
				width = (int) maxLength;
			}

			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Own messages sit left of the avatar box, incoming ones right of it, and every bubble
			// sits below the user name.
			int usertype = messageInfo.getFromId().equals(login.uid) ? 0 : 1;
			
			if (usertype == 0) {
				param.addRule(RelativeLayout.LEFT_OF, viewHolder.imgHeadBox.getId());
			} else {
				param.addRule(RelativeLayout.RIGHT_OF, viewHolder.imgHeadBox.getId());
			}
			param.addRule(RelativeLayout.BELOW, viewHolder.textUsername.getId());
			viewHolder.mRootLayout.setLayoutParams(param);
			viewHolder.mRootLayout.setVisibility(View.VISIBLE);
		} else {
			// mParams holds the params captured when the holder was built, undoing any width set
			// while this recycled row showed a plain voice message.
			viewHolder.mRootLayout.setLayoutParams(viewHolder.mParams);
			viewHolder.mRootLayout.setVisibility(View.VISIBLE);
		}

		// The unread marker shows only on incoming messages with read state 0; own messages keep
		// the GONE set at the top.
		if(messageInfo.getReadState()==0&&!login.uid.equals(messageInfo.fromId)){
			viewHolder.imgIsRead.setVisibility(View.VISIBLE);
		}
		else if(!login.uid.equals(messageInfo.fromId)){
			viewHolder.imgIsRead.setVisibility(View.GONE);
		}
		
		// Untranslated branch: send state 2 shows only the wait spinner, state 4 calls downVoice
		// and shows the spinner, any other state shows a playable icon with the duration.
		if (messageInfo.istranslat == 0) {
			viewHolder.mRootLayout.setVisibility(View.VISIBLE);
			viewHolder.video_untrans_layout.setVisibility(View.GONE);
			viewHolder.trans_loading.setVisibility(View.GONE);
			if (2 == messageInfo.getSendState()) {
				if (viewHolder.wiatProgressBar != null) {
					viewHolder.imgMsgVoice.setVisibility(View.GONE);
					viewHolder.wiatProgressBar.setVisibility(View.VISIBLE);
				}
			} else if (4 == messageInfo.getSendState()) {
				// downVoice is called on each bind that still finds state 4.
				downVoice(messageInfo);
				viewHolder.imgMsgVoice.setVisibility(View.GONE);
				viewHolder.wiatProgressBar.setVisibility(View.VISIBLE);
			} else {
				if (viewHolder.wiatProgressBar != null) {
					viewHolder.wiatProgressBar.setVisibility(View.GONE);
				}
				viewHolder.imgMsgVoice.setVisibility(View.VISIBLE);
				// Icon and root both carry the message in their tag and share playListener.
				viewHolder.imgMsgVoice.setTag(messageInfo);
				viewHolder.imgMsgVoice.setOnClickListener(playListener);
				viewHolder.txtVoiceNum.setVisibility(View.VISIBLE);
				viewHolder.txtVoiceNum.setText(messageInfo.getVoiceTime()
						+ "''");
				viewHolder.root.setTag(messageInfo);
				viewHolder.root.setOnClickListener(playListener);
				// Resets the voice animation to its first frame so a recycled row doesn't appear
				// to be playing; a ClassCastException for another drawable type is caught and
				// printed.
				try {
					AnimationDrawable draw = ((AnimationDrawable) viewHolder.imgMsgVoice
							.getDrawable());
					draw.stop();
					draw.selectDrawable(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// Translated layout: the original and translated text lines show below the bubble.
			viewHolder.video_untrans_layout.setVisibility(View.VISIBLE);
			viewHolder.trans_loading.setVisibility(View.VISIBLE);
			viewHolder.trans_line3.setVisibility(View.VISIBLE);
			viewHolder.trans_line4.setVisibility(View.VISIBLE);
			viewHolder.textView_voice.setVisibility(View.VISIBLE);
			viewHolder.textView_voice_trans.setVisibility(View.VISIBLE);
			// States 2 and 4 show spinners on both lines with the icons invisible; state 4 also
			// calls downVoice and shows download_ing, state 2 shows upload_ing.
			if (2 == messageInfo.getSendState()
					|| 4 == messageInfo
							.getSendState()) {
				viewHolder.progressBar_load_voice_trans.setVisibility(View.VISIBLE);
				viewHolder.progressBar_load_voice_untrans.setVisibility(View.VISIBLE);
				viewHolder.imgView_voice.setVisibility(View.INVISIBLE);
				viewHolder.imgView_voice_trans.setVisibility(View.INVISIBLE);
				if (4 == messageInfo.getSendState()) {
					downVoice(messageInfo);
					viewHolder.textView_voice.setText(context
							.getString(R.string.download_ing));
				} else {
					viewHolder.textView_voice.setText(context
							.getString(R.string.upload_ing));
				}
				viewHolder.textView_voice_trans.setText(context
						.getString(R.string.translation_ing));
			} else if (messageInfo.istranslat == 2) {
				// istranslat 2: the audio is playable while both text lines show the
				// translation_ing text.
				viewHolder.wiatProgressBar.setVisibility(View.GONE);
				viewHolder.progressBar_load_voice_trans.setVisibility(View.VISIBLE);
				viewHolder.progressBar_load_voice_untrans.setVisibility(View.VISIBLE);
				viewHolder.imgView_voice.setVisibility(View.VISIBLE);
				viewHolder.imgView_voice_trans.setVisibility(View.INVISIBLE);
				viewHolder.textView_voice.setText(context
						.getString(R.string.translation_ing));
				viewHolder.textView_voice_trans.setText(context
						.getString(R.string.translation_ing));
				viewHolder.imgView_voice.setTag(messageInfo);
				viewHolder.imgView_voice.setOnClickListener(playListener);
				viewHolder.imgView_voice.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if(!isShowDelete){
							showTranslaDialog(context,position);
						}
						return true;
					}
				});
				viewHolder.root.setTag(messageInfo);
				viewHolder.root.setOnClickListener(playListener);
				try {
					AnimationDrawable draw = ((AnimationDrawable) viewHolder.imgView_voice
							.getDrawable());
					draw.stop();
					draw.selectDrawable(0);
				} catch (Exception e) {
				}
				viewHolder.txtVoiceNum.setVisibility(View.VISIBLE);
				viewHolder.txtVoiceNum.setText(messageInfo.getVoiceTime()
						+ "''");
				viewHolder.imgMsgVoice.setVisibility(View.GONE);
			} else if (messageInfo.istranslat == 3
					|| messageInfo.istranslat == 600010) {
				// istranslat 3 and 600010 both show a playable icon with failure texts, each value
				// with its own pair of strings.
				viewHolder.wiatProgressBar.setVisibility(View.GONE);
				viewHolder.progressBar_load_voice_trans.setVisibility(View.GONE);
				viewHolder.progressBar_load_voice_untrans.setVisibility(View.GONE);
				viewHolder.imgView_voice.setVisibility(View.VISIBLE);
				viewHolder.imgView_voice_trans.setVisibility(View.INVISIBLE);
				switch (messageInfo.istranslat) {
				case 3:
					viewHolder.textView_voice.setText(context
							.getString(R.string.trans_voice_error_6000010));
					viewHolder.textView_voice_trans.setText(context
							.getString(R.string.translation_faild));
					break;
				case 600010:
					viewHolder.textView_voice.setText(context
							.getString(R.string.trans_voice_error_6000010_no_try));
					viewHolder.textView_voice_trans.setText(context
							.getString(R.string.translation_faild_no_try));
					break;
				}
				viewHolder.imgView_voice.setTag(messageInfo);
				viewHolder.imgView_voice.setOnClickListener(playListener);
				viewHolder.imgView_voice.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if(!isShowDelete){
							showTranslaDialog(context,position);
						}
						return true;
					}
				});
				viewHolder.root.setTag(messageInfo);
				viewHolder.root.setOnClickListener(playListener);
				try {
					AnimationDrawable draw = ((AnimationDrawable) viewHolder.imgView_voice
							.getDrawable());
					draw.stop();
					draw.selectDrawable(0);
				} catch (Exception e) {
				}
				viewHolder.txtVoiceNum.setVisibility(View.VISIBLE);
				viewHolder.txtVoiceNum.setText(messageInfo.getVoiceTime()
						+ "''");
				viewHolder.imgMsgVoice.setVisibility(View.GONE);
			} else if (messageInfo.istranslat == 4) {
				// istranslat 4 shows both icons plus the recognised text and its translation when
				// present.
				viewHolder.wiatProgressBar.setVisibility(View.GONE);
				viewHolder.progressBar_load_voice_trans.setVisibility(View.GONE);
				viewHolder.progressBar_load_voice_untrans.setVisibility(View.GONE);
				viewHolder.imgView_voice.setVisibility(View.VISIBLE);
				viewHolder.imgView_voice_trans.setVisibility(View.VISIBLE);
				if (!StringHelper.isNullOrEmpty(messageInfo.voice_text)) {
					viewHolder.textView_voice.setText(messageInfo.voice_text);
				}

				if (!StringHelper
						.isNullOrEmpty(messageInfo.voice_text_trans)) {
					viewHolder.textView_voice_trans
							.setText(messageInfo.voice_text_trans);
				}
				viewHolder.imgView_voice.setTag(messageInfo);
				viewHolder.imgView_voice.setOnClickListener(playListener);
				viewHolder.imgView_voice.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if(!isShowDelete){
							showTranslaDialog(context,position);
						}
						return true;
					}
				});
				viewHolder.root.setTag(messageInfo);
				viewHolder.root.setOnClickListener(playListener);
				try {
					AnimationDrawable draw = (AnimationDrawable) viewHolder.imgView_voice
							.getDrawable();
					draw.stop();
					draw.selectDrawable(0);
				} catch (Exception e) {
				}
				viewHolder.txtVoiceNum.setVisibility(View.VISIBLE);
				viewHolder.txtVoiceNum.setText(messageInfo.getVoiceTime()
						+ "''");
				viewHolder.imgMsgVoice.setVisibility(View.GONE);
			} else if (messageInfo.istranslat == 1) {
				// istranslat 1 behaves like 4, and also tags the translation icon and loading
				// layout with the message and resets the translation animation.
				viewHolder.wiatProgressBar.setVisibility(View.GONE);
				viewHolder.progressBar_load_voice_trans.setVisibility(View.GONE);
				viewHolder.progressBar_load_voice_untrans.setVisibility(View.GONE);
				viewHolder.imgView_voice.setVisibility(View.VISIBLE);
				viewHolder.imgView_voice_trans.setVisibility(View.VISIBLE);
				viewHolder.imgView_voice.setTag(messageInfo);
				viewHolder.imgView_voice.setOnClickListener(playListener);
				viewHolder.imgView_voice.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if(!isShowDelete){
							showTranslaDialog(context,position);
						}
						return true;
					}
				});
				viewHolder.root.setTag(messageInfo);
				viewHolder.root.setOnClickListener(playListener);
				viewHolder.imgView_voice_trans.setVisibility(View.VISIBLE);
				viewHolder.trans_loading.setTag(messageInfo);
				try {
					AnimationDrawable draw = ((AnimationDrawable) viewHolder.imgView_voice
							.getDrawable());
					draw.stop();
					draw.selectDrawable(0);
				} catch (Exception e) {
				}
				viewHolder.imgView_voice_trans.setTag(messageInfo);
				try {
					AnimationDrawable draw = ((AnimationDrawable) viewHolder.imgView_voice_trans
							.getDrawable());
					draw.stop();
					draw.selectDrawable(0);
				} catch (Exception e) {
				}
				if (!StringHelper.isNullOrEmpty(messageInfo.voice_text)) {
					viewHolder.textView_voice.setText(messageInfo.voice_text);
				}

				if (!StringHelper
						.isNullOrEmpty(messageInfo.voice_text_trans)) {
					viewHolder.textView_voice_trans
							.setText(messageInfo.voice_text_trans);
				}
				viewHolder.txtVoiceNum.setVisibility(View.VISIBLE);
				viewHolder.txtVoiceNum.setText(messageInfo.getVoiceTime()
						+ "''");
				viewHolder.imgMsgVoice.setVisibility(View.GONE);
			}
		}

		// In delete mode the root's listener is replaced last, so a tap on the root toggles
		// selection instead of reaching playListener; the icon listeners set above remain.
		if(isShowDelete){
			viewHolder.root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isShowDelete) {// 如果显示删除
						viewHolder.deleteCheckBox.setChecked(!viewHolder.deleteCheckBox.isChecked());
						getItem(position).isDelete = viewHolder.deleteCheckBox.isChecked();
					}
				}
			});
		}

	}

	/*
	 * 绑定图片
	 */
	private void bindPhotoView(final Photo_ViewHolder viewHolder,
			final MessageInfo messageInfo, final int position) {
		// Logs the send state and content at error level on every bind.
		Log.e("bindPhotoView", messageInfo.getSendState() + " content: " + messageInfo.content);
		// Photo and spinner start hidden; the loading callbacks reveal the photo once the image is
		// ready.
		viewHolder.wiatProgressBar.setVisibility(View.GONE);
		viewHolder.imgMsgPhoto.setVisibility(View.GONE);
		setOnLongClick(viewHolder.imgMsgPhoto, position);
		viewHolder.view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShowDelete) {// 如果显示删除
					viewHolder.deleteCheckBox.setChecked(!viewHolder.deleteCheckBox.isChecked());
					getItem(position).isDelete = viewHolder.deleteCheckBox.isChecked();
				}
			}
		});
		bindheadView(viewHolder.imgHead, viewHolder.imgSendState,
				viewHolder.callbackProgressBar, viewHolder.textUsername,
				viewHolder.txtTime,viewHolder.imgHeadBox,viewHolder.deleteCheckBox, position);

		// The content is either a remote URL or a local file path.
		String url = messageInfo.getContent();
		
		if (!url.startsWith("http:") && !url.startsWith("https:") && !url.startsWith("file://")) {
			url = "file://" + url;
		}
		imageLoader.displayImage(url, viewHolder.imgMsgPhoto, ImageOptionsBuilder.getInstance().getNomalScaleOptions(), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				// Incoming images show the spinner while loading; own images follow the send-state
				// rule further down. The sender is compared with GalriTraCommon.getUid here, not
				// with login.uid.
				if (!messageInfo.fromId.equals(GalriTraCommon.getUid(context))) {
					viewHolder.imgMsgPhoto.setVisibility(View.GONE);
					viewHolder.wiatProgressBar.setVisibility(View.VISIBLE);
				}
			}

			// Failure and cancel do nothing, so an incoming image that fails keeps its spinner and
			// the photo stays hidden.
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				viewHolder.imgMsgPhoto.setVisibility(View.VISIBLE);
				if (!messageInfo.fromId.equals(GalriTraCommon.getUid(context))) {
					viewHolder.wiatProgressBar.setVisibility(View.GONE);
				}
				super.onLoadingComplete(imageUri, view, loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}

		});
		// Own images show the spinner only while the send state is 2.
		if (messageInfo.fromId.equals(GalriTraCommon.getUid(context))) {
			if (2 == messageInfo.getSendState()) {
				viewHolder.wiatProgressBar.setVisibility(View.VISIBLE);
			} else {
				viewHolder.wiatProgressBar.setVisibility(View.GONE);
			}
		}
		// Captured so the viewer opens the same normalised address that was loaded.
		final String finalUrl = url;
		viewHolder.imgMsgPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (isShowDelete) {// 如果显示删除
					viewHolder.deleteCheckBox.setChecked(!viewHolder.deleteCheckBox.isChecked());
					getItem(position).isDelete = viewHolder.deleteCheckBox.isChecked();
				} else {
					
					GalritraCenter.getInstance().helper.toBrowseSmoothImageActivity((Activity) context, finalUrl, viewHolder.imgMsgPhoto);
				}
			}
		});
	}

	/*
	 * 绑定系统消息out
	 */
	private void bindSystemViewOut(final System_ViewHolder viewHolder,
			final MessageInfo info) {
		// Starts with one visible line; the subtype switch then decides what to show, and an
		// unknown subtype or a JSON error leaves every line hidden.
		viewHolder.text_time.setVisibility(View.GONE);
		viewHolder.text_content.setVisibility(View.VISIBLE);
		viewHolder.text_content2.setVisibility(View.GONE);
		viewHolder.text_red.setVisibility(View.GONE);
		viewHolder.text_alp.setVisibility(View.GONE);
		final Login customerVo;
		// 0 for own messages, 1 for others; decides where the acting user's Login comes from.
		int type = info.getFromId().equals(login.uid) ? 0 : 1;

		if (type == 0) {
			customerVo = login;
		} else {
			final UserTable table;
			if (!isRoom) {
				customerVo = fCustomerVo;
			} else {
				// Room messages: the sender comes from the local user table.
				SQLiteDatabase db = DBHelper.getInstance(context)
						.getReadableDatabase();
				table = new UserTable(db);
				customerVo = table.query(info.getFromId());
				// Unknown or nameless sender: the user is fetched in the background and inserted
				// with the value -999. This bind doesn't wait, so only a later bind that queries
				// the table again can see the new row.
				if (customerVo == null
						|| StringHelper.isNullOrEmpty(customerVo.userName)) {
					new AsyncTask<Object, Object, Object>() {
						@Override
						protected Object doInBackground(Object... params) {
							try {
								LoginResult login = GalriTraCommon.getGalriTraInfo()
										.searchUserById(info.fromId);
								if (login != null && login.mLogin != null) {
									try {
										table.insert(login.mLogin,
												-999);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} catch (GalriTraException e) {
								e.printStackTrace();
							}
							return null;
						}
					}.execute();
				}
			}
		}

		// Without a Login for the sender the whole notice is hidden, even for subtypes that don't
		// use the name.
		if (customerVo == null) {
			viewHolder.text_content.setVisibility(View.GONE);
		} else {
			// Name fallback: show name, then mark name, then first and last name joined by a space
			// when both are non-null, then user name.
			String name = customerVo.getShowName();
			if (StringHelper.isNullOrEmpty(name)) {
				if (!StringHelper.isNullOrEmpty(customerVo.markName)) {
					name = customerVo.markName;
				} else {
					if (customerVo.firstName != null
							&& customerVo.lastName != null) {
						name = customerVo.firstName + " " + customerVo.lastName;
					} else {
						if (!StringHelper.isNullOrEmpty(customerVo.userName)) {
							name = customerVo.userName;
						}
					}
				}
			}
			try {
				viewHolder.text_content.setVisibility(View.GONE);
				// The content is JSON with an integer "subtype"; a missing key makes getInt or
				// getString throw, caught below with the row left hidden.
				JSONObject object = new JSONObject(info.content);
				switch (object.getInt("subtype")) {
				// This subtype shows nothing at all.
				case MessageType.Sub_type.INVITE_TRANSLATION_TRANSLATION:
					viewHolder.text_time.setVisibility(View.GONE);
					viewHolder.text_content.setVisibility(View.GONE);
					break;
				// Two lines: who invited which translator, from uname and tname, and a second line
				// saying the translator joined.
				case MessageType.Sub_type.INVITE_TRANSLATION_PRODUCT_CHAT:
					String uname = object.getString("uname");
					String tname = object.getString("tname");
					String translatorJoinedText = String.format(
							context.getString(R.string.translator_enter_in),
							tname);
					String translatorInvitedText = String.format(
							context.getString(R.string.translation_notice),
							uname, tname);
					viewHolder.text_time.setVisibility(View.GONE);
					viewHolder.text_content.setVisibility(View.VISIBLE);
					viewHolder.text_content.setText(translatorInvitedText);
					viewHolder.text_content2.setVisibility(View.VISIBLE);
					viewHolder.text_content2.setText(translatorJoinedText);
					break;
				case MessageType.Sub_type.INVITE_TRANSLATION_CHAT_FOR_SINGLE_MSG:
					String flan = object.getString("flan");
					if (flan != null) {
						String s = context
								.getString(R.string.please_trans_this);
						viewHolder.text_content.setVisibility(View.VISIBLE);
						viewHolder.text_content.setText(s);
					}
					break;
				case MessageType.Sub_type.REMOVE_TRANSLATION_CHAT:
					uname = object.getString("uname");
					String translatorRemovedText = String.format(context
							.getString(R.string.remove_translation_notice),
							uname);
					viewHolder.text_time.setVisibility(View.GONE);
					viewHolder.text_content.setVisibility(View.VISIBLE);
					viewHolder.text_content.setText(translatorRemovedText);
					break;
				case MessageType.Sub_type.MSG_AFTER_JOIN_EVENT_GROUP:
					String iname = object.getString("uname");
					String groupJoinedText = String.format(
							context.getString(R.string.join_in_group), iname);
					viewHolder.text_time.setVisibility(View.GONE);
					viewHolder.text_content.setVisibility(View.VISIBLE);
					viewHolder.text_content.setText(groupJoinedText);
					break;
				// The room events below format the fallback name above together with extra names
				// taken from the JSON.
				case MessageType.Sub_type.MSG_CREATE_ROOM:
					String roomCreatedText = String.format(
							context.getString(R.string.create_room_msg), name);
					viewHolder.text_time.setVisibility(View.GONE);
					viewHolder.text_content.setVisibility(View.VISIBLE);
					viewHolder.text_content.setText(roomCreatedText);
					break;
				case MessageType.Sub_type.MSG_CHANGE_ROOM_NAME:
					String changeName = object.getString("changeName");
					String roomRenamedText = String.format(
							context.getString(R.string.change_room_name_msg),
							name, changeName);
					viewHolder.text_time.setVisibility(View.GONE);
					viewHolder.text_content.setVisibility(View.VISIBLE);
					viewHolder.text_content.setText(roomRenamedText);
					break;
				case MessageType.Sub_type.MSG_INVITE_ROOM:
					iname = object.getString("iname");
					String roomInvitedText = String.format(
							context.getString(R.string.change_invite_room_msg),
							name, iname);
					viewHolder.text_time.setVisibility(View.GONE);
					viewHolder.text_content.setVisibility(View.VISIBLE);
					viewHolder.text_content.setText(roomInvitedText);
					break;
				case MessageType.Sub_type.MSG_REMOVE_FROM_ROOM:
					String rname = object.getString("rname");
					String roomRemovedText = String.format(
							context.getString(R.string.change_remove_room_msg),
							name, rname);
					viewHolder.text_time.setVisibility(View.GONE);
					viewHolder.text_content.setVisibility(View.VISIBLE);
					viewHolder.text_content.setText(roomRemovedText);
					break;

				case MessageType.Sub_type.MSG_VOTE:
					String votedText = String.format(
							context.getString(R.string.vote_join), name);
					viewHolder.text_time.setVisibility(View.GONE);
					viewHolder.text_content.setVisibility(View.VISIBLE);
					viewHolder.text_content.setText(votedText);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * 绑定系统消息in
	 */
	private void bindSystemViewIn(final System_ViewHolder viewHolder,
			final MessageInfo info,boolean isTimeClose) {
		// Resets all lines and drops text_alp's old listener, since only two message types attach
		// a new one.
		viewHolder.text_time.setVisibility(View.GONE);
		viewHolder.text_content.setVisibility(View.VISIBLE);
		viewHolder.text_content2.setVisibility(View.GONE);
		viewHolder.text_red.setVisibility(View.GONE);
		viewHolder.text_alp.setVisibility(View.GONE);
		viewHolder.text_alp.setOnClickListener(null);
		// Stays 0 when the content isn't JSON or lacks "system_msg_type".
		int sys_msg_type = 0;
		try {
			JSONObject objectMsg = new JSONObject(info.content);
			sys_msg_type = objectMsg.getInt("system_msg_type");
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		// Time shown unless the previous message is close in time; some cases below hide it again.
		if(isTimeClose){
			viewHolder.text_time.setVisibility(View.GONE);
		}else{
			viewHolder.text_time.setVisibility(View.VISIBLE);
		}
		viewHolder.text_time.setText(FeatureFunction.getChatTime(info.getSendTime()));
		switch (sys_msg_type) {
		case MessageType.System_Msg_type.SYSTEM_OPEN_TRANSLATION:
			viewHolder.text_content.setText(context.getString(R.string.translation_open_msg));
			break;
		case MessageType.System_Msg_type.SYSTEM_CLOSE_TRANSLATION:
			viewHolder.text_content.setText(context.getString(R.string.translation_close_msg));
			break;
		case MessageType.System_Msg_type.SYSTEM_OPEN_SHOW_USRNAE:
			viewHolder.text_content.setText(context.getString(R.string.show_user_name_open_msg));
			break;
		case MessageType.System_Msg_type.SYSTEM_CLOSE_SHOW_USRNAE:
			viewHolder.text_content.setText(context.getString(R.string.show_user_name_close_msg));
		break;
		case MessageType.System_Msg_type.SYSTEM_INVITE_TRANSLATOR:
			viewHolder.text_content.setText(context.getString(R.string.ask_for_translator));
			break;
		case MessageType.System_Msg_type.SYSTEM_REJECT_TRANSLATOR:
			// Default rejection text, replaced by a version naming the translator when "tname" is
			// present and not JSON null.
			String mText = context.getString(R.string.translator_reject);
			try {
				JSONObject object = new JSONObject(info.content);
				if(!object.isNull("tname")){
					String tname = object.getString("tname");
					mText = String.format(context.getString(R.string.translator_reject_new), tname);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			viewHolder.text_content.setText(mText);
			break;
		// Dereferences fCustomerVo, so it must be set. The user counts as a friend when isFriend
		// is non-zero or groupId is 0 or more, and then the whole row is hidden.
		case MessageType.System_Msg_type.SYSTEM_NOT_FRIEND:
			viewHolder.text_content.setVisibility(View.GONE);
			viewHolder.text_red.setVisibility(View.VISIBLE);
			viewHolder.text_alp.setVisibility(View.VISIBLE);
			boolean isfriend = !(fCustomerVo.isFriend == 0);
			if(!isfriend){
				isfriend = (fCustomerVo.groupId>=0);
			}
			if(!isfriend){
				viewHolder.text_red.setText(context.getString(R.string.time_zome_notice_1));
				viewHolder.text_alp.setText(Html.fromHtml(context.getString(
						R.string.no_ftiend_notice)));
				// Tapping the link text sends a friend request for info.toId in the background;
				// result code 0 shows a one-button dialog, anything else, including a failed
				// request, shows the failure toast.
				viewHolder.text_alp.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new AsyncTask<Object, Object, GalriTraState>() {
							@Override
							protected GalriTraState doInBackground(Object... params) {
								GalriTraState state = null;
								try {
									state = GalriTraCommon.getGalriTraInfo()
											.addFriend(info.toId);
								} catch (GalriTraException e) {
									e.printStackTrace();
								}
								return state;
							}

							@Override
							protected void onPostExecute(GalriTraState result) {
								if (result != null
										&& result.code == 0) {
									final AlertDialog deldialog = new AlertDialog.Builder(
											context).create();
									deldialog.show();
									AlertDialogUtil
											.setOneButAndNotitle(
													deldialog,
													context.getResources()
															.getString(
																	R.string.send_friend_apply_success),
													context.getResources()
															.getString(
																	R.string.submit),
													new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															deldialog.dismiss();
														}
													});
								} else {
									showToast(R.string.send_friend_apply_failed);
								}
							}
						}.execute();
					}
				});
			}else{
				viewHolder.text_time.setVisibility(View.GONE);
				viewHolder.text_content.setVisibility(View.GONE);
				viewHolder.text_red.setVisibility(View.GONE);
				viewHolder.text_alp.setVisibility(View.GONE);
			}
			break;
		// Tapping reads "uid" from the content and opens a chat with it; an empty uid or bad JSON
		// does nothing.
		case MessageType.System_Msg_type.SYSTEM_HAVE_PARERENT:
			viewHolder.text_red.setVisibility(View.VISIBLE);
			viewHolder.text_red.setText(R.string.time_zome_notice_1);
			viewHolder.text_alp.setVisibility(View.VISIBLE);
			viewHolder.text_content.setVisibility(View.GONE);
			viewHolder.text_time.setVisibility(View.GONE);
			viewHolder.text_alp.setText(Html.fromHtml(context.getString(R.string.chat_parter_account)));
			viewHolder.text_alp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						JSONObject objectCon = new JSONObject(info.content);
						String puid = objectCon.optString("uid");
						if(!StringHelper.isNullOrEmpty(puid)){
							GalritraCenter.getInstance().helper.toChatWith(puid,context);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			break;
		// Unlisted message types hide the whole row.
		default:
			viewHolder.text_time.setVisibility(View.GONE);
			viewHolder.text_content.setVisibility(View.GONE);
			viewHolder.text_red.setVisibility(View.GONE);
			viewHolder.text_alp.setVisibility(View.GONE);
			break;
		}
	}

	/*
	 * 绑定文件
	 */
	@SuppressLint("SdCardPath")
	private void bindFileView(final File_ViewHolder viewHolder,
			final MessageInfo info, boolean isLeft) {
		// File rows don't call bindheadView: the time is always set, and there is no delete
		// checkbox or send state.
		viewHolder.text_time.setText(FeatureFunction.getChatTime(info.getSendTime()));
		final Login customerVo; 
		// 获取到‘客户资料’
		if (!isLeft) {
			// Own files use the logged-in account; the sender name is only handled for incoming
			// files.
			customerVo = login;

		} else {
			if (!isRoom) {// 如果不是群聊
				customerVo = fCustomerVo;

			} else {
				SQLiteDatabase db = DBHelper.getInstance(context)
						.getReadableDatabase();
				UserTable table = new UserTable(db);
				customerVo = table.query(info.getFromId());
			}
			// Incoming name: the room nickname from RoomUserTable for room messages, else mark
			// name, first plus last name, or user name.
			if (session != null && session.getIsShowName() == 1) {
				String name = "";
				if (info.isRoom == 1) {
					SQLiteDatabase dbDatabase = DBHelper
							.getInstance(context).getReadableDatabase();
					RoomUserTable roomUserTable = new RoomUserTable(
							dbDatabase);
					String roomNickName = roomUserTable.queryNickName(
							info.toId, info.fromId);
					if (!StringHelper.isNullOrEmpty(roomNickName)) {
						name = roomNickName;
					}
				}
				if (StringHelper.isNullOrEmpty(name) && customerVo != null) {
					if (!StringHelper.isNullOrEmpty(customerVo.markName)) {
						name = customerVo.markName;
					} else {
						if (customerVo.firstName != null
								&& customerVo.lastName != null) {
							name = customerVo.firstName + " "
									+ customerVo.lastName;
						} else {
							if (!StringHelper
									.isNullOrEmpty(customerVo.userName)) {
								name = customerVo.userName;
							}
						}
					}
				}
				if (!StringHelper.isNullOrEmpty(name)) {
					viewHolder.text_username.setVisibility(View.VISIBLE);
					viewHolder.text_username.setText(name);
				}
			} else {
				viewHolder.text_username.setVisibility(View.GONE);
			}
		}
		// No avatar is loaded when the sender can't be resolved.
		if (customerVo != null) {
			imageLoader.displayImage(customerVo.userFace, viewHolder.imgHead, userOption);
		}
		
		final Login user = customerVo;
		viewHolder.imgHead.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap does nothing for an unresolved sender; otherwise it opens
				// O2OProfileActivity for one's own id or CompInfoActivity for others.
				if (user == null) {
					return;
				}
				if(user.userID.equals(login.userID)){
					Intent profileIntent = new Intent(context, O2OProfileActivity.class);
					context.startActivity(profileIntent);
				} else {
					Intent intent = new Intent(context, CompInfoActivity.class);
					intent.putExtra("userid", user.userID);
					intent.putExtra("Login", user);
					context.startActivity(intent);
				}
			}
		});
		
		String content_file = info.getContent();
		String filename = "";
		String filePath = "";
		String filesize = "";
		String file_lcoal_path = "";
		// Content is JSON: filename and filepath are required, filesize and localpath optional. A
		// JSONException leaves the remaining strings empty, and the tap below then does nothing.
		try {
			JSONObject object = new JSONObject(content_file);
			filename = object.getString("filename");
			filePath = object.getString("filepath");
			if (!object.isNull("filesize"))
				filesize = object.getString("filesize");
			if (!object.isNull("localpath"))
				file_lcoal_path = object.getString("localpath");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!StringHelper.isNullOrEmpty(filename)) {
			viewHolder.text_filename.setText(filename);
		}
		if (!StringHelper.isNullOrEmpty(filesize)) {
			viewHolder.text_size.setText(filesize);
		}
		// A file counts as downloaded when a file with the reduced name exists in GalritraChatFile on
		// external storage. The server path plays no part in this check.
		String path= Environment.getExternalStorageDirectory().getAbsolutePath() + "/GalritraChatFile";
		// Only the last path part of the name is used: "docs/report.pdf" becomes "report.pdf".
		String localName = localFileName(filename);
		File file = new File(path, localName);
		// The download status text is set only on incoming file rows; own rows keep the layout's
		// text.
		if(isLeft){
			if(file.exists()){
				viewHolder.text_statu.setText(context.getString(R.string.download_finished));
			}else{
				viewHolder.text_statu.setText(context.getString(R.string.do_not_download));
			}
		}
		
		final String filename_ = localName;
		final String filePath_ = filePath;
		final String file_loacle_path_ = file_lcoal_path;
		final String filesize_ = filesize;
		
		
		// A tap opens DownloadActivity with the reduced name, server path, local path and size;
		// nothing happens when the name or server path is empty.
		viewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!StringHelper.isNullOrEmpty(filename_) && !StringHelper.isNullOrEmpty(filePath_)){
					Intent intent = new Intent(context,DownloadActivity.class);
					intent.putExtra("filename", filename_);
					intent.putExtra("url", filePath_);
					intent.putExtra("loaclepath", file_loacle_path_);
					intent.putExtra("size", filesize_);
					context.startActivity(intent);
				}
			}
		});
	}

	/*
	 * 绑定商品
	 */
	private DisplayImageOptions productOption;

	/**
	 * Legacy product rows: ChatProduct is parsed from the content, with no header and no delete
	 * mode.
	 */
	private void bindProductView(final Product_ViewHolder viewHolder,
			final MessageInfo info) {
		final ChatProduct product = new ChatProduct(info.getContent());
		viewHolder.text_time.setText(FeatureFunction.getChatTime(info.getSendTime()));
		viewHolder.text_name.setText(product.getName());
		// The price is split at "/" into amount and unit: "12.5/pcs" shows "12.5" and "/pcs".
		// Without a slash neither price field is written.
		if (product.getPrise() != null && product.getPrise().contains("/")) {
			String[] prise = product.getPrise().split("/");
			viewHolder.text_prise1.setText(prise[0]);
			viewHolder.text_prise2.setText("/" + prise[1]);
		}
		// The click listener is only attached when the product has an id.
		if (!StringHelper.isNullOrEmpty(product.getId())) {
			viewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,ProductDetailActivity.class);
							intent.putExtra("productID", product.getId());
							context.startActivity(intent);
						}
					});
		}
		viewHolder.text_count.setText(product.getCount());
		// Image options are fetched once and reused for every legacy product row.
		if (productOption == null) {
			productOption = ImageOptionsBuilder.getInstance().getProductOptions();
		}
		// loadingListener fades the image in once it has loaded.
		imageLoader.displayImage(product.getImage(), viewHolder.image_product, productOption, loadingListener);
	}

	/**
	 * Delegates to the app-wide toast helper with a string resource id.
	 */
	public void showToast(int res) {
		StringsApp.getInstance().showToast(res);
	}

	/**
	 * Reduces a file name to its last path part for the local file check and the download screen:
	 * "a/b/c.txt" gives "c.txt". Null or empty gives "", and so do "." and "..", so the result
	 * never names the folder itself or its parent.
	 */
	private static String localFileName(String name) {
		if (StringHelper.isNullOrEmpty(name)) {
			return "";
		}
		String base = new File(name).getName();
		if (".".equals(base) || "..".equals(base)) {
			return "";
		}
		return base;
	}

	/**
	 * 发送的是图文信息
	 * 
	 * @param viewHolder
	 * @param messageInfo
	 * @param position
	 */
	private void bindTextMessageView(final TextMessage_ViweHolder viewHolder,
			final MessageInfo messageInfo, final int position) {
		// Image-text rows built from TextImgEntry; any exception, e.g. a non-numeric publish time,
		// is caught and the row is left partly bound.
		try {
			final TextImgEntry entity = new TextImgEntry(messageInfo.getContent());
			if (entity != null) {
				// This row type has its own copy of the 300000 closeness rule because it doesn't
				// call bindheadView.
				boolean isTimeClose = false;
				if (position > 0
						&& getItem(position - 1) != null
						&& (getItem(position).getSendTime() - getItem(position - 1)
								.getSendTime() < 300000L)) {
					isTimeClose = true;
				}
				if (isTimeClose) {
					viewHolder.textViewTime.setVisibility(View.GONE);
				} else {
					viewHolder.textViewTime.setVisibility(View.VISIBLE);
				}
				viewHolder.textViewTime.setText(FeatureFunction
						.getChatTime(messageInfo.getSendTime()));
				
				// Title, image and summary are each hidden when empty, so a recycled row shows
				// nothing from an earlier entry.
				if (!TextUtils.isEmpty(entity.getMessageTitle())) {
					viewHolder.chat_message_title.setVisibility(View.VISIBLE);
					viewHolder.chat_message_title.setText(entity.getMessageTitle());
				} else {
					viewHolder.chat_message_title.setVisibility(View.GONE);
				}
				
				if (!TextUtils.isEmpty(entity.getMessageTitle())) {
					viewHolder.chat_message_date.setVisibility(View.VISIBLE);
					// publishTime must parse as a long, or binding stops at the catch below.
					viewHolder.chat_message_date.setText(FeatureFunction
							.getTextImgTime(Long.parseLong(entity.getPublishTime())));
				} else {
					viewHolder.chat_message_date.setVisibility(View.GONE);
				}
				
				if (!TextUtils.isEmpty(entity.getShowImgViewPath())) {
					viewHolder.chat_message_img.setVisibility(View.VISIBLE);
					imageLoader.displayImage(entity.getShowImgViewPath(),
							viewHolder.chat_message_img, ImageOptionsBuilder
									.getInstance().getProductOptions());
				}else{
					viewHolder.chat_message_img.setVisibility(View.GONE);
				}
				
				if (!TextUtils.isEmpty(entity.getMessageSummary())) {
					viewHolder.chat_message_text.setVisibility(View.VISIBLE);
					viewHolder.chat_message_text.setText(entity.getMessageSummary());
				} else {
					viewHolder.chat_message_text.setVisibility(View.GONE);
				}

				if (isShowDelete) {// 如果显示删除
					viewHolder.deleteCheckBox.setVisibility(View.VISIBLE);
					// The listener is removed before the state is restored; otherwise setChecked
					// would fire the listener left by the row's previous message and overwrite
					// that message's flag.
					viewHolder.deleteCheckBox.setOnCheckedChangeListener(null);
					viewHolder.deleteCheckBox.setChecked(messageInfo.isDelete);
					viewHolder.deleteCheckBox
							.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(CompoundButton buttonView,
										boolean isChecked) {
									messageInfo.isDelete = viewHolder.deleteCheckBox.isChecked();
								}
							});
				} else {
					viewHolder.deleteCheckBox.setVisibility(View.GONE);
				}

				// "More" opens ShowByGetUrlAndNameActivity with the entry's detail URL, in delete
				// mode too.
				viewHolder.chat_message_more.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// 图文信息详情
						Intent tempMsg = new Intent(context, ShowByGetUrlAndNameActivity.class);
						tempMsg.putExtra("url", entity.getMessageDetailURL());
						context.startActivity(tempMsg);
					}
				});
				// Long press opens the subclass dialog regardless of delete mode.
				viewHolder.chat_message_lay.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						showTranslaDialog(context, position);
						return true;
					}
				});

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 绑定头像
	 */
	private void bindheadView(AsyncImageView imgHead, View imgSendState,
			View callbackProgressBar, TextView textUsername, TextView textViewTime,View headbox,CheckBox deleteCheckBox,int position) {

		// Shared header for most bubble rows; it reads the message by position itself instead of
		// taking it from the caller.
		final MessageInfo messageInfo = getItem(position);
		boolean isTimeClose = false;
		// The time is hidden when this message's send time is less than 300000 after the previous
		// one; a negative gap, from out-of-order send times, also counts as close.
		if(position>0&&getItem(position-1)!=null&&(getItem(position).getSendTime()-getItem(position-1).getSendTime()<300000L)){
			isTimeClose = true;
		}
		int type = messageInfo.getFromId().equals(login.uid) ? 0 : 1;
		if(isTimeClose){
			textViewTime.setVisibility(View.GONE);
		}else{
			textViewTime.setVisibility(View.VISIBLE);
		}
		if (isShowDelete) {// 如果显示删除
			deleteCheckBox.setVisibility(View.VISIBLE);
			// Detached before restoring the state, for the same reason as in bindTextMessageView.
			deleteCheckBox.setOnCheckedChangeListener(null);
			deleteCheckBox.setChecked(messageInfo.isDelete);
			deleteCheckBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							messageInfo.isDelete = deleteCheckBox.isChecked();
						}
					});
		} else {
			deleteCheckBox.setVisibility(View.GONE);
		}
		Login customerVo;
		if (type == 0) {
			customerVo = login;
			// Send-state marks only for own messages, and only when the layout has both views:
			// state 0 shows the mark, and tapping it calls showResendDialog; 11 shows the callback
			// spinner; any other value hides both.
			if (imgSendState != null && callbackProgressBar != null) {
				if (messageInfo.getSendState() == 0) {
					callbackProgressBar.setVisibility(View.GONE);
					imgSendState.setVisibility(View.VISIBLE);
				} else if (11 == messageInfo
						.getSendState()) {
					callbackProgressBar.setVisibility(View.VISIBLE);
					imgSendState.setVisibility(View.GONE);
				} else {
					callbackProgressBar.setVisibility(View.GONE);
					imgSendState.setVisibility(View.GONE);
				}
				imgSendState.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showResendDialog(messageInfo);
					}
				});
			}
		} else {
			SQLiteDatabase db;
			final UserTable table;
			// Incoming sender: fCustomerVo in a non-room chat, else the local user table, fetching
			// unknown users in the background as bindSystemViewOut does.
			if (!isRoom) {
				customerVo = fCustomerVo;
			} else {
				db = DBHelper.getInstance(context).getReadableDatabase();
				table = new UserTable(db);
				customerVo = table.query(messageInfo.getFromId());
				if (customerVo == null
						|| StringHelper.isNullOrEmpty(customerVo.userName)) {
					new AsyncTask<Object, Object, Object>() {

						@Override
						protected Object doInBackground(Object... params) {
							try {
								LoginResult login = GalriTraCommon.getGalriTraInfo()
										.searchUserById(messageInfo.fromId);
								if (login != null && login.mLogin != null) {
									try {
										table.insert(login.mLogin,
												-999);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} catch (GalriTraException e) {
								e.printStackTrace();
							}
							return null;
						}
					}.execute();
				}
			}

			// Names only when the session enables them. In rooms the creator gets the yellow name
			// badge and vip_head_bg frame, everyone else the plain background.
			if (session != null
					&& session.getIsShowName() == 1 && customerVo != null) {
				String nickName = "";
				if (messageInfo.isRoom == 1) {
					SQLiteDatabase dbDatabase = DBHelper.getInstance(context)
							.getReadableDatabase();
					RoomUserTable roomUserTable = new RoomUserTable(
							dbDatabase);
					String roomNickName = roomUserTable.queryNickName(
							messageInfo.toId, messageInfo.fromId);
					if (!StringHelper.isNullOrEmpty(roomNickName)) {
						nickName = roomNickName;
					}
					RoomTable roomTable = new RoomTable(dbDatabase);
					Room room = roomTable.query(messageInfo.toId);
					if (room != null&& room.creatorUid.equals(messageInfo.fromId)) {
						textUsername.setBackgroundResource(R.drawable.yellow_bg_round);
						textUsername.setTextColor(Color.WHITE);
						headbox.setBackgroundResource(R.drawable.vip_head_bg);
					} else {
						textUsername.setBackgroundResource(R.drawable.alp_bg);
						textUsername.setTextColor(context.getResources().getColor(R.color.chat_time_text));
						headbox.setBackgroundResource(R.drawable.alp_bg);
					}
				} else {
					textUsername.setBackgroundResource(R.drawable.alp_bg);
					textUsername.setTextColor(context.getResources().getColor(R.color.chat_time_text));
					headbox.setBackgroundResource(R.drawable.alp_bg);
				}

				// The label shows getShowName(); an empty name sets no text and leaves its
				// visibility unchanged.
				String name = customerVo.getShowName();
				if (!StringHelper.isNullOrEmpty(name)) {
					textUsername.setVisibility(View.VISIBLE);
					textUsername.setText(name);
				}
			} else {
				textUsername.setVisibility(View.GONE);
			}
		}
		// Avatar from userFace, or the default image when it's empty. setShowRZ(true) needs
		// authstatus 2 and a user that isSystemUser rejects; any exception sets it to false.
		if (customerVo != null
				&& !StringHelper.isNullOrEmpty(customerVo.userFace)) {
			imageLoader.displayImage(customerVo.userFace, imgHead, userOption);
			try {
				if(customerVo.authstatus == 2 && !GalritraCenter.getInstance().helper.isSystemUser(customerVo.userID)){
					imgHead.setShowRZ(true);
				} else {
					imgHead.setShowRZ(false);
				}
			} catch (Exception e) {
				imgHead.setShowRZ(false);
				e.printStackTrace();
			}
		} else {
			// With no resolved sender neither the image nor setShowRZ is touched.
			if (customerVo != null) {
				imgHead.setImageResource(R.drawable.avatar_default);
				try {
					if(customerVo.authstatus == 2 && !GalritraCenter.getInstance().helper.isSystemUser(customerVo.userID)){
						imgHead.setShowRZ(true);
					} else {
						imgHead.setShowRZ(false);
					}
				} catch (Exception e) {
					imgHead.setShowRZ(false);
					e.printStackTrace();
				}
			}
		}
		// A head tap needs a sender with a user name: delete mode toggles selection, otherwise it
		// opens O2OProfileActivity for one's own id or CompInfoActivity for others.
		final Login user = customerVo;
		if(user != null && !StringHelper.isNullOrEmpty(user.userName)){
			imgHead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isShowDelete) {// 如果显示删除
						deleteCheckBox.setChecked(!deleteCheckBox.isChecked());
						messageInfo.isDelete = deleteCheckBox.isChecked();
					} else {
						if(user.userID.equals(login.userID)){
							Intent profileIntent = new Intent(context, O2OProfileActivity.class);
							context.startActivity(profileIntent);
						} else {
							Intent intent = new Intent(context, CompInfoActivity.class);
							intent.putExtra("userid", user.userID);
							intent.putExtra("Login", user);
							context.startActivity(intent);
						}
					}
				}
			});
		}
		// The time text is always written, even when the view is hidden.
		textViewTime.setText(FeatureFunction.getChatTime(messageInfo.getSendTime()));
	}

	/*
	 * 设置长点击
	 */
	private void setOnLongClick(View view, final int position) {
		// Long press always opens the subclass dialog for this position, regardless of delete
		// mode.
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showTranslaDialog(context, position);
				return true;
			}
		});
	}

	/**
	 * Called when the send mark of one of the user's own messages is tapped.
	 */
	public abstract void showResendDialog(MessageInfo messageInfo);

	/**
	 * Called on long press with the row position, not the message.
	 */
	public abstract void showTranslaDialog(Context context, int position);

	/**
	 * Called from voice binding whenever the message's send state is 4; it may run several times
	 * for one message.
	 */
	public abstract void downVoice(MessageInfo messageInfo);

	@Override
	public void setData(List<MessageInfo> list) {
		super.setData(list);
	}

	private static class MyURLSpan extends ClickableSpan {

		private String mUrl;

		MyURLSpan(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View widget) {

		}

	}

	/**
	 * Emoji code pattern: "emoji_" plus up to three digits, e.g. "emoji_12"; zero digits are
	 * allowed, so "emoji_" alone also matches.
	 */
	public final static String EMOJIREX = "emoji_[\\d]{0,3}";

	/**
	 * Each holder caches the findViewById lookups for one inflated row and is stored as that row's
	 * tag.
	 */
	private class File_ViewHolder {
		View view;
		TextView text_time;
		TextView text_filename;
		TextView text_statu;
		TextView text_size;
		AsyncImageView imgHead;
		LinearLayout linearLayout;
		TextView text_username;

		private File_ViewHolder(View view) {
			this.view = view;
			text_time = (TextView) view.findViewById(R.id.chat_main_product_time);
			text_filename = (TextView) view.findViewById(R.id.chat_main_file_name);
			text_size = (TextView) view.findViewById(R.id.chat_main_file_size);
			text_statu = (TextView) view.findViewById(R.id.chat_main_file_statu);
			imgHead = (AsyncImageView) view.findViewById(R.id.chat_talk_img_head);
			linearLayout = (LinearLayout) view.findViewById(R.id.chat_main_file_layout);
			text_username = (TextView) view.findViewById(R.id.chat_main_file_username);
			
		}
	}

	private class System_ViewHolder {
		TextView text_time;
		TextView text_content;
		TextView text_content2;
		TextView text_red;
		TextView text_alp;

		private System_ViewHolder(View view) {
			text_time = (TextView) view.findViewById(R.id.chat_talk_txt_time);
			text_content = (TextView) view.findViewById(R.id.chat_text_below_box);
			text_content2 = (TextView) view.findViewById(R.id.chat_text_below_box2);
			text_red = (TextView) view.findViewById(R.id.chat_talk_system_red);
			text_alp = (TextView) view.findViewById(R.id.chat_talk_system_alp);
		}
	}

	/**
	 * Views for both voice layouts, covering the plain bubble and the original and translated text
	 * lines.
	 */
	private class Voice_ViewHolder {
		View view;
		View root;
		View imgHeadBox;
		ProgressBar wiatProgressBar;
		ProgressBar callbackProgressBar;
		AsyncImageView imgHead;
		TextView txtTime;
		View imgSendState;
		TextView textUsername;
		RelativeLayout mRootLayout;
		private RelativeLayout.LayoutParams mParams;
		ImageView imgIsRead;
		LinearLayout video_untrans_layout;
		LinearLayout trans_loading;
		ImageView imgMsgVoice;
		TextView txtVoiceNum;
		View trans_line3;
		View trans_line4;
		TextView textView_voice;
		TextView textView_voice_trans;
		ProgressBar progressBar_load_voice_trans;
		ProgressBar progressBar_load_voice_untrans;
		ImageView imgView_voice;
		CheckBox deleteCheckBox;
		ImageView imgView_voice_trans;

		private Voice_ViewHolder(View view) {
			this.view = view;
			root = view.findViewById(R.id.chat_talk_root);
			imgHeadBox = view.findViewById(R.id.chat_talk_img_head_box);
			wiatProgressBar = (ProgressBar) view.findViewById(R.id.chat_talk_msg_progressBar);
			callbackProgressBar = (ProgressBar) view.findViewById(R.id.chat_talk_msg_progressBar_callback);
			imgHead = (AsyncImageView) view.findViewById(R.id.chat_talk_img_head);
			txtTime = (TextView) view.findViewById(R.id.chat_talk_txt_time);
			imgSendState = view.findViewById(R.id.chat_talk_msg_sendsate);
			textUsername = (TextView) view.findViewById(R.id.chat_talk_txt_name);
			mRootLayout = (RelativeLayout) view.findViewById(R.id.chat_talk_msg_info);
			// Original layout params, kept so non-plain voice rows can undo the width set for
			// plain ones.
			mParams = (RelativeLayout.LayoutParams) mRootLayout.getLayoutParams();
			imgIsRead = (ImageView) view.findViewById(R.id.chat_talk_msg_info_msg_voice_isread);
			video_untrans_layout = (LinearLayout) view.findViewById(R.id.chat_talk_msg_info_loading_layout_untrans);
			trans_loading = (LinearLayout) view.findViewById(R.id.chat_talk_msg_info_loading_layout);
			imgMsgVoice = (ImageView) view.findViewById(R.id.chat_talk_msg_info_msg_voice);
			txtVoiceNum = (TextView) view.findViewById(R.id.chat_talk_voice_num);
			trans_line3 = view.findViewById(R.id.chat_talk_trans_line_3);
			trans_line4 = view.findViewById(R.id.chat_talk_trans_line_4);
			textView_voice = (TextView) view.findViewById(R.id.chat_talk_msg_info_text_voice_untrans);
			textView_voice_trans = (TextView) view.findViewById(R.id.chat_talk_msg_info_text_voice_trans);
			progressBar_load_voice_trans = (ProgressBar) view.findViewById(R.id.chat_talk_msg_info_trans_loading);
			progressBar_load_voice_untrans = (ProgressBar) view.findViewById(R.id.chat_talk_msg_info_untrans_loading);
			imgView_voice = (ImageView) view.findViewById(R.id.chat_talk_msg_info_msg_voice_untrans);
			deleteCheckBox = (CheckBox) view.findViewById(R.id.chat_talk_delete_checbox);
			imgView_voice_trans = (ImageView) view.findViewById(R.id.chat_talk_msg_info_msg_voice_trans);
		}
	}

	/**
	 * Views for both picture layouts; the spinner doubles as the load and send indicator.
	 */
	private class Photo_ViewHolder {
		View view;
		View imgHeadBox;
		ProgressBar wiatProgressBar;
		ProgressBar callbackProgressBar;
		ImageView imgMsgPhoto;
		AsyncImageView imgHead;
		TextView txtTime;
		View imgSendState;
		TextView textUsername;
		CheckBox deleteCheckBox;

		private Photo_ViewHolder(View view) {
			this.view = view;
			imgHeadBox = view.findViewById(R.id.chat_talk_img_head_box);
			wiatProgressBar = (ProgressBar) view.findViewById(R.id.chat_talk_msg_progressBar);
			callbackProgressBar = (ProgressBar) view.findViewById(R.id.chat_talk_msg_progressBar_callback);
			imgMsgPhoto = (ImageView) view.findViewById(R.id.chat_talk_msg_info_msg_photo);
			imgHead = (AsyncImageView) view.findViewById(R.id.chat_talk_img_head);
			txtTime = (TextView) view.findViewById(R.id.chat_talk_txt_time);
			imgSendState = view.findViewById(R.id.chat_talk_msg_sendsate);
			textUsername = (TextView) view.findViewById(R.id.chat_talk_txt_name);
			deleteCheckBox = (CheckBox) view.findViewById(R.id.chat_talk_delete_checbox);
		}
	}

	/**
	 * Avatar display options, assigned in setLogin.
	 */
	private DisplayImageOptions userOption;

	/**
	 * Shared by plain text and notice rows; root is the message bubble, not the whole row.
	 */
	private class Text_ViewHolder {
		View view;
		View imgHeadBox;
		View root;
		ProgressBar callbackProgressBar;
		AsyncImageView imgHead;
		TextView txtTime;
		View imgSendState;
		TextView textUsername;
		TextView txtMsg;
		View trans_line1;
		View trans_line3;
		LinearLayout trans_loading;
		ProgressBar progressBar_load_voice_trans;
		ImageView imgView_voice_trans;
		TextView textView_voice_trans;
		CheckBox deleteCheckBox;

		private Text_ViewHolder(View view) {
			this.view = view;
			imgHeadBox = view.findViewById(R.id.chat_talk_img_head_box);
			root = view.findViewById(R.id.chat_talk_msg_info);
			callbackProgressBar = (ProgressBar) view.findViewById(R.id.chat_talk_msg_progressBar_callback);
			imgHead = (AsyncImageView) view.findViewById(R.id.chat_talk_img_head);
			txtTime = (TextView) view.findViewById(R.id.chat_talk_txt_time);
			imgSendState = view.findViewById(R.id.chat_talk_msg_sendsate);
			textUsername = (TextView) view.findViewById(R.id.chat_talk_txt_name);
			txtMsg = (TextView) view.findViewById(R.id.chat_talk_msg_info_text);
			trans_line1 = view.findViewById(R.id.chat_talk_trans_line_1);
			trans_line3 = view.findViewById(R.id.chat_talk_trans_line_3);
			trans_loading = (LinearLayout) view.findViewById(R.id.chat_talk_msg_info_loading_layout);
			progressBar_load_voice_trans = (ProgressBar) view.findViewById(R.id.chat_talk_msg_info_trans_loading);
			imgView_voice_trans = (ImageView) view.findViewById(R.id.chat_talk_msg_info_msg_voice_trans);
			textView_voice_trans = (TextView) view.findViewById(R.id.chat_talk_msg_info_text_voice_trans);
			deleteCheckBox = (CheckBox) view.findViewById(R.id.chat_talk_delete_checbox);
		}
	}

	/**
	 * Views of the legacy product layout, which has no header or checkbox.
	 */
	private class Product_ViewHolder {
		View view;
		TextView text_time;
		TextView text_name;
		TextView text_prise1;
		TextView text_prise2;
		TextView text_count;
		ImageView image_product;
		LinearLayout linearLayout;

		private Product_ViewHolder(View view) {
			this.view = view;
			text_time = (TextView) view.findViewById(R.id.chat_main_product_time);
			text_name = (TextView) view.findViewById(R.id.chat_main_product_name);
			text_prise1 = (TextView) view.findViewById(R.id.chat_main_product_prise_1);
			text_prise2 = (TextView) view.findViewById(R.id.chat_main_product_prise_2);
			text_count = (TextView) view.findViewById(R.id.chat_main_product_count);
			image_product = (ImageView) view.findViewById(R.id.chat_main_product_img);
			linearLayout = (LinearLayout) view.findViewById(R.id.chat_main_product_layout);
		}
	}
	
	/**
	 * Views for both product-card layouts; layoutRoot is the bubble that handles taps.
	 */
	private class Product_New_ViewHolder {
		View view;
		View imgHeadBox;
		ProgressBar callbackProgressBar;
		AsyncImageView imgHead;
		TextView txtTime;
		View imgSendState;
		TextView textUsername;
		TextView textProduct1;
		TextView textProduct2;
		ImageView productImg;
		View layoutRoot;
		CheckBox deleteCheckBox;
		TextView textHead;

		private Product_New_ViewHolder(View view) {
			this.view = view;
			imgHeadBox = view.findViewById(R.id.chat_talk_img_head_box);
			callbackProgressBar = (ProgressBar) view.findViewById(R.id.chat_talk_msg_progressBar_callback);
			imgHead = (AsyncImageView) view.findViewById(R.id.chat_talk_img_head);
			txtTime = (TextView) view.findViewById(R.id.chat_talk_txt_time);
			imgSendState = view.findViewById(R.id.chat_talk_msg_sendsate);
			textUsername = (TextView) view.findViewById(R.id.chat_talk_txt_name);
			textProduct1 = (TextView) view.findViewById(R.id.chat_talk_product_text_1);
			textProduct2 = (TextView) view.findViewById(R.id.chat_talk_product_text_2);
			productImg = (ImageView) view.findViewById(R.id.chat_talk_product_img);
			layoutRoot = view.findViewById(R.id.chat_talk_msg_info);
			deleteCheckBox = (CheckBox) view.findViewById(R.id.chat_talk_delete_checbox);
			textHead = (TextView) view.findViewById(R.id.chat_talk_card_head);
		}
	}

	/**
	 * Views for both order layouts; both view and layoutRoot receive the same tap behaviour.
	 */
	private class Order_ViewHolder {
		View view;
		View imgHeadBox;
		ProgressBar callbackProgressBar;
		AsyncImageView imgHead;
		TextView txtTime;
		View imgSendState;
		TextView textUsername;
		TextView textOrder1;
		TextView textOrder2;
		TextView textOrder3;
		TextView textOrder4;
		TextView textCount;
		CheckBox deleteCheckBox;
		ImageView orderImg;
		View layoutRoot;
		TextView textHead;

		private Order_ViewHolder(View view) {
			this.view = view;
			imgHeadBox = view.findViewById(R.id.chat_talk_img_head_box);
			callbackProgressBar = (ProgressBar) view.findViewById(R.id.chat_talk_msg_progressBar_callback);
			imgHead = (AsyncImageView) view.findViewById(R.id.chat_talk_img_head);
			txtTime = (TextView) view.findViewById(R.id.chat_talk_txt_time);
			imgSendState = view.findViewById(R.id.chat_talk_msg_sendsate);
			textUsername = (TextView) view.findViewById(R.id.chat_talk_txt_name);
			textOrder1 = (TextView) view.findViewById(R.id.chat_talk_order_text_1);
			textOrder2 = (TextView) view.findViewById(R.id.chat_talk_order_text_2);
			textOrder3 = (TextView) view.findViewById(R.id.chat_talk_order_text_3);
			textOrder4 = (TextView) view.findViewById(R.id.chat_talk_order_text_4);
			textCount = (TextView) view.findViewById(R.id.chat_talk_order_count);
			deleteCheckBox = (CheckBox) view.findViewById(R.id.chat_talk_delete_checbox);
			orderImg = (ImageView) view.findViewById(R.id.chat_talk_order_img);
			layoutRoot = view.findViewById(R.id.chat_talk_msg_info);
			textHead = (TextView) view.findViewById(R.id.chat_talk_card_head);
		}
	}

	private class TimeZone_ViweHolder {
		TextView textTimeZone1;
		TextView textTimeZone2;

		private TimeZone_ViweHolder(View view) {
			textTimeZone1 = (TextView) view.findViewById(R.id.chat_talk_time_zone_1);
			textTimeZone2 = (TextView) view.findViewById(R.id.chat_talk_time_zone_2);
		}
	}

	/**
	 * Views for both card layouts; textCard3 also carries the current message in its tag.
	 */
	private class Card_ViewHolder {
		View view;
		CheckBox deleteCheckBox;
		View imgHeadBox;
		ProgressBar callbackProgressBar;
		AsyncImageView imgHead;
		TextView txtTime;
		View imgSendState;
		TextView textUsername;
		TextView textCard1;
		TextView textCard2;
		TextView textCard3;
		TextView textHead;
		ImageView cardImg;
		ImageView renzhengImg;
		View layoutRoot;

		private Card_ViewHolder(View view) {
			this.view = view;
			deleteCheckBox = (CheckBox) view.findViewById(R.id.chat_talk_delete_checbox);
			imgHeadBox = view.findViewById(R.id.chat_talk_img_head_box);
			callbackProgressBar = (ProgressBar) view.findViewById(R.id.chat_talk_msg_progressBar_callback);
			imgHead = (AsyncImageView) view.findViewById(R.id.chat_talk_img_head);
			txtTime = (TextView) view.findViewById(R.id.chat_talk_txt_time);
			imgSendState = view.findViewById(R.id.chat_talk_msg_sendsate);
			textUsername = (TextView) view.findViewById(R.id.chat_talk_txt_name);
			textCard1 = (TextView) view.findViewById(R.id.chat_talk_card_1);
			textCard2 = (TextView) view.findViewById(R.id.chat_talk_card_2);
			textCard3 = (TextView) view.findViewById(R.id.chat_talk_card_3);
			textHead = (TextView) view.findViewById(R.id.chat_talk_card_head);
			cardImg = (ImageView) view.findViewById(R.id.chat_talk_card_img);
			renzhengImg = (ImageView) view.findViewById(R.id.chat_talk_card_renzheng);
			layoutRoot = view.findViewById(R.id.chat_talk_msg_info);
		}
	}

	/**
	 * Here view is the vote layout inside the row rather than the row root, so taps are caught
	 * only on that part.
	 */
	private class Vote_ViweHolder {
		View imgSendState;
		ProgressBar callbackProgressBar;
		AsyncImageView imgHead;
		TextView textViewTime;
		TextView textViewName;
		TextView textViewTitle;
		TextView textUsername;
		CheckBox deleteCheckBox;
		View view;
		View imgHeadBox;

		private Vote_ViweHolder(View view) {
			this.imgSendState = view.findViewById(R.id.chat_talk_msg_sendsate);
			this.callbackProgressBar = (ProgressBar) view.findViewById(R.id.chat_talk_msg_progressBar_callback);
			this.imgHead = (AsyncImageView) view.findViewById(R.id.chat_talk_img_head);
			this.textViewTime = (TextView) view.findViewById(R.id.chat_talk_txt_time);
			this.textViewName = (TextView) view.findViewById(R.id.chat_talk_vote_name);
			this.textViewTitle = (TextView) view.findViewById(R.id.chat_talk_vote_title);
			this.textUsername = (TextView)view.findViewById(R.id.chat_talk_txt_name);
			this.deleteCheckBox = (CheckBox) view.findViewById(R.id.chat_talk_delete_checbox);
			this.view = view.findViewById(R.id.chat_talk_vote_layout);
			this.imgHeadBox = view.findViewById(R.id.chat_talk_img_head_box);
		}
	}
	
	/**
	 * Views of the image-text layout, which has its own time line and checkbox.
	 */
	private class TextMessage_ViweHolder {
		TextView textViewTime;
		TextView chat_message_title;
		TextView chat_message_date;
		ImageView chat_message_img;
		TextView chat_message_text;
		TextView chat_message_more;
		LinearLayout chat_message_lay;
		CheckBox deleteCheckBox;
		
		private TextMessage_ViweHolder(View view) {
			this.textViewTime = (TextView) view.findViewById(R.id.chat_talk_txt_time);
			this.chat_message_title = (TextView) view.findViewById(R.id.chat_message_title);
			this.chat_message_date = (TextView) view.findViewById(R.id.chat_message_date);
			this.chat_message_img = (ImageView)view.findViewById(R.id.chat_message_img);
			this.chat_message_text = (TextView) view.findViewById(R.id.chat_message_text);
			this.chat_message_more = (TextView) view.findViewById(R.id.chat_message_more);
			this.chat_message_lay = (LinearLayout)view.findViewById(R.id.chat_message_lay);
			this.deleteCheckBox = (CheckBox) view.findViewById(R.id.chat_talk_delete_checbox);
		}
	}

	/**
	 * Fades an image in when it finishes loading; used for legacy product images.
	 */
	private SimpleImageLoadingListener loadingListener = new SimpleImageLoadingListener() {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			Animation anim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
			view.setAnimation(anim);
			anim.start();
		}
	};

	/**
	 * Converts dp to pixels with rounding: density 1.5 and 15 dp give 22.5 + 0.5 = 23.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * Switches delete mode; checkboxes change once rows are bound again, while listeners read the
	 * new value on their next tap.
	 */
	public void setShowDelete(boolean isShowDelete) {
		this.isShowDelete = isShowDelete;
	}

	/**
	 * Returns the current delete-mode flag.
	 */
	public boolean getShowDelete() {
		return this.isShowDelete;
	}
}
