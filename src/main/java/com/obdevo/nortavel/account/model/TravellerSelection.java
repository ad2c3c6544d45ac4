/*
 * Realm model pairing a name and a selected flag with one Traveller; Account2 holds a list of
 * these as its items. Getters forward to realmGet$ accessors and realmSet$ overrides write the
 * plain fields, so a proxy subclass can take over storage.
 */
package com.obdevo.nortavel.account.model;

import io.realm.RealmObject;
import io.realm.TravellerSelectionRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class TravellerSelection extends RealmObject implements TravellerSelectionRealmProxyInterface {
    private String name;
    /**
     * False until realmSet$selected(true) runs.
     */
    private boolean selected;
    /**
     * Held by reference; getTraveller returns null until realmSet$traveller is called.
     */
    private Traveller traveller;

    public TravellerSelection(){
        if(this instanceof RealmObjectProxy){
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }
    }

    public String getName() {
        return realmGet$name();
    }

    @Override
    public void realmSet$traveller(Traveller traveller) {
        this.traveller = traveller;
    }

    @Override
    public void realmSet$name(String s) {
        name = s;
    }

    @Override
    public void realmSet$selected(boolean b) {
        selected = b;
    }

    public boolean isSelected() {
        return realmGet$selected();
    }

    public Traveller getTraveller() {
        return realmGet$traveller();
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public boolean realmGet$selected() {
        return selected;
    }

    @Override
    public Traveller realmGet$traveller() {
        return traveller;
    }
}
