/*
 * Checks the app's content-provider store by querying it directly after the product list has
 * loaded. rows looks up the provider's authority in the package info instead of hard-coding it,
 * then counts one sale's rows in a table. The tests check that a second visit doesn't duplicate
 * stored products, and that a database left at version 1 is rebuilt when the list next loads.
 */
package com.amazon.myhabit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.amazon.myhabit.host.AppTestRunner;
import com.amazon.myhabit.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

/** The app's local store, the content provider at the authority the manifest declares. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalStoreTest {

    /** The rows of a sale in a table of the store, asked at the authority the manifest declares. */
    private static int rows(String table, String saleId) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Takes the first declared provider, so the store must stay the first provider in the
        // manifest.
        String authority = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers[0].authority;
        Uri uri = Uri.parse("content://" + authority + "/" + table);
        // Rows are matched on privatesaleid, so every table queried must carry that column.
        Cursor cursor = context.getContentResolver().query(uri, null, "privatesaleid = ?", new String[] {saleId}, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    @Test
    public void aSaleListOpenedTwiceIsStoredOnce() throws Exception {
        Device device = OlderSaleListTest.startSaleList(new Device().launch(), "S1003", "men").waitFor("Oxford Button-Down");
        // The sale has three products, so three rows mean each product was stored exactly once.
        assertEquals(3, rows("products", "S1003"));
        assertTrue(rows("filters", "S1003") > 0);

        // The second visit takes the other load (the sale's items are known by then).
        device.back();
        OlderSaleListTest.startSaleList(device, "S1003", "men").waitFor("Oxford Button-Down");
        assertEquals(3, rows("products", "S1003"));
        // Filtering by size must still work on the second load: S shows the flannel shirt and
        // hides the oxford.
        device.tap("Refine").tap("S").waitFor("Flannel Work Shirt");
        assertFalse(device.visibleTexts().contains("Oxford Button-Down"));
    }

    /** A store that the app's older version left behind is made anew on its first use. */
    @Test
    public void aStoreOfTheOlderVersionIsMadeAnewOnFirstUse() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The process is ended so the database file isn't in use while its version is rewritten.
        Device device = new Device().launch().endProcess();
        SQLiteDatabase older = SQLiteDatabase.openDatabase(context.getDatabasePath("myhabit.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Setting version 1 makes the file look like the older app's store, which the next use
        // must replace.
        older.setVersion(1);
        older.close();

        OlderSaleListTest.startSaleList(device.launch(), "S1003", "men").waitFor("Oxford Button-Down");
        assertEquals(3, rows("products", "S1003"));
    }
}
