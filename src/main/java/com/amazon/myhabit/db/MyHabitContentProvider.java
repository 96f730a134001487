/*
 * Serves the products, filters and remindme SQLite tables through the Android ContentProvider API.
 * onCreate builds a DBHelper that makes sure the database file exists and the three tables are
 * created. Each request then matches its URI through the static matcher filled by setupUriMatcher,
 * which picks a table and an optional row id. Collection URIs pass the caller's selection through,
 * id URIs replace it with an _id equality built from the path, and the customquery URI runs the
 * selection as raw SQL.
 */
package com.amazon.myhabit.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MyHabitContentProvider extends ContentProvider {
	/**
	 * Assigned once in onCreate; every request takes its SQLiteDatabase from this helper's
	 * getters.
	 */
	private DBHelper mOpenHelper;
	// Database helper
	private static final class DBHelper extends SQLiteOpenHelper {
		private static final String DATABASE_NAME = "myhabit.db";
		/**
		 * Raising this makes the platform call onUpgrade on existing installs, which drops and
		 * recreates all three tables and loses their rows.
		 */
		private static final int DATABASE_VERSION = 2;
		private SQLiteDatabase dataBase;
		/**
		 * Static, so all helper instances share the path set by the most recent constructor.
		 */
		private static File path;

		DBHelper(final Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			// Must be set before createDataBase, because checkDataBase reads it.
			DBHelper.path = context.getDatabasePath(DATABASE_NAME);
			// An IOException from these steps is only logged; an SQLException from openDataBase is
			// not caught and propagates out of the constructor.
			try {
				createDataBase();
				openDataBase();
			} catch (final IOException e) {
				Log.e("com.amazon.myhabit.db",
						"Exception in MyHabitContentProvider.DBHelper-DBHelper",
						e);
			}
		}
		
		/**
		 * If no openable file exists, opening and closing a readable database through the helper
		 * makes the platform create the file and run onCreate, so the tables exist before
		 * openDataBase.
		 */
		public void createDataBase() throws IOException {
			final boolean dbExist = checkDataBase();
			if (!dbExist) {
				// Creates an empty database in the default system path of the application.
				this.getReadableDatabase().close();
			}
		}
		
		/**
		 * True only when the file exists and opens read-only. A missing file returns false at
		 * once, and an open that throws is swallowed, which leaves checkDB null and the result
		 * false.
		 */
		private boolean checkDataBase() {
			SQLiteDatabase checkDB = null;
			boolean exist = false;
			try {
				if (DBHelper.path.exists()) {
					checkDB = SQLiteDatabase.openDatabase(
							DBHelper.path.toString(), null,
							SQLiteDatabase.OPEN_READONLY);
					if (checkDB != null) {
						checkDB.close();
					}
				} else {
					return false;
				}
			} catch (final Exception e) {
			}
			if (checkDB != null) {
				exist = true;
			} else {
				exist = false;
			}
			return exist;
		}

		/**
		 * Opens its own read-write connection, separate from the ones the base-class getters
		 * return.
		 */
		public void openDataBase() throws SQLException {
			dataBase = SQLiteDatabase.openDatabase(DBHelper.path.toString(),
					null, SQLiteDatabase.OPEN_READWRITE);
		}

		@Override
		public void onCreate(final SQLiteDatabase database) {
			// Each CREATE TABLE is built by concatenating DataProvider's column constants, and
			// every column except the id is typed text. IF NOT EXISTS makes the statement a no-op
			// for a table that is already present.
			String table = "CREATE TABLE IF NOT EXISTS products (";
			// AUTOINCREMENT ids are positive and not reused after deletion, so insert's rowId > 0
			// check separates new rows from the -1 failure value.
			table += DataProvider.Products.ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT,";
			table += DataProvider.Products.PRIVATE_SALE_ID + " text, ";
			table += DataProvider.Products.TITLE + " text, ";
			table += DataProvider.Products.SHORT_TITLE + " text, ";
			table += DataProvider.Products.ASIN + " text, ";
			table += DataProvider.Products.CASIN + " text, ";
			table += DataProvider.Products.LISTPRICE + " text, ";
			table += DataProvider.Products.OURPRICE + " text, ";
			table += DataProvider.Products.IMAGE + " text, ";
			table += DataProvider.Products.ALT_IMAGE + " text, ";
			table += DataProvider.Products.DIMENSION + " text, ";
			table += DataProvider.Products.TEENAGERS + " text, ";
			table += DataProvider.Products.SIZE + " text, ";
			table += DataProvider.Products.INDICES + " text, ";
			table += DataProvider.Products.VIDEO + " text, ";
			table += DataProvider.Products.IS_SOLD_OUT + " text, ";
			table += DataProvider.Products.TEENAGER_ITEMS_SOLD_OUT + " text, ";
			table += DataProvider.Products.IS_ON_HOLD + " text, ";
			table += DataProvider.Products.TEENAGER_ITEM_ON_HOLD + " text, ";
			// The last column has no trailing comma, so appending a column means adding one here.
			table += DataProvider.Products.TEENAGER_ITEMS_BLACK_LISTED
					+ " text ";
			table += " );";
			database.execSQL(table);

			table = "CREATE TABLE IF NOT EXISTS filters (";
			table += DataProvider.Filters.ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT,";
			table += DataProvider.Filters.PRIVATESALEID + " text, ";
			table += DataProvider.Filters.SIZETEXT + " text, ";
			table += DataProvider.Filters.INDICES + " text ";
			table += " );";
			database.execSQL(table);

			table = "CREATE TABLE IF NOT EXISTS remindme (";
			table += DataProvider.Remindme.ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT,";
			table += DataProvider.Remindme.PRIVATESALEID + " text, ";
			table += DataProvider.Remindme.FILTER_TYPE + " text, ";
			table += DataProvider.Remindme.TIMESTAMP + " text ";
			table += " );";
			database.execSQL(table);
		}

		@Override
		public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
				final int newVersion) {
			// Any version change that reaches here discards all stored rows: the three tables are
			// dropped and onCreate recreates them empty.
			if (newVersion != oldVersion) {
				db.execSQL("DROP TABLE IF EXISTS " + MyHabitContentProvider.PRODUCTS_TABLE_NAME);
				db.execSQL("DROP TABLE IF EXISTS " + MyHabitContentProvider.FILTERS_TABLE_NAME);
				db.execSQL("DROP TABLE IF EXISTS " + MyHabitContentProvider.REMIND_ME_TABLENAME);
				onCreate(db);

			}
		}
	}

	// End of DBHelper
	
	
	public static final String AUTHORITY = "com.amazon.myhabit.db";

	/**
	 * These names must equal the table names in onCreate and the literal paths in setupUriMatcher.
	 */
	private static final String PRODUCTS_TABLE_NAME = "products";
	private static final String FILTERS_TABLE_NAME = "filters";
	private static final String REMIND_ME_TABLENAME = "remindme";

	/**
	 * Codes returned by the matcher; they must be distinct from each other and from
	 * UriMatcher.NO_MATCH, which is -1.
	 */
	private static final int PRODUCTS = 1;
	private static final int PRODUCTS_ID = 2;
	private static final int FILTERS = 5;
	private static final int FILTERS_ID = 6;
	private static final int REMIND_ME = 8;
	private static final int REMIND_ME_ID = 9;

	private static final int CUSTOMQUERY = 7;
	/**
	 * Null until setupUriMatcher runs; every request method calls match on it, so setup must come
	 * before the first request.
	 */
	private static UriMatcher sUriMatcher;

	/**
	 * Identity maps from each table's column names, applied only when a query passes a null
	 * projection; SQLiteQueryBuilder then selects every column the map lists.
	 */
	private static Map<String, String> productsProjectionMap = new HashMap<String, String>();
	private static Map<String, String> filtersProjectionMap;
	private static Map<String, String> remindMeProjectionMap;

	static {
		productsProjectionMap.put(DataProvider.Products.ID, DataProvider.Products.ID);
		productsProjectionMap.put(DataProvider.Products.PRIVATE_SALE_ID, DataProvider.Products.PRIVATE_SALE_ID);
		productsProjectionMap.put(DataProvider.Products.TITLE, DataProvider.Products.TITLE);
		productsProjectionMap.put(DataProvider.Products.IMAGE, DataProvider.Products.IMAGE);
		productsProjectionMap.put(DataProvider.Products.SHORT_TITLE, DataProvider.Products.SHORT_TITLE);
		productsProjectionMap.put(DataProvider.Products.LISTPRICE, DataProvider.Products.LISTPRICE);
		productsProjectionMap.put(DataProvider.Products.OURPRICE, DataProvider.Products.OURPRICE);
		productsProjectionMap.put(DataProvider.Products.ALT_IMAGE, DataProvider.Products.ALT_IMAGE);
		productsProjectionMap.put(DataProvider.Products.ASIN, DataProvider.Products.ASIN);
		productsProjectionMap.put(DataProvider.Products.CASIN, DataProvider.Products.CASIN);
		productsProjectionMap.put(DataProvider.Products.DIMENSION, DataProvider.Products.DIMENSION);
		productsProjectionMap.put(DataProvider.Products.TEENAGERS, DataProvider.Products.TEENAGERS);
		productsProjectionMap.put(DataProvider.Products.SIZE, DataProvider.Products.SIZE);
		productsProjectionMap.put(DataProvider.Products.VIDEO, DataProvider.Products.VIDEO);
		productsProjectionMap.put(DataProvider.Products.IS_SOLD_OUT, DataProvider.Products.IS_SOLD_OUT);
        productsProjectionMap.put(DataProvider.Products.INDICES, DataProvider.Products.INDICES);
		productsProjectionMap.put(DataProvider.Products.TEENAGER_ITEMS_SOLD_OUT, DataProvider.Products.TEENAGER_ITEMS_SOLD_OUT);
		productsProjectionMap.put(DataProvider.Products.IS_ON_HOLD, DataProvider.Products.IS_ON_HOLD);
		productsProjectionMap.put(DataProvider.Products.TEENAGER_ITEM_ON_HOLD, DataProvider.Products.TEENAGER_ITEM_ON_HOLD);
		productsProjectionMap.put(DataProvider.Products.TEENAGER_ITEMS_BLACK_LISTED, DataProvider.Products.TEENAGER_ITEMS_BLACK_LISTED);

		// Maps database column names to queryable column names.
		filtersProjectionMap = new HashMap<String, String>();
		filtersProjectionMap.put(DataProvider.Filters.ID, DataProvider.Filters.ID);
		filtersProjectionMap.put(DataProvider.Filters.PRIVATESALEID, DataProvider.Filters.PRIVATESALEID);
		filtersProjectionMap.put(DataProvider.Filters.SIZETEXT, DataProvider.Filters.SIZETEXT);
		filtersProjectionMap.put(DataProvider.Filters.INDICES, DataProvider.Filters.INDICES);

		remindMeProjectionMap = new HashMap<String, String>();
		remindMeProjectionMap.put(DataProvider.Remindme.ID,
				DataProvider.Remindme.ID);
		remindMeProjectionMap.put(DataProvider.Remindme.PRIVATESALEID,
				DataProvider.Remindme.PRIVATESALEID);
		remindMeProjectionMap.put(DataProvider.Remindme.FILTER_TYPE,
				DataProvider.Remindme.FILTER_TYPE);
		remindMeProjectionMap.put(DataProvider.Remindme.TIMESTAMP,
				DataProvider.Remindme.TIMESTAMP);

	}

	/**
	 * Registers the URI patterns served under the given authority.
	 * 
	 * @param authority the content provider authority
	 */
	public static void setupUriMatcher(final String authority) {
		// Replaces any previous matcher. '#' matches one numeric segment, so products/12 gives
		// PRODUCTS_ID while products/abc gives NO_MATCH.
		MyHabitContentProvider.sUriMatcher = new UriMatcher(
				UriMatcher.NO_MATCH);

		MyHabitContentProvider.sUriMatcher.addURI(authority,
				MyHabitContentProvider.PRODUCTS_TABLE_NAME,
				MyHabitContentProvider.PRODUCTS);
		MyHabitContentProvider.sUriMatcher.addURI(authority,
				"products" + "/#",
				MyHabitContentProvider.PRODUCTS_ID);
		MyHabitContentProvider.sUriMatcher.addURI(authority,
				MyHabitContentProvider.FILTERS_TABLE_NAME,
				MyHabitContentProvider.FILTERS);
		MyHabitContentProvider.sUriMatcher.addURI(authority,
				"filters" + "/#",
				MyHabitContentProvider.FILTERS_ID);
		MyHabitContentProvider.sUriMatcher.addURI(authority,
				MyHabitContentProvider.REMIND_ME_TABLENAME,
				MyHabitContentProvider.REMIND_ME);
		MyHabitContentProvider.sUriMatcher.addURI(authority,
				"remindme" + "/#",
				MyHabitContentProvider.REMIND_ME_ID);
		// customquery has no id form and only query serves it; delete, getType, insert, bulkInsert
		// and update all reject it.
		MyHabitContentProvider.sUriMatcher.addURI(authority, "customquery",
				MyHabitContentProvider.CUSTOMQUERY);
	}

	/**
	 * Each id case overwrites where with _id equal to the second path segment and falls through
	 * into its collection case. So products/5 deletes with where '_id=5', and the caller's clause
	 * is dropped. Returns the number of rows deleted.
	 */
	@Override
	public int delete(final Uri uri, String where, final String[] whereArgs) {
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = 0;
		switch (MyHabitContentProvider.sUriMatcher.match(uri)) {
		case PRODUCTS_ID:
			// Segment 0 is the table name and segment 1 is the numeric id the matcher required.
			final String noteId = uri.getPathSegments().get(1);
			where = DataProvider.Products.ID+ "=" + noteId;
		case PRODUCTS:
			count = db.delete(MyHabitContentProvider.PRODUCTS_TABLE_NAME,
					where, whereArgs);
			break;
		case FILTERS_ID:
			final String filterId = uri.getPathSegments().get(1);
			where = DataProvider.Filters.ID
					+ "=" + filterId;
		case FILTERS:
			count = db.delete(MyHabitContentProvider.FILTERS_TABLE_NAME,
					where, whereArgs);
			break;
		case REMIND_ME_ID:
			final String remindme_id = uri.getPathSegments().get(1);
			where = DataProvider.Remindme.ID
					+ "=" + remindme_id;
		case REMIND_ME:
			count = db.delete(MyHabitContentProvider.REMIND_ME_TABLENAME,
					where, whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return count;
	}

	/**
	 * Maps each matched code to its directory or item MIME type; customquery and unknown URIs
	 * throw.
	 */
	@Override
	public String getType(final Uri uri) {
		String type = null;
		switch (MyHabitContentProvider.sUriMatcher.match(uri)) {
		case PRODUCTS:
			type = DataProvider.Products.CONTENT_TYPE;
			break;
		case PRODUCTS_ID:
			type = DataProvider.Products.CONTENT_ITEM_TYPE;
			break;
		case FILTERS:
			type = DataProvider.Filters.CONTENT_TYPE;
			break;
		case FILTERS_ID:
			type = DataProvider.Filters.CONTENT_ITEM_TYPE;
			break;
		case REMIND_ME:
			type = DataProvider.Remindme.CONTENT_TYPE;
			break;
		case REMIND_ME_ID:
			type = DataProvider.Remindme.CONTENT_ITEM_TYPE;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return type;
	}

	/**
	 * Only collection URIs accept inserts. A new products row id of 7 yields the products
	 * CONTENT_URI with /7 appended, while a -1 from SQLiteDatabase.insert yields null instead.
	 */
	@Override
	public Uri insert(final Uri uri, final ContentValues initialValues) {
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		final Uri noteUri;
		switch (MyHabitContentProvider.sUriMatcher.match(uri)) {
		case PRODUCTS:
			final long rowId1 = db.insert(
					MyHabitContentProvider.PRODUCTS_TABLE_NAME, null,
					initialValues);
			if (rowId1 > 0) {
				noteUri = ContentUris.withAppendedId(
						DataProvider.Products.CONTENT_URI, rowId1);
			}else{
				noteUri = null;
			}
			break;
		case FILTERS:

			final long rowId2 = db.insert(
					MyHabitContentProvider.FILTERS_TABLE_NAME, null,
					initialValues);
			if (rowId2 > 0) {
				noteUri = ContentUris.withAppendedId(
						DataProvider.Filters.CONTENT_URI, rowId2);
			}else{
				noteUri = null;
			}
			break;
		case REMIND_ME:
			final long rowId4 = db.insert(
					MyHabitContentProvider.REMIND_ME_TABLENAME, null,
					initialValues);
			if (rowId4 > 0) {
				noteUri = ContentUris.withAppendedId(
						DataProvider.Remindme.CONTENT_URI, rowId4);
			}else{
				noteUri = null;
			}
			break;
		default:
			throw new SQLException("Failed to insert row into "+ uri);
		}
		return noteUri;
	}

	/**
	 * Runs all inserts for the matched table inside one transaction.
	 */
	@Override
	public int bulkInsert(final Uri uri, final ContentValues[] values) {
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// setTransactionSuccessful is reached only if every iteration returns. Any exception, an
		// unknown URI included, therefore rolls back the whole batch and is rethrown as
		// SQLException without its cause.
		try {
			db.beginTransaction();
			switch (MyHabitContentProvider.sUriMatcher.match(uri)) {
			case PRODUCTS:
				// SQLiteDatabase.insert reports a failed row as -1 rather than throwing, so such a
				// row is skipped without aborting the batch.
				for (final ContentValues temp : values) {
					db.insert(MyHabitContentProvider.PRODUCTS_TABLE_NAME,
							null, temp);
				}
				break;
			case FILTERS:
				for (final ContentValues temp : values) {
					db.insert(MyHabitContentProvider.FILTERS_TABLE_NAME,
							null, temp);
				}
				break;
			case REMIND_ME:
				for (final ContentValues temp : values) {
					db.insert(MyHabitContentProvider.REMIND_ME_TABLENAME,
							null, temp);
				}
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
			db.setTransactionSuccessful();
		} catch (final Exception e) {
			throw new SQLException("Failed to bulk insert into " + uri);
		} finally {
			// endTransaction commits only when the transaction was marked successful; otherwise it
			// rolls back.
			db.endTransaction();
		}
		// This is the array length, not the count of rows actually written.
		return values.length;
	}

	/**
	 * A constructor never yields null, so this returns true; helper problems show up as a log
	 * entry or as an exception from the constructor.
	 */
	@Override
	public boolean onCreate() {
		mOpenHelper = new DBHelper(getContext());
		return (mOpenHelper == null) ? false : true;
	}

	/**
	 * Collection URIs keep the caller's selection and arguments; id URIs replace the selection
	 * with _id equal to the second path segment.
	 */
	@Override
	public Cursor query(final Uri uri, final String[] projection,
			String selection, final String[] selectionArgs,
			final String sortOrder) {
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// Never set, so no query here groups rows.
		String groupBy = null;
		switch (MyHabitContentProvider.sUriMatcher.match(uri)) {
		case PRODUCTS:
			qb.setTables(MyHabitContentProvider.PRODUCTS_TABLE_NAME);
			// With an explicit projection no map is set, so the caller's column names are passed
			// through as given.
			if (projection == null) {
				qb.setProjectionMap(productsProjectionMap);
			}
			break;
		case FILTERS:
			qb.setTables(MyHabitContentProvider.FILTERS_TABLE_NAME);
			if (projection == null) {
				qb.setProjectionMap(filtersProjectionMap);
			}
			break;
		case REMIND_ME:
			qb.setTables(MyHabitContentProvider.REMIND_ME_TABLENAME);
			if (projection == null) {
				qb.setProjectionMap(remindMeProjectionMap);
			}
			break;
		case PRODUCTS_ID:
			qb.setTables(MyHabitContentProvider.PRODUCTS_TABLE_NAME);
			selection = DataProvider.Products.ID + "=" + uri.getPathSegments().get(1);
			break;
		case FILTERS_ID:
			qb.setTables(MyHabitContentProvider.FILTERS_TABLE_NAME);
			selection = DataProvider.Filters.ID
					+ "=" + uri.getPathSegments().get(1);
			break;
		case REMIND_ME_ID:
			qb.setTables(MyHabitContentProvider.REMIND_ME_TABLENAME);
			selection = DataProvider.Remindme.ID
					+ "=" + uri.getPathSegments().get(1);
			break;
		// The selection string is the complete SQL statement here; projection, selectionArgs and
		// sortOrder are ignored.
		case MyHabitContentProvider.CUSTOMQUERY:
			return mOpenHelper.getReadableDatabase().rawQuery(selection, null);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Get the database and run the query
		final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		final Cursor c = qb.query(db, projection, selection, selectionArgs,
				groupBy, null, sortOrder);
		return c;
	}

	/**
	 * Unlike delete, the id cases build a separate finalwhere instead of falling through, so the
	 * caller's where applies only to collection URIs. Returns the number of rows changed.
	 */
	@Override
	public int update(final Uri uri, final ContentValues values,
			final String where, final String[] whereArgs) {
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = 0;
		String finalwhere;
		switch (MyHabitContentProvider.sUriMatcher.match(uri)) {
		case PRODUCTS:
			count = db.update(MyHabitContentProvider.PRODUCTS_TABLE_NAME,
					values, where, whereArgs);
			break;
		case PRODUCTS_ID:
			final String noteId = uri.getPathSegments().get(1);
			finalwhere = DataProvider.Products.ID
					+ "=" + noteId;
			count = db.update(MyHabitContentProvider.PRODUCTS_TABLE_NAME,
					values, finalwhere, whereArgs);
			break;
		case FILTERS:
			count = db.update(MyHabitContentProvider.FILTERS_TABLE_NAME,
					values, where, whereArgs);
			break;
		case FILTERS_ID:
			final String filterId = uri.getPathSegments().get(1);
			finalwhere = DataProvider.Filters.ID
					+ "=" + filterId;
			count = db.update(MyHabitContentProvider.FILTERS_TABLE_NAME,
					values, finalwhere, whereArgs);
			break;
		case REMIND_ME:
			count = db.update(MyHabitContentProvider.REMIND_ME_TABLENAME,
					values, where, whereArgs);
			break;
		case REMIND_ME_ID:
			final String remind_me_id = uri.getPathSegments().get(1);
			finalwhere = DataProvider.Remindme.ID
					+ "=" + remind_me_id;
			// Logs the targeted remindme row id at warning level on every id update.
			Log.w("MyHabitContentProvider-update()", "ROWID : " + remind_me_id);

			count = db.update(MyHabitContentProvider.REMIND_ME_TABLENAME,
					values, finalwhere, whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return count;
	}
}
