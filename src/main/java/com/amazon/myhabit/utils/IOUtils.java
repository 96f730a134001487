/*
 * Streams bytes from one stream to another through an 8 KB buffer until the input reports its end.
 */
package com.amazon.myhabit.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IOUtils {

    private static final int BUFFER_SIZE = 8192;

    private IOUtils() {
    }

    /**
     * Copies the input to its end into the output; closes neither.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = in.read(buffer)) != -1) {
            // Only the bytes read in this pass are written; after a short read, the rest of the
            // buffer still holds old data.
            out.write(buffer, 0, read);
        }
    }
}
