/*
 * Builds a pager of emoji grids, one GridView per EmojiFragment, each backed by an EmojiAdapter
 * over that fragment's list. Tapping an emoji turns its bitmap into an ImageSpan over the text
 * "[name]". The span goes to ChatMainActivity when that is the context, and is also inserted at
 * the cursor of the fragment's bound EditText when enough room remains under its max length.
 * Instances come only from getAdapter, since the constructor is private.
 */
package com.galritra.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.galritra.R;
import com.galritra.activity.chat.ChatMainActivity;
import com.galritra.fragment.EmojiFragment;

import java.util.ArrayList;
import java.util.List;

public class EmojiDialogAdapter extends ViewPagerAdapterV4
{
	/**
	 * Not set by getAdapter; each getAdapter call builds and returns a new adapter.
	 */
	private static EmojiDialogAdapter adapter;

	private EmojiDialogAdapter(List<View> views)
	{
		super(views);
	}

	public static EmojiDialogAdapter getAdapter(final Context context, final List<EmojiFragment> fragments)
	{
		List<View> views = new ArrayList<View>();

		for (final EmojiFragment emojiFragment : fragments)
		{
			// Each page inflates its own grid, and its listener captures that page's fragment, so
			// a tap resolves the name from the right list.
			GridView view = (GridView) LayoutInflater.from(context).inflate(R.layout.emoji_grid, null);
			view.setAdapter(new EmojiAdapter(context, emojiFragment.getList()));
			view.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// Taps on cells that are not ImageViews, or whose drawable is not a bitmap, do
					// nothing.
					if(view instanceof ImageView)
					{
						Drawable drawable = ((ImageView) view).getDrawable();
						if(drawable instanceof BitmapDrawable)
						{
							Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
							// The fragment's list must hold Strings at the tapped position, or the
							// implicit cast throws.
							String name = emojiFragment.getList().get(position);
							// Wraps the cell's bitmap in a new drawable so its bounds can be set
							// without changing the cell's own drawable.
							Drawable mDrawable = new BitmapDrawable(context.getResources(), bitmap);
							// The span is square, with both sides equal to the pl_emoji dimension,
							// and any non-positive value is clamped to 0.
							int height = context.getResources().getDimensionPixelSize(R.dimen.pl_emoji);
							int width = height;
							if (width <= 0) {
								width = 0;
							}
							if (height <= 0) {
								height = 0;

							}
							mDrawable.setBounds(0, 0, width, height);
							ImageSpan imageSpan = new ImageSpan(mDrawable);
							// The span covers the whole bracketed name, so the text still holds
							// the name as characters; for example, "smile" gives the 7-character
							// text "[smile]" drawn as one image.
							SpannableString spannableString = new SpannableString("[" + name + "]");
							spannableString.setSpan(imageSpan, 0, spannableString.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							
							// This hand-off happens before and regardless of the length check
							// below, so the activity can receive the emoji even when the EditText
							// rejects it.
							if(context instanceof ChatMainActivity)
							{
								((ChatMainActivity)context).setEmojiEdit(spannableString);
							}
							
							/*----- 限制没有剩余字数时输入Emoji -----*/
							final EditText mEditText = emojiFragment.getmEditText();//绑定输入框
							if(mEditText!=null)
							{
								Editable dEditable = mEditText.getEditableText();
								/*当前字数*/
								int length = mEditText.getText().length();
								int leaveLength = emojiFragment.getMaxLength(mEditText) - length;
								/* 如果剩余字数大于11才允许输入,得减去emoji的总字符和 */
								if(leaveLength>11)
								{
									 // Inserts at the selection start, pushing any text after the
									 // cursor to the right.
									 int start = mEditText.getSelectionStart();
									 dEditable.insert(start, spannableString);
								}
							}
						}
					}
				}

			});
			views.add(view);
		}
		return new EmojiDialogAdapter(views);
	}
}
