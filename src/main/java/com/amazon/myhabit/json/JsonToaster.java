/*
 * A single enum instance lazily builds one shared Gson with boolean-as-int and DepartmentKey
 * adapters, then reuses it for every parse. Three parse methods read JSON from a stream into a
 * class, from a string into any Type, or from a stream into a generic TypeToken. Each parse times
 * itself into a metric named after the target type. Each one also turns a null result, as Gson
 * gives for empty input, into a JsonParseException, so callers get an object or an exception.
 */
package com.amazon.myhabit.json;

import com.amazon.myhabit.logging.det.MetricLoggerFactory;
import com.amazon.myhabit.models.DepartmentKey;
import com.amazon.myhabit.time.StopWatch;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.Date;

/**
 * JSON to Java and back with Gson.
 */
public enum JsonToaster {

    INSTANCE;

    /**
     * Set once through double-checked locking; volatile makes a fully built Gson visible to
     * threads that skip the lock.
     */
    private volatile Gson gson;

    public Gson getGson() {
        // Copying into a local reads the volatile field only once on the common path where Gson
        // already exists.
        Gson result = gson;
        if (result == null) {
            synchronized (this) {
                // Re-read under the lock so that two threads racing past the first check build
                // only one Gson.
                result = gson;
                if (result == null) {
                    gson = result = createGson();
                }
            }
        }
        return result;
    }

    private Gson createGson() {
        StopWatch serializationmetricInit = new StopWatch();
        Gson gson = new GsonBuilder().registerTypeAdapter(Boolean.class, new BooleanAsIntGsonAdapter())
                .registerTypeAdapter(boolean.class, new BooleanAsIntGsonAdapter())
                .registerTypeAdapter(DepartmentKey.class, new DepartmentKeyGsonAdapter())
                .create();
        // Records how long building the Gson took, sent as a metric value such as interval=35.
        String jsonParsingInitializationDetails = "interval=" + serializationmetricInit.ellapsedTime().getAmountOfTimeInMilliseconds();
        MetricLoggerFactory.getInstance().addMetric("I", "Application", "GsonInitializationInterval", jsonParsingInitializationDetails);
        return gson;
    }

    public <T> T parse(InputStream inputStream, Class<T> objectClass) {
        Date startOfMethod = new Date();

        try {
            // InputStreamReader without a charset decodes with the platform default; the stream is
            // not closed here.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            T object = getGson().fromJson(reader, objectClass);
            if (object == null) {
                throw new JsonParseException("Empty string created null object");
            } else {
                return object;
            }
        } finally {
            // Runs in finally, so the timer is recorded even when parsing throws.
            MetricLoggerFactory.getInstance().addTimer("ParseJson-" + objectClass.getSimpleName(), startOfMethod);
        }
    }

    public <T> T parseString(String string, Type type) {
        Date startOfMethod = new Date();

        try {
            T object = getGson().fromJson(string, type);
            if (object == null) {
                throw new JsonParseException("Empty string created null object");
            } else {
                return object;
            }
        } finally {
            // Uses Type.toString, so a plain class gives ParseJson-class followed by its full name
            // rather than the simple name used in parse.
            MetricLoggerFactory.getInstance().addTimer("ParseJson-" + type, startOfMethod);
        }
    }

    public <T> T parseGenericType(InputStream inputStream, TypeToken<T> objectClass) {
        Date startOfMethod = new Date();
        Type type = objectClass.getType();

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            T object = getGson().fromJson(reader, type);
            if (object == null) {
                throw new JsonParseException("Empty string created null object");
            } else {
                return object;
            }
        } finally {
            MetricLoggerFactory.getInstance().addTimer("ParseJson-" + type, startOfMethod);
        }
    }
}
