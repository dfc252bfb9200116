/*
 * Shows the settings screen. It binds its rows to one click handler, which opens the account,
 * upload and about screens. On every resume it rewrites the account and upload-mode summaries from
 * PreferencesManager. Because the summaries are set in onResume rather than at creation, coming
 * back from a screen opened here shows the values as they now stand.
 */
package com.pelvania.paike.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvania.paike.ActivityCenter;
import com.pelvania.paike.R;
import com.pelvania.paike.domain.User;
import com.pelvania.paike.util.PreferencesManager;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView accountView;
    private TextView title;
    private TextView uploadSettingView;

    @Override
    protected void onBaseActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.setting_layout);

        fillUI();
    }

    private void fillUI() {
        title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.setting));

        accountView = (TextView) findViewById(R.id.setting_account_text);
        uploadSettingView = (TextView) findViewById(R.id.setting_upload_text);
        // All eight rows share this activity's onClick, whose switch handles only the account,
        // upload and about ids.
        findViewById(R.id.setting_account_mamage).setOnClickListener(this);
        findViewById(R.id.setting_persion_data).setOnClickListener(this);
        findViewById(R.id.setting_share).setOnClickListener(this);
        findViewById(R.id.setting_attention).setOnClickListener(this);
        findViewById(R.id.setting_upload).setOnClickListener(this);
        findViewById(R.id.setting_about).setOnClickListener(this);
        findViewById(R.id.setting_clean).setOnClickListener(this);
        findViewById(R.id.setting_exit).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.setting_account_mamage:
                ActivityCenter.gotoAccountSettingActivity(this);
                break;
            case R.id.setting_upload:
                ActivityCenter.gotoUpLoadSettingActivity(this);
                break;
            case R.id.setting_about:
                ActivityCenter.gotoAboutActivity(this);
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        User user = PreferencesManager.getInstance().getUser();
        // The nickname is shown only when a user is stored with a non-empty username. A null user,
        // or a null or empty username, shows the no-account text.
        if (user != null && user.getUsername() != null
                && !"".equals(user.getUsername())) {
            accountView.setText(getResources().getString(R.string.now_account) + user.getNickName());

        } else {
            accountView.setText(getResources().getString(R.string.no_account));

        }

        // The stored wifi-only flag picks one of two summary strings.
        boolean isWifiOnly = PreferencesManager.getInstance()
                .geUploadWifiOnly();
        if (isWifiOnly) {
            uploadSettingView.setText(getResources().getString(
                    R.string.upload_setting_only_wifi));
        } else {
            uploadSettingView.setText(getResources().getString(
                    R.string.upload_setting_any));
        }
    }

}
