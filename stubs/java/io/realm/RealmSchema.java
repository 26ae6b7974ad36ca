// Stand-in for Realm's RealmSchema: the classes stored in a Realm stand-in file, by class name
// (the model's simple name), each with its fields and rows.
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

public class RealmSchema {

    final Map<String, RealmObjectSchema> classes = new LinkedHashMap<>();

    /** Adds a class with no fields and no rows. */
    public RealmObjectSchema create(String className) {
        RealmObjectSchema objectSchema = new RealmObjectSchema(className);
        classes.put(className, objectSchema);
        return objectSchema;
    }

    /** Drops the class with all its rows. */
    public void remove(String className) {
        classes.remove(className);
    }

    /** The stored class, or null when the file has none of that name. */
    public RealmObjectSchema get(String className) {
        return classes.get(className);
    }
}
