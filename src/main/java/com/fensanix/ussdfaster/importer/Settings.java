package com.fensanix.ussdfaster.importer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fensanix.ussdfaster.fileitems.BaseListItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Class for accessing user preferences
 * */
public class Settings {

	public static final String PREF_CARRIER = "carrier";
	
	// used for old importing: the codes that older versions stored as the carrier setting
	@SuppressLint("UseSparseArrays")
	public static final HashMap<Integer, String> oldCarriers  = new HashMap<Integer, String>();
	static {
		oldCarriers.put(0, "https://ussd-repo.example/svn/ussdfaster/trunk/carriers/json/ukraine/mts.json");
		oldCarriers.put(1, "https://ussd-repo.example/svn/ussdfaster/trunk/carriers/json/ukraine/kyivstar.json");
		oldCarriers.put(2, "https://ussd-repo.example/svn/ussdfaster/trunk/carriers/json/ukraine/life.json");
		oldCarriers.put(3, "https://ussd-repo.example/svn/ussdfaster/trunk/carriers/json/ukraine/beeline.json");
		oldCarriers.put(4, "https://ussd-repo.example/svn/ussdfaster/trunk/carriers/json/ukraine/mts_contract.json");
		oldCarriers.put(2130968579, "https://ussd-repo.example/svn/ussdfaster/trunk/carriers/json/ukraine/mts.json");
		oldCarriers.put(2130968577, "https://ussd-repo.example/svn/ussdfaster/trunk/carriers/json/ukraine/kyivstar.json");
		oldCarriers.put(2130968578, "https://ussd-repo.example/svn/ussdfaster/trunk/carriers/json/ukraine/life.json");
		oldCarriers.put(2130968576, "https://ussd-repo.example/svn/ussdfaster/trunk/carriers/json/ukraine/beeline.json");
		oldCarriers.put(2130968580, "https://ussd-repo.example/svn/ussdfaster/trunk/carriers/json/ukraine/mts_contract.json");
	}	
	
	private final SharedPreferences prefs;

	private final Context context;
	
	public Settings(Context context) {
		this.context = context;
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	/**
	 * Gets path to the file where info about carrier was stored last time
	 * @return path, or null if it was never set
	 * */
	public String getCarrierPath() {
		String data = prefs.getString(PREF_CARRIER, null);
		try {
			//try to convert data to integer
			int code = Integer.parseInt(data);
			//if it failed, corresponding exception would be thrown and data would stay unchanged
			if (!oldCarriers.containsKey(code)) {
				code = 0;
			}
			data = oldCarriers.get(code);
		} catch (Exception e) {}
		
		return data;
	}
	
	/**
	 * Sets path to the file where info about carrier is stored
	 * @param newPath - path to the carrier file
	 * */
	public void setCarrierPath(String newPath) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREF_CARRIER, newPath);
		editor.commit();
	}
	
	/**
	 * Loads string representation of JSON object of currently selected carrier
	 * Prefers web load, if carrier was set to web file
	 * @return JSON as String
	 * @throws IOException when there are problems with getting carrier data
	 * */
	public String loadCarrierJSON() throws IOException {
		String carrierPath = getCarrierPath();
		InputStream is = null;
		if (BaseListItem.isRemoteFile(carrierPath)) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(carrierPath);
			HttpResponse response = httpclient.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			if(statusLine.getStatusCode() == HttpStatus.SC_OK){			
				HttpEntity entity = response.getEntity();
				is = entity.getContent();				 
			} else{
				Log.e(Settings.class.getSimpleName() , "Failed to download file");
				// The unread error response would hold the connection open.
				httpclient.getConnectionManager().shutdown();
				throw new IOException("Failed to download file: " + statusLine);
			}
		} else {
			File f = new File(carrierPath);
			is = new FileInputStream(f);
		}
		return convertStreamToString(is);		
	}

	private String convertStreamToString(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            reader.close();
            is.close();
        }
		return sb.toString();
	}

	
}
