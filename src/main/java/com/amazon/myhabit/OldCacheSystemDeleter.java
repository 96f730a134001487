package com.amazon.myhabit;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*
 * Deletes the old cache system's image files upon launch and thereafter has no further effect
 * Checks that: 
 * 1) either the internal, external or application directories exist,
 * 2) the image folder is in any of those directories, 
 * 3) the image folder is an actual directory
 * Deletes the files in the image folder and the image folder itself
 */
public class OldCacheSystemDeleter extends AsyncTask<Context, Void, Void> {
    
    public static final String IMAGE_FOLDER = "/myhabit/images";
    public static final String NO_OLD_CACHES_FOUND = "NO_OLD_CACHES_FOUND";

    @TargetApi(8)
	@Override
	protected Void doInBackground(Context... args) {
        boolean foundACacheDir = false;
        Context context = args[0];
        List<File> possibleCachePrefixes = new ArrayList<File>();
        // Checks all three places the old image cache might have been written.
        possibleCachePrefixes.add(Environment.getExternalStorageDirectory());
        possibleCachePrefixes.add(context.getFilesDir());
        if (Build.VERSION.SDK_INT >= 8) {
            // getExternalFilesDir needs API 8 and can return null when external storage is
            // unavailable.
            possibleCachePrefixes.add(context.getExternalFilesDir(null));
        }
        for (File prefix : possibleCachePrefixes) {
            // check that the generated "prefix" directories exist
            File cacheDir = new File(prefix, IMAGE_FOLDER);
            if (cacheDir.exists() && cacheDir.isDirectory()) {
                // if the cache directory exists, delete all of the files and the directory
                foundACacheDir = true;
                String[] cacheFiles = cacheDir.list();
                // list() returns null if the directory cannot be read; the folder holds flat files
                // only, so deleting them empties it.
                for (String filenameStr : cacheFiles != null ? cacheFiles : new String[0]) {
                    File cacheFile = new File(cacheDir, filenameStr);
                    cacheFile.delete();
                }
                // Directory delete succeeds only once it is empty.
                cacheDir.delete();
            }
        }
        // The flag is set only when no cache was found, so a run that deletes caches leaves one
        // more run to confirm they are gone.
        if (!foundACacheDir) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putBoolean(NO_OLD_CACHES_FOUND, true).commit();
        }
        return null;
    }
}
