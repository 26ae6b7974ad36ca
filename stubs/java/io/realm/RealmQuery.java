// Stand-in for Realm's RealmQuery: a list of conditions on a model's declared fields (named as
// in the Java class), tested against the objects the Realm stand-in stores for that class.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private interface Condition {
        boolean matches(Object value);
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Condition> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, equal(value));
    }

    /**
     * Matches by equals, so an Integer never equals a long field's boxed value, while Realm
     * compares integer fields by value.
     */
    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, equal(value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, equal(value));
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, final double value) {
        return add(fieldName, new Condition() {
            @Override
            public boolean matches(Object stored) {
                return ((Number) stored).doubleValue() >= value;
            }
        });
    }

    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        synchronized (realm) {
            for (RealmObject object : realm.objectsOf(clazz)) {
                if (matches(object)) {
                    found.add(clazz.cast(object));
                }
            }
        }
        return new RealmResults<>(realm, clazz, found);
    }

    /** The first matching object, or null. */
    public E findFirst() {
        synchronized (realm) {
            for (RealmObject object : realm.objectsOf(clazz)) {
                if (matches(object)) {
                    return clazz.cast(object);
                }
            }
        }
        return null;
    }

    public long count() {
        return findAll().size();
    }

    private RealmQuery<E> add(String fieldName, Condition condition) {
        fields.add(Realm.field(clazz, fieldName));
        conditions.add(condition);
        return this;
    }

    private static Condition equal(final Object value) {
        return new Condition() {
            @Override
            public boolean matches(Object stored) {
                return value == null ? stored == null : value.equals(stored);
            }
        };
    }

    private boolean matches(RealmObject object) {
        for (int i = 0; i < fields.size(); i++) {
            if (!conditions.get(i).matches(Realm.value(fields.get(i), object))) {
                return false;
            }
        }
        return true;
    }
}
