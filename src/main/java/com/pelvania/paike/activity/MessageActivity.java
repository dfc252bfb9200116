/*
 * Shows a plain screen whose title text is set to the message-center string.
 */
package com.pelvania.paike.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.pelvania.paike.R;

/**
 * 消息
 */
public class MessageActivity extends BaseActivity {

	@Override
	protected void onBaseActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout);
		TextView text = (TextView) findViewById(R.id.title);
		text.setText(getResources().getString(R.string.message_center));
	}
}
