// Stand-in for Realm (its native library does not load on the JVM): a query's results, a plain list.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

public class RealmResults<E> extends ArrayList<E> {

    RealmResults(Collection<E> items) {
        super(items);
    }
}
