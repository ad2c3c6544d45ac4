// Stand-in for Realm (its native library does not load on the JVM): an in-memory object store, one per process, shared by every instance.
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    private static final Map<Class<?>, List<RealmObject>> STORE = new LinkedHashMap<>();
    /** The in-memory store needs no setup. */
    public static void init(Context context) {
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        return new Realm();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> type) {
        synchronized (STORE) {
            List<E> items = new ArrayList<>();
            List<RealmObject> stored = STORE.get(type);
            if (stored != null) {
                for (RealmObject object : stored) {
                    items.add(type.cast(object));
                }
            }
            return new RealmQuery<>(items);
        }
    }

    /** Stores the object and returns it. */
    public <E extends RealmObject> E copyToRealm(E object) {
        synchronized (STORE) {
            List<RealmObject> stored = STORE.get(object.getClass());
            if (stored == null) {
                stored = new ArrayList<>();
                STORE.put(object.getClass(), stored);
            }
            stored.add(object);
            return object;
        }
    }

    /** executeTransaction: runs the transaction at once. */
    public void a(Transaction transaction) {
        synchronized (STORE) {
            transaction.execute(this);
        }
    }

    /** deleteAll: empties the store. */
    public void j() {
        synchronized (STORE) {
            STORE.clear();
        }
    }

    public interface Transaction {
        void execute(Realm realm);
    }
}
