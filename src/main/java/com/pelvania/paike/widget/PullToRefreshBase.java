/*
 * A vertical LinearLayout that stacks a header (arrow, spinner, label) above a wrapped child view,
 * and lets the user pull the child down from its top to ask for a refresh. The header is hidden by
 * a negative top padding equal to its height, and dragging shrinks that padding to slide it into
 * view. Touch handling moves through three states: PULL, RELEASE and REFRESHING. Subclasses supply
 * the child and say when it is scrolled to its top, and the owner calls onRefreshComplete when its
 * reload is done.
 */
package com.pelvania.paike.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvania.paike.R;

/**
 * 下拉刷新：列表在顶部时下拉显示头部，拉过头部高度松手即刷新，直到onRefreshComplete
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int PULL = 0, RELEASE = 1, REFRESHING = 2;

	private final T refreshableView;
	private final ImageView image;
	private final ProgressBar progress;
	private final TextView text;
	private final int headerHeight;
	private final int touchSlop;
	/**
	 * Starts at -1, which matches no state, so the constructor's first setState always sets the
	 * icon, the spinner and the label.
	 */
	private int state = -1;
	private float startY;
	private boolean pulling;
	private OnRefreshListener listener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		View header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		image = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
		progress = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);
		text = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		image.setImageResource(R.drawable.pulltorefresh_down_arrow);
		addView(header);
		// measure(0, 0) passes an UNSPECIFIED spec in both directions, which gives the header's
		// natural height before any layout pass.
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();
		refreshableView = createRefreshableView(context);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setState(PULL, -headerHeight);
	}

	/** 创建被包裹的可刷新控件 */
	protected abstract T createRefreshableView(Context context);

	/** 内容是否已在顶部 */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** 结束刷新，收起头部；任何时候都可调用 */
	public void onRefreshComplete() {
		pulling = false;
		setState(PULL, -headerHeight);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			startY = e.getY();
			pulling = false;
		} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			pull(e);
		}
		// Once a move becomes a pull, returning true takes the rest of the gesture away from the
		// child.
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = e.getY();
			// Returning true asks for the following move and up events; this is refused while
			// refreshing or when the child is not at its top.
			return state != REFRESHING && isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			pull(e);
			return pulling;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!pulling) {
				return false;
			}
			pulling = false;
			// Only a real release past the header height starts a refresh; a cancelled gesture
			// always snaps back.
			if (e.getAction() == MotionEvent.ACTION_UP && distance(e) >= headerHeight) {
				// A top padding of 0 keeps the whole header visible during the refresh.
				setState(REFRESHING, 0);
				if (listener != null) {
					listener.onRefresh();
				}
			} else {
				setState(PULL, -headerHeight);
			}
			return true;
		}
		return false;
	}

	/** 下拉距离（阻尼一半） */
	private int distance(MotionEvent e) {
		// Finger travel is halved, so 300 px down counts as 150.
		return (int) (e.getY() - startY) / 2;
	}

	private void pull(MotionEvent e) {
		if (state == REFRESHING) {
			return;
		}
		// The touch slop stops small jitters and taps from starting a pull.
		if (!pulling && e.getY() - startY > touchSlop && isReadyForPull()) {
			pulling = true;
		}
		if (pulling) {
			int d = Math.max(0, distance(e));
			// With a 100 px header, 300 px of travel gives d = 150, state RELEASE and top padding
			// 50; 120 px gives d = 60, state PULL and padding -40.
			setState(d >= headerHeight ? RELEASE : PULL, d - headerHeight);
		}
	}

	private void setState(int newState, int headerTop) {
		// Padding changes on every call so the header follows the finger even while the state
		// stays the same; only the label and icons wait for a state change.
		setPadding(getPaddingLeft(), headerTop, getPaddingRight(), getPaddingBottom());
		if (newState == state) {
			return;
		}
		state = newState;
		image.setVisibility(newState == REFRESHING ? View.INVISIBLE : View.VISIBLE);
		progress.setVisibility(newState == REFRESHING ? View.VISIBLE : View.GONE);
		text.setText(newState == PULL ? R.string.pull_to_refresh_pull_label
				: newState == RELEASE ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_refreshing_label);
	}
}
