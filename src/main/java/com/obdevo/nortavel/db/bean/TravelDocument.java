package com.obdevo.nortavel.db.bean;

import io.realm.RealmObject;
import io.realm.TravelDocumentRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class TravelDocument extends RealmObject implements TravelDocumentRealmProxyInterface {
    private String value;

    public TravelDocument() {
        // lets a Realm proxy set up its object context
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Reads through realmGet$value() instead of the field, so a Realm proxy subclass can override it and
     * supply the stored value.
     */
    public String getValue() {
        return realmGet$value();
    }

    @Override
    public void realmSet$value(String value) {
        this.value = value;
    }

    @Override
    public String realmGet$value() {
        return value;
    }
}
