/*
 * Models one entry in a browsable tree of folders and files, whose subclasses supply the name,
 * path, parent, home and children. listItems builds a folder's listing from getChildren and puts
 * the parent entry first, marked so it shows as "..". compareTo, getIconResId and
 * getDisplayingName then treat that marked entry apart from real folders and files.
 */
package com.fensanix.ussdfaster.prefs.files;

import com.fensanix.ussdfaster.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseListItem {

	/**
	 * Set only on the parent copy that listItems puts at the top of a listing; it starts false, so
	 * it is never null.
	 */
	private Boolean isParent = false;
	
	public List<BaseListItem> listItems(){
		if (!isFolder()){
			throw new IllegalStateException("This method must be called only for folders");
		}
		List<BaseListItem> items = null;
		// A failed read is printed and the folder is shown as empty rather than the error reaching
		// the caller; a null result from getChildren is handled the same way.
		try {
			items = getChildren();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (items==null){
			items = new ArrayList<BaseListItem>(); //empty list
		}
		// The root has no parent, so its listing gets no ".." entry.
		BaseListItem parent = getParent();
		if (parent!=null){
			parent.setAsParent();
			items.add(0, parent);
		}
		return items;
	}
	
    public String toString() {
        return (isParent)?"..":getName();
    }
    
    /**
     * Orders by rank from getComparingNum (".." 0, folder 2, file 3) whenever the kinds differ,
     * and by name only when both are folders or both are files; for example a folder against a
     * file gives 2 - 3 = -1, so the folder comes first.
     */
    public int compareTo(BaseListItem item){
    	//".." at first
    	if (isParent||item.isParent){
    		return getComparingNum()-item.getComparingNum();
    	}
    	//folders before files
    	if (!(isFolder() && item.isFolder()) && (isFolder() || item.isFolder())){
    		return getComparingNum()-item.getComparingNum();
    	}
    	return getName().compareTo(item.getName());
    }
    
    public int getIconResId(){
    	return (isParent)?R.drawable.ic_lv_up:
    	isFolder()?R.drawable.ic_lv_folder:
    	getName().toLowerCase().endsWith(".xml")?
    			R.drawable.ic_lv_xml: R.drawable.ic_lv_file;
    }
    
    public String getDisplayingName(){
    	return isParent?"..":getName();
    }
    
    public abstract String getName();
    public abstract String getPath();
    public abstract BaseListItem getParent();
    public abstract BaseListItem getHome();
    public abstract Boolean isFolder();
    
    protected abstract List<BaseListItem> getChildren() throws IOException;
    
    
    private int getComparingNum(){
    	return isParent?0:isFolder()?2:3;
    }
    
    private void setAsParent(){
    	isParent=true;
    }
    
    /**
     * The prefix test ignores case, so both "http" and "https" paths count as remote; null is not
     * remote.
     */
    public static Boolean isRemoteFile(String carrierPath){
		return (carrierPath!=null&&carrierPath.toLowerCase().startsWith("http"))?true:false;
	}
    
}
