/*
 * Lets the user pick a carrier file, either by browsing an item tree or by typing a path, then
 * loads and parses it. The subclass supplies the root item for the stored path and decides whether
 * that path prefills the text field. Tapping a folder navigates the adapter, and tapping a file
 * fills the text field. The menu action saves the path and starts LoadCarrierTask, which loads and
 * parses the JSON off the main thread and closes the activity with RESULT_OK on success. Because
 * the instance is retained, both progress dialogs are closed on detach and shown again on the
 * recreated activity.
 */
package com.fensanix.ussdfaster.ui.carrierimport;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.fensanix.ussdfaster.R;
import com.fensanix.ussdfaster.fileitems.BaseListItem;
import com.fensanix.ussdfaster.importer.ItemAdapter;
import com.fensanix.ussdfaster.importer.Settings;
import com.fensanix.ussdfaster.json.JsonParser;

import org.json.JSONException;

public abstract class BaseFileSelectorFragment extends Fragment implements AdapterView.OnItemClickListener{
    private ItemAdapter adapter;
    private Settings mSettings;
    private ProgressDialog dialog;
    private LoadCarrierTask loadTask;
    private EditText edit;
    private ListView browser;
    private String path;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true); //we need options menu in this fragment
        setRetainInstance(true); //to preserve adapter

        mSettings = new Settings(getActivity().getBaseContext());
        // The last stored carrier path seeds both the browser's root item and, through
        // getInitPath, the text field.
        path = mSettings.getCarrierPath();
        adapter = new ItemAdapter(getListItem(path), getActivity().getBaseContext(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.file_select, null);
        edit = (EditText)view.findViewById(R.id.carrier_file_input);
        edit.setText(getInitPath(path));
        browser = (ListView)view.findViewById(R.id.carrier_file_browser);
        browser.setOnItemClickListener(this);
        browser.setAdapter(adapter);

        return view;
    }

    abstract protected String getInitPath(String path);

    @Override
    public void onItemClick(AdapterView<?> av, View v, int i, long l) {
        // Folders replace the adapter's current item, so the list moves into them. Files only fill
        // the text field, and nothing loads until the menu action runs.
        final BaseListItem item = (BaseListItem)browser.getAdapter().getItem(i);
        if(item.isFolder()){
            adapter.changeCurrent(item);
        }else{
            edit.setText(item.getPath());
        }
    }

    abstract protected BaseListItem getListItem(String path);

    public void loadingStarted(){
        // The dialog is indeterminate and its reference stays set until loadingCompleted, which
        // onActivityCreated relies on to show it again.
        dialog = ProgressDialog.show(getActivity(), "",
                getResources().getString(R.string.changing_directory), true);
    }

    public void loadingCompleted(){
        // Clearing the field marks the directory change as over, so a later activity recreation
        // does not show the dialog again.
        if(dialog!=null){
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onDestroy() {
        // With the instance retained, onDestroy runs only when the fragment is removed for good,
        // not on rotation. Leaving this way reports a cancel and closes the host activity.
        super.onDestroy();
        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().finish();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.carrier_selector_activity_new, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        final int menuId = menuItem.getItemId();
        if(menuId==R.id.action_use_file){
            // The typed or picked text is used as it is; it is not matched against the list.
            String path = edit.getText().toString();
            returnResult(path);
            return true;
        }
        return false;
    }

    private void returnResult(String path){
        // The path is stored before the task starts, because the task calls loadCarrierJSON
        // without passing a path.
        mSettings.setCarrierPath(path);
        loadTask = new LoadCarrierTask();
        loadTask.execute();
    }

    /**
     * The loading dialogs belong to the activity; when it goes away, as on rotation, they close,
     * and onActivityCreated shows them on the new activity while the work goes on.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (dialog != null) {
            dialog.dismiss();
        }
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.progressDialog.dismiss();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A dialog that is still referenced but not showing was closed by onDetach while a
        // directory change was in progress, so it is shown again on the new activity.
        if (dialog != null && !dialog.isShowing()) {
            loadingStarted();
        }
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING
                && !loadTask.progressDialog.isShowing()) {
            // Calling onPreExecute again builds a fresh dialog on the new activity and replaces
            // the old reference, which onPostExecute later dismisses.
            loadTask.onPreExecute();
        }
    }

    /**
     * Each menu action starts a new task and overwrites loadTask, so only the latest task is
     * tracked across rotation.
     */
    private class LoadCarrierTask extends AsyncTask<Void,Void,String>{
        ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            String json = null;
            try {
                // Any failure is printed and turned into null, which onPostExecute reports as a
                // loading error.
                json = mSettings.loadCarrierJSON();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(String json) {
            // Only a parse that finishes without exception sets RESULT_OK and closes the activity.
            // Both error paths show a toast and leave the screen open, so the user can choose
            // again.
            if(json==null){
                Toast.makeText(getActivity(), getActivity().getString(R.string.error_loading_carrier), Toast.LENGTH_LONG).show();
            }else{
                try {
                    JsonParser jsonParser = new JsonParser(getActivity());
                    jsonParser.parseCarrier(json);
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getActivity().getString(R.string.error_reading_file), Toast.LENGTH_LONG).show();

                }
            }
            // Dismissed on every path, including both error paths.
            progressDialog.dismiss();
        }
    }
}
