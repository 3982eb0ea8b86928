/*
 * Lists the stored carriers and lets the user add, rename and delete them, writing each change to
 * the database at once. The activity and its adapter hold the same list object, so adding from the
 * activity and removing from the adapter both change the one list the view draws from. When the
 * database has no carrier, the add dialog opens straight away.
 */
package com.fensanix.ussdfaster.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fensanix.ussdfaster.R;
import com.fensanix.ussdfaster.database.DbAdapter;
import com.fensanix.ussdfaster.entities.Carrier;

import java.util.List;

public class ManageCarrierActivity extends ActionBarActivity {
	
	private DbAdapter mDbAdapter;
	private ManageCarrierAdapter mCarrierAdapter;
	
	/**
	 * The same instance is given to ManageCarrierAdapter; replacing it here without calling
	 * updateCarrierList would leave the adapter showing the old list.
	 */
	private List<Carrier> mCarrierList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carrier_manage);
        mDbAdapter = new DbAdapter(this);
        mCarrierList = mDbAdapter.getCarrierList();
        ListView lvCarrierList = (ListView)findViewById(R.id.listCarriers);
        mCarrierAdapter = new ManageCarrierAdapter(this, mCarrierList);
        lvCarrierList.setAdapter(mCarrierAdapter);
        // With no carrier stored yet, the user is prompted for one as soon as the screen opens.
        if(!mDbAdapter.hasCarrier()){
            addCarrier();
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.manage_carrier, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		if(item.getItemId() == R.id.action_add_carrier){
			addCarrier();
			result = true;
		}
		else result = super.onOptionsItemSelected(item);
		return result;
	}
	
	private void addCarrier(){
		final EditText title = new EditText(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.enter_carrier_title))
		         .setView(title)
		         .setPositiveButton(getString(R.string.add), null)
		         .setNegativeButton(getString(R.string.cancel), null);
		final AlertDialog dialog = builder.create();
		dialog.show();
		// getButton returns the button only after show(). Setting a click listener directly on it
		// replaces the dialog's own handling, so the dialog stays open on bad input and closes
		// only through dismiss() after a successful save.
		Button positiveBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		if(positiveBtn != null){
			positiveBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String carrierTitle = title.getText().toString();
					if(!TextUtils.isEmpty(carrierTitle)){
						boolean contains = false;
						// The duplicate check is an exact, case-sensitive match, so "Home" and
						// "home" both count as new.
						for(Carrier c: mCarrierList){
							if(c.getTitle().equals(carrierTitle)){
								contains = true;
								break;
							}
						}
						if(contains){
							title.setError(getString(R.string.err_carrier_exists));
						} else {							
							Carrier newCarrier = new Carrier();
							newCarrier.setTitle(carrierTitle);
                            // The id returned by the database is stored on the carrier, so
                            // getItemId and later delete or rename calls refer to the saved row.
                            newCarrier.setId(mDbAdapter.saveCarrierTitle(carrierTitle));
							mCarrierList.add(newCarrier);
							// Passes the same list back; the effect is the notifyDataSetChanged
							// call that redraws the new row.
							mCarrierAdapter.updateCarrierList(mCarrierList);
							dialog.dismiss();
						}
					} else {
						title.setError(getString(R.string.error_blank));
					}
				}
			});
		}
	}

    @Override
    protected void onStart() {
        super.onStart();
        UiHelper.onStartAnalytics(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        UiHelper.onStopAnalytics(this);
    }

    /**
     * Binds each carrier to a row with a title and delete and rename buttons. Both buttons go
     * through openDialogue, which confirms the action before changing the database and the list.
     */
    private class ManageCarrierAdapter extends BaseAdapter{
        private Context mContext;
        /**
         * Starts as the activity's list object, so changes made through either class are visible
         * to the other.
         */
        private List<Carrier> mCarrierList;
		/**
		 * These ids pick the branch in openDialogue.
		 */
		private final static int DIALOG_DELETE_CARRIER = 1;
		private final static int DIALOG_EDIT_CARRIER = 2;

        private LayoutInflater inflater;

        public ManageCarrierAdapter(Context context, List<Carrier> carriers) {
            mContext = context;
            mCarrierList = carriers;
            inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void updateCarrierList(List<Carrier> carriers){
            mCarrierList = carriers;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mCarrierList.size();
        }

        @Override
        public Object getItem(int position) {
            return mCarrierList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mCarrierList.get(position).getId();
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            final Carrier carrier = mCarrierList.get(position);
            final ViewHolder holder;
            if(v == null){
                v = inflater.inflate(R.layout.manage_carrier_item, null);
                holder = new ViewHolder();
                holder.title = (TextView)v.findViewById(R.id.tvTitle);
                holder.delete = (ImageButton)v.findViewById(R.id.imgDelete);
                holder.editTitle = (ImageButton)v.findViewById(R.id.imgEditTitle);
                v.setTag(holder);
            }
            else holder = (ViewHolder)v.getTag();

            // Recycled rows keep the listeners of an earlier position, so both listeners are set
            // again on every bind to capture this position's carrier.
            holder.title.setText(carrier.getTitle());
            holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    openDialogue(DIALOG_DELETE_CARRIER, carrier);
				}
			});
            
            holder.editTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openDialogue(DIALOG_EDIT_CARRIER, carrier);
				}
			});
            return v;
        }
        
        private void openDialogue(int dialogId, final Carrier carrier){
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			String message=null;
			DialogInterface.OnClickListener onPositiveClick=null;
			switch (dialogId) {
			case DIALOG_DELETE_CARRIER:
				// The format string takes the carrier title as its argument.
				message = String.format(getString(R.string.msg_confirm_carrier_delete), carrier.getTitle());		
				onPositiveClick=new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The database row goes first, then the list entry, then the redraw.
						mDbAdapter.deleteCarrier(carrier);
						mCarrierList.remove(carrier);
						notifyDataSetChanged();
					}
				};
				break;
			case DIALOG_EDIT_CARRIER:
				final EditText editTitle = new EditText(mContext);
				editTitle.setText(carrier.getTitle());
				editTitle.setHint(getString(R.string.hint_enter_carrier_title));
				builder.setView(editTitle);
				message = getString(R.string.msg_edit_carrier_title);
				onPositiveClick = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String newTitle = editTitle.getText().toString();
						// A blank title is ignored, and the dialog still closes with the carrier
						// unchanged.
						if(!TextUtils.isEmpty(newTitle)){
							// The carrier is changed in place inside the shared list, so a redraw
							// is enough to show the new title.
							carrier.setTitle(newTitle);
							mDbAdapter.updateCarrier(carrier);
							notifyDataSetChanged();
						}
					}
				};
				break;
			}
			
			// The negative button has no listener and only closes the dialog.
			builder.setMessage(message)
				.setPositiveButton(mContext.getString(R.string.yes), onPositiveClick)
				.setNegativeButton(mContext.getString(R.string.no), null)
				.create()
				.show();
        }
        
        /**
         * Caches the row's views so getView doesn't call findViewById again for recycled rows.
         */
        private class ViewHolder{
        	TextView title;
        	ImageButton delete;
        	ImageButton editTitle;
        }
    }
}
