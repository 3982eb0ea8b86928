/*
 * Stores the chosen carrier source in the default shared preferences and loads the carrier from
 * it. getCarrierPath turns the stored value into a path, mapping numeric codes through a fixed
 * table. loadCarrier reads that path, downloading a remote file once into a private cache file,
 * and parses it as XML with CarrierParser. setCarrierPath drops the cache, saves the new value and
 * asks CarrierLoadService to reload, so the next load fetches the new source.
 */
package com.fensanix.ussdfaster.prefs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.fensanix.ussdfaster.entities.Carrier;
import com.fensanix.ussdfaster.parsers.CarrierParser;
import com.fensanix.ussdfaster.prefs.files.BaseListItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Settings {   
    public static final String PREF_CARRIER = "carrier";                           
    
    /**
     * Numeric preference values resolve through this table; the codes 0 to 4 and the larger codes
     * lead to the same five remote files.
     */
    public static final HashMap<Integer, String> oldCarriers = new HashMap<Integer, String>();
    static {
        oldCarriers.put(0, "https://carriers.example/svn/ussdfaster/trunk/carriers/ukraine/mts.xml");
        oldCarriers.put(1, "https://carriers.example/svn/ussdfaster/trunk/carriers/ukraine/kyivstar.xml");
        oldCarriers.put(2, "https://carriers.example/svn/ussdfaster/trunk/carriers/ukraine/life.xml");
        oldCarriers.put(3, "https://carriers.example/svn/ussdfaster/trunk/carriers/ukraine/beeline.xml");
        oldCarriers.put(4, "https://carriers.example/svn/ussdfaster/trunk/carriers/ukraine/mts_contract.xml");
        
        oldCarriers.put(2130968579, "https://carriers.example/svn/ussdfaster/trunk/carriers/ukraine/mts.xml");
        oldCarriers.put(2130968577, "https://carriers.example/svn/ussdfaster/trunk/carriers/ukraine/kyivstar.xml");
        oldCarriers.put(2130968578, "https://carriers.example/svn/ussdfaster/trunk/carriers/ukraine/life.xml");
        oldCarriers.put(2130968576, "https://carriers.example/svn/ussdfaster/trunk/carriers/ukraine/beeline.xml");
        oldCarriers.put(2130968580, "https://carriers.example/svn/ussdfaster/trunk/carriers/ukraine/mts_contract.xml");        
    }
    
    private final SharedPreferences prefs;       
    private static final String FILE_CACHE = "carrier.xml";
    private final Context context;    
    
    public Settings(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);      
    }
    
    public Boolean hasCarrierSpecified() {        
        // True whenever the key exists, whatever its value.
        return prefs.contains(PREF_CARRIER);        
    }
    
    public String getCarrierPath() {
    	String data = prefs.getString(PREF_CARRIER, null);
    	// A stored "3" gives the path for key 3, and an unknown number such as "7" falls back to
    	// key 0. A value that is not a number makes parseInt throw, so it is returned unchanged,
    	// and a missing preference therefore yields null.
    	try {
	    	int code = Integer.parseInt(data);
	    	if (!oldCarriers.containsKey(code)) {
	    		code = 0;
	    	}
	    	data = oldCarriers.get(code);
    	}
    	catch (Exception e) {}
    	return data;
    }

    public void setCarrierPath(String newPath) {
        File f = context.getFileStreamPath(FILE_CACHE);
        // The cache holds the previous carrier's download, and loadCarrier would read it instead
        // of the new path if it stayed.
        if (f.exists()) {
            f.delete();
        } 
        
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Settings.PREF_CARRIER, newPath);
        // commit writes synchronously, so the service's reload sees the new value.
        editor.commit();
        
        // Binding through the application context keeps the binding independent of the calling
        // screen. If BIND_AUTO_CREATE has to start the service, its onCreate has already begun one
        // load before invalidateCarrier starts another.
        context.getApplicationContext().bindService(new Intent(context, CarrierLoadService.class), new ServiceConnection() {
            public void onServiceDisconnected(ComponentName name) {
                
            }
    
            public void onServiceConnected(ComponentName name, IBinder binder) {
                CarrierLoadService.CarrierLoadBinder clb = (CarrierLoadService.CarrierLoadBinder) binder;
                CarrierLoadService service = clb.getService();
                service.invalidateCarrier();
                // Bound only for this call, so the binding does not outlive it.
                context.getApplicationContext().unbindService(this);
            }   
        }, Context.BIND_AUTO_CREATE);        
    }
    
    public Carrier loadCarrier() throws Exception { 

        String carrierPath = getCarrierPath();

        InputStream input;
        // Remote sources are read from the cache file when it exists; only a missing cache
        // triggers a download.
        if (BaseListItem.isRemoteFile(carrierPath)) {
            try {
                input = context.openFileInput(FILE_CACHE);
            } catch (FileNotFoundException e) {
                URL u = new URL(carrierPath);
                HttpURLConnection c = (HttpURLConnection) u.openConnection();
                c.setRequestMethod("GET");
                // No output: on Android it would turn the GET into a POST.
                c.setDoOutput(false);
                c.connect();

                FileOutputStream f = context.openFileOutput(FILE_CACHE, Context.MODE_PRIVATE);
                try {
                    InputStream in = c.getInputStream();
                    try {
                        byte[] buffer = new byte[1024];
                        int len1 = 0;
                        // read returns -1 at the end of the stream, which ends the copy.
                        while ((len1 = in.read(buffer)) > 0) {
                            f.write(buffer, 0, len1);
                        }
                    } finally {
                        in.close();
                    }
                } catch (IOException ioe) {
                    // A part of the file must not stay as the cache, or every later load reads it.
                    f.close();
                    context.deleteFile(FILE_CACHE);
                    throw ioe;
                } finally {
                    f.close();
                    c.disconnect();
                }
                // After a full copy the cache is reopened, so the first and later loads parse the
                // same stored bytes.
                input = context.openFileInput(FILE_CACHE);
            }         
        } else {
            // Any other value is taken as a local file path; a missing file throws
            // FileNotFoundException to the caller.
            File f = new File(carrierPath);
            input = new FileInputStream(f);       
        }
                    
        try {
           XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
           factory.setNamespaceAware(true);           
           XmlPullParser xpp = factory.newPullParser();

           // Parse and I/O errors propagate to the caller, where CarrierLoadService records the
           // message as the status error; the stream is closed either way.
           xpp.setInput(input, "UTF-8");
           CarrierParser parser = new CarrierParser(xpp);
           Carrier c = parser.parse();           
           return c;
        } finally {
            if (input != null) {
                input.close();
            }
        }
        
   }  
}
