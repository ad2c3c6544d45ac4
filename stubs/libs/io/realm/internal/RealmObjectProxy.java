// Stand-in for Realm (its native library does not load on the JVM): the proxy interface; the in-memory store makes no proxies.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
