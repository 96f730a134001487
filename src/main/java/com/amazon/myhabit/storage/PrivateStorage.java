/*
 * Saves one Serializable object to an app-private file with Java serialization and reads it back.
 * Failures are reported to the metric logger and never thrown. A write replaces the file's
 * content, then flushes and syncs it to disk before closing. A read returns the object cast to the
 * caller's type, or null if the file is missing or any step fails. Both methods close the object
 * stream in finally, which also closes the file stream under it.
 */
package com.amazon.myhabit.storage;

import android.content.Context;

import com.amazon.myhabit.logging.det.MetricLoggerFactory;
import com.amazon.myhabit.logging.det.MetricType;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class PrivateStorage {

  public static void witeObjectToFile(final Context context, final Serializable object, final String filename) {
    ObjectOutputStream objectOut = null;
    try {
      // MODE_PRIVATE overwrites any existing file of this name and keeps it readable only by this
      // app.
      final FileOutputStream fileOut = context.openFileOutput(filename, Context.MODE_PRIVATE);
      objectOut = new ObjectOutputStream(fileOut);
      objectOut.writeObject(object);
      objectOut.flush();
      // flush first moves the object stream's buffered bytes into the file stream; sync then
      // forces them onto the device before the method returns.
      fileOut.getFD().sync();

    } catch (final IOException e) {
      MetricLoggerFactory.getInstance().publishException("Application", MetricType.WriteToFileError, e);
    } finally {
      if (objectOut != null) {
        try {
          objectOut.close();
        } catch (final IOException e) {
          MetricLoggerFactory.getInstance().publishException("Application", MetricType.WriteToFileError, e);
        }
      }
    }
  }

  public static <T> T readObjectFromFile(final Context context, final String filename) {
    ObjectInputStream ois = null;
    try {
      final FileInputStream fileIn = context.getApplicationContext().openFileInput(filename);
      ois = new ObjectInputStream(fileIn);
      // The generic cast is unchecked, so a type mismatch shows up as a ClassCastException where
      // the caller uses the result, not here.
      final T object = (T) ois.readObject();
      return object;

    } catch (final FileNotFoundException e) {
      // Nothing stored under this name; fall through and return null.
    } catch (final IOException e) {
      MetricLoggerFactory.getInstance().publishException("Application", MetricType.ReadFromFileError, e);
    } catch (final ClassNotFoundException e) {
      MetricLoggerFactory.getInstance().publishException("Application", MetricType.ReadFromFileError, e);
    } finally {
      if (ois != null) {
        try {
          ois.close();
        } catch (final IOException e) {
          MetricLoggerFactory.getInstance().publishException("Application", MetricType.ReadFromFileError, e);
        }
      }
    }
    // Reached after any caught exception, so callers must handle null.
    return null;
  }

}
