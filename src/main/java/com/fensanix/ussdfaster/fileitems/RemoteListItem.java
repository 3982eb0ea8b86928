/*
 * Represents a folder or a file from an HTTP directory listing. A folder keeps its URL in
 * webFolder with fileName null, and a file keeps its containing folder's URL plus its own name.
 * getChildren downloads the folder's listing page and scrapes each "<li><a href=" target: names
 * ending in "/" become subfolder items and other names become file items. Parents are found by
 * cutting the URL at its last slash, stopping before the protocol's "//".
 */
package com.fensanix.ussdfaster.fileitems;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class RemoteListItem extends BaseListItem{

	//it will represent directory if fileName is null
	private String webFolder;
	//if it is not null, then webFolder points to folder, that includes this fileName only
	private String fileName;
	
	private RemoteListItem(String webFolder) {
		this.webFolder = webFolder;
	}
	
	private RemoteListItem(String webFolder, String fileName){
		this(webFolder);
		this.fileName = fileName;
	}
	
	/**
	 * Creates instance being related to passed file path
	 * @param file path
	 * @return returns instance of RemoteListItem
	 * Never returns null
	 * */
	public static RemoteListItem createForPath(String path) {
		String url = null;
		if (isRemoteFile(path)) {
			try {
				int pos = getLastSegmentPosition(path);
				url = path.substring(0, pos);
			} catch (Exception e) {
			}
		}
		return url == null ? getHomeRemote() : new RemoteListItem(url);
	}

	@Override
	protected List<BaseListItem> getChildren() throws IOException {
		URL u = new URL(webFolder + "/");
		String text = null;
		URLConnection c = u.openConnection();
		InputStream is = c.getInputStream();
		if (is != null) {			
			StringBuilder sb = new StringBuilder();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					// Lines are joined without separators; the scan below only needs the href
					// markers, not line breaks.
					sb.append(line);
				}				
			} finally {
				is.close();
			}
			text = sb.toString();
		}
		if (text != null) {
			int pos = 0;
			List<BaseListItem> result = new ArrayList<BaseListItem>();
			while(true) {
				pos  = text.indexOf("<li><a href=\"", pos);
				if (pos < 0) {
					break;
				}
				pos += "<li><a href=\"".length();
				int end = text.indexOf("\"",pos);
				String name = text.substring(pos, end);
				// The "../" entry is dropped because BaseListItem.listItems already puts the
				// parent first.
				if (name.compareTo("../") != 0) {
					result.add(name.endsWith("/") ? 
							new RemoteListItem(webFolder + "/" + name.substring(0, name.length() - 1)) : 
								new RemoteListItem(webFolder, name));
				}				
			}
			return result;
		}
		return null;
	}

	@Override
	public BaseListItem getHome() {
		return getHomeRemote();
	}

	@Override
	public String getName() {
		String s;
		if (isFolder()) {
			int pos = getLastSegmentPosition(webFolder);
			s =  (pos < 0) ? webFolder : webFolder.substring(pos + 1);
		} else {
			s = fileName;
		}
		return s;
	}

	@Override
	public BaseListItem getParent() {
		int pos = getLastSegmentPosition(webFolder);
		return (pos < 0) ? null : new RemoteListItem(webFolder.substring(0, pos));
	}

	@Override
	public String getPath() {
		return fileName != null ? webFolder + "/" + fileName : webFolder;
	}

	@Override
	public Boolean isFolder() {
		return fileName == null;
	}
	
	private static RemoteListItem getHomeRemote() {
		return new RemoteListItem("https://ussd-repo.example/svn/ussdfaster/trunk/carriers/json");
	}
	
	private static int getLastSegmentPosition(String url) {
		int protocol = url.indexOf("//");
		int last = url.lastIndexOf("/");
		return last <= protocol + 1 ? -1 : last;
	}

}
