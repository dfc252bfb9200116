/*
 * Lets the user choose between uploading on any network and uploading over Wi-Fi only, and keeps
 * the choice in PreferencesManager. Two rows act as radio options: the stored flag decides which
 * row's check mark shows first. Clicking the other row saves the new flag and swaps the marks,
 * while clicking the marked row changes nothing.
 */
package com.pelvania.paike.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelvania.paike.R;
import com.pelvania.paike.util.PreferencesManager;

public class UpLoadSettingActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout layout1 ;
	private RelativeLayout layout2 ;
	/**
	 * The row whose check mark is showing; onClick compares the clicked view against it by
	 * identity.
	 */
	private RelativeLayout selectLayout;
	private ImageView selected1;
	private ImageView selected2;
	boolean isWIFIOnly;
	@Override
	protected void onBaseActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.upload_setting_layout);
		layout1 = (RelativeLayout)findViewById(R.id.upload_setting_layout1);
		layout2 = (RelativeLayout)findViewById(R.id.upload_setting_layout2);
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		
		selected1 = (ImageView)findViewById(R.id.upload_setting_selected1);
		selected2 = (ImageView)findViewById(R.id.upload_setting_selected2);
		// Read once at creation; later clicks write the preference directly.
		isWIFIOnly= PreferencesManager.getInstance().geUploadWifiOnly();
		if(isWIFIOnly){
			selectLayout = layout2;
			selected1.setVisibility(View.GONE);
			selected2.setVisibility(View.VISIBLE);
		}else{
			selectLayout = layout1;
			selected1.setVisibility(View.VISIBLE);
			selected2.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.upload_setting_layout1:
			// Clicking the row that is already selected skips the preference write.
			if(selectLayout != v){
				selectLayout = layout1;
				PreferencesManager.getInstance().setUploadWifiOnly(false);
				selected1.setVisibility(View.VISIBLE);
				selected2.setVisibility(View.GONE);
			}
			break;
		case R.id.upload_setting_layout2:
			if(selectLayout != v){
				selectLayout = layout2;
				PreferencesManager.getInstance().setUploadWifiOnly(true);
				selected1.setVisibility(View.GONE);
				selected2.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

}
