/*
 * An activity that edits a single Command, either one passed in as the "command" extra or a new
 * one built in onCreate. onCreate loads carriers and groups from DbAdapter into two spinners. The
 * spinner listeners, the add-group dialog and the template editor's result all write straight into
 * mCommand. Title, description and template are copied from the text fields only at save time,
 * after each is checked to be non-empty. Saving updates the stored row when the command has an id
 * and inserts it otherwise, then calls CommandRefresher and finishes with RESULT_OK. isNewCommand,
 * set in onCreate, picks which options menu is inflated.
 */
package com.fensanix.ussdfaster.ui.commands;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.fensanix.ussdfaster.R;
import com.fensanix.ussdfaster.database.DbAdapter;
import com.fensanix.ussdfaster.entities.Carrier;
import com.fensanix.ussdfaster.entities.Command;
import com.fensanix.ussdfaster.entities.Field;
import com.fensanix.ussdfaster.entities.Group;
import com.fensanix.ussdfaster.receivers.CommandRefresher;
import com.fensanix.ussdfaster.ui.ManageCarrierActivity;
import com.fensanix.ussdfaster.ui.UiHelper;
import com.fensanix.ussdfaster.ui.carrierimport.CarrierSelectorActivity;

import java.util.Collections;
import java.util.List;

public class CommandEditor extends ActionBarActivity {

	/**
	 * Request code for TemplateEditor; onActivityResult only reads a result that carries this
	 * code.
	 */
	private static final int CODE_EDIT_TEMPLATE = 0;

	private EditText etTitle;
	private EditText etDescription;
	private EditText etTemplate;
	private Spinner spGroup;
	private Spinner spCarrier;

	/**
	 * The command being edited. onActivityResult and copyCommand replace the whole object, so
	 * later changes must go through this field, not through an older reference to it.
	 */
	private Command mCommand;
	private DbAdapter mDbAdapter;
	private ArrayAdapter<Group> groupAdapter;
	private ArrayAdapter<Carrier> carrierAdapter;

	private List<Group> groupList;
	private List<Carrier> carrierList;

	/**
	 * True only when onCreate found no "command" extra; it selects the add_code menu over
	 * command_edit.
	 */
	private boolean isNewCommand = false;

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_command_editor);

		mDbAdapter = new DbAdapter(this);

		// initViews fills groupList and carrierList, which both branches below index, so it must
		// run first.
		initViews();

		if (getIntent().hasExtra("command")){
			// An existing command keeps its id, which makes saveEditedCommand update its row
			// rather than insert a new one.
			mCommand = (Command) getIntent().getExtras().get("command");
			fillViews();
		} else {
			mCommand = new Command();
			// On an empty spinner getSelectedItemPosition returns -1
			// (AdapterView.INVALID_POSITION), so ids are preset only when both lists have entries;
			// with no carriers the dialog from initViews is already showing.
			if (!carrierList.isEmpty() && !groupList.isEmpty()) {
				mCommand.setGroupId(groupList.get(spGroup.getSelectedItemPosition()).getId());
				mCommand.setCarrierId(carrierList.get(spCarrier.getSelectedItemPosition()).getId());
			}
			// A new command starts with no fields; Collections.emptyList is immutable, so adding
			// to it would throw UnsupportedOperationException, and a new list has to be set
			// instead.
			mCommand.setFields(Collections.<Field> emptyList());
			isNewCommand = true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// When the editor closes, a group added through the dialog but not used by a saved command
		// is deleted. Covering the editor, as the template editor does, keeps it.
		if (isFinishing()) {
			mDbAdapter.deleteEmptyGroups();
		}
	}

	private void initViews() {

		// With no carriers the editor cannot be used: the dialog cannot be cancelled, and both
		// buttons finish the editor after opening either the carrier import screen or the carrier
		// manager.
		carrierList = mDbAdapter.getCarrierList();
		if (carrierList.isEmpty()){
			new AlertDialog.Builder(this).setCancelable(false).setMessage(getString(R.string.msg_no_carrier_specified)).setPositiveButton(getString(R.string.btn_label_import), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					startActivity(new Intent(CommandEditor.this,CarrierSelectorActivity.class));
					finish();
				}
			}).setNegativeButton(getString(R.string.btn_label_create), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					startActivity(new Intent(CommandEditor.this,ManageCarrierActivity.class));
					finish();
				}
			}).create().show();
		}

		etDescription = (EditText) findViewById(R.id.etDescription);
		etTemplate = (EditText) findViewById(R.id.etTemplate);
		etTitle = (EditText) findViewById(R.id.etCommandTitle);

		setTextListener(etDescription);
		setTextListener(etTemplate);
		setTextListener(etTitle);

		spGroup = (Spinner) findViewById(R.id.spinnerGroup);
		// groupList is the adapter's backing list, so the add-group dialog can append to it and
		// call notifyDataSetChanged to show the new entry.
		groupList = mDbAdapter.getGroupListNoRecent();
		groupAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, groupList);
		spGroup.setAdapter(groupAdapter);
        spGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Positions match groupList indexes because groupAdapter is built on that same
                // list; the carrier spinner below relies on carrierList in the same way.
                mCommand.setGroupId(groupList.get(position).getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

		spCarrier = (Spinner) findViewById(R.id.spinnerCarrier);
		carrierAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, carrierList);
		spCarrier.setAdapter(carrierAdapter);
		spCarrier.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
				mCommand.setCarrierId(carrierList.get(position).getId());
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
	}

	/**
	 * Each spinner is set to the entry whose id equals the command's. If none matches, index 0
	 * stays selected, and its id is what the next save stores. For example, group ids [3, 7, 9]
	 * and a command in group 7 select position 1.
	 */
	private void fillViews() {
		etDescription.setText(mCommand.getDescription());
		etTemplate.setText(mCommand.getTemplate());
		etTitle.setText(mCommand.getTitle());

        // set group
        int selectionId = 0;
        for (int i = 0; i < groupList.size(); i++) {
            if (groupList.get(i).getId() == mCommand.getGroupId()) {
                selectionId = i;
            }
        }
        spGroup.setSelection(selectionId);

        // set carrier
        selectionId = 0;
        for (int i = 0; i < carrierList.size(); i++) {
            if (carrierList.get(i).getId() == mCommand.getCarrierId()) {
                selectionId = i;
            }
        }
        spCarrier.setSelection(selectionId);

	}

	public void onEditTemplate(View v) {

		// The title is taken from etTitle only when the command has none yet, so an existing
		// command reaches the template editor with its stored title, not unsaved text.
		if (mCommand.getTitle() == null) {
			mCommand.setTitle(etTitle.getText().toString());
		}
		Intent i = new Intent(this, TemplateEditor.class);
		i.putExtra("command", mCommand);
		// The whole mCommand, including spinner choices made so far, goes to the template editor
		// and comes back in onActivityResult.
		startActivityForResult(i, CODE_EDIT_TEMPLATE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply with a "command" extra is used. It replaces mCommand, but only
		// etTemplate is refreshed, so the title and description fields keep the user's text until
		// save copies it in.
		if (requestCode == CODE_EDIT_TEMPLATE && data != null) {
			if (resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();
                if (extras.containsKey("command")) {
                    mCommand = (Command) extras.get("command");
                    etTemplate.setText(mCommand.getTemplate());
                }
			}
		}
	}

	public void onAddGroup(View v) {
		showAddNewGroupDialog();
	}

	/**
	 * Asks for a group title. The positive button gets its own listener after show(), because
	 * getButton returns null before then. This way a blank or repeated title leaves the dialog
	 * open with an error instead of closing it.
	 */
	private void showAddNewGroupDialog() {
		final EditText title = new EditText(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.enter_group_title)).setView(title)
				.setPositiveButton(getString(R.string.add), null)
				.setNegativeButton(getString(R.string.cancel), null);

		final AlertDialog dialog = builder.create();
		dialog.show();

		Button positiveBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		if (positiveBtn != null) {
			positiveBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String groupTitle = title.getText().toString();
					if (TextUtils.isEmpty(groupTitle)) {
						title.setError(getString(R.string.error_blank));
					} else {
						Group newGroup = new Group();
						newGroup.setTitle(groupTitle);
						// The id comes from insertGroup; if that id is already in groupList, the
						// title is reported as existing and nothing is added.
						newGroup.setId(mDbAdapter.insertGroup(groupTitle));
						boolean contains = false;
						for (Group g : groupList){
							if (g.getId() == newGroup.getId()){
								contains = true;
							}
						}
						if (!contains) {
							groupList.add(newGroup);
							groupAdapter.notifyDataSetChanged();
							// The new group is last in the list, so selecting size - 1 shows it;
							// its id is also set on mCommand directly.
							spGroup.setSelection(groupList.size() - 1);
							mCommand.setGroupId(newGroup.getId());
							dialog.dismiss();
						}else {
							title.setError(getString(R.string.err_group_exists));
						}
					}
				}
			});
		}

	}

	/**
	 * The menu is chosen by isNewCommand. copyCommand does not change that flag, so a copy keeps
	 * the edit menu.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
		if (isNewCommand)
			getMenuInflater().inflate(R.menu.add_code, menu);
		else {
			getMenuInflater().inflate(R.menu.command_edit, menu);
		}
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
		boolean handled = true;
		int id = item.getItemId();

		// action_done and actionAddNewCommand both lead to saveOrUpdate; any unmatched item goes
		// to the superclass.
		if (id == R.id.action_shortcut) {
			showShortCutDialog();
		} else if (id == R.id.action_delete) {
			deleteCommand();
		} else if (id == R.id.action_done) {
			saveOrUpdate();
		} else if (id == R.id.action_copy) {
			copyCommand();
		} else if (id == R.id.actionAddNewCommand) {
			saveOrUpdate();
		} else {
			handled = super.onOptionsItemSelected(item);
		}

        return handled;
    }

	/**
	 * Only a successful save sets RESULT_OK, triggers CommandRefresher and closes the editor; on
	 * failure the editor stays open showing the field errors or a toast.
	 */
	private void saveOrUpdate() {
		if (saveEditedCommand()) {
			setResult(RESULT_OK);
			CommandRefresher.refresh(this);
			finish();
		}
	}

	private void deleteCommand() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		Resources resources = this.getResources();
		builder.setMessage(String.format(resources.getString(
				R.string.delete_cmd), mCommand.getTitle()))
				.setPositiveButton(resources.getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// The editor closes only when exactly one row was deleted; any
								// other count leaves it open with no message.
								if (mDbAdapter.deleteCommand(mCommand.getId()) == 1) {
									CommandRefresher.refresh(CommandEditor.this);
									setResult(RESULT_OK);
									Toast.makeText(
											CommandEditor.this,
											getString(R.string.msg_success_delete_command),
											Toast.LENGTH_SHORT).show();
									finish();
								}
							}
						})
				.setNegativeButton(resources.getString(R.string.no), null)
				.show();
	}

    private boolean saveEditedCommand() {

		/**
		 * This method saves new or edited command and returns true
		 * when the operation succeeded.
		 * Title, description and template should be non-empty.
		 */
		boolean saved = false;
		// isCommandUpdatedFromUI fills mCommand from the views first; nothing is written to the
		// database if it returns false.
		if (isCommandUpdatedFromUI(mCommand)) {
			// An id of 0 marks a command not yet stored, so it is inserted. saveCommand reports
			// failure as -1, and updateCommand reports it as a row count below 1.
			if (mCommand.getId() != 0) {
				if (mDbAdapter.updateCommand(mCommand) >= 1) {
					Toast.makeText(this,
							getString(R.string.msg_success_command_update),
							Toast.LENGTH_LONG).show();
					saved = true;
				} else {
					Toast.makeText(this,
							getString(R.string.err_command_update),
							Toast.LENGTH_LONG).show();
				}
			} else {
				if (mDbAdapter.saveCommand(mCommand) != -1) {
					Toast.makeText(this,
							getString(R.string.msg_success_command_update),
							Toast.LENGTH_LONG).show();
					saved = true;
				} else {
					Toast.makeText(this, getString(R.string.error),
							Toast.LENGTH_LONG).show();
				}
			}
		}

		return saved;
	}

	/**
	 * Builds a copy with the copy_sufix string appended to the title and shows that title. No id
	 * is set, just as for a new command in onCreate, so the next save inserts a new row and leaves
	 * the original untouched.
	 */
	private void copyCommand() {
		Command copiedCmd = new Command();

		copiedCmd.setTitle(mCommand.getTitle() + " " + getString(R.string.copy_sufix));
		copiedCmd.setDescription(mCommand.getDescription());
		copiedCmd.setCarrierId(mCommand.getCarrierId());
		copiedCmd.setGroupId(mCommand.getGroupId());
		copiedCmd.setFields(mCommand.getFields());
		copiedCmd.setTemplate(mCommand.getTemplate());

		etTitle.setText(copiedCmd.getTitle());
		mCommand = copiedCmd;
	}

	/**
	 * Checks title, description and template in that order and stops at the first empty one,
	 * marking only that field. When all three have text they are copied into command. The result
	 * is still true only if groups exist; with none, the add-group dialog opens and the user must
	 * save again.
	 */
	private boolean isCommandUpdatedFromUI(Command command) {
		boolean updated = false;

		// CHECK TITLE
		String title = etTitle.getText().toString();
		if (TextUtils.isEmpty(title)) {
			etTitle.setError(getString(R.string.error_blank));
		} else {

			// CHECK DESCRIPTION

			String description = etDescription.getText().toString();
			if (TextUtils.isEmpty(description)) {
				etDescription.setError(getString(R.string.error_blank));
			} else {

				// CHECK TEMPLATE

				String template = etTemplate.getText().toString();

				if (TextUtils.isEmpty(template)) {
					etTemplate.setError(getString(R.string.error_blank));
				} else {

					// ALL NEEDED FIELDS ARE NOT EMPTY

					command.setTitle(title);
					command.setDescription(description);
					command.setTemplate(template);

					if (groupList.isEmpty()) {
						showAddNewGroupDialog();
					} else {
						// Group and carrier ids are read from the current spinner positions, so
						// they override whatever the listeners last set.
						command.setGroupId(groupList
								.get(spGroup.getSelectedItemPosition()).getId());
						command.setCarrierId(carrierList.get(spCarrier.getSelectedItemPosition()).getId());
						updated = true;
					}
				}
			}
		}
		return updated;
	}

    /**
     * Keeps the blank error in step with the text: it is set when the field is or becomes empty,
     * and cleared once it has text. Typing the first character into an empty field sets the error
     * in beforeTextChanged and clears it in onTextChanged.
     */
    private void setTextListener(final EditText editText) {

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence t, int start, int before, int count) {
				if (!TextUtils.isEmpty(editText.getText().toString())){
					editText.setError(null);
				}
			}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    editText.setError(getString(R.string.error_blank));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    editText.setError(getString(R.string.error_blank));
                }
            }
		});

	}

	/**
	 * Asks for confirmation before adding a launcher shortcut for mCommand.
	 */
	private void showShortCutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		Resources resources = this.getResources();
		builder.setMessage(String.format(resources
				.getString(R.string.create_cmd_shortcut), mCommand.getTitle()))
				.setPositiveButton(resources.getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								CommandEditor.this.createShortcut(mCommand);
							}
						})
				.setNegativeButton(resources.getString(R.string.no), null)
				.show();
	}
	
	private void createShortcut(Command command) {
        // The shortcut carries only the command id. FormActivity uses it to load the command from
        // the database when the extras hold no whole command.
        Intent shortcutIntent = new Intent(getApplicationContext(), FormActivity.class);
        shortcutIntent = Command.putToExtrasId(shortcutIntent, command.getId());
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, command.getTitle());
        Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(
                this, R.drawable.ic_launcher);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        // Launchers that handle this broadcast action add the shortcut, named after the command
        // title and using the app icon.
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        getApplicationContext().sendBroadcast(addIntent);
    }

	/**
	 * Builds an intent whose "command" extra makes onCreate take the edit path; CommandFragment
	 * uses it to open an existing command.
	 */
	public static Intent getIntentWithCommand(Context context, Command command) {
        Intent intent = new Intent(context, CommandEditor.class);
        intent.putExtra("command", command);
        return intent;
    }

	/**
	 * The analytics start and stop calls follow the visible lifetime of the activity.
	 */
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
