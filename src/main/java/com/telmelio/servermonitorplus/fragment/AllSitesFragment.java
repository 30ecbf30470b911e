/*
 * Main list screen: it shows the sites returned by getNotAllPrecheckSites on the application's
 * mDateBaseAdapter in a RecyclerView, and it opens the matching editor. Each onResume runs the
 * query again, passes the cursor to an adapter kept across resumes, and sets the tap and
 * long-press listeners again. A tap opens EditServerActivity or EditWebsiteActivity according to
 * the site's server flag. A long press stores the site id in mId and starts an action mode whose
 * items open the status screen, open the editor, or delete the site after a confirmation. The
 * options-menu add item opens a chooser that starts an editor with site id -1.
 */
package com.telmelio.servermonitorplus.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.activity.EditServerActivity;
import com.telmelio.servermonitorplus.activity.EditWebsiteActivity;
import com.telmelio.servermonitorplus.activity.ServerMonitorPlusActivity;
import com.telmelio.servermonitorplus.activity.StatusActivity;
import com.telmelio.servermonitorplus.provider.AllsitesListAdapter;
import com.telmelio.servermonitorplus.provider.DividerItemDecoration;
import com.telmelio.servermonitorplus.provider.SiteInfo;
import com.telmelio.servermonitorplus.util.Log;

/**
 * 主页面
 */
public class AllSitesFragment extends Fragment {

	/**
	 * Assigned from getActivity() just before each navigation, so it refers to the current host at
	 * that moment.
	 */
	private AppCompatActivity mAllActivity;
	/**
	 * Static, so every instance shares it and it outlives the fragment. It holds the id of the
	 * last long-pressed row, which the action-mode items read later.
	 */
	private static int mId; // 记录当前被操作的listView的Id
	private View mAllSitesContentView; // allsite的view
	private AllsitesListAdapter mSitesAdapter; // 站点adapter
	private ServerMonitorPlus mServerMonitorPlus;//全局类
	/**
	 * Set on every long press and never cleared. Later finish() calls on a tap, in onStart, or
	 * after an action item therefore act on the last mode started.
	 */
	private ActionMode mMode; //contextMenu控制类
	private AnActionModeOfEpicProportions actionModeOfEpicProportions;//contextMenu点击事件

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// This runs only because onCreate calls setHasOptionsMenu(true).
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
		// The add item opens the chooser. The method still returns the superclass result, so the
		// item is not reported as handled here.
		if (item.getItemId() == R.id.menu_all_site_add) {
			dialog();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("AllSitesFragment onCreate");
		setHasOptionsMenu(true);
		// The cast requires the application class to be ServerMonitorPlus. Its mDateBaseAdapter
		// supplies every query and delete in this fragment.
		mServerMonitorPlus = (ServerMonitorPlus) getActivity().getApplicationContext();// 初始化ServerMonitorPlus全局类
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The host must be a ServerMonitorPlusActivity. It is given a new AllSitesFragment
		// instance as its current fragment, not this instance.
		Log.i("AllSitesFragment onCreateView");
		((ServerMonitorPlusActivity) getActivity())
				.setCurrentFragment(new AllSitesFragment());
		// The view is kept so that onResume can find the RecyclerView in it.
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
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("AllSitesFragment onResume");

		// 将所有站点显示到主页面列表
		Cursor cursor = mServerMonitorPlus.mDateBaseAdapter
				.getNotAllPrecheckSites();
		RecyclerView recyclerView = (RecyclerView) mAllSitesContentView
				.findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		// The first resume creates the adapter. Later resumes keep the same adapter and pass it
		// the new query result through changeCursor.
		if (mSitesAdapter == null) {
			mSitesAdapter = new AllsitesListAdapter(getActivity(), cursor,0);
		} else {
			mSitesAdapter.changeCursor(cursor);
		}
		recyclerView.setAdapter(mSitesAdapter);
		// The divider decoration is added only once per list view.
		if (recyclerView.getItemDecorationCount() == 0) {
			recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
					LinearLayoutManager.VERTICAL));
		}

		// These listeners are set on every resume, after the adapter exists.
		mSitesAdapter.itemOnSetOnLongClick(new AllsitesListAdapter.ItemLongInterface() {

			@Override
			public void onLongClick(View view, int i, long id) {
				// 按住事件处理
				mId = (int) id;
				// The row id is cast to int for mId, so ids above Integer.MAX_VALUE would be
				// truncated. The row view is kept so the action mode can highlight that row and
				// later clear the highlight.
				actionModeOfEpicProportions = new AnActionModeOfEpicProportions(view, i);
				// This is the framework ActionMode started on the Activity, not the appcompat one.
				mMode = getActivity().startActionMode(actionModeOfEpicProportions);
			}
		});
		// 设置单击显示
		mSitesAdapter.itemOnSetOnClick(new AllsitesListAdapter.ItemInterface() {
			@Override
			public void onClick(View view,int i, long id) {
				// A tap on any row first ends a running action mode, which removes the highlight
				// from the long-pressed row.
				if (mMode != null) {
					mMode.finish();
				}
				int siteId = (int) id;
				mAllActivity = (AppCompatActivity) getActivity();
				Cursor cursor = mServerMonitorPlus.mDateBaseAdapter
						.getSiteById(siteId);
				// The row is assumed to exist; the result of moveToFirst is not checked before
				// SiteInfo reads the cursor.
				cursor.moveToFirst();
				SiteInfo siteInfo = new SiteInfo(cursor);
				// The cursor is closed once SiteInfo has been built from it.
				cursor.close();
				// 看是否是服务器
				Intent entranceIntent = new Intent();
				// The stored server flag decides which editor opens.
				if (siteInfo.isIs_server()) {
					entranceIntent.setClass(mAllActivity,
							EditServerActivity.class);
				} else {
					entranceIntent.setClass(mAllActivity,
							EditWebsiteActivity.class);
				}
				// 附加参数
				Bundle bundle = new Bundle();
				// The id is put as a long under intent_site_id. The add chooser uses the same key
				// with -1.
				bundle.putLong("intent_site_id", id);
				entranceIntent.putExtras(bundle);
				startActivity(entranceIntent);
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i("AllSitesFragment onStart");
		// When the fragment becomes visible again, for example after returning from an editor, any
		// open action mode is ended.
		if (mMode != null) { // 添加站点时 销毁Actionmode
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
	//添加站点
	public void dialog() {
		mAllActivity = (AppCompatActivity) getActivity();
		// The chooser index maps 0 to the server editor and 1 to the website editor, matching the
		// switch below.
		String[] choice = { "Server", "Website" };
		AlertDialog.Builder builder = new AlertDialog.Builder(mAllActivity);
		// -1 means no item is preselected. Choosing an item starts the editor at once and closes
		// the chooser.
		builder.setSingleChoiceItems(choice, -1,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						// A site id of -1 tells the editor to create a new site instead of loading
						// an existing one.
						bundle.putLong("intent_site_id", -1);
						intent.putExtras(bundle);
						switch (which) {
						case 0:
							intent.setClass(mAllActivity,
									EditServerActivity.class);
							startActivity(intent);
							dialog.dismiss();
							break;
						case 1:
							intent.setClass(mAllActivity,
									EditWebsiteActivity.class);
							startActivity(intent);
							dialog.dismiss();
							break;
						}
					}
				});
		builder.create();
		builder.show();
	}

	/**
	 * Action mode shown when a site item is long-pressed.
	 */
	private final class AnActionModeOfEpicProportions implements ActionMode.Callback {

		/**
		 * This is the long-pressed row's view; it is highlighted while the mode is shown and reset
		 * when the mode is destroyed.
		 */
		View view;
		int position;

		public AnActionModeOfEpicProportions(View view, int position) {
			this.view = view;
			this.position = position;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.all_sites_context, menu);

			// Returning true lets the action mode start with the inflated context menu.
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			view.setBackgroundResource(R.color.blue);// 选中长按listItem颜色
			// Returning false tells the framework that the menu was not changed. The blue
			// highlight is set here each time the mode is prepared.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			Intent intent;
			Bundle bundle;
			switch (item.getItemId()) {
			// The status screen gets mId as an int, while the edit path below puts it as a long.
			// Each receiving activity must read the type that its sender put.
			case R.id.menu_site_longpress_status:// 状态页
				intent = new Intent();
				intent.setClass(getActivity(), StatusActivity.class);
				bundle = new Bundle();
				bundle.putInt("intent_site_id", mId);
				intent.putExtras(bundle);
				getActivity().startActivity(intent);

				break;
			case R.id.menu_longpress_edit:// 编辑页
				mAllActivity = (AppCompatActivity) getActivity();
				Cursor cursor = mServerMonitorPlus.mDateBaseAdapter
						.getSiteById(mId);
				cursor.moveToFirst();
				SiteInfo siteInfo = new SiteInfo(cursor);
				cursor.close();
				// 看是否是服务器
				Intent entranceIntent = new Intent();
				if (siteInfo.isIs_server()) {
					entranceIntent.setClass(mAllActivity,
							EditServerActivity.class);
				} else {
					entranceIntent.setClass(mAllActivity,
							EditWebsiteActivity.class);
				}
				// 附加参数
				Bundle bundle_entrance = new Bundle();
				bundle_entrance.putLong("intent_site_id", mId);
				entranceIntent.putExtras(bundle_entrance);
				startActivity(entranceIntent);
				break;
			// The confirmation dialog stays open after mode.finish() below. mId is read when OK is
			// pressed, not when the dialog opens, and cancel does nothing.
			case R.id.menu_longpress_delete:// 删除站点
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle(getString(R.string.whether_delete));
				builder.setNegativeButton(getString(R.string.button_cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				builder.setPositiveButton(getString(R.string.button_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mServerMonitorPlus.mDateBaseAdapter
										.deleteSiteById(mId);
								// After the delete, the list is queried again and the new cursor
								// is passed to the adapter to refresh it.
								Cursor cursor = mServerMonitorPlus.mDateBaseAdapter
										.getNotAllPrecheckSites();
								mSitesAdapter.changeCursor(cursor);
								mSitesAdapter.notifyDataSetChanged();
							}
						});
				builder.create();
				builder.show();
				break;

			default:
				break;
			}
			// Every action item ends the mode, and onDestroyActionMode then clears the row
			// highlight.
			mode.finish();
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Clears the blue highlight that onPrepareActionMode set on the row.
			view.setBackgroundResource(R.color.transparent);// 取消长按listItem颜色
		}
	}
}
