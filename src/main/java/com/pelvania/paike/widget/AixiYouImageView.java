/*
 * An ImageView subclass with only the constructor used for XML inflation, so the class itself
 * serves as a distinct view type.
 */
package com.pelvania.paike.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 图片缓存加载的目标控件
 */
public class AixiYouImageView extends ImageView {

	public AixiYouImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
