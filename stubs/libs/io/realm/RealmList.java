// Stand-in for Realm (its native library does not load on the JVM): a model's to-many field, a plain list.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
