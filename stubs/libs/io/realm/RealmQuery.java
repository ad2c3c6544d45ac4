// Stand-in for Realm (its native library does not load on the JVM): a query over the in-memory store; fields are read by name.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final List<E> items;

    RealmQuery(List<E> items) {
        this.items = new ArrayList<>(items);
    }

    /** Keeps the objects whose field equals the value. */
    public RealmQuery<E> equalTo(String fieldName, Object value) {
        List<E> kept = new ArrayList<>();
        for (E item : items) {
            Object fieldValue = read(item, fieldName);
            if (fieldValue == null ? value == null : fieldValue.equals(value)) {
                kept.add(item);
            }
        }
        items.clear();
        items.addAll(kept);
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(items);
    }

    /** findAllSorted: all results, ascending by the field (nulls first). */
    public RealmResults<E> a(final String fieldName) {
        List<E> sorted = new ArrayList<>(items);
        Collections.sort(sorted, new Comparator<E>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(E o1, E o2) {
                Comparable<Object> v1 = (Comparable<Object>) read(o1, fieldName);
                Object v2 = read(o2, fieldName);
                if (v1 == null || v2 == null) {
                    return v1 == null ? (v2 == null ? 0 : -1) : 1;
                }
                return v1.compareTo(v2);
            }
        });
        return new RealmResults<>(sorted);
    }

    static Object read(Object item, String fieldName) {
        for (Class<?> type = item.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(item);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No field " + fieldName + " in " + item.getClass().getName());
    }
}
