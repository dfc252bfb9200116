/*
 * Runs the main screen's bottom tab bar. It finds the tab buttons in the MainActivity, sends every
 * tab click through a single handler, and loads the matching child screen into the content view.
 * currentViewID sits in the outer class and is shared by every ButtonEvent instance, which lets
 * repeat taps be detected even though each click path makes a new handler. Before a tab other than
 * the first one opens, the handler checks whether the stored user's session has expired and sends
 * the user to the login screen if it has. Call create before the launch methods, because they
 * depend on tabButtons.
 */
package com.pelvania.paike.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.pelvania.paike.ActivityCenter;
import com.pelvania.paike.MyApplication;
import com.pelvania.paike.R;
import com.pelvania.paike.activity.MainActivity;
import com.pelvania.paike.activity.MySpaceActivity;
import com.pelvania.paike.activity.SquerActivity;
import com.pelvania.paike.domain.User;
import com.pelvania.paike.util.DataUtils;
import com.pelvania.paike.util.LogUtils;
import com.pelvania.paike.util.PreferencesManager;

import java.util.ArrayList;

public class BottomController {
	/**
	 * Holds the id of the tab view clicked last; 0 means no tab has been handled yet.
	 */
	private int currentViewID = 0;
	private ViewGroup contentView;
	private MainActivity mainActivity;
	private ViewFlipper bottomView;

	private TextView downloadNum;
	private Button chooseButton;
	private Button deleteButton;

	private Button[] tabButtons;

	public BottomController(MainActivity mMainActivity, ViewGroup contentView) {
		this.mainActivity = mMainActivity;
		this.contentView = contentView;
		bottomView = (ViewFlipper) mainActivity.findViewById(R.id.main_bottom);
	}

	public void create(int selectedDefault) {
		createRaiods(selectedDefault);
	}

	/**
	 * Only the child at index tabId is marked as selected. If tabId is not below the child count,
	 * the loop changes nothing.
	 */
	public void changeTabSelected(int tabId) {
		LinearLayout tabLinear = (LinearLayout) mainActivity
				.findViewById(R.id.main_tab_radios);
		int count = tabLinear.getChildCount();
		for (int i = 0; i < count; i++) {
			if (tabId < count) {
				tabLinear.getChildAt(i).setSelected(tabId == i);
			}
		}
	}

	private void createRaiods(int selectedDefault) {
		// The array order sets the indexes used elsewhere: 0 is the channel tab, 1 is the
		// live-channel tab and 2 is the download tab.
		tabButtons = new Button[] {
				(Button) mainActivity.findViewById(R.id.channel_radio),
				(Button) mainActivity.findViewById(R.id.livechannel_radio),
				(Button) mainActivity.findViewById(R.id.download_radio) };
		for (Button btn : tabButtons) {
			btn.setOnClickListener(new ButtonEvent(tabButtons));
		}

		// Runs the same click path for the default tab so that its child screen loads at once.
		// selectedDefault must be 0, 1 or 2.
		new ButtonEvent(tabButtons).onClick(tabButtons[selectedDefault]);
	}

	public BottomController setBottomButtonEvent(View.OnClickListener delete,
			View.OnClickListener choose) {
		deleteButton.setOnClickListener(delete);
		chooseButton.setOnClickListener(choose);
		return this;
	}

	public void backToChannelMainActivity() {
		changeTabSelected(0);
	}

	public void backToHomeMainActivity() {
		changeTabSelected(3);
	}

	/**
	 * This is a simulated click, so it passes through the same repeat-tap and login checks as a
	 * real tap.
	 */
	public void launchDownloadMainActivity() {
		ButtonEvent event = new ButtonEvent(tabButtons);
		event.onClick(tabButtons[2]);
	}

	public void launchHomeMainActivity() {
		ButtonEvent event = new ButtonEvent(tabButtons);
		event.onClick(tabButtons[0]);
	}

	public void setDownloadNum(int nowDownloadingNum) {
		// A count of zero or less hides the badge and clears its text.
		if (nowDownloadingNum <= 0) {
			downloadNum.setText(null);
			downloadNum.setVisibility(View.GONE);
		} else {
			downloadNum.setText(nowDownloadingNum + "");
			downloadNum.setVisibility(View.VISIBLE);
		}
	}

	public boolean hasDownloadingNum() {
		// This is true only when the badge view exists, is visible and has non-null text.
		return (downloadNum != null && downloadNum.getVisibility() == View.VISIBLE)
				&& downloadNum.getText() != null;
	}

	private class ButtonEvent implements View.OnClickListener {
		private Button[] tabButtons;

		public ButtonEvent(Button[] tabButtons) {
			this.tabButtons = tabButtons;
		}

		/**
		 * This is recalculated on each click; it is true only when a stored user has a name, an id
		 * and an expiry later than the current time.
		 */
		boolean login;

		@Override
		public void onClick(View v) {
			LogUtils.i(currentViewID + "<<-----------fdfdfd----------------"
					+ v.getId());
			// On the first handled click, the id is just recorded. After that, a repeat tap on the
			// same tab is ignored, except for the live-channel tab, which opens the camera on
			// every tap.
			if (currentViewID == 0) {// 加载首页时
				currentViewID = v.getId();
			} else {
				if (currentViewID == v.getId()
						&& v.getId() != R.id.livechannel_radio) {// 重复点击首页或其他
																	// 不做处理
					return;
				}
				currentViewID = v.getId();// 点击其他或录像页，保存
			}

			MyApplication application = MyApplication.getInstance();
			User user = application.getUser_2();
			if (user != null && user.getUsername() != null
					&& user.getUserid() != null) {
				// The expiry is compared with System.currentTimeMillis, so getExpire_in is read as
				// an absolute time in milliseconds.
				if (user.getExpire_in() <= System.currentTimeMillis()) {// 已过期
					login = false;

					// The expired user is removed from the saved account list by id, and only the
					// first match is removed. The list is then written back.
					ArrayList<User> cusers = DataUtils.getUser();
					for (int i = 0; i < cusers.size(); i++) {
						User cuser = cusers.get(i);
						if (user.getUserid().equals(cuser.getUserid())) {
							cusers.remove(i);
							break;
						}
					}

					DataUtils.serilizibalUsers2(cusers);
					// Once no saved accounts remain, the stored user preferences and the
					// application's current user are cleared as well.
					if (cusers.size() < 1) {// 没有保存的账号了，即清空缓存
						PreferencesManager.getInstance().clearnUser();
						MyApplication.getInstance().setUser(null);
					}

					Toast.makeText(
							mainActivity,
							mainActivity.getResources().getString(
									R.string.login_again), Toast.LENGTH_SHORT).show();
				} else {
					login = true;
				}
			} else {
				login = false;
			}

			// A logged-out user can still open the channel tab. For any other tab, the recorded
			// tab is reset to channel and the login screen opens, with isReset set to 2 for the
			// live-channel tab and 1 otherwise.
			if (!login && v.getId() != R.id.channel_radio) {// 未登录时进入登录界面
				currentViewID = R.id.channel_radio;

				int isReset = 1;
				if (v.getId() == R.id.livechannel_radio) {
					isReset = 2;
				}
				ActivityCenter.gotoLoginActivity(mainActivity, isReset);
				return;
			}

			// Tapping the live-channel tab leaves the selection unchanged, because it opens a
			// separate camera screen instead of a child in the content view.
			if (v.getId() != R.id.livechannel_radio) {
				for (Button btn : tabButtons) {
					btn.setSelected(v.getId() == btn.getId());
				}

			}
			TextView downloadTv = (TextView) mainActivity
					.findViewById(R.id.download_radio_text);
			TextView channelTv = (TextView) mainActivity
					.findViewById(R.id.channel_radio_text);
			// The channel and download tabs switch their label colours and load their child
			// activity into contentView.
			switch (v.getId()) {
			case R.id.channel_radio:
				channelTv.setTextColor(mainActivity.getResources().getColor(
						R.color.text_selected));
				downloadTv.setTextColor(mainActivity.getResources().getColor(
						R.color.text_selected_black));
				ActivityCenter.launchChild(mainActivity, contentView,
						SquerActivity.class);
				break;
			case R.id.livechannel_radio:// 进入录像机
				ActivityCenter.gotoTakeCamerActivity(mainActivity);
				break;
			case R.id.download_radio:
				downloadTv.setTextColor(mainActivity.getResources().getColor(
						R.color.text_selected));
				channelTv.setTextColor(mainActivity.getResources().getColor(
						R.color.text_selected_black));
				ActivityCenter.launchChild(mainActivity, contentView,
						MySpaceActivity.class);
				break;
			}
		}
	}

}
