/*
 * Tests the square list, keyword search, the video detail screen and the start-up upgrade check
 * against the stub server held by the base class. Each expected value comes from server.state():
 * for example, the ranking is the server's approved videos ordered by play count, and collections
 * are read back from its state. Screens load asynchronously, so each check polls with runUntil
 * until the view shows the awaited result, and tests change server state before opening the screen
 * that asks for it.
 */
package com.pelvania.paike;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvania.paike.activity.DetailActivity;
import com.pelvania.paike.activity.LoginActivity;
import com.pelvania.paike.activity.MainActivity;
import com.pelvania.paike.activity.SearchActivity;
import com.pelvania.paike.start.AppStart;
import com.pelvania.paike.util.DataUtils;
import com.pelvania.paike.widget.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The square, search, video detail and upgrade check, against the stub server. */
public class ServerJobsTest extends AppTestCase {

	@Test
	public void squareListsTheRankedVideos20APageAndTheNextPageAtTheEnd() {
		final ListView list = AppStart.squerList(square());
		List<String> ranked = new ArrayList<String>();
		// The descending comparator (b minus a) orders the approved videos by play count, most
		// played first.
		server.state().videos.values().stream().filter(v -> "approved".equals(v.status))
				.sorted((a, b) -> b.plays - a.plays).forEach(v -> ranked.add(v.title));
		// The first page shows 20 videos, read two per row from the left and right title views.
		assertEquals(ranked.subList(0, 20), titles(list, R.id.list_item_title1, R.id.list_item_title2));
		// the list reports that its last rows are on screen
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		// First visible 6 plus 4 visible equals the total of 10, which means the last row is on
		// screen; this triggers the next page.
		scroll.onScroll(list, 6, 4, 10);
		// Twelve rows of two hold the whole ranking once the second page arrives.
		assertTrue(runUntil(() -> list.getAdapter().getCount() == 12));
		assertEquals(ranked, titles(list, R.id.list_item_title1, R.id.list_item_title2));
	}

	@Test
	public void searchListsTheMatchesOfAKeyword() {
		Activity squer = current(square());
		squer.findViewById(R.id.search).performClick();
		SearchActivity s = open(SearchActivity.class);
		EditText edit = (EditText) s.findViewById(R.id.text_search);
		// the host's activity reports only the focus it is told of; the user is typing in the field
		shadowOf(s).setCurrentFocus(edit);
		// An empty keyword gets the hint toast, and no search runs.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(str(R.string.hint_search_content), toast());
		final TextView noData = (TextView) s.findViewById(R.id.no_data);
		edit.setText("火星");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(runUntil(() -> noData.getVisibility() == View.VISIBLE
				&& str(R.string.search_empty_result).equals(noData.getText().toString())));
		edit.setText("体育");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The results live in the refreshable list inside the pull-to-refresh wrapper.
		final ListView list = ((PullToRefreshListView) s.findViewById(R.id.squer_list)).getRefreshableView();
		assertTrue(runUntil(() -> list.getAdapter().getCount() > 0));
		assertEquals(Arrays.asList("第一次滑雪就摔了十次", "小区篮球赛绝杀", "城市马拉松冲线瞬间", "清晨的太极拳"),
				titles(list, R.id.list_item_title));
		assertEquals(View.GONE, noData.getVisibility());
		// a second keyword in the same screen lists only its own matches, also while the search before still loads
		edit.setText("体育");
		// The two searches are fired back to back, so the first may still be loading when the
		// second starts; the wait ends on a title from the second keyword's results.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		edit.setText("城市");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(runUntil(() -> titles(list, R.id.list_item_title).contains("街角的咖啡馆")));
		// The list must hold exactly the second keyword's matches, with nothing left over from the
		// first search.
		assertEquals(Arrays.asList("街角的咖啡馆", "城市马拉松冲线瞬间", "凌晨四点的菜市场", "定格动画：积木城市"),
				titles(list, R.id.list_item_title));
		assertEquals(View.GONE, noData.getVisibility());
	}

	@Test
	public void videoDetailShowsTheVideoAndItsUploaderTakesCommentsAndCollects() {
		MainActivity main = square();
		ListView list = AppStart.squerList(main);
		// the fourth most played video, 街角的咖啡馆, uploaded three days ago
		list.getAdapter().getView(1, null, list).findViewById(R.id.list_item_layout2).performClick();
		final DetailActivity d = open(DetailActivity.class);
		final ListView comments = (ListView) d.findViewById(R.id.list_comment);
		// Both the comment list and the uploader's name arrive asynchronously, so the test waits
		// for both before reading the views.
		assertTrue(runUntil(() -> comments.getAdapter() != null && text(d, R.id.detial_username).length() > 0));
		List<String> shown = new ArrayList<String>();
		for (int id : new int[] { R.id.detial_title, R.id.detial_dexc, R.id.detial_playcount, R.id.detial_commentcount,
				R.id.detial_upload_time, R.id.detial_username, R.id.detial_user_videos, R.id.detial_user_collection }) {
			shown.add(text(d, id));
		}
		// uploaded three days ago: "3天前", except on a month's first days, where the calendar fields differ otherwise
		String uploaded = DataUtils.compareDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date(server.state().videos.get("v101").time)), d);
		// The eight expected texts follow the order of the ids above, ending with the uploader's
		// video count and collection count.
		assertEquals(Arrays.asList("街角的咖啡馆", "一杯咖啡，一个下午，城市的慢时光。", "5230", "2", uploaded, "丽娜的镜头", "7", "1"), shown);
		assertEquals(Arrays.asList("拍客小王", "老周纪实"), titles(comments, R.id.publish_name));
		// not signed in: collecting opens the login screen
		d.findViewById(R.id.btn_collect).performClick();
		next(LoginActivity.class);
		signIn("paike@example.com", "paike123");
		EditText comment = (EditText) d.findViewById(R.id.text_comment);
		// An empty comment is refused locally with a toast; a comment containing a sensitive word
		// is refused after the server answers.
		d.findViewById(R.id.btn_submit).performClick();
		assertEquals(str(R.string.coment_content), toast());
		comment.setText("这里可以赌博吗");
		d.findViewById(R.id.btn_submit).performClick();
		assertTrue(runUntil(() -> str(R.string.has_sensitive_word).equals(toast())));
		comment.setText("下次也去坐坐");
		d.findViewById(R.id.btn_submit).performClick();
		// The new comment makes three, and the list shows it first.
		assertTrue(runUntil(() -> comments.getAdapter().getCount() == 3));
		assertEquals(str(R.string.add_video_comment_success), toast());
		assertEquals("下次也去坐坐", titles(comments, R.id.publish_content).get(0));
		d.findViewById(R.id.btn_collect).performClick();
		assertTrue(runUntil(() -> str(R.string.add_connection_success).equals(toast())));
		// The stub server records the collection under user 1001 after sign-in.
		assertTrue(server.state().collections.get("1001").contains("v101"));
		d.findViewById(R.id.btn_collect).performClick();
		// A second collect of the same video gets the already-collected answer.
		assertTrue(runUntil(() -> "您已经收藏过该视频".equals(toast())));
	}

	@Test
	public void upgradeCheckAtTheSquaresStart() throws Exception {
		// the server's version 1.0 is the installed one: no dialog
		square();
		// The sleep gives the start-up check time to answer before the test asserts that no
		// new-version dialog appeared.
		Thread.sleep(500);
		runUntil(() -> true);
		assertNotEquals(str(R.string.new_version), upgradeTitle());
		server.state().version = "1.1";
		square();
		assertTrue(runUntil(() -> str(R.string.new_version).equals(upgradeTitle())));
		assertEquals(str(R.string.later_update), ShadowAlertDialog.getLatestAlertDialog()
				.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// Upgrade code "2" makes the upgrade forced: the title gains the version "(1.1)" and the
		// later button is hidden.
		server.state().upgrade = "2";
		Activity squer = current(square());
		assertTrue(runUntil(() -> (str(R.string.new_version) + "(1.1)").equals(upgradeTitle())));
		AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		// the forced dialog can't be put off: cancelling it closes the square
		forced.cancel();
		runUntil(() -> true);
		assertTrue(squer.isFinishing());
	}

	private static String upgradeTitle() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Gives null while no alert dialog has been shown.
		return d == null ? null : String.valueOf(shadowOf(d).getTitle());
	}
}
