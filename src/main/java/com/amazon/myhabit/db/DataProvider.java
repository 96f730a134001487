/*
 * Column names, MIME types and content URIs shared by the provider and its callers. Column names
 * and MIME types are constants, but every CONTENT_URI and CUSTOMQUERY start null and are assigned
 * only by setupPaths. setupPaths also builds the provider's URI matcher for the same authority, so
 * it must run before any URI-based access.
 */
package com.amazon.myhabit.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class DataProvider {
	
	// This class cannot be instantiated
	private DataProvider() {
	}
	
	/**
	 * Product table and accessColumns
	 */
	public static final class Products implements BaseColumns {
		// This class cannot be instantiated
		private Products() {
		}

		/**
		 * 
		 * _id
		 * 
		 * <P>
		 * Type: INTEGER;
		 * </P>
		 */
		public static final String ID = "_id";

		/**
		 * 
		 * privatesaleid
		 * 
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String PRIVATE_SALE_ID = "privatesaleid";

		/**
		 * 
		 * title
		 * 
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String TITLE = "title";

		/**
		 * 
		 * image
		 * 
		 * <P>
		 * Type: TEXT;
		 * </P>
		 */
		public static final String IMAGE = "image";
		
		/**
		 * Each of these product columns is also created as a text column in the provider's
		 * onCreate and listed in its products projection map, so adding one means changing all
		 * three places.
		 */
		public static final String SHORT_TITLE = "short_title";
		public static final String LISTPRICE = "list_price";
		public static final String OURPRICE = "our_price";
		public static final String ALT_IMAGE = "alt_image";
		public static final String DIMENSION = "dimension";
		public static final String SIZE = "size";
		public static final String VIDEO = "video";
		public static final String TEENAGERS = "teenagers";
		public static final String IS_SOLD_OUT = "issoldout";
		public static final String INDICES = "indices";
		public static final String ASIN = "asin";
		public static final String CASIN = "casin";
		public static final String TEENAGER_ITEMS_SOLD_OUT = "teenageritemsoldout";
		/**
		 * The constant name and the stored column name differ: the column is allreserved.
		 */
		public static final String IS_ON_HOLD = "allreserved";
		public static final String TEENAGER_ITEM_ON_HOLD = "teenageritemonhold";
		public static final String TEENAGER_ITEMS_BLACK_LISTED = "teenagerblacklisted";

		/**
		 * The content URI for this table.
		 */
		public static Uri CONTENT_URI = null;

		/**
		 * The MIME type of {@link #CONTENT_URI} providing a directory of products.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.myhabit.products";

		/**
		 * The MIME type of a {@link #CONTENT_URI} sub-directory of a single
		 * product.
		 */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.myhabit.products";
	}

	/**
	 * Filters table and accessColumns
	 */
	public static final class Filters implements BaseColumns{
		// This class cannot be instantiated
		private Filters() {
		}

		/**
		 * 
		 * _id
		 * 
		 * <P>
		 * Type: INTEGER;
		 * </P>
		 */
		public static final String ID = "_id";

		/**
		 * 
		 * sizetext
		 * 
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String SIZETEXT = "sizetext";

		/**
		 * 
		 * indices
		 * 
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String INDICES = "indices";
		
		/**
		 * 
		 * privatesaleid
		 * 
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String PRIVATESALEID = "privatesaleid";

		/**
		 * The content URI for this table.
		 */
		public static Uri CONTENT_URI = null;

		/**
		 * The MIME type of {@link #CONTENT_URI} providing a directory of filters.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.myhabit.filters";

		/**
		 * The MIME type of a {@link #CONTENT_URI} sub-directory of a single
		 * filter.
		 */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.myhabit.filters";
		
		
	}
	
	/**
	 * Columns and MIME types for the remindme table, served under the remindme path that
	 * setupPaths registers.
	 */
	public static final class Remindme implements BaseColumns{
		// This class cannot be instantiated
		private Remindme() {
		}

		/**
		 * 
		 * _id
		 * 
		 * <P>
		 * Type: INTEGER;
		 * </P>
		 */
		public static final String ID = "_id";
		/**
		 * Stored as text by the provider's schema, the timestamp included.
		 */
		public static final String PRIVATESALEID = "privatesaleid";
		public static final String FILTER_TYPE = "filtertype";
		public static final String TIMESTAMP = "timestamp";

		/**
		 * The content URI for this table.
		 */
		public static Uri CONTENT_URI = null;

		/**
		 * The MIME type of {@link #CONTENT_URI} providing a directory of reminders.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.myhabit.remindme";

		/**
		 * The MIME type of a {@link #CONTENT_URI} sub-directory of a single
		 * reminder.
		 */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.myhabit.remindme";

	}
	
	/**
	 * URI for custom raw queries
	 */
	public static Uri CUSTOMQUERY = null;
	public static void setupPaths(final String authority) {
		// Uri Paths
		final String CONTENT = "content://";
		// customquery has no table behind it; the provider runs the query's selection string as
		// raw SQL.
		CUSTOMQUERY = Uri.parse(CONTENT + authority + "/customquery");
		Products.CONTENT_URI = Uri.parse(CONTENT + authority + "/products");
		Filters.CONTENT_URI = Uri.parse(CONTENT + authority + "/filters");
		// These path segments must equal the table names the matcher registers, or URIs built from
		// these constants won't match.
		Remindme.CONTENT_URI = Uri.parse(CONTENT+authority+"/remindme");
		
		// call setupUriMatcher() function in MyHabitContentProvider.java
		MyHabitContentProvider.setupUriMatcher(authority);
	}
	
}
