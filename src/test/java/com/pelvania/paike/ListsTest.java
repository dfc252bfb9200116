package com.pelvania.paike;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvania.paike.activity.DetailActivity;
import com.pelvania.paike.activity.MainActivity;
import com.pelvania.paike.activity.SearchActivity;
import com.pelvania.paike.start.AppHost;
import com.pelvania.paike.start.AppStart;
import com.pelvania.paike.widget.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.State;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ListsTest extends AppTestCase {

	/** The main screen, once the square tab shows its first rows. */
	static MainActivity openSquare() {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(runUntil(() -> AppStart.squerList(main) != null && AppStart.squerList(main).getChildCount() > 0));
		return main;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void drag(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 20, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, 20 + dy * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 50, 20 + dy, 0));
	}

	@Test
	public void pullingTheSquareDownReloadsPageOneInPlaceOfItsRows() {
		final MainActivity main = openSquare();
		final ListView list = AppStart.squerList(main);
		View pull = (View) list.getParent();
		final TextView label = (TextView) pull.findViewById(R.id.pull_to_refresh_text);
		synchronized (server.state()) {
			server.state().videos.get("v103").plays = 100000;
		}
		drag(pull, 400);
		assertEquals(main.getString(R.string.pull_to_refresh_refreshing_label), label.getText().toString());
		assertTrue(runUntil(() -> text(list.getAdapter().getView(0, null, list), R.id.list_item_title1).equals("手工做一把竹椅")));
		assertEquals(10, list.getAdapter().getCount());
		assertEquals(main.getString(R.string.pull_to_refresh_pull_label), label.getText().toString());
		// without a network the header closes at once
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		drag(pull, 400);
		assertEquals(main.getString(R.string.no_wifi), ShadowToast.getTextOfLatestToast());
		assertEquals(main.getString(R.string.pull_to_refresh_pull_label), label.getText().toString());
	}

	@Test
	public void reachingTheEndOfTheSearchResultsLoadsTheNextPageWhilePagesRemain() {
		synchronized (server.state()) {
			for (int i = 0; i < 25; i++) {
				State.Video v = new State.Video();
				v.uuid = "p" + i;
				v.owner = "1001";
				v.category = "96";
				v.status = "approved";
				v.title = "分页 " + i;
				v.description = v.tags = "";
				server.state().videos.put(v.uuid, v);
			}
		}
		final SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		EditText keyword = (EditText) search.findViewById(R.id.text_search);
		keyword.setText("分页");
		shadowOf(search).setCurrentFocus(keyword);
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final ListView list = ((PullToRefreshListView) search.findViewById(R.id.squer_list)).getRefreshableView();
		assertTrue(runUntil(() -> list.getAdapter().getCount() == 20 && !ShadowDialog.getLatestDialog().isShowing()));
		list.setSelection(19);
		assertTrue(runUntil(() -> list.getAdapter().getCount() == 25 && !ShadowDialog.getLatestDialog().isShowing()));
		// the last page is shown: reaching the end again loads nothing
		list.setSelection(24);
		shadowOf(getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.GONE, search.findViewById(R.id.no_data).getVisibility());
	}

	@Test
	public void theCategoryPopupListsACategoryAndAllTheRankedListAgain() {
		final MainActivity main = openSquare();
		final ListView list = AppStart.squerList(main);
		Activity square = main.getLocalActivityManager().getCurrentActivity();
		square.findViewById(R.id.category).performClick();
		shadowOf(getMainLooper()).idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals(Arrays.asList(main.getString(R.string.Originality), main.getString(R.string.entertainment),
				main.getString(R.string.doclist), main.getString(R.string.news), main.getString(R.string.sport),
				main.getString(R.string.cartons), main.getString(R.string.all)), AppHost.texts(popup.getContentView()));
		GridView grid = (GridView) popup.getContentView().findViewById(R.id.grid_category);
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		assertFalse(popup.isShowing());
		// the news category, newest first
		assertTrue(runUntil(() -> list.getAdapter().getCount() == 2 && text(list.getAdapter().getView(0, null, list),
				R.id.list_item_title2).equals("暴雨过后道路积水")));
		square.findViewById(R.id.category).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_category_all).performClick();
		assertTrue(runUntil(() -> list.getAdapter().getCount() == 10 && text(list.getAdapter().getView(0, null, list),
				R.id.list_item_title1).equals("公园里的广场舞")));
	}

	@Test
	public void commentRowsShowEmoticonsForImageTags() {
		MainActivity main = openSquare();
		ListView list = AppStart.squerList(main);
		list.getChildAt(0).findViewById(R.id.list_item_layout1).performClick();
		Activity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		final ListView comments = (ListView) detail.findViewById(R.id.list_comment);
		assertTrue(runUntil(() -> comments.getAdapter() != null));
		String[] texts = { "音乐是什么歌？", "我妈也在里面[image_1][image_1]", "阿姨们跳得真好[image_3]" };
		int[] emoticons = { 0, 2, 1 };
		for (int i = 0; i < 3; i++) {
			Spanned text = (Spanned) ((TextView) comments.getAdapter().getView(i, null, comments)
					.findViewById(R.id.publish_content)).getText();
			assertEquals(texts[i], text.toString());
			ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
			assertEquals(emoticons[i], spans.length);
			for (ImageSpan span : spans) {
				assertEquals(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString(),
						"[" + detail.getResources().getResourceEntryName(shadowOf(span.getDrawable()).getCreatedFromResId()) + "]");
			}
		}
	}
}
