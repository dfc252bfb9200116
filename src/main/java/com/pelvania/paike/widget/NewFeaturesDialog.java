/*
 * A full-screen dialog that shows the three guide pictures in a gallery, one page per picture, and
 * closes when the last page is tapped or the dialog is cancelled. The caller's listener gets
 * onStart each time the dialog starts. It gets onCancel on every dismissal, whether that comes
 * from the tap or from the back key.
 */
package com.pelvania.paike.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelvania.paike.R;

/**
 * 新功能引导页：全屏逐页显示 guide01~03，点最后一页或按返回键关闭
 */
public class NewFeaturesDialog extends Dialog {
	private static final int[] PAGES = { R.drawable.guide01, R.drawable.guide02, R.drawable.guide03 };
	/**
	 * Used with no null check in onStart and in the dismiss listener, so it must not be null.
	 */
	private final NewFeaturesDialogListener listener;

	public interface NewFeaturesDialogListener {
		void onStart();

		void onCancel();
	}

	public NewFeaturesDialog(Activity activity, final NewFeaturesDialogListener listener) {
		super(activity, R.style.Dialog_Fullscreen);
		this.listener = listener;
		setContentView(R.layout.more_newfeatures);
		IntroGallery gallery = (IntroGallery) findViewById(R.id.newfeatures_gallery);
		gallery.setAdapter(new BaseAdapter() {
			public int getCount() {
				return PAGES.length;
			}

			public Object getItem(int position) {
				return PAGES[position];
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled item views are reused; a new one is inflated only when none is passed
				// in.
				if (convertView == null)
					convertView = getLayoutInflater().inflate(R.layout.newfeatures_item, parent, false);
				((ImageView) convertView.findViewById(R.id.newfeatures_pic)).setImageResource(PAGES[position]);
				return convertView;
			}
		});
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps on the earlier pages do nothing.
				if (position == PAGES.length - 1)
					dismiss();
			}
		});
		// Both ways out end in a dismiss, so onCancel runs once for each close, whichever way it
		// happened.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				listener.onCancel();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		listener.onStart();
	}
}
