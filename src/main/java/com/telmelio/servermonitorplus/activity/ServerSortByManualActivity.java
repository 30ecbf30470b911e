/*
 * Shows the monitored, non-precheck sites from the database in a draggable grid that is always in
 * edit mode. Each drag reorders serverList, and the adapter is built over that same list. When the
 * user taps Up, the list order is written back as sort numbers and the sorting preference is
 * changed, before returning to the main activity, possibly after an interstitial ad. The column
 * count depends on device type, density and orientation, and it is recomputed whenever the
 * configuration changes.
 */
package com.telmelio.servermonitorplus.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.ads.InterstitialAdHelper;
import com.telmelio.servermonitorplus.fragment.MonitoringFragment;
import com.telmelio.servermonitorplus.provider.SiteInfo;
import com.telmelio.servermonitorplus.provider.SortByManualAdapter;
import com.telmelio.servermonitorplus.util.PublicFunction;

import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;

public class ServerSortByManualActivity extends AppCompatActivity {
	
	private InterstitialAdHelper mInterstitialHelper;
	
	private ServerMonitorPlus mServerMonitor;
	
	/**
	 * The order of this list is the order that saveSortList writes, so every drag must be mirrored
	 * here.
	 */
	List<SiteInfo> serverList = new ArrayList<SiteInfo>();
	
	private DynamicGridView gridView;
	
	private SortByManualAdapter sortByManualAdapter;
	
	private static SharedPreferences.Editor mEditor;
	private SharedPreferences mPreferences;
	
	private int mCount;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		mServerMonitor=(ServerMonitorPlus)getApplicationContext();
		mPreferences = mServerMonitor.getSharedPreferences(SettingsActivity.PREFS_NAME, 0);
	    mEditor = mPreferences.edit();

	    setContentView(R.layout.activity_sort_manual_grid);

		gridView = (DynamicGridView)findViewById(R.id.drag_sort_grid_view);
		
		// Loads the stored sorting choice into a static field of MonitoringFragment; the default
		// is 0 when nothing is stored.
		MonitoringFragment.mSort=mPreferences.getInt("sort_by",0);
		
		Toolbar tb = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(tb);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);        

		Cursor cursor = mServerMonitor.mDateBaseAdapter.getNotIsPrecheckSitesByMonitoring();
		// Moves to the first row before the loop reads it; an empty cursor gives mCount 0 and an
		// empty grid.
		cursor.moveToFirst();
		mCount = cursor.getCount();

		serverList.clear();
		for (int i = 0; i < mCount; i++) {
			serverList.add(new SiteInfo(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		setGridViewListener();

		sortByManualAdapter = new SortByManualAdapter(this, serverList, getGridViewColumn());
		Log.e("getGridViewColumn", String.valueOf(getGridViewColumn()));
		gridView.setAdapter(sortByManualAdapter);

		mInterstitialHelper = new InterstitialAdHelper(this);
		mInterstitialHelper.preloadAd();
    }

    /**
     * Divides the screen width by one item plus an 8dp gap. On a phone at density 2.0 and 1080px
     * wide, that is 1080 / (16 + 272) = 3 columns, with any remainder dropped.
     */
    private int getGridViewColumn() {

	    final int width = PublicFunction.getWidthPixels(getApplicationContext());
	    int itemWidth = 0;
		final int horizontalSpace = dp2px(getApplicationContext(), 8);
		int columnCount = 0;

		if(PublicFunction.isTablet(getApplicationContext())){
			if (PublicFunction.getXdpi(getApplicationContext()) > 200) {
				if (getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					// High-density tablets use a quarter of the width in landscape but a quarter
					// of the height in portrait.
					itemWidth = PublicFunction.getWidthPixels(getApplicationContext()) / 4;
					gridView.setColumnWidth(itemWidth);
					columnCount = width / (horizontalSpace + itemWidth);
				} else {
					itemWidth = PublicFunction.getHeightPixels(getApplicationContext()) / 4;
					gridView.setColumnWidth(itemWidth);
					columnCount = width / (horizontalSpace + itemWidth);
				}
			} else {
				// Lower-density tablets use a fixed item width of 250 pixels.
				itemWidth=250;
				gridView.setColumnWidth(itemWidth);
				columnCount = width / (horizontalSpace + itemWidth);
			}

		}else{
			DisplayMetrics dm = new DisplayMetrics();
			getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
			// On phones the item width is 136dp and the column width is not set here.
			columnCount = width / (horizontalSpace + dp2px(getApplicationContext(), 136));
		}
		
	    return columnCount;
    }
    
	@Override
	public void onResume() {
		// Edit mode starts on every resume, so items can be dragged without a long press.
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
		if (item.getItemId() == android.R.id.home) {
			// The order is saved before navigating, so it is stored even if an ad delays or
			// replaces the transition.
			saveSortList();
			// Go back to the main activity, possibly after an interstitial ad.
			if (mInterstitialHelper != null) {
				mInterstitialHelper
						.maybeShowAdBeforeAction(() -> {
							Intent intent = new Intent(this,
									ServerMonitorPlusActivity.class);
							startActivity(intent);
							this.finish();
						});
			} else {
				Intent intent = new Intent(this, ServerMonitorPlusActivity.class);
				startActivity(intent);
				this.finish();
			}
		}
		return super.onOptionsItemSelected(item);
	}
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.e("getGridViewColumn", String.valueOf(getGridViewColumn()));
		// Rebuilds the adapter for the new column count; serverList keeps any order already
		// dragged.
		sortByManualAdapter = new SortByManualAdapter(this, serverList, getGridViewColumn());
		gridView.setAdapter(sortByManualAdapter);
		Log.e("onConfigurationChanged:", String.valueOf(1));
		super.onConfigurationChanged(newConfig);
	}    
	
	private void setGridViewListener() {
		gridView.setOnDragListener(new DynamicGridView.OnDragListener() {
			@Override			
			public void onDragStarted(int position) {

			}
			
			@Override
			public void onDragPositionsChanged(int oldPosition, int newPosition) {
				// Removes the item, then inserts it at the new index. For example, moving 0 to 2
				// turns [A,B,C] into [B,C,A].
				SiteInfo temp = serverList.get(oldPosition);
				serverList.remove(oldPosition);
				serverList.add(newPosition, temp);
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				gridView.startEditMode();
			}
		});
	}	

	// Stores the manual order (first item gets the highest sort number) and switches sorting to manual.
	private void saveSortList(){
		// With 3 sites, positions 0, 1 and 2 get sort numbers 2, 1 and 0.
		int sortNumber = serverList.size();
		for(int i = 0; i < serverList.size(); i++){
			int id = (serverList.get(i)).getId();
			mServerMonitor.mDateBaseAdapter.updateSortByManual(id, sortNumber-1-i);
		}

		mEditor.putInt("sort_by", 4);
		mEditor.commit();
	}
	
	  public static int dp2px(Context context, float dp) {
		    final float scale = context.getResources().getDisplayMetrics().density;
		    // Adding 0.5 before truncating rounds to the nearest pixel. For example, 8dp at
		    // density 2.625 gives 21.5, which becomes 21.
		    return (int) (dp * scale + 0.5f);
		  }
}
