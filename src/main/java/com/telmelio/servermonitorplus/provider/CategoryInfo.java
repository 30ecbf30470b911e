package com.telmelio.servermonitorplus.provider;

import android.database.Cursor;

import com.telmelio.servermonitorplus.provider.DataBaseAdapter.CategoryColumns;

/**
 * One row of the category table.
 */
public class CategoryInfo {
    private int id;
    private String category_name;

    public CategoryInfo() {

    }

    /**
     * Reads the current row by position: column 0 is _id, column 1 is category_name, as in
     * CategoryColumns.CATEGORY_QUERY_COLUMNS.
     */
    public CategoryInfo(Cursor cursor) {
        this.id = cursor.getInt(CategoryColumns._ID_INDEX);
        this.category_name = cursor.getString(CategoryColumns.CATEGORY_NAME_INDEX);
    }

    public int getId() {
        return id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }
}
