// Stand-in for Realm's RealmObjectSchema: one stored class of the Realm stand-in, with its
// fields (name -> Java type name) and its rows as they were read from the file.
package io.realm;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RealmObjectSchema {

    final String className;
    final Map<String, String> fields = new LinkedHashMap<>();
    final List<JSONObject> rows = new ArrayList<>();

    RealmObjectSchema(String className) {
        this.className = className;
    }

    /** Adds a field; rows that have no value for it read as the type's default. */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        fields.put(fieldName, fieldType.getName());
        return this;
    }
}
