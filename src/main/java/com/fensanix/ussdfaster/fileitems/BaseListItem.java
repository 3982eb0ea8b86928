package com.fensanix.ussdfaster.fileitems;

import com.fensanix.ussdfaster.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseListItem {

	private Boolean isParent = false;

	/**
	 * Returns all items which are inside this item
	 * This method should be called only for folder
	 * @returns list that is not null
	 * @throws IllegalStateException will be thrown, if you call this method of file item, i.e. not folder
	 * */
	public List<BaseListItem> listItems() {
		if (!isFolder()) {
			throw new IllegalStateException("This method must be called only for folders");
		}
		List<BaseListItem> items = null;
		try {
			items = getChildren();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (items == null) {
			items = new ArrayList<BaseListItem>();
		}
		BaseListItem parent = getParent();
		if (parent != null) {
			parent.setAsParent();
			items.add(0, parent);
		}
		return items;
	}

	/**
	 * Returns string that represents the item
	 * */
	@Override
	public String toString() {
		return isParent ? "..." : getName();
	}

	/**
	 * Compares the item to another one
	 * Folders are considered to be smaller than files
	 * And names are taken to compare
	 * In order parent <= folders and files
	 * */
	public int compareTo(BaseListItem another) {
		if (!isParent && !another.isParent && ((isFolder() && another.isFolder()) || (!isFolder() && !another.isFolder()))) {
			return getName().compareTo(another.getName());
		} else {
			return getComparingNum() - another.getComparingNum();
		}
	}
	
	public int getIconResId() {		
		return isParent ? R.drawable.ic_lv_up : 
			(isFolder() ? R.drawable.ic_lv_folder : 
				( getName().toLowerCase().endsWith(".json") ? R.drawable.json : R.drawable.ic_lv_file));
	}

	public String getDisplayingName() {
		return isParent ? "..." : getName();
	}
	
	/**
	 * Returns item's name
	 * */
	public abstract String getName();

	/**
	 * Returns item's parent
	 * Returns null, if there is no parent
	 * @returns null or BaseListItem
	 * */
	public abstract BaseListItem getParent();

	/**
	 * Returns full path to the item
	 * Should return it in format relative to the way the object was created:
	 * if FileListItem.createForPath(/some/valid/path/text) was called, the 
	 * result must be equal to "/some/valid/path/text"
	 * */
	public abstract String getPath();

	/**
	 * Returns whether the item is an folder
	 * @returns true, if the item is folder. Otherwise false
	 * */
	public abstract Boolean isFolder();
	
	/**
	 * Returns all children of the item
	 * @returns Null or list of children
	 * @throws IOException in case of problem with access to storage system
	 * */
	protected abstract List<BaseListItem> getChildren()  throws IOException;
	
	/**
	 * Creates instance of BaseListItem pointing to the folder where user should go by default
	 * */
	public abstract BaseListItem getHome();
	
	/**
	 * Indicates whether the path is related to remote file
	 * 
	 * @param path
	 * @return true, if carrier path points to remote file. Otherwise false
	 */
	public static Boolean isRemoteFile(String path) {
		return path != null && path.toLowerCase().startsWith("http");
	}

	private int getComparingNum() {
		return isParent ? 0 : (isFolder() ? 2 : 3);
	}
	
	private void setAsParent() {
		isParent = true;
	}
}
