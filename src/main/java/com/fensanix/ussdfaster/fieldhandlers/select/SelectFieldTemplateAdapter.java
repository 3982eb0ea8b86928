/*
 * Backs the template editor list, one row per Option with text and value boxes and a remove
 * button. Typing goes straight into the Option objects, which the handler later reads back.
 * Removing drops the option and refreshes the list. addNewOption swaps in a given list plus one
 * blank option.
 */
package com.fensanix.ussdfaster.fieldhandlers.select;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;

import com.fensanix.ussdfaster.R;

public class SelectFieldTemplateAdapter extends BaseAdapter {
	
	private OptionList mOptions;
	
	public SelectFieldTemplateAdapter(OptionList optionList){
		// A null list becomes an empty one, so a field without options starts with no rows.
		mOptions = optionList == null ? new OptionList() : optionList;
	}

	@Override
	public int getCount() {
		return mOptions.size();
	}

	@Override
	public Object getItem(int i) {
		return mOptions.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Ids are positions, so they shift when an option is removed.
		return i;
	}

	@Override
	public View getView(final int i, View view, ViewGroup parent) {
		final Option option = mOptions.get(i);
		if (view == null) {
			LayoutInflater vi = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.template_select_item, null);
			// Watchers are attached only when a row is created; a reused row keeps them and only
			// its tag changes.
			keepTypedText((EditText)view.findViewById(R.id.text), (EditText)view.findViewById(R.id.value));
		}
		EditText text = (EditText)view.findViewById(R.id.text);
		// The row shows no option while it is filled, so the old option keeps its text.
		text.setTag(null);
		text.setText(option.Text);
		EditText value = (EditText)view.findViewById(R.id.value);
		value.setText(option.Value);
		// From here on, typing in either box updates this option.
		text.setTag(option);
		ImageButton btnRemoveOption = (ImageButton)view.findViewById(R.id.btnRemoveOption);
		btnRemoveOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Option keeps Object's equals, so removal is by identity and leaves other options
				// with the same text and value in place.
				mOptions.remove(option);
				notifyDataSetChanged();
			}
		});
		
		return view;
	}
	
	/**
	 * Typing goes into the option that the row shows (the tag of its text box), so an option keeps
	 * its text when its row scrolls out of view and is reused.
	 */
	private static void keepTypedText(final EditText text, final EditText value) {
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				Option option = (Option)text.getTag();
				if (option != null) {
					// One watcher serves both boxes, so a change in either copies both fields into
					// the option.
					option.Text = text.getText().toString();
					option.Value = value.getText().toString();
				}
			}
		};
		text.addTextChangedListener(watcher);
		value.addTextChangedListener(watcher);
	}

	public void addNewOption(OptionList optionList){
		Option option = new Option();
		optionList.add(option);
		// The given list replaces the current one, so the rows now edit its options; the handler
		// passes a freshly validated copy.
		mOptions = optionList;
		notifyDataSetChanged();
	}

}
