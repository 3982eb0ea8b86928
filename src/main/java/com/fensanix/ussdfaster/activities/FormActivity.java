package com.fensanix.ussdfaster.activities;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensanix.ussdfaster.R;
import com.fensanix.ussdfaster.entities.Command;
import com.fensanix.ussdfaster.entities.Field;
import com.fensanix.ussdfaster.fieldhandlers.FieldHandler;
import com.fensanix.ussdfaster.ussd.UssdSender;
import com.fensanix.ussdfaster.modifiers.Modifier;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows dynamic set of controls for required fields. Sends command to mobile network when gets all required fields
 */
public class FormActivity extends ActivityGroup implements View.OnClickListener {

	private Command command;
	//list of controls
	private Map<String, FieldInfo> fields;

	@Override
	public void onClick(View v) {
		// Sends the template filled from the current field values, then closes the form.
		startActivity(UssdSender.sendUssd(this, generateUssdCommand(), command.getTitle()));
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.form);

		try {
			// On unreadable extras the activity closes before touching the views, so command is
			// never null below.
			command = Command.getFromExtras(getIntent().getExtras());
		} catch (IOException e) {
			e.printStackTrace();
			finish();
			return;
		}

		TextView commandDescription = (TextView) findViewById(R.id.commandDescription);
		commandDescription.setText(Html.fromHtml(command.getDescription()));
		commandDescription.setMovementMethod(LinkMovementMethod.getInstance());

		TextView formCaption = (TextView) findViewById(R.id.formCaption);
		formCaption.setText(command.getTitle());

		// A command with null or no fields is sent at once. The buttons get no listener and fields
		// stays null, so generateUssdCommand never runs here.
		if (command.getFields() == null || command.getFields().size() == 0) {
			// if no fields are defined - send ussd immediately
			startActivity(UssdSender.executeCommand(this, command));
			finish();
		} else {
			// populate fields
			populateFields(command);

			// set click-listeners for buttons
			Button btnSend = (Button) findViewById(R.id.btnSend);
			btnSend.setOnClickListener(this);
			Button btnDismiss = (Button) findViewById(R.id.btnDismiss);
			btnDismiss.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FormActivity.this.finish();
				}
			});
		}
	}

	private void populateFields(Command command) {
		LinearLayout fieldsContainer = (LinearLayout) findViewById(R.id.fieldsContainer);

		List<Field> commandFields = command.getFields();

		// Keyed by field tag. Duplicate tags keep only the last field's entry, although every
		// control stays on screen.
		fields = new HashMap<String, FieldInfo>(commandFields.size());

		for (Field f : commandFields) {
			//show field description
			TextView fieldDescription = new TextView(this);
			fieldDescription.setTextAppearance(this, R.style.Description);
			fieldDescription.setText(f.getDescription());
			fieldsContainer.addView(fieldDescription);

			//show field title
			TextView fieldsCaption = new TextView(this);
			fieldsCaption.setText(f.getTitle() + ":");
			fieldsContainer.addView(fieldsCaption);

			//create handler for appropriate field
			FieldHandler handler;
			try {
				// When a handler cannot be created, the form closes, so no code with unfilled
				// placeholders can be sent.
				handler = FieldHandler.createHandler(f.getType(), f.getCustomData());
			} catch (Throwable e) {
				// can't handle field type - skip rest of process
				e.printStackTrace();
				finish();
				return;
			}

			//show field-control
			View v = handler.createView(this, getLocalActivityManager());

			//register field
			fields.put(f.getTag(), new FieldInfo(f, v, handler));

		}

	}

	/**
	 * Replaces tags with user-specified values and modifies values according to modifiers
	 */
	private String generateUssdCommand() {
		String res = command.getTemplate();

		// HashMap order is undefined. A value that itself contains "{tag}" may or may not be
		// replaced by a later pass.
		for (Map.Entry<String, FieldInfo> e : fields.entrySet()) {
			String key = e.getKey();
			Field f = e.getValue().Field;

			String val = e.getValue().Handler.getValue(e.getValue().View);

			// apply modifiers
			val = Modifier.modify(f.getModifiers(), val);

			// Every occurrence is replaced. For example, template "*111*{num}#" with num = "123"
			// gives "*111*123#".
			res = res.replace("{" + key + "}", val);
		}

		return res;
	}

	/**
	 * Holds information about user form input
	 */
	private class FieldInfo {
		public Field Field;
		public View View;
		public FieldHandler Handler;

		public FieldInfo(Field field, View view, FieldHandler handler) {
			Field = field;
			View = view;
			Handler = handler;
		}
	}
}
