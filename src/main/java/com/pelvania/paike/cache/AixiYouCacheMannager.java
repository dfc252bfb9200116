/*
 * A process-wide singleton that resolves image URLs into drawables for AixiYouImageView, first
 * from the in-memory soft-reference cache and otherwise by queuing an AixiYouImageTask on the
 * location thread pool. Pending tasks are keyed by URL in taskMap for plain images and
 * videoTaskMap for video thumbnails, so a repeat request for a pending URL hands its view to the
 * existing task's prepare instead of starting another. The getImage* methods load a drawable from
 * the network loader, the local loader, the SD-card cache directory or a video thumbnail, and put
 * each non-null result in the memory cache through updataCache. destroy clears the maps, shuts
 * down the three thread pools and drops the singleton.
 */
package com.pelvania.paike.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.pelvania.paike.cache.asyn.AixiYouImageTask;
import com.pelvania.paike.cache.asyn.AixiYouLocationImageThreadPool;
import com.pelvania.paike.cache.asyn.AixiYouNetImageThreadPool;
import com.pelvania.paike.cache.asyn.AixiYouVideoImageThreadPool;
import com.pelvania.paike.cache.tool.AixiYouBaseImageLoader;
import com.pelvania.paike.cache.tool.AixiYouDefaultLocalImageLoader;
import com.pelvania.paike.cache.tool.AixiYouDefaultNetImageLoader;
import com.pelvania.paike.util.LogUtils;
import com.pelvania.paike.widget.AixiYouImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public final class AixiYouCacheMannager {

	/**
	 * Shared memory cache; getImageFromCache and updataCache each lock on it.
	 */
	private AixiYouCacheLinkedHashMap map = new AixiYouCacheLinkedHashMap();
	private HashMap<String,AixiYouImageTask> taskMap = new HashMap<String,AixiYouImageTask>();
	private HashMap<String,AixiYouImageTask> videoTaskMap = new HashMap<String, AixiYouImageTask>();
	private AixiYouBaseImageLoader letvNetImageloader = new AixiYouDefaultNetImageLoader();
	private AixiYouBaseImageLoader letvLocalImageLoader = new AixiYouDefaultLocalImageLoader();
	
	/**
	 * Reset to null by destroy, so the next getInstance builds a fresh manager.
	 */
	private static AixiYouCacheMannager mLetvCacheMannager = null;

	
	/**
	 * Until setLetvThumbnailUtils is called this is null and getVideoImageFromSystem returns null.
	 */
	private AixiYouThumbnailUtils letvThumbnailUtils;
	

	private AixiYouCacheMannager() {
		
	}

	public static synchronized AixiYouCacheMannager getInstance() {

		if (mLetvCacheMannager == null) {
			mLetvCacheMannager = new AixiYouCacheMannager();
		}
		return mLetvCacheMannager;
	}
	
	public void setLetvThumbnailUtils(AixiYouThumbnailUtils letvThumbnailUtils) {
		this.letvThumbnailUtils = letvThumbnailUtils;
	}

	/**
	 * Null or empty URLs are ignored, and a cache hit sets the drawable at once without queuing a
	 * task.
	 */
	public synchronized void loadImage(String url, AixiYouImageView imgView) {

		if (!TextUtils.isEmpty(url) && !loadImageFromCache(url, imgView)) {
			
			addTask(url,imgView);
			
		}
	}
	
	public synchronized void loadVideoImage(String url, AixiYouImageView imgView) {

		if (!TextUtils.isEmpty(url) && !loadImageFromCache(url, imgView)) {

			addVideoTask(url, imgView);

		}
	}

	/**
	 * Returns true only when a non-null drawable was found and set on the view.
	 */
	public synchronized boolean loadImageFromCache(String url, AixiYouImageView imgView) {
		boolean flag = false;
		if(!TextUtils.isEmpty(url)){
			Drawable drawable = getImageFromCache(url);
			if (drawable != null) {
				imgView.setImageDrawable(drawable);
				flag = true;
			}
		}
		return flag;
	}

	private synchronized boolean addTask(String url,AixiYouImageView imgView){
		
		synchronized (taskMap) {

			if (taskMap.containsKey(url)) {
				
				AixiYouImageTask imageTask = taskMap.get(url);
				
				// A key mapped to null is removed without preparing any task, so this request gets
				// nothing and the next call creates a fresh task.
				if (imageTask != null) {
					imageTask.prepare(imgView);
				} else {
					taskMap.remove(url);
				}

			} else {

				AixiYouImageTask imageTask = new AixiYouImageTask(url);
				// The task is registered before it is submitted, so a second request for the same
				// URL finds it and joins it.
				taskMap.put(url, imageTask);
				imageTask.prepare(imgView);
				
				AixiYouLocationImageThreadPool.getInstance().addNewTask(imageTask);
				
			}
		}
		
		return true;
		
	}
	
	private synchronized boolean addVideoTask(String url, AixiYouImageView imgView) {
		// Video tasks live in videoTaskMap apart from taskMap, so one URL can have a pending task in
		// each.
		synchronized (videoTaskMap) {

			if (videoTaskMap.containsKey(url)) {

				AixiYouImageTask imageTask = videoTaskMap.get(url);

				if (imageTask != null) {
					imageTask.prepare(imgView);
				} else {
					videoTaskMap.remove(url);
				}

			} else {

				AixiYouImageTask imageTask = new AixiYouImageTask(url, 1);
				videoTaskMap.put(url, imageTask);
				imageTask.prepare(imgView);

				AixiYouLocationImageThreadPool.getInstance().addNewTask(imageTask);

			}

		}

		return true;

	}
	
	/**
	 * Dropping the key lets a later loadImage for this URL create a new task.
	 */
	public synchronized void removeTask(String url){

		synchronized (taskMap) {
			
			if(taskMap.containsKey(url)){
				taskMap.remove(url);
			}
			
		}
		
	}
	
	public synchronized void removeVideoTask(String url) {
		synchronized (videoTaskMap) {

			if (videoTaskMap.containsKey(url)) {
				videoTaskMap.remove(url);
			}

		}

	}
	

	/**
	 * Loads directly through the net loader on the calling thread; null comes back when it yields
	 * nothing, and only a non-null result is cached.
	 */
	public Drawable getImageWithUrl(String url) {
		
		Drawable drawable = letvNetImageloader.loadDrawable(url);
		
		if (drawable != null) {
			
			updataCache(url, drawable);
			
		} else {
			
			drawable = null;
			
		}

		return drawable;

	}


	public Drawable getImageFromLocation(String url) {
		Drawable drawable  = letvLocalImageLoader.loadDrawable(url);
		
		if(drawable!=null){
			updataCache(url, drawable);
		}
		return drawable;
	}
	
	

	/**
	 * Reads the file that createFileNameByPath names from the URL, the same name updataLocation
	 * writes, so saved thumbnails can be read back here.
	 */
	public Drawable getImageFromLocationBySystem(String url) {

		Drawable drawable;

		if (!AixiYouCacheTools.SDCardTool.sdCardMounted()) {
			return null;
		}
		
		AixiYouCacheTools.SDCardTool.checkCacheDirectory(AixiYouCacheTools.ConstantTool.IMAGE_CACHE_PATH);
		
		File file = new File(AixiYouCacheTools.ConstantTool.IMAGE_CACHE_PATH, AixiYouCacheTools.StringTool.createFileNameByPath(url));

		if (!file.exists()) {
			return null;
		}
		
		drawable = BitmapDrawable.createFromPath(file.getAbsolutePath());
		
		if(drawable!=null){
			updataCache(url, drawable);
		}

		return drawable;

	}

	/**
	 * Entries whose reference is null, or whose drawable the garbage collector has reclaimed, are
	 * removed, so a null return means the caller must reload.
	 */
	public Drawable getImageFromCache(String url) {

		synchronized (map) {

			if (map.containsKey(url)) {

				Drawable drawable = null;
				SoftReference<Drawable> softReference = map.get(url);

				if (softReference != null) {

					drawable = softReference.get();

					if (drawable != null) {

						// Re-putting an existing key does not grow the map or trigger eviction; it
						// only keeps the entry at the most-recent end.
						map.put(url, softReference);

						return drawable;

					} else {
						map.remove(url);
					}

				} else {
					map.remove(url);
				}

			}
		}
		return null;
	}


	/**
	 * Returns null when the SD card is not mounted, no thumbnail source is set, or no bitmap is
	 * produced; otherwise the drawable is cached in memory and the bitmap written to disk.
	 */
	public Drawable getVideoImageFromSystem(String url) {

		
		BitmapDrawable drawable = null;
		
		
		if (!AixiYouCacheTools.SDCardTool.sdCardMounted()) {
			return drawable;
		}

		
		Bitmap bitmap = null;
		
		if(letvThumbnailUtils!=null){
			bitmap = letvThumbnailUtils.getThumbnailBitmap(url);
		}
		
		if (bitmap != null) {
			
			drawable = new BitmapDrawable(bitmap);
			
			updataCache(url,drawable);
			
			updataLocation(url, bitmap);
		
		}

		return drawable;
	}
	

	/**
	 * Writes the bitmap as PNG into the cache directory, under the name derived from the URL; PNG
	 * is lossless, so the quality value 100 has no effect.
	 */
	synchronized void updataLocation(String url, Bitmap bitmap) {

		if (!AixiYouCacheTools.SDCardTool.sdCardMounted()) {
			return;
		}

		String fileName = AixiYouCacheTools.StringTool.createFileNameByPath(url);

		AixiYouCacheTools.SDCardTool.checkCacheDirectory(AixiYouCacheTools.ConstantTool.IMAGE_CACHE_PATH);

		OutputStream outputStream = null;
		try {

			File file = new File(AixiYouCacheTools.ConstantTool.IMAGE_CACHE_PATH, fileName);

			// If the file already exists this does nothing, and the stream opened below overwrites
			// its contents.
			file.createNewFile();

			outputStream = new FileOutputStream(file);

			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

		} catch (Exception e) {
			// Any failure is only printed and swallowed, so the image simply stays uncached on
			// disk; the stream is still closed in finally.
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Null URLs or drawables are skipped; a new entry can evict the least recently used one
	 * through the map's removeEldestEntry.
	 */
	synchronized void updataCache(String url, Drawable drawable) {
		
		LogUtils.i("<<--------------------afc-----------");
		
		synchronized (map) {
			if (url != null && drawable != null) {
				SoftReference<Drawable> softReference = new SoftReference<Drawable>(
						drawable);
				map.put(url, softReference);
			}
		}
	}
	
	
	/**
	 * A caller still holding this instance after destroy keeps using its now-empty maps, while
	 * getInstance returns a new manager.
	 */
	public void destroy(){
		map.clear();
		taskMap.clear();
		if(videoTaskMap!=null){
			videoTaskMap.clear();
		}
		AixiYouLocationImageThreadPool.getInstance().destroyThreadPool();
		AixiYouNetImageThreadPool.getInstance().destroyThreadPool();
		AixiYouVideoImageThreadPool.getInstance().destroyThreadPool();
		mLetvCacheMannager = null;
		System.gc();
	}

	/**
	 * With no mounted SD card only the listener's onErr is called; otherwise deletion and
	 * reporting are left to deleteAllFile.
	 */
	public static void cleanCache(AixiYouCacheTools.SDCardTool.cleanCacheListener listener) {
		if (AixiYouCacheTools.SDCardTool.sdCardMounted()) {
			AixiYouCacheTools.SDCardTool.deleteAllFile(AixiYouCacheTools.ConstantTool.IMAGE_CACHE_PATH, listener);
		} else {
			listener.onErr();
		}
	}

	/**
	 * Returns an empty string when the SD card is not mounted, a fixed zero label when the
	 * directory is missing, and otherwise the formatted total size.
	 */
	@SuppressWarnings("unused")
	public static String getCacheSize() {
		String size = "";
		if (AixiYouCacheTools.SDCardTool.sdCardMounted()) {
			File file = new File(AixiYouCacheTools.ConstantTool.IMAGE_CACHE_PATH);
			if (file != null && file.exists()) {
				long result = AixiYouCacheTools.SDCardTool.getFileSize(file);
				size = AixiYouCacheTools.SDCardTool.FormetFileSize(result);
			} else {
				size = "（0M）";
			}
		}
		return size;
	}

}
