/*
 * Lists the monitored sites from the shared database and lets the user add, open, edit, inspect or
 * delete them. Each onResume rebuilds the list adapter from getNotAllPrecheckSites. A tap opens
 * EditServerActivity or EditWebsiteActivity depending on isIs_server. A long press stores the row
 * id in static mId and starts an action mode whose items read mId for status, edit or delete. The
 * options menu's add item opens a chooser for a new server or website. All database access goes
 * through the application object's mDateBaseAdapter.
 */
package com.telmelio.servermonitor.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ListView;

import com.telmelio.servermonitor.R;
import com.telmelio.servermonitor.ServerMonitor;
import com.telmelio.servermonitor.activity.EditServerActivity;
import com.telmelio.servermonitor.activity.EditWebsiteActivity;
import com.telmelio.servermonitor.activity.ServerMonitorActivity;
import com.telmelio.servermonitor.activity.StatusActivity;
import com.telmelio.servermonitor.provider.AllsitesListAdapter;
import com.telmelio.servermonitor.provider.SiteInfo;
import com.telmelio.servermonitor.util.Log;
import com.umeng.analytics.MobclickAgent;

public class AllSitesFragment extends ListFragment {

	private AnActionModeOfEpicProportions actionModeOfEpicProportions;
	/**
	 * The action mode currently open, finished on start and on a row tap so that a stale selection
	 * does not linger.
	 */
	private ActionMode mMode;
	private CursorAdapter mSitesAdapter;
	private Activity mAllActivity;
	private View mAllSitesContentView;
	private ServerMonitor mServerMonitor;
	/**
	 * Static, so one value is shared by every instance. It is set on a long press and read later
	 * by the action items and the delete confirmation.
	 */
	private static int mId;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i("AllSitesFragment onattach");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.all_site, menu);
		super.onCreateOptionsMenu(menu, inflater);
		Log.i("AllSitesFragment onCreateOptionsMenu");
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.i("AllSitesFragment onOptionsItemSelected");
		switch (item.getItemId()) {
		// Only the add item is handled; every selection still falls through to super.
		case R.id.menu_all_site_add:
			dialog();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("AllSitesFragment onCreate");
		setHasOptionsMenu(true);
		// The application object supplies the database adapter used for every query here.
		mServerMonitor = (ServerMonitor) getActivity()
				.getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("AllSitesFragment onCreateView");
		((ServerMonitorActivity) getActivity())
				.setCurrentFragment(new AllSitesFragment());
		mAllSitesContentView = inflater.inflate(R.layout.frag_all_sites, null);
		return mAllSitesContentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i("AllSitesFragment onActivityCreated");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("AllSitesFragment onDestroy");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i("AllSitesFragment onDestroyView");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("AllSitesFragment onPause");
		MobclickAgent.onPageEnd("AllSitesFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("AllSitesFragment onResume");
		MobclickAgent.onPageStart("AllSitesFragment");
		if (mSitesAdapter != null) {
			// changeCursor closes the previous cursor before a new adapter with a fresh query
			// replaces it.
			mSitesAdapter.changeCursor(null);
		}
		Cursor sitesCursor = mServerMonitor.mDateBaseAdapter
				.getNotAllPrecheckSites();
		// The column names map in order onto the view ids, so site_name fills R.id.site_name and
		// status_codes fills R.id.site_status_codes.
		mSitesAdapter = new AllsitesListAdapter(getActivity(),
				R.layout.list_all_sites_item, sitesCursor, new String[] {
						"site_name",
						"site_address",
						"status_codes" },
				new int[] { R.id.site_name, R.id.site_iddress,
						R.id.site_status_codes }, 111);
		setListAdapter(mSitesAdapter);
		// Set here, after the list view exists, each time the fragment resumes.
		getListView().setOnItemLongClickListener(longClickListener);
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i("AllSitesFragment onStart");
		if (mMode != null) {
			// Closes an action mode left open from before the fragment was stopped.
			mMode.finish();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i("AllSitesFragment onStop");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.i("AllSitesFragment onViewCreated");
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		if (mMode != null) {
			mMode.finish();
		}
		// The row id comes from the cursor's _id column and is narrowed to int for getSiteById.
		int siteid = (int) id;
		mAllActivity = getActivity();
		Cursor sitesCursor = mServerMonitor.mDateBaseAdapter.getSiteById(siteid);
		sitesCursor.moveToFirst();
		SiteInfo info = new SiteInfo(sitesCursor);
		// The cursor is closed once SiteInfo has been built from its first row.
		sitesCursor.close();

		Intent mIntent = new Intent();
		if (info.isIs_server()) {
			mIntent.setClass(mAllActivity, EditServerActivity.class);
		} else {
			mIntent.setClass(mAllActivity, EditWebsiteActivity.class);
		}
		Bundle mBundle = new Bundle();
		// The editors get the id as a long under "intent_site_id", while StatusActivity gets it as
		// an int under the same key.
		mBundle.putLong("intent_site_id", id);
		mIntent.putExtras(mBundle);
		startActivity(mIntent);
	}

	public AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The id is kept in mId because the action-mode callback only receives the view and
			// position.
			mId = (int) id;
			actionModeOfEpicProportions = new AnActionModeOfEpicProportions(
					view, position);
			mMode = getActivity().startActionMode(actionModeOfEpicProportions);
			return true;
		}
	};

	/**
	 * Action-mode callback for one long-pressed row, highlighting that row while the mode is open.
	 */
	private final class AnActionModeOfEpicProportions implements ActionMode.Callback {
		View view;
		int position;

		public AnActionModeOfEpicProportions(View view, int position) {
			this.view = view;
			this.position = position;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.all_sites_context, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			view.setBackgroundResource(R.color.blue);
			// False tells the framework the menu was not changed; the highlight is still applied.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case R.id.menu_site_longpress_status:
				Intent intent = new Intent();
				intent.setClass(getActivity(), StatusActivity.class);
				Bundle mBundle = new Bundle();
				// Status is the only action item that sends the id as an int.
				mBundle.putInt("intent_site_id", mId);
				intent.putExtras(mBundle);
				getActivity().startActivity(intent);

				break;
			case R.id.menu_longpress_edit: {
				mAllActivity = getActivity();

				Cursor sitesCursor = mServerMonitor.mDateBaseAdapter
						.getSiteById(mId);
				sitesCursor.moveToFirst();
				SiteInfo info = new SiteInfo(sitesCursor);
				sitesCursor.close();

				Intent mIntent = new Intent();
				if (info.isIs_server()) {
					mIntent.setClass(mAllActivity, EditServerActivity.class);
				} else {
					mIntent.setClass(mAllActivity, EditWebsiteActivity.class);
				}
				Bundle mBundles = new Bundle();
				mBundles.putLong("intent_site_id", (long) mId);
				mIntent.putExtras(mBundles);
				startActivity(mIntent);
			}
				break;
			case R.id.menu_longpress_delete:
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						getActivity());
				alertDialog
						.setTitle(AllSitesFragment.this
								.getString(R.string.whether_delete));
				alertDialog.setNegativeButton(AllSitesFragment.this
						.getString(R.string.button_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				alertDialog.setPositiveButton(AllSitesFragment.this
						.getString(R.string.button_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// After the delete, the list is requeried and the new cursor
								// swapped in, and changeCursor closes the old one.
								mServerMonitor.mDateBaseAdapter.deleteSiteById(mId);
								Cursor contactCursor = mServerMonitor.mDateBaseAdapter
										.getNotAllPrecheckSites();

								mSitesAdapter.changeCursor(contactCursor);
								mSitesAdapter.notifyDataSetChanged();
							}
						});
				alertDialog.create();
				// show() on the builder creates and displays its own dialog.
				alertDialog.show();
				break;
			}
			// Every item ends the mode, which triggers onDestroyActionMode and clears the
			// highlight; the delete dialog stays up on its own.
			mode.finish();
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Restores the row background that onPrepareActionMode turned blue.
			view.setBackgroundResource(R.color.transparent);
		}
	}

	// 添加Site 对话框
	public void dialog() {
		mAllActivity = getActivity();
		// Order matters: index 0 opens the server editor and index 1 the website editor.
		final String[] items = new String[] { "Server", "Website" };
		AlertDialog.Builder builder = new AlertDialog.Builder(mAllActivity);
		// -1 leaves no item preselected, so any tap counts as a choice.
		builder.setSingleChoiceItems(items, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent mIntent = new Intent();
						Bundle mBundle = new Bundle();
						// No existing site is involved, so -1 is sent in place of a row id.
						mBundle.putLong("intent_site_id", -1);
						mIntent.putExtras(mBundle);
						switch (which) {
						case 0:
							mIntent.setClass(mAllActivity,
									EditServerActivity.class);
							startActivity(mIntent);
							dialog.dismiss();
							break;
						case 1:
							mIntent.setClass(mAllActivity,
									EditWebsiteActivity.class);
							startActivity(mIntent);
							dialog.dismiss();
							break;
						}
					}
				});
		builder.create();
		builder.show();
	}
}
