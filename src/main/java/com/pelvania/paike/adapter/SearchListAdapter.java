/*
 * Binds a list of VideoInfo into search result rows, reusing each inflated row through a
 * ViewHolder kept in the view's tag. Each thumbnail is first looked up in the cache manager. A
 * miss is recorded in the images map (image view to position), and a later notifyImageView(min,
 * max) call loads only the recorded views inside that range and then empties the map.
 * notifyDataSetChanged is overridden to clear the map, so pending loads never outlive a data
 * change. Tapping a row opens the detail screen, or shows a toast when no network is available.
 */
package com.pelvania.paike.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvania.paike.ActivityCenter;
import com.pelvania.paike.R;
import com.pelvania.paike.cache.AixiYouCacheMannager;
import com.pelvania.paike.domain.VideoInfo;
import com.pelvania.paike.util.DataUtils;
import com.pelvania.paike.util.SystemUtils;
import com.pelvania.paike.widget.AixiYouImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SearchListAdapter extends BaseAdapter {

	private Activity mContext = null;
	private List<VideoInfo> videos = new ArrayList<VideoInfo>();
	/**
	 * Keyed by the image view, not the position: a recycled view keeps only its latest position,
	 * because put overwrites. For example, view A bound to 3 and then to 12 leaves A->12.
	 */
	private HashMap<AixiYouImageView, Integer> images;
	public SearchListAdapter(Activity context) {
		mContext = context;
		images = new HashMap<AixiYouImageView, Integer>();
	}

	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.search_list_item, null);
			mViewHolder.commentcount = (TextView) convertView
					.findViewById(R.id.list_item_commentcount1);
			mViewHolder.playcount = (TextView) convertView
					.findViewById(R.id.list_item_playcount1);
			mViewHolder.updateTime = (TextView) convertView
					.findViewById(R.id.list_item_updatetime);
			mViewHolder.thumView = (AixiYouImageView) convertView
					.findViewById(R.id.search_list_item_video_thum);
			mViewHolder.title = (TextView) convertView
					.findViewById(R.id.list_item_title);
			mViewHolder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.layout_root);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		// Reset before the cache lookup so that a recycled view does not keep showing the previous
		// row's thumbnail while its own image is pending.
		mViewHolder.thumView.setImageResource(R.drawable.default_bg);
		final VideoInfo info = videos.get(position);
		mViewHolder.commentcount.setText(DataUtils.changeNum(info
				.getCommentCount()));
		mViewHolder.playcount.setText(DataUtils.changeNum(info.getPlayCount()));
		mViewHolder.title.setText(info.getTitle());
		mViewHolder.updateTime.setText(DataUtils.compareDate(info.getUploadTime(),mContext));

		// A false return means the thumbnail was not in the cache, so the view is queued for
		// notifyImageView.
		if (!AixiYouCacheMannager.getInstance().loadImageFromCache(
				info.getThumbPath(), mViewHolder.thumView)) {
			images.put(mViewHolder.thumView, position);
		}else{
			// On a cache hit, any pending entry left from this view's earlier position is dropped,
			// so a later load cannot overwrite the image just shown.
			images.remove(mViewHolder.thumView);
		}

		// Set again on every bind because the listener captures this row's info; a recycled view
		// would otherwise open the old video.
		mViewHolder.rootLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(SystemUtils.getAvailableNetWorkInfo(mContext) == null) {
					SystemUtils.toast_long(mContext, mContext.getResources().getString(R.string.no_wifi));
				} else ActivityCenter.gotoDetailActivity(mContext, info);
			}});
		return convertView;
	}
	public void remove(int position) {
		videos.remove(position);
		this.notifyDataSetChanged();
	}
	/**
	 * Unlike remove, this does not notify, so the caller must call notifyDataSetChanged itself.
	 */
	public void removeAll(){
		videos.clear();	
	}
	/**
	 * Appends without notifying; the list only refreshes when the caller calls
	 * notifyDataSetChanged.
	 */
	public void add(List<VideoInfo> list) {
		videos.addAll(list);
	}
	/**
	 * Given entries {A->2, B->5} and a range of 4 to 9, only B loads. A is discarded by clear()
	 * and is queued again only when it is rebound.
	 */
	public synchronized void notifyImageView(int min, int max) {
		synchronized (images) {
			if(images != null && images.size() !=0) {
				Iterator<AixiYouImageView> i = images.keySet().iterator();  
				while(i.hasNext()) {
					AixiYouImageView imageView = i.next();
					int pos = images.get(imageView);
					VideoInfo info = videos.get(pos);
					if(pos >= min && pos <=max) {
						AixiYouCacheMannager.getInstance().loadImage(info.getThumbPath(), imageView);
					}
				}
				images.clear();
			}
		}
	}
	class ViewHolder {
		TextView commentcount;
		TextView playcount;
		TextView updateTime;
		AixiYouImageView thumView;
		TextView title;
		RelativeLayout rootLayout ;
	}

	@Override
	public void notifyDataSetChanged() {
		// Dropped before the list redraws, because recorded positions may no longer match the new
		// contents.
		images.clear();
		super.notifyDataSetChanged();
	}

}
