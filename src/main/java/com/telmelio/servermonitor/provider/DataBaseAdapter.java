/*
 * Wraps one SQLite database of four tables (monitored sites, contacts, a site-to-contact link
 * table and a per-site request log) and exposes it through cursor queries, ContentValues inserts
 * and id-keyed updates and deletes. Callers must call open() or getSQLiteDatabase() first. That
 * builds the nested DbHelper, which seeds a new database or migrates an old one, and stores the
 * writable handle that the database methods read from mSQLiteDatabase. Each site row carries a
 * mark_error flag that getMarkErrorSites recomputes by comparing the site's newest log status code
 * with its '/'-separated list of accepted codes, and the normal and error site queries filter on
 * that flag. Three of the monitored-site queries take their ORDER BY from the static
 * MonitoringFragment.mSort, so their row order depends on state held outside this class. Returned
 * cursors are left open for the caller to close.
 */
package com.telmelio.servermonitor.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.telmelio.servermonitor.fragment.MonitoringFragment;
import com.telmelio.servermonitor.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * database adapter, using to querying and putting data to database
 */
public class DataBaseAdapter {
	/**
	 * Migration statements that onUpgrade runs only for a version-2 database, in the order
	 * position, request_time, status_code. That is the same order in which CREATE_TABLE_SITE ends,
	 * so SELECT * column positions agree between upgraded and freshly created databases.
	 */
	private static final String ADD_REQUESTTIME_COLUMN_FOR_SITE = "ALTER TABLE site ADD request_time INTEGER;";
	private static final String ADD_STATUSCODE_COLUMN_FOR_SITE = "ALTER TABLE site ADD status_code VARCHAR(50);";
	private static final String DATABASE_ALTER_DB_TABLE_SITE ="ALTER TABLE site ADD position INTEGER;";
	/**
	 * Values of MonitoringFragment.mSort that the three sorted monitoring queries turn into an
	 * ORDER BY clause. Any other value leaves the order null, and SQLite then returns rows in no
	 * set order.
	 */
	private static final int SORT_BY_ID_ASC = 0;
    private static final int SORT_BY_ID_DESC = 1;
    private static final int SORT_BY_NAME_ASC = 2;
    private static final int SORT_BY_NAME_DESC = 3;
    private static final int SORT_BY_MANUAL_ASC = 4;
	public static final String DATABASE_NAME = "ServerMonitor.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version; onUpgrade acts
	 * on old versions 1 and 2.
	 */
	private static final int DATABASE_VERSION = 3;
	private Context mContext = null;
	/**
	 * Set together by open() and cleared together by close(); isOpen() looks only at
	 * mSQLiteDatabase.
	 */
	private DbHelper mDbHelper = null;
	private SQLiteDatabase mSQLiteDatabase = null;
	private static final String DB_TABLE_CONTACT = "contact";
	private static final String DB_TABLE_SITE_CONTACT = "site_contact";
	private static final String DB_TABLE_SITE = "site";
	private static final String DB_TABLE_LOG = "log";
	/**
	 * Each CREATE string lists columns in the order of the matching _INDEX constants, so
	 * positional reads of SELECT * and of query cursors line up with them. Each INSERT string
	 * leaves out _id so SQLite assigns the row id, and it stops at VALUES so createOriginal can
	 * append a literal value tuple.
	 */
	private static final String CREATE_TABLE_CONTACT = "CREATE TABLE " + DB_TABLE_CONTACT + " ("
			+ ContactColumns._ID + " INTEGER PRIMARY KEY," + ContactColumns.CONTACT_NAME
			+ "  VARCHAR(50)," + ContactColumns.CONTACT_PHONE + "  VARCHAR(50),"
			+ ContactColumns.CONTACT_MAIL + "  VARCHAR(50)," + ContactColumns.CREATE_TIME
			+ " UNSIGNED BIG INT," + ContactColumns.UPDATE_TIME + " UNSIGNED BIG INT,"
			+ ContactColumns.OTHER1 + "  VARCHAR(50)," + ContactColumns.OTHER2 + " INTEGER);";
	private static final String INSERT_CONTACT = "INSERT INTO " + DB_TABLE_CONTACT + " ("
			+ ContactColumns.CONTACT_NAME + ", " + ContactColumns.CONTACT_PHONE + ", "
			+ ContactColumns.CONTACT_MAIL + ", " + ContactColumns.CREATE_TIME + ", "
			+ ContactColumns.UPDATE_TIME + ", " + ContactColumns.OTHER1 + ", "
			+ ContactColumns.OTHER2 + ") VALUES ";

	private static final String CREATE_TABLE_SITE_CONTACT = "CREATE TABLE " + DB_TABLE_SITE_CONTACT
			+ " (" + SiteContactColumns._ID + " INTEGER PRIMARY KEY," + SiteContactColumns.CONTACT_ID
			+ " INTEGER," + SiteContactColumns.SITE_ID + " INTEGER," + SiteContactColumns.OTHER1
			+ "  VARCHAR(50));";
	private static final String INSERT_SITE_CONTACT = "INSERT INTO " + DB_TABLE_SITE_CONTACT + " ("
			+ SiteContactColumns.CONTACT_ID + ", " + SiteContactColumns.SITE_ID + ", "
			+ SiteContactColumns.OTHER1 + ") VALUES ";

	/**
	 * Eighteen columns; onUpgrade rebuilds or alters older tables to reach this shape. Boolean
	 * columns hold 1 or 0, which is what the string arguments "1" and "0" in the queries compare
	 * against.
	 */
	private static final String CREATE_TABLE_SITE = "CREATE TABLE " + DB_TABLE_SITE + "("
			+ SiteColumns._ID + " INTEGER PRIMARY KEY," + SiteColumns.SITE_NAME
			+ " VARCHAR(50)," + SiteColumns.SITE_ADDRESS + " VARCHAR(50)," + SiteColumns.IS_SERVER
			+ " BOOLEAN," + SiteColumns.PORT_TYPE + " VARCHAR(50)," + SiteColumns.SERVER_P0RT
			+ " INTEGER," + SiteColumns.MONITOR_INTERVAL + " INTEGER," + SiteColumns.IS_MONITORING
			+ " BOOLEAN," + SiteColumns.STATUS_CODES + " VARCHAR(100),"
			+ SiteColumns.NEXT_REQUEST_TIME + "  UNSIGNED BIG INT," + SiteColumns.CREATE_TIME
			+ "  UNSIGNED BIG INT," + SiteColumns.UPDATE_TIME + "  UNSIGNED BIG INT,"
			+ SiteColumns.MARK_ERROR + " BOOLEAN," + SiteColumns.IS_PRECHECK + " BOOLEAN,"
			+ SiteColumns.OTHER2 + " VARCHAR(50)," + SiteColumns.POSITION + " INTEGER,"
			+ SiteColumns.REQUEST_TIME + " INTEGER," + SiteColumns.STATUS_CODE + " VARCHAR(50));";

	private static final String INSERT_SITE = "INSERT INTO " + DB_TABLE_SITE + " ("
			+ SiteColumns.SITE_NAME + ", " + SiteColumns.SITE_ADDRESS + ", " + SiteColumns.IS_SERVER
			+ ", " + SiteColumns.PORT_TYPE + ", " + SiteColumns.SERVER_P0RT + ", "
			+ SiteColumns.MONITOR_INTERVAL + ", " + SiteColumns.IS_MONITORING + ", "
			+ SiteColumns.STATUS_CODES + ", " + SiteColumns.NEXT_REQUEST_TIME + ", "
			+ SiteColumns.CREATE_TIME + ", " + SiteColumns.UPDATE_TIME + ", "
			+ SiteColumns.IS_PRECHECK + ", " + SiteColumns.OTHER2 + ", " + SiteColumns.POSITION + ", "
			+ SiteColumns.REQUEST_TIME + ", " + SiteColumns.STATUS_CODE + ") VALUES ";
	private static final String CREATE_TABLE_LOG = "CREATE TABLE " + DB_TABLE_LOG + " ("
			+ LogColumns._ID + " INTEGER PRIMARY KEY," + LogColumns.SITE_ID + " INTEGER,"
			+ LogColumns.STATUS_CODE + "  VARCHAR(50)," + LogColumns.REQUEST_TIME + " INTEGER,"
			+ LogColumns.REQUEST_COUNT + " INTEGER," + LogColumns.CREATE_TIME
			+ " UNSIGNED BIG INT," + LogColumns.LOG_RECORD + " VARCHAR(50)," + LogColumns.OTHER1
			+ " INTEGER," + LogColumns.OTHER2 + " VARCHAR(50));";
	private static final String INSERT_LOG = "INSERT INTO " + DB_TABLE_LOG + " ("
			+ LogColumns.SITE_ID + ", " + LogColumns.STATUS_CODE + ", " + LogColumns.REQUEST_TIME
			+ ", " + LogColumns.REQUEST_COUNT + ", " + LogColumns.CREATE_TIME + ", "
			+ LogColumns.LOG_RECORD + ", " + LogColumns.OTHER1 + ", " + LogColumns.OTHER2
			+ ") VALUES ";
	/**
	 * Assigned only inside DbHelper.onCreate, so it stays null in a process that opened an already
	 * existing database.
	 */
	public static SharedPreferences sharedPreferences = null;

	/**
	 * Column names with their positions in SITE_QUERY_COLUMNS. The positions also match the
	 * table's column order, so the raw indices 0 and 8 in getMarkErrorSites are _ID_INDEX and
	 * STATUS_CODES_INDEX, and reordering columns would shift them.
	 */
	public static class SiteColumns implements BaseColumns {

		public static final int _ID_INDEX = 0;
		public static final String _ID = "_id";
		public static final int SITE_NAME_INDEX = 1;
		public static final String SITE_NAME = "site_name";
		public static final int SITE_ADDRESS_INDEX = 2;
		public static final String SITE_ADDRESS = "site_address";
		public static final int IS_SERVER_INDEX = 3;
		public static final String IS_SERVER = "is_server";
		public static final int PORT_TYPE_INDEX = 4;
		public static final String PORT_TYPE = "port_type";
		public static final int SERVER_P0RT_INDEX = 5;
		public static final String SERVER_P0RT = "server_port";
		public static final int MONITOR_INTERVAL_INDEX = 6;
		public static final String MONITOR_INTERVAL = "monitor_interval";
		public static final int IS_MONITORING_INDEX = 7;
		public static final String IS_MONITORING = "is_monitoring";
		public static final int STATUS_CODES_INDEX = 8;
		public static final String STATUS_CODES = "status_codes";
		public static final int NEXT_REQUEST_TIME_INDEX = 9;
		public static final String NEXT_REQUEST_TIME = "next_request_time";
		public static final int CREATE_TIME_INDEX = 10;
		public static final String CREATE_TIME = "create_time";
		public static final int UPDATE_TIME_INDEX = 11;
		public static final String UPDATE_TIME = "update_time";
		public static final int MARK_ERROR_INDEX = 12;
		public static final String MARK_ERROR = "mark_error";
		public static final int IS_PRECHECK_INDEX = 13;
		public static final String IS_PRECHECK = "is_precheck";
		public static final int OTHER2_INDEX = 14;
		public static final String OTHER2 = "other2";
		public static final int POSITION_INDEX = 15;
		public static final String POSITION = "position";
		public static final int REQUEST_TIME_INDEX = 16;
		public static final String REQUEST_TIME = "request_time";
		public static final int STATUS_CODE_INDEX = 17;
		public static final String STATUS_CODE = "status_code";
		static final String[] SITE_QUERY_COLUMNS = { _ID, SITE_NAME, SITE_ADDRESS, IS_SERVER,
				PORT_TYPE, SERVER_P0RT, MONITOR_INTERVAL, IS_MONITORING, STATUS_CODES,
				NEXT_REQUEST_TIME, CREATE_TIME, UPDATE_TIME, MARK_ERROR, IS_PRECHECK, OTHER2,POSITION,REQUEST_TIME,STATUS_CODE };
	}

	/**
	 * Contact column names with their positions in CONTACT_QUERY_COLUMNS and in the contact table.
	 */
	public static class ContactColumns implements BaseColumns {
		public static final int _ID_INDEX = 0;
		public static final String _ID = "_id";
		public static final int CONTACT_NAME_INDEX = 1;
		public static final String CONTACT_NAME = "contact_name";
		public static final int CONTACT_PHONE_INDEX = 2;
		public static final String CONTACT_PHONE = "contact_phone";
		public static final int CONTACT_MAIL_INDEX = 3;
		public static final String CONTACT_MAIL = "contact_mail";
		public static final int CREATE_TIME_INDEX = 4;
		public static final String CREATE_TIME = "create_time";
		public static final int UPDATE_TIME_INDEX = 5;
		public static final String UPDATE_TIME = "update_time";
		public static final int OTHER1_INDEX = 6;
		public static final String OTHER1 = "other1";
		public static final int OTHER2_INDEX = 7;
		public static final String OTHER2 = "other2";
		static final String[] CONTACT_QUERY_COLUMNS = { _ID, CONTACT_NAME, CONTACT_PHONE,
				CONTACT_MAIL, CREATE_TIME, UPDATE_TIME, OTHER1, OTHER2 };
	}

	/**
	 * Link table pairing contacts with sites. CREATE_TABLE_SITE_CONTACT declares no unique
	 * constraint, so inserting the same pair twice stores two rows.
	 */
	public static class SiteContactColumns implements BaseColumns {

		public static final int _ID_INDEX = 0;
		public static final String _ID = "_id";
		public static final int CONTACT_ID_INDEX = 1;
		public static final String CONTACT_ID = "contact_id";
		public static final int SITE_ID_INDEX = 2;
		public static final String SITE_ID = "site_id";
		public static final int OTHER1_INDEX = 3;
		public static final String OTHER1 = "other1";
		static final String[] SITECONTACT_QUERY_COLUMN = { _ID, CONTACT_ID, SITE_ID, OTHER1 };
	}

	/**
	 * Log column names and positions; getMarkErrorSites reads position 2, STATUS_CODE_INDEX, from
	 * the cursor that getLogBySiteId returns.
	 */
	public static class LogColumns implements BaseColumns {
		public static final int _ID_INDEX = 0;
		public static final String _ID = "_id";
		public static final int SITE_ID_INDEX = 1;
		public static final String SITE_ID = "site_id";
		public static final int STATUS_CODE_INDEX = 2;
		public static final String STATUS_CODE = "status_code";
		public static final int REQUEST_TIME_INDEX = 3;
		public static final String REQUEST_TIME = "request_time";
		public static final int REQUEST_COUNT_INDEX = 4;
		public static final String REQUEST_COUNT = "request_count";
		public static final int CREATE_TIME_INDEX = 5;
		public static final String CREATE_TIME = "create_time";
		public static final int LOG_RECORD_INDEX = 6;
		public static final String LOG_RECORD = "log_record";
		public static final int OTHER1_INDEX = 7;
		public static final String OTHER1 = "other1";
		public static final int OTHER2_INDEX = 8;
		public static final String OTHER2 = "other2";
		static final String[] LOG_QUERY_COLUMNS = { _ID, SITE_ID, STATUS_CODE, REQUEST_TIME,
				REQUEST_COUNT, CREATE_TIME, LOG_RECORD, OTHER1, OTHER2 };
	}

	/**
	 * Leaves mContext null; open() hands mContext to DbHelper, so the Context constructor is the
	 * one that supplies it.
	 */
	public DataBaseAdapter() {

	}

	/**
	 * create DataBaseAdapter
	 */
	public DataBaseAdapter(Context context) {
		// Only stored here; no database work happens until open().
		mContext = context;
	}

	/**
	 * open the database
	 */
	public void open() throws SQLException {
		// A second call while mSQLiteDatabase is non-null reuses the handle instead of building
		// another helper. getWritableDatabase first runs DbHelper.onCreate when the file is new,
		// or onUpgrade when its stored version is older than DATABASE_VERSION.
		if (!isOpen()) {
			mDbHelper = new DbHelper(mContext, DATABASE_NAME, DATABASE_VERSION);
			mSQLiteDatabase = mDbHelper.getWritableDatabase();
		}

	}

	/**
	 * get the SQLitedatabase, opening it first if needed
	 */
	public SQLiteDatabase getSQLiteDatabase() {
		// Calls open() so the caller gets a usable handle even if it never opened the adapter.
		open();
		return mSQLiteDatabase;
	}

	/**
	 * close the SQLitedatabase
	 */
	public void close() {
		// Closing the helper closes the database it handed out. Both fields are nulled so isOpen()
		// turns false and the next open() builds a fresh helper; a second close() finds mDbHelper
		// null and does nothing.
		if (mDbHelper != null) {
			mDbHelper.close();
			mDbHelper = null;
			mSQLiteDatabase = null;
		}
	}

	/**
	 * check if the database is open
	 */
	public boolean isOpen() {
		return mSQLiteDatabase != null;
	}

	public Cursor getAllServersAndWebsites() {
		Cursor cursor = null;
		try {
			// Returns every site, whatever its monitoring or precheck flags, by ascending _id.
			// Before open() the null handle throws inside the try and null is returned.
			String sqlString = "SELECT * FROM " + DB_TABLE_SITE + " ORDER BY "
					+ SiteColumns._ID;
			cursor = mSQLiteDatabase.rawQuery(sqlString, null);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("databaseadapter", "error in getSitesAll");
			return cursor;
		}
		return cursor;
	}
	//Mark each monitored site as error or not, based on its latest log status
	public void getMarkErrorSites() {
		Cursor allMonitoringCursor = null;
		try {
			allMonitoringCursor = getSitesByMonitoring();
			if (allMonitoringCursor.moveToFirst()) {
				for (int i = 0; i < allMonitoringCursor.getCount(); i++) {
					// Column 8 is status_codes, the accepted codes joined by '/': '200' splits to
					// [200], and '1000/0' splits to [1000, 0].
					String[] status = allMonitoringCursor.getString(8).split(
							"/");
					Cursor logcCursor = null;
					try {
						// getLogBySiteId returns at most the newest log, so moveToLast lands on
						// that single row. A site with no logs skips the update and keeps its
						// previous mark_error.
						logcCursor = getLogBySiteId(allMonitoringCursor
								.getInt(0));
						if (logcCursor.moveToLast()) {
							String statusLog = logcCursor.getString(2);
							// Matching is exact string equality. For example, accepted '200' with
							// a newest log of '200' stores mark_error 0, while a newest log of
							// '500' stores 1.
							if (Arrays.asList(status).contains(
									String.valueOf(statusLog))) {
								updateSite(allMonitoringCursor.getInt(0),
										new String[] { "mark_error" },
										new int[] { 0 });
							} else
								updateSite(allMonitoringCursor.getInt(0),
										new String[] { "mark_error" },
										new int[] { 1 });
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						logcCursor.close();
					}
					// Advanced by hand because the loop counts with i instead of testing the
					// result of moveToNext().
					allMonitoringCursor.moveToNext();
				}
			}
		} catch (Exception e) {
			// Any exception outside the per-site try ends the pass silently, and the remaining
			// sites keep their flags as they were.
			return;
		} finally {
			allMonitoringCursor.close();
		}

	}
	//Query all the non-precheck sites
	public Cursor getNotAllPrecheckSites() {
		Cursor cursor = null;
		try {
			// Ignores is_monitoring and returns every site whose is_precheck is 0, by _id.
			cursor = mSQLiteDatabase.query(DB_TABLE_SITE,
					SiteColumns.SITE_QUERY_COLUMNS,

					"is_precheck =?", new String[] { "0" }, null, null,
					SiteColumns._ID);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("DatabasseAdapter", "error in getPrecheckSitesByMonitoring");
		}
		return cursor;
	}
	//Query All the precheck sites
	public Cursor getAllPrecheckSites() {
		Cursor cursor = null;
		try {
			cursor = mSQLiteDatabase.query(DB_TABLE_SITE,
					SiteColumns.SITE_QUERY_COLUMNS,

					SiteColumns.IS_PRECHECK + " =?", new String[] { "1" }, null,
					null, SiteColumns._ID);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("DatabasseAdapter", "error in getPrecheckSitesByMonitoring");
		}
		return cursor;
	}
	//Check out the precheck sites under the monitor state
	public Cursor getPrecheckSitesByMonitoring() {
		Cursor cursor = null;
		try {
			cursor = mSQLiteDatabase
					.query(DB_TABLE_SITE,
							SiteColumns.SITE_QUERY_COLUMNS,
							SiteColumns.IS_MONITORING + "=? and "
									+ SiteColumns.IS_PRECHECK + " =?",
							new String[] { "1", "1" }, null, null,

							SiteColumns._ID);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("DatabasseAdapter", "error in getPrecheckSitesByMonitoring");
		}
		return cursor;
	}
	//Query non-precheck sites under the monitor state
	public Cursor getNotIsPrecheckSitesByMonitoring() {
		Cursor cursor = null;
		String order=null;
		// 0 and 1 sort by _id ascending and descending, 2 and 3 by site_name, and 4 by position
		// descending. For example, mSort 3 yields 'site_name desc'.
		switch (MonitoringFragment.mSort) {
        case SORT_BY_ID_ASC:
            order = SiteColumns._ID + " asc";
            break;
        case SORT_BY_ID_DESC:
            order = SiteColumns._ID + " desc";
            break;
        case SORT_BY_NAME_ASC:
            order = SiteColumns.SITE_NAME + " asc";
            break;
        case SORT_BY_NAME_DESC:
            order = SiteColumns.SITE_NAME + " desc";
            break;
        case SORT_BY_MANUAL_ASC:
        	order =SiteColumns.POSITION + " desc";
        	break;
		}
		try {
			cursor = mSQLiteDatabase
					.query(DB_TABLE_SITE,
							SiteColumns.SITE_QUERY_COLUMNS,
							SiteColumns.IS_MONITORING + "=? and "
									+ SiteColumns.IS_PRECHECK + " =?",
							new String[] { "1", "0" }, null, null,
							order);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("DatabasseAdapter", "error in getNotIsPrecheckSitesByMonitoring");
		}
		return cursor;
	}
	//Adjust the collation
	public boolean updateSortByManual(int id, int sortNum) {
		ContentValues args = new ContentValues();
		// Writes the manual sort key that mSort value 4 orders by, descending, so a larger sortNum
		// is listed earlier. Returns false when no site has that id.
		args.put(SiteColumns.POSITION, sortNum);
		return mSQLiteDatabase
				.update(DB_TABLE_SITE, args, SiteColumns._ID + "=" + id, null) > 0;
	}
	//Query sites which are precheck and website under the monitor state
	public Cursor getPrecheckWebsiteByMonitoring() {
		Cursor cursor = null;
		try {
			// Combines three flags here: is_monitoring 1, is_precheck 1, is_server 0. The next
			// three methods vary only the last two values.
			cursor = mSQLiteDatabase.query(DB_TABLE_SITE,
					SiteColumns.SITE_QUERY_COLUMNS, SiteColumns.IS_MONITORING
							+ "=? and " + SiteColumns.IS_PRECHECK + " =? and "
							+ SiteColumns.IS_SERVER + " =?", new String[] { "1",
							"1", "0" }, null, null, SiteColumns._ID);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("DatabasseAdapter", "error in getPrecheckWebsiteByMonitoring");
		}
		return cursor;
	}
	//Query sites which are not precheck and server under the monitor state
	public Cursor getNotIsPrecheckServerByMonitoring() {
		Cursor cursor = null;
		try {
			cursor = mSQLiteDatabase.query(DB_TABLE_SITE,
					SiteColumns.SITE_QUERY_COLUMNS, SiteColumns.IS_MONITORING
							+ "=? and " + SiteColumns.IS_PRECHECK + " =? and "
							+ SiteColumns.IS_SERVER + " =?", new String[] { "1",
							"0", "1" }, null, null, SiteColumns._ID);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("DatabasseAdapter", "error in getNotIsPrecheckServerByMonitoring");
		}
		return cursor;
	}
	//Query sites which are not precheck and website under the monitor state
	public Cursor getNotIsPrePrecheckWebsiteByMonitoring() {
		Cursor cursor = null;
		try {
			cursor = mSQLiteDatabase.query(DB_TABLE_SITE,
					SiteColumns.SITE_QUERY_COLUMNS, SiteColumns.IS_MONITORING
							+ "=? and " + SiteColumns.IS_PRECHECK + " =? and "
							+ SiteColumns.IS_SERVER + " =?", new String[] { "1",
							"0", "0" }, null, null, SiteColumns._ID);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("DatabasseAdapter", "error in getNotIsPrePrecheckWebsiteByMonitoring");
		}
		return cursor;
	}
	//Query sites which are precheck and server under the monitor state
	public Cursor getPrecheckServerByMonitoring() {
		Cursor cursor = null;
		try {
			cursor = mSQLiteDatabase.query(DB_TABLE_SITE,
					SiteColumns.SITE_QUERY_COLUMNS, SiteColumns.IS_MONITORING
							+ "=? and " + SiteColumns.IS_PRECHECK + " =? and "
							+ SiteColumns.IS_SERVER + " =?", new String[] { "1",
							"1", "1" }, null, null, SiteColumns._ID);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("DatabasseAdapter", "error in getPrecheckServerByMonitoring");
		}
		return cursor;
	}
	//Query normal sites
	public Cursor getNormalSites() {
		// Refreshes every monitored site's mark_error from its newest log before filtering. A site
		// whose mark_error is still NULL, because it has never had a log, matches neither '0' here
		// nor '1' in the error queries.
		getMarkErrorSites();
		Cursor cursor = null;
		try {

			// Ordered by site_name, unlike the precheck variant, which orders by _id.
			cursor = mSQLiteDatabase.query(DB_TABLE_SITE,
					SiteColumns.SITE_QUERY_COLUMNS, SiteColumns.IS_MONITORING
							+ "=? and " + SiteColumns.MARK_ERROR + " =?",
					new String[] { "1", "0" }, null, null,
					SiteColumns.SITE_NAME);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("DatabasseAdapter", "error in getNormalSites");
		}
		return cursor;
	}
	//Query normal precheck sites
	public Cursor getPrecheckNormalSites() {
		// Same refresh as getNormalSites before restricting to precheck sites.
		getMarkErrorSites();
		Cursor cursor = null;
		try {

			cursor = mSQLiteDatabase.query(
					DB_TABLE_SITE,
					SiteColumns.SITE_QUERY_COLUMNS,
					SiteColumns.IS_MONITORING + "=? and "
							+ SiteColumns.MARK_ERROR + " =?and "
							+ SiteColumns.IS_PRECHECK + " =?", new String[] {
							"1", "0", "1" }, null, null, SiteColumns._ID);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("DatabasseAdapter", "error in getPrecheckNormalSites");
		}
		return cursor;
	}
	//Query the non-precheck and normal sites under the monitor state 
	public Cursor getNotIsPrecheckNormalSites() {
		Cursor cursor = null;
		String order=null;
		// Same mSort mapping as in getNotIsPrecheckSitesByMonitoring.
		switch (MonitoringFragment.mSort) {
        case SORT_BY_ID_ASC:
            order = SiteColumns._ID + " asc";
            break;
        case SORT_BY_ID_DESC:
            order = SiteColumns._ID + " desc";
            break;
        case SORT_BY_NAME_ASC:
            order = SiteColumns.SITE_NAME + " asc";
            break;
        case SORT_BY_NAME_DESC:
            order = SiteColumns.SITE_NAME + " desc";
            break;
        case SORT_BY_MANUAL_ASC:
        	order =SiteColumns.POSITION + " desc";
        	break;
		}
		// The flags are refreshed after the order is chosen, and both happen before the query, so
		// the filter sees the updated mark_error values.
		getMarkErrorSites();
		try {

			cursor = mSQLiteDatabase.query(
					DB_TABLE_SITE,
					SiteColumns.SITE_QUERY_COLUMNS,
					SiteColumns.IS_MONITORING + "=? and "
							+ SiteColumns.MARK_ERROR + " =?and "
							+ SiteColumns.IS_PRECHECK + " =?", new String[] {
							"1", "0", "0" }, null, null, order);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("DatabasseAdapter", "error in getNotIsPrecheckNormalSites");
		}
		return cursor;
	}
	//Query abnormal sites
	public Cursor getErrorSitesByMonitoring() {
		Cursor cursor = null;
		try {
			// Reads mark_error as last stored; unlike getNormalSites it does not call
			// getMarkErrorSites first.
			cursor = mSQLiteDatabase.query(DB_TABLE_SITE,
					SiteColumns.SITE_QUERY_COLUMNS, SiteColumns.IS_MONITORING
							+ "=? and " + SiteColumns.MARK_ERROR + " =?",
					new String[] { "1", "1" }, null, null,
					SiteColumns.SITE_NAME);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("DatabasseAdapter", "error in getErrorSitesyByMonitoring");
		}
		return cursor;
	}
	//Query non-precheck and abnormal sites under the monitor state
	public Cursor getNotIsPrecheckErrorSitesyMonitoring() {
		Cursor cursor = null;
		String order=null;
		// Same mSort mapping as the other sorted queries; mark_error is read as stored, without a
		// refresh.
		switch (MonitoringFragment.mSort) {
        case SORT_BY_ID_ASC:
            order = SiteColumns._ID + " asc";
            break;
        case SORT_BY_ID_DESC:
            order = SiteColumns._ID + " desc";
            break;
        case SORT_BY_NAME_ASC:
            order = SiteColumns.SITE_NAME + " asc";
            break;
        case SORT_BY_NAME_DESC:
            order = SiteColumns.SITE_NAME + " desc";
            break;
        case SORT_BY_MANUAL_ASC:
        	order =SiteColumns.POSITION + " desc";
        	break;
		}
		try {
			cursor = mSQLiteDatabase.query(
					DB_TABLE_SITE,
					SiteColumns.SITE_QUERY_COLUMNS,
					SiteColumns.IS_MONITORING + "=? and "
							+ SiteColumns.MARK_ERROR + " =?and "
							+ SiteColumns.IS_PRECHECK + " =?", new String[] {
							"1", "1", "0" }, null, null, order);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("DatabasseAdapter", "error in getNotIsPrecheckErrorSitesyMonitoring");
		}
		return cursor;
	}
	//Query abnormal and precheck sites
	public Cursor getPrecheckErrorSitesByMonitoring() {
		Cursor cursor = null;
		try {
			cursor = mSQLiteDatabase.query(
					DB_TABLE_SITE,
					SiteColumns.SITE_QUERY_COLUMNS,
					SiteColumns.IS_MONITORING + "=? and "
							+ SiteColumns.MARK_ERROR + " =?and "
							+ SiteColumns.IS_PRECHECK + " =?", new String[] {
							"1", "1", "1" }, null, null, SiteColumns._ID);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("DatabasseAdapter", "error in getPrecheckErrorSitesByMonitoring");
		}
		return cursor;
	}
	//Query sites which are server and under the monitor state
	public Cursor getServerByMonitoring() {
		Cursor cursor = null;
		try {
			// Monitored servers by _id; getAllServersByMonitoring runs the same filter and order.
			cursor = mSQLiteDatabase.query(DB_TABLE_SITE,
					SiteColumns.SITE_QUERY_COLUMNS, SiteColumns.IS_SERVER
							+ "=? and " + SiteColumns.IS_MONITORING + " =?",
					new String[] { "1", "1" }, null, null, SiteColumns._ID);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("DatabasseAdapter", "error in getServerCursor");
		}
		return cursor;
	}
	//Query sites which are website and under the monitor state
	public Cursor getWebsiteByMonitoring() {
		Cursor cursor = null;
		try {
			// Monitored websites (is_server 0) by _id; getAllWebsitesByMonitoring runs the same
			// filter and order.
			cursor = mSQLiteDatabase.query(DB_TABLE_SITE,
					SiteColumns.SITE_QUERY_COLUMNS, SiteColumns.IS_SERVER
							+ "=? and " + SiteColumns.IS_MONITORING + " =?",
					new String[] { "0", "1" }, null, null, SiteColumns._ID);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("DatabasseAdapter", "error in getWebsiteCursor");
		}
		return cursor;
	}
	//Query sites which are under the monitor state
	public Cursor getSitesByMonitoring() {
		Cursor cursor = null;
		try {
			// Ordered by site_name; getMarkErrorSites walks this cursor site by site.
			cursor = mSQLiteDatabase.query(DB_TABLE_SITE,
					SiteColumns.SITE_QUERY_COLUMNS, SiteColumns.IS_MONITORING
							+ "=?", new String[] { "1" }, null, null,
					SiteColumns.SITE_NAME);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("DatabasseAdapter", "error in getSitesByMonitoring");
		}
		return cursor;
	}
	//Query site based on ID
	public Cursor getSiteById(int id) {
		Cursor cursor = null;
		try {
			// At most one row, because _id is the primary key.
			cursor = mSQLiteDatabase.query(DB_TABLE_SITE,
					SiteColumns.SITE_QUERY_COLUMNS, SiteColumns._ID + "=" + id,
					null, null, null, SiteColumns.SITE_NAME);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("DatabaseAdapter", "error in getsiteByid");
		}
		return cursor;
	}
	//Query sites which are under the monitor state and server
	public Cursor getAllServersByMonitoring() {
		Cursor cursor = null;
		try {
			cursor = mSQLiteDatabase.query(DB_TABLE_SITE,
					SiteColumns.SITE_QUERY_COLUMNS, SiteColumns.IS_SERVER
							+ "=? and " + SiteColumns.IS_MONITORING + " =?",
					new String[] { "1", "1" }, null, null, SiteColumns._ID);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("DatabasseAdapter", "error in getServer");
		}
		return cursor;
	}
	//Query sites which are under the monitor state and website
	public Cursor getAllWebsitesByMonitoring() {
		Cursor cursor = null;
		try {
			cursor = mSQLiteDatabase.query(DB_TABLE_SITE,
					SiteColumns.SITE_QUERY_COLUMNS, SiteColumns.IS_SERVER
							+ "=? and " + SiteColumns.IS_MONITORING + " =?",
					new String[] { "0", "1" }, null, null, SiteColumns._ID);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("DatabasseAdapter", "error in getWebsite");
		}
		return cursor;
	}
	//Query lasted log which is based on corresponding site ID
	public Cursor getLogBySiteId(int id) {
		Cursor cursor = null;
		try {
			// Newest log by create_time with LIMIT 1, so the cursor holds zero or one row. Logs
			// that share a create_time tie, and SQLite picks one of them.
			cursor = mSQLiteDatabase.query("log",
					LogColumns.LOG_QUERY_COLUMNS, "site_id=" + id, null, null,
					null, LogColumns.CREATE_TIME + " desc", "1");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("databaseadapter", "error in getLogBySiteId");
		}
		return cursor;
	}
//Get the average request time of the site
	public int getAvgRequestTime(int id) {
		// Averages request_time over all of the site's logs under the alias longest_time; for
		// example, logs of 100 and 150 give 125.
		String sqlString = "select avg(request_time) as longest_time from "
				+ DB_TABLE_LOG + " where " + LogColumns.SITE_ID + "=" + id;
		Cursor cursor = null;
		int time = 0;
		try {

			cursor = mSQLiteDatabase.rawQuery(sqlString, null);
			cursor.moveToFirst();
			time = cursor.getInt(cursor.getColumnIndex("longest_time"));
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure returns the initial value 0.
			return time;
		} finally {
			cursor.close();
		}
		return time;
	}

	public Cursor getContactAll() {
		Cursor cursor = null;
		try {
			// All contacts in alphabetical order of name.
			String sqlString = "SELECT * FROM " + DB_TABLE_CONTACT
					+ " ORDER BY " + ContactColumns.CONTACT_NAME;
			cursor = mSQLiteDatabase.rawQuery(sqlString, null);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("databaseadapter", "error in getContactAll");
			return cursor;
		}
		return cursor;
	}

	public Cursor getContactById(int id) {
		Cursor cursor = null;
		try {
			cursor = mSQLiteDatabase.query(DB_TABLE_CONTACT,
					ContactColumns.CONTACT_QUERY_COLUMNS, ContactColumns._ID
							+ "=" + id, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("databaseadapter", "error in getContactBySiteId");
		}
		return cursor;
	}

	public Cursor getAllContactBySiteId(int id) {
		Cursor cursor = null;
		try {
			// Link rows only, in no set order. Column 1 is contact_id, which
			// getAllContactCursorList reads.
			cursor = mSQLiteDatabase.query(DB_TABLE_SITE_CONTACT,
					SiteContactColumns.SITECONTACT_QUERY_COLUMN,
					SiteContactColumns.SITE_ID + "=" + id, null, null, null,
					null);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("databaseadapter", "error in getAllContactBySiteId");
		}
		return cursor;
	}

	/**
	 * Returns one cursor per linked contact, each with zero or one row, in link order. The caller
	 * must close every cursor in the list; the link cursor itself is closed here.
	 */
	public List<Cursor> getAllContactCursorList(int id) {
		List<Cursor> contactsList = new ArrayList<Cursor>();
		Cursor allCursor = getAllContactBySiteId(id);
		Cursor allCursor1 = null;
		if (allCursor.moveToFirst()) {
			for (int i = 0; i < allCursor.getCount(); i++) {
				// A contact id with no matching contact row still adds a cursor to the list, one
				// with zero rows.
				int contactid = allCursor.getInt(1);
				allCursor1 = mSQLiteDatabase.query(DB_TABLE_CONTACT,
						ContactColumns.CONTACT_QUERY_COLUMNS, ContactColumns._ID
								+ "=" + contactid, null, null, null, null);
				contactsList.add(allCursor1);
				allCursor.moveToNext();
			}
		}

		allCursor.close();
		return contactsList;

	}

	public long getLastRefreshTime() {
		// Latest create_time across every site's logs; for example, logs at 1000 and 2000 give
		// 2000.
		String sqlString = "select max(" + LogColumns.CREATE_TIME
				+ ") as last_time from " + DB_TABLE_LOG;
		Cursor cursor = null;
		long time = 0;

		try {

			cursor = mSQLiteDatabase.rawQuery(sqlString, null);
			cursor.moveToFirst();
			time = cursor.getLong(cursor.getColumnIndex("last_time"));
		} catch (Exception e) {
			e.printStackTrace();
			return time;
		} finally {
			cursor.close();
		}
		return time;
	}

	public Cursor getLogByNum(int siteId, int logNum) {
		Cursor cursor = null;
		try {
			// Up to logNum of the site's logs, newest _id first; for example, logNum 10 returns at
			// most ten rows.
			String sqlString = "SELECT * FROM " + DB_TABLE_LOG + " WHERE "
					+ LogColumns.SITE_ID + "=? ORDER BY " + LogColumns._ID
					+ " DESC LIMIT ?";
			String[] args = new String[] { String.valueOf(siteId),
					String.valueOf(logNum) };
			cursor = mSQLiteDatabase.rawQuery(sqlString, args);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("databaseadapter", "error in getLogByNum");
		}

		return cursor;
	}

	public Cursor getLogByTime(int siteId, long time) {
		Cursor cursor = null;
		try {
			// Logs strictly newer than time. There is no ORDER BY, so the row order is SQLite's
			// choice.
			String sqlString = "SELECT * FROM " + DB_TABLE_LOG + " WHERE "
					+ LogColumns.SITE_ID + "=? AND " + LogColumns.CREATE_TIME
					+ ">?";
			String[] args = new String[] { String.valueOf(siteId),
					String.valueOf(time) };
			cursor = mSQLiteDatabase.rawQuery(sqlString, args);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("databaseadapter", "error in getLogByTime");
		}

		return cursor;
	}

	public Cursor getLogByTime(long time) {
		Cursor cursor = null;
		try {
			// Exact create_time match across all sites. createOriginal gives all five seed logs
			// one timestamp, so that value returns all five.
			String sqlString = "SELECT * FROM " + DB_TABLE_LOG + " WHERE "
					+ LogColumns.CREATE_TIME + " = " + time;
			cursor = mSQLiteDatabase.rawQuery(sqlString, null);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("databaseadapter", "error in getLogByTime");
		}
		return cursor;
	}

	public long insertContact(ContactInfo contactInfo) {
		// Returns the new row id, or -1 when SQLiteDatabase.insert fails.
		ContentValues initialValues = new ContentValues();
		initialValues.put(ContactColumns.CONTACT_NAME,
				contactInfo.getContact_name());
		initialValues.put(ContactColumns.CONTACT_PHONE,
				contactInfo.getContact_phone());
		initialValues.put(ContactColumns.CONTACT_MAIL,
				contactInfo.getContact_mail());
		initialValues
				.put(ContactColumns.CREATE_TIME, contactInfo.getCreate_time());
		initialValues
				.put(ContactColumns.UPDATE_TIME, contactInfo.getUpdate_time());
		initialValues.put(ContactColumns.OTHER1, contactInfo.getOther1());
		initialValues.put(ContactColumns.OTHER2, contactInfo.getOther2());
		return mSQLiteDatabase.insert(DB_TABLE_CONTACT, null, initialValues);
	}

	public long insertSite(SiteInfo siteInfo) {
		// request_time, status_code and mark_error are not set, so a new site holds NULL in them
		// until insertLog fills the first two and getMarkErrorSites fills the flag.
		ContentValues initialValues = new ContentValues();
		initialValues.put(SiteColumns.SITE_NAME, siteInfo.getSite_name());
		initialValues.put(SiteColumns.SITE_ADDRESS, siteInfo.getSite_address());
		initialValues.put(SiteColumns.IS_SERVER, siteInfo.isIs_server());
		initialValues.put(SiteColumns.PORT_TYPE, siteInfo.getPort_type());
		initialValues.put(SiteColumns.SERVER_P0RT, siteInfo.getServer_port());
		initialValues.put(SiteColumns.MONITOR_INTERVAL,
				siteInfo.getMonitor_interval());
		initialValues.put(SiteColumns.IS_MONITORING, siteInfo.isIs_monitoring());
		initialValues.put(SiteColumns.STATUS_CODES, siteInfo.getStatus_codes());
		initialValues.put(SiteColumns.NEXT_REQUEST_TIME,
				siteInfo.getNext_request_time());
		initialValues.put(SiteColumns.CREATE_TIME, siteInfo.getCreate_time());
		initialValues.put(SiteColumns.UPDATE_TIME, siteInfo.getUpdate_time());
		initialValues.put(SiteColumns.IS_PRECHECK, siteInfo.isPrecheck());
		initialValues.put(SiteColumns.OTHER2, siteInfo.getOther2());
		initialValues.put(SiteColumns.POSITION, siteInfo.getPosition());
		return mSQLiteDatabase.insert(DB_TABLE_SITE, null, initialValues);
	}

	public long insertSiteContact(SiteContactInfo siteContactInfo) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(SiteContactColumns.CONTACT_ID,
				siteContactInfo.getContact_id());
		initialValues.put(SiteContactColumns.SITE_ID,
				siteContactInfo.getSite_id());
		initialValues.put(SiteContactColumns.OTHER1, siteContactInfo.getOther1());
		return mSQLiteDatabase.insert(DB_TABLE_SITE_CONTACT, null,
				initialValues);
	}

	public synchronized long insertLog(LogInfo logInfo) {
		// Both steps run under this adapter's lock, which it shares with updateSitesById,
		// markSiteErrorOrNot and updateSite(SiteInfo). The site row is updated before the log
		// insert, so it already shows the new values even if the insert then fails.
		ContentValues initialValues = new ContentValues();
		initialValues.put(LogColumns.SITE_ID, logInfo.getSite_id());

		initialValues.put(LogColumns.STATUS_CODE, logInfo.getStatus_code());
		initialValues.put(LogColumns.REQUEST_TIME, logInfo.getRequest_time());
		initialValues
				.put(LogColumns.REQUEST_COUNT, logInfo.getRequest_count());
		initialValues.put(LogColumns.CREATE_TIME, logInfo.getCreate_time());
		initialValues.put(LogColumns.LOG_RECORD, logInfo.getLog_record());
		initialValues.put(LogColumns.OTHER1, logInfo.getOther1());
		initialValues.put(LogColumns.OTHER2, logInfo.getOther2());
		int id = logInfo.getSite_id();
		int requestTime = logInfo.getRequest_time();
		long updateTime = logInfo.getCreate_time();
		String statusCode = logInfo.getStatus_code();
		updateSitesById(id, requestTime, updateTime, statusCode);
		return mSQLiteDatabase.insert("log", null, initialValues);
	}

	public synchronized boolean updateSitesById(int id, int requestTime,
			long updateTime, String statusCode) {

		// Copies a log's outcome into the site row; the log's create_time becomes the site's
		// update_time.
		ContentValues args = new ContentValues();
		args.put(SiteColumns.UPDATE_TIME, updateTime);
		args.put(SiteColumns.REQUEST_TIME, requestTime);
		args.put(SiteColumns.STATUS_CODE, statusCode);
		return mSQLiteDatabase.update(DB_TABLE_SITE, args, SiteColumns._ID
				+ "=" + id, null) > 0;
	}

	public synchronized boolean markSiteErrorOrNot(int siteId, boolean isError) {
		ContentValues args = new ContentValues();
		// The boolean is stored as 1 or 0, matching the '1' and '0' arguments of the mark_error
		// queries. getMarkErrorSites writes this column through updateSite instead, outside this
		// lock.
		args.put(SiteColumns.MARK_ERROR, isError);
		return mSQLiteDatabase.update(DB_TABLE_SITE, args, SiteColumns._ID
				+ "=" + siteId, null) > 0;
	}

	public boolean isCreated(long createTime) {
		Cursor log = null;
		try {
			// Any log, of any site, with exactly this create_time counts.
			log = mSQLiteDatabase.query(DB_TABLE_LOG,
					LogColumns.LOG_QUERY_COLUMNS, LogColumns.CREATE_TIME + "="
							+ createTime, null, null, null, null);
			if (log.getCount() > 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("databaseadapter", "error in isCreated");
		} finally {
			log.close();
		}
		return false;
	}

	public boolean updateLog(long createTime, String log) {
		ContentValues args = new ContentValues();
		// Matches on create_time alone, so every log sharing that time, across sites, gets the new
		// record. Returns true if at least one row changed.
		args.put(LogColumns.LOG_RECORD, log);
		return mSQLiteDatabase.update(DB_TABLE_LOG, args,
				LogColumns.CREATE_TIME + "=" + createTime, null) > 0;
	}

	public boolean updateLog(long createTime, LogInfo logInfo) {
		ContentValues args = new ContentValues();
		// Overwrites site_id, status_code, request_time and request_count, and leaves create_time,
		// log_record, other1 and other2 as they were.
		args.put(LogColumns.SITE_ID, logInfo.getSite_id());
		args.put(LogColumns.STATUS_CODE, logInfo.getStatus_code());
		args.put(LogColumns.REQUEST_TIME, logInfo.getRequest_time());
		args.put(LogColumns.REQUEST_COUNT, logInfo.getRequest_count());
		return mSQLiteDatabase.update(DB_TABLE_LOG, args,
				LogColumns.CREATE_TIME + "=" + createTime, null) > 0;
	}

	public boolean updateContact(int contactId, String[] columnName,
			String[] values) {
		ContentValues args = new ContentValues();
		// Pairs columnName[i] with values[i]. values must be at least as long as columnName or the
		// loop throws ArrayIndexOutOfBoundsException, and extra values are ignored.
		for (int i = 0; i < columnName.length; i++) {
			args.put(columnName[i], values[i]);
		}
		return mSQLiteDatabase.update(DB_TABLE_CONTACT, args, ContactColumns._ID
				+ "=" + contactId, null) > 0;
	}

	public boolean updateContact(int contactId, String[] columnName, int[] values) {
		ContentValues args = new ContentValues();
		// Same pairing as the String overload, storing integers.
		for (int i = 0; i < columnName.length; i++) {
			args.put(columnName[i], values[i]);
		}
		return mSQLiteDatabase.update(DB_TABLE_CONTACT, args, ContactColumns._ID
				+ "=" + contactId, null) > 0;
	}

	/**
	 * getMarkErrorSites calls this with {"mark_error"} and {0} or {1}.
	 */
	public boolean updateSite(int siteId, String[] columnName, int[] values) {
		ContentValues args = new ContentValues();
		for (int i = 0; i < columnName.length; i++) {
			args.put(columnName[i], values[i]);
		}
		return mSQLiteDatabase.update(DB_TABLE_SITE, args, SiteColumns._ID
				+ "=" + siteId, null) > 0;
	}

	public boolean updateSite(int siteId, String[] columnName, String[] values) {
		ContentValues args = new ContentValues();
		// Same index pairing as the int overload, storing strings.
		for (int i = 0; i < columnName.length; i++) {
			args.put(columnName[i], values[i]);
		}
		return mSQLiteDatabase.update(DB_TABLE_SITE, args, SiteColumns._ID
				+ "=" + siteId, null) > 0;
	}

	//update site
	public synchronized boolean updateSite(SiteInfo siteInfo) {
		// Rewrites every site column except _id and mark_error, keyed by siteInfo.getId(). Returns
		// false when no row has that id.
		ContentValues args = new ContentValues();
		args.put(SiteColumns.SITE_NAME, siteInfo.getSite_name());
		args.put(SiteColumns.SITE_ADDRESS, siteInfo.getSite_address());
		args.put(SiteColumns.IS_SERVER, siteInfo.isIs_server());
		args.put(SiteColumns.PORT_TYPE, siteInfo.getPort_type());
		args.put(SiteColumns.SERVER_P0RT, siteInfo.getServer_port());
		args.put(SiteColumns.MONITOR_INTERVAL, siteInfo.getMonitor_interval());
		args.put(SiteColumns.IS_MONITORING, siteInfo.isIs_monitoring());
		args.put(SiteColumns.STATUS_CODES, siteInfo.getStatus_codes());
		args.put(SiteColumns.NEXT_REQUEST_TIME, siteInfo.getNext_request_time());
		args.put(SiteColumns.CREATE_TIME, siteInfo.getCreate_time());
		args.put(SiteColumns.UPDATE_TIME, siteInfo.getUpdate_time());
		args.put(SiteColumns.IS_PRECHECK, siteInfo.isPrecheck());
		args.put(SiteColumns.OTHER2, siteInfo.getOther2());
		args.put(SiteColumns.POSITION, siteInfo.getPosition());
		args.put(SiteColumns.REQUEST_TIME, siteInfo.getRequest_time());
		args.put(SiteColumns.STATUS_CODE, siteInfo.getStatus_code());
		return mSQLiteDatabase.update(DB_TABLE_SITE, args, SiteColumns._ID
				+ "=" + siteInfo.getId(), null) > 0;
	}
	//update contact
	public boolean updateContact(ContactInfo contactInfo) {
		// Leaves other1 and other2 untouched; the row is chosen by getContact_id().
		ContentValues args = new ContentValues();
		args.put(ContactColumns.CONTACT_NAME, contactInfo.getContact_name());
		args.put(ContactColumns.CONTACT_PHONE, contactInfo.getContact_phone());
		args.put(ContactColumns.CONTACT_MAIL, contactInfo.getContact_mail());
		args.put(ContactColumns.CREATE_TIME, contactInfo.getCreate_time());
		args.put(ContactColumns.UPDATE_TIME, contactInfo.getUpdate_time());
		return mSQLiteDatabase.update(DB_TABLE_CONTACT, args, ContactColumns._ID
				+ "=" + contactInfo.getContact_id(), null) > 0;
	}

	public boolean deleteLog(int siteId) {
		// Returns true if at least one log of the site was removed.
		return (mSQLiteDatabase.delete(DB_TABLE_LOG, LogColumns.SITE_ID + "="
				+ siteId, null) > 0);
	}

	public boolean deleteAllLog(int siteId) {
		// Empties the log table for every site.
		return (mSQLiteDatabase.delete(DB_TABLE_LOG, null, null) > 0);
	}

	public boolean deleteEarlyTimeLog(long time) {
		// Strictly older only: with time 5000, a log at 4999 is removed and one at 5000 is kept.
		return (mSQLiteDatabase.delete(DB_TABLE_LOG, LogColumns.CREATE_TIME
				+ "<" + time, null) > 0);
	}

	public boolean deleteContactById(int contactId) {
		// Link rows are removed first so no site_contact row refers to the deleted contact. The
		// return value reflects only the contact delete.
		mSQLiteDatabase.delete(DB_TABLE_SITE_CONTACT,
				SiteContactColumns.CONTACT_ID + "=" + contactId, null);
		return mSQLiteDatabase.delete(DB_TABLE_CONTACT, ContactColumns._ID
				+ "=" + contactId, null) > 0;
	}

	public boolean deleteSiteById(int siteId) {
		// Deletes the site's logs, then its links, then the site row. The result is true only if
		// the site row existed.
		mSQLiteDatabase.delete(DB_TABLE_LOG, LogColumns.SITE_ID + "=" + siteId,
				null);
		mSQLiteDatabase.delete(DB_TABLE_SITE_CONTACT,
				SiteContactColumns.SITE_ID + "=" + siteId, null);
		return mSQLiteDatabase.delete(DB_TABLE_SITE, SiteColumns._ID + "="
				+ siteId, null) > 0;
	}

	public boolean deleteContactOfSite(int siteId, int contactId) {
		// Removes just this one pairing; the site and contact rows stay.
		return (mSQLiteDatabase.delete(DB_TABLE_SITE_CONTACT,
				SiteContactColumns.SITE_ID + "=" + siteId + " and "
						+ SiteContactColumns.CONTACT_ID + "=" + contactId, null) > 0);
	}

	public boolean deleteContactBySite(int siteId) {
		// Detaches every contact from the site; the contact rows themselves remain.
		return (mSQLiteDatabase.delete(DB_TABLE_SITE_CONTACT,
				SiteContactColumns.SITE_ID + "=" + siteId, null) > 0);
	}

	/**
	 * Creates or migrates the schema when open() first calls getWritableDatabase.
	 */
	public static class DbHelper extends SQLiteOpenHelper {

		/**
		 * Preference key set to true when the database file is first created.
		 */
		private static final String FIRST_TIME_INSTALL = "first_time_install";
		private Context mDBcontext = null;
		private SharedPreferences.Editor editor = null;

		/**
		 * Passes a null CursorFactory, so default cursors are used.
		 */
		public DbHelper(Context context, String name, int version) {
			super(context, name, null, version);
			mDBcontext = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Tables are created before createOriginal seeds them. The preference flag is written
			// after seeding, and commit() writes it synchronously.
			Log.e("DbHelper create Database");
			db.execSQL(CREATE_TABLE_SITE);
			db.execSQL(CREATE_TABLE_CONTACT);
			db.execSQL(CREATE_TABLE_SITE_CONTACT);
			db.execSQL(CREATE_TABLE_LOG);
			createOriginal(db);
			// Fills the outer class's static sharedPreferences with the app-private preferences
			// file.
			sharedPreferences = mDBcontext.getSharedPreferences(
					"com.telmelio.servermonitor", Context.MODE_PRIVATE);
			editor = sharedPreferences.edit();
			editor.putBoolean(FIRST_TIME_INSTALL, true);
			editor.commit();
		}

		private void createOriginal(SQLiteDatabase db) {
			Log.e("DbHelper 初始化空数据库");
			// One timestamp for every seed row, so all seed sites, logs and contacts share the
			// same create_time.
			long now = System.currentTimeMillis();
			// Values follow INSERT_SITE's order: name, address, is_server, port_type, server_port,
			// monitor_interval, is_monitoring, status_codes, next_request_time, create_time,
			// update_time, is_precheck, other2, position, request_time, status_code.
			db.execSQL(INSERT_SITE + "('Google', 'https://www.google.com', 0,'',1, 5, 1, '200', 0, "
					+ now + ", " + now + ", 0, ''," + 0 + "," + 0 + ","
					+ "'0'" + " );");
			db.execSQL(INSERT_SITE
					+ "('Yahoo', 'http://www.yahoo.com',0,'', 1, 5, 1, '200', 0, "
					+ now + ", " + now + ", 0, '' ," + 0 + "," + 0 + ",'"
					+ "0" + "');");
			db.execSQL(INSERT_SITE
					+ "('Bing', 'http://www.bing.com',0,'', 1, 5, 1, '200', 0, "
					+ now + ", " + now + ", 0, '' ," + 0 + "," + 0 + ",'"
					+ "0" + "');");
			// Server entries accept '1000/0', so a latest log code of either 1000 or 0 counts as
			// normal in getMarkErrorSites.
			db.execSQL(INSERT_SITE + "('Google DNS', '8.8.8.8',1,'UDP', 53, 5, 1, '1000/0', 0, "
					+ now + ", " + now + ", 0, '' ," + 0 + "," + 0 + ",'"
					+ "0" + "');");
			// The only seeded precheck site (is_precheck 1), with position -1, below the 0 of the
			// other seed sites.
			db.execSQL(INSERT_SITE + "('Pre-Check Google DNS Server', '8.8.8.8',1,'UDP', 53, 5, 1, '1000/0', 0, "
					+ now + ", " + now + ", 1, '' ," + -1 + "," + 0+","+"'0'"+");");

			// One log per seed site, for site ids 1 to 5 as a fresh table numbers them. Each log's
			// code is in its site's accepted list, so the first getMarkErrorSites pass marks all
			// five normal.
			db.execSQL(INSERT_LOG + "(1, '200' ," + 0 + ",1," + now
					+ ",'succeed',1,'');" + " ");
			db.execSQL(INSERT_LOG + "(2, '200' ," + 0 + ",1," + now
					+ ",'succeed',1,'');" + " ");
			db.execSQL(INSERT_LOG + "(3, '200' ," + 0 + ",1," + now
					+ ",'succeed',1,'');" + " ");
			db.execSQL(INSERT_LOG + "(4, '1000' ," + 0 + ",1," + now
					+ ",'succeed',1,'');" + " ");
			db.execSQL(INSERT_LOG + "(5, '1000' ," + 0 + ",1," + now
					+ ",'succeed',1,'');" + " ");
			// Columns in INSERT_CONTACT order: name, phone, mail, create_time, update_time 0,
			// other1, other2.
			db.execSQL(INSERT_CONTACT
					+ "('Lucy', '555-0101', 'xxx@gmail.com', " + now
					+ ", 0, '', 0);");
			db.execSQL(INSERT_CONTACT
					+ "('Lily', '555-0102', 'xxx@gmail.com', " + now
					+ ", 0, '', 0);");
			db.execSQL(INSERT_CONTACT
					+ "('Han Meimei', '555-0103', 'xxx@gmail.com', " + now
					+ ", 0, '', 0);");
			// Values are contact_id, site_id and other1, which links contact 1 to site 1.
			db.execSQL(INSERT_SITE_CONTACT + "(1, 1, '');");
		}

		/**
		 * enable updating the database version in the future
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Timestamp for the precheck site that the version-1 rebuild adds.
			long now = System.currentTimeMillis();
			Log.e("DbHelper Upgrade Database");
			if (oldVersion == 1) {
				// Rebuilds the site table inside a transaction: rename the old table, create it at
				// the new schema, copy the rows, add the precheck site, then drop the renamed
				// copy.
				db.beginTransaction();
				String TEMP_DB_TABLE_SITE = DB_TABLE_SITE + "_temp";
				db.execSQL("ALTER TABLE " + DB_TABLE_SITE + " RENAME TO "
						+ TEMP_DB_TABLE_SITE);

				db.execSQL(CREATE_TABLE_SITE);
				// Copies by position. The thirteen columns from _id to mark_error fill the first
				// slots, 0 becomes is_precheck, other2 carries over, and position, request_time
				// and status_code start NULL. The old table must have these fourteen named
				// columns.
				db.execSQL("INSERT INTO " + DB_TABLE_SITE
						+ " SELECT _id,site_name,site_address,is_server,port_type,server_port,monitor_interval "
						+ ",is_monitoring,status_codes,next_request_time,create_time,update_time,mark_error,"
						+ 0 + ",other2,NULL,NULL,NULL" + " FROM " + TEMP_DB_TABLE_SITE);
				// Version-1 databases gain the same precheck server entry that new installs get
				// from createOriginal.
				db.execSQL(INSERT_SITE
						+ "('Pre-check Google DNS Server', '8.8.8.8',1,'UDP', 53, 5, 1, '1000/0', 0, "
						+ now + ", " + now + ", " + 1 + ", " + "''" + "," + -1 + "," + 0 + ",'0'" + " );");
				db.execSQL("DROP TABLE " + TEMP_DB_TABLE_SITE);
				db.setTransactionSuccessful();
				db.endTransaction();
			}
			android.util.Log.e("onUpgrade: ", String.valueOf(oldVersion));
			// A version-2 database gets the three columns that version 3 added to the site table;
			// version 1 already has them from the rebuild above.
			if (oldVersion == 2) {
				db.execSQL(DATABASE_ALTER_DB_TABLE_SITE);
				db.execSQL(ADD_REQUESTTIME_COLUMN_FOR_SITE);
				db.execSQL(ADD_STATUSCODE_COLUMN_FOR_SITE);
			}
		}
	}

	/**
	 * Only logs a message and makes sure the database is open; on an adapter that is already open,
	 * the handle stays as it is.
	 */
	public void updateBackup() {
		com.telmelio.servermonitor.util.Log.e("升级备份");
		open();

	}

}
