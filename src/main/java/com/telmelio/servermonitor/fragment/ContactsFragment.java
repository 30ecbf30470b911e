/*
 * Shows the stored contacts in a list backed by a cursor from the application's database adapter,
 * and lets the user add, edit and delete them. Each onResume builds a fresh adapter over all
 * contacts. Every later insert, update or delete re-queries the full list and swaps the new cursor
 * into that adapter. Tapping or long-pressing a row starts a contextual action mode. Its callback
 * keeps the row id and view, highlights the row, and routes Edit or Delete to dialogs. The add and
 * edit dialogs set the dialog's private mShowing flag by reflection, so an OK press with an empty
 * field leaves the dialog open.
 */
package com.telmelio.servermonitor.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.CursorAdapter;
import android.view.ActionMode;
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

import com.telmelio.servermonitor.R;
import com.telmelio.servermonitor.ServerMonitor;
import com.telmelio.servermonitor.activity.ServerMonitorActivity;
import com.telmelio.servermonitor.provider.ContactInfo;
import com.telmelio.servermonitor.provider.ContactListAdapter;
import com.telmelio.servermonitor.util.Log;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;

public class ContactsFragment extends ListFragment {

	/**
	 * Application object cast from the activity's application context; its mDateBaseAdapter serves
	 * every contact query and write in this class.
	 */
	private ServerMonitor mServerMonitor;
	/**
	 * Host activity captured in onCreate; the add dialog, its toasts and the delete dialog are
	 * built on it.
	 */
	private Activity mAllActivity;

	/**
	 * Replaced in each onResume; the dialogs swap new cursors into it, so they need onResume to
	 * have run first.
	 */
	private CursorAdapter mContactAdapter;
	private View mContactView;
	/**
	 * List position of the row last tapped or long-pressed.
	 */
	public int mSelectedItem;
	/**
	 * The open contextual action mode, or null; onDestroyActionMode resets it.
	 */
	protected ActionMode mActionMode;

	/**
	 * Finishing any open mode before starting a new one keeps a single mode and a single
	 * highlighted row. Returning false leaves the long click unconsumed.
	 */
	public AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			mSelectedItem = position;
			if (mActionMode != null) {
				mActionMode.finish();
			}
			mActionMode = getActivity().startActionMode(
					new ActionModeCallback((int) id, view));
			return false;
		}
	};

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.i("ContactsFragment onCreateOptionsMenu");
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.contact, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Clearing and re-inflating leaves only the contact menu items each time the menu is
		// prepared, even if the menu already held others.
		menu.clear();
		getActivity().getMenuInflater().inflate(R.menu.contact, menu);
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.i("ContactsFragment onOptionsItemSelected");
		switch (item.getItemId()) {
		// Add opens the entry dialog; the event still falls through to the superclass result.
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
		Log.i("ContactsFragment onCreateView");

		((ServerMonitorActivity) getActivity())
				.setCurrentFragment(new ContactsFragment());
		// Inflated without a parent, so the root's layout parameters are not resolved against a
		// container.
		mContactView = inflater.inflate(R.layout.frag_contacts, null);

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
		// Without this call the options-menu callbacks above are not invoked for this fragment.
		setHasOptionsMenu(true);
		mServerMonitor = (ServerMonitor) getActivity().getApplicationContext();// 取得Application
																				// anytime
		mAllActivity = getActivity();
	}

	@Override
	public void onDestroy() {
		Log.i("ContactsFragment onDestroy");
		super.onDestroy();
	}

	@Override
	public void onPause() {
		Log.i("ContactsFragment onPause");
		// Pairs with onPageStart in onResume so the analytics page span covers the time the page
		// is visible.
		MobclickAgent.onPageEnd("ContactsFragment");
		// Ending the action mode here stops the contextual bar and row highlight from persisting
		// while the page is paused.
		if (mActionMode != null) {
			mActionMode.finish();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		Log.i("ContactsFragment onResume");

		super.onResume();
		MobclickAgent.onPageStart("ContactsFragment");
		// changeCursor(null) detaches and closes the previous adapter's cursor before a new
		// adapter replaces it, so each resume does not leave the old query open.
		if (mContactAdapter != null) {
			mContactAdapter.changeCursor(null);
		}
		// Each resume re-reads all contacts, so changes made while the page was away show up when
		// it returns.
		Cursor contactCursor = mServerMonitor.mDateBaseAdapter.getContactAll();
		// The from and to arrays pair by index: contact_name fills R.id.contact_name,
		// contact_phone fills R.id.contact_phone, and contact_mail fills R.id.contact_email.
		mContactAdapter = new ContactListAdapter(getActivity(),
				R.layout.list_contact_item, contactCursor, new String[] {
						"contact_name", "contact_phone", "contact_mail" },
				new int[] { R.id.contact_name, R.id.contact_phone,
						R.id.contact_email }, 333);
		// 绑定数据源
		setListAdapter(mContactAdapter);
		// 注册长按事件
		getListView().setOnItemLongClickListener(longClickListener);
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
	 * Opens the add-contact dialog. OK stores a contact only when name, phone and email are all
	 * non-empty; otherwise a toast asks for input and the dialog stays open.
	 */
	public void dialog() {
		LayoutInflater factory = LayoutInflater.from(mAllActivity);
		final View myLoginView = factory.inflate(R.layout.dialog_contacts, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(mAllActivity);
		builder.setTitle("Contacts");
		builder.setIcon(R.drawable.ic_action_bar_edit);
		builder.setView(myLoginView);

		final EditText ename = (EditText) myLoginView
				.findViewById(R.id.dialog_name);
		final EditText ephone = (EditText) myLoginView
				.findViewById(R.id.dialog_phone);
		final EditText eemail = (EditText) myLoginView
				.findViewById(R.id.dialog_email);
		builder.setPositiveButton(getString(R.string.button_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Comparison with the empty string is the only check, so a field holding
						// just spaces passes.
						if (!ename.getText().toString().equals("")
								&& !ephone.getText().toString().equals("")
								&& !eemail.getText().toString().equals("")) {
							try {
								// The builder produces an AlertDialog whose superclass Dialog
								// declares mShowing. Setting it to true lets the dismiss after the
								// click go through, undoing a false left by an earlier failed
								// press.
								Field field = dialog.getClass()
										.getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, true); // 将mShowing变量设为true，使对话框可以关闭
							} catch (Exception e) {
								e.printStackTrace();
							}
							ContactInfo contactInfo = new ContactInfo();

							contactInfo
									.setContact_name(ename.getText().toString());
							contactInfo
									.setContact_phone(ephone.getText()
											.toString());
							contactInfo.setContact_mail(eemail.getText()
									.toString());

							Long status = (long) mServerMonitor.mDateBaseAdapter
									.insertContact(contactInfo);
							// Re-querying after the insert and calling changeCursor closes the
							// previous cursor and rebinds the list so the new row appears.
							Cursor contactCursor = mServerMonitor.mDateBaseAdapter
									.getContactAll();
							mContactAdapter.changeCursor(contactCursor);
							mContactAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(mAllActivity,
									getString(R.string.input_reminder),
									Toast.LENGTH_SHORT).show();
							// With mShowing false, the dismiss that follows the button click finds
							// the dialog already marked hidden and does nothing, so the user can
							// correct the fields.
							try {
								Field field = dialog.getClass()
										.getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, false); // 将mShowing变量设为false，使对话框保持打开
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
		builder.setNegativeButton(getString(R.string.button_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Reset to true so Cancel closes the dialog even after a failed OK press
						// has left mShowing false.
						try {
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, true); // 将mShowing变量设为true，使对话框可以关闭
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		builder.create();
		builder.show();
	}

	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		super.onListItemClick(lv, v, position, id);
		mSelectedItem = position;
		if (mActionMode != null) {
			mActionMode.finish();
		}
		mActionMode = getActivity().startActionMode(
				new ActionModeCallback((int) id, v));
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Configuration changes are only logged, at error level.
		Log.e("config error");
	}

	/**
	 * Contextual bar for one row: it keeps the row id for Edit and Delete and the row view for the
	 * highlight.
	 */
	private class ActionModeCallback implements ActionMode.Callback {

		private int id;
		private View view;

		public ActionModeCallback(int id, View view) {
			this.id = id;
			this.view = view;
		}

		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.contact_context, menu);
			return true;
		}

		/**
		 * Highlights the row each time the mode is prepared; returning false reports that the menu
		 * was not changed.
		 */
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			view.setBackgroundResource(R.color.blue);
			return false;
		}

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
			// Finishing the mode after either action triggers onDestroyActionMode, which removes
			// the highlight and nulls mActionMode.
			mActionMode.finish();
			return true;
		}

		public void onDestroyActionMode(ActionMode mode) {
			// Nulling the field means the next tap or long press has no mode to finish.
			mActionMode = null;
			view.setBackgroundResource(R.color.transparent);
		}
	}

	/**
	 * Loads the contact with this id, pre-fills the shared dialog layout, and on OK writes all
	 * three fields back by column name. The id must match a stored contact, because the cursor is
	 * read right after moveToFirst.
	 */
	private void editeContact(final int id) {

		Cursor contactCursor = mServerMonitor.mDateBaseAdapter
				.getContactById(id);
		contactCursor.moveToFirst();
		ContactInfo contactInfo = new ContactInfo(contactCursor);
		// The cursor is closed as soon as its values are copied into ContactInfo, before any
		// dialog is shown.
		contactCursor.close();

		LayoutInflater factory = LayoutInflater.from(getActivity());
		final View myLoginView = factory
				.inflate(R.layout.dialog_contacts, null);
		final EditText ename = (EditText) myLoginView
				.findViewById(R.id.dialog_name);
		final EditText ephone = (EditText) myLoginView
				.findViewById(R.id.dialog_phone);
		final EditText eemail = (EditText) myLoginView
				.findViewById(R.id.dialog_email);

		ename.setText(contactInfo.getContact_name());
		ephone.setText(contactInfo.getContact_phone());
		eemail.setText(contactInfo.getContact_mail());

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.contacts);
		builder.setIcon(R.drawable.ic_action_bar_edit);
		builder.setView(myLoginView);

		// The empty listener adds nothing to a cancel by back key or outside touch, which just
		// closes the dialog.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
			}
		});

		builder.setPositiveButton(getString(R.string.button_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (!ename.getText().toString().equals("")
								&& !ephone.getText().toString().equals("")
								&& !eemail.getText().toString().equals("")) {
							try {
								Field field = dialog.getClass()
										.getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, true); // 将mShowing变量设为true，使对话框可以关闭
							} catch (Exception e) {
								e.printStackTrace();
							}

							// Column names and values pair by index, so the two arrays must keep
							// the same order.
							String[] columnName = { "CONTACT_NAME",
									"CONTACT_PHONE", "CONTACT_MAIL" };

							String[] values = { ename.getText().toString(),
									ephone.getText().toString(),
									eemail.getText().toString() };

							mServerMonitor.mDateBaseAdapter.updateContact(id,
									columnName, values);
							Cursor contactCursor = mServerMonitor.mDateBaseAdapter
									.getContactAll();
							// Re-querying and swapping cursors redraws the list with the edited
							// values.
							mContactAdapter.changeCursor(contactCursor);
							mContactAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(mAllActivity,
									getString(R.string.input_reminder),
									Toast.LENGTH_SHORT).show();
							try {
								Field field = dialog.getClass()
										.getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, false); // 将mShowing变量设为false，使对话框保持打开
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
		builder.setNegativeButton(getString(R.string.button_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, true); // 将mShowing变量设为true，使对话框可以关闭
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		builder.create();
		builder.show();
	}

	/**
	 * Asks for confirmation. Only OK deletes the row and reloads the list; Cancel has a null
	 * listener and just closes the dialog.
	 */
	private void deleteContact(final int id) {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mAllActivity);
		alertDialog
				.setTitle(R.string.delete);// title
		alertDialog.setIcon(R.drawable.ic_action_bar_delete);// icon
		alertDialog.setMessage(R.string.delete_contact);// message
		alertDialog.setPositiveButton(
				R.string.button_ok,
				new DialogInterface.OnClickListener() {// button
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mServerMonitor.mDateBaseAdapter.deleteContactById(id);
						Cursor contactCursor = mServerMonitor.mDateBaseAdapter
								.getContactAll();
						mContactAdapter.changeCursor(contactCursor);
						mContactAdapter.notifyDataSetChanged();
					}
				});
		// cancel
		alertDialog.setNegativeButton(
				R.string.button_cancel, null);
		alertDialog.create();
		alertDialog.show();
	}
}
