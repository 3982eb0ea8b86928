/*
 * Backs the tree with a folder listing fetched over HTTP. A folder is just its URL without a
 * trailing slash, and a file is that folder URL plus a name. getChildren downloads the folder's
 * page and pulls entries out of its list links, while getLastSegmentPosition finds the last slash
 * after the scheme so names and parents can be cut from the URL.
 */
package com.fensanix.ussdfaster.prefs.files;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class RemoteListItem extends BaseListItem{
    
    /**
     * Folder URL, kept with no trailing slash; fileName stays null for folders, and that null is
     * what isFolder tests.
     */
    private String webFolder;
    private String fileName;
    
    public static RemoteListItem createForPath(String path){
		String url = null;
		if (isRemoteFile(path)){
			try{
				int pos=getLastSegmentPosition(path);
				url = path.substring(0, pos);
			}catch(Exception e){
				//nothing
			}
		}
		return url==null?getHomeRemote():new RemoteListItem(url);
    }
    
    private RemoteListItem(String webFolder){
        this.webFolder = webFolder;
    }
    
    private RemoteListItem(String webFolder, String fileName){
    	this(webFolder);
        this.fileName = fileName;            
    }

    @Override
	protected List<BaseListItem> getChildren() throws IOException {
    	// The slash is added back here because webFolder is stored without one.
    	URL u = new URL(webFolder+"/");
        
        String text=null;
        
        HttpURLConnection c = (HttpURLConnection) u.openConnection();
		c.setRequestMethod("GET");
		// No output: on Android it would turn the GET into a POST.
		c.setDoOutput(false);
		c.connect();
		InputStream is = c.getInputStream();
		if (is!=null){
		        try {
		                StringBuilder sb = new StringBuilder();
		                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		                String line = null;
		                while ((line = reader.readLine()) != null) {
		                        sb.append(line).append("\n");
		                }
		                text = sb.toString();
		        } finally {
		                is.close();
		        }      
		}
		if (text!=null){
			int pos=0;
			List<BaseListItem> result = new ArrayList<BaseListItem>();
			while (true){
				// Each entry is the text between the opening list-link marker and the next quote;
				// "../" is skipped because listItems adds its own parent entry, a trailing slash
				// marks a subfolder (stored without the slash), and anything else is a file in
				// this folder.
				pos = text.indexOf("<li><a href=\"", pos);
				if (pos<0) break;
				pos+="<li><a href=\"".length();
				int end = text.indexOf("\"", pos);
				String name = text.substring(pos, end);
				if (name.compareTo("../")!=0)
					result.add(name.endsWith("/")? 
					new RemoteListItem(webFolder+"/"+name.substring(0, name.length()-1)):
						new RemoteListItem(webFolder, name));
			}
			return result;
		}
		// A null result becomes an empty list in listItems.
		return null;
	}
	
	public BaseListItem getHome(){
		return getHomeRemote();
	}

	@Override
	public String getName() {
		String s;
		if (isFolder()){
			int pos = getLastSegmentPosition(webFolder);
			// A folder's name is the part after its last slash; -1 means only the scheme and host
			// are left, so the whole URL is the name.
			s = pos<0? webFolder: webFolder.substring(pos+1);
		}
		else{
			s = fileName;
		}
		return s;
	}

	@Override
	public BaseListItem getParent() {
		int pos = getLastSegmentPosition(webFolder);
		// At host level there is no parent, so the listing gets no ".." entry.
		return pos<0? null: new RemoteListItem(webFolder.substring(0, pos));
	}

	@Override
	public String getPath() {
		return fileName!=null?
			webFolder+"/"+fileName:webFolder;
	}

	@Override
	public Boolean isFolder() {
		return fileName==null;
	}
	
	private static RemoteListItem getHomeRemote(){
		return new RemoteListItem("https://repo.example/svn/ussdfaster/trunk/carriers");
	}
	
	private static int getLastSegmentPosition(String url){
		int protocol = url.indexOf("//");
		int last = url.lastIndexOf("/");
		return (last>protocol+1)?last:-1;
	}
    
}
