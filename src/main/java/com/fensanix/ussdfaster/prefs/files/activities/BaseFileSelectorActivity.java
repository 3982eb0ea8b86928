/*
 * Shows a screen for choosing the carrier file: an edit box with the chosen path, a list that
 * browses folders, and a button that stores the box's text as the carrier path and closes.
 * Subclasses decide what the box starts with and which tree the list browses. Tapping a folder
 * moves the list into it through the adapter, while tapping a file copies its path into the box.
 * The progress dialog is opened and closed through the two public loading hooks.
 */
package com.fensanix.ussdfaster.prefs.files.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.fensanix.ussdfaster.R;
import com.fensanix.ussdfaster.prefs.ItemAdapter;
import com.fensanix.ussdfaster.prefs.Settings;
import com.fensanix.ussdfaster.prefs.files.BaseListItem;

public abstract class BaseFileSelectorActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
    
    private EditText editFile;
    
    private ListView browser;
    
    /**
     * Holds the current folder's listing; it is built with this activity and the starting item.
     */
    private ItemAdapter adapter;
    
    private Settings settings;  //preference file for the application
    
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        settings = new Settings(getBaseContext());
        // Read before the layout is set up so the edit box and the starting folder both come from
        // the same stored path.
        String path = settings.getCarrierPath(); //current path to carrier file
        
        setContentView(R.layout.file_select);
        Button useFile = (Button)this.findViewById(R.id.carrier_file_button_use);
        editFile = (EditText)this.findViewById(R.id.carrier_file_input);
        editFile.setText(getInitPath(path));
        useFile.setOnClickListener(this);
        
        //Prepare list of folders and files in the current folder
        BaseListItem starting=getListItem(path);
        browser = (ListView)this.findViewById(R.id.carrier_file_browser);
        adapter = new ItemAdapter(starting,this.getBaseContext(), this);
        browser.setOnItemClickListener(this);
        browser.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Only the use-file button is wired to this listener, so any click saves whatever is
        // typed, even an empty string.
        String filePath = editFile.getText().toString();
        
        returnResult(filePath);
    }
    
    public void onItemClick(AdapterView<?> parent, View view, int position, long id){
    	// The item comes from the list's adapter by position, so the ".." entry at the top moves
    	// up just as any folder moves down.
    	BaseListItem item = (BaseListItem)browser.getAdapter().getItem(position);
        
        if (item.isFolder()) { //if we click on a folder, go to this folder
        	adapter.changeCurrent(item);
        }
        else{ //if we click on a file, save it to the file name box
            editFile.setText(item.getPath());      
        }
    }
    
    public void loadingStarted(){
    	progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.changing_directory), true);
    }
    
    public void loadingCompleted(){
    	// The null check makes a call with no dialog open, or a second call, do nothing.
    	if (progressDialog!=null){
	    	progressDialog.dismiss();
	    	progressDialog = null;
    	}
    }

    /**
     * Stores the path and ends the screen; nothing is handed back through an intent.
     */
    private void returnResult(String newPath){
        settings.setCarrierPath(newPath);
        
        this.finish();
    }
    
    protected abstract String getInitPath(String carrierPath);
    protected abstract BaseListItem getListItem(String carrierPath);
    
}
