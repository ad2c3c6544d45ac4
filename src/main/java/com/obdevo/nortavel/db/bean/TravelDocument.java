package com.obdevo.nortavel.db.bean;

import io.realm.RealmObject;
import io.realm.am;
import io.realm.internal.RealmObjectProxy;

public class TravelDocument extends RealmObject implements am {
    private String value;

    public TravelDocument() {
        // lets a Realm proxy set up its object context
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).h_();
        }
    }

    /**
     * Reads through b() instead of the field, so a Realm proxy subclass can override b() and
     * supply the stored value.
     */
    public String getValue() {
        return b();
    }

    @Override
    public void a(String value) {
        this.value = value;
    }

    @Override
    public String b() {
        return value;
    }
}
