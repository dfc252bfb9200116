/*
 * Hosts the main tabbed screen. On create it records itself in a static instance, clears the
 * first-use preference if it is set, and has BottomController build the square tab inside
 * main_content. changeTab asks the same controller to show another tab by index.
 */
package com.pelvania.paike.activity;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.view.ViewGroup;

import com.pelvania.paike.R;
import com.pelvania.paike.util.PreferencesManager;
import com.pelvania.paike.widget.BottomController;

/**
 * 主界面
 */
public class MainActivity extends ActivityGroup {
	/**
	 * Index values passed to BottomController.create to choose a tab.
	 */
	public static final int TAB_INDEX_SQUARE = 0;
	public static final int TAB_INDEX_TAKE = 1;
	public static final int TAB_INDEX_CENTER = 2;
	public static final int TAB_INDEX_MESSAGE = 3;
	public static final int TAB_INDEX_SETTING = 4;


	/**
	 * 实例
	 */
	private static MainActivity instance;
	
	public static MainActivity getInstance() {
		return instance;
	}

	
	/**
	 * 内容框
	 */
	private ViewGroup contentView;
	/**
	 * 底部按钮
	 */
	private BottomController mBottomController;

	/**
	 * 当前的页面
	 */
	private int tabIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		instance = this;
		boolean first = PreferencesManager.getInstance().getFirstUse();
		if (first) {
			PreferencesManager.getInstance().setFirstUse(false);
		}
		tabIndex = TAB_INDEX_SQUARE;
		contentView = (ViewGroup) findViewById(R.id.main_content);
		mBottomController = new BottomController(this, contentView);
		mBottomController.create(tabIndex);
	}

	/***
	 * 切换底部标签页
	 */
	public void changeTab(int index) {
		mBottomController.create(index);
	}
}
