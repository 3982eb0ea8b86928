/*
 * Backs the tree with the device's local file system through java.io.File, opening at the folder
 * that holds a given file and falling back to the root "/".
 */
package com.fensanix.ussdfaster.prefs.files;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class FileListItem extends BaseListItem{
    
    private File file;
    
    public static FileListItem createForPath(String path){
    	// A null path makes the File constructor throw, which is caught, so null, remote and
    	// parentless paths such as "a.xml" all open at "/".
    	File containingFolder = null;
    	if(!isRemoteFile(path)){
			try{
				containingFolder = new File(path).getParentFile();
			}catch(Exception e){        			
				//nothing
			}
    	}
    	
		return containingFolder==null? getHomeFile(): new FileListItem(containingFolder);
    }
    
    private FileListItem(File file){
        this.file = file;
    }
    
    public String getName(){
        return file.getName();
    }
    
    public BaseListItem getParent(){
    	File parentFile = file.getParentFile();
        return parentFile==null?null:new FileListItem(parentFile);
    }
    
    public String getPath(){
        return file.getPath();
    }
    
    public Boolean isFolder(){
        return file.isDirectory();
    }
    
    protected List<BaseListItem> getChildren(){
    	// Hidden entries and anything that is neither a plain file nor a folder are left out.
    	File[] files = file.listFiles(new FileFilter(){
			public boolean accept(File f) {
				return (!f.isHidden())&&(f.isFile()||f.isDirectory());
			}
        	
        });
    	
    	List<BaseListItem> items = new ArrayList<BaseListItem>();
    	        	
    	// listFiles gives null when the folder can't be read, which here yields an empty list.
    	if (files!=null){
	        for(File f: files){
	        	items.add(new FileListItem(f));
	        }
    	}	        
		
    	return items;
    }
    
    public BaseListItem getHome(){
    	return getHomeFile();
    }

	private static FileListItem getHomeFile(){
		File root = new File("/");
		return new FileListItem(root);
	}

}
