package com.galritra.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.galritra.R;
import com.galritra.activity.chat.ChatMainActivity;
import com.galritra.adapter.EmojiAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the emoji panel: a grid of emoji names. A tap puts "[name]" shown as the emoji
 * into the chat's input (ChatMainActivity.setEmojiEdit) and, when an input field is bound
 * (setmEditText), into that field while it has room left.
 */
public class EmojiFragment extends Fragment {

	/** An emoji takes up to this many characters ("[emoji_123]" and a margin). */
	private static final int EMOJI_ROOM = 11;

	private List<String> list = new ArrayList<String>();
	private EditText mEditText;

	public List<String> getList() {
		return list;
	}

	public void setList(List<String> list) {
		this.list = list != null ? list : new ArrayList<String>();
	}

	public EditText getmEditText() {
		return mEditText;
	}

	public void setmEditText(EditText editText) {
		this.mEditText = editText;
	}

	/** The length limit of the field (its LengthFilter), or Integer.MAX_VALUE without one. */
	public int getMaxLength(EditText editText) {
		int max = Integer.MAX_VALUE;
		if (editText != null && editText.getFilters() != null) {
			for (InputFilter filter : editText.getFilters()) {
				if (filter instanceof InputFilter.LengthFilter)
					max = Math.min(max, ((InputFilter.LengthFilter) filter).getMax());
			}
		}
		return max;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Context context = inflater.getContext();
		GridView grid = (GridView) inflater.inflate(R.layout.emoji_grid, container, false);
		grid.setAdapter(new EmojiAdapter(context, list));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!(view instanceof ImageView))
					return;
				Drawable drawable = ((ImageView) view).getDrawable();
				if (!(drawable instanceof BitmapDrawable))
					return;
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				String name = list.get(position);
				Drawable emoji = new BitmapDrawable(context.getResources(), bitmap);
				int size = Math.max(0, context.getResources().getDimensionPixelSize(R.dimen.pl_emoji));
				emoji.setBounds(0, 0, size, size);
				SpannableString text = new SpannableString("[" + name + "]");
				text.setSpan(new ImageSpan(emoji), 0, text.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (getActivity() instanceof ChatMainActivity) {
					((ChatMainActivity) getActivity()).setEmojiEdit(text);
				}
				if (mEditText != null
						&& getMaxLength(mEditText) - mEditText.getText().length() > EMOJI_ROOM) {
					Editable editable = mEditText.getEditableText();
					editable.insert(Math.max(0, mEditText.getSelectionStart()), text);
				}
			}
		});
		return grid;
	}
}
