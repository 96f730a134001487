/*
 * Lets an object travel with an Intent inside one process. The object is stored in a static map
 * under a generated long key, and only that key goes into the Intent extras. put() hands out the
 * next key, and get() reads the key back and removes the entry, so each object can be fetched only
 * once.
 */
package com.amazon.myhabit.activity;

import android.content.Intent;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility class used to pass objects between activities within the same process.
 * The idea here is that we can use the Intent extra parameters to simply pass a
 * mapping key which is unique.
 */
public final class ObjectAsExtraForSingleProcess {


    public static final Map<Long, Object> keyToObjectMapping = new HashMap<Long, Object>();
    static final long GET_INTENT_LONG_EXTRA_ERROR_CODE = -1L;

    private static long nextKey = 0L;

    public static void put(Intent intent, String identifier, Object extraObject) {
        long keyForThisObject = nextKey++;
        keyToObjectMapping.put(keyForThisObject, extraObject);
        intent.putExtra(identifier, keyForThisObject);
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Intent intent, String identifier) {
        // Keys start at 0 and count upward, so the -1 default appears only when the extra is
        // absent.
        long keyForThisObject = intent.getLongExtra(identifier, GET_INTENT_LONG_EXTRA_ERROR_CODE);
        if(keyForThisObject == GET_INTENT_LONG_EXTRA_ERROR_CODE) {
            throw new InvalidParameterException(String.format("There is no extra parameter in the intent <%s> under the identifier \"%s\"", intent, identifier));
        } else {
            return (T) keyToObjectMapping.remove(keyForThisObject);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T getOrReturnNullOnError(Intent intent, String identifier) {
        Object result = null;
        try {
            // Any exception from get(), including the missing-extra case, leaves result null, so
            // callers get null instead of an exception.
            result = (T) get(intent, identifier);
        } catch(Exception e) {

        }
        return (T) result;
    }
}
