/*
 * Lets the user pick a carrier from the database and export chosen parts of it, either as a JSON
 * file on external storage or through SubmitForm to a remote repository. The carrier list is
 * loaded once in onCreate, and the fragment is retained, so the list survives configuration
 * changes. onActivityCreated wires the views: ExportAdapter shows the selected carrier, the
 * spinner (only with two or more carriers) swaps the adapter's carrier, and both export buttons
 * hand off mAdapter.getExportCarrier(). mSelectedCarrier also supplies the default file name.
 */
package com.fensanix.ussdfaster.ui.carrierexport;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.fensanix.ussdfaster.R;
import com.fensanix.ussdfaster.adapter.ExportAdapter;
import com.fensanix.ussdfaster.database.DbAdapter;
import com.fensanix.ussdfaster.entities.Carrier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

public class ExportFragment extends Fragment implements View.OnClickListener {

	private List<Carrier> mCarrierList;
	private ExportAdapter mAdapter;
	private Carrier mSelectedCarrier;

	public ExportFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps mCarrierList and mSelectedCarrier across activity
		// recreation, so onCreate does not query the database again.
		setRetainInstance(true);
		DbAdapter dbAdapter = new DbAdapter(getActivity());
		mCarrierList = dbAdapter.getCarrierList();
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_export, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// With nothing to export, the screen closes at once and the views below are never wired.
		if (mCarrierList.isEmpty()) {
			Toast.makeText(getActivity().getApplicationContext(),
					getActivity().getString(R.string.msg_no_codes_for_export),
					Toast.LENGTH_LONG).show();
			getActivity().finish();
		} else {
            // Both branches start with the first carrier; only with more than one does the spinner
            // appear, letting the user change it.
            if (mCarrierList.size() == 1) {
				mSelectedCarrier = mCarrierList.get(0);
            } else {
				mSelectedCarrier = mCarrierList.get(0);
				createCarrierSelector();
			}
			// The adapter is built after mSelectedCarrier is set, since it is constructed with
			// that carrier.
			mAdapter = new ExportAdapter(getActivity(), mSelectedCarrier);
			ExpandableListView elExportList = (ExpandableListView) getActivity()
					.findViewById(R.id.elExportList);
			elExportList.setAdapter(mAdapter);
			CheckBox cbSelectAllGroups = (CheckBox) getActivity().findViewById(
					R.id.cbSelectAllGroups);
			cbSelectAllGroups
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
						                             boolean isChecked) {
							if (isChecked) {
								mAdapter.checkAllGroups();
							} else {
								mAdapter.unCheckAllGroups();
							}
						}
					});
			Button expToFile = (Button) getActivity().findViewById(
					R.id.btnExpFile);
			Button expToRepo = (Button) getActivity().findViewById(
					R.id.btnExpRepo);
			expToFile.setOnClickListener(this);
			expToRepo.setOnClickListener(this);
		}
	}

	/**
	 * Create Carriers spinner
	 */
	private void createCarrierSelector() {
		Spinner spCarrierList = (Spinner) getActivity().findViewById(
				R.id.spCarrierList);
		LinearLayout spinnerContainer = (LinearLayout) getActivity()
				.findViewById(R.id.spinnerContainer);
		// The container is made visible here, and this method runs only when there are at least
		// two carriers.
		spinnerContainer.setVisibility(View.VISIBLE);
		ArrayAdapter<Carrier> carrierAdapter = new ArrayAdapter<Carrier>(
				getActivity(), R.layout.spinner_item, mCarrierList);
		spCarrierList.setAdapter(carrierAdapter);
		spCarrierList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				// position indexes mCarrierList directly because the ArrayAdapter is built over
				// that same list; the export adapter is then pointed at the new carrier.
				mSelectedCarrier = mCarrierList.get(position);
				mAdapter.setCarrier(mSelectedCarrier);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnExpFile:
			exportCommandsToFile();
			break;
		case R.id.btnExpRepo:
			// The repository path receives the adapter's export carrier, the same object the file
			// export writes.
			SubmitForm.start(getActivity(), mAdapter.getExportCarrier());
			break;
		}
	}

	/**
	 * Save the chosen carrier to sdcard
	 */
	private void exportCommandsToFile() {
		// The field is prefilled with the carrier title, so pressing OK unchanged saves, for
		// example, a carrier titled Home as Home.json.
		final EditText editFileName = new EditText(getActivity());
		editFileName.setText(mSelectedCarrier.getTitle());
		editFileName.setHint(getActivity().getString(
				R.string.hint_enter_filename));
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(
				getActivity().getString(R.string.filename_for_carrier))
				.setView(editFileName)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String fileName = editFileName.getText().toString();
						// Clearing the field does not produce an empty name; the name falls back
						// to the title again.
						if (TextUtils.isEmpty(fileName)) {
							fileName = mSelectedCarrier.getTitle();
						}
						try {
							// Any failure, including unmounted storage or an existing file, ends
							// in a toast showing the exception message instead of the success
							// text.
							saveCarrierToFile(mAdapter.getExportCarrier(),
									fileName);
							Toast.makeText(
									getActivity(),
									String.format(
											getActivity()
													.getString(
															R.string.msg_file_saved_to_sdcard),
											fileName, ".json"),
									Toast.LENGTH_LONG).show();
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), e.getMessage(),
									Toast.LENGTH_LONG).show();
						}

					}
				}).setNegativeButton("Cancel", null);
		AlertDialog alert = builder.create();
		alert.show();

	}

	private boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts as writable; read-only mounts and absent media fail.
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	private void saveCarrierToFile(Carrier carrier, String filename)
			throws Exception {
		if (!isExternalStorageWritable()) {
			throw new Exception(
					getActivity().getString(
							R.string.msg_ext_storage_not_available));
		}

		// The file goes to the external storage root with .json appended, so passing report yields
		// report.json.
		File file = new File(Environment.getExternalStorageDirectory(),
				filename + ".json");
		// createNewFile returns false when the file already exists, so an earlier export is never
		// overwritten and the user must pick another name.
		if (!file.createNewFile()) {
			throw new Exception(String.format(
					getActivity().getString(R.string.msg_file_exists),
					filename, ".json"));
		}
		FileOutputStream out = new FileOutputStream(file);
		OutputStreamWriter writer = new OutputStreamWriter(out);
		// Closing in finally releases both streams even when serialising the carrier throws.
		try {
			writer.append(carrier.toJson().toString());
		} finally {
			writer.close();
			out.close();
		}

	}

}
