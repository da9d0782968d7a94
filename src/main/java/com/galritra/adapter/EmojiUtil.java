package com.galritra.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.galritra.R;
import com.galritra.activity.cominfo.CompInfoActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the markup of chat and trend texts into spans: "[emoji_12]" shows the emoji drawable of
 * that name (when the app has it), and "[user.Name,42]" shows "Name" as a link to that user's
 * page.
 */
public class EmojiUtil {
	/** "[user.name,id]": group 1 is the name, group 2 the user id. */
	private static final Pattern USER_PATTERN = Pattern.compile("\\[user\\.([^\\[\\]]*),([^,\\[\\]]*)\\]");
	/** The emoji names of the emoji panel. */
	private static final String EMOJI_REX = "emoji_[\\d]{0,3}";

	private EmojiUtil() {
	}

	/** Emoji and user markup of text as spans. */
	public static SpannableString getExpressionString(Context context, String text) {
		if (text == null) {
			return new SpannableString("");
		}
		// The user markup is replaced by the bare name first; the links are set on the new text.
		StringBuilder plain = new StringBuilder();
		List<int[]> ranges = new ArrayList<int[]>();
		List<String> ids = new ArrayList<String>();
		Matcher matcher = USER_PATTERN.matcher(text);
		int end = 0;
		while (matcher.find()) {
			plain.append(text, end, matcher.start());
			int start = plain.length();
			plain.append(matcher.group(1));
			ranges.add(new int[] { start, plain.length() });
			ids.add(matcher.group(2));
			end = matcher.end();
		}
		plain.append(text.substring(end));
		SpannableString spannable = new SpannableString(plain.toString());
		for (int i = 0; i < ranges.size(); i++) {
			spannable.setSpan(new UserSpan(ids.get(i)), ranges.get(i)[0], ranges.get(i)[1],
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		addEmojiSpans(context, spannable, EMOJI_REX);
		return spannable;
	}

	/** The names matching regex (with their brackets, if any) shown as their emoji drawables. */
	public static SpannableString getExpressionString(Context context, String text, String regex) {
		SpannableString spannable = new SpannableString(text == null ? "" : text);
		addEmojiSpans(context, spannable, regex);
		return spannable;
	}

	private static void addEmojiSpans(Context context, SpannableString spannable, String regex) {
		Matcher matcher = Pattern.compile("\\[?(" + regex + ")\\]?").matcher(spannable);
		int size = context.getResources().getDimensionPixelSize(R.dimen.pl_emoji);
		while (matcher.find()) {
			String name = matcher.group(1);
			if (name.length() == 0) {
				continue;
			}
			int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
			if (resId == 0) {
				// No art for this name: the text stays as it is.
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(resId);
			drawable.setBounds(0, 0, size, size);
			spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/** A user's name; a tap opens the user's page. */
	private static class UserSpan extends ClickableSpan {
		private final String userId;

		UserSpan(String userId) {
			this.userId = userId;
		}

		@Override
		public void onClick(View widget) {
			Context context = widget.getContext();
			Intent intent = new Intent(context, CompInfoActivity.class);
			intent.putExtra("userid", userId);
			if (!(context instanceof android.app.Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
		}
	}
}
