/*
 * Loads the first log row that the database adapter returns for a site.
 */
package com.telmelio.servermonitorplus.util;

import android.database.Cursor;

import com.telmelio.servermonitorplus.provider.DataBaseAdapter;
import com.telmelio.servermonitorplus.provider.LogInfo;

public class PublicLogFunction {

    /**
     * Returns null when there is no cursor, the cursor is empty, or building the LogInfo throws.
     * The cursor is closed in every case where it exists.
     */
    public static LogInfo getLatestLogInfo(int id, DataBaseAdapter dataBaseAdapter) {
    	LogInfo logInfo = null;
        Cursor cursor = dataBaseAdapter.getLogBySiteId(id);
        if (cursor != null) {
        	try {
        		if (cursor.moveToFirst()) {
        			logInfo = new LogInfo(cursor);
        		}
        	} catch (Exception e) {
        		e.printStackTrace();
        	} finally {
        		if (cursor != null) {
        			cursor.close();
        		}
        	}
        }
        return logInfo;
    }
}
