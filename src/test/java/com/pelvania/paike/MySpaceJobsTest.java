/*
 * Drives the login, register and my-space screens under Robolectric against the test server that
 * AppTestCase provides, and checks both the toasts the screens show and the server state their
 * actions leave behind. Each step fills fields by view id and clicks, and replies that come back
 * from the server are awaited with runUntil before anything is checked. The tests rely on the
 * server's fixed data: user 1001 with six uploads and two collections, and 1005 as the next new
 * user id. The my-space test also changes the server's videos and collections directly, holding
 * the lock on its state object.
 */
package com.pelvania.paike;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvania.paike.activity.EditActivity;
import com.pelvania.paike.activity.LoginActivity;
import com.pelvania.paike.activity.MainActivity;
import com.pelvania.paike.activity.RegisterActivity;
import com.pelvania.paike.activity.TakeCamerActivity;
import com.pelvania.paike.cache.AixiYouCacheTools;
import com.pelvania.paike.domain.User;
import com.pelvania.paike.util.DataUtils;
import com.pelvania.paike.util.PreferencesManager;
import com.pelvania.paike.widget.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login, register and my space screens, against the stub server. */
public class MySpaceJobsTest extends AppTestCase {

	@Test
	public void loginChecksTheFieldsSavesTheUserAndThenOpensTheCamera() throws Exception {
		// With type set to 2, a successful login ends on the camera screen, as the last step
		// checks; the register flow later sees login opened with type 1.
		final LoginActivity a = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("type", 2)).setup().get();
		// Validation stops at the first bad field, so an empty user name is reported before the
		// password, and the next call differs only in the password.
		logIn(a, "", "");
		assertEquals(str(R.string.username_empty), toast());
		logIn(a, "paike@example.com", "");
		assertEquals(str(R.string.password_empty), toast());
		// A wrong password passes the local checks and reaches the server, so the failure toast
		// arrives later and must be polled; the screen stays open for another try.
		logIn(a, "paike@example.com", "paike321");
		assertTrue(runUntil(() -> str(R.string.login_fail).equals(toast())));
		assertFalse(a.isFinishing());
		// an account file that cannot be read counts as no saved accounts
		File account = new File(AixiYouCacheTools.ConstantTool.DATA_PATH + "account.txt");
		// The data directory may not exist yet in a fresh sandbox, so it is created before writing
		// the three unreadable bytes.
		account.getParentFile().mkdirs();
		Files.write(account.toPath(), new byte[] { 1, 2, 3 });
		logIn(a, "paike@example.com", "paike123");
		assertTrue(runUntil(a::isFinishing));
		// Because the unreadable file yields no accounts, the saved list holds only this login:
		// exactly one entry.
		assertEquals(1, DataUtils.getUser().size());
		User user = PreferencesManager.getInstance().getUser();
		assertEquals("拍客小王", user.getNickName());
		// The token saved locally must be one the server issued, and for user 1001.
		assertEquals("1001", server.state().tokens.get(user.getAccessToken()).userId);
		// The stored expiry is an absolute time in ms: now plus the server's lifetime in seconds
		// times 1000, e.g. 7200 s gives now + 7,200,000 ms; a minute of slack covers the time
		// between the login and this check.
		long expiry = System.currentTimeMillis() + server.state().tokenSeconds * 1000;
		assertTrue(Math.abs(user.getExpire_in() - expiry) < 60000);
		next(TakeCamerActivity.class);
	}

	@Test
	public void registerChecksTheFormatsAndLeadsToLogin() {
		// The controller is kept so this first login screen can be destroyed later, once the flow
		// has opened a second one.
		ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class).setup();
		final LoginActivity login = first.get();
		login.findViewById(R.id.register_btn).performClick();
		final RegisterActivity r = open(RegisterActivity.class);
		// Each row is email, password, repeat and the expected toast; each case passes every
		// earlier rule and breaks only the next: email present, email format, password present,
		// password format, then the two passwords matching.
		String[][] cases = { { "", "", "", str(R.string.username_empty) },
				{ "paike.example.com", "", "", str(R.string.username_format_error) },
				{ "xiaoli@example.com", "", "", str(R.string.password_empty) },
				{ "xiaoli@example.com", "abc", "abc", str(R.string.password_format_error) },
				{ "xiaoli@example.com", "xiaoli88", "xiaoli89", str(R.string.password_twice_error) } };
		for (String[] c : cases) {
			register(r, c[0], c[1], c[2]);
			assertEquals(c[3], toast());
		}
		// Valid input for an email the server already holds: the toast is the server's own
		// message.
		register(r, "paike@example.com", "xiaoli88", "xiaoli88");
		assertTrue(runUntil(() -> "该邮箱已被注册".equals(toast())));
		((EditText) r.findViewById(R.id.register_nickname)).setText("晓丽");
		// The nickname typed before the click goes to the server with the new user, who receives
		// id 1005.
		register(r, "xiaoli@example.com", "xiaoli88", "xiaoli88");
		assertTrue(runUntil(() -> str(R.string.register_success).equals(toast())));
		assertEquals("xiaoli@example.com", server.state().users.get("1005").email);
		assertEquals("晓丽", server.state().users.get("1005").nickname);
		assertEquals(str(R.string.register_activate), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Only the OK of the activation dialog closes the register screen and opens login again
		// with type 1.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(runUntil(r::isFinishing));
		LoginActivity again = open(LoginActivity.class);
		assertEquals(1, again.getIntent().getIntExtra("type", 0));
		assertTrue(login.isFinishing());
		// the old login screen goes after the new one has come; registering again from the new one
		first.pause().stop().destroy();
		// Clears the earlier success toast so it cannot satisfy the wait below.
		ShadowToast.reset();
		again.findViewById(R.id.register_btn).performClick();
		register(open(RegisterActivity.class), "xiaoming@example.com", "xiaoming88", "xiaoming88");
		assertTrue(runUntil(() -> str(R.string.register_success).equals(toast())));
	}

	@Test
	public void mySpaceListsUploadsAndCollectionsDeletesAndEdits() {
		// The download tab opens my space as another activity, whose upload list sits inside a
		// pull-to-refresh wrapper.
		MainActivity main = signedIn().get();
		main.findViewById(R.id.download_radio).performClick();
		final Activity space = current(main);
		final PullToRefreshListView pull = (PullToRefreshListView) space.findViewById(R.id.myspace_upload_list);
		final ListView uploads = pull.getRefreshableView();
		// The list fills asynchronously; user 1001 starts with six uploads.
		assertTrue(runUntil(() -> uploads.getAdapter().getCount() == 6));
		// newest first: none, approved, approved, editing, rejected, approved
		assertEquals(Arrays.asList(str(R.string.video_noe), "2.7k", "3.1k", str(R.string.video_editing),
				str(R.string.video_rejected), "1.3k"), statuses(uploads));
		// Row 1 is v504: delete asks first, and only the dialog's OK sends the request; afterwards
		// the former row 2 moves up to row 1.
		uploads.getAdapter().getView(1, null, uploads).findViewById(R.id.image_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(runUntil(() -> str(R.string.delete_success).equals(toast())));
		assertEquals(5, uploads.getAdapter().getCount());
		assertFalse(server.state().videos.containsKey("v504"));
		assertEquals("雨后的西湖", titles(uploads, R.id.myspace_list_item_title1).get(1));

		// Editing checks the title before the description, so each empty field gets its own toast
		// before a valid save closes the screen.
		uploads.getAdapter().getView(1, null, uploads).findViewById(R.id.image_edit).performClick();
		final EditActivity edit = open(EditActivity.class);
		EditText title = (EditText) edit.findViewById(R.id.text_title), desc = (EditText) edit.findViewById(R.id.text_content);
		title.setText("");
		edit.findViewById(R.id.btn_upload).performClick();
		assertEquals(str(R.string.noempty_title), toast());
		title.setText("雨后的西湖边");
		desc.setText("");
		edit.findViewById(R.id.btn_upload).performClick();
		assertEquals(str(R.string.noempty_description), toast());
		desc.setText("湖面像一面镜子。");
		edit.findViewById(R.id.btn_upload).performClick();
		assertTrue(runUntil(edit::isFinishing));
		assertEquals(str(R.string.update_success), toast());
		// pulling the list down refreshes it
		drag(pull, 1000);
		assertTrue(runUntil(() -> "雨后的西湖边".equals(titles(uploads, R.id.myspace_list_item_title1).get(1))));

		space.findViewById(R.id.my_collection_videos).performClick();
		final ListView collections = ((PullToRefreshListView) space.findViewById(R.id.myspace_collection_list)).getRefreshableView();
		assertTrue(runUntil(() -> collections.getAdapter().getCount() == 2));
		assertEquals(Arrays.asList("公园里的广场舞", "古镇里的老铁匠"), titles(collections, R.id.myspace_list_item_title1));

		// Both removals are made while holding the state's monitor, so anything else synchronizing
		// on it sees them together.
		synchronized (server.state()) {
			server.state().videos.values().removeIf(v -> v.owner.equals("1001"));
			server.state().collections.clear();
		}
		// Switching tabs reloads the list; an empty answer shows the no_data text instead of rows.
		space.findViewById(R.id.my_upload_video).performClick();
		assertTrue(runUntil(() -> str(R.string.no_upload).equals(text(space, R.id.no_data))));
		space.findViewById(R.id.my_collection_videos).performClick();
		assertTrue(runUntil(() -> str(R.string.no_collection).equals(text(space, R.id.no_data))));
		assertEquals(View.VISIBLE, space.findViewById(R.id.no_data).getVisibility());

		// 25 uploads, newest first: the end of the list loads page 2, and a page-2 row can be deleted
		List<String> all = addVideos(25, "分页 ");
		space.findViewById(R.id.my_upload_video).performClick();
		assertTrue(runUntil(() -> uploads.getAdapter().getCount() == 20));
		// Statuses change only after page 1 has loaded, so they show only after the refresh below.
		synchronized (server.state()) {
			server.state().videos.get("p0").status = "checking";
			server.state().videos.get("p1").status = "rejected";
		}
		// pulled down while page 2 still loads: page 1 takes the rows' place and the header closes
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(uploads, "mOnScrollListener");
		// First visible row 15, 5 visible, 20 in all means the end of the list is reached, which
		// starts loading page 2.
		scroll.onScroll(uploads, 15, 5, 20);
		drag(pull, 1000);
		// Once the refresh is done the header returns to its pull label, and page 1 alone makes up
		// the 20 rows rather than being added to the rows page 2 brought.
		assertTrue(runUntil(() -> str(R.string.pull_to_refresh_pull_label).equals(text(pull, R.id.pull_to_refresh_text))));
		assertEquals(20, uploads.getAdapter().getCount());
		// a row made for a rejected video, bound to one of a status the app doesn't know, keeps no label or disabled action
		View row = uploads.getAdapter().getView(0, uploads.getAdapter().getView(1, null, uploads), uploads);
		assertEquals("", text(row, R.id.approvestatus));
		assertTrue(row.findViewById(R.id.image_delete).isEnabled());
		// a tap on the tab already shown keeps its paging
		space.findViewById(R.id.my_upload_video).performClick();
		scroll.onScroll(uploads, 15, 5, 20);
		assertTrue(runUntil(() -> uploads.getAdapter().getCount() == 25));
		// Row 22 comes from page 2 and is video p22.
		uploads.getAdapter().getView(22, null, uploads).findViewById(R.id.image_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(runUntil(() -> !server.state().videos.containsKey("p22") && uploads.getAdapter().getCount() == 24));
		// Indices in all match list rows, so dropping index 22 gives the expected 24 titles.
		all.remove(22);
		assertEquals(all, titles(uploads, R.id.myspace_list_item_title1));
	}

	/**
	 * Fills email, password and repeat, then clicks register; whatever nickname is already in its
	 * field goes along unchanged.
	 */
	private static void register(Activity r, String email, String password, String again) {
		((EditText) r.findViewById(R.id.register_email)).setText(email);
		((EditText) r.findViewById(R.id.register_password)).setText(password);
		((EditText) r.findViewById(R.id.register_password_mark)).setText(again);
		r.findViewById(R.id.register_btn).performClick();
	}

	/** Each row's approval label, or its play count when it shows the counts instead. */
	private static List<String> statuses(ListView list) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView label = (TextView) row.findViewById(R.id.approvestatus);
			// Rows whose play and comment counts are visible contribute their play count; a
			// visible approval label takes precedence, and a row that shows neither contributes
			// null.
			boolean counts = row.findViewById(R.id.detial_play_comment_layout).getVisibility() == View.VISIBLE;
			l.add(label.getVisibility() == View.VISIBLE ? label.getText().toString()
					: counts ? text(row, R.id.myspace_list_item_playcount1) : null);
		}
		return l;
	}
}
