/*
 * Feeds a file selector's list view with the children of the current folder. changeCurrent reports
 * the start of loading to the activity and lists and sorts the children on a new thread. A handler
 * then swaps the list in, refreshes the view and reports completion. Until the first list arrives
 * the adapter shows no rows.
 */
package com.fensanix.ussdfaster.prefs;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensanix.ussdfaster.R;
import com.fensanix.ussdfaster.prefs.files.BaseListItem;
import com.fensanix.ussdfaster.prefs.files.activities.BaseFileSelectorActivity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ItemAdapter extends BaseAdapter {

	private final Context context;
	private BaseListItem currentFolder;
	private final BaseFileSelectorActivity loadingMonitor;

	public ItemAdapter(BaseListItem currentFolder, Context context,
			BaseFileSelectorActivity loadingMonitor) {
		this.context = context;
		this.loadingMonitor = loadingMonitor;
		changeCurrent(currentFolder);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Reuses a recycled row when the list offers one, inflating the icon-and-text layout only
		// otherwise.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater
					.inflate(R.layout.list_item_with_icon, null);
		}

		BaseListItem item = getFileItem(position);

		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.imgListItem);
		imageView.setImageResource(item.getIconResId());

		TextView textView = (TextView) convertView
				.findViewById(R.id.textListItem);
		textView.setText(item.getDisplayingName());
		return convertView;

	}

	@Override
	public int getCount() {
		// children stays null until the first background load delivers its list, so the count is
		// zero meanwhile and getItem is not reached.
		return children == null ? 0 : children.size();
	}

	@Override
	public Object getItem(int position) {
		return children.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private List<BaseListItem> children;

	public void changeCurrent(BaseListItem currentFolder) {
		this.currentFolder = currentFolder;
		loadingMonitor.loadingStarted();
		ChangeDirThread thread = new ChangeDirThread();
		thread.start();
	}

	private class ChangeDirThread extends Thread {

		public void run() {
			List<BaseListItem> children = ItemAdapter.this.currentFolder
					.listItems();
			// Sorts the list returned by listItems in place, using BaseListItem's own compareTo.
			Collections.sort(children,
					new Comparator<BaseListItem>() {
						@Override
						public int compare(BaseListItem object1,
								BaseListItem object2) {
							return object1.compareTo(object2);
						}

					});
			handler.obtainMessage(0, children).sendToTarget();
		}

		/**
		 * Built when changeCurrent constructs the thread, so it runs on the caller's looper while
		 * run() stays on the worker thread.
		 */
		private Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// The list is swapped in on the UI thread, together with the notice to the view.
				ItemAdapter.this.children = (List<BaseListItem>) msg.obj;
				ItemAdapter.this.notifyDataSetChanged();
				ItemAdapter.this.loadingMonitor.loadingCompleted();
			}
		};
	}

	private BaseListItem getFileItem(int position) {
		return (BaseListItem) getItem(position);
	}

}
