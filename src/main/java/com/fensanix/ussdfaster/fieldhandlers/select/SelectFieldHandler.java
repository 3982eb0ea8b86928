/*
 * Runs a select field in two modes. When the field is filled in, each option is a radio button and
 * the checked one gives the value. When its template is edited, a list of text/value rows can be
 * added to, removed and saved. PARSER turns stored custom data into an OptionList. createView and
 * getValue share the rule that a button's id is its option's position. The Add button and
 * getEditedField both read the rows through getEditedOptionList, which throws EmptyFieldException
 * at the first blank entry.
 */
package com.fensanix.ussdfaster.fieldhandlers.select;

import android.app.LocalActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.fensanix.ussdfaster.R;
import com.fensanix.ussdfaster.entities.Field;
import com.fensanix.ussdfaster.exceptions.EmptyFieldException;
import com.fensanix.ussdfaster.fieldhandlers.FieldHandlerWithData;
import com.fensanix.ussdfaster.json.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectFieldHandler extends FieldHandlerWithData<OptionList>{
	
	public static final CustomDataParser<OptionList> PARSER = new CustomDataParser<OptionList>() {
		@Override
		public OptionList parse(String customData) throws JSONException {
			List<Option> options = new ArrayList<Option>();
            
			JSONObject object = new JSONObject(customData);
			// optJSONArray gives null when "option" is missing or not an array; the fallback then
			// needs an object, so a missing key makes getJSONObject throw JSONException.
			JSONArray jOptions = object.optJSONArray("option");
			if (jOptions == null){
				// a single option is stored as an object rather than an array
				options.add(JsonParser.getOption(object.getJSONObject("option")));
			} else {
				for (int i=0; i < jOptions.length(); i++){
					options.add(JsonParser.getOption(jOptions.getJSONObject(i)));
				}
			}
            return new OptionList(options);
		}
	};

	public SelectFieldHandler(OptionList options) {
		super(options);
	}

	@Override
	public View createView(Context context, LocalActivityManager localActivityManager) {
		RadioGroup group = new RadioGroup(context);
		group.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		int pos = 0;
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int color =  context.getResources().getColor(R.color.white);
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		// setTextSize takes scaled pixels, so the pixel dimension is divided by scaledDensity: 27
		// px at scaledDensity 1.5 gives 18 sp, which renders back as 27 px.
		float textSize = context.getResources().getDimension(R.dimen.text_size_normal) / scaledDensity;
		
		for(Option option : getCustomData()){
			RadioButton button = new RadioButton(context);
			// The id is the option's index in list order, starting at 0, which getValue uses to
			// find the option again.
			button.setId(pos);
			button.setText(option.Text);
			button.setTextColor(color);
			button.setTextSize(textSize);
			group.addView(button, layoutParams);
			pos++;
		}
		
		// Checks the first button so a value is chosen from the start.
		group.check(0);
		return group;
	}

	@Override
	public View createTemplateView(Field field, LayoutInflater inflater) {
		final View view = inflater.inflate(R.layout.template_select, null);
		initHeaderTemplateButton(view, field);
		final ListView lvOptions = (ListView)view.findViewById(R.id.lvOptions);
		// The adapter works on the list from getCustomData, and typing in a row writes straight
		// into that list's Option objects.
		final SelectFieldTemplateAdapter adapter = new SelectFieldTemplateAdapter(getCustomData());
		lvOptions.setAdapter(adapter);
		ImageButton btnAdd = (ImageButton)view.findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// A blank row is appended only when every existing row has both text and
					// value; the validated copy then becomes the adapter's list.
					adapter.addNewOption(getEditedOptionList(lvOptions));
				} catch (EmptyFieldException e) {
					// reaction on error is inside getEditedOptionList method
					e.printStackTrace();
				}
			}
		});
		return view;
	}

	@Override
	public Field getEditedField(Field field, View view) throws EmptyFieldException{
		ListView lvOptions = (ListView)view.findViewById(R.id.lvOptions);
		
		// An empty list is refused here with a toast, since getEditedOptionList would return it
		// empty without complaint.
		if (lvOptions.getCount() == 0) {
			Toast.makeText(view.getContext(), "You have to add at least one option", Toast.LENGTH_LONG).show();
			throw new EmptyFieldException();
		}
		
		// The field gets a fresh OptionList built from the rows' current text and values.
		field.setCustomData(getEditedOptionList(lvOptions));
		return field;
	}
	
	/**
	 * Reads the options, which keep the text typed into their rows. Stops at the first blank text
	 * or value: it marks that EditText with an error, or scrolls to a row that is out of view,
	 * and then throws.
	 */
	private OptionList getEditedOptionList(ListView lvOptions)
			throws EmptyFieldException {
		List<Option> options = new ArrayList<Option>();
		for (int i=0; i<lvOptions.getCount(); i++){
			// Items are the adapter's Option objects, updated by the row watchers, so rows
			// scrolled out of view still report what was typed.
			Option edited = (Option)lvOptions.getItemAtPosition(i);
            String text = edited.Text;
            if (TextUtils.isEmpty(text)){
                markBlank(lvOptions, i, R.id.text);
                throw new EmptyFieldException();
            }
            String value = edited.Value;
            if (TextUtils.isEmpty(value)){
                markBlank(lvOptions, i, R.id.value);
                throw new EmptyFieldException();
            }
            // Each option is copied, so the result shares no objects with the list the rows edit.
            options.add(new Option(text, value));
		}
		
		return new OptionList(options);
	}

	private static void markBlank(ListView lvOptions, int position, int editTextId) {
		// Only rows on screen have a view, counted from the first visible row.
		View row = lvOptions.getChildAt(position - lvOptions.getFirstVisiblePosition());
		// Position 12 with first visible row 10 is child 2 and gets the error; position 3 gives
		// index -7, getChildAt returns null, and the list scrolls to that row instead.
		if (row == null) {
			lvOptions.setSelection(position);
		} else {
			((EditText)row.findViewById(editTextId)).setError(row.getContext().getString(R.string.error_blank));
		}
	}

	@Override
	public String getValue(View view) {
		RadioGroup group = (RadioGroup)view;
		// Button ids equal option positions, so the checked id indexes the option list directly.
		return getCustomData().get(group.getCheckedRadioButtonId()).Value;
	}

}
