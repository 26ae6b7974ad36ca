// Stand-in for Realm (io.realm.Realm): the real library needs its native engine, which has no
// build for a JVM. This one keeps the model instances themselves, per class, answers queries over
// their declared fields, and on every commit writes every stored row as JSON to default.realm in
// the app's files dir, with the schema version; cancelTransaction reads that file back. Opening a
// file saved at an older version runs the configured migration on what is stored first, then
// saves the file at the new version.
// Every operation is synchronized on the instance, which the app shares between threads.
package io.realm;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    private static File filesDir;

    private final File file;
    private final long version;
    private final RealmSchema schema = new RealmSchema();
    /** The stored objects of each model class used so far; other classes stay as rows in schema. */
    private final Map<Class<?>, List<RealmObject>> objects = new LinkedHashMap<>();
    private boolean inTransaction;

    public interface Transaction {

        void execute(Realm realm);

        interface OnSuccess {

            void onSuccess();
        }
    }

    /** Remembers the app's files dir, where getInstance keeps its file. */
    public static void init(Context context) {
        filesDir = context.getFilesDir();
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        return new Realm(new File(filesDir, "default.realm"), configuration);
    }

    private Realm(File file, RealmConfiguration configuration) {
        this.file = file;
        this.version = configuration.schemaVersion;
        long storedVersion = version;
        if (file.exists()) {
            storedVersion = read();
        }
        if (storedVersion < version && configuration.migration != null) {
            configuration.migration.migrate(new DynamicRealm(schema), storedVersion, version);
        }
        save();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public synchronized <E extends RealmObject> E createObject(Class<E> clazz) {
        E object;
        try {
            object = clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + clazz.getName(), e);
        }
        objectsOf(clazz).add(object);
        return object;
    }

    /** Writes go straight to the stored objects; commitTransaction saves them. */
    public synchronized void beginTransaction() {
        inTransaction = true;
    }

    public synchronized void commitTransaction() {
        save();
        inTransaction = false;
    }

    public synchronized boolean isInTransaction() {
        return inTransaction;
    }

    /** Drops the writes since the last commit: the objects are read again from the file. */
    public synchronized void cancelTransaction() {
        objects.clear();
        read();
        inTransaction = false;
    }

    /** Runs the transaction on the calling thread and commits it. */
    public void executeTransactionAsync(Transaction transaction) {
        executeTransactionAsync(transaction, null);
    }

    /** Runs the transaction on the calling thread, commits it, then calls onSuccess. */
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) {
        synchronized (this) {
            beginTransaction();
            transaction.execute(this);
            commitTransaction();
        }
        if (onSuccess != null) {
            onSuccess.onSuccess();
        }
    }

    /**
     * The stored objects of clazz. The first call for a class turns its stored rows into
     * instances and adds the class (and any of its fields the file lacks) to the schema.
     */
    synchronized List<RealmObject> objectsOf(Class<?> clazz) {
        List<RealmObject> list = objects.get(clazz);
        if (list == null) {
            list = new ArrayList<>();
            RealmObjectSchema table = schema.get(clazz.getSimpleName());
            if (table == null) {
                table = schema.create(clazz.getSimpleName());
            }
            List<Field> fields = storedFields(clazz);
            for (Field field : fields) {
                if (!table.fields.containsKey(field.getName())) {
                    table.fields.put(field.getName(), field.getType().getName());
                }
            }
            try {
                for (JSONObject row : table.rows) {
                    RealmObject object = (RealmObject) clazz.getDeclaredConstructor().newInstance();
                    for (Field field : fields) {
                        if (row.has(field.getName()) && !row.isNull(field.getName())) {
                            setValue(object, field, row.get(field.getName()));
                        }
                    }
                    list.add(object);
                }
            } catch (ReflectiveOperationException | JSONException e) {
                throw new IllegalStateException("Cannot read " + clazz.getName(), e);
            }
            table.rows.clear();
            objects.put(clazz, list);
        }
        return list;
    }

    synchronized void delete(Class<?> clazz, Collection<?> items) {
        // The models keep Object's equals, so this removes exactly these instances.
        objectsOf(clazz).removeAll(items);
    }

    static Field field(Class<?> clazz, String fieldName) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("Invalid field name: " + fieldName, e);
        }
    }

    static Object value(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The fields a model stores: its declared fields that are neither static nor @Ignore. */
    private static List<Field> storedFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()
                    || field.isAnnotationPresent(io.realm.annotations.Ignore.class)) {
                continue;
            }
            field.setAccessible(true);
            fields.add(field);
        }
        return fields;
    }

    private static void setValue(Object object, Field field, Object stored) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (type == String.class) {
            field.set(object, stored.toString());
        } else if (type == boolean.class) {
            field.setBoolean(object, Boolean.parseBoolean(stored.toString()));
        } else {
            // Numbers that JSON cannot hold (NaN, infinities) are saved as text.
            Number number = stored instanceof Number ? (Number) stored : Double.valueOf(stored.toString());
            if (type == int.class) {
                field.setInt(object, number.intValue());
            } else if (type == long.class) {
                field.setLong(object, number.longValue());
            } else {
                field.setDouble(object, number.doubleValue());
            }
        }
    }

    /** Loads the file into schema and returns the version it was saved at. */
    private long read() {
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            JSONObject classes = json.getJSONObject("classes");
            Iterator<String> names = classes.keys();
            while (names.hasNext()) {
                String name = names.next();
                JSONObject stored = classes.getJSONObject(name);
                RealmObjectSchema table = schema.create(name);
                JSONObject fields = stored.getJSONObject("fields");
                Iterator<String> fieldNames = fields.keys();
                while (fieldNames.hasNext()) {
                    String fieldName = fieldNames.next();
                    table.fields.put(fieldName, fields.getString(fieldName));
                }
                JSONArray rows = stored.getJSONArray("rows");
                for (int i = 0; i < rows.length(); i++) {
                    table.rows.add(rows.getJSONObject(i));
                }
            }
            return json.getLong("version");
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    /** Writes every stored class with its fields and rows, and the schema version. */
    private synchronized void save() {
        try {
            JSONObject classes = new JSONObject();
            for (RealmObjectSchema table : schema.classes.values()) {
                JSONObject fields = new JSONObject();
                for (Map.Entry<String, String> entry : table.fields.entrySet()) {
                    fields.put(entry.getKey(), entry.getValue());
                }
                JSONArray rows = new JSONArray();
                for (JSONObject row : table.rows) {
                    rows.put(row);
                }
                JSONObject stored = new JSONObject();
                stored.put("fields", fields);
                stored.put("rows", rows);
                classes.put(table.className, stored);
            }
            for (Map.Entry<Class<?>, List<RealmObject>> entry : objects.entrySet()) {
                List<Field> fields = storedFields(entry.getKey());
                JSONArray rows = new JSONArray();
                for (RealmObject object : entry.getValue()) {
                    JSONObject row = new JSONObject();
                    for (Field field : fields) {
                        Object value = value(field, object);
                        if (value == null) {
                            value = JSONObject.NULL;
                        } else if (value instanceof Double && (((Double) value).isNaN() || ((Double) value).isInfinite())) {
                            value = value.toString();
                        }
                        row.put(field.getName(), value);
                    }
                    rows.put(row);
                }
                classes.getJSONObject(entry.getKey().getSimpleName()).put("rows", rows);
            }
            JSONObject json = new JSONObject();
            json.put("version", version);
            json.put("classes", classes);
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(json.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
    }
}
