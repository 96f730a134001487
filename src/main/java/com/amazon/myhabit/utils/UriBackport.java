/*
 * Wraps a Uri and collects the distinct decoded names of its query parameters by scanning the
 * encoded query by hand. Opaque URIs are rejected, a missing query gives an empty set, and the
 * result cannot be modified.
 */
package com.amazon.myhabit.utils;

import android.net.Uri;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Class to hold implementations of various methods to replicate functionalities
 * of the Uri class that are only available in certain versions of the Android SDK.
 */
public class UriBackport {

    private Uri uri;

    private static final String NOT_HIERARCHICAL = "This isn't a hierarchical URI.";

    public UriBackport(Uri uri) {
        this.uri = uri;
    }

    public Set<String> getQueryParameterNames() {
        // Opaque URIs have no parsable query, so an exception is thrown instead of returning a
        // result.
        if (uri.isOpaque()) {
            throw new UnsupportedOperationException(NOT_HIERARCHICAL);
        }

        String query = uri.getEncodedQuery();
        if (query == null) {
            return Collections.emptySet();
        }

        // Each pass reads one &-separated pair, and the name ends at '=' only if that '=' comes
        // before the next '&'. For "a=1&b&a=2" the passes yield a, b, a, and the LinkedHashSet
        // keeps first-seen order and drops the repeat, giving [a, b].
        Set<String> names = new LinkedHashSet<String>();
        int start = 0;
        do {
            int next = query.indexOf('&', start);
            int end = (next == -1) ? query.length() : next;

            int separator = query.indexOf('=', start);
            if (separator > end || separator == -1) {
                separator = end;
            }

            String name = query.substring(start, separator);
            // Decoding happens after splitting, so an encoded '&' or '=' inside a name does not
            // break the scan.
            names.add(Uri.decode(name));

            start = end + 1;
        } while (start < query.length());

        return Collections.unmodifiableSet(names);
    }
}
