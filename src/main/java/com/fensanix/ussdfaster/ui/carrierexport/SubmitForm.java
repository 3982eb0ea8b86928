/*
 * Collects submitter details for a carrier and uploads the carrier's JSON to Parse as a new
 * Submits record. start() passes the carrier in the intent extra that onCreate reads back; the
 * name, email and country fields are prefilled from SubmitSettings and written back on each pause.
 * onSubmit checks connectivity, validateFields reads the form into the m-fields, and
 * sendDataToParseCom saves the record, triggers the cloud email function on success and closes the
 * screen either way.
 */
package com.fensanix.ussdfaster.ui.carrierexport;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.SaveCallback;
import com.fensanix.ussdfaster.R;
import com.fensanix.ussdfaster.entities.Carrier;
import com.fensanix.ussdfaster.export.SubmitSettings;
import com.fensanix.ussdfaster.ui.UiHelper;

import java.util.HashMap;

public class SubmitForm extends ActionBarActivity {
	
	/**
	 * Shared key between start() and onCreate for the carrier extra.
	 */
	private static final String KEY_CARRIER = "carrier";

	private Carrier mCarrier;
	private EditText mEditNote;
	private EditText mEditName;
	private EditText mEditEmail;
	private EditText mEditCountry;
	private EditText mEditCarrier;

	private String mCountry;
	private String mCarrierTitle;
	private String mSubmitterName;
	private String mEmail;
	private String mNote;

	private SubmitSettings mSettings;

	public static void start(Context context, Carrier carrier) {
		Intent intent = new Intent(context, SubmitForm.class);
		// Carrier must be Serializable or Parcelable to travel in the intent; onCreate reads it
		// back under the same key.
		intent.putExtra(KEY_CARRIER, carrier);
		context.startActivity(intent);
	}
	
	protected void onStart() {
		super.onStart();
		UiHelper.onStartAnalytics(this);
	}
	
	protected void onStop() {
		super.onStop();
		UiHelper.onStopAnalytics(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.submit_form);

		Bundle extras = getIntent().getExtras();
		if (extras.containsKey(KEY_CARRIER)) {
			mCarrier = (Carrier) extras.get(KEY_CARRIER);
		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.msg_no_codes_for_export),
					Toast.LENGTH_LONG).show();
			finish();
		}

		// Settings are fetched before initViews, which reads them to prefill the fields.
		mSettings = SubmitSettings.getInstance(this);
		initViews();
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, hence the null check before
		// isConnected.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	private void initViews() {
		mEditCarrier = (EditText) findViewById(R.id.etCarrier);
		mEditCountry = (EditText) findViewById(R.id.etCountry);
		mEditEmail = (EditText) findViewById(R.id.etEmail);
		mEditName = (EditText) findViewById(R.id.etName);
		mEditNote = (EditText) findViewById(R.id.etNote);
		// The carrier field is filled from the carrier itself, not from settings, so it is never
		// remembered between submissions.
		mEditCountry.setText(mSettings.getCountry());
		mEditName.setText(mSettings.getName());
		mEditEmail.setText(mSettings.getEmail());
		mEditCarrier.setText(mCarrier.getTitle());
	}

	private void saveSubmitInfo() {
		String country = mEditCountry.getText().toString();
		// Empty fields are skipped, so clearing a field does not erase the stored value.
		if (!TextUtils.isEmpty(country)) {
			mSettings.setCountry(country);
		}
		String email = mEditEmail.getText().toString();
		if (!TextUtils.isEmpty(email)) {
			mSettings.setEmail(email);
		}
		String name = mEditName.getText().toString();
		if (!TextUtils.isEmpty(name)) {
			mSettings.setName(name);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving on pause remembers the details even if the user leaves without submitting.
		saveSubmitInfo();
	}

	public void onSubmit(View v) {
		// Without a connection, nothing is validated or sent; the user is only asked to enable
		// internet.
		if (!isNetworkAvailable()) {
			Toast.makeText(this, getString(R.string.msg_turn_internet_on),
					Toast.LENGTH_LONG).show();
		} else {
			validateFields();
		}
	}

	/**
	 * Fields are checked in the order country, carrier, name, email; the first empty one gets an
	 * error and the method returns, so only one error shows per attempt.
	 */
	private void validateFields() {
		// Validate Country
		mCountry = mEditCountry.getText().toString();
		if (TextUtils.isEmpty(mCountry)) {
			mEditCountry.setError(getString(R.string.error_blank));
			return;
		}
		// Validate Carrier Title
		mCarrierTitle = mEditCarrier.getText().toString();
		if (TextUtils.isEmpty(mCarrierTitle)) {
			mEditCarrier.setError(getString(R.string.error_blank));
			return;
		}
		// Validate Submitter Name
		mSubmitterName = mEditName.getText().toString();
		if (TextUtils.isEmpty(mSubmitterName)) {
			mEditName.setError(getString(R.string.error_blank));
			return;
		}
		// Validate Email
		mEmail = mEditEmail.getText().toString();
		if (TextUtils.isEmpty(mEmail)) {
			mEditEmail.setError(getString(R.string.error_blank));
			return;
		}
		// Note is optional
		mNote = mEditNote.getText().toString();

		// Reached only when all four required fields are non-empty; the note may be empty.
		sendDataToParseCom();
	}

	/**
	 * Send carrier info to Parse.com cloud repository
	 */
	private void sendDataToParseCom() {
		ParseObject submitter = new ParseObject("Submits");
		submitter.put("Country", mCountry);
		submitter.put("Email", mEmail);
		submitter.put("Note", mNote);
		submitter.put("Submitter", mSubmitterName);
		submitter.put("Carrier", mCarrierTitle);
		// Every submission is flagged isNew true.
		submitter.put("isNew", true);
		submitter.put("File", getCarrierFile());

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// SIM country and operator codes are added only when the SIM is ready; otherwise the
		// record lacks both columns.
		if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
			submitter.put("CountryCode", telephonyManager.getSimCountryIso());
			submitter.put("CarrierCode", telephonyManager.getSimOperator());
		}

		// The dialog stays up until the save callback dismisses it.
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.msg_exporting_codes));
		progressDialog.show();

		submitter.saveInBackground(new SaveCallback() {

			@Override
			public void done(ParseException e) {
				progressDialog.dismiss();
				if (e == null) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.msg_thanks_for_export),
							Toast.LENGTH_LONG).show();
					// The notification is requested only after a successful save.
					sendEmailNotification();
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.msg_export_error),
							Toast.LENGTH_LONG).show();
					Log.e(SubmitForm.class.getSimpleName(), e.getMessage());
				}
				// The activity finishes on success and on failure alike, so a failed submit needs
				// the form to be reopened.
				finish();
			}

		});

	}

	/**
	 * Send email notification via cloud code
	 */
	private void sendEmailNotification() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// No parameters are sent, and the callback ignores both the result and the error.
		ParseCloud.callFunctionInBackground("sendEmailNotification", params,
				new FunctionCallback<Object>() {

					@Override
					public void done(Object result, ParseException e) {
					}
				});
	}

	private ParseFile getCarrierFile() {
		String fileName = "carrier.json";
		// The JSON text becomes bytes in the platform default charset, which is UTF-8 on Android.
		byte[] data = mCarrier.toJson().toString().getBytes();
		ParseFile file = new ParseFile(fileName, data);
		// The upload starts here without waiting, and the caller then puts this same ParseFile
		// object into the record.
		file.saveInBackground();
		return file;
	}

}
