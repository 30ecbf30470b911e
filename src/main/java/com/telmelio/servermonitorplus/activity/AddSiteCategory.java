/*
 * Lets the user pick a category for a website, or for a site being added when no website id is
 * passed, and create, rename or delete categories along the way. The choice is held in public
 * static state: isExist holds the ids of categories the site already has, isChecked is indexed by
 * category id, and nowCategoryId is the resulting pick. OK keeps only newly checked ids in
 * isChecked, may show an interstitial ad, and then finishes. The add, edit and delete dialogs each
 * write to the category table and then swap a fresh getCategoryAll cursor into the list. onStop
 * zeroes both arrays but leaves nowCategoryId as it is.
 */
package com.telmelio.servermonitorplus.activity;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cursoradapter.widget.CursorAdapter;

import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.ads.InterstitialAdHelper;
import com.telmelio.servermonitorplus.provider.CategoryInfo;
import com.telmelio.servermonitorplus.provider.CategoryListAdapter;

import java.lang.reflect.Field;
import java.util.List;

@SuppressWarnings("deprecation")
public class AddSiteCategory extends ListActivity{
	private ServerMonitorPlus mServerMonitorPlus;
	private CursorAdapter mCategoryAdapter;
	private Button mBtnOk, mBtnCancel;
	int mCategoryId;
	public static int nowCategoryId;
	private int initCategoryId;
	public static int[] isChecked;
	public static int[] isExist;
	private int mCategoryWebsite;
	private InterstitialAdHelper mInterstitialHelper;
	private LinearLayout mLinearCategory;
	private ImageView mIBtnEdit, mIBtnDelete, mIBtnAdd;
	private Boolean mHaveCategory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_category);

		// Initialize interstitial ad
		mInterstitialHelper = new InterstitialAdHelper(this);
		mInterstitialHelper.preloadAd();

		mServerMonitorPlus = (ServerMonitorPlus) getApplicationContext();
		// Both arrays have 20 slots, so only category ids 0 to 19 can be marked in isChecked.
		isChecked = new int[20];
		isExist = new int[20];
		for(int i = 0 ; i < 20; i++){
			isExist[i] = 0;
			isChecked[i] = 0;
		}

		Intent intent = getIntent();
		mCategoryWebsite = intent.getIntExtra("website_category", -1);
		mHaveCategory = intent.getBooleanExtra("haveCategory", false);

		// Collect the categories the website already belongs to
		if(mCategoryWebsite != -1){
			List<Cursor> categoryIndexCursor = mServerMonitorPlus.mDateBaseAdapter.getAllCategoryCursorList(mCategoryWebsite);
			int size = categoryIndexCursor.size();
			if(size > 0){
				Log.d("categorysize", String.valueOf(size));
				for(int i = 0; i < size; i++){
					if(categoryIndexCursor.get(i).moveToFirst()){
						CategoryInfo cInfo = new CategoryInfo(categoryIndexCursor.get(i));
						isExist[i + 1] = cInfo.getId();
						initCategoryId = cInfo.getId();
					}
					// Every cursor is closed here, whether or not it held a row.
					categoryIndexCursor.get(i).close();
				}
			}else{
				initCategoryId = -1;
			}
		}else{
			// Without a website, the starting category comes from the mCategory extra, and -1
			// means none.
			initCategoryId = intent.getIntExtra("mCategory", -1);
			if(initCategoryId != -1){
				isExist[1] = initCategoryId;
			}
		}

		// The working id used by edit and delete, and the shared result, both start at the initial
		// category.
		mCategoryId = nowCategoryId = initCategoryId;

		findViews();
		hookupButtons();
	}

	private void findViews() {
		mBtnOk = (Button)findViewById(R.id.category_ok);
		mBtnCancel =(Button)findViewById(R.id.category_cancel);
		mLinearCategory = (LinearLayout) findViewById(R.id.category_button);
		mIBtnEdit = (ImageView) findViewById(R.id.category_context_edit);
		mIBtnDelete = (ImageView) findViewById(R.id.category_delete);
		mIBtnAdd = (ImageView) findViewById(R.id.category_add);
	}

	private void hookupButtons(){
		mBtnOk.setOnClickListener(new BtnOkOnClickListener());
		mBtnCancel.setOnClickListener(new BtnCancelOnClickListener());
		mIBtnEdit.setOnClickListener(new mIBtnEditOnClickListener());
		mIBtnDelete.setOnClickListener(new mIBtnDeleteOnClickListener());
		mIBtnAdd.setOnClickListener(new mIBtnAddOnClickListener());
		// A caller that says categories exist gets edit and delete shown at once, before any row
		// is tapped.
		if(mHaveCategory){
			mIBtnDelete.setVisibility(View.VISIBLE);
			mIBtnEdit.setVisibility(View.VISIBLE);
		}
	}

	private void editeCategory(final int categoryId){
        Cursor cursor = mServerMonitorPlus.mDateBaseAdapter.getCategoryById(categoryId);
        // The current name is read so the dialog opens with it filled in.
        cursor.moveToFirst();
        CategoryInfo categoryInfo = new CategoryInfo(cursor);
        cursor.close();

        LayoutInflater factory = LayoutInflater.from(this);
        View dialog = factory.inflate(R.layout.dialog_category, null);
		final EditText ename = (EditText)dialog.findViewById(R.id.dialog_name);
		ename.setText(categoryInfo.getCategory_name());

		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(R.string.category);
		b.setIcon(R.drawable.ic_action_bar_edit);
		b.setView(dialog);
		b.setOnCancelListener((dialogInterface) -> {
		});
		b.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				// An empty name leaves the table unchanged and shows a reminder toast.
				if(ename.getText().toString().equals("")){
					Toast.makeText(AddSiteCategory.this, getString(R.string.input_reminder), Toast.LENGTH_SHORT).show();
					// Keep the dialog open while the name is empty
					try {
						// Setting mShowing to false is how this code keeps the dialog open after
						// an empty name. Every other exit sets it back to true so the dialog can
						// close. The field is looked up on android.app.Dialog, and any
						// failure is only printed.
						Field field = Dialog.class.getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(d, false);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					try {
						Field field = Dialog.class.getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(d, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					String[] categorykey = { "CATEGORY_NAME" }; // database column
					String[] categoryvalue = { ename.getText().toString() };     // update value
					mServerMonitorPlus.mDateBaseAdapter.updateCategory(categoryId, categorykey, categoryvalue);
					// A fresh cursor over all categories replaces the old one so the new name
					// shows at once.
					Cursor cursor = mServerMonitorPlus.mDateBaseAdapter.getCategoryAll();
					mCategoryAdapter.changeCursor(cursor);
					mCategoryAdapter.notifyDataSetChanged();
				}
			}
		});
		b.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				try {
					Field field = Dialog.class.getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(d, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		b.create();
		b.show();
	}

	private void deleteCategory(final int categorytId, final int cetegoryWebsite) {
		AlertDialog.Builder mBuilder =new AlertDialog.Builder(this);
		mBuilder.setTitle(R.string.delete);
		mBuilder.setIcon(R.drawable.ic_action_bar_delete);
        mBuilder.setMessage(getString(R.string.delete_category));
        mBuilder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				mServerMonitorPlus.mDateBaseAdapter.deleteCategoryById(categorytId, cetegoryWebsite);
				// A deleted category can no longer be the one chosen when OK is pressed.
				if(categorytId < isChecked.length){
					isChecked[categorytId] = 0;
				}
				// nowCategoryId is reset only when no website was given and the deleted category
				// was the one the screen opened with.
				if(cetegoryWebsite == -1 && initCategoryId == categorytId){
					nowCategoryId = -1;
				}
				Cursor c = mServerMonitorPlus.mDateBaseAdapter.getCategoryAll();
				mCategoryAdapter.changeCursor(c);
				mCategoryAdapter.notifyDataSetChanged();
				// Edit and delete are hidden because the category they acted on no longer exists.
				mIBtnDelete.setVisibility(View.GONE);
				mIBtnEdit.setVisibility(View.GONE);
			}
        });
        mBuilder.setNegativeButton(R.string.button_cancel, null);
        mBuilder.create();
        mBuilder.show();
	}

	/**
	 * Opens a blank name dialog for a new category. The positive slot carries the Cancel label and
	 * does nothing, while the negative slot carries OK and saves.
	 */
	public void dialog(){
		LayoutInflater factory = LayoutInflater.from(this);
		View dialog = factory.inflate(R.layout.dialog_category, null);

		final AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(getString(R.string.category));
		b.setIcon(R.drawable.ic_action_bar_edit);
        b.setView(dialog);
        final EditText ename = (EditText)dialog.findViewById(R.id.dialog_name);
        b.setPositiveButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
        b.setNegativeButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(ename.getText().toString().equals("")){
					Toast.makeText(AddSiteCategory.this, getString(R.string.input_reminder), Toast.LENGTH_SHORT).show();
					// An empty name shows the toast and then opens a fresh, empty copy of this
					// dialog.
					dialog();
				}else{
					CategoryInfo categoryInfo = new CategoryInfo();
					categoryInfo.setCategory_name(ename.getText().toString());
					// Inserting the row and then reloading the cursor makes the new category
					// appear in the list.
					mServerMonitorPlus.mDateBaseAdapter.insertCategory(categoryInfo);
					Cursor c = mServerMonitorPlus.mDateBaseAdapter.getCategoryAll();
					mCategoryAdapter.changeCursor(c);
					mCategoryAdapter.notifyDataSetChanged();
				}
			}
		});
        b.create();
        b.show();
	}

	@Override
	protected void onResume(){
		Log.i("AddSiteCategory", "onResume");
		super.onResume();
        Cursor cursor = mServerMonitorPlus.mDateBaseAdapter.getCategoryAll();
        Intent intent = getIntent();

        // Get filter intent
        Boolean filteIntent = intent.getBooleanExtra("selectCategory", false);

        // Clearing the old adapter's cursor releases it before a new adapter is built over a new
        // query.
        if(mCategoryAdapter != null){
        	mCategoryAdapter.changeCursor(null);
        }

        // The adapter gets the selectCategory flag, the isExist ids and the website id, so it can
        // mark the categories the site already has.
        mCategoryAdapter =
        		new CategoryListAdapter(this, R.layout.list_category_item, cursor,
	                    new String[] {
        				"category_name"},
        				new int[] { R.id.category_name }, 333, filteIntent, isExist, mCategoryWebsite);
        Log.d("mCategoryWebsite", String.valueOf(mCategoryWebsite

));
        setListAdapter(mCategoryAdapter);

    }

	@Override
	protected void onPause() {
		Log.i("AddSiteCategory", "onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.i("AddSiteCategory", "onStop");
		// Zeroing here keeps selections from this visit from carrying over to the next time the
		// screen is opened.
		for(int i = 0; i < 20; i++){
			isExist[i] = 0;
			isChecked[i] = 0;
		}
		super.onStop();
	}

	@Override
	protected void onRestart() {
		Log.i("AddSiteCategory", "onRestart");
		super.onRestart();
	}

	@Override
	protected void onStart() {
		Log.i("AddSiteCategory", "onStart");
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Setting the cursor to null lets the adapter release its cursor as the activity goes
		// away.
		if(mCategoryAdapter != null){
			mCategoryAdapter.changeCursor(null);
		}
		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		super.onListItemClick(list, view, position, id);

        final CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox_category);

        // Only the rows currently on screen are unchecked, which leaves at most one visible
        // checkbox ticked.
        for(int i = 0; i < list.getChildCount(); i++){
            View listView = list.getChildAt(i);
            if(listView != view){
                CheckBox listCb = (CheckBox)listView.findViewById(R.id.checkbox_category);
                listCb.setChecked(false);
            }
        }

        // Tapping a ticked row unticks it and hides edit and delete. mCategoryId changes only when
        // a row is ticked, so unticking keeps the previous id.
        if(cb.isChecked()){
			cb.setChecked(false);
			mIBtnEdit.setVisibility(View.GONE);
			mIBtnDelete.setVisibility(View.GONE);
		}else{
			cb.setChecked(true);
			mIBtnEdit.setVisibility(View.VISIBLE);
			mIBtnDelete.setVisibility(View.VISIBLE);

			// Store for use in edit/delete operations
			mCategoryId = CategoryListAdapter.mCategoryId;
		}
	}

	private class BtnOkOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// The loop goes up from 0, so the highest checked id wins. For example, with
			// isChecked[2] and isChecked[5] set and no website, nowCategoryId ends at 5.
			for(int i = 0; i < 20; i++){
				if(isChecked[i] != 0){
					Log.d("isChecked", String.valueOf(i));
					// Only update nowCategoryId for new category add page.
					if(mCategoryWebsite == -1){
						nowCategoryId = i;
					}
				}
				// A category that already existed is cleared from isChecked, so only newly chosen
				// ones remain. Existing IDs of 20 or more have no slot and are skipped.
				if(isExist[i] != 0 && isExist[i] < isChecked.length){
					isChecked[isExist[i]] = 0;
				}
			}

			if (mInterstitialHelper != null) {
				// The helper may show an ad first, and finishing is passed to it as the action to
				// run afterwards.
				mInterstitialHelper.maybeShowAdBeforeAction(() -> finish());
			} else {
				finish();
			}
		}
	}

	private class BtnCancelOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	private class mIBtnEditOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Log.d("CategoryId", String.valueOf(mCategoryId));
			// The id used here comes from the last ticked row, or from the starting category if no
			// row has been ticked.
			editeCategory(mCategoryId);
		}
	}
	
	private class mIBtnDeleteOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// The website id is passed along so the delete can take it into account.
			deleteCategory(mCategoryId, mCategoryWebsite);
		}
	}
	private class mIBtnAddOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			dialog();
		}
	}

}
