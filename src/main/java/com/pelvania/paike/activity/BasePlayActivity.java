package com.pelvania.paike.activity;

/**
 * 播放界面的基类：MediaController 通过它跳转和关闭
 */
public abstract class BasePlayActivity extends BaseActivity {

	/** @param position the position in ms over all segments */
	public abstract void getSkipVideoInfo(int position);

	public abstract void close();
}
