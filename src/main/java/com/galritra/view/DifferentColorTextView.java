/*
 * TextView that colors every occurrence of registered substrings. setSpecifiedTextsColor records
 * substring and color pairs in two parallel lists. Each later setText scans the new text for each
 * substring and stacks ForegroundColorSpans on one SpannableStringBuilder. With nothing
 * registered, the plain text is shown instead, and a registration only takes effect on the next
 * setText.
 */
package com.galritra.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class DifferentColorTextView extends TextView {

	private List<String> specifiedTexts;// 需要改变不同颜色的文本
	private List<Integer> colors;// 不同的颜色
	private SpannableStringBuilder styledText;// 修改文本颜色的字符串

	public DifferentColorTextView(Context context) {
		this(context, null);
	}

	public DifferentColorTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DifferentColorTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设定需要改变颜色的文本和颜色,
	 * 
	 * @param specifiedText
	 *            需要改变颜色的文本
	 * @param color
	 *            颜色值
	 */
	public void setSpecifiedTextsColor(String specifiedText, int color) {
		// Null or empty strings are ignored, so every registered substring has a length of at
		// least one.
		if (!TextUtils.isEmpty(specifiedText)) {
			if (null == specifiedTexts) {
				specifiedTexts = new ArrayList<String>();
				colors = new ArrayList<Integer>();
			}
			specifiedTexts.add(specifiedText);
			colors.add(color);
		}
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// build the styled text from the new text, not from an earlier one
		styledText = null;
		// This is also reached while the superclass constructor sets its first text, before any
		// substring can be registered, so the null check is needed.
		if (specifiedTexts != null) {
			for (int i = 0; i < specifiedTexts.size(); i++) {
				setDifferentColor(text.toString(), specifiedTexts.get(i),
						colors.get(i));
			}
		}

		if (styledText != null) {
			super.setText(styledText, type);
		} else {
			super.setText(text, type);
		}

	}

	/**
	 * Finds non-overlapping matches by searching the text left after each hit and turning each hit
	 * back into a full-text index. For text abab and substring ab, the hits at 0 and 2 give spans
	 * [0,2) and [2,4). The builder is created on the first call even when nothing matches, so
	 * later substrings add their spans to the same builder.
	 */
	private void setDifferentColor(String text, String specifiedText, int color) {
		String remaining = text;
		List<Integer> sTextsStartList = new ArrayList<Integer>();
		int sTextLength = specifiedText.length();
		int lengthFront = 0;// 记录被找出后前面的字段的长度

		int start = -1;
		do {
			start = remaining.indexOf(specifiedText);
			if (start != -1) {
				start += lengthFront;
				sTextsStartList.add(start);// 记录specifiedTextsColor在text中出现的起始位置
				lengthFront = start + sTextLength;
				remaining = text.substring(lengthFront);
			}
		} while (start != -1);

		if (styledText == null) {
			styledText = new SpannableStringBuilder(text);
		}

		for (Integer i : sTextsStartList) {
			styledText.setSpan(new ForegroundColorSpan(color), i, i
					+ sTextLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
