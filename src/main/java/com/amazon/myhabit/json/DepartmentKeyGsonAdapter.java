/*
 * Gson adapter that stores a DepartmentKey as a bare JSON string holding its textual
 * representation; a null key is written as JSON null, and JSON null is read back as null.
 */
package com.amazon.myhabit.json;

import com.amazon.myhabit.models.DepartmentKey;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class DepartmentKeyGsonAdapter extends TypeAdapter<DepartmentKey> {

    @Override
    public DepartmentKey read(JsonReader reader) throws IOException {
        // A JSON null token yields a null key; any other value must be a string.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        // JsonReader.nextString also accepts a number token and returns its text; an object, array
        // or boolean makes it throw IllegalStateException.
        String departmentKeyTextualRepresentation = reader.nextString();

        return departmentKeyTextualRepresentation == null ? null : new DepartmentKey(departmentKeyTextualRepresentation);
    }

    @Override
    public void write(JsonWriter writer, DepartmentKey dept) throws IOException {
        if (dept == null) {
            writer.nullValue();
            return;
        }
        writer.value(dept.getTextualRepresentation());
    }
}
