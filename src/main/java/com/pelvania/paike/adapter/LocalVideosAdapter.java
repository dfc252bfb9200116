/*
 * Binds locally stored videos to grid cells, each showing a formatted duration and a thumbnail
 * decoded from the video's thumbnail file path. The adapter works directly on the list passed to
 * its constructor, so removals through remove also change the caller's list.
 */
package com.pelvania.paike.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvania.paike.MyApplication;
import com.pelvania.paike.R;
import com.pelvania.paike.domain.VideoInfo;
import com.pelvania.paike.util.DataUtils;
import com.pelvania.paike.widget.AixiYouImageView;

import java.util.ArrayList;
import java.util.List;

public class LocalVideosAdapter extends BaseAdapter {

    private  Activity mContext = null;
    
    private   List<VideoInfo> videos = new ArrayList<VideoInfo>();

    ViewHolder mViewHolder = null;
    
    private Handler mHandler = new Handler();


    private MyApplication appLication;
    public LocalVideosAdapter(Activity context, List<VideoInfo> infos) {
        appLication = (MyApplication) context.getApplication();
        mContext = context;
        // The caller's list is kept by reference, not copied.
        videos = infos;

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
            LayoutInflater mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.local_grid_item, null);

            mViewHolder.video_duration = (TextView) convertView.findViewById(R.id.video_duration);
            mViewHolder.thumView = (AixiYouImageView) convertView.findViewById(R.id.video_view);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // The placeholder is set before decoding, so a recycled cell never keeps another video's
        // bitmap. It stays visible when there is no thumbnail path or the file cannot be decoded.
        mViewHolder.thumView.setImageResource(R.drawable.space_videos_local_btn);
        VideoInfo info = videos.get(position);
        mViewHolder.video_duration.setText(DataUtils.stringForTime(info.getDuration()));
        Bitmap bmp = null;
        if(info.getThumbPath() != null){
            // Decodes the full file on every bind, on the thread that calls getView; no bitmap is
            // kept between calls.
            bmp = BitmapFactory.decodeFile(info.getThumbPath());
        }
        if(bmp != null){
        	mViewHolder.thumView.setImageBitmap(bmp);
        }
        return convertView;
    }

    /**
     * Only the upper bound is checked; a position at or past the end is skipped, but listeners are
     * still notified.
     */
    public void remove(int position) {
    	if(position < videos.size()){
    		videos.remove(position);
    	}
        notifyDataSetChanged();
    }


	class ViewHolder {
	    TextView video_duration;
		AixiYouImageView thumView;
	}

}
