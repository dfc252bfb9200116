/*
 * Binds a list of Category items to grid cells, showing each item's name and icon, and reuses
 * inflated cells through a ViewHolder stored in the view tag.
 */
package com.pelvania.paike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvania.paike.R;
import com.pelvania.paike.domain.Category;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {

	private  Context mContext = null;
	
	private   List<Category> categoryList;
	
	public CategoryAdapter(Context context, List<Category> infos) {
	    this.mContext = context;
	    this.categoryList = infos;
	}

	@Override
	public int getCount() {
		return categoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return categoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled convertView already carries its holder in its tag, so the child views are
		// looked up only once per inflated cell.
		ViewHolder mViewHolder = null;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.category_grid_item, null);
			
			mViewHolder.categoryName = (TextView) convertView.findViewById(R.id.text_category);
			mViewHolder.categoryImage = (ImageView) convertView.findViewById(R.id.image_category);
			mViewHolder.categoryLayout = (LinearLayout)convertView.findViewById(R.id.layout_category);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		
		Category category = categoryList.get(position);
		mViewHolder.categoryName.setText(category.getCategoryName());
		mViewHolder.categoryImage.setImageResource(category.getCategoryDrawableId());
		
		return convertView;
	}

    /**
     * Positions at or past the end are ignored, but the change notification is still sent. The
     * list removed from is the one passed to the constructor.
     */
    public void remove(int position) {
    	if(position < categoryList.size()){
    		categoryList.remove(position);
    	}
        notifyDataSetChanged();
    }


	/**
	 * Caches the child views of one cell; categoryLayout is looked up but not bound in getView.
	 */
	class ViewHolder {
		TextView categoryName;
		ImageView categoryImage;
		LinearLayout categoryLayout;
	}

}
