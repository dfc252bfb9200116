/*
 * A category picker. Each of the 17 rows returns its localized name and a fixed string id to the
 * caller with result code 100, then closes. The mapping from row to name and id exists only in the
 * onClick switch. The ids do not follow row order; for example, layout_5 sends "100" and layout_9
 * sends "128".
 */
package com.pelvania.paike.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.pelvania.paike.R;

public class CategoryActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set at the end of onBaseActivityCreate, before any click can arrive, so onClick can read
	 * strings through it.
	 */
	private Resources mRes;

	@Override
	protected void onBaseActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.categri_layout);
		// Every row registered here needs a matching case in onClick. A row with no case would
		// build an empty Intent and leave the screen open.
		findViewById(R.id.layout_1).setOnClickListener(this);
		findViewById(R.id.layout_2).setOnClickListener(this);
		findViewById(R.id.layout_3).setOnClickListener(this);
		findViewById(R.id.layout_4).setOnClickListener(this);
		findViewById(R.id.layout_5).setOnClickListener(this);
		findViewById(R.id.layout_6).setOnClickListener(this);
		findViewById(R.id.layout_7).setOnClickListener(this);
		findViewById(R.id.layout_8).setOnClickListener(this);
		findViewById(R.id.layout_9).setOnClickListener(this);
		findViewById(R.id.layout_10).setOnClickListener(this);
		findViewById(R.id.layout_11).setOnClickListener(this);
		findViewById(R.id.layout_12).setOnClickListener(this);
		findViewById(R.id.layout_13).setOnClickListener(this);
		findViewById(R.id.layout_14).setOnClickListener(this);
		findViewById(R.id.layout_15).setOnClickListener(this);
		findViewById(R.id.layout_16).setOnClickListener(this);
		findViewById(R.id.layout_17).setOnClickListener(this);
		mRes = getResources();
	}

	@Override
	public void onClick(View v) {
		// A fresh Intent is built for each tap, carrying two string extras: "name" and "id".
		Intent data = new Intent();
		switch (v.getId()) {
		// Tapping layout_1, for example, returns name set to the Originality string and id "105".
		case R.id.layout_1:
			data.putExtra("name", mRes.getString(R.string.Originality));
			data.putExtra("id", "105");
			// The result is set before finish so it is delivered when the screen closes.
			setResult(100, data);
			finish();
			break;
		case R.id.layout_2:
			data.putExtra("name", mRes.getString(R.string.news));
			data.putExtra("id", "96");
			setResult(100, data);
			finish();
			break;
		case R.id.layout_3:
			data.putExtra("name", mRes.getString(R.string.entertainment));
			data.putExtra("id", "97");
			setResult(100, data);
			finish();
			break;
		case R.id.layout_4:
			data.putExtra("name", mRes.getString(R.string.movies));
			data.putExtra("id", "98");
			setResult(100, data);
			finish();
			break;
		case R.id.layout_5:
			data.putExtra("name", mRes.getString(R.string.music));
			data.putExtra("id", "100");
			setResult(100, data);
			finish();
			break;
		case R.id.layout_6:
			data.putExtra("name", mRes.getString(R.string.sport));
			data.putExtra("id", "102");
			setResult(100, data);
			finish();
			break;
		case R.id.layout_7:
			data.putExtra("name", mRes.getString(R.string.wealth));
			data.putExtra("id", "103");
			setResult(100, data);
			finish();
			break;
		case R.id.layout_8:
			data.putExtra("name", mRes.getString(R.string.science_and_technology));
			data.putExtra("id", "104");
			setResult(100, data);
			finish();
			break;
		case R.id.layout_9:
			data.putExtra("name", mRes.getString(R.string.cars));
			// layout_9 sends "128" and layout_16 sends "130". Every other row sends an id from 96
			// to 111, and no row sends 99.
			data.putExtra("id", "128");
			setResult(100, data);
			finish();
			break;
		case R.id.layout_10:
			data.putExtra("name", mRes.getString(R.string.life));
			data.putExtra("id", "109");
			setResult(100, data);
			finish();
			break;
		case R.id.layout_11:
			data.putExtra("name", mRes.getString(R.string.fashion));
			data.putExtra("id", "106");
			setResult(100, data);
			finish();
			break;
		case R.id.layout_12:
			data.putExtra("name", mRes.getString(R.string.maternal_and_child));
			data.putExtra("id", "108");
			setResult(100, data);
			finish();
			break;
		case R.id.layout_13:
			data.putExtra("name", mRes.getString(R.string.pet));
			data.putExtra("id", "107");
			setResult(100, data);
			finish();
			break;
		case R.id.layout_14:
			data.putExtra("name", mRes.getString(R.string.cartons));
			data.putExtra("id", "101");
			setResult(100, data);
			finish();
			break;
		case R.id.layout_15:
			data.putExtra("name", mRes.getString(R.string.games));
			data.putExtra("id", "110");
			setResult(100, data);
			finish();
			break;
		case R.id.layout_16:
			data.putExtra("name", mRes.getString(R.string.school));
			data.putExtra("id", "130");
			setResult(100, data);
			finish();
			break;
		// Adding a category takes three steps: a new layout row, a listener registration in
		// onBaseActivityCreate, and a case here with its name and id.
		case R.id.layout_17:
			data.putExtra("name", mRes.getString(R.string.others));
			data.putExtra("id", "111");
			setResult(100, data);
			finish();
			break;
		}

	}

}
