/*
 * Shows a video's comments, one row each with the content in an EmoticonsTextView, the author's
 * name and the publish date, reusing rows through a ViewHolder kept in the view's tag. The adapter
 * reads commentList directly, so the list must not be null when the view asks for its count.
 */
package com.pelvania.paike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvania.paike.R;
import com.pelvania.paike.domain.VideoComment;
import com.pelvania.paike.widget.EmoticonsTextView;

import java.util.List;

public class VideoCommentAdapter extends BaseAdapter{
	private Context mContext;
	private List<VideoComment> commentList;
	private LayoutInflater mInflater;
	/**
	 * Only swaps the list reference. The caller must call notifyDataSetChanged for the view to
	 * show the new comments.
	 */
	public  void setData(List<VideoComment> datas){
		commentList = datas;
	}
	public VideoCommentAdapter(Context context, List<VideoComment> datas) {
		this.mContext = context;
		this.commentList = datas;
		mInflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return commentList.size();
	}

	@Override
	public Object getItem(int position) {
		return commentList.get(position);		
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing parent with false gives the row the parent's layout parameters without
			// attaching it; ListView attaches the row itself.
			convertView = mInflater.inflate(R.layout.listitem_video_comment, parent, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.videoContentTextView = (EmoticonsTextView) convertView.findViewById(R.id.publish_content);
			viewHolder.videoAuthorTextView = (TextView) convertView.findViewById(R.id.publish_name);//评论者
			viewHolder.videoPublishTimeTextView = (TextView) convertView.findViewById(R.id.publish_time);
			convertView.setTag(viewHolder);
		}
		// Read after the if so that fresh and recycled rows share the same binding path.
		final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		VideoComment videoComment = (VideoComment) getItem(position);
		viewHolder.videoContentTextView.setText(videoComment.getCotent());
		viewHolder.videoAuthorTextView.setText(videoComment.getUname());
		viewHolder.videoPublishTimeTextView.setText(videoComment.getPubdate());
		return convertView;
	}

	static class ViewHolder {
		TextView videoAuthorTextView;
		EmoticonsTextView videoContentTextView;
		TextView videoPublishTimeTextView;
	}
}
