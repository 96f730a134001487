/*
 * Maps a video URL to a file in the app's private files directory and removes those files in the
 * background. Every name gets the VIDEO_ prefix, and clearVideoFiles relies on it to delete only
 * these files.
 */
package com.amazon.myhabit.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.amazon.myhabit.ApplicationEx;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class VideoUtil {
  
  private static final String VIDEO_FILE_PREFIX = "VIDEO_";
  
  private static String getVideoFileName(String url) {
    int index = url.lastIndexOf("/");
    return VIDEO_FILE_PREFIX + url.substring(index + 1);
  }
  
  public static File getVideoFile(String url) {
    
    String filename = getVideoFileName(url);
    return ApplicationEx.getAppContext().getFileStreamPath(filename);
  }
  
  public static FileOutputStream getVideoFileOutputStream(String url) throws FileNotFoundException {

      String filename = getVideoFileName(url);
      // MODE_PRIVATE overwrites any existing file with that name instead of appending to it.
      return ApplicationEx.getAppContext().openFileOutput(filename, Context.MODE_PRIVATE);
  }
  
  public static boolean checkFileExists(String url) {
      File file = getVideoFile(url);
      return file.exists();
  }
  
  public static void clearVideoFiles() {
    new DeleteVideosTask().execute(ApplicationEx.getAppContext());
  }
  
  private static class DeleteVideosTask extends AsyncTask<Context, Void, Void> {
    
    @Override
    protected Void doInBackground(Context... args) {
      Context context = args[0];
      String files[] = context.fileList();
      for (String file : files) {
        // Files without the prefix are left in place.
        if (file.startsWith(VIDEO_FILE_PREFIX)) {
          context.deleteFile(file);
        }
      }
      return null;
    }
    
  }
}
