// Stand-in for Realm's RealmResults: the objects a query found, in stored order, as a List.
// Unlike the real one it is a snapshot taken when the query ran.
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<E> items;

    RealmResults(Realm realm, Class<E> clazz, List<E> items) {
        this.realm = realm;
        this.clazz = clazz;
        this.items = items;
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    /** A copy sorted ascending by the field; nulls first. */
    public RealmResults<E> sort(String fieldName) {
        final Field field = Realm.field(clazz, fieldName);
        List<E> sorted = new ArrayList<>(items);
        Collections.sort(sorted, new Comparator<E>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(E a, E b) {
                Comparable<Object> x = (Comparable<Object>) Realm.value(field, a);
                Object y = Realm.value(field, b);
                if (x == null || y == null) {
                    return x == null ? (y == null ? 0 : -1) : 1;
                }
                return x.compareTo(y);
            }
        });
        return new RealmResults<>(realm, clazz, sorted);
    }

    /** Removes these objects from the Realm (saved at the next commit) and empties this list. */
    public boolean deleteAllFromRealm() {
        boolean any = !items.isEmpty();
        realm.delete(clazz, items);
        items.clear();
        return any;
    }
}
