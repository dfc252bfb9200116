/*
 * Eager singleton that lets callers shut down each pool the same way; its destroyThreadPool does
 * nothing.
 */
package com.pelvania.paike.cache.asyn;

/**
 * 视频缩略图线程池（单例）：图片与缩略图的任务都在 AixiYouLocationImageThreadPool 中运行，这里没有线程要停止
 */
public class AixiYouVideoImageThreadPool {

	private static final AixiYouVideoImageThreadPool instance = new AixiYouVideoImageThreadPool();

	public static AixiYouVideoImageThreadPool getInstance() {
		return instance;
	}

	public void destroyThreadPool() {
	}
}
