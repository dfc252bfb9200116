/*
 * Tests, under Robolectric and against the stub server that AppTestCase starts for each test, how
 * the main screen's tabs react to being signed in or not, how an expired login and the account
 * screen change the saved accounts and the current user, how the upload-network choice is stored
 * and shown, and one HTML-unescaping helper. Each test drives real activities by clicking their
 * views. It reads the activity the app started with next, builds that activity with open, and
 * polls the looper with runUntil where the app works in the background. Accounts are only ever
 * created through signIn, so the order of signIn calls decides the saved list and which account is
 * online.
 */
package com.pelvania.paike;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvania.paike.activity.AboutActivity;
import com.pelvania.paike.activity.AccountSettingActivity;
import com.pelvania.paike.activity.LoginActivity;
import com.pelvania.paike.activity.MainActivity;
import com.pelvania.paike.activity.MessageActivity;
import com.pelvania.paike.activity.MySpaceActivity;
import com.pelvania.paike.activity.SettingActivity;
import com.pelvania.paike.activity.SquerActivity;
import com.pelvania.paike.activity.TakeCamerActivity;
import com.pelvania.paike.activity.UpLoadSettingActivity;
import com.pelvania.paike.domain.User;
import com.pelvania.paike.util.DataUtils;
import com.pelvania.paike.util.HTMLFilter;
import com.pelvania.paike.util.PreferencesManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppCoreTest extends AppTestCase {

	/**
	 * The usernames of the accounts DataUtils has stored, in the order it returns them; tests
	 * compare this to exact lists, so both order and count matter.
	 */
	private static List<String> savedUsers() {
		List<String> names = new ArrayList<String>();
		for (User u : DataUtils.getUser()) {
			names.add(u.getUsername());
		}
		return names;
	}

	@Test
	public void withoutALoginTheCameraAndMySpaceTabsOpenLoginAndTheSquareStays() {
		// No login here, and the square is the default content, so it is shown without any click.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(current(main) instanceof SquerActivity);
		main.findViewById(R.id.download_radio).performClick();
		// A blocked tab sends LoginActivity a "type": 1 for the my-space tab (download_radio), 2
		// for the camera tab (livechannel_radio); next fails if any other activity was started
		// first.
		assertEquals(1, next(LoginActivity.class).getIntExtra("type", 0));
		main.findViewById(R.id.livechannel_radio).performClick();
		assertEquals(2, next(LoginActivity.class).getIntExtra("type", 0));
		// Neither blocked click may switch the content or move the selection off the square's
		// radio.
		assertTrue(current(main) instanceof SquerActivity);
		assertTrue(main.findViewById(R.id.channel_radio).isSelected());
	}

	@Test
	public void withALoginMySpaceShowsInTheContentAndTheCameraTabOpensTheRecorder() {
		// signedIn signs in the seeded account before the main screen is built, so the tabs
		// already see a login.
		MainActivity main = signedIn().get();
		main.findViewById(R.id.download_radio).performClick();
		Activity space = current(main);
		assertTrue(space instanceof MySpaceActivity);
		ViewGroup content = (ViewGroup) main.findViewById(R.id.main_content);
		// Exactly one child, and it is the tab activity's decor view, so the square's view was
		// replaced, not stacked under it.
		assertEquals(1, content.getChildCount());
		assertTrue(content.getChildAt(0) == space.getWindow().getDecorView());
		assertTrue(main.findViewById(R.id.download_radio).isSelected());
		assertFalse(main.findViewById(R.id.channel_radio).isSelected());
		main.findViewById(R.id.livechannel_radio).performClick();
		// With a login, the camera tab starts the recorder directly instead of LoginActivity.
		next(TakeCamerActivity.class);
	}

	@Test
	public void anExpiredLoginDropsOnlyThatAccountAndAsksToLogInAgain() {
		signIn("lina@example.com", "lina2013");
		// Set after lina's login and before signedIn's login as paike; the asserts below expect
		// only that later login, paike's, to be dropped.
		server.state().tokenSeconds = -60;
		// the default tab's click already checks the login
		MainActivity main = signedIn().get();
		// Read straight after setup, before any click.
		assertEquals(str(R.string.login_again), toast());
		assertEquals(List.of("lina@example.com"), savedUsers());
		// Cleared so the next assertion can only see a toast raised by the tab click.
		ShadowToast.reset();
		main.findViewById(R.id.download_radio).performClick();
		assertEquals(str(R.string.login_again), toast());
		// The click repeats the check: login with type 1, the square kept, and the saved list
		// unchanged by the second check.
		assertEquals(1, next(LoginActivity.class).getIntExtra("type", 0));
		assertTrue(current(main) instanceof SquerActivity);
		assertEquals(List.of("lina@example.com"), savedUsers());
	}

	@Test
	public void settingsShowTheAccountAndUploadNetworkAndOpenTheirScreens() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The settings button belongs to the square tab's own activity, reached through
		// current(main).
		current(main).findViewById(R.id.setting).performClick();
		SettingActivity set = open(SettingActivity.class);
		// Defaults: no_account while nobody is signed in, and the wifi-only label while no upload
		// choice has been saved.
		assertEquals(str(R.string.no_account), text(set, R.id.setting_account_text));
		assertEquals(str(R.string.upload_setting_only_wifi), text(set, R.id.setting_upload_text));
		set.findViewById(R.id.setting_account_mamage).performClick();
		// next only checks the started intent; open below also builds the about screen from it.
		next(AccountSettingActivity.class);
		set.findViewById(R.id.setting_upload).performClick();
		next(UpLoadSettingActivity.class);
		set.findViewById(R.id.setting_about).performClick();
		open(AboutActivity.class);

		// Signed in after the main screen was built; the my-space click reads the login at click
		// time.
		signIn("paike@example.com", "paike123");
		main.findViewById(R.id.download_radio).performClick();
		current(main).findViewById(R.id.my_setting_btn).performClick();
		set = open(SettingActivity.class);
		// The label is now_account followed by the online account's nickname.
		assertEquals(str(R.string.now_account) + "拍客小王", text(set, R.id.setting_account_text));
		// signed in as someone else: my space, opened again, is theirs
		signIn("lina@example.com", "lina2013");
		// Leaving and re-entering the tab opens my space again, now for lina.
		main.findViewById(R.id.channel_radio).performClick();
		main.findViewById(R.id.download_radio).performClick();
		assertEquals("丽娜的镜头", text(current(main), R.id.space_username));
	}

	@Test
	public void accountManagementSwitchesDeletesAndLogsOut() {
		signIn("lina@example.com", "lina2013");
		signIn("paike@example.com", "paike123");
		// The main screen is built first so the tab click after logging out has a screen; the
		// account screen is built directly, not through settings.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AccountSettingActivity acc = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
		// The heading shows paike's nickname because paike signed in last.
		assertEquals("拍客小王", text(acc, R.id.setting_account_username));
		ListView list = (ListView) acc.findViewById(R.id.user_listview);
		ListAdapter rows = list.getAdapter();
		// Rows follow the saved order: lina at 0, paike at 1.
		assertEquals(2, rows.getCount());
		View lina = rows.getView(0, null, list);
		assertEquals("丽娜的镜头", text(lina, R.id.setting_account_username));
		// the account signed in last is the online one
		assertEquals(View.GONE, lina.findViewById(R.id.isonline).getVisibility());
		assertEquals(View.VISIBLE, rows.getView(1, null, list).findViewById(R.id.isonline).getVisibility());

		// Tapping a row switches accounts: both getUser_2 and PreferencesManager now hold lina
		// (userid 1002), and the online mark moves to row 0.
		lina.performClick();
		assertEquals("1002", MyApplication.getInstance().getUser_2().getUserid());
		assertEquals("丽娜的镜头", PreferencesManager.getInstance().getUser().getNickName());
		// Rows are fetched fresh with getView each time, so their visibility shows the adapter's
		// state now.
		assertEquals(View.VISIBLE, rows.getView(0, null, list).findViewById(R.id.isonline).getVisibility());
		assertEquals(View.GONE, rows.getView(1, null, list).findViewById(R.id.isonline).getVisibility());

		// Delete buttons stay hidden until account_setting_edit turns on edit mode.
		assertEquals(View.GONE, rows.getView(1, null, list).findViewById(R.id.account_setting_delete).getVisibility());
		acc.findViewById(R.id.account_setting_edit).performClick();
		View delete = rows.getView(1, null, list).findViewById(R.id.account_setting_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		// Deletes paike's row, which is no longer the online one after the switch.
		delete.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.delete_account_msg), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The removal ends off the click, so the row count is polled instead of checked at once.
		assertTrue(runUntil(() -> rows.getCount() == 1));
		assertEquals(List.of("lina@example.com"), savedUsers());

		// "log out" ends the screen's own layout; the rows' delete buttons share its id
		ViewGroup screen = (ViewGroup) list.getParent();
		((TextView) screen.getChildAt(screen.getChildCount() - 1)).performClick();
		// Logging out clears the stored user, finishes the account screen and starts login with
		// type 1.
		assertNull(PreferencesManager.getInstance().getUser());
		assertTrue(acc.isFinishing());
		assertEquals(1, next(LoginActivity.class).getIntExtra("type", 0));
		// logged out after the switch: my space opens login again
		main.findViewById(R.id.download_radio).performClick();
		// With no current user the my-space tab is blocked again, though lina's account is still
		// saved.
		assertEquals(1, next(LoginActivity.class).getIntExtra("type", 0));
		assertTrue(current(main) instanceof SquerActivity);
		// a later login as someone else is the current user
		signIn("paike@example.com", "paike123");
		// 1001 is the seeded paike account, which becomes current although it was deleted earlier.
		assertEquals("1001", MyApplication.getInstance().getUser_2().getUserid());
	}

	@Test
	public void theOnlineAccountFollowsADeleteAndALaterLogin() {
		signIn("lina@example.com", "lina2013");
		signIn("paike@example.com", "paike123");
		AccountSettingActivity acc = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
		ListView list = (ListView) acc.findViewById(R.id.user_listview);
		ListAdapter rows = list.getAdapter();
		// Switches to lina so the next delete removes the online account.
		rows.getView(0, null, list).performClick();
		acc.findViewById(R.id.account_setting_edit).performClick();
		rows.getView(0, null, list).findViewById(R.id.account_setting_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// One idle pass is enough here, unlike the runUntil in the test above.
		idle();
		assertEquals(List.of("paike@example.com"), savedUsers());
		// With the online account gone, the only one left, paike, becomes online in the list and
		// in both stores.
		assertEquals(View.VISIBLE, rows.getView(0, null, list).findViewById(R.id.isonline).getVisibility());
		assertEquals("1001", PreferencesManager.getInstance().getUser().getUserid());
		assertEquals("1001", MyApplication.getInstance().getUser_2().getUserid());
		// switched to, then another account signs in: the new one is online
		rows.getView(0, null, list).performClick();
		// The new login is appended as row 1 and is online, though paike was switched to just
		// before.
		signIn("zhou@example.com", "zhou_2013");
		// A new screen is built so its adapter reads the accounts as they are after zhou's login.
		acc = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
		list = (ListView) acc.findViewById(R.id.user_listview);
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.isonline).getVisibility());
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.isonline).getVisibility());
		assertEquals("1003", PreferencesManager.getInstance().getUser().getUserid());
	}

	@Test
	public void uploadNetworkChoiceIsSavedAndTheSettingsLabelFollows() {
		// The controller is kept so the settings screen can be paused and resumed below.
		ActivityController<SettingActivity> set = Robolectric.buildActivity(SettingActivity.class).setup();
		set.get().findViewById(R.id.setting_upload).performClick();
		UpLoadSettingActivity up = open(UpLoadSettingActivity.class);
		// Default: wifi only, so only the second marker shows.
		assertEquals(View.GONE, up.findViewById(R.id.upload_setting_selected1).getVisibility());
		assertEquals(View.VISIBLE, up.findViewById(R.id.upload_setting_selected2).getVisibility());
		// layout1 is the any-network choice; it is saved at once as wifi-only false and its marker
		// moves.
		up.findViewById(R.id.upload_setting_layout1).performClick();
		assertFalse(PreferencesManager.getInstance().geUploadWifiOnly());
		assertEquals(View.VISIBLE, up.findViewById(R.id.upload_setting_selected1).getVisibility());
		assertEquals(View.GONE, up.findViewById(R.id.upload_setting_selected2).getVisibility());
		// The settings label is refreshed on resume, so only a pause and resume shows
		// upload_setting_any.
		set.pause().resume();
		assertEquals(str(R.string.upload_setting_any), text(set.get(), R.id.setting_upload_text));
		// A new upload screen reads the saved choice, not a default.
		up = Robolectric.buildActivity(UpLoadSettingActivity.class).setup().get();
		assertEquals(View.VISIBLE, up.findViewById(R.id.upload_setting_selected1).getVisibility());
		up.findViewById(R.id.upload_setting_layout2).performClick();
		assertTrue(PreferencesManager.getInstance().geUploadWifiOnly());
	}

	@Test
	public void messageCenterShowsItsTitle() {
		MessageActivity msg = Robolectric.buildActivity(MessageActivity.class).setup().get();
		assertEquals(str(R.string.message_center), text(msg, R.id.title));
	}

	@Test
	public void htmlFilterUndoesOneEscapeAPassAndDropsTags() {
		// Escaped twice, for example "&amp;lt;b&amp;gt;" becomes "&lt;b&gt;" on the first pass and
		// "<b>" on the second, where the tag is dropped, &nbsp; becomes a space and &#39; an
		// apostrophe.
		String twice = "&amp;lt;b&amp;gt;Tom &amp;amp; Jerry&amp;lt;/b&amp;gt; &amp;quot;a &amp;lt; b&amp;quot;&amp;nbsp;it&amp;#39;s";
		String once = HTMLFilter.filter2(twice);
		assertEquals("&lt;b&gt;Tom &amp; Jerry&lt;/b&gt; &quot;a &lt; b&quot;&nbsp;it&#39;s", once);
		assertEquals("Tom & Jerry \"a < b\" it's", HTMLFilter.filter2(once));
		// A null input gives null rather than an exception.
		assertNull(HTMLFilter.filter2(null));
	}
}
