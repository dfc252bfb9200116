/*
 * Layout helpers for views.
 */
package com.pelvania.paike.util;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 界面工具
 */
public class Utility {

	/** 把不滚动的 ListView 的高度设为所有行的高度加分隔线 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int width = listView.getWidth() - listView.getPaddingLeft() - listView.getPaddingRight();
		// Before the first layout the width is 0, so rows are then measured with no width limit.
		int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY) : MeasureSpec.UNSPECIFIED;
		int count = adapter.getCount();
		int height = 0;
		for (int i = 0; i < count; i++) {
			// Each row is built fresh from the adapter with no recycled view, so this costs one
			// getView call per row.
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, MeasureSpec.UNSPECIFIED);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers fall only between rows: 3 rows of 50 px with a 2 px divider give 150 + 4 = 154
		// px, and an empty adapter gives 0.
		params.height = height + (count > 0 ? listView.getDividerHeight() * (count - 1) : 0);
		listView.setLayoutParams(params);
	}
}
