/*
 * A TextView that, each time text is set, replaces every [image_...] token with the drawable of
 * the same name from the app's resources.
 */
package com.pelvania.paike.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 评论文本：[image_N] 显示为表情图片 image_N
 */
public class EmoticonsTextView extends TextView {

	/**
	 * \w matches letters, digits and underscore, so [image_12] and [image_smile] both match, and
	 * the name inside the brackets is looked up as the resource name.
	 */
	private static final Pattern EMOTICON = Pattern.compile("\\[(image_\\w+)\\]");

	public EmoticonsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (text != null) {
			SpannableStringBuilder sb = new SpannableStringBuilder(text);
			Matcher m = EMOTICON.matcher(text);
			// Icons are scaled to a square the size of the current text, so they sit in the line
			// like a character.
			int size = (int) getTextSize();
			while (m.find()) {
				int id = getResources().getIdentifier(m.group(1), "drawable", getContext().getPackageName());
				// getIdentifier returns 0 when no drawable has that name, and such tokens stay as
				// plain text.
				if (id != 0) {
					Drawable d = getResources().getDrawable(id);
					d.setBounds(0, 0, size, size);
					// The span covers the whole token, e.g. in "hi [image_3]" characters 3 to 12,
					// so the brackets are drawn as the image.
					sb.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			text = sb;
		}
		// Null text is passed on unchanged.
		super.setText(text, type);
	}
}
