/*
 * Builds a chat input dialog anchored to the bottom of the screen, with a text box, a send button
 * and a paged emoji panel. Passing an outside EditText picks the mode: without one, the dialog's
 * own input row is used and the send button follows whether that text is empty. With one, the
 * input row is hidden, the emoji panel shows at once and every emoji page writes into the outside
 * field. Construction does all setup through initDialog, and show, dismiss, setHint and the send
 * listener then act on that prepared state.
 */
package com.galritra.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galritra.R;
import com.galritra.activity.SwipeBackActivity;
import com.galritra.activity.baseactivity.GalritraBaseActivity;
import com.galritra.adapter.EmojiDialogAdapter;
import com.galritra.fragment.EmojiFragment;
import com.galritra.ilistener.OnDispatchTouchEventListener;
import com.galritra.util.StringHelper;
import com.galritra.view.NoScrollViewPager;
import com.galritra.view.circlepagerselecter.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class InputMsgDialog {

	// 发送消息
	public interface OnSendClick {
		/**
		 * Receives the current text of the dialog's own field when send is tapped; this class
		 * neither closes the dialog nor clears the text afterwards.
		 */
		public void onClick(String msg);
	}

	private Dialog dlg;
	private Context context;

	private EditText editText;
	/**
	 * When set, emoji taps go into this field instead of editText, and the dialog's own input row
	 * stays hidden.
	 */
	private EditText outEditText;
	private Button emojBtn;
	private Button sendBtn;
	private View inputLayout;
	
	private LinearLayout emoji_layout;
	private NoScrollViewPager emoji_vierpager;
	private CirclePageIndicator emoji_indicator;
	
	private List<EmojiFragment> emojiFragments;
	
	/**
	 * Emojis per row; each page holds three rows (21 emojis), and the panel height is also derived
	 * from this value.
	 */
	private int emojiNumCount = 7;
	
	private OnSendClick onSendClick;

	public InputMsgDialog(Context context) {
		this.context = context;
		this.initDialog();
	}
	
	public InputMsgDialog(Context context,EditText outEditText) {
		this.context = context;
		this.outEditText = outEditText;
		this.initDialog();
	}

	private void initDialog() {
		if (outEditText == null) {
			dlg = new Dialog(context, R.style.MMThem_DataSheet);
		}else{
			dlg = new Dialog(context, R.style.MMThem_DataSheet_Not_Gray);
		}
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.input_msg_dialog, null);
		// Asks for more width than any screen has, so the layout spreads across the full width the
		// window allows.
		layout.setMinimumWidth(10000);
		initDialogViews(context, layout);

		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;

		final int cMakeBottom = -1000;
		lp.y = cMakeBottom;

		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);

		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);
		dlg.setContentView(layout);
	}

	public void show() {
		dlg.show();
	}

	/**
	 * 初始化对话框
	 */
	private void initDialogViews(final Context context, LinearLayout layout) {
		editText = (EditText) layout.findViewById(R.id.chat_box_dlg_edit);
		emojBtn = (Button) layout.findViewById(R.id.chat_box_btn_imo);
		sendBtn = (Button) layout.findViewById(R.id.chat_box_dlg_send);
		inputLayout = layout.findViewById(R.id.input_layout);
		emoji_layout = (LinearLayout) layout.findViewById(R.id.emoji_layout);
		emoji_vierpager = (NoScrollViewPager) layout.findViewById(R.id.emoji_vierpager);
		emoji_indicator = (CirclePageIndicator) layout.findViewById(R.id.emoji_indicator);
		editText.setHint("");
		// The text watcher is attached only when the dialog owns the input.
		if (outEditText != null) {
			inputLayout.setVisibility(View.GONE);
			emoji_layout.setVisibility(View.VISIBLE);
		}else{
			editText.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// After each edit, send is enabled only while the field holds text.
					if (StringHelper.isNullOrEmpty(editText.getText().toString())) {
						sendBtn.setEnabled(false);
					}else{
						sendBtn.setEnabled(true);
					}
				}
			});
		}
		setEmojilayoutParam(context, layout);
		// Opening the panel first hides the keyboard and waits 200 ms, so the panel appears after
		// the keyboard has had time to go away.
		emojBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (emoji_layout.getVisibility() == View.VISIBLE) {
					emoji_layout.setVisibility(View.GONE);
				}else{
					hideSoftInput();
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							emoji_layout.setVisibility(View.VISIBLE);
						}
					},200);
				}
			}
		});
		// Touching the text box closes an open emoji panel and, when hosted by a
		// GalritraBaseActivity, asks it to bring the keyboard back.
		editText.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (emoji_layout.getVisibility() == View.VISIBLE) {
					emoji_layout.setVisibility(View.GONE);
					if (context instanceof GalritraBaseActivity) {
						((GalritraBaseActivity)context).showSoftInput();
					}
				}
				// Returning false lets the EditText still handle the touch, so focus and cursor
				// placement work as usual.
				return false;
			}
		});
		sendBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onSendClick != null) {
					onSendClick.onClick(editText.getText().toString());
				}
			}
		});
	}

	private void setEmojilayoutParam(final Context context, LinearLayout layout) {
		// The pages must exist before the adapter is built from emojiFragments.
		setEmojiFragments(spliteEmojiList());
		
		emoji_vierpager.setAdapter(EmojiDialogAdapter.getAdapter(context, emojiFragments));
		emoji_indicator.setViewPager(emoji_vierpager);
		
		// Requires context to be a FragmentActivity, since the next line casts it to one.
		DisplayMetrics dm = new DisplayMetrics();
		((FragmentActivity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		float density = context.getResources().getDisplayMetrics().density;
		
		// Panel height is four sevenths of the screen width; for example, a 1080 px width gives
		// 4320 / 7 = 617 px after integer division.
		int height = (screenWidth * 4) / (emojiNumCount) ;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height);
		emoji_layout.setLayoutParams(params);
		
		// While a finger is down on the pager, swipe-back on a SwipeBackActivity host is switched
		// off, so page swipes are not taken as a back gesture; lifting the finger switches it on
		// again.
		emoji_vierpager.setOnDispatchTouchEventListener(new OnDispatchTouchEventListener() {

			@Override
			public void dispatchTouchEvent(MotionEvent ev) {
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (context instanceof SwipeBackActivity) {
						((SwipeBackActivity) context).setLayoutIsNoScroll(true);
					}
					break;
				case MotionEvent.ACTION_UP:
					if (context instanceof SwipeBackActivity) {
						((SwipeBackActivity) context).setLayoutIsNoScroll(false);
					}
					break;

				default:
					break;
				}
			}
		});
		
	}

	/**
	 * Creates one EmojiFragment per page, in key order, each writing into the outside field if
	 * given and otherwise into the dialog's own field.
	 */
	private void setEmojiFragments(SparseArray<List<String>> emojilists) {
		emojiFragments = new ArrayList<EmojiFragment>();
		for (int i = 0; i < emojilists.size(); i++) {
			int key = emojilists.keyAt(i);
			// The keys run from 0 to n-1, as spliteEmojiList puts them, so key and index i name
			// the same entry here.
			List<String> list = emojilists.valueAt(key);
			EmojiFragment emojiFragment = new EmojiFragment();
			if (outEditText != null) {
				emojiFragment.setmEditText(outEditText);
			}else{
				emojiFragment.setmEditText(editText);
			}
			emojiFragment.setList(list);
			emojiFragments.add(emojiFragment);
		}
	}

	/**
	 * Cuts the names into pages of 3 * emojiNumCount as subList views of one list. The 105 names
	 * give 105 / 21 = 5 full pages keyed 0 to 4; any remainder would go on one more page keyed
	 * count.
	 */
	private SparseArray<List<String>> spliteEmojiList() {
		SparseArray<List<String>> emojilists = new SparseArray<List<String>>();
		List<String> emojilistTotal = getEmojiList();
		int count = emojilistTotal.size() / (emojiNumCount * 3);
		int i = 0;
		for (; i < count; i++) {
			List<String> emojilist = emojilistTotal.subList(i * 3 * emojiNumCount, (i + 1) * 3 * emojiNumCount);
			emojilists.put(i, emojilist);
		}
		
		if (getEmojiList().size() % (emojiNumCount * 3) != 0) {
			emojilists.put(i, emojilistTotal.subList(i * 3 * emojiNumCount, emojilistTotal.size()));
		}
		return emojilists;
	}
	
	private List<String> getEmojiList() {
		List<String> emojiList = new ArrayList<String>();
		String baseName = "emoji_";
		// Names are built in panel order: 85 to 116 first (32 names), then 1 to 73 (73 names), for
		// 105 in total.
		for (int i = 85; i <= 116; i++) {
			emojiList.add(baseName + i);
		}
		for (int i = 1; i <= 73; i++) {
			emojiList.add(baseName + i);
		}
		return emojiList;
	}

	public void setOnSendClickListener(OnSendClick onSendClick) {
		this.onSendClick = onSendClick;
	}

	/**
	 * 设置提示
	 */
	public void setHint(String text) {
		// Only affects the dialog's own field, even in outside-field mode.
		editText.setHint(text);
	}

	/**
	 * 关闭
	 */
	public void dismiss() {
		dlg.dismiss();
	}
	
	/**
	 * 隐藏软键盘
	 */
	public void hideSoftInput() {
		InputMethodManager inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null) {
			// The keyboard is hidden through editText's window token rather than through whichever
			// view currently has focus.
			View currentFocusView=editText;
			if (currentFocusView != null) {
				inputMethodManager.hideSoftInputFromWindow(
						currentFocusView.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
}
