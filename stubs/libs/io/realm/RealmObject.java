// Stand-in for Realm (its native library does not load on the JVM): the base of the stored models; objects stay plain Java objects.
package io.realm;

public abstract class RealmObject {
}
