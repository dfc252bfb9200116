/*
 * Pull-to-refresh wrapper around a plain ListView created in code.
 */
package com.pelvania.paike.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 下拉刷新的ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPull() {
		ListView lv = getRefreshableView();
		View first = lv.getChildAt(0);
		// A list with no rows counts as being at its top; otherwise the first row must be position
		// 0 with its top edge not scrolled above the list.
		return first == null || lv.getFirstVisiblePosition() == 0 && first.getTop() >= 0;
	}
}
