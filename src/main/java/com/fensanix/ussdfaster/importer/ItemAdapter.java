package com.fensanix.ussdfaster.importer;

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
import com.fensanix.ussdfaster.fileitems.BaseListItem;
import com.fensanix.ussdfaster.ui.carrierimport.BaseFileSelectorFragment;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Adapter for list displayed in file selector activity
 * */
public class ItemAdapter extends BaseAdapter {

	private final Context context;
	private final BaseFileSelectorFragment loadingMonitor;
	private List<BaseListItem> children;
	private BaseListItem currentFolder;

	/**
	 * Creates adapter for activity context and folder item
	 * that should be displayed in the adapter
	 * 
	 * @param folder
	 *            - folder item that should be displayed
	 * @param context
	 *            - activity context
	 * @param reloadListener
	 *            - notified when loading of the folder starts and completes
	 * */
	public ItemAdapter(BaseListItem folder, Context context, BaseFileSelectorFragment reloadListener) {
		this.context = context;
		this.loadingMonitor = reloadListener;
		this.changeCurrent(folder);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_with_icon, null);
		}
		BaseListItem item = getFileItem(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.imgListItem);
		icon.setImageResource(item.getIconResId());
		TextView text = (TextView) convertView.findViewById(R.id.textListItem);
		text.setText(item.getDisplayingName());
		return convertView;
	}

	@Override
	public int getCount() {
		return children == null ? 0 : children.size();
	}

	@Override
	public Object getItem(int index) {
		return children.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	public void changeCurrent(final BaseListItem newCurrent) {
		currentFolder = newCurrent;
		loadingMonitor.loadingStarted();
		ChangeDirThread thread = new ChangeDirThread();
		thread.start();
	}

	private BaseListItem getFileItem(int index) {
		return (BaseListItem)getItem(index);
	}
	
	private class ChangeDirThread extends Thread {
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The list is swapped in on the UI thread, together with the notice to the view.
				children = (List<BaseListItem>) msg.obj;
				ItemAdapter.this.notifyDataSetChanged();
				loadingMonitor.loadingCompleted();
			}
		};

		@Override
		public void run() {
			List<BaseListItem> children = currentFolder.listItems();
			Collections.sort(children, new Comparator<BaseListItem>() {

				@Override
				public int compare(BaseListItem object1, BaseListItem object2) {
					return object1.compareTo(object2);
				}
			});
			handler.obtainMessage(0, children).sendToTarget();
		}
	}	
}
