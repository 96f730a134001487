package com.amazon.myhabit.json;

import com.amazon.myhabit.models.DepartmentKey;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Stores a DepartmentKey as its textual representation, a plain JSON string.
 */
public class DepartmentKeyGsonAdapter extends TypeAdapter<DepartmentKey> {

    @Override
    public DepartmentKey read(JsonReader reader) throws IOException {
        // A JSON null token makes nextString throw rather than return null, so this field must be
        // a string.
        String departmentKeyTextualRepresentation = reader.nextString();

        return departmentKeyTextualRepresentation == null ? null : new DepartmentKey(departmentKeyTextualRepresentation);
    }

    @Override
    public void write(JsonWriter writer, DepartmentKey dept) throws IOException {
        writer.value(dept.getTextualRepresentation());
    }
}
