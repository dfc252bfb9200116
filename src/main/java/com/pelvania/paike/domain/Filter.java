/*
 * One camera colour effect: its Camera.Parameters effect value, a string resource id and two
 * drawable ids. getName resolves the string through the application instance on every call, so
 * MyApplication must already exist.
 */
package com.pelvania.paike.domain;

import com.pelvania.paike.MyApplication;

/**
 * 相机的一种色彩效果
 */
public class Filter {

	private int nameId;
	private String value;
	private int filterBmp;
	private int selectFilterBmp;

	public Filter(int nameId, String value, int filterBmp, int selectFilterBmp) {
		this.nameId = nameId;
		this.value = value;
		this.filterBmp = filterBmp;
		this.selectFilterBmp = selectFilterBmp;
	}

	public String getName() {
		return MyApplication.getInstance().getString(nameId);
	}

	public String getValue() {
		return value;
	}

	public int getFilterBmp() {
		return filterBmp;
	}

	public int getSelectFilterBmp() {
		return selectFilterBmp;
	}
}
