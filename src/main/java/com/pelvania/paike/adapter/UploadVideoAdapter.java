/*
 * Binds the user's uploaded or collected videos into rows whose look depends on the approveStatus
 * string. getView picks the status label, shows or hides the play/comment counters, and sets the
 * images and enabled state of the edit and delete icons for each status. The icons are shown only
 * while a hosting MySpaceActivity is in edit status. Thumbnails follow a deferred scheme: a cache
 * miss records the view and position in images, and notifyImageView(min, max) later loads those
 * inside the range and clears the map. Edit opens EditActivity with the video under the "info"
 * extra, delete calls MySpaceActivity.deleteVideoById, and a row tap opens the detail screen for
 * reviewable states.
 */
package com.pelvania.paike.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvania.paike.ActivityCenter;
import com.pelvania.paike.R;
import com.pelvania.paike.activity.EditActivity;
import com.pelvania.paike.activity.MySpaceActivity;
import com.pelvania.paike.cache.AixiYouCacheMannager;
import com.pelvania.paike.domain.VideoInfo;
import com.pelvania.paike.util.DataUtils;
import com.pelvania.paike.util.HTMLFilter;
import com.pelvania.paike.widget.AixiYouImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class UploadVideoAdapter extends BaseAdapter {

	private Activity mContext = null;
	private List<VideoInfo> videos = new ArrayList<VideoInfo>();
	/**
	 * Reassigned on every getView call. The click listeners capture info, not this holder, so
	 * later binds do not change what they act on.
	 */
	ViewHolder mViewHolder = null;

	/**
	 * Maps each image view waiting for a thumbnail to the position it was last bound to. getView
	 * and notifyImageView both lock on this map when writing to it.
	 */
	private HashMap<AixiYouImageView, Integer> images ;	

	/**
	 * When true, the upload-time text is not written during binding.
	 */
	boolean collection;
	/**
	 * Compared against VideoInfo.getApproveStatus to choose each row's appearance and whether a
	 * tap opens the detail screen.
	 */
	public final String NONE = "none";
	public final String APPROVED = "approved";
	public final String REJECTED = "rejected";
	public final String EDITING = "editing";
	public UploadVideoAdapter(Activity context,boolean collection) {
		this.mContext = context;
		images = new HashMap<AixiYouImageView, Integer>();
		this.collection = collection;
	}

	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public Object getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.upload_vidoes_item, null);
			mViewHolder.commentcount1 = (TextView) convertView.findViewById(R.id.myspace_list_item_commentcount1);
			mViewHolder.palycount1 = (TextView) convertView.findViewById(R.id.myspace_list_item_playcount1);
			mViewHolder.thumView1 = (AixiYouImageView) convertView.findViewById(R.id.myspace_list_item_video_thum1);
			mViewHolder.title1 = (TextView) convertView	.findViewById(R.id.myspace_list_item_title1);
			mViewHolder.updatetime1 = (TextView) convertView.findViewById(R.id.myspace_list_item_updatetime1);
			mViewHolder.headerName1 = (TextView) convertView.findViewById(R.id.myspace_list_item_username1);
			mViewHolder.approvestatus = (TextView) convertView.findViewById(R.id.approvestatus);
			mViewHolder.paly_comment_layout = (LinearLayout)convertView.findViewById(R.id.detial_play_comment_layout);
			mViewHolder.imageEdit = (ImageView) convertView.findViewById(R.id.image_edit);
			mViewHolder.imageDelete = (ImageView) convertView.findViewById(R.id.image_delete);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		// With any other host the edit and delete icons keep whatever visibility they already
		// have.
		if(mContext instanceof MySpaceActivity){
			MySpaceActivity activity = (MySpaceActivity)mContext;
			if(activity.isEditStatus()){
				mViewHolder.imageEdit.setVisibility(View.VISIBLE);
				mViewHolder.imageDelete.setVisibility(View.VISIBLE);
			}else{
				mViewHolder.imageEdit.setVisibility(View.GONE);
				mViewHolder.imageDelete.setVisibility(View.GONE);
			}
		}
		mViewHolder.thumView1.setImageResource(R.drawable.default_bg);
		final VideoInfo info = videos.get(position);
		// Approved is the only status that shows the counters and hides the status label. Both
		// actions are enabled here.
		if(info.getApproveStatus() !=null && info.getApproveStatus().equals(APPROVED)){
			mViewHolder.approvestatus.setVisibility(View.GONE);
			mViewHolder.paly_comment_layout.setVisibility(View.VISIBLE);
			mViewHolder.imageEdit.setImageResource(R.drawable.image_edit_enabled);
			mViewHolder.imageDelete.setImageResource(R.drawable.image_delete_enabled);
			mViewHolder.imageEdit.setClickable(true);
			mViewHolder.imageDelete.setClickable(true);
			mViewHolder.imageEdit.setEnabled(true);
			mViewHolder.imageDelete.setEnabled(true);
		}else{
			// A status that matches none of the branches below, null included, shows an empty label
			// and leaves both actions usable, as on a new row.
			mViewHolder.approvestatus.setVisibility(View.VISIBLE);
			mViewHolder.paly_comment_layout.setVisibility(View.GONE);
			// Summary of the outcomes: approved allows edit and delete, editing allows delete
			// only, none and rejected allow neither, and any other status allows both.
			if(NONE.equals(info.getApproveStatus())){	
				mViewHolder.approvestatus.setText(mContext.getResources().getString(R.string.video_noe));
				mViewHolder.approvestatus.setTextColor(mContext.getResources().getColor(R.color.video_noen));
				mViewHolder.imageEdit.setImageResource(R.drawable.image_edit_disabled);
				mViewHolder.imageDelete.setImageResource(R.drawable.image_delete_disabled);
				mViewHolder.imageEdit.setClickable(false);
				mViewHolder.imageDelete.setClickable(false);
				mViewHolder.imageEdit.setEnabled(false);
				mViewHolder.imageDelete.setEnabled(false);
			} else if(EDITING.equals(info.getApproveStatus())) {
				mViewHolder.approvestatus.setText(mContext.getResources().getString(R.string.video_editing));
				mViewHolder.approvestatus.setTextColor(mContext.getResources().getColor(R.color.video_noen));
				mViewHolder.imageEdit.setImageResource(R.drawable.image_edit_disabled);
				mViewHolder.imageDelete.setImageResource(R.drawable.image_delete_enabled);
				mViewHolder.imageEdit.setClickable(false);
				mViewHolder.imageDelete.setClickable(true);
				mViewHolder.imageEdit.setEnabled(false);
				mViewHolder.imageDelete.setEnabled(true);
			}else if(REJECTED.equals(info.getApproveStatus())){
				mViewHolder.approvestatus.setText(mContext.getResources().getString(R.string.video_rejected));				
				mViewHolder.approvestatus.setTextColor(mContext.getResources().getColor(R.color.video_rejected));
				mViewHolder.imageEdit.setImageResource(R.drawable.image_edit_disabled);
				mViewHolder.imageDelete.setImageResource(R.drawable.image_delete_disabled);
				mViewHolder.imageEdit.setClickable(false);
				mViewHolder.imageDelete.setClickable(false);
				mViewHolder.imageEdit.setEnabled(false);
				mViewHolder.imageDelete.setEnabled(false);
			}else{
				mViewHolder.approvestatus.setText(null);
				mViewHolder.imageEdit.setImageResource(R.drawable.image_edit_enabled);
				mViewHolder.imageDelete.setImageResource(R.drawable.image_delete_enabled);
				mViewHolder.imageEdit.setClickable(true);
				mViewHolder.imageDelete.setClickable(true);
				mViewHolder.imageEdit.setEnabled(true);
				mViewHolder.imageDelete.setEnabled(true);
			}
		}
		mViewHolder.commentcount1.setText(DataUtils.changeNum(info.getCommentCount()));
		mViewHolder.palycount1.setText(DataUtils.changeNum(info.getPlayCount()));
		mViewHolder.title1.setText(HTMLFilter.filter2(HTMLFilter.filter2(info.getTitle())));
		mViewHolder.headerName1.setText(info.getUserName());
		// For collections, updatetime1 is left as it was; only non-collection lists fill it from
		// the upload time.
		if(!collection){
			mViewHolder.updatetime1.setText(DataUtils.compareDate(info.getUploadTime(),mContext));
		}

		// MySpaceActivity.type is a static shared by every row. When it is 0, INVISIBLE hides the
		// user name but keeps its space, so the layout does not shift.
		if(MySpaceActivity.type == 0){
			mViewHolder.headerName1.setVisibility(View.INVISIBLE);
		}else{
			mViewHolder.headerName1.setVisibility(View.VISIBLE);
		}

		// Same deferred pattern as the search list: a miss queues the view for notifyImageView,
		// and a hit drops any stale entry for that view.
		if (!AixiYouCacheMannager.getInstance().loadImageFromCache(
				info.getThumbPath(), mViewHolder.thumView1)) {
			synchronized (images) {
				images.put(mViewHolder.thumView1, position);
			}
		}else{
			images.remove(mViewHolder.thumView1);
		}
		
		mViewHolder.imageEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				// EditActivity receives the whole VideoInfo under the "info" key, which requires
				// VideoInfo to be storable as an intent extra.
				intent.setClass(mContext, EditActivity.class);
				intent.putExtra("info", info);
				mContext.startActivity(intent);

			}
		});

		mViewHolder.imageDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The cast requires the adapter to have been created with a MySpaceActivity; any
				// other host would fail here when delete is tapped.
				MySpaceActivity activity = (MySpaceActivity)mContext;
				activity.deleteVideoById(info.getVideoId());

			}
		});

		convertView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// A tap opens the detail screen only for null, approved or editing. A tap on a
				// none or rejected row does nothing.
				if( info.getApproveStatus() ==null ||info.getApproveStatus().equals(APPROVED) || info.getApproveStatus().equals(EDITING) ) {
					ActivityCenter.gotoDetailActivity(mContext, info);
				}
			}
		});
		return convertView;
	}

	/**
	 * This adapter does not override notifyDataSetChanged, so the images map keeps its entries
	 * after a removal. notifyImageView's size check covers positions that have moved past the end.
	 */
	public void remove(int position) {
		videos.remove(position);
		this.notifyDataSetChanged();
	}
	/**
	 * Appends without notifying; the caller has to refresh the list.
	 */
	public void add(List<VideoInfo> list) {
		videos.addAll(list);
	}

	/**
	 * Does not notify; this is normally followed by add and a refresh.
	 */
	public void clearAll() {		this.videos.clear();	}

	/**
	 * 加载位置在 min 与 max 之间的缩略图
	 * @param min
	 * @param max
	 */
	public synchronized void notifyImageView(int min, int max) {
		synchronized (images) {
			if(images != null && images.size() !=0) {
				Iterator<AixiYouImageView> i = images.keySet().iterator();  
				while(i.hasNext()) {
					AixiYouImageView imageView = i.next();
					int pos = images.get(imageView);
					// Skips positions that the list no longer reaches. Example: with five videos,
					// an entry V->4 is recorded; clearAll and adding three leaves size 3, so 4 is
					// ignored instead of reading past the end.
					if(videos != null && pos < videos.size()){
						VideoInfo info = videos.get(pos);
						if(pos >= min && pos <=max) {
							AixiYouCacheMannager.getInstance().loadImage(info.getThumbPath(), imageView);
						}
					}
				}
				images.clear();
			}
		}
	}

/**
 * Holds one row's views so that recycled rows skip the findViewById calls.
 */
class ViewHolder {
	TextView commentcount1;
	TextView palycount1;
	TextView title1;
	AixiYouImageView thumView1;
	TextView updatetime1;
	TextView username;
	TextView headerName1;
	TextView approvestatus;
	LinearLayout paly_comment_layout;
	ImageView imageEdit;
	ImageView imageDelete;
}

}
