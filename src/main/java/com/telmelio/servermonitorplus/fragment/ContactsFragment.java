/*
 * Lists the saved contacts in a RecyclerView and lets the user add, edit or delete them through
 * dialogs, with every change written to the application's database adapter. On each resume the
 * list is rebuilt from a fresh cursor of all contacts. Tapping or long-pressing a row starts a
 * contextual action mode for that row's id, whose edit and delete items open further dialogs.
 * After any insert, update or delete, a new cursor is swapped into the adapter. The add and edit
 * dialogs stay open on invalid input by changing the dialog's private "mShowing" field through
 * reflection.
 */
package com.telmelio.servermonitorplus.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.activity.ServerMonitorPlusActivity;
import com.telmelio.servermonitorplus.provider.ContactInfo;
import com.telmelio.servermonitorplus.provider.ContactListAdapter;
import com.telmelio.servermonitorplus.provider.DividerItemDecoration;
import com.telmelio.servermonitorplus.util.Log;

import java.lang.reflect.Field;
import java.util.regex.Pattern;

public class ContactsFragment extends Fragment {

	private View mContactView;
	private ServerMonitorPlus mServerMonitor;

	private ContactListAdapter mContactAdapter;
	/**
	 * Adapter position of the row last tapped or long-pressed; it is set by both row listeners
	 * before the action mode starts.
	 */
	public int mSelectedItem;
	private RecyclerView recyclerView;
	/**
	 * The action mode that is open, or null. It is reset to null in onDestroyActionMode, so at
	 * most one mode exists at a time.
	 */
	protected ActionMode mActionMode;
	private AppCompatActivity mAllActivity;
	public static Pattern p = Pattern
			.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.i("ContactsFragment onCreateOptionsMenu");
		super.onCreateOptionsMenu(menu, inflater);
		// Adds the contact menu, whose add item is handled in onOptionsItemSelected by opening the
		// add dialog.
		inflater.inflate(R.menu.contact, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.i("ContactsFragment onOptionsItemSelected");
		switch (item.getItemId()) {
		case R.id.menu_contact_add:
			dialog();
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Registers a newly constructed ContactsFragment, not this instance, as the host
		// activity's current fragment. It then inflates the layout with no parent and keeps it in
		// mContactView, because onResume finds the RecyclerView there.
		Log.i("ContactsFragment onCreateView");
		((ServerMonitorPlusActivity) getActivity())
				.setCurrentFragment(new ContactsFragment());
		mContactView = inflater.inflate(
				R.layout.activity_add_site_contact, null);
		return mContactView;
	}

	@Override
	public void onDestroyView() {
		Log.i("ContactsFragment onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Log.i("ContactsFragment onViewCreated");
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.i("ContactsFragment onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("ContactsFragment onCreate");
		super.onCreate(savedInstanceState);
		// Without this call the fragment's onCreateOptionsMenu is never invoked, so the add item
		// would not appear.
		this.setHasOptionsMenu(true);
		// The application object holds mDateBaseAdapter, which every list query, insert, update
		// and delete below goes through.
		mServerMonitor = (ServerMonitorPlus) getActivity()
				.getApplicationContext();
		mAllActivity = (AppCompatActivity) getActivity();

	}

	@Override
	public void onDestroy() {
		Log.i("ContactsFragment onDestroy");
		if (mContactAdapter != null) {
			mContactAdapter.changeCursor(null);
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		Log.i("ContactsFragment onPause");
		// Closing the action mode here runs onDestroyActionMode, which clears the row highlight
		// and sets mActionMode back to null before the fragment leaves the screen.
		if (mActionMode != null) {
			mActionMode.finish();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		Log.i("ContactsFragment onResume");
		super.onResume();
		// Runs on every resume: it queries all contacts, wraps the cursor in a new adapter and
		// attaches it, so changes made while the fragment was paused appear. mContactView must
		// already exist from onCreateView.
		if (mContactAdapter != null) {
			mContactAdapter.changeCursor(null);
		}
		Cursor dbCursor = mServerMonitor.mDateBaseAdapter.getContactAll();
		recyclerView = (RecyclerView) mContactView.findViewById(R.id.recycler);
		mContactAdapter = new ContactListAdapter(getActivity(), dbCursor, 333);
		LinearLayoutManager manager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(manager);
		recyclerView.setAdapter(mContactAdapter);
		if (recyclerView.getItemDecorationCount() == 0) {
			recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
					1));
		}
		mContactAdapter
				.itemOnSetOnClick(new ContactListAdapter.ItemInterface() {
					@Override
					public void onClick(View view, int pos, long id) {
						// A tap finishes any open mode before starting a new one for the tapped
						// row. The cursor row id is cast to int and handed to the callback for
						// edit or delete.
						mSelectedItem = pos;
						if (mActionMode != null) {
							mActionMode.finish();
						}
						mActionMode = getActivity().startActionMode(
								new ActionModeCallback((int) id, view));
					}
				});
		mContactAdapter
				.itemOnSetOnLongClick(new ContactListAdapter.ItemLongInterface() {
					@Override
					public boolean onLongClick(View view, int pos, long id) {
						mSelectedItem = pos;
						if (mActionMode != null) {
							mActionMode.finish();
						}
						mActionMode = getActivity().startActionMode(
								new ActionModeCallback((int) id, view));
						// This handler acts the same as a tap, and it returns false after starting
						// the mode.
						return false;
					}
				});
	}

	@Override
	public void onStart() {
		Log.i("ContactsFragment onStart");
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.i("ContactsFragment onStop");
		super.onStop();
	}

	/**
	 * Returns false for null or empty input without running the pattern. Otherwise the whole
	 * string must match, not just part of it.
	 */
	public static boolean isEmail(String string) {
		if (string == null || "".equals(string)) {
			return false;
		} else {
			return p.matcher(string).matches();
		}
	}

	/**
	 * Opens the add-contact dialog. On OK an empty field gives a reminder toast. A bad email, or a
	 * trimmed email longer than 31 characters, gives an error toast. In either case "mShowing" is
	 * set to false. Only fully valid input inserts a row and refreshes the list.
	 */
	public void dialog() {
		View DialogView = LayoutInflater.from(mAllActivity).inflate(
				R.layout.dialog_contacts, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(mAllActivity);

		builder.setTitle("Contacts");
		builder.setIcon(R.drawable.ic_action_bar_edit);

		builder.setView(DialogView);
		final EditText ename = (EditText) DialogView
				.findViewById(R.id.dialog_name);
		final EditText ephone = (EditText) DialogView
				.findViewById(R.id.dialog_phone);
		final EditText eemail = (EditText) DialogView
				.findViewById(R.id.dialog_email);

		builder.setPositiveButton(getString(R.string.button_ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Setting the dialog's private "mShowing" flag to false keeps it open after the click
						if (ename.getText().toString().equals("")
								|| ephone.getText().toString().equals("")
								|| eemail.getText().toString().equals("")) {
							Toast.makeText(mAllActivity,
									getString(R.string.input_reminder),
									Toast.LENGTH_SHORT).show();
							try {
								Field field = Dialog.class
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, false);
							} catch (Exception mE) {
								mE.printStackTrace();
							}
						} else {
							// Validation uses the trimmed email, but the value stored below is the
							// untrimmed text.
							if (!isEmail(eemail.getText().toString().trim())
									|| eemail.getText().toString().trim()
											.length() > 31) {
								Toast.makeText(mAllActivity,
										getString(R.string.input_email_error),
										Toast.LENGTH_SHORT).show();
								try {
									Field field = Dialog.class
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(dialog, false);
								} catch (Exception mE) {
									mE.printStackTrace();
								}
							} else {
								// Puts "mShowing" back to true, so a dialog held open by an
								// earlier failed OK closes normally on this click.
								try {
									Field field = Dialog.class
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(dialog, true);
								} catch (Exception mE) {
									mE.printStackTrace();
								}
								// Builds a ContactInfo from the three raw field texts and inserts
								// it. The list is then requeried, so the new row appears without
								// waiting for onResume.
								ContactInfo mInfo = new ContactInfo();
								mInfo.setContact_name(ename.getText()
										.toString());
								mInfo.setContact_phone(ephone.getText()
										.toString());
								mInfo.setContact_mail(eemail.getText()
										.toString());
								mServerMonitor.mDateBaseAdapter
										.insertContact(mInfo);

								Cursor dbCursor = mServerMonitor.mDateBaseAdapter
										.getContactAll();
								// changeCursor swaps the adapter onto the new result set, and
								// notifyDataSetChanged makes the RecyclerView rebind its rows.
								mContactAdapter.changeCursor(dbCursor);
								mContactAdapter.notifyDataSetChanged();
							}
						}

					}
				});

		builder.setNegativeButton(getString(R.string.button_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel restores "mShowing" to true so the dialog can close, even if an
						// earlier OK had cleared the flag.
						try {
							Field field = Dialog.class
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, true);
						} catch (Exception mE) {
							mE.printStackTrace();
						}
					}
				});

		builder.create();
		builder.show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		// Only logs at error level after the superclass handles the change.
		Log.e("config error");
	}
	
	/**
	 * Drives the contextual menu for one contact. It keeps the contact's database id for the edit
	 * and delete actions and the row view for the highlight.
	 */
	private class ActionModeCallback implements ActionMode.Callback {
		
		private int id;
		private View view;

		public ActionModeCallback(int id, View view) {
			this.id = id;
			this.view = view;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.contact_context, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Highlights the selected row in blue. The highlight is removed in
			// onDestroyActionMode. Returning false reports that the menu was not changed.
			view.setBackgroundResource(R.color.blue);
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case R.id.menu_contact_context_edit:
				editeContact(id);
				break;
			case R.id.menu_contact_context_delete:
				deleteContact(id);
				break;

			default:
				break;
			}
			// Each action only opens a dialog, so the mode is finished at once and the row
			// highlight clears while that dialog is shown.
			mActionMode.finish();
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Clearing the field lets the row listeners and onPause tell that no mode is open.
			mActionMode = null;
			view.setBackgroundResource(R.color.transparent);
		}
	}

	/**
	 * Loads the contact by id into a ContactInfo and closes the cursor before building the dialog.
	 * The three fields are prefilled from it. On OK with no empty field, the row is updated and
	 * the list requeried.
	 */
	private void editeContact(int id) {
		final int contactId = id;
		Cursor contact = mServerMonitor.mDateBaseAdapter.getContactById(id);
		// The cursor is moved to its first row before the ContactInfo constructor reads it.
		contact.moveToFirst();
		ContactInfo mInfo = new ContactInfo(contact);
		contact.close();
		View Dialogview = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_contacts, null);
		final EditText ename = (EditText) Dialogview
				.findViewById(R.id.dialog_name);
		final EditText ephone = (EditText) Dialogview
				.findViewById(R.id.dialog_phone);
		final EditText eemail = (EditText) Dialogview
				.findViewById(R.id.dialog_email);
		ename.setText(mInfo.getContact_name());
		ephone.setText(mInfo.getContact_phone());
		eemail.setText(mInfo.getContact_mail());
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.contacts);
		builder.setIcon(R.drawable.ic_action_bar_edit);

		builder.setView(Dialogview);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});

		builder.setPositiveButton(getString(R.string.button_ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Here only empty fields are rejected; the toast and the "mShowing" change
						// keep the dialog open as in the add dialog.
						if (ename.getText().toString().equals("")
								|| ephone.getText().toString().equals("")
								|| eemail.getText().toString().equals("")) {
							Toast.makeText(mAllActivity,
									getString(R.string.input_reminder),
									Toast.LENGTH_SHORT).show();
							try {
								Field field = Dialog.class
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, false);
							} catch (Exception mE) {
								mE.printStackTrace();
							}
						} else {
							try {
								Field field = Dialog.class
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, true);
							} catch (Exception mE) {
								mE.printStackTrace();
							}
							// The column names and the values are matched by index, so the two
							// arrays must keep the same order.
							String[] key = new String[] { "CONTACT_NAME",
									"CONTACT_PHONE", "CONTACT_MAIL" };
							String[] value = new String[] {
									ename.getText().toString(),
									ephone.getText().toString(),
									eemail.getText().toString() };

							mServerMonitor.mDateBaseAdapter.updateContact(
									contactId, key, value);
							Cursor dbCursor = mServerMonitor.mDateBaseAdapter
									.getContactAll();
							mContactAdapter.changeCursor(dbCursor);
							mContactAdapter.notifyDataSetChanged();
						}
					}
				});
		builder.setNegativeButton(getString(R.string.button_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							Field field = Dialog.class
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, true);
						} catch (Exception mE) {
							mE.printStackTrace();
						}
					}
				});
		builder.create();
		builder.show();
	}

	/**
	 * Asks for confirmation, then deletes the row by id and swaps a fresh cursor into the adapter.
	 */
	private void deleteContact(int id) {
		final int mContact_id = id;
		AlertDialog.Builder builder = new AlertDialog.Builder(mAllActivity);
		builder.setTitle(R.string.delete);
		builder.setIcon(R.drawable.ic_action_bar_delete);
		builder.setMessage(R.string.delete_contact);
		builder.setPositiveButton(R.string.button_ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mServerMonitor.mDateBaseAdapter
								.deleteContactById(mContact_id);
						Cursor dbCursor = mServerMonitor.mDateBaseAdapter
								.getContactAll();
						mContactAdapter.changeCursor(dbCursor);
						mContactAdapter.notifyDataSetChanged();
					}
				});
		// A null listener only closes the dialog, so nothing is deleted.
		builder.setNegativeButton(R.string.button_cancel, null);
		builder.create();
		builder.show();
	}
}
