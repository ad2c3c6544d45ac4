// Stand-in for Realm (its native library does not load on the JVM): the accessor interface of db.bean.TravelDocument, which the model implements.
package io.realm;

public interface TravelDocumentRealmProxyInterface {
    void realmSet$value(String value);
    String realmGet$value();
}
