/*
 * Gson adapter that lets boolean fields accept numeric, string or boolean JSON and writes them
 * back in numeric form.
 */
package com.amazon.myhabit.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads a boolean sent as a number (0 is false, any other number true) as well as a JSON boolean
 * or a "true"/"false" string; writes it as 1 or 0.
 */
public class BooleanAsIntGsonAdapter extends TypeAdapter<Boolean> {

    @Override
    public Boolean read(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        // JSON null becomes a null Boolean. It must be consumed with nextNull so the reader moves
        // past it.
        if (token == JsonToken.NULL) {
            reader.nextNull();
            return null;
        } else if (token == JsonToken.NUMBER) {
            // Any non-zero number counts as true: 2 gives true and 0 gives false.
            return reader.nextInt() != 0;
        } else if (token == JsonToken.STRING) {
            // parseBoolean ignores case and treats any other text, such as "1" or "yes", as false.
            return Boolean.parseBoolean(reader.nextString());
        } else {
            return reader.nextBoolean();
        }
    }

    @Override
    public void write(JsonWriter writer, Boolean value) throws IOException {
        if (value == null) {
            writer.nullValue();
        } else {
            writer.value(value ? 1 : 0);
        }
    }
}
