/*
 * Lets the user reorder monitored sites by dragging them in a grid, then stores that order.
 * onCreate loads the sites from the database into serverList, and drag callbacks move items inside
 * that list to match the grid. Pressing Up writes descending manual sort values for the current
 * order, sets sort_by to 4, and returns to the main activity. The column count is worked out from
 * screen size and density, and the adapter is rebuilt whenever the configuration changes.
 */
package com.telmelio.servermonitor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.telmelio.servermonitor.R;
import com.telmelio.servermonitor.ServerMonitor;
import com.telmelio.servermonitor.fragment.MonitoringFragment;
import com.telmelio.servermonitor.provider.SiteInfo;
import com.telmelio.servermonitor.provider.SortByManualAdapter;
import com.telmelio.servermonitor.util.Log;
import com.telmelio.servermonitor.util.PublicFunction;

import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;

public class ServerSortByManualActivity extends AppCompatActivity {

	/**
	 * Static editor shared by all instances; reassigned in every onCreate.
	 */
	private static SharedPreferences.Editor mEditor;
	private ServerMonitor mServerMonitor;
	private SharedPreferences mPreferences;
	private SortByManualAdapter sortByManualAdapter;

	private DynamicGridView gridView;
	private int mCount;

	/**
	 * Holds the display order; the drag listener and saveSortList both work on this same list, so
	 * its index order is the order that gets saved.
	 */
	List<SiteInfo> serverList = new ArrayList<SiteInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mServerMonitor = (ServerMonitor) getApplicationContext();
		mPreferences = mServerMonitor.getSharedPreferences(
				"com.telmelio.servermonitor", Context.MODE_PRIVATE);
		mEditor = mPreferences.edit();

		setContentView(R.layout.activity_sort_manual_grid);

		gridView = (DynamicGridView) findViewById(R.id.drag_sort_grid_view);

		// Reloads the stored sort mode into the fragment's static field before the grid is shown.
		MonitoringFragment.mSort = mPreferences.getInt("sort_by", 0);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);

		Cursor serverCursor = mServerMonitor.mDateBaseAdapter
				.getNotIsPrecheckSitesByMonitoring();
		// The loop reads exactly getCount rows from the first row on, so an empty cursor produces
		// an empty list.
		serverCursor.moveToFirst();
		mCount = serverCursor.getCount();
		serverList.clear();
		for (int i = 0; i < mCount; i++) {
			serverList.add(new SiteInfo(serverCursor));
			serverCursor.moveToNext();
		}
		serverCursor.close();
		setGridViewListener();
		sortByManualAdapter = new SortByManualAdapter(this, serverList,
				getGridViewColumn());
		Log.e("getGridViewColumn",
				String.valueOf(getGridViewColumn()));
		gridView.setAdapter(sortByManualAdapter);
	}

	/**
	 * Divides the screen width by one column's width plus 8 dp of spacing. On a phone 1080 px wide
	 * at density 3.0, the column is 136 dp = 408 px and the spacing is 24 px, so 1080 / 432 = 2
	 * columns. On tablets the column width is set on the grid too: a quarter of the width in
	 * landscape, a quarter of the height in portrait, or a fixed 250 px when xdpi is 200 or less.
	 */
	private int getGridViewColumn() {

		int columnCount;
		int screenWidth = PublicFunction.getWidthPixels(getApplicationContext());
		int mSpacing = dp2px(getApplicationContext(), 8.0F);

		if (PublicFunction.isTablet(getApplicationContext())) {
			if (PublicFunction.getXdpi(getApplicationContext()) > 200) {
				if (getApplicationContext().getResources().getConfiguration().orientation
						== Configuration.ORIENTATION_LANDSCAPE) {

					int mColumnWidth = PublicFunction.getWidthPixels(getApplicationContext()) / 4;
					gridView.setColumnWidth(mColumnWidth);
					columnCount = screenWidth / (mColumnWidth + mSpacing);
				} else {
					// In portrait the height is the longer side, so a quarter of it makes wider
					// columns than a quarter of the width would.
					int mColumnWidth = PublicFunction.getHeightPixels(getApplicationContext()) / 4;
					gridView.setColumnWidth(mColumnWidth);
					columnCount = screenWidth / (mColumnWidth + mSpacing);
				}
			}else{
				int mColumnWidth = 250;
				gridView.setColumnWidth(mColumnWidth);
				columnCount = screenWidth / (mColumnWidth + mSpacing);
			}
		}else{
			DisplayMetrics mDisplayMetrics = new DisplayMetrics();
			getWindow().getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
			//DisplayMetrics -- 获得屏幕分辨率

			int mWidth = dp2px(getApplicationContext(), 136.0F);
			columnCount = screenWidth / (mWidth + mSpacing);
		}

		return columnCount;
	}


	@Override
	public void onResume() {
		// Edit mode starts on every resume, so items can be dragged right away without a long
		// press.
		gridView.setWobbleInEditMode(true);
		gridView.startEditMode();
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: {
			// The order is saved before navigating, and sort_by is set so the main screen uses the
			// manual order.
			saveSortList();
			Intent intent = new Intent(ServerSortByManualActivity.this, ServerMonitorActivity.class);
			startActivity(intent);
			finish();
		}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		Log.e("getGridViewColumn",
				String.valueOf(getGridViewColumn()));
		// A new adapter is needed because the column count is only passed in at construction, and
		// rotation changes it.
		sortByManualAdapter = new SortByManualAdapter(this, serverList,
				getGridViewColumn());
		gridView.setAdapter(sortByManualAdapter);
		Log.e("onConfigurationChanged: ", String.valueOf(1));
		super.onConfigurationChanged(newConfig);

	}

	private void setGridViewListener() {
		gridView.setOnDragListener(new DynamicGridView.OnDragListener() {
			@Override
			public void onDragStarted(int position) {

			}

			@Override
			public void onDragPositionsChanged(int oldPosition, int newPosition) {
				SiteInfo siteInfoOld = serverList.get(oldPosition);
				serverList.remove(oldPosition);
				serverList.add(newPosition, siteInfoOld);
			}

		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				gridView.startEditMode();
			}
		});
	}

	private void saveSortList() {
		int num = serverList.size();
		// The first item gets the highest value (size - 1) and the last gets 0. For three sites,
		// positions 0, 1 and 2 store 2, 1 and 0.
		for (int i = 0; i < serverList.size(); i++) {
			int id = serverList.get(i).getId();
			mServerMonitor.mDateBaseAdapter.updateSortByManual(id, num - 1 - i);
		}
		mEditor.putInt("sort_by", 4);
		mEditor.commit();
	}

	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel. For example, 8 dp at density 1.5
	 * is 12.0 + 0.5 = 12.5, which becomes 12.
	 */
	public static int dp2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5F);
	}
}
