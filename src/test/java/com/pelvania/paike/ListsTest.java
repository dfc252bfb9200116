/*
 * Tests the square's pull-to-refresh, the paging of search results, the category popup and the
 * emoticons in comment rows, against the stub server's seeded videos. A next page is started
 * either by calling the list's own scroll listener, read by reflection, or by setSelection.
 * Pull-to-refresh is driven by drag on the list's parent. Results are read from adapter counts,
 * row titles and the header's label.
 */
package com.pelvania.paike;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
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
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ListsTest extends AppTestCase {

	@Test
	public void pullingTheSquareDownReloadsPageOneInPlaceOfItsRows() {
		final MainActivity main = square();
		final ListView list = AppStart.squerList(main);
		// The pull-to-refresh view is the list's parent, and drags go to it.
		View pull = (View) list.getParent();
		final TextView label = (TextView) pull.findViewById(R.id.pull_to_refresh_text);
		synchronized (server.state()) {
			// With the most plays, v103 moves to row 0 after a reload, so that row's title shows
			// when the reload has landed.
			server.state().videos.get("v103").plays = 100000;
		}
		drag(pull, 400);
		// The label changes as soon as the drag ends, before any reply.
		assertEquals(str(R.string.pull_to_refresh_refreshing_label), label.getText().toString());
		assertTrue(runUntil(() -> text(list.getAdapter().getView(0, null, list), R.id.list_item_title1).equals("手工做一把竹椅")));
		// Still 10 rows: the reload replaced page 1 rather than adding to it.
		assertEquals(10, list.getAdapter().getCount());
		assertEquals(str(R.string.pull_to_refresh_pull_label), label.getText().toString());
		// without a network the header closes at once
		network(-1);
		drag(pull, 400);
		assertEquals(str(R.string.no_wifi), toast());
		assertEquals(str(R.string.pull_to_refresh_pull_label), label.getText().toString());
		// pulled while the next page still loads: page 1 takes the rows' place and the header closes
		network(ConnectivityManager.TYPE_MOBILE);
		// First visible 6 plus 4 visible equals the total of 10, so the end is reached and the
		// next page starts loading before the pull.
		scroll(list).onScroll(list, 6, 4, 10);
		drag(pull, 400);
		assertTrue(runUntil(() -> str(R.string.pull_to_refresh_pull_label).equals(label.getText().toString())));
		assertEquals(10, list.getAdapter().getCount());
	}

	/**
	 * Reads AbsListView's private listener field, so tests can call onScroll without real
	 * scrolling.
	 */
	private static AbsListView.OnScrollListener scroll(ListView list) {
		return ReflectionHelpers.getField(list, "mOnScrollListener");
	}

	@Test
	public void reachingTheEndOfTheSearchResultsLoadsTheNextPageWhilePagesRemain() {
		// 25 matching videos: 20 on the first page and 5 on the next.
		addVideos(25, "分页 ");
		final SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		EditText keyword = (EditText) search.findViewById(R.id.text_search);
		keyword.setText("分页");
		// The editor action starts the search only with the field focused and IME_ACTION_SEARCH.
		shadowOf(search).setCurrentFocus(keyword);
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final ListView list = ((PullToRefreshListView) search.findViewById(R.id.squer_list)).getRefreshableView();
		// Also waits for the loading dialog to close, so the page is fully handled.
		assertTrue(runUntil(() -> list.getAdapter().getCount() == 20 && !ShadowDialog.getLatestDialog().isShowing()));
		// Selecting row 19, the last one, reaches the end and loads the next page.
		list.setSelection(19);
		assertTrue(runUntil(() -> list.getAdapter().getCount() == 25 && !ShadowDialog.getLatestDialog().isShowing()));
		// the last page is shown: reaching the end again loads nothing
		list.setSelection(24);
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.GONE, search.findViewById(R.id.no_data).getVisibility());
	}

	@Test
	public void theCategoryPopupListsACategoryAndAllTheRankedListAgain() {
		final MainActivity main = square();
		final ListView list = AppStart.squerList(main);
		Activity square = current(main);
		square.findViewById(R.id.category).performClick();
		idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Six categories, then the all button, in that order.
		assertEquals(Arrays.asList(str(R.string.Originality), str(R.string.entertainment),
				str(R.string.doclist), str(R.string.news), str(R.string.sport),
				str(R.string.cartons), str(R.string.all)), AppHost.texts(popup.getContentView()));
		GridView grid = (GridView) popup.getContentView().findViewById(R.id.grid_category);
		// chosen while the ranked list's next page still loads
		scroll(list).onScroll(list, 6, 4, 10);
		// Position 3 of the grid is the news entry, the fourth text above.
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		assertFalse(popup.isShowing());
		// the news category, newest first
		assertTrue(runUntil(() -> list.getAdapter().getCount() == 2));
		assertEquals(Arrays.asList("地铁新线路今日开通", "暴雨过后道路积水", "社区义诊进小区"),
				titles(list, R.id.list_item_title1, R.id.list_item_title2));
		// the last row, made for a full row before, shows no right-hand video and its tap opens none
		View last = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		assertEquals("", text(last, R.id.list_item_title2));
		// performClick returns false, so the right half has no click listener.
		assertFalse(last.findViewById(R.id.list_item_layout2).performClick());
		square.findViewById(R.id.category).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_category_all).performClick();
		// "All" brings back the ranked list: 10 rows and its first title.
		assertTrue(runUntil(() -> list.getAdapter().getCount() == 10 && text(list.getAdapter().getView(0, null, list),
				R.id.list_item_title1).equals("公园里的广场舞")));
	}

	@Test
	public void commentRowsShowEmoticonsForImageTags() {
		MainActivity main = square();
		ListView list = AppStart.squerList(main);
		// Opens the detail of the first row's left-hand video.
		list.getChildAt(0).findViewById(R.id.list_item_layout1).performClick();
		Activity detail = open(DetailActivity.class);
		final ListView comments = (ListView) detail.findViewById(R.id.list_comment);
		assertTrue(runUntil(() -> comments.getAdapter() != null));
		// Expected text and emoticon count for each of the first three comments; tags stay in the
		// text under their spans.
		String[] texts = { "音乐是什么歌？", "我妈也在里面[image_1][image_1]", "阿姨们跳得真好[image_3]" };
		int[] emoticons = { 0, 2, 1 };
		for (int i = 0; i < 3; i++) {
			Spanned text = (Spanned) ((TextView) comments.getAdapter().getView(i, null, comments)
					.findViewById(R.id.publish_content)).getText();
			assertEquals(texts[i], text.toString());
			ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
			assertEquals(emoticons[i], spans.length);
			for (ImageSpan span : spans) {
				// Each span covers its own tag, and its drawable's resource name in brackets
				// equals that tag, so "[image_3]" shows the image_3 resource.
				assertEquals(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString(),
						"[" + detail.getResources().getResourceEntryName(shadowOf(span.getDrawable()).getCreatedFromResId()) + "]");
			}
		}
	}
}
