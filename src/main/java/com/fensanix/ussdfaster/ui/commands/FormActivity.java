/*
 * Runs one stored command. onCreate reads it from the intent extras, either whole or by id through
 * DbAdapter, shows its title and its description as HTML with clickable links, and builds one
 * input view per Field through that field's FieldHandler. A command with no fields is handed
 * straight to UssdSender.executeCommand. Otherwise the Send button fills each field's modified
 * value into the template and starts the intent from UssdSender.sendUssd. The handlers receive the
 * ActivityGroup's local activity manager when they create their views.
 */
package com.fensanix.ussdfaster.ui.commands;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensanix.ussdfaster.R;
import com.fensanix.ussdfaster.database.DbAdapter;
import com.fensanix.ussdfaster.entities.Command;
import com.fensanix.ussdfaster.entities.Field;
import com.fensanix.ussdfaster.entities.FieldInfo;
import com.fensanix.ussdfaster.fieldhandlers.FieldHandler;
import com.fensanix.ussdfaster.modifiers.Modifier;
import com.fensanix.ussdfaster.ui.UiHelper;
import com.fensanix.ussdfaster.ussd.UssdSender;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormActivity extends ActivityGroup implements View.OnClickListener {

	private Command command;
	/**
	 * One entry per field in the command's order, each holding the field, its view and its
	 * handler; filled by populateFields and read by generateUssdCommand.
	 */
	private List<FieldInfo> fields;

	@Override
	public void onClick(View v) {
		// Only the Send button uses this listener; Dismiss has its own. The activity finishes
		// after starting the sender's intent.
		startActivity(UssdSender.sendUssd(this, generateUssdCommand(),
				command.getTitle()));
        finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form);

		try {
            Bundle extras = this.getIntent().getExtras();
			// A whole command in the extras is used first. Otherwise the id stored by
			// Command.putToExtrasId, as in CommandEditor's shortcuts, is looked up, and an unknown
			// id closes the activity.
			command = Command.getFromExtras(extras);


			if (command == null) {
				DbAdapter adapter = new DbAdapter(this);
				command = adapter.getCommandById(Command.getFromExtrasId(extras));
				if (command == null) {
					finish();
					return;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			finish();
			return;
		}

		TextView description = (TextView) findViewById(R.id.commandDescription);
		description.setText(Html.fromHtml(command.getDescription()));
		description.setMovementMethod(LinkMovementMethod.getInstance());

		TextView caption = (TextView) findViewById(R.id.formCaption);
		caption.setText(command.getTitle());

		// With a null or empty field list there is nothing to ask for, so the form is skipped
		// entirely.
		if (command.getFields() == null || command.getFields().size() == 0){
			startActivity(UssdSender.executeCommand(this, command));
            finish();
			return;
		}

		populateFields(command);

		Button send = (Button) findViewById(R.id.btnSend);
		send.setOnClickListener(this);

		Button dismiss = (Button) findViewById(R.id.btnDismiss);

		dismiss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void populateFields(Command cmd) {
		LinearLayout container = (LinearLayout) findViewById(R.id.fieldsContainer);
		List<Field> fieldList = cmd.getFields();

		fields = new ArrayList<>(fieldList.size());

		FieldHandler handler;
		for (Field f : fieldList) {

			TextView lblFieldDesc = new TextView(this);
			lblFieldDesc.setTextAppearance(this, R.style.LabelNormal);
			lblFieldDesc.setText(f.getDescription());
			container.addView(lblFieldDesc);

			TextView lbl = new TextView(this);
			lbl.setText(f.getTitle() + ":");
			container.addView(lbl);

			// If a handler cannot be created, the form closes, so no code with unfilled
			// placeholders can be sent.
			try {
				handler = FieldHandler.createHandler(f.getType(), f.getCustomData());
			} catch (Throwable e) {
				e.printStackTrace();
				finish();
				return;
			}

			// The handler builds the input view, and the same view is kept in FieldInfo so its
			// value can be read when Send is pressed.
			View fieldView = handler.createView(this,  this.getLocalActivityManager());
			container.addView(fieldView);

			fields.add(new FieldInfo(f, fieldView, handler));
		}
	}

	/**
	 * Fills the template in field order. Each handler's value passes through the field's modifiers
	 * before replacing the field's tag. A tag missing from the template leaves it unchanged, and
	 * two fields with the same tag fill successive occurrences: "{a}*{a}#" with values 1 then 2
	 * gives "1*2#".
	 */
	private String generateUssdCommand() {
		String command = this.command.getTemplate();

		for (FieldInfo info : fields){
				Field field = info.Field;
				String fieldTag = field.getTag();
				String fieldValue = info.Handler.getValue(info.View);
				fieldValue = Modifier.modify(field.getModifiers(), fieldValue);
				// Replaces only the first "{tag}" per field, for example "*100*{n}#" with n = "5"
				// becomes "*100*5#". The tag and the value are both taken literally.
				command = command.replaceFirst(Pattern.quote("{".concat(fieldTag).concat("}")),
						Matcher.quoteReplacement(fieldValue));
		}

		return command;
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

}
