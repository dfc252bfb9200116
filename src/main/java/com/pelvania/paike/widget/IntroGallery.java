/*
 * Makes a Gallery that, by default, moves one item per fling by turning the fling into a single
 * left or right D-pad key press. Setting the static isFling flag, which every instance shares,
 * brings back normal momentum flinging.
 */
package com.pelvania.paike.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class IntroGallery extends Gallery {
	public static boolean isFling=false;

	public IntroGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 未开启isFling时，一次滑动只翻动一页
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		int kEvent;
		boolean f=true;
		// If either motion event is null, the default fling handling runs, whatever isFling is set
		// to.
		if (isScrollingLeft(e1, e2) == -1) {
			f= super.onFling(e1, e2, velocityX, velocityY);
		} else {
			if(isFling){
				f= super.onFling(e1, e2, velocityX, velocityY);
			}else{
				// A finger moving right (the end x is greater than the start x) becomes DPAD_LEFT,
				// which moves to the previous item. A finger moving left becomes DPAD_RIGHT, which
				// moves to the next item.
				if (isScrollingLeft(e1, e2) == 0) {
					kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
				} else {
					kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
				}
				onKeyDown(kEvent, null);
				f=false;
			}
		}
		return f;
	}

	private int isScrollingLeft(MotionEvent e1, MotionEvent e2) {// 手指滑动方向：-1无事件，0向右，1向左
		if (e1 == null || e2 == null)
			return -1;
		else if (e2.getX() > e1.getX()) {
			return 0;
		} else {
			return 1;
		}
	}
}
