// Stand-in for Realm (its native library does not load on the JVM): the accessor interface of account.model.Traveller, which the model implements.
package io.realm;

public interface TravellerRealmProxyInterface {
    void realmSet$idType(int i);
    void realmSet$travellerId(String s);
    void realmSet$age(int i);
    void realmSet$name(String s);
    void realmSet$level(int i);
    void realmSet$idNo(String s);
    void realmSet$mobile(String s);
    void realmSet$email(String s);
    void realmSet$company(String s);
    void realmSet$department(String s);
    void realmSet$position(String s);
    String realmGet$travellerId();
    String realmGet$name();
    String realmGet$idNo();
    int realmGet$idType();
    String realmGet$mobile();
    String realmGet$email();
    int realmGet$age();
    String realmGet$company();
    String realmGet$department();
    int realmGet$level();
    String realmGet$position();
    RealmList realmGet$documents();
}
