/*
 * Shows a bottom-anchored confirmation dialog for forwarding one message, either to a list of
 * contacts or to a room, with a preview of that message. Each public show overload stores the
 * message and target, sets isRoom and writes a "forward to" title from the target names. It then
 * calls showMsgContent, which picks the preview view by message type and displays the dialog. The
 * confirm button reads the stored state at tap time: in contact mode it forwards once per login
 * uid, in room mode once to the room name, and then it finishes the hosting activity. Cancel only
 * closes the dialog.
 */
package com.galritra.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.action.SendMsgHelper;
import com.galritra.adapter.EmojiUtil;
import com.galritra.entity.Login;
import com.galritra.entity.MessageInfo;
import com.galritra.entity.Room;
import com.galritra.entity.VoteEntity;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.util.JSONHelper;
import com.galritra.util.StringHelper;

import java.util.List;

import org.json.JSONException;

/**
 * 转发提示框
 */

public class ForWardDialog {

	/**
	 * An Activity rather than a plain Context, because confirm finishes it after forwarding.
	 */
	private Activity context;
	private LinearLayout layout;
	private Button leftButton;
	private Button rightButton;
	private TextView textView;
	private ImageView imageView;
	private View voteView;
	private TextView voteText;
	private Dialog dlg;
	private MessageInfo info;
	private Room room;
	private String title = "";
	private TextView titleView;
	private List<Login> logins;
	/**
	 * 0 selects contact mode and 1 selects room mode; it is set by whichever show overload runs
	 * and read when confirm is tapped.
	 */
	private int isRoom = 0;
	private SendMsgHelper sendMsgHelper;

	public ForWardDialog(Activity context) {
		this.context = context;
		sendMsgHelper = new SendMsgHelper(context);
		showChangeRoomDialog();
	}

	private void showChangeRoomDialog() {
		dlg = new Dialog(context, R.style.MMThem_DataSheet);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = (LinearLayout) inflater.inflate(R.layout.forward_dialog, null);
		if (layout != null) {

			layout.setMinimumWidth(10000); // 设置对话框的宽度为这个数就行
			titleView = (TextView) layout.findViewById(R.id.forward_dialog_title);
			leftButton = (Button) layout.findViewById(R.id.forward_dialog_btn_left);
			rightButton = (Button) layout
					.findViewById(R.id.forward_dialog_btn_right);
			textView = (TextView) layout.findViewById(R.id.forward_dialog_text);
			imageView = (ImageView) layout.findViewById(R.id.forward_dialog_img);
			voteView = layout.findViewById(R.id.forward_dialog_vote);
			voteText = (TextView) voteView.findViewById(R.id.chat_talk_vote_name);

			voteView.setVisibility(View.GONE);
			// Still empty during construction, so the title view starts blank until a show
			// overload fills it.
			if (StringHelper.isNullOrEmpty(title)) {
				titleView.setText("");
			} else {
				titleView.setText(title);
			}

			leftButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
			rightButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the fields set by the most recent show call.
					if (isRoom == 0) {
						for (Login item : logins) {
							// One forward per contact, e.g. three logins send the message three
							// times.
							sendMsgHelper.forwardMsg(info, item.uid, isRoom);
						}
					} else {
						sendMsgHelper.forwardMsg(info, room.roomName, isRoom);
					}
					// Finishes the hosting activity after sending, then closes the dialog.
					context.finish();
					dlg.dismiss();
				}
			});
		}
	}

	public void show(MessageInfo info, List<Login> logins) {
		// A null message or list closes the dialog instead of showing it.
		if (info == null || logins == null) {
			dlg.dismiss();
			return;
		}
		this.info = info;
		this.logins = logins;
		// Resets to contact mode in case the same dialog was last shown for a room.
		isRoom = 0;
		String names = "";
		for (Login item : logins) {
			names += (item.getShowName() + ",");
		}
		if (!StringHelper.isNullOrEmpty(names)) {
			// Drops the trailing comma, e.g. names "A" and "B" build "A,B," and become "A,B". An
			// empty list leaves names empty.
			names = names.substring(0, names.length() - 1);
		}
		// The joined names fill the placeholder of the forward_msg_to string.
		titleView.setText(String.format(context.getString(R.string.forward_msg_to),
				names));
		showMsgContent();
	}

	/**
	 * Room mode. A null message or room only dismisses the dialog and shows nothing.
	 */
	public void show(MessageInfo info, Room room, List<Login> logins) {
		if (info == null || room == null) {
			dlg.dismiss();
			return;
		}
		this.info = info;
		this.room = room;
		isRoom = 1;

		String names = "";
		// A room's changeName takes priority over its member names.
		if (!TextUtils.isEmpty(room.changeName)) {
			names = room.changeName;
		} else {
			if (logins != null && logins.size() != 0) {
				// at most the first four member names
				int num = 4;
				// For example, six logins keep num at 4, while two logins set it to 2.
				if (logins.size() < 4) {
					num = logins.size();
				}
				for (int i = 0; i < num; i++) {
					names += (logins.get(i).getShowName() + ",");
				}
				if (!StringHelper.isNullOrEmpty(names)) {
					names = names.substring(0, names.length() - 1);
				}
			}
		}
		titleView.setText(String.format(context.getString(R.string.forward_msg_to),
				names));
		showMsgContent();
	}

	private void showMsgContent() {
		// All previews are hidden first, so only the branch for the current type shows. Types
		// without a case show no preview.
		textView.setVisibility(View.GONE);
		imageView.setVisibility(View.GONE);
		voteView.setVisibility(View.GONE);
		// info.type selects the preview; types 5 and 9 both show the product label.
		switch (info.type) {
		case 1:
			imageView.setVisibility(View.VISIBLE);
			ImageLoader imageLoader = ImageLoader.getInstance();
			// The message content is used as the image address given to ImageLoader.
			imageLoader.displayImage(info.getContent(), imageView,
					ImageOptionsBuilder.getInstance().getNomalOptions());

			break;
		case 2:
			textView.setVisibility(View.VISIBLE);
			textView.setText("[" + context.getString(R.string.voice) + "]");
			break;
		case 3:
			String msg_text = info.getContent();
			// Content that starts with this prefix is shown as the localized change_room_name_to
			// text followed by the rest, e.g. the prefix plus "Team" becomes that text plus
			// "Team".
			if (msg_text.startsWith("System_massages_change_room_name")) {
				msg_text = context.getString(R.string.change_room_name_to)
						+ msg_text.replace("System_massages_change_room_name", "");
			}
			textView.setVisibility(View.VISIBLE);
			// The pattern given to EmojiUtil matches "emoji_" followed by up to three digits.
			textView.setText(EmojiUtil.getExpressionString(context, msg_text,
					"emoji_[\\d]{0,3}"));
			break;
		case 4:
			textView.setVisibility(View.VISIBLE);
			textView.setText("[" + context.getString(R.string.location) + "]");
			break;
		case 5:
			textView.setVisibility(View.VISIBLE);
			textView.setText("[" + context.getString(R.string.product) + "]");
			break;
		case 6:
			textView.setVisibility(View.VISIBLE);
			textView.setText("[" + context.getString(R.string.file) + "]");
			break;

		case 9:
			textView.setVisibility(View.VISIBLE);
			textView.setText("[" + context.getString(R.string.product) + "]");
			break;
		case 10:// 自定义订单模式
			textView.setVisibility(View.VISIBLE);
			textView.setText("[" + context.getString(R.string.order) + "]");
			break;
		case 12:
			textView.setVisibility(View.VISIBLE);
			textView.setText("[" + context.getString(R.string.card) + "]");
			break;
		case 13:
			voteView.setVisibility(View.VISIBLE);
			// If the content fails to parse, the vote view still shows, with whatever text it held
			// before.
			try {
				VoteEntity entity = JSONHelper.parseObject(info.getContent(),
						VoteEntity.class);
				voteText.setText(entity.getVotetheme());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 101:
			textView.setVisibility(View.VISIBLE);
			textView.setText("["
					+ context.getString(R.string.label_video_call) + "]");
			break;
		case 201:
			textView.setVisibility(View.VISIBLE);
			textView.setText("["
					+ context.getString(R.string.time_zome_notice_1) + "]");
			break;
		}
		// Every path, including types with no case, ends by displaying the dialog.
		show();
	}

	private void show() {
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		final int cMakeBottom = -1000;
		lp.y = cMakeBottom;
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		// Tapping outside or pressing back closes the dialog without forwarding.
		dlg.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog
		dlg.setCancelable(true);
		dlg.setContentView(layout);
		dlg.show();
	}

}
