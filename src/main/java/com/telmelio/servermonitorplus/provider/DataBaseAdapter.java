/*
 * Stores the app's monitored sites, their check logs, contacts, site-to-contact links and
 * categories in one SQLite database, with one method per read or write on the shared
 * mSQLiteDatabase handle. A caller builds the adapter with a Context and calls open(), where the
 * nested DbHelper creates and seeds the schema or upgrades an older file. The caller then uses the
 * instance query, insert, update and delete methods, and calls close() at the end. The nested
 * *Columns classes hold column names and positional indices, so the CREATE statements, the INSERT
 * prefixes and those indices must keep one column order. The static update* helpers are called
 * from DbHelper.onUpgrade to fill columns that newer schema versions add. Cursors returned by
 * these methods belong to the caller, who must close them.
 */
package com.telmelio.servermonitorplus.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.telmelio.servermonitorplus.activity.SettingsActivity;
import com.telmelio.servermonitorplus.fragment.MonitoringFragment;
import com.telmelio.servermonitorplus.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements ServerMonitor database table operations.
 * 
 */
public class DataBaseAdapter {

    /**
     * DbHelper.onCreate assigns this to the preferences file named by SettingsActivity.PREFS_NAME;
     * nothing else in this class sets it, so it is null until a fresh database has been created in
     * this process.
     */
    public static SharedPreferences sharedPreferences ;

    public static final String DATABASE_NAME = "ServerMonitor.db";
    /**
     * open() passes this to DbHelper. When the file on disk has a lower version, SQLiteOpenHelper
     * calls onUpgrade with the old number, and each step there runs only when oldVersion is below
     * 3, 4, 5 or 6. Raising this number therefore needs a new step keyed on the new bound.
     */
    private static final int DATABASE_VERSION = 6; // Database Version
    private static final String DB_TABLE_SITE = "site";
    private static final String DB_TABLE_LOG = "log";
    private static final String DB_TABLE_CONTACT = "contact";
    private static final String DB_TABLE_SITE_CONTACT = "site_contact";
    private static final String DB_TABLE_CATEGORY="category";
    private Context mContext;

    private DbHelper mDbHelper = null;
    private SQLiteDatabase mSQLiteDatabase = null;
    /**
     * Each ALTER statement below appends one column at the end of its table. After a chain of
     * them, the physical column order depends on the upgrade path, and the version 6 step later
     * copies the site rows into a freshly created table in canonical order.
     */
    private static final String DATABASE_ALTER_DB_TABLE_SITE = "ALTER TABLE site ADD position INTEGER;";
    private static final String ADD_REQUESTTIME_COLUMN_FOR_SITE = "ALTER TABLE site ADD request_time INTEGER;";
    private static final String ADD_PRIORITYCODE_COLUMN_FOR_SITE = "ALTER TABLE site ADD priority_code SMALLINT;";
    private static final String ADD_CATEGORYCODE_COLUMN_FOR_SITE = "ALTER TABLE site ADD category_code INTEGER;";
    private static final String ADD_STATUSCODE_COLUMN_FOR_SITE = "ALTER TABLE site ADD status_code VARCHAR(50);";
    private static final String ADD_PROTOCOL_CONTENT_FOR_SITE ="ALTER TABLE site ADD protocol_content TEXT";
    private static final String ADD_PROTOCOL_IDENTITY_FOR_SITE ="ALTER TABLE site ADD protocol_identity TEXT";
    private static final String ADD_IS_SUCCESS_FOR_LOG="ALTER TABLE log ADD is_success INTEGER";

    private static final String ADD_LAST_REQUEST_START_TIME_FOR_SITE ="ALTER TABLE site ADD last_request_start_time UNSIGNED BIG INT" ;
    private static final String ADD_LAST_STATUS_FOR_SITE ="ALTER TABLE site ADD last_status INTEGER" ;
    private static final String ADD_STATUS_START_TIME_FOR_SITE ="ALTER TABLE site ADD status_start_time UNSIGNED BIG INT" ;
    private static final String ADD_RESPONSE_CONTENT_FOR_SITE ="ALTER TABLE site ADD response_content TEXT" ;

   public String FOR_TEST_OF_UPDATE_BACKUP = "nodo";

    /**
     * The column order here is the contract for SiteColumns: each *_INDEX constant is the
     * zero-based position of its column in this statement and in SITE_QUERY_COLUMNS. For example,
     * category_code is the 20th column, so CATEGORY_CODE_INDEX is 19. INSERT_SITE and the CREATE
     * TABLE site statements inside onUpgrade list the same order.
     */
    private static final String CREATE_TABLE_SITE = "CREATE TABLE " + DB_TABLE_SITE + "("
            + SiteColumns._ID + " INTEGER PRIMARY KEY," + SiteColumns.SITE_NAME + " VARCHAR(50),"
            + SiteColumns.SITE_ADDRESS + " VARCHAR(50)," + SiteColumns.IS_SERVER + " BOOLEAN,"
            + SiteColumns.PORT_TYPE + " VARCHAR(50)," + SiteColumns.SERVER_P0RT + " INTEGER,"
            + SiteColumns.MONITOR_INTERVAL + " INTEGER," + SiteColumns.IS_MONITORING + " BOOLEAN,"
            + SiteColumns.STATUS_CODES + " VARCHAR(100)," + SiteColumns.NEXT_REQUEST_TIME + "   UNSIGNED BIG INT,"
            + SiteColumns.CREATE_TIME + "  UNSIGNED BIG INT," + SiteColumns.UPDATE_TIME + "  UNSIGNED BIG INT,"
            + SiteColumns.IS_SUCCESS + " BOOLEAN," 
            + SiteColumns.IS_PRECHECK+" BOOLEAN," 
            + SiteColumns.OTHER2 + " VARCHAR(50)," 
            + SiteColumns.POSITION + " INTEGER," 
            + SiteColumns.REQUEST_TIME  + " INTEGER," 
            + SiteColumns.STATUS_CODE  + " VARCHAR(50),"
            + SiteColumns.PRIORITY_CODE+" SMALLINT,"
            + SiteColumns.CATEGORY_CODE + " INTEGER,"
            +SiteColumns.PROTOCOL_CONTENT+" TEXT,"
            +SiteColumns.PROTOCOL_IDENTITY+" TEXT,"
            +SiteColumns.LAST_REQUEST_START_TIME + "   UNSIGNED BIG INT,"
            +SiteColumns.LAST_STATUS +" INT,"
            +SiteColumns.STATUS_START_TIME +"  UNSIGNED BIG INT,"
            +SiteColumns.RESPONSE_CONTENT +" TEXT);";

    /**
     * ContactColumns indices 0 to 7 follow this order. other1 is text and other2 is an integer,
     * the opposite of the log table's reserved pair.
     */
    private static final String CREATE_TABLE_CONTACT = "CREATE TABLE " + DB_TABLE_CONTACT + " ("
            + ContactColumns._ID + " INTEGER PRIMARY KEY," + ContactColumns.CONTACT_NAME + "  VARCHAR(50),"
            + ContactColumns.CONTACT_PHONE + "  VARCHAR(50)," + ContactColumns.CONTACT_MAIL + "  VARCHAR(50),"
            + ContactColumns.CREATE_TIME + " UNSIGNED BIG INT," + ContactColumns.UPDATE_TIME + " UNSIGNED BIG INT,"
            + ContactColumns.OTHER1 + "  VARCHAR(50)," + ContactColumns.OTHER2 + " INTEGER);";

    /**
     * Holds one row per site-contact pair. The statement declares no foreign keys, so
     * deleteSiteById and deleteContactById remove the matching link rows themselves before they
     * delete the parent row.
     */
    private static final String CREATE_TABLE_SITE_CONTACT = "CREATE TABLE " + DB_TABLE_SITE_CONTACT + " ("
            + SiteContactColumns._ID + " INTEGER PRIMARY KEY," + SiteContactColumns.CONTACT_ID + " INTEGER,"
            + SiteContactColumns.SITE_ID + " INTEGER," + SiteContactColumns.OTHER1 + "  VARCHAR(50));";

    /**
     * Positions 0 to 9 match LogColumns and LOG_QUERY_COLUMNS. is_success comes last, and the log
     * table rebuilt in onUpgrade for databases older than version 4 uses the same layout.
     */
    private static final String CREATE_TABLE_LOG = "CREATE TABLE " + DB_TABLE_LOG + " (" + LogColumns._ID
            + " INTEGER PRIMARY KEY," + LogColumns.SITE_ID + " INTEGER," + LogColumns.STATUS_CODE + "  VARCHAR(50),"
            + LogColumns.REQUEST_TIME + " INTEGER," + LogColumns.REQUEST_COUNT + " INTEGER," + LogColumns.CREATE_TIME
            + " UNSIGNED BIG INT," + LogColumns.LOG_RECORD + " TEXT," + LogColumns.OTHER1 + " INTEGER,"
            + LogColumns.OTHER2 + " VARCHAR(50),"+LogColumns.IS_SUCCESS +" INTEGER);";

    /**
     * A site's category_code holds an _id from this table. The value -1 marks a site with no
     * category, as written by deleteCategoryById and updatePriorityCodeAndCategoryCode.
     */
    private static final String CREATE_TABLE_CATEGORY="CREATE TABLE " + DB_TABLE_CATEGORY
            + " (" +CategoryColumns._ID
            +" INTEGER PRIMARY KEY," +CategoryColumns.CATEGORY_NAME+" VARCHAR(50));";

    /**
     * The prefix ends with "VALUES " so createOriginal can append one parenthesized tuple. _id is
     * left out, so SQLite assigns the next rowid, and each tuple must give 25 values in exactly
     * this column order.
     */
    private static final String INSERT_SITE = "INSERT INTO " + DB_TABLE_SITE + " ("
            + SiteColumns.SITE_NAME + ", "
            + SiteColumns.SITE_ADDRESS + ", "
            + SiteColumns.IS_SERVER + ", "
            + SiteColumns.PORT_TYPE + ", "
            + SiteColumns.SERVER_P0RT + ", "
            + SiteColumns.MONITOR_INTERVAL + ", "
            + SiteColumns.IS_MONITORING + ", "
            + SiteColumns.STATUS_CODES + ", "
            + SiteColumns.NEXT_REQUEST_TIME + ", "
            + SiteColumns.CREATE_TIME + ", "
            + SiteColumns.UPDATE_TIME + ", "
            + SiteColumns.IS_SUCCESS + ", "
            + SiteColumns.IS_PRECHECK + ", "
            + SiteColumns.OTHER2 + ", "
            + SiteColumns.POSITION + ", "
            + SiteColumns.REQUEST_TIME + ", "
            + SiteColumns.STATUS_CODE + ", "
            + SiteColumns.PRIORITY_CODE + ", "
            + SiteColumns.CATEGORY_CODE + ", "
            + SiteColumns.PROTOCOL_CONTENT+", "
            + SiteColumns.PROTOCOL_IDENTITY+", "
            + SiteColumns.LAST_REQUEST_START_TIME+", "
            + SiteColumns.LAST_STATUS+", "
            + SiteColumns.STATUS_START_TIME+", "
            + SiteColumns.RESPONSE_CONTENT +") VALUES ";

    /**
     * Same pattern as INSERT_SITE: a tuple of seven values follows, and SQLite assigns the _id.
     */
    private static final String INSERT_CONTACT = "INSERT INTO " + DB_TABLE_CONTACT + " ("
            + ContactColumns.CONTACT_NAME + ", "
            + ContactColumns.CONTACT_PHONE + ", "
            + ContactColumns.CONTACT_MAIL + ", "
            + ContactColumns.CREATE_TIME + ", "
            + ContactColumns.UPDATE_TIME + ", "
            + ContactColumns.OTHER1 + ", "
            + ContactColumns.OTHER2 + ") VALUES ";

    /**
     * A tuple of nine values follows, starting with site_id. createOriginal relies on the seeded
     * sites having received rowids 1 to 4, so that these site_id values point at them.
     */
    private static final String INSERT_LOG = "INSERT INTO " + DB_TABLE_LOG + " ("
            + LogColumns.SITE_ID + ", "
            + LogColumns.STATUS_CODE + ", "
            + LogColumns.REQUEST_TIME + ", "
            + LogColumns.REQUEST_COUNT + ", "
            + LogColumns.CREATE_TIME + ", "
            + LogColumns.LOG_RECORD + ", "
            + LogColumns.OTHER1 + ", "
            + LogColumns.OTHER2 + ", "
            + LogColumns.IS_SUCCESS + ") VALUES ";
            
           
    /**
     * Values follow in the order contact_id, site_id, other1, so the tuple (1, 1, '') links
     * contact 1 to site 1.
     */
    private static final String INSERT_SITE_CONTACT = "INSERT INTO " + DB_TABLE_SITE_CONTACT + " ("
            + SiteContactColumns.CONTACT_ID + ", "
            + SiteContactColumns.SITE_ID + ", "
            + SiteContactColumns.OTHER1 + ") VALUES ";

    /**
     * This prefix, unlike the others, includes _id, so the appended tuple chooses the category id
     * instead of letting SQLite assign one.
     */
    private static final String INSERT_CATEGORY="INSERT INTO " + DB_TABLE_CATEGORY + " ("
            + CategoryColumns._ID + ", "
            + CategoryColumns.CATEGORY_NAME+") VALUES ";

    /**
     * Leaves mContext null. Only the Context constructor gives open() a context to build DbHelper
     * with.
     */
    public DataBaseAdapter() {
    }

    public DataBaseAdapter(Context context) {
        mContext = context;
    }
    /**
     * onUpgrade calls this in the version 6 step, right after response_content is added, so that
     * column exists before the first update. For each site row, it reads the string at position 20
     * of the unprojected row and writes it into response_content, blanking protocol_content. The
     * row is matched by the _id at position 0. Like updateMarkErrorToIsSuccess, it is synchronized
     * on the DataBaseAdapter class.
     */
    public static synchronized void updateProtocolContentToLastResponse(SQLiteDatabase sqLiteDatabase){
        Cursor cursor = sqLiteDatabase.query(DB_TABLE_SITE,null,null,null,null,null,null);
        try {
            while (cursor!=null && cursor.moveToNext()){
                String response_content = cursor.getString(20);
                String siteId = cursor.getString(0);
                ContentValues contentValues = new ContentValues();
                contentValues.put(SiteColumns.PROTOCOL_CONTENT, "");
                contentValues.put(SiteColumns.RESPONSE_CONTENT,response_content);
                sqLiteDatabase.update(DB_TABLE_SITE,contentValues,SiteColumns._ID+" = "+siteId,null);
            }
        }finally {
            if (cursor !=null){
                cursor.close();
            }
        }
    }

    /**
     * Stores the complement of the value at position 12 as is_success: 0 becomes (0+1)%2 = 1, and
     * 1 becomes 2%2 = 0. onUpgrade calls this after the version 6 rebuild has copied the old
     * mark_error column into is_success, which sits at position 12 of the rebuilt table. Running
     * it a second time would restore the original values, so it belongs to that step alone.
     */
    public static synchronized void updateMarkErrorToIsSuccess(SQLiteDatabase sqLiteDatabase){
        Cursor cursor = sqLiteDatabase.query(DB_TABLE_SITE,null,null,null,null,null,null);
        try {
            while (cursor!=null && cursor.moveToNext()){
                int markError = cursor.getInt(12);
                String siteId = cursor.getString(0);
                int isSuccess = (markError+1)%2;
                ContentValues contentValues = new ContentValues();
                contentValues.put(SiteColumns.IS_SUCCESS, isSuccess);
                sqLiteDatabase.update(DB_TABLE_SITE,contentValues,SiteColumns._ID+" = "+siteId,null);
            }
        }finally {
            if (cursor !=null){
                cursor.close();
            }
        }
    }
     
    /**
     * Works in two passes: it first rewrites port_type for every site, then recomputes is_success
     * for every log row from its site's data. The order matters, because the second pass reads
     * port_type through a join. onUpgrade runs this when oldVersion is below 4, after
     * log.is_success has been added, and again when it is below 5.
     */
    public static void updateIsSuccess(SQLiteDatabase sqLiteDatabase){
        boolean is_server;
        String address;
        int siteid;
        int port;

        String type;
        Cursor cursor = sqLiteDatabase.query(DB_TABLE_SITE,null,null,null,null,null,null);               
        try{
        while (cursor!=null &&cursor.moveToNext()){
            // Positions 3, 5, 2 and 0 are is_server, server_port, site_address and _id. The type
            // defaults to HTTPS. A server with port above 1 becomes SOCKET, so port 53 gives
            // SOCKET, and a server with port 0 or 1 becomes ICMP. A website keeps HTTPS only when
            // its address begins with "https".
            type="HTTPS";
            is_server = (cursor.getInt(3)==1);
            port=cursor.getInt(5);
            address=cursor.getString(2);
            siteid=cursor.getInt(0);
            if(is_server){
                type=port>1?"SOCKET":"ICMP";
            }else if(!address.substring(0, 5).equals("https")){
                type="HTTP";
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put(SiteColumns.PORT_TYPE, type);
            sqLiteDatabase.update(DB_TABLE_SITE,contentValues,SiteColumns._ID+" = "+siteid,null);
        }
        }
        finally {
            if (cursor !=null){
                cursor.close();
            }
        }
        // Each log row is joined to its site, with the site's port_type and status_codes appended
        // after all log columns. status_codes needs no prefix because only the site table has it.
        // Logs whose site_id matches no site are not returned and keep their stored is_success.
        Cursor logCursor = sqLiteDatabase.rawQuery(" SELECT x.*, y." + SiteColumns.PORT_TYPE + ","
            + SiteColumns.STATUS_CODES + " FROM log x, site y  WHERE x."
            + LogColumns.SITE_ID + " = y." + SiteColumns._ID + " ", null);
            try{
            while(logCursor!=null &&logCursor.moveToNext()) {
                Log_siteInfo info=new Log_siteInfo(logCursor);
                // Type_code turns the type string into 0 to 3 so that HTTPS and HTTP can share one
                // branch below. An unrecognised string leaves it at -1, no branch sets the flag,
                // and whatever info already holds is written back.
                int Type_code=-1 ;
                type = info.getPort_type();
                    switch(type){
                        case "HTTPS":Type_code=0;break;
                        case "HTTP":Type_code=1;break;
                        case "ICMP":Type_code=2;break;
                        case "SOCKET":Type_code=3;break;
                    }
                    switch(Type_code){
                        case 1:
                        case 0:               
                            // An HTTP or HTTPS check counts as a success when the logged status is
                            // one of the site's slash-separated codes and the request time is
                            // nonzero. For example, with status_codes "200/301", status "301" and
                            // request_time 120, the result is 1; the same status with request_time
                            // 0 gives 0.
                            String[] status_codes_array = info.getStatus_codes().split("/");
                            List<String> list = Arrays.asList(status_codes_array);
                            if(list.contains(info.getStatus_code())&&info.getRequest_time()!=0){
                                info.setIs_success(1);
                            }else{
                                info.setIs_success(0);
                            }
                                ;break;
                        // An ICMP check succeeds only with status "0", and a socket check only
                        // with "1000". Both also need a nonzero request time, the same rule the
                        // HTTP branch applies.
                        case 2:
                            if(info.getStatus_code().equals("0")&&info.getRequest_time()!=0){
                                info.setIs_success(1);
                            }else {
                                info.setIs_success(0);
                            }
                                   ;break;
                        case 3:
                            if(info.getStatus_code().equals("1000")&&info.getRequest_time()!=0){
                                info.setIs_success(1);
                            }else {
                                info.setIs_success(0);
                            }
                             ;break;
                    }
                // The recomputed flag is written to the log row with the _id from the joined row,
                // one update per log.
                ContentValues values = new ContentValues();
                values.put(LogColumns.IS_SUCCESS, info.getIs_success());
                sqLiteDatabase.update(DB_TABLE_LOG, values, LogColumns._ID + " = " + info.get_id(), null);
            }
          }
          finally {
             if (logCursor !=null){
              logCursor.close();
              }
        }
    }

    /**
     * Sets priority_code to 2 and category_code to -1 on every site row, the same defaults
     * createOriginal seeds. onUpgrade calls it only for databases older than version 4, inside the
     * version 6 step, after both columns have been added.
     */
    public static void updatePriorityCodeAndCategoryCode(SQLiteDatabase sqLiteDatabase){
        ContentValues values = new ContentValues();
        values.put(SiteColumns.PRIORITY_CODE,2);
        values.put(SiteColumns.CATEGORY_CODE,-1);
        sqLiteDatabase.update(DB_TABLE_SITE, values,null,null);
    }

    /**
     * Sets last_request_start_time, last_status and status_start_time to 0. Each update has no
     * where clause, so every site row changes. With an empty site table the loop body never runs
     * and nothing is written. An exception is printed and swallowed, so the surrounding upgrade
     * goes on.
     */
    public static void updateSite(SQLiteDatabase sqLiteDatabase){
        Cursor cursor = sqLiteDatabase.query(DB_TABLE_SITE,null,null,null,null,null,null);
        try   {
            while (cursor.moveToNext()){
                ContentValues values = new ContentValues();
                values.put(SiteColumns.LAST_REQUEST_START_TIME, 0);
                values.put(SiteColumns.LAST_STATUS, 0);
                values.put(SiteColumns.STATUS_START_TIME, 0);
                sqLiteDatabase.update(DB_TABLE_SITE, values,null,null);
            }
        }catch (Exception e){
             e.printStackTrace();
        }finally {
            cursor.close();
        }
    }

    /**
     * Reads the stored CREATE statement of the table from sqlite_master and searches its text for
     * the field name. It returns false for a null table name or a missing table. The test is a
     * plain substring match, so a name found inside a longer column name, such as status_code
     * inside status_codes, also counts as present.
     */
    public static boolean isFieldExist(SQLiteDatabase db, String tableName, String fieldName)
    {
        boolean result = false;
        if(tableName == null)
            return false;
        String sql = "select sql from sqlite_master where type = 'table' and name = ?";
        Cursor cursor = null;
        try
        {
            cursor = db.rawQuery(sql, new String[] {tableName});
            String tableSql = null;
            if(cursor != null && cursor.moveToFirst())
                tableSql = cursor.getString(cursor.getColumnIndex("sql"));
            if(tableSql != null)
                result = tableSql.contains(fieldName);
        }
        finally
        {
            if(cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Returns true when sqlite_master lists a table with exactly this name. The name is bound as a
     * query argument rather than spliced into the SQL, and a null name returns false without
     * querying.
     */
    public static boolean isTableExist(SQLiteDatabase db, String tableName)
    {
        boolean result = false;
        if(tableName == null)
            return false;
        Cursor cursor = null;
        try
        {
            String sql = "select *  from sqlite_master where type='table' and name = ?";
            cursor = db.rawQuery(sql, new String[] {tableName});
            if(cursor != null && cursor.getCount() > 0)
                result = true;
        }
        finally
        {
            if(cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * 打开数据库获取写权限
     * 
     * @throws SQLException
     *             : if the database could be neither opened or created
     */
    public void open() throws SQLException {
        // The check is on mSQLiteDatabase, not on mDbHelper. close() clears both, so open()
        // reopens the database after close().
        if (isOpen()) {
            return;
        }

        // Building the helper does not touch the file. getWritableDatabase below is what creates
        // the database, runs onCreate or onUpgrade when needed, and then calls onOpen.
        mDbHelper = new DbHelper(mContext, DATABASE_NAME, DATABASE_VERSION);

        mSQLiteDatabase = mDbHelper.getWritableDatabase();
    }

    /**
     * The only instance accessor that opens the database on demand. The query and update methods
     * use mSQLiteDatabase directly and expect open() to have been called.
     */
    public SQLiteDatabase getSQLiteDatabase() {
        open();

        return mSQLiteDatabase;
    }

    /**
     * 关闭数据库
     */
    public void close() {
        // Closing the helper closes the database it handed out. Clearing both fields makes
        // isOpen() false, so the next open() builds a fresh helper.
        if (mDbHelper != null) {
            mDbHelper.close();
            mDbHelper = null;
            mSQLiteDatabase = null;
        }
    }

    /**
     * 是否已经打开好数据库
     */
    public boolean isOpen() {
        return mSQLiteDatabase != null;
    }

// table site
    /**
     * 获取所有的服务器及网站  出错时返回null
     */
    public Cursor getAllServersAndWebsites() {

        Cursor sitesCursor = null;

        try {

                // Returns every site with all columns in _id order. It returns null on failure,
                // for instance when open() was never called and mSQLiteDatabase is still null.
                sitesCursor = mSQLiteDatabase.rawQuery("SELECT * FROM " + DB_TABLE_SITE + " ORDER BY " + SiteColumns._ID, null);          
        }

        catch (Exception e) {
            e.printStackTrace();
            Log.e("databaseadapter", "error in getSitesAll");
        }

        return sitesCursor;
    }

    public Cursor getMaxSiteId() {
        Cursor siteCursor = null;
        String limit = "1";
        try {
            // Projects only _id, ordered descending with limit "1", so the cursor holds at most
            // one row, the highest site id. It is empty when the site table has no rows.
            siteCursor = mSQLiteDatabase.query(false,DB_TABLE_SITE, new String[]{SiteColumns._ID},null,null,null,null,SiteColumns._ID+" "+"desc",limit);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return siteCursor;
    }

    /**
     * 获取所有服务器
     *
     * @return
     */
    public Cursor getAllServer() {
        Cursor cursor = null;
        try {
            // is_server is stored as 1 or 0, both by the seed literals and by the Boolean put in
            // insertSite. Because the column's declared type gives it numeric affinity, the bound
            // text "1" compares equal to the integer 1.
            String selection = SiteColumns.IS_SERVER + " = ? ";
            String[] selectionArgs = {"1"};
            cursor = mSQLiteDatabase.query(DB_TABLE_SITE, null, selection, selectionArgs, null, null, SiteColumns._ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cursor;
    }

    /**
     * 获取所有网站
     *
     * @return
     */
    public Cursor getAllWebSite() {
        Cursor cursor = null;
        try {
            String selection = SiteColumns.IS_SERVER + " =?";
            String[] selectionArgs = {"0"};
            // Same query with "0", so it returns only the rows stored as websites, in _id order.
            cursor = mSQLiteDatabase.query(DB_TABLE_SITE, null, selection, selectionArgs, null, null, SiteColumns._ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }
    //获取所有站点
    public Cursor getAllSites(){
        Cursor cursor = null;
        try{
             // Has no ORDER BY, so rows come back in whatever order SQLite returns them. It
             // returns null on failure.
             cursor=mSQLiteDatabase.query(DB_TABLE_SITE,null,null,null,null,null,null);
             return cursor;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public Cursor getNotAllPrecheckSites(){
        Cursor snpcCursor = null;
        try {
            // Matches sites with is_precheck 0, whatever their monitoring flag. The
            // SITE_QUERY_COLUMNS projection lets callers read the cursor with the SiteColumns
            // indices.
            snpcCursor = mSQLiteDatabase.query(DB_TABLE_SITE, SiteColumns.SITE_QUERY_COLUMNS,
                    SiteColumns.IS_PRECHECK + " =?",new String[]{"0"},
                    null, null, SiteColumns._ID);
            return snpcCursor;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DatabasseAdapter", "error in getPrecheckSitesByMonitoring");
        }

        return null;
    }

    public Cursor getAllPrecheckSites(){
        Cursor spcCursor = null;
        try {
            // Matches is_precheck 1, the flag createOriginal sets only on the fourth seeded site.
            spcCursor = mSQLiteDatabase.query(DB_TABLE_SITE, SiteColumns.SITE_QUERY_COLUMNS,
                    SiteColumns.IS_PRECHECK + " =?",new String[]{"1"},
                    null, null, SiteColumns._ID);
            return spcCursor;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DatabasseAdapter", "error in getPrecheckSitesByMonitoring");
        }

        return null;
    }

    /**
     * 获取预选的监控站点
     * **/
    public Cursor getPrecheckSitesByMonitoring() {
        Cursor spmCursor = null;
        try {
            // Both flags must be 1: the site is being monitored and is marked as precheck.
            spmCursor = mSQLiteDatabase.query(DB_TABLE_SITE, SiteColumns.SITE_QUERY_COLUMNS,
                    SiteColumns.IS_MONITORING + "=? and " + SiteColumns.IS_PRECHECK + " =?",new String[]{"1", "1"},
                    null, null, SiteColumns._ID);
            return spmCursor;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DatabasseAdapter", "error in getPrecheckSitesByMonitoring");
        }
        return null;
    }

    public int getPriorityCodeBySite(int siteId){
        Cursor cursor = null;
        int priortyCode=0;
        // _id is the primary key, so the cursor has at most one row and the loop keeps its
        // priority. For example, site 3 seeded with priority 2 returns 2, while an id with no row
        // returns 0. The cursor is closed on both paths.
        cursor = mSQLiteDatabase.query(DB_TABLE_SITE, SiteColumns.SITE_QUERY_COLUMNS, SiteColumns._ID+"="+siteId, null, null, null, null);
        if(cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                SiteInfo info = new SiteInfo(cursor);
                priortyCode=info.getPriority_code();
                cursor.moveToNext();
            }
            cursor.close();
            return priortyCode;
        }
        else {
            cursor.close();
            return 0;
        }
    }

    public int getCategoryCodeBySite(int siteId){
        Cursor cursor = null;
        int categoryCode=0;
        // Same lookup for category_code. The fallback of 0 for a missing site differs from -1, the
        // stored value for a site with no category.
        cursor = mSQLiteDatabase.query(DB_TABLE_SITE, SiteColumns.SITE_QUERY_COLUMNS, SiteColumns._ID+"="+siteId, null, null, null, null);
        if(cursor.moveToFirst()) {
           for (int i = 0; i < cursor.getCount(); i++) {
                SiteInfo info = new SiteInfo(cursor);
                categoryCode=info.getCategory_code();
                cursor.moveToNext();
            }
            cursor.close();
            return categoryCode;
        }
        else {
            cursor.close();
            return 0;
        }
    }

    public String getCategoryNameById(int id){
        Cursor cursor = null;
        String cn = null;
        // Returns the name of the category row with this _id, or null when there is none. The
        // cursor is closed in both cases.
        cursor = mSQLiteDatabase.query(DB_TABLE_CATEGORY, CategoryColumns.CATEGORY_QUERY_COLUMNS, CategoryColumns._ID+"="+id, null, null, null, null);
        if(cursor.moveToFirst()) {
           for (int i = 0; i < cursor.getCount(); i++) {
               CategoryInfo cl = new CategoryInfo(cursor);
               cn = cl.getCategory_name();
               cursor.moveToNext();
            }
        }
        cursor.close();
            return cn;
    }

    public Cursor getNotIsPrecheckSitesByPriority(){
        Cursor snpCursor = null;
        // MonitoringFragment.mSort picks the secondary order after priority_code descending. For
        // example, mSort 2 gives "priority_code desc ,site_name asc". The manual mode, 4, orders
        // by position descending.
        int sort = MonitoringFragment.mSort;
        String orderBy = null;
        switch (sort) {
            case SORT_BY_ID_ASC:
                orderBy = SiteColumns._ID + " asc";
                break;
            case SORT_BY_ID_DESC:
                orderBy = SiteColumns._ID + " desc";
                break;
            case SORT_BY_NAME_ASC:
                orderBy = SiteColumns.SITE_NAME + " asc";
                break;
            case SORT_BY_NAME_DESC:
                orderBy = SiteColumns.SITE_NAME + " desc";
                break;
            case SORT_BY_MANUAL_ASC:
                orderBy = SiteColumns.POSITION + " desc";
                break;
        }
        try {
            snpCursor = mSQLiteDatabase.query(DB_TABLE_SITE, SiteColumns.SITE_QUERY_COLUMNS,
                    SiteColumns.IS_MONITORING + "=? and " + SiteColumns.IS_PRECHECK + " =?",new String[]{"1", "0"},
                    null, null, SiteColumns.PRIORITY_CODE+" desc ,"+orderBy);
            return snpCursor;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public Cursor getNotIsPrecheckSitesByCategory(){
         Cursor snpCursor = null;
        // Identical to getNotIsPrecheckSitesByPriority except that the primary key of the ordering
        // is category_code descending, so sites are grouped by category before the mSort order
        // applies.
        int sort = MonitoringFragment.mSort;
        String orderBy = null;
        switch (sort) {
                case SORT_BY_ID_ASC:
                orderBy = SiteColumns._ID + " asc";
                break;
                case SORT_BY_ID_DESC:
                orderBy = SiteColumns._ID + " desc";
                break;
                case SORT_BY_NAME_ASC:
                orderBy = SiteColumns.SITE_NAME + " asc";
                break;
                case SORT_BY_NAME_DESC:
                orderBy = SiteColumns.SITE_NAME + " desc";
                break;
                case SORT_BY_MANUAL_ASC:
                orderBy = SiteColumns.POSITION + " desc";
                break;
               }
        try {
            snpCursor = mSQLiteDatabase.query(DB_TABLE_SITE, SiteColumns.SITE_QUERY_COLUMNS,
                    SiteColumns.IS_MONITORING + "=? and " + SiteColumns.IS_PRECHECK + " =?",new String[]{"1", "0"},
                    null, null, SiteColumns.CATEGORY_CODE+" desc ,"+orderBy);
            return snpCursor;
        } catch (Exception e) {
            e.printStackTrace();
        }    
        return null;
    }

    /**
     * 展示数据
     * @return
     */
    public Cursor getSiteAll() {
        Cursor siteCursor = null;
        try {
            // Issues the same SELECT * as getAllServersAndWebsites, so column positions follow the
            // table's physical order rather than SITE_QUERY_COLUMNS.
            siteCursor = mSQLiteDatabase.rawQuery("SELECT * FROM " + DB_TABLE_SITE + " ORDER BY " + SiteColumns._ID, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("databaseadapter", "error in getSiteAll");
        }
        return siteCursor;
    }

    public Cursor getCategoryAll() {
        Cursor categoryCursor = null;
        try {
            // Returns every category with all columns, ordered by _id, or null if the query
            // throws.
            categoryCursor = mSQLiteDatabase.rawQuery("SELECT * FROM " +DB_TABLE_CATEGORY +" ORDER BY "+CategoryColumns._ID,null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return categoryCursor;
    }

    public Cursor getAllCategoryBySiteId(int siteId) {
        Cursor categoryCursor = null;
        try {
            // Queries the site table, not the category table. It returns the one site row with
            // this id and the full SITE_QUERY_COLUMNS projection, so getAllCategoryCursorList can
            // read category_code at position 19.
            categoryCursor = mSQLiteDatabase.query(DB_TABLE_SITE,SiteColumns.SITE_QUERY_COLUMNS, SiteColumns._ID + "=" + siteId, null, null, null,null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("databaseadapter", "error in getAllCategoryBySiteId");
        }

        return categoryCursor;
    }

    public Cursor getCategoryById(int id){
        Cursor cursor = null;
        try{
            cursor = mSQLiteDatabase .query(DB_TABLE_CATEGORY,CategoryColumns.CATEGORY_QUERY_COLUMNS,CategoryColumns._ID +"="+id,null,null,null,null);
        }catch (Exception e){
            e.printStackTrace();
            Log.e("databaseadapter", "error in getCategoryBySiteId");
        }
        return cursor;
    }

    public List<Cursor> getAllCategoryCursorList(int siteId) {
        List<Cursor> cursorList = new ArrayList<Cursor>();
        Cursor cursor = getAllCategoryBySiteId(siteId);
        // For each site row, which means zero or one, it reads position 19 (CATEGORY_CODE_INDEX)
        // and opens a cursor on the category with that _id. A site with category -1 therefore
        // yields a list holding one empty cursor, and a missing site yields an empty list. Each
        // cursor in the list must be closed by the caller.
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                int id = cursor.getInt(19);
                Cursor cursor1 = mSQLiteDatabase.query(DB_TABLE_CATEGORY, CategoryColumns.CATEGORY_QUERY_COLUMNS, CategoryColumns._ID + "=" + id, null, null, null, null);
                cursorList.add(cursor1);
                cursor.moveToNext();
            }
        }
        cursor.close();

        return cursorList;
    }

    public long insertCategory(CategoryInfo categoryInfo) {
        ContentValues values = new ContentValues();
        values.put(CategoryColumns.CATEGORY_NAME, categoryInfo.getCategory_name());
        // SQLite assigns the _id. SQLiteDatabase.insert returns the new rowid, or -1 if the insert
        // fails.
        return mSQLiteDatabase.insert(DB_TABLE_CATEGORY, null, values);
    }

    public boolean updateCategory(int id, String[] columnNames, String[] values){
         boolean ret = false;
        ContentValues contentValues = new ContentValues();

        // columnNames and values are parallel arrays: values[i] goes to columnNames[i]. A values
        // array shorter than columnNames throws ArrayIndexOutOfBoundsException, and extra values
        // are ignored. The method returns true when at least one category row changed.
        for (int i = 0; i < columnNames.length; i++) {
            contentValues.put(columnNames[i], values[i]);
        }
        ret = mSQLiteDatabase.update(DB_TABLE_CATEGORY, contentValues, CategoryColumns._ID + "=" + id, null) > 0;

        return ret;

    }



    /**
     * Sites that point at this category are moved back to -1 ("no category") before the category
     * row is deleted.
     */
    public boolean deleteCategoryById(int id,int categoryCode){

        ContentValues values = new ContentValues();
        values.put(SiteColumns.CATEGORY_CODE, -1);
        // The reset matches sites whose category_code equals id and runs before the delete, so no
        // site is left pointing at the removed _id. The method returns true only when the category
        // row itself was deleted.
        mSQLiteDatabase.update(DB_TABLE_SITE, values, SiteColumns.CATEGORY_CODE + "=" + id, null);

        return mSQLiteDatabase.delete(DB_TABLE_CATEGORY,CategoryColumns._ID + "=" +id,null)>0;

    }

    public void changeCategoryById(int siteId,int categoryCode){
        ContentValues values = new ContentValues();
        // Writes categoryCode to the site without checking that such a category exists, and
        // returns nothing, so a caller cannot tell whether any row matched.
        values.put(SiteColumns.CATEGORY_CODE,categoryCode);
        mSQLiteDatabase.update(DB_TABLE_SITE, values, SiteColumns._ID + "=" + siteId, null);
    }


    public void updatePriorityById(int siteId,int priorityCode){
        ContentValues values = new ContentValues();
        // Sets priority_code on one site by _id. As with changeCategoryById, an unknown siteId
        // changes nothing and goes unreported.
        values.put(SiteColumns.PRIORITY_CODE,priorityCode);
        mSQLiteDatabase.update(DB_TABLE_SITE, values, SiteColumns._ID + "=" + siteId, null);
    }

    /**
     * 获取未预选的监控站点
     * **/
    public Cursor getNotIsPrecheckSitesByMonitoring() {
        Cursor snpmCursor = null;
        // order by
        int sort = MonitoringFragment.mSort;
        String orderBy = null;
        // A value outside 0 to 4 leaves orderBy null, so the query has no ORDER BY and the rows
        // come back unsorted.
        switch (sort) {
            case SORT_BY_ID_ASC:
                orderBy = SiteColumns._ID + " asc";
                break;
            case SORT_BY_ID_DESC:
                orderBy = SiteColumns._ID + " desc";
                break;
            case SORT_BY_NAME_ASC:
                orderBy = SiteColumns.SITE_NAME + " asc";
                break;
            case SORT_BY_NAME_DESC:
                orderBy = SiteColumns.SITE_NAME + " desc";
                break;
            case SORT_BY_MANUAL_ASC:
                orderBy = SiteColumns.POSITION + " desc";
                break;
        }
        try {
            snpmCursor = mSQLiteDatabase.query(DB_TABLE_SITE, SiteColumns.SITE_QUERY_COLUMNS,
                    SiteColumns.IS_MONITORING + "=? and " + SiteColumns.IS_PRECHECK + " =?",new String[]{"1", "0"},
                    null, null, orderBy);
            return snpmCursor;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DatabasseAdapter", "error in getNotIsPrecheckSitesByMonitoring");
        }

        return null;
    }

    //根据表格SiteColumns._ID 修改 SiteColumns.POSITION
    public boolean updateSortByManual(int id, int sort_by_manual){
        ContentValues contentValues = new ContentValues();
        // Writes the manual sort position and returns true when a site row changed. The manual
        // sort mode orders by position descending, so a higher value is listed first.
        contentValues.put(SiteColumns.POSITION, sort_by_manual);
        return mSQLiteDatabase.update(DB_TABLE_SITE, contentValues, SiteColumns._ID + "=" + id, null) > 0;
    }

    /**
     * 获取预选状态为1的网站
     * @return
     */
    public Cursor getPrecheckWebsiteByMonitoring() {
        try {
            // This and the three methods below differ only in the bound flags, given in the order
            // is_monitoring, is_precheck, is_server. This one uses 1, 1, 0: monitored precheck
            // websites.
            return mSQLiteDatabase.query(DB_TABLE_SITE, SiteColumns.SITE_QUERY_COLUMNS,
                    SiteColumns.IS_MONITORING + "=? and " + SiteColumns.IS_PRECHECK + " =? and "
                            + SiteColumns.IS_SERVER + " =?", new String[]{"1", "1", "0"},
                    null, null, SiteColumns._ID);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DatabasseAdapter", "error in getPrecheckWebsiteByMonitoring");
        }

        return null;
    }

    /**
     * 获取预选状态为0的服务器
     * @return
     */
    public Cursor getNotIsPrecheckServerByMonitoring() {
        try {
            // Bound flags 1, 0, 1: monitored servers that are not precheck, in _id order.
            return mSQLiteDatabase.query(DB_TABLE_SITE, SiteColumns.SITE_QUERY_COLUMNS,
                    SiteColumns.IS_MONITORING + "=? and " + SiteColumns.IS_PRECHECK + " =? and "
                            + SiteColumns.IS_SERVER + " =?", new String[]{"1", "0", "1"},
                    null, null, SiteColumns._ID);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DatabasseAdapter", "error in getNotIsPrecheckServerByMonitoring");
        }

        return null;
    }

    /**
     * 获取预选状态为0的网站
     * @return
     */
    public Cursor getNotIsPrePrecheckWebsiteByMonitoring() {
        try {
            // Bound flags 1, 0, 0: monitored websites that are not precheck.
            return mSQLiteDatabase.query(DB_TABLE_SITE, SiteColumns.SITE_QUERY_COLUMNS,
                    SiteColumns.IS_MONITORING + "=? and " + SiteColumns.IS_PRECHECK + " =? and "
                            + SiteColumns.IS_SERVER + " =?", new String[]{"1", "0", "0"},
                    null, null, SiteColumns._ID);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DatabasseAdapter", "error in getNotIsPrePrecheckWebsiteByMonitoring");
        }

        return null;
    }
    /**
     * 获取预选状态为1的服务器
     * @return
     */
    public Cursor getPrecheckServerByMonitoring() {
        try {
            // Bound flags 1, 1, 1: monitored precheck servers.
            return mSQLiteDatabase.query(DB_TABLE_SITE, SiteColumns.SITE_QUERY_COLUMNS,
                    SiteColumns.IS_MONITORING + "=? and " + SiteColumns.IS_PRECHECK + " =? and "
                            + SiteColumns.IS_SERVER + " =?", new String[]{"1", "1", "1"},
                    null, null, SiteColumns._ID);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DatabasseAdapter", "error in getPrecheckServerByMonitoring");
        }

        return null;
    }

    /**获取正常网站cursor
    * @return cursor
    * **/
    public Cursor getNormalSites(){
        Cursor normalCursor = null;
        try {
            // "Normal" means monitored with is_success 1. Rows are ordered by site_name, and the
            // method returns null on failure.
            normalCursor = mSQLiteDatabase.query(DB_TABLE_SITE, SiteColumns.SITE_QUERY_COLUMNS,
                    SiteColumns.IS_MONITORING + "=? and " + SiteColumns.IS_SUCCESS + " =?", new String[]{"1", "1"},
                    null, null, SiteColumns.SITE_NAME);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DatabasseAdapter", "error in getNormalSites");
        }
        return normalCursor;
    }

    //获取预选的正常网站cursor
    public Cursor getPrecheckNormalSites(){
        Cursor pnsCursor = null;
        try {
            // The literal "and " joins without a leading space, giving "is_success =?and
            // is_precheck =?", which SQLite still reads as three conditions. The bound flags 1, 1,
            // 1 select monitored, successful, precheck sites.
            pnsCursor = mSQLiteDatabase.query(DB_TABLE_SITE, SiteColumns.SITE_QUERY_COLUMNS,
                    SiteColumns.IS_MONITORING + "=? and " + SiteColumns.IS_SUCCESS + " =?"+"and "+SiteColumns.IS_PRECHECK + " =?", new String[]{"1", "1","1"},
                    null, null, SiteColumns._ID);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DatabasseAdapter", "error in getPrecheckNormalSites");
        }
        return pnsCursor;
    }

    public Cursor getNotIsPrecheckNormalSites(int order){
        Cursor pnsCursor = null;
        String orderBy = null;
        // The order comes from the argument rather than MonitoringFragment.mSort. It uses the same
        // 0 to 4 codes, and any other value leaves the rows unsorted.
        switch (order) {
            case SORT_BY_ID_ASC:
                orderBy = SiteColumns._ID + " asc";
                break;
            case SORT_BY_ID_DESC:
                orderBy = SiteColumns._ID + " desc";
                break;
            case SORT_BY_NAME_ASC:
                orderBy = SiteColumns.SITE_NAME + " asc";
                break;
            case SORT_BY_NAME_DESC:
                orderBy = SiteColumns.SITE_NAME + " desc";
                break;
            case SORT_BY_MANUAL_ASC:
                orderBy = SiteColumns.POSITION + " desc";
                break;
        }  //排序
        try {
            pnsCursor = mSQLiteDatabase.query(DB_TABLE_SITE, SiteColumns.SITE_QUERY_COLUMNS,
                    SiteColumns.IS_MONITORING + "=? and " + SiteColumns.IS_SUCCESS + " =?"+"and "+SiteColumns.IS_PRECHECK + " =?",
                    new String[]{"1", "1","0"},null, null, orderBy
                    );

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DatabasseAdapter", "error in getNotIsPrecheckNormalSites");
        }
        return pnsCursor;
    }

    /**获取异常网站及服务器cursor
     * @return cursor
     * **/
    public Cursor getErrorSitesByMonitoring(){
        Cursor errorCursor = null;
        try {
            // "Error" means monitored with is_success 0, covering servers and websites alike,
            // ordered by site_name.
            errorCursor = mSQLiteDatabase.query(DB_TABLE_SITE, SiteColumns.SITE_QUERY_COLUMNS,
                    SiteColumns.IS_MONITORING + "=? and " + SiteColumns.IS_SUCCESS + " =?", new String[]{"1", "0"},
                    null, null, SiteColumns.SITE_NAME);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DatabasseAdapter", "error in getErrorSitesyByMonitoring");
        }
        return errorCursor;
    }

    //获取未预选的错误网站cursor
    public Cursor getNotIsPrecheckErrorSitesyMonitoring(int order){
        Cursor pnewCursor = null;
        String orderBy = null;
        // Uses the same sort-code mapping as getNotIsPrecheckNormalSites, applied to monitored
        // sites with is_success 0 and is_precheck 0.
        switch (order) {
            case SORT_BY_ID_ASC:
                orderBy = SiteColumns._ID + " asc";
                                break;
            case SORT_BY_ID_DESC:
                orderBy = SiteColumns._ID + " desc";
                                break;
            case SORT_BY_NAME_ASC:
                orderBy = SiteColumns.SITE_NAME + " asc";
                                break;
            case SORT_BY_NAME_DESC:
                orderBy = SiteColumns.SITE_NAME + " desc";
                                break;
            case SORT_BY_MANUAL_ASC:
                orderBy = SiteColumns.POSITION + " desc";
                                break;
        }
        try {
            pnewCursor = mSQLiteDatabase.query(DB_TABLE_SITE, SiteColumns.SITE_QUERY_COLUMNS,
                    SiteColumns.IS_MONITORING + "=? and " + SiteColumns.IS_SUCCESS + " =?"+"and "+SiteColumns.IS_PRECHECK + " =?", new String[]{"1", "0","0"},
                    null, null, orderBy);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DatabasseAdapter", "error in getNotIsPrecheckErrorSitesyMonitoring");
        }
        return pnewCursor;
    }


    //获取预选的错误网站
    public Cursor getPrecheckErrorSitesByMonitoring(){
        Cursor pnewCursor = null;
        try {
            // Bound flags 1, 0, 1: monitored precheck sites whose last check failed, in _id order.
            pnewCursor = mSQLiteDatabase.query(DB_TABLE_SITE, SiteColumns.SITE_QUERY_COLUMNS,
                    SiteColumns.IS_MONITORING + "=? and " + SiteColumns.IS_SUCCESS + " =?"+"and "+SiteColumns.IS_PRECHECK + " =?", new String[]{"1", "0","1"},
                    null, null, SiteColumns._ID);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DatabasseAdapter", "error in getPrecheckErrorSitesByMonitoring");
        }
        return pnewCursor;
    }

    public Cursor getErrorInfoByCreateTime(long startCreateTime, long endCreateTime) { // startCreateTime ->startpoint  endCreateTime->endpoint
        Cursor errorInfo = null;
        try {

            // Both time bounds are inclusive. request_time != 0 excludes logs with zero request
            // time, such as the four seeded by createOriginal. Grouping by _id leaves each row in
            // its own group, and rows come back oldest first.
            String selection = LogColumns.CREATE_TIME + ">=? and " + LogColumns.CREATE_TIME + "<=? and " + LogColumns.REQUEST_TIME + "!=?";
            String[] selectionArgs = {startCreateTime + "", endCreateTime + "", "0"};
            errorInfo = mSQLiteDatabase.query(DB_TABLE_LOG, null, selection, selectionArgs,
                    LogColumns._ID, null, LogColumns.CREATE_TIME + " asc");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return errorInfo;
    }

    //获取已添加的服务器
    public Cursor getServerByMonitoring() {
        try {

            // Returns the same rows as getAllServersByMonitoring: monitored servers in _id order,
            // with null on failure.
            String selection = SiteColumns.IS_SERVER + "=? and " + SiteColumns.IS_MONITORING + " =?";
            String[] selectionArgs = new String[]{"1", "1"}; // 1表示服务器 // 1表示监控中
            return mSQLiteDatabase.query(DB_TABLE_SITE, SiteColumns.SITE_QUERY_COLUMNS, selection, selectionArgs, null, null, SiteColumns._ID);
        } 
        catch (Exception e) {
            e.printStackTrace(); 
            Log.e("DatabasseAdapter", "error in getServerCursor");
        }

        return null;
    }

       //获取已添加的网站
    public Cursor getWebsiteByMonitoring() {
        try {

            // Monitored websites in _id order, the same selection as getAllWebsitesByMonitoring.
            String selection = SiteColumns.IS_SERVER + "=? and " + SiteColumns.IS_MONITORING + " =?";
            String[] selectionArgs = new String[]{"0", "1"}; // 0表示网站
            return mSQLiteDatabase.query(DB_TABLE_SITE, SiteColumns.SITE_QUERY_COLUMNS, selection, selectionArgs, null, null, SiteColumns._ID);
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.e("DatabasseAdapter", "error in getWebsiteCursor");
        }

        return null;
    }

    /**
     * get sites which are "Monitoring"
     * @return : cursor of sites
     */
    public Cursor getSitesByMonitoring() {
        try {

            String selection = SiteColumns.IS_MONITORING + "=?";
            String[] selectionArgs = new String[]{"1"};
            // Every monitored site, servers and websites together, ordered by site_name.
            return mSQLiteDatabase.query(DB_TABLE_SITE, SiteColumns.SITE_QUERY_COLUMNS, selection, selectionArgs, null, null, SiteColumns.SITE_NAME);
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.e("DatabasseAdapter", "error in getSitesByMonitoring");
        }

        return null;
    }
    /**
     * 通过priority获取data
     * **/
    public Cursor getSitesByPriority(int priority_code) {
        Cursor spCursor = null;
        try {

            String selection = SiteColumns.PRIORITY_CODE + "=? and " + SiteColumns.IS_MONITORING + "=?";
            // The priority is bound as text; 2 becomes "2", which matches the integer column
            // through its affinity. Only monitored sites are included.
            String[] selectionArgs = new String[]{""+priority_code, "1"};
            spCursor = mSQLiteDatabase.query(DB_TABLE_SITE, SiteColumns.SITE_QUERY_COLUMNS, selection, selectionArgs, null, null, SiteColumns.SITE_NAME);
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.e("DatabaseAdapter", "error in getSitesByPriority");
        }

        return spCursor;
    }

    /**
     * get row by row id from table site
     * @param rowId
     * @return
     */
    public Cursor getSiteById(int rowId) {
        try {
            // _id is unique, so the site_name ordering has no effect; the cursor holds one row or
            // none.
            return mSQLiteDatabase.query(DB_TABLE_SITE, SiteColumns.SITE_QUERY_COLUMNS,
                    SiteColumns._ID + "=" + rowId, null, null, null, SiteColumns.SITE_NAME);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DatabaseAdapter", "error in getsiteByid");
        }

        return null;
    }
    /**
     * get row by row id from table log
     * @param rowId
     * @return
     */
    public Cursor getLogById(int rowId) {
        Cursor cursor;
        try {
            // Returns the log row with this _id, projected through LOG_QUERY_COLUMNS, so the
            // LogColumns indices apply.
            cursor = mSQLiteDatabase.query(DB_TABLE_LOG, LogColumns.LOG_QUERY_COLUMNS,
                    LogColumns._ID + "=" + rowId, null, null, null, LogColumns._ID);
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DatabaseAdapter", "error in getLogById");
        }

        return null;
    }

//获取服务器
    public Cursor getAllServersByMonitoring() {

        Cursor serverCursor;
        try {
            String selection = SiteColumns.IS_SERVER + "=? and " + SiteColumns.IS_MONITORING + " =?";
            String[] selectionArgs = new String[]{"1", "1"};
            // Uses the same selection as getServerByMonitoring: is_server 1 and is_monitoring 1,
            // in _id order.
            serverCursor = mSQLiteDatabase.query(DB_TABLE_SITE, SiteColumns.SITE_QUERY_COLUMNS, selection, selectionArgs, null, null, SiteColumns._ID);
            return serverCursor;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DatabasseAdapter", "error in getServer");
        }
        return null;
    }
//获取网站
    public Cursor getAllWebsitesByMonitoring() {
        Cursor websiteCursor;
        try {
            String selection = SiteColumns.IS_SERVER + "=? and " + SiteColumns.IS_MONITORING + " =?";
            String[] selectionArgs = new String[]{"0", "1"};
            // Same as getWebsiteByMonitoring: is_server 0 and is_monitoring 1, in _id order.
            websiteCursor = mSQLiteDatabase.query(DB_TABLE_SITE, SiteColumns.SITE_QUERY_COLUMNS, selection, selectionArgs, null, null, SiteColumns._ID);
            return websiteCursor;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DatabasseAdapter", "error in getWebsite");
        }
        return null;
    }

// table log
    public Cursor getLogBySiteId(int siteId) {
        Cursor deviceLogInfoCursor = null;

        try {
            // Sorting by create_time descending with limit "1" yields the site's newest log only.
            // The cursor is empty when the site has no logs.
            deviceLogInfoCursor = mSQLiteDatabase.query(DB_TABLE_LOG, LogColumns.LOG_QUERY_COLUMNS, LogColumns.SITE_ID + "=" + siteId, null, null, null,  LogColumns.CREATE_TIME+" "+"desc",  "1");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("databaseadapter", "error in getLogBySiteId");
        }

        return deviceLogInfoCursor;
    }


    public int getAvgRequestTime(int siteid) {

        // AVG returns a real value that getInt truncates. For example, request times 100 and 151
        // average 125.5, and the method returns 125. With no logs for the site, AVG yields NULL.
        // If the query throws, the error is printed and 0 is returned.
        String sql = "select avg(" + LogColumns.REQUEST_TIME + ") as longest_time from " + DB_TABLE_LOG + " where " + LogColumns.SITE_ID + "=" + siteid;

        Cursor cursor = null;
        try {
            cursor = mSQLiteDatabase.rawQuery(sql, null);

            cursor.moveToFirst();

            return cursor.getInt(cursor.getColumnIndex("longest_time"));

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return 0;
    }

// table contact
    public Cursor getContactAll() {
        Cursor contactCursor = null;
        try {
            // Returns all contacts ordered by contact_name, or null if the query throws.
            contactCursor = mSQLiteDatabase.rawQuery("SELECT * FROM " + DB_TABLE_CONTACT + " ORDER BY " + ContactColumns.CONTACT_NAME, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("databaseadapter", "error in getContactAll");
        }

        return contactCursor;
    }

//获取id对应联系人cursot
    public Cursor getContactById(int contactId) {
        Cursor contactCursor = null;
        try {
            // The cursor holds the contact with this _id, or no row if there is none.
            contactCursor = mSQLiteDatabase.query(DB_TABLE_CONTACT, ContactColumns.CONTACT_QUERY_COLUMNS, ContactColumns._ID + "=" + contactId, null, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("databaseadapter", "error in getContactBySiteId");
        }

        return contactCursor;
    }

// table site_contact
    public Cursor getAllContactBySiteId(int siteId) {
        Cursor contactCursor = null;
        try {
            // Returns the link rows for one site. Position 1 in each row is contact_id, which
            // getAllContactCursorList reads.
            contactCursor = mSQLiteDatabase.query(DB_TABLE_SITE_CONTACT, SiteContactColumns.SITECONTACT_QUERY_COLUMN, SiteContactColumns.SITE_ID + "=" + siteId,
                    null, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("databaseadapter", "error in getAllContactBySiteId");
        }

        return contactCursor;
    }

    public List<Cursor> getAllContactCursorList(int siteId) {

        List<Cursor> cursorList = new ArrayList<Cursor>();
        Cursor cursor = getAllContactBySiteId(siteId);
        // Opens one contact cursor for each link row of the site. A contact id that no longer
        // exists gives an empty cursor rather than being skipped. The link cursor is closed here,
        // but the caller owns and must close every cursor in the returned list.
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                int contactId = cursor.getInt(1);
                Cursor cursor1 = mSQLiteDatabase.query(DB_TABLE_CONTACT, ContactColumns.CONTACT_QUERY_COLUMNS, ContactColumns._ID + "=" + contactId, null, null, null, null);
                cursorList.add(cursor1);
                cursor.moveToNext();
            }
        }
        cursor.close();

        return cursorList;
    }

    /**
     * 获取上一次刷新所有资源时间
     */
    public long getLastRefreshTime() {
        Cursor timeCursor = null;
        try {
            // Takes the maximum create_time over all logs of every site. On an empty log table MAX
            // yields NULL.
            timeCursor = mSQLiteDatabase.rawQuery("select max(" + LogColumns.CREATE_TIME + ") as last_time from " + DB_TABLE_LOG, null);
            timeCursor.moveToFirst();

            return timeCursor.getLong(timeCursor.getColumnIndex("last_time"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            timeCursor.close();
        }

        return 0;
    }

    /**
     * 获取指定网站状态信息的最近num次日志
     *
     * @param siteId_
     * @param requestNum
     */
    public Cursor getLogByNum(int siteId_, int requestNum) {
        Cursor logCursor = null;
        try {
            // Orders by _id descending, so the newest requestNum rows for the site come first. For
            // example, requestNum 10 returns up to ten rows. Both values are bound as text.
            logCursor = mSQLiteDatabase.rawQuery("SELECT * FROM " + DB_TABLE_LOG + " WHERE " + LogColumns.SITE_ID + "=? ORDER BY " + LogColumns._ID + " DESC LIMIT ?",
                    new String[]{String.valueOf(siteId_), String.valueOf(requestNum)});
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("databaseadapter", "error in getLogByNum");
        }

        return logCursor;
    }

    /**
     * 获取指定时间之后的 指定网站状态信息
     *
     * @param site_id
     * @param startTime
     * @return
     */
    public Cursor getLogByTime(int site_id, long startTime) {
        Cursor logCursor = null;
        try {
            // The start time is exclusive: a log created exactly at startTime is left out. The
            // rows are not ordered.
            logCursor = mSQLiteDatabase.rawQuery("SELECT * FROM " + DB_TABLE_LOG + " WHERE " + LogColumns.SITE_ID + "=? AND " + LogColumns.CREATE_TIME + ">?",
                    new String[]{String.valueOf(site_id), String.valueOf(startTime)});
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("databaseadapter", "error in getLogByTime");
        }

        return logCursor;
    }

    /**
     * 获取指定时间段的 指定网站状态信息
     *
     * @param site_id
     * @param startTime
     * @param endTime
     * @return
     */
    public Cursor getLogByTimeRange(int site_id, long startTime, long endTime) {
        Cursor logCursor = null;
        try {
            // Both ends are exclusive, so logs created exactly at startTime or endTime are left
            // out.
            logCursor = mSQLiteDatabase.rawQuery("SELECT * FROM " + DB_TABLE_LOG + " WHERE " + LogColumns.SITE_ID + "=? AND " + LogColumns.CREATE_TIME + ">? AND " + LogColumns.CREATE_TIME + "<? ",
                    new String[]{String.valueOf(site_id), String.valueOf(startTime), String.valueOf(endTime)});
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("databaseadapter", "error in getLogByTimeRange");
        }

        return logCursor;
    }

    /**
     * 查询指定创建时间的日志
     *
     * @param site_id
     * @param time    :日志-创建时间
     * @return
     */
    public Cursor getLogBySiteIdAndTime(int site_id, long time) {
        Cursor logCursor = null;
        try {
            // Matches the exact create_time for one site, so it returns every log of that site
            // that shares the timestamp.
            logCursor = mSQLiteDatabase.rawQuery("SELECT * FROM " + DB_TABLE_LOG + " WHERE " + LogColumns.CREATE_TIME + "=? AND " + LogColumns.SITE_ID + "=?",
                    new String[]{String.valueOf(time), String.valueOf(site_id)});
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("databaseadapter", "error in getLogByTime");
        }

        return logCursor;
    }

    /**
     * 查询指定创建时间的日志
     *
     * @param time : 日志-创建时间
     * @return
     */
    public Cursor getLogByTime(long time) {
        Cursor logCursor = null;
        try {
            // Unlike getLogBySiteIdAndTime, this matches the timestamp across all sites.
            logCursor = mSQLiteDatabase.rawQuery("SELECT * FROM " + DB_TABLE_LOG + " WHERE " + LogColumns.CREATE_TIME + " = " + time, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("databaseadapter", "error in getLogByTime");
        }

        return logCursor;
    }

    /**
     * 添加一行
     * 返回新行的ID
     */
    public long insertContact(ContactInfo contactInfo) {
        ContentValues values = new ContentValues();
        values.put(ContactColumns.CONTACT_NAME, contactInfo.getContact_name());
        values.put(ContactColumns.CONTACT_PHONE, contactInfo.getContact_phone());
        values.put(ContactColumns.CONTACT_MAIL, contactInfo.getContact_mail());
        values.put(ContactColumns.CREATE_TIME, contactInfo.getCreate_time());
        values.put(ContactColumns.UPDATE_TIME, contactInfo.getUpdate_time());
        values.put(ContactColumns.OTHER1, contactInfo.getOther1());
        values.put(ContactColumns.OTHER2, contactInfo.getOther2());

        // SQLite assigns the _id, and the new rowid is returned, or -1 if the insert fails.
        return mSQLiteDatabase.insert(DB_TABLE_CONTACT, null, values);
    }

//添加网站或服务器
    public long insertSite(SiteInfo siteInfo) {
        // Builds the row from siteInfo without _id, so SQLite assigns the next rowid. status_code
        // is not set here, so a new site starts with it NULL until insertLog writes a result.
        ContentValues values = new ContentValues();
        values.put(SiteColumns.SITE_NAME, siteInfo.getSite_name());
        values.put(SiteColumns.SITE_ADDRESS, siteInfo.getSite_address());
        values.put(SiteColumns.IS_SERVER, siteInfo.isIs_server());
        values.put(SiteColumns.PORT_TYPE, siteInfo.getPort_type());
        values.put(SiteColumns.SERVER_P0RT, siteInfo.getServer_port());
        values.put(SiteColumns.MONITOR_INTERVAL, siteInfo.getMonitor_interval());
        values.put(SiteColumns.IS_MONITORING, siteInfo.isIs_monitoring());
        values.put(SiteColumns.STATUS_CODES, siteInfo.getStatus_codes());
        values.put(SiteColumns.NEXT_REQUEST_TIME, siteInfo.getNext_request_time());
        values.put(SiteColumns.CREATE_TIME, siteInfo.getCreate_time());
        values.put(SiteColumns.UPDATE_TIME, siteInfo.getUpdate_time());
        values.put(SiteColumns.IS_SUCCESS, siteInfo.isIs_success());
        values.put(SiteColumns.IS_PRECHECK, siteInfo.isPrecheck());
        values.put(SiteColumns.REQUEST_TIME, siteInfo.getRequest_time());
        values.put(SiteColumns.OTHER2, siteInfo.getOther2());
        values.put(SiteColumns.POSITION, siteInfo.getPosition());
        values.put(SiteColumns.PROTOCOL_CONTENT,siteInfo.getProtocol_content());
        values.put(SiteColumns.PRIORITY_CODE,siteInfo.getPriority_code());
        values.put(SiteColumns.CATEGORY_CODE,siteInfo.getCategory_code());
        values.put(SiteColumns.PROTOCOL_IDENTITY,siteInfo.getProtocol_identity());

        values.put(SiteColumns.LAST_REQUEST_START_TIME,siteInfo.getLast_request_start_time());
        values.put(SiteColumns.LAST_STATUS,siteInfo.getLast_status());
        values.put(SiteColumns.STATUS_START_TIME,siteInfo.getStatus_start_time());
        values.put(SiteColumns.RESPONSE_CONTENT,siteInfo.getResponse_content());

        return mSQLiteDatabase.insert(DB_TABLE_SITE, null, values);
    }


    /* 插入站点，保留其原有ID */
    public long insertSiteByManully(SiteInfo siteInfo){
        // Unlike insertSite, it passes siteInfo's id as _id and also writes status_code. An id
        // already in the table makes the insert fail, and SQLiteDatabase.insert then returns -1.
        ContentValues values = new ContentValues();
        values.put(SiteColumns._ID, siteInfo.getId());
        values.put(SiteColumns.SITE_NAME, siteInfo.getSite_name());
        values.put(SiteColumns.SITE_ADDRESS, siteInfo.getSite_address());
        values.put(SiteColumns.IS_SERVER, siteInfo.isIs_server());
        values.put(SiteColumns.PORT_TYPE, siteInfo.getPort_type());
        values.put(SiteColumns.SERVER_P0RT, siteInfo.getServer_port());
        values.put(SiteColumns.MONITOR_INTERVAL, siteInfo.getMonitor_interval());
        values.put(SiteColumns.IS_MONITORING, siteInfo.isIs_monitoring());
        values.put(SiteColumns.STATUS_CODES, siteInfo.getStatus_codes());
        values.put(SiteColumns.NEXT_REQUEST_TIME, siteInfo.getNext_request_time());
        values.put(SiteColumns.CREATE_TIME, siteInfo.getCreate_time());
        values.put(SiteColumns.UPDATE_TIME, siteInfo.getUpdate_time());
        values.put(SiteColumns.IS_SUCCESS, siteInfo.isIs_success());
        values.put(SiteColumns.IS_PRECHECK, siteInfo.isPrecheck());
        values.put(SiteColumns.OTHER2, siteInfo.getOther2());
        values.put(SiteColumns.POSITION, siteInfo.getPosition());
        values.put(SiteColumns.REQUEST_TIME, siteInfo.getRequest_time());
        values.put(SiteColumns.STATUS_CODE, siteInfo.getStatus_code());
        values.put(SiteColumns.PROTOCOL_CONTENT,siteInfo.getProtocol_content());
        values.put(SiteColumns.PROTOCOL_IDENTITY,siteInfo.getProtocol_identity());
        values.put(SiteColumns.PRIORITY_CODE,siteInfo.getPriority_code());
        values.put(SiteColumns.CATEGORY_CODE,siteInfo.getCategory_code());
        values.put(SiteColumns.LAST_REQUEST_START_TIME,siteInfo.getLast_request_start_time());
        values.put(SiteColumns.LAST_STATUS,siteInfo.getLast_status());
        values.put(SiteColumns.STATUS_START_TIME,siteInfo.getStatus_start_time());
        values.put(SiteColumns.RESPONSE_CONTENT,siteInfo.getResponse_content());

        return mSQLiteDatabase.insert(DB_TABLE_SITE, null, values);

    }

    /**
     * 添加一行<br>
     * return insert row
     */
    public long insertSiteContact(SiteContactInfo siteContactInfo) {
        // Links one contact to one site and returns the new link rowid. Nothing here stops the
        // same pair from being inserted twice.
        ContentValues values = new ContentValues();
        values.put(SiteContactColumns.CONTACT_ID, siteContactInfo.getContact_id());
        values.put(SiteContactColumns.SITE_ID, siteContactInfo.getSite_id());
        values.put(SiteContactColumns.OTHER1, siteContactInfo.getOther1());

        return mSQLiteDatabase.insert(DB_TABLE_SITE_CONTACT, null, values);
    }

    /**
     * 添加一行<br>
     * return insert row
     */
    public synchronized long insertLog(LogInfo logInfo) {
        // First copies the check result into the site row through updateSitesById, then inserts
        // the log row. The two writes share no transaction, so the site row is updated even if the
        // log insert fails. The method is synchronized on the adapter, as are the update methods
        // it shares with, so threads using one adapter cannot interleave these writes.
        ContentValues values = new ContentValues();
        values.put(LogColumns.SITE_ID, logInfo.getSite_id());
        values.put(LogColumns.STATUS_CODE, logInfo.getStatus_code());
        values.put(LogColumns.REQUEST_TIME, logInfo.getRequest_time());
        values.put(LogColumns.REQUEST_COUNT, logInfo.getRequest_count());
        values.put(LogColumns.CREATE_TIME, logInfo.getCreate_time());
        values.put(LogColumns.LOG_RECORD, logInfo.getLog_record());
        values.put(LogColumns.OTHER1, logInfo.getOther1());
        values.put(LogColumns.OTHER2, logInfo.getOther2());
        values.put(LogColumns.IS_SUCCESS,logInfo.getIs_success());

        int site_id = logInfo.getSite_id();
        int request_time = logInfo.getRequest_time();
        String statuscode = logInfo.getStatus_code();
        String response_content = logInfo.getLog_record();
        int isSuccess = logInfo.getIs_success();
        updateSitesById(site_id,request_time,logInfo.getCreate_time(),statuscode,response_content,isSuccess);
        return mSQLiteDatabase.insert(DB_TABLE_LOG, null, values);
    }

    public synchronized boolean updateSitesById(int id, int request_time, long endtime, String statuscode,String response_content, int isSuccess) {
        boolean ret = false;

        ContentValues contentValues = new ContentValues();
        // The site's update_time receives the log's create_time, and response_content receives the
        // log record text. The method returns true when the site id exists.
        contentValues.put(SiteColumns.UPDATE_TIME, endtime);
        contentValues.put(SiteColumns.REQUEST_TIME, request_time);
        contentValues.put(SiteColumns.STATUS_CODE, statuscode);
        contentValues.put(SiteColumns.RESPONSE_CONTENT,response_content);
        contentValues.put(SiteColumns.IS_SUCCESS, isSuccess);
        ret = mSQLiteDatabase.update(DB_TABLE_SITE, contentValues, SiteColumns._ID + "=" + id, null) > 0;
        return ret;
    }

    public synchronized boolean updateSiteById(int id, long last_request_start_time, int last_status,long status_start_time) {
        boolean ret = false;
        ContentValues contentValues = new ContentValues();
        // Records the state-change bookkeeping: when the last request started, the last status,
        // and when the current status began. SiteColumns documents last_status as 0 down, 1 up, 2
        // timeout and 3 other.
        contentValues.put(SiteColumns.LAST_REQUEST_START_TIME, last_request_start_time);
        contentValues.put(SiteColumns.LAST_STATUS,last_status);
        contentValues.put(SiteColumns.STATUS_START_TIME,status_start_time);
        ret = mSQLiteDatabase.update(DB_TABLE_SITE, contentValues, SiteColumns._ID + "=" + id, null) > 0;
        return ret;
    }

    public synchronized boolean updateSiteById(int id, long last_request_start_time) {
        boolean ret = false;
        ContentValues contentValues = new ContentValues();
        // Updates only the request start time and leaves last_status and status_start_time as they
        // were.
        contentValues.put(SiteColumns.LAST_REQUEST_START_TIME, last_request_start_time);
        ret = mSQLiteDatabase.update(DB_TABLE_SITE, contentValues, SiteColumns._ID + "=" + id, null) > 0;
        return ret;
    }

    public synchronized boolean updateBasicSiteInfoById(int id, String sitename, String siteaddress,int port,String statuscode,String siteType) {
        boolean ret = false;
        ContentValues contentValues = new ContentValues();
        // _id is rewritten with the same id it is matched on, so it does not change. The
        // statuscode argument goes to status_codes, the accepted list, not to status_code.
        // port_type changes only when siteType is non-null.
        contentValues.put(SiteColumns._ID, id);
        contentValues.put(SiteColumns.SITE_NAME, sitename);
        contentValues.put(SiteColumns.SITE_ADDRESS, siteaddress);
        contentValues.put(SiteColumns.SERVER_P0RT,port);
        contentValues.put(SiteColumns.STATUS_CODES,statuscode);
        if(siteType != null) {
            contentValues.put(SiteColumns.PORT_TYPE, siteType);
        }
        ret = mSQLiteDatabase.update(DB_TABLE_SITE, contentValues, SiteColumns._ID + "=" + id, null) > 0;
        return ret;
    }

    public synchronized boolean markSiteErrorOrNot(int id, boolean markNotError) {
        boolean ret = false;
        ContentValues contentValues = new ContentValues();
        // The Boolean is stored as 1 for true and 0 for false, the values the is_success queries
        // bind against. The method returns true when the site exists.
        contentValues.put(SiteColumns.IS_SUCCESS, markNotError);
        ret = mSQLiteDatabase.update(DB_TABLE_SITE, contentValues, SiteColumns._ID + "=" + id, null) > 0;
        return ret;
    }

    public boolean isCreated(long create_time) {
        boolean ret = false;
        Cursor cursor = null;
        try {
            cursor = mSQLiteDatabase.query(DB_TABLE_LOG, LogColumns.LOG_QUERY_COLUMNS,
                    LogColumns.CREATE_TIME + "=" + create_time, null, null, null, null);
            // Returns true when any log row, from any site, has exactly this create_time.
            // Exceptions are printed, and the method then returns false.
            ret = cursor.getCount() > 0;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("databaseadapter", "error in isCreated");
        }
        finally {
            cursor.close();
        }

        return ret;
    }

    public boolean updateLog(long time, String logRecord) {
        boolean ret = false;

        ContentValues contentValues = new ContentValues();
        contentValues.put(LogColumns.LOG_RECORD, logRecord);
        // Matches on create_time alone, so every log row sharing that timestamp, from any site,
        // receives the new record text.
        ret = mSQLiteDatabase.update(DB_TABLE_LOG, contentValues, LogColumns.CREATE_TIME + "=" + time, null) > 0;

        return ret;
    }

    public boolean updateLog(long time,LogInfo loginfo) {
        boolean ret = false;
        ContentValues contentValues = new ContentValues();
        // Overwrites site_id, status_code, request_time, request_count and is_success on every log
        // with this create_time. log_record, other1 and other2 are left as they were.
        contentValues.put(LogColumns.SITE_ID, loginfo.getSite_id());
        contentValues.put(LogColumns.STATUS_CODE, loginfo.getStatus_code());
        contentValues.put(LogColumns.REQUEST_TIME, loginfo.getRequest_time());
        contentValues.put(LogColumns.REQUEST_COUNT, loginfo.getRequest_count());
        contentValues.put(LogColumns.IS_SUCCESS,loginfo.getIs_success());
        ret = mSQLiteDatabase.update(DB_TABLE_LOG, contentValues, LogColumns.CREATE_TIME + "=" + time, null) > 0;

        return ret;
    }

    public boolean updateContact(int id, String[] columnNames, String[] values) {
        boolean ret = false;
        ContentValues contentValues = new ContentValues();

        // Works like updateCategory, with parallel arrays of column names and text values applied
        // to one contact by _id.
        for (int i = 0; i < columnNames.length; i++) {
            contentValues.put(columnNames[i], values[i]);
        }
        ret = mSQLiteDatabase.update(DB_TABLE_CONTACT, contentValues, ContactColumns._ID + "=" + id, null) > 0;

        return ret;
    }

    public boolean updateContact(int id, String[] columnNames, int[] values) {
        boolean ret = false;

        ContentValues contentValues = new ContentValues();

        // Same as the String overload, but the values are stored as integers.
        for (int i = 0; i < columnNames.length; i++) {
            contentValues.put(columnNames[i], values[i]);
        }
        ret = mSQLiteDatabase.update(DB_TABLE_CONTACT, contentValues, ContactColumns._ID + "=" + id, null) > 0;

        return ret;
    }

    public boolean updateSite(int id, String[] columnNames, int[] values) {
        boolean ret = false;

        ContentValues contentValues = new ContentValues();

        // Sets integer columns on one site by _id. values must be at least as long as columnNames.
        for (int i = 0; i < columnNames.length; i++) {
            contentValues.put(columnNames[i], values[i]);
        }
        ret = mSQLiteDatabase.update(DB_TABLE_SITE, contentValues, SiteColumns._ID + "=" + id, null) > 0;

        return ret;
    }

    public boolean updateSite(int id, String[] columnNames, String[] values) {
        boolean ret = false;

        ContentValues contentValues = new ContentValues();

        // Text variant of the same parallel-array update on the site table.
        for (int i = 0; i < columnNames.length; i++) {
            contentValues.put(columnNames[i], values[i]);
        }
        ret = mSQLiteDatabase.update(DB_TABLE_SITE, contentValues, SiteColumns._ID + "=" + id, null) > 0;

        return ret;
    }

    public boolean updateSite(SiteInfo siteInfo) {
        boolean ret = false;
        // Overwrites every site column except _id, which only selects the row through
        // siteInfo.getId(). Fields left unset in siteInfo therefore overwrite the stored values.
        ContentValues contentValues = new ContentValues();
        contentValues.put(SiteColumns.SITE_NAME, siteInfo.getSite_name());
        contentValues.put(SiteColumns.SITE_ADDRESS, siteInfo.getSite_address());
        contentValues.put(SiteColumns.IS_SERVER, siteInfo.isIs_server());
        contentValues.put(SiteColumns.PORT_TYPE, siteInfo.getPort_type());
        contentValues.put(SiteColumns.SERVER_P0RT, siteInfo.getServer_port());
        contentValues.put(SiteColumns.MONITOR_INTERVAL, siteInfo.getMonitor_interval());
        contentValues.put(SiteColumns.IS_MONITORING, siteInfo.isIs_monitoring());
        contentValues.put(SiteColumns.STATUS_CODES, siteInfo.getStatus_codes());
        contentValues.put(SiteColumns.NEXT_REQUEST_TIME, siteInfo.getNext_request_time());
        contentValues.put(SiteColumns.CREATE_TIME, siteInfo.getCreate_time());
        contentValues.put(SiteColumns.UPDATE_TIME, siteInfo.getUpdate_time());
        contentValues.put(SiteColumns.IS_SUCCESS, siteInfo.isIs_success());
        contentValues.put(SiteColumns.IS_PRECHECK, siteInfo.isPrecheck());
        contentValues.put(SiteColumns.OTHER2, siteInfo.getOther2());
        contentValues.put(SiteColumns.POSITION, siteInfo.getPosition());
        contentValues.put(SiteColumns.REQUEST_TIME, siteInfo.getRequest_time());
        contentValues.put(SiteColumns.STATUS_CODE, siteInfo.getStatus_code());
        contentValues.put(SiteColumns.PRIORITY_CODE,siteInfo.getPriority_code());
        contentValues.put(SiteColumns.CATEGORY_CODE,siteInfo.getCategory_code());
        contentValues.put(SiteColumns.PROTOCOL_CONTENT,siteInfo.getProtocol_content());
        contentValues.put(SiteColumns.PROTOCOL_IDENTITY,siteInfo.getProtocol_identity());
        contentValues.put(SiteColumns.RESPONSE_CONTENT,siteInfo.getResponse_content());
           contentValues.put(SiteColumns.LAST_REQUEST_START_TIME,siteInfo.getLast_request_start_time());
        contentValues.put(SiteColumns.STATUS_START_TIME,siteInfo.getStatus_start_time());
        contentValues.put(SiteColumns.LAST_STATUS,siteInfo.getLast_status());
        ret = mSQLiteDatabase.update(DB_TABLE_SITE, contentValues, SiteColumns._ID + "=" + siteInfo.getId(), null) > 0;

        return ret;
    }

    public boolean updateContact(ContactInfo contactInfo) {
        boolean ret = false;

        // Writes name, phone, mail and the two timestamps, leaving other1 and other2 untouched.
        // The row is chosen by getContact_id().
        ContentValues contentValues = new ContentValues();
        contentValues.put(ContactColumns.CONTACT_NAME, contactInfo.getContact_name());
        contentValues.put(ContactColumns.CONTACT_PHONE, contactInfo.getContact_phone());
        contentValues.put(ContactColumns.CONTACT_MAIL, contactInfo.getContact_mail());
        contentValues.put(ContactColumns.CREATE_TIME, contactInfo.getCreate_time());
        contentValues.put(ContactColumns.UPDATE_TIME, contactInfo.getUpdate_time());
        ret = mSQLiteDatabase.update(DB_TABLE_CONTACT, contentValues, ContactColumns._ID + "=" + contactInfo.getContact_id(), null) > 0;

        return ret;
    }

    public boolean deleteLog(int siteId) {
        // Deletes every log of the site and returns true when at least one row was removed.
        return mSQLiteDatabase.delete(DB_TABLE_LOG, LogColumns.SITE_ID + "=" + siteId, null) > 0;
    }

    /**
     * 删除所有的日志 log
     *
     * @return
     */
    public boolean deleteAllLog() {
        // A null where clause deletes every row; the method returns false when the table was
        // already empty.
        return mSQLiteDatabase.delete(DB_TABLE_LOG, null, null) > 0;
    }

    /**
     * 删除早于指定时间的日志
     *
     * @param earlyTime 截止时间
     * @return
     */
    public boolean deleteEarlyTimeLog(long earlyTime) {
        // The bound is exclusive: a log created exactly at earlyTime is kept.
        return mSQLiteDatabase.delete(DB_TABLE_LOG, LogColumns.CREATE_TIME + "<" + earlyTime, null) > 0;
    }

    public boolean deleteContactById(int contactId) {
        // The link rows are removed first so that no site_contact row keeps a contact_id with no
        // contact. The method returns true only when the contact row was deleted.
        mSQLiteDatabase.delete(DB_TABLE_SITE_CONTACT, SiteContactColumns.CONTACT_ID + "=" + contactId, null);
        return mSQLiteDatabase.delete(DB_TABLE_CONTACT, ContactColumns._ID + "=" + contactId, null) > 0;
    }

    public boolean deleteSiteById(int siteId) {
        // Removes the site's logs and contact links before the site row itself, since nothing in
        // the schema cascades. The return value reflects only the site delete.
        mSQLiteDatabase.delete(DB_TABLE_LOG, LogColumns.SITE_ID + "=" + siteId, null);
        mSQLiteDatabase.delete(DB_TABLE_SITE_CONTACT, SiteContactColumns.SITE_ID + "=" + siteId, null);

        return mSQLiteDatabase.delete(DB_TABLE_SITE, SiteColumns._ID + "=" + siteId, null) > 0;
    }

    public boolean deleteContactOfSite(int siteId, int contactId) {
        // Removes a single site-contact pair. The contact row and the site's other links remain.
        return mSQLiteDatabase.delete(DB_TABLE_SITE_CONTACT, SiteContactColumns.SITE_ID + "=" + siteId + " and " + SiteContactColumns.CONTACT_ID + "=" + contactId, null) > 0;
    }

    /**
     * Moves every contact link of one site to another, e.g. from -1 to the id a new site got.
     */
    public void moveSiteContacts(int fromSiteId, int toSiteId) {
        ContentValues values = new ContentValues();
        values.put(SiteContactColumns.SITE_ID, toSiteId);
        // The ids are bound as text rather than concatenated into the SQL. The update returns
        // nothing, so a caller cannot tell how many links moved.
        mSQLiteDatabase.update(DB_TABLE_SITE_CONTACT, values, SiteContactColumns.SITE_ID + "=?",
                new String[]{String.valueOf(fromSiteId)});
    }

    public boolean deleteContactBySite(int siteId) {
        // Removes all contact links of the site but not the contact rows, which other sites may
        // still reference.
        return mSQLiteDatabase.delete(DB_TABLE_SITE_CONTACT, SiteContactColumns.SITE_ID + "=" + siteId, null) > 0;
    }

    public void updateBackup(){
    }

    /**
     * The sort codes compared with MonitoringFragment.mSort and with the order arguments. Code 4,
     * SORT_BY_MANUAL_ASC, is mapped to position descending in every switch here.
     */
    private static final int SORT_BY_ID_ASC = 0;
    private static final int SORT_BY_ID_DESC = 1;
    private static final int SORT_BY_NAME_ASC = 2;
    private static final int SORT_BY_NAME_DESC = 3;
    private static final int SORT_BY_MANUAL_ASC = 4;

    /**
     * Each constant pair gives a log column's name and its position in LOG_QUERY_COLUMNS and
     * CREATE_TABLE_LOG.
     */
    public static class LogColumns implements BaseColumns {
        /**
         * The unique ID for a row.
         * <P>
         * Type: INTEGER (long)
         * </P>
         */
        public static final String _ID = "_id";
        public static final int _ID_INDEX = 0;

        /**
         * site id
         * <P>
         * Type: INTEGER (int)
         * </P>
         */
        public static final String SITE_ID = "site_id";
        public static final int SITE_ID_INDEX = 1;

        /**
         * recorded status code
         * Type: VARCHAR(50)
         */
        public static final String STATUS_CODE = "status_code";
        public static final int STATUS_CODE_INDEX = 2;

        /**
         * response time
         * Type: INTEGER
         */
        public static final String REQUEST_TIME = "request_time";
        public static final int REQUEST_TIME_INDEX = 3;

        /**
         * request count
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final String REQUEST_COUNT = "request_count";
        public static final int REQUEST_COUNT_INDEX = 4;

        /**
         * 当前请求开始时间
         * <P>
         * Type: UNSIGNED BIG INT
         * </P>
         */
        public static final String CREATE_TIME = "create_time";
        public static final int CREATE_TIME_INDEX = 5;


        /**
         * response content
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String LOG_RECORD = "log_record";
        public static final int LOG_RECORD_INDEX = 6;

        /**
         * reserved
         * <p>
         * Type: INTEGER
         * </p>
         */
        public static final String OTHER1 = "other1";
        public static final int OTHER1_INDEX = 7;

        /**
         * reserved
         * <p>
         * Type: VARCHAR（50）
         * </p>
         */
        public static final String OTHER2 = "other2";
        public static final int OTHER2_INDEX = 8;

        /**
         * the log is error or notError
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final String IS_SUCCESS = "is_success";
        public static final int IS_SUCCESS_INDEX = 9;

        /**
         * getLogById, getLogBySiteId and isCreated project these columns, so their cursors match
         * the *_INDEX values whatever the physical table order. The SELECT * log queries rely on
         * the physical order instead, which the version 4 rebuild makes match.
         */
        static final String[] LOG_QUERY_COLUMNS = {
                _ID,
                SITE_ID,
                STATUS_CODE,
                REQUEST_TIME,
                REQUEST_COUNT,
                CREATE_TIME,
                LOG_RECORD,
                OTHER1,
                OTHER2,
                IS_SUCCESS
        };

    }

    /**
     * Each constant pair gives a site column's name and its position in SITE_QUERY_COLUMNS and
     * CREATE_TABLE_SITE. updateMarkErrorToIsSuccess and getAllCategoryCursorList read positions 12
     * and 19 by number.
     */
    public static class SiteColumns implements BaseColumns {

        /**
         * The unique ID for a row.
         * <P>
         * Type: INTEGER (long)
         * </P>
         */
        public static final String _ID = "_id";
        public static final int _ID_INDEX = 0;
        /**
         * site name
         * <P>
         * Type: VARCHAR(50)
         * </P>
         */
        public static final String SITE_NAME = "site_name";
        public static final int SITE_NAME_INDEX = 1;

        /**
         * site address
         * <P>
         * Type: VARCHAR(50)
         * </P>
         */
        public static final String SITE_ADDRESS = "site_address";
        public static final int SITE_ADDRESS_INDEX = 2;
        /**
         * is site a server
         * <P>
         * Type: BOOLEAN
         * </P>
         */
        public static final String IS_SERVER = "is_server";
        public static final int IS_SERVER_INDEX = 3;
        /**
         * the type of server
         * <P>
         * Type: VARCHAR(50)
         * </P>
         */
        public static final String PORT_TYPE = "port_type";
        public static final int PORT_TYPE_INDEX = 4;
        /**
         * the server's port ,only use for sever
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final String SERVER_P0RT = "server_port";
        public static final int SERVER_P0RT_INDEX = 5;
        /**
         * the monitor_interval for this site
         * <p>
         * Type: INTEGER
         * </p>
         */
        public static final String MONITOR_INTERVAL = "monitor_interval";
        public static final int MONITOR_INTERVAL_INDEX = 6;
        /**
         * if this site is monitoring
         * <P>
         * Type: BOOLEAN
         * </P>
         */
        public static final String IS_MONITORING = "is_monitoring";
        public static final int IS_MONITORING_INDEX = 7;
        /**
         * the success status codes entered by the user, separated by "/"
         * Type: VARCHAR(100)
         */
        public static final String STATUS_CODES = "status_codes";
        public static final int STATUS_CODES_INDEX = 8;
        /**
         * 下次发送监视的时间
         * <P>
         * Type: UNSIGNED BIG INT
         * </P>
         */
        public static final String NEXT_REQUEST_TIME = "next_request_time";
        public static final int NEXT_REQUEST_TIME_INDEX = 9;
        /**
         * 站点的创建时间
         * <P>
         * Type: UNSIGNED BIG INT
         * </P>
         */
        public static final String CREATE_TIME = "create_time";
        public static final int CREATE_TIME_INDEX = 10;
        /**
         * 站点的更新时间
         * <P>
         * Type: UNSIGNED BIG INT
         * </P>
         */
        public static final String UPDATE_TIME = "update_time";
        public static final int UPDATE_TIME_INDEX = 11;
        /**
         * 站点的状态
         * <P>
         * Type: BOOLEAN
         * </P>
         */
        public static final String IS_SUCCESS = "is_success";
        public static final int IS_SUCCESS_INDEX = 12;


        /**
         * if this site is precheck
         * <P>
         * Type: BOOLEAN
         * <P>
         */
        public static final String IS_PRECHECK="is_precheck";
        public static final int IS_PRECHECK_INDEX = 13;

        /**
         * reserved
         * <p>
         * Type: VARCHAR（50）
         * </P>
         */
        public static final String OTHER2 = "other2";
        public static final int OTHER2_INDEX = 14;

/**
         * manual sort position
         * <P>
         * Type: INTEGER
         * <P>
         */
        public static final String POSITION = "position";
        public static final int POSITION_INDEX = 15;

        /**
         * recorded requested_time
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final String REQUEST_TIME  = "request_time";
        public static final int REQUEST_TIME_INDEX = 16;

        /**
         * recorded status_code
         * <P>
         * Type: VARCHAR(50)
         * </P>
         */
        public static final String STATUS_CODE  = "status_code";
        public static final int STATUS_CODE_INDEX = 17;

        /**
         * the priority of this site
         * <p>
         * Type: SMALLINT
         * </p>
         */
        public static final String PRIORITY_CODE = "priority_code";
        public static final int PRIORITY_CODE_INDEX = 18;

        /**
         * category_code  for sites
         * <P>
         * Type: INTEGER
         * <P>
         */
        public static final String CATEGORY_CODE = "category_code";
        public static final int CATEGORY_CODE_INDEX = 19;

        /**
         * PROTOCOL_CONTENT:  before request
         * <P>
         * Type: TEXT;
         */
        public static final String PROTOCOL_CONTENT="protocol_content";
        public static final int PROTOCOL_CONTENT_INDEX = 20;

        /**
         * PROTOCOL_IDENTITY;  request protocol content cache
         * <P>
         * Type: TEXT;
         */
        public static final String PROTOCOL_IDENTITY="protocol_identity";
        public static final int PROTOCOL_IDENTITY_INDEX = 21;

        /**
         *  this site last request start time;
         *  <P>
         *  type: UNSIGNED BIG INT
         *  </>
         */
        public static final String LAST_REQUEST_START_TIME = "last_request_start_time";
        public static final int LAST_REQUEST_START_TIME_INDEX = 22;

        /**
         *   this site last status;
         *   0:down;1:up;2:timeout;3:others or unknow;
         *   <P>
         *   type: INTEGER
         *   </>
         */
        public static final String LAST_STATUS = "last_status";
        public static final int LAST_STATUS_INDEX=23;

        /**
         *  this site start the current status;(status change)
         *   set status to 0 when add a new site
         *  <P>
         *  Type: UNSIGNED BIG INT
         *  <p>
         */
        public static final String STATUS_START_TIME = "status_start_time";
        public static final int STATUS_START_TIME_INDEX = 24;

        /**
         * RESPONSE_CONTENT: response content;after request
         * <P>
         * Type: TEXT;
         */
        public static final String RESPONSE_CONTENT="response_content";
        public static final int RESPONSE_CONTENT_INDEX = 25;

        /**
         * Most site queries project this array, so a SiteInfo built from their cursors and the
         * positional reads line up with the *_INDEX constants, even on a database whose physical
         * order came from a chain of ALTER statements.
         */
        public static final String[] SITE_QUERY_COLUMNS = {
                _ID,
                SITE_NAME,
                SITE_ADDRESS,
                IS_SERVER,
                PORT_TYPE,
                SERVER_P0RT,
                MONITOR_INTERVAL,
                IS_MONITORING,
                STATUS_CODES,
                NEXT_REQUEST_TIME,
                CREATE_TIME,
                UPDATE_TIME,
                IS_SUCCESS,
                IS_PRECHECK,
                OTHER2,
                POSITION,
                REQUEST_TIME,
                STATUS_CODE,
                PRIORITY_CODE,
                CATEGORY_CODE,
                PROTOCOL_CONTENT,
                PROTOCOL_IDENTITY,
                LAST_REQUEST_START_TIME,
                LAST_STATUS,
                STATUS_START_TIME,
                RESPONSE_CONTENT
        };

    }

    /**
     * Each constant pair gives a contact column's name and its position in CONTACT_QUERY_COLUMNS
     * and CREATE_TABLE_CONTACT.
     */
    public static class ContactColumns implements BaseColumns {
        /**
         * The unique ID for a row.
         * <P>
         * Type: INTEGER (long)
         * </P>
         */
        public static final String _ID = "_id";
        public static final int _ID_INDEX = 0;
        /**
         * contact name
         * <P>
         * Type: VARCHAR(50)
         * </P>
         */
        public static final String CONTACT_NAME = "contact_name";
        public static final int CONTACT_NAME_INDEX = 1;
        /**
         * contact phone
         * <P>
         * Type: VARCHAR(50)
         * </P>
         */
        public static final String CONTACT_PHONE = "contact_phone";
        public static final int CONTACT_PHONE_INDEX = 2;
        /**
         * contact email
         * <P>
         * Type: VARCHAR(50)
         * </P>
         */
        public static final String CONTACT_MAIL = "contact_mail";
        public static final int CONTACT_MAIL_INDEX = 3;
        /**
         * create time
         * <P>
         * Type: UNSIGNED BIG INT
         * </P>
         */
        public static final String CREATE_TIME = "create_time";
        public static final int CREATE_TIME_INDEX = 4;
        /**
         * update time
         * <P>
         * Type: UNSIGNED BIG INT
         * </P>
         */
        public static final String UPDATE_TIME = "update_time";
        public static final int UPDATE_TIME_INDEX = 5;
        /**
         * reserved
         * <p>
         * Type: VARCHAR（50）
         * </p>
         */
        public static final String OTHER1 = "other1";
        public static final int OTHER1_INDEX = 6;
        /**
         * reserved
         * <p>
         * Type: INTEGER
         * </p>
         */
        public static final String OTHER2 = "other2";
        public static final int OTHER2_INDEX = 7;

        /**
         * getContactById and getAllContactCursorList project these columns, so their cursors
         * follow the indices above. getContactAll uses SELECT * instead.
         */
        static final String[] CONTACT_QUERY_COLUMNS = {
                _ID,
                CONTACT_NAME,
                CONTACT_PHONE,
                CONTACT_MAIL,
                CREATE_TIME,
                UPDATE_TIME,
                OTHER1,
                OTHER2,
        };
    }

    /**
     * Each constant pair gives a site_contact column's name and its position;
     * getAllContactCursorList reads CONTACT_ID at position 1.
     */
    public static class SiteContactColumns implements BaseColumns {
        /**
         * The unique ID for a row.
         * <P>
         * Type: INTEGER (long)
         * </P>
         */
        public static final String _ID = "_id";
        public static final int _ID_INDEX = 0;
        /**
         * contact ID, refers to ContactColumns._ID
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final String CONTACT_ID = "contact_id";
        public static final int CONTACT_ID_INDEX = 1;
        /**
         * site id, refers to SiteColumns._ID
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final String SITE_ID = "site_id";
        public static final int SITE_ID_INDEX = 2;
        /**
         * reserved
         * <p>
         * Type: VARCHAR（50）
         * </p>
         */
        public static final String OTHER1 = "other1";
        public static final int OTHER1_INDEX = 3;

        /**
         * Projected by getAllContactBySiteId. The _id comes first, then contact_id, so the contact
         * id sits at position 1.
         */
        static final String[] SITECONTACT_QUERY_COLUMN = {
                _ID,
                CONTACT_ID,
                SITE_ID,
                OTHER1,
        };
    }
    /**
     * Each constant pair gives a category column's name and position; sites refer to _id through
     * category_code.
     */
    public static class CategoryColumns implements BaseColumns{
        /**
         * The unique ID for a row.
         * <P>
         * Type: INTEGER (long)
         * </P>
         */
        public static final String _ID = "_id";
        public static final int _ID_INDEX = 0;
        /**
         * category_name
         * <P>
         * Type: VARCHAR(50)
         * </P>
         */
        public static final String CATEGORY_NAME = "category_name";
        public static final int CATEGORY_NAME_INDEX = 1;

        /**
         * Projected by getCategoryNameById, getCategoryById and getAllCategoryCursorList.
         * CategoryInfo reads its name from position 1.
         */
        static final String[] CATEGORY_QUERY_COLUMNS = {
                _ID,
                CATEGORY_NAME
        };

    }

    /*
     * DbHelper extends SQLiteOpenHelper: creates and upgrades the database
     * */
    public static class DbHelper extends SQLiteOpenHelper {
        /**
         * Preference key that onCreate sets to true when a new database file is created, alongside
         * "first_time_background".
         */
        private static final String FIRST_TIME_INSTALL = "first_time_install";
        private Context mDBcontext;
        private android.content.SharedPreferences.Editor editor;
    /*
    *构造方法，传参
    **/
        public DbHelper(Context context, String name, int version) {
            // The null factory makes SQLite use its default cursors. The context is kept because
            // onCreate needs it to open the app's preferences.
            super(context, name, null, version);
            mDBcontext = context;
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
         /*
          * 关闭预写日志(WAL)机制
         * */
            db.disableWriteAheadLogging();
            // SQLiteOpenHelper calls onOpen on every open after create or upgrade, so write-ahead
            // logging is switched off each time before the base class runs.
            super.onOpen(db);
        }

    /*创建时调用
    *创建表格site，contact，site_contact，log，category；
    * */
        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.e("DbHelper create Database");
            // The five tables are created before createOriginal runs, because the seed inserts
            // need them. The preference flags are written last with commit(), which writes to disk
            // before returning.
            db.execSQL(CREATE_TABLE_SITE);
            db.execSQL(CREATE_TABLE_CONTACT);
            db.execSQL(CREATE_TABLE_SITE_CONTACT);
            db.execSQL(CREATE_TABLE_LOG);
            db.execSQL(CREATE_TABLE_CATEGORY);
            createOriginal(db);
            sharedPreferences = mDBcontext.getSharedPreferences(SettingsActivity.PREFS_NAME, 0);
            editor = sharedPreferences.edit();
            editor.putBoolean(FIRST_TIME_INSTALL, true);
            editor.putBoolean("first_time_background",true);
            editor.commit();
        }

        /*invoked after the tables are created, inserts the initial data*/
        private void createOriginal(SQLiteDatabase db) {
            Log.e("DbHelper 初始化空数据库");
            // One timestamp is shared by every seeded row. A later getLogByTime, isCreated or
            // updateLog with that value would therefore match all four seeded logs at once.
            long createTime = System.currentTimeMillis();

            // Traced against INSERT_SITE, the tuple reads: website, type HTTPS, port 1, interval
            // 5, monitored, accepted codes '200', next request 0, created and updated now,
            // is_success 0, is_precheck 0, other2 '', position 0, request_time 0, status_code '0',
            // priority 2, category -1, two empty protocol fields, three zero status-tracking
            // values, and an empty response.
            db.execSQL(INSERT_SITE + "('Google', 'https://www.google.com', 0,'HTTPS',1, 5, 1, '200', 0, "
                    + createTime + ", " + createTime + ", 0, 0, '',0,0,'0',2,-1,'','', 0, 0, 0, '');");

            db.execSQL(INSERT_SITE + "('Bing', 'https://www.bing.com',0,'HTTPS', 1, 5, 1, '200', 0, "
                    + createTime + ", " + createTime + ", 0, 0, '' ,0,0,'0',2,-1,'','', 0, 0, 0, '');");

            // Server rows set is_server 1 with port 53 and accepted codes '1000/0'. This one is
            // typed ICMP and is not precheck.
            db.execSQL(INSERT_SITE + "('Google DNS', '8.8.8.8',1,'ICMP', 53, 5, 1, '1000/0', 0, "
                    + createTime + ", " + createTime + ", 0, 0, '' ,0,0,'0',2,-1,'','', 0, 0, 0, '');");

            // The only seed with is_precheck 1. It is typed SOCKET and has position -1, so
            // position-descending orders list it after the others.
            db.execSQL(INSERT_SITE + "('Pre-Check Google DNS Server', '8.8.8.8',1,'SOCKET', 53, 5, 1, '1000/0', 0, "
                    + createTime + ", " + createTime + ", 0, 1, '' ,-1,0,'0',2,-1,'','', 0, 0, 0, '');");

            // On a fresh table the sites received rowids 1 to 4 in insert order, so these logs
            // point at them by site_id. Each has request_time 0, request_count 1, record 'succeed'
            // and is_success 1.
            db.execSQL(INSERT_LOG + "(1, '200' ,0,1,"
                    + createTime + ",'succeed',1,'',1); ");

            db.execSQL(INSERT_LOG + "(2, '200' ,0,1,"
                    + createTime + ",'succeed',1,'',1); ");

            db.execSQL(INSERT_LOG + "(3, '200' ,0,1,"
                    + createTime + ",'succeed',1,'',1); ");


            // The fourth seeded site, the precheck server, gets status '1000', the code that
            // updateIsSuccess treats as a socket success.
            db.execSQL(INSERT_LOG + "(4, '1000' ,0,1,"
                    + createTime + ",'succeed',1,'',1); ");


            // The three seeded contacts get ids 1 to 3, the same creation time and update_time 0.
            db.execSQL(INSERT_CONTACT + "('Lucy', '555-0101', 'xxx@gmail.com', " + createTime + ", 0, '', 0);");

            db.execSQL(INSERT_CONTACT + "('Lily', '555-0102', 'xxx@gmail.com', " + createTime + ", 0, '', 0);");

            db.execSQL(INSERT_CONTACT + "('Han Meimei', '555-0103', 'xxx@gmail.com', " + createTime + ", 0, '', 0);");

            // Links contact 1 to site 1, the only seeded link.
            db.execSQL(INSERT_SITE_CONTACT + "(1, 1, '');");

        }

/*updating the table structure of the database when the database version is increased*/
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d("oldVersion",oldVersion+"   ");
            // The steps below are independent if-blocks keyed on oldVersion, so an old file runs
            // every step above its version in order. Version 3 to 6, for example, runs the
            // below-4, below-5 and below-6 blocks.
            long createTime = System.currentTimeMillis();
            Log.e("DbHelper Upgrade Database");
            // Runs only for an upgrade from exactly 1 to 2, inside a transaction. It renames site,
            // creates the current layout, copies the old rows, adds a precheck server row, then
            // drops the copy.
            if(oldVersion == 1 && newVersion == 2) {
                db.beginTransaction();
                db.execSQL("ALTER TABLE site RENAME TO site_temp");
                db.execSQL("CREATE TABLE site(_id INTEGER PRIMARY KEY,site_name VARCHAR(50),site_address VARCHAR(50),is_server BOOLEAN,port_type VARCHAR(50),server_port INTEGER,monitor_interval INTEGER,is_monitoring BOOLEAN,status_codes VARCHAR(100),next_request_time   UNSIGNED BIG INT,create_time  UNSIGNED BIG INT,update_time  UNSIGNED BIG INT,is_success BOOLEAN,is_precheck BOOLEAN,other2 VARCHAR(50),position INTEGER,request_time INTEGER,status_code VARCHAR(50),priority_code SMALLINT,category_code INTEGER,protocol_content TEXT,protocol_identity TEXT,last_request_start_time   UNSIGNED BIG INT,last_status INT,status_start_time  UNSIGNED BIG INT,response_content TEXT);");
                db.execSQL("INSERT INTO site SELECT _id,site_name,site_address,is_server,port_type,server_port,monitor_interval ,is_monitoring,status_codes,next_request_time,create_time,update_time,mark_error,0,other2 FROM site_temp");
                db.execSQL("INSERT INTO site (site_name, site_address, is_server, port_type, server_port, monitor_interval, is_monitoring, status_codes, next_request_time, create_time, update_time, is_success, is_precheck, other2, position, request_time, status_code, priority_code, category_code, protocol_content, protocol_identity, last_request_start_time, last_status, status_start_time, response_content) VALUES ('Pre-check Google DNS Server', '8.8.8.8',1,'UDP', 53, 5, 1, '1000/0', 0, "
                                + createTime + ", " + createTime + ", 1, '' );");
                db.execSQL("DROP TABLE site_temp");
                db.setTransactionSuccessful();
                db.endTransaction();
            }


            android.util.Log.e("onUpgrade: ", String.valueOf(oldVersion));
            // Adds position, request_time and status_code to the site table for files older than
            // version 3.
            if (oldVersion < 3) {
                db.execSQL(DATABASE_ALTER_DB_TABLE_SITE);
                db.execSQL(ADD_REQUESTTIME_COLUMN_FOR_SITE);
                db.execSQL(ADD_STATUSCODE_COLUMN_FOR_SITE);
                //使用字段"position"存储手动排序的position
                //"requesttime"得到站点请求时间
            }

            if (oldVersion < 4) {

                     // These additions are guarded by isFieldExist and isTableExist, so a file
                     // that already has the column or table skips that statement.
                     if (!isFieldExist(db, DB_TABLE_SITE, SiteColumns.PRIORITY_CODE)){
                         db.execSQL(ADD_PRIORITYCODE_COLUMN_FOR_SITE);
                     }
                     if (!isFieldExist(db,DB_TABLE_SITE, SiteColumns.CATEGORY_CODE)){
                         db.execSQL(ADD_CATEGORYCODE_COLUMN_FOR_SITE);
                     }
                     if(!isTableExist(db, DB_TABLE_CATEGORY)){
                         db.execSQL(CREATE_TABLE_CATEGORY);
                     }
                         // These three ALTER statements have no guard. updateIsSuccess runs after
                         // them, because it writes the log is_success column that the last one
                         // creates.
                         db.execSQL(ADD_PROTOCOL_CONTENT_FOR_SITE);
                         db.execSQL(ADD_PROTOCOL_IDENTITY_FOR_SITE);
                         db.execSQL(ADD_IS_SUCCESS_FOR_LOG);
                         updateIsSuccess(db);
                         android.util.Log.i("ttss", "onUpgrade: update table log ");
                         // Rebuilds log in the canonical column order inside a transaction.
                         // setTransactionSuccessful before endTransaction is what commits the
                         // rename, create, copy and drop together.
                         db.beginTransaction();
                         db.execSQL("ALTER TABLE log RENAME TO log_temp");
                         db.execSQL("CREATE TABLE log (_id INTEGER PRIMARY KEY,site_id INTEGER,status_code  VARCHAR(50),request_time INTEGER,request_count INTEGER,create_time UNSIGNED BIG INT,log_record TEXT,other1 INTEGER,other2 VARCHAR(50),is_success INTEGER);");
                         db.execSQL("INSERT INTO log SELECT _id,site_id,status_code,request_time,request_count,create_time,log_record,other1,other2,is_success FROM log_temp");
                         db.execSQL("DROP TABLE log_temp");
                         db.setTransactionSuccessful();
                         db.endTransaction();

            }
            if(oldVersion<5){
                // Recomputes port_type and the log success flags again for version 4 files;
                // version 3 and older files already ran this inside the block above.
                updateIsSuccess(db);
            }

            if(oldVersion < 6){
                // Files older than version 4 received priority_code and category_code in this
                // upgrade, so those columns are given the seed defaults 2 and -1 before the new
                // columns are added.
                if (oldVersion < 4) {
                    updatePriorityCodeAndCategoryCode(db);
                }
                // Adds the three status-tracking columns and then zeroes them on every row through
                // updateSite.
                db.execSQL(ADD_LAST_REQUEST_START_TIME_FOR_SITE);
                db.execSQL(ADD_LAST_STATUS_FOR_SITE);
                db.execSQL(ADD_STATUS_START_TIME_FOR_SITE);
                updateSite(db);

                // response_content must exist before updateProtocolContentToLastResponse writes to
                // it.
                db.execSQL(ADD_RESPONSE_CONTENT_FOR_SITE);
                updateProtocolContentToLastResponse(db);

                // Copies the site rows into a freshly created table in canonical order. The old
                // mark_error column lands in the is_success position. The rebuild is committed as
                // one transaction.
                db.beginTransaction();
                db.execSQL("ALTER TABLE site RENAME TO site_temp");
                db.execSQL("CREATE TABLE site(_id INTEGER PRIMARY KEY,site_name VARCHAR(50),site_address VARCHAR(50),is_server BOOLEAN,port_type VARCHAR(50),server_port INTEGER,monitor_interval INTEGER,is_monitoring BOOLEAN,status_codes VARCHAR(100),next_request_time   UNSIGNED BIG INT,create_time  UNSIGNED BIG INT,update_time  UNSIGNED BIG INT,is_success BOOLEAN,is_precheck BOOLEAN,other2 VARCHAR(50),position INTEGER,request_time INTEGER,status_code VARCHAR(50),priority_code SMALLINT,category_code INTEGER,protocol_content TEXT,protocol_identity TEXT,last_request_start_time   UNSIGNED BIG INT,last_status INT,status_start_time  UNSIGNED BIG INT,response_content TEXT);");
                db.execSQL("INSERT INTO site SELECT _id, site_name, site_address, is_server, port_type, server_port, monitor_interval," +
                        "is_monitoring, status_codes, next_request_time, create_time, update_time, mark_error, is_precheck, other2," +
                        "position, request_time, status_code, priority_code, category_code, protocol_content, protocol_identity," +
                        "last_request_start_time, last_status, status_start_time, response_content FROM site_temp");
                      
                db.execSQL("DROP TABLE site_temp");
                db.setTransactionSuccessful();
                db.endTransaction();

                // Runs after the rebuild is committed and flips each copied mark_error value into
                // is_success, so a site marked as an error becomes a failure (0).
                updateMarkErrorToIsSuccess(db);
            }

        }

    }
}
