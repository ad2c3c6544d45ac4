// Stand-in for Realm (its native library does not load on the JVM): the accessor interface of account.model.TravellerSelection, which the model implements.
package io.realm;

import com.obdevo.nortavel.account.model.Traveller;

public interface TravellerSelectionRealmProxyInterface {
    void realmSet$traveller(Traveller traveller);
    void realmSet$name(String s);
    void realmSet$selected(boolean b);
    String realmGet$name();
    boolean realmGet$selected();
    Traveller realmGet$traveller();
}
