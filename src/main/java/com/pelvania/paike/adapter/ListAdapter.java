/*
 * Shows VideoInfo items two to a row, filling each half with counts, title, uploader, relative
 * upload time, avatar and thumbnail. A thumbnail found in the cache is shown at once; otherwise
 * its image view is recorded in images with the video's index, and notifyImageView later loads
 * only those in a given row range. add and removeAll change the list without notifying, so the
 * caller must call notifyDataSetChanged, which also drops every pending thumbnail. Tapping a half
 * opens the video's detail screen when a network is available.
 */
package com.pelvania.paike.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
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

public class ListAdapter extends BaseAdapter {
	private Activity mContext = null;
	private List<VideoInfo> videos = new ArrayList<VideoInfo>();
	ViewHolder mViewHolder = null;
	// thumbnails not found in cache, mapped to their video position
	private HashMap<AixiYouImageView,Integer> images;

	public ListAdapter(Activity context) {
		mContext = context;
		images = new HashMap<AixiYouImageView, Integer>();
	}

	// two videos per row
	@Override
	public int getCount() {
		// Rounds up, so 4 videos give 2 rows and 5 videos give 3, with the last row's right half
		// empty.
		return videos.size() % 2 == 0 ? videos.size() / 2 : videos.size() / 2
				+ 1;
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

		if (convertView == null) {
			mViewHolder = new ViewHolder();
			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.list_item, null);
			mViewHolder.commentcount1 = (TextView) convertView
					.findViewById(R.id.list_item_commentcount1);
			mViewHolder.palycount1 = (TextView) convertView
					.findViewById(R.id.list_item_playcount1);
			mViewHolder.thumView1 = (AixiYouImageView) convertView
					.findViewById(R.id.list_item_video_thum1);
			mViewHolder.title1 = (TextView) convertView
					.findViewById(R.id.list_item_title1);
			mViewHolder.updatetime1 = (TextView) convertView
					.findViewById(R.id.list_item_updatetime1);
			mViewHolder.LinearLayout1 = (LinearLayout) convertView
					.findViewById(R.id.list_item_layout1);
			mViewHolder.headerView1 = (AixiYouImageView) convertView.findViewById(R.id.list_item_head1);
			mViewHolder.headerName1 = (TextView) convertView.findViewById(R.id.list_item_username1);

			mViewHolder.commentcount2 = (TextView) convertView
					.findViewById(R.id.list_item_commentcount2);
			mViewHolder.palycount2 = (TextView) convertView
					.findViewById(R.id.list_item_playcount2);
			mViewHolder.thumView2 = (AixiYouImageView) convertView
					.findViewById(R.id.list_item_video_thum2);
			mViewHolder.title2 = (TextView) convertView
					.findViewById(R.id.list_item_title2);
			mViewHolder.updatetime2 = (TextView) convertView
					.findViewById(R.id.list_item_updatetime2);
			mViewHolder.LinearLayout2 = (LinearLayout) convertView
					.findViewById(R.id.list_item_layout2);
			mViewHolder.headerView2 = (AixiYouImageView) convertView.findViewById(R.id.list_item_head2);
			mViewHolder.headerName2 = (TextView) convertView.findViewById(R.id.list_item_username2);


			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		// Both thumbnails are reset to the placeholder first, so a recycled row never shows the
		// previous video's picture while the new one loads.
		mViewHolder.thumView1.setImageResource(R.drawable.default_bg);
		mViewHolder.thumView2.setImageResource(R.drawable.default_bg);
		if(position * 2 < videos.size() ){
			final VideoInfo info = videos.get(position * 2);
			mViewHolder.commentcount1
			.setText(DataUtils.changeNum(info.getCommentCount()));
			mViewHolder.palycount1
			.setText(DataUtils.changeNum(info.getPlayCount()));
			mViewHolder.title1.setText(info.getTitle());
			mViewHolder.headerName1.setText(info.getUserName());
			mViewHolder.updatetime1.setText(DataUtils.compareDate(info.getUploadTime(), mContext));


			AixiYouCacheMannager.getInstance().loadImage(info.getHeadpic(), mViewHolder.headerView1);
			// Keyed by the image view, so a recycled view overwrites its old entry, and each view
			// waits for at most one video. A cache hit removes any stale entry for that view.
			boolean loadFromCache = AixiYouCacheMannager.getInstance().loadImageFromCache(info.getThumbPath(), mViewHolder.thumView1);
			if(!loadFromCache){
				synchronized (images) {
					images.put(mViewHolder.thumView1,position * 2);
				}
			}else{
				images.remove(mViewHolder.thumView1);
			}
			// info is captured per binding, so the listener opens the video this half shows now;
			// it is replaced each time the row is bound.
			mViewHolder.LinearLayout1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(SystemUtils.getAvailableNetWorkInfo(mContext)==null){
						SystemUtils.toast_long(mContext,
								mContext.getResources().getString(R.string.no_wifi));
					}else{
						ActivityCenter.gotoDetailActivity(mContext, info);
					}
				}
			});
		}
		if(position * 2 + 1 < videos.size()){
			final VideoInfo info = videos.get(position * 2 + 1 );
			mViewHolder.commentcount2
			.setText(DataUtils.changeNum(info.getCommentCount()));
			mViewHolder.palycount2
			.setText(DataUtils.changeNum(info.getPlayCount()));
			mViewHolder.title2.setText(info.getTitle());
			mViewHolder.updatetime2.setText(DataUtils.compareDate(info.getUploadTime(), mContext));
			mViewHolder.headerName2.setText(info.getUserName());
			AixiYouCacheMannager.getInstance().loadImage(info.getHeadpic(), mViewHolder.headerView2);
			boolean loadFromCache = AixiYouCacheMannager.getInstance().loadImageFromCache(info.getThumbPath(), mViewHolder.thumView2);
			if(!loadFromCache){
				synchronized (images) {
					images.put(mViewHolder.thumView2,position * 2 + 1);
				}
			}else{
				images.remove(mViewHolder.thumView2);
			}

			mViewHolder.LinearLayout2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(SystemUtils.getAvailableNetWorkInfo(mContext)==null){
						SystemUtils.toast_long(mContext,
								mContext.getResources().getString(R.string.no_wifi));
					}else{
						ActivityCenter.gotoDetailActivity(mContext, info);
					}
				}
			});
		}else{
			// No right-hand video: a recycled row drops the one it showed before, as a new row has none.
			mViewHolder.commentcount2.setText(null);
			mViewHolder.palycount2.setText(null);
			mViewHolder.title2.setText(null);
			mViewHolder.updatetime2.setText(null);
			mViewHolder.headerName2.setText(null);
			mViewHolder.headerView2.setImageDrawable(null);
			images.remove(mViewHolder.thumView2);
			mViewHolder.LinearLayout2.setOnClickListener(null);
		}
		return convertView;
	}

	public void remove(int position) {
		videos.remove(position);
		notifyDataSetChanged();
	}

	public void removeAll() {

		videos.clear();
	}

	public void add(List<VideoInfo> list) {
		videos.addAll(list);
	}

	class ViewHolder {
		TextView commentcount1;
		TextView palycount1;
		AixiYouImageView thumView1;
		TextView title1;
		TextView updatetime1;
		LinearLayout LinearLayout1;
		AixiYouImageView headerView1;
		TextView headerName1;

		TextView commentcount2;
		TextView palycount2;
		AixiYouImageView thumView2;
		TextView title2;
		TextView updatetime2;
		LinearLayout LinearLayout2;
		AixiYouImageView headerView2;
		TextView headerName2;
	}

	// loads pending thumbnails whose rows lie between start and end
	public synchronized  void notifyImageView(int start,int end){
		synchronized (images) {
			if(images == null || images.size()==0){
				return ;
			}
			Iterator<AixiYouImageView> i = images.keySet().iterator();
			while(i.hasNext()){
				AixiYouImageView imageView = i.next();
				int pos = images.get(imageView);
				// The lookup uses the index stored at bind time, which is why notifyDataSetChanged
				// clears the map when the list changes.
				VideoInfo info = videos.get(pos);
				if(pos / 2 >= start && pos / 2 <= end){
					AixiYouCacheMannager.getInstance().loadImage(info.getThumbPath(), imageView);
				}
			}
			images.clear();
		}
	}

	 @Override 
    public void notifyDataSetChanged() {  
        // Pending entries hold indexes into the old list, so they are dropped before the rows
        // rebind.
        images.clear();  
        super.notifyDataSetChanged();  
    }

}
