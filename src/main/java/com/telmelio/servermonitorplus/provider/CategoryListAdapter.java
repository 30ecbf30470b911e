/*
 * Binds category rows from a cursor. Each row has a checkbox that starts checked when the category
 * id appears in the exist array, and the checkbox shows only in select mode. Toggling a checkbox
 * writes the choice into static arrays on AddSiteCategory, EditWebsiteActivity and
 * EditServerActivity, indexed by category id. When a site id other than -1 was given, it also
 * saves the site's category through the application's DataBaseAdapter.
 */
package com.telmelio.servermonitorplus.provider;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.telmelio.servermonitorplus.R;
import com.telmelio.servermonitorplus.ServerMonitorPlus;
import com.telmelio.servermonitorplus.activity.AddSiteCategory;
import com.telmelio.servermonitorplus.activity.EditServerActivity;
import com.telmelio.servermonitorplus.activity.EditWebsiteActivity;

public class CategoryListAdapter extends SimpleCursorAdapter {
    private boolean mSelect;
    private CategoryInfo mCategoryInfo;
    private Context mContext;
    /**
     * Static and public, so it holds the most recently checked category for every instance and for
     * other classes. Unchecking a box does not reset it.
     */
    public static int mCategoryId;
    /**
     * Static, so every instance reads the array set by the last instance built with the longest
     * constructor. The other two constructors never set it.
     */
    private static int[] isExist;
    /**
     * Stays 0 under the first two constructors, and the listener treats 0 as a real site id
     * because only -1 means no site.
     */
    private int mWebsiteID;
    private ServerMonitorPlus mServerMonitorPlus;
    public CategoryListAdapter(Context context, int layout, Cursor c,
                               String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        this.mContext = context;
        this.mServerMonitorPlus = (ServerMonitorPlus)context.getApplicationContext();
    }

    public CategoryListAdapter(Context context, int layout, Cursor c,
                               String[] from, int[] to, int flags, boolean select) {
        super(context, layout, c, from, to, flags);
        this.mSelect = select;
        this.mContext = context;
        this.mServerMonitorPlus = (ServerMonitorPlus)context.getApplicationContext();
    }

    public CategoryListAdapter(Context context, int layout, Cursor c,
                               String[] from, int[] to, int flags, boolean select, int[] exist, int id) {
        super(context, layout, c, from, to, flags);
        isExist = new int[20];
        for (int i = 0; i<20; i++){
            isExist[i] = 0;
        }
        this.mSelect = select;
        this.mContext = context;
        isExist = exist;
        this.mWebsiteID = id;
        this.mServerMonitorPlus = (ServerMonitorPlus)context.getApplicationContext();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        if (view == null) {
            return;
        }
        // Each row gets its own final CategoryId, so every listener writes the id of its own row,
        // not whichever row was bound last.
        mCategoryInfo = new CategoryInfo(cursor);

        final int CategoryId = mCategoryInfo.getId();
        CheckBox checkBox = view.findViewById(R.id.checkbox_category);
        checkBox.setOnCheckedChangeListener(null);
        // Looks at up to 20 slots. Reading past the end of a shorter exist array throws, and the
        // empty catch swallows it. A match only ever checks the box here; this loop never unchecks
        // it.
        for (int i = 0; i<20; i++){
            try {
                if (isExist[i] == CategoryId) {
                    checkBox.setChecked(true);
                }
            }catch (Exception e){

            }
        }
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With a real site id, checking saves the category and unchecking saves -1. For
                // example, with site 5, checking category 3 calls changeCategoryById(5, 3) and
                // sets AddSiteCategory.isChecked[3] to 1.
                if (mWebsiteID != -1){
                    if (isChecked){
                        mCategoryId = CategoryId;
                        mServerMonitorPlus.mDateBaseAdapter.changeCategoryById(mWebsiteID, CategoryId);
                        AddSiteCategory.isChecked[CategoryId] = 1;
                        // Writes to the EditWebsiteActivity and EditServerActivity arrays sit
                        // inside an empty catch, so if either throws, the AddSiteCategory and
                        // database updates made above still stand.
                        try {
                            EditWebsiteActivity.isCheckedCategory[CategoryId] = 1;
                            EditServerActivity.isCheckedCategory[CategoryId] = 1;
                        }catch (Exception e){

                        }
                    }else {
                        mServerMonitorPlus.mDateBaseAdapter.changeCategoryById(mWebsiteID, -1);
                        AddSiteCategory.isChecked[CategoryId] = 0;
                        try{
                            EditWebsiteActivity.isCheckedCategory[CategoryId] = 0;
                            EditServerActivity.isCheckedCategory[CategoryId] = 0;
                        }catch (Exception e){

                        }

                    }
                }else if (mWebsiteID == -1){
                    // A site id of -1 means no saved site: only the static flags change and the
                    // database is not touched.
                    if (isChecked){
                        mCategoryId = CategoryId;
                        AddSiteCategory.isChecked[CategoryId] = 1;
                        try{
                            EditWebsiteActivity.isCheckedCategory[CategoryId] = 1;
                            EditServerActivity.isCheckedCategory[CategoryId] = 1;
                        }catch (Exception e){

                        }

                    }else {
                        AddSiteCategory.isChecked[CategoryId] = 0;
                        try{
                            EditWebsiteActivity.isCheckedCategory[CategoryId] = 0;
                            EditServerActivity.isCheckedCategory[CategoryId] = 0;
                        }catch (Exception e){

                        }
                    }
                }
            }
        });
        // In select mode the row background is cleared and the checkbox is shown; otherwise the
        // checkbox is removed from the layout.
        if (mSelect) {
            view.setBackgroundResource(R.color.transparent);
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }

    }
}
