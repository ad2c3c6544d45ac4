package com.obdevo.nortavel.account.model;

import io.realm.RealmObject;
import io.realm.aa;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm model that pairs a traveller with a selection flag and a name. Getters go through the
 * accessors so an overriding proxy supplies the stored values.
 */
public class TravellerSelection extends RealmObject implements aa{
    private String name;
    private boolean selected;
    private Traveller traveller;

    public TravellerSelection(){
        if(this instanceof RealmObjectProxy){
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }
    }

    public String getName() {
        return d();
    }

    @Override
    public void a(Traveller traveller) {
        this.traveller = traveller;
    }

    @Override
    public void a(String s) {
        name = s;
    }

    @Override
    public void a(boolean b) {
        selected = b;
    }

    public boolean isSelected() {
        return e();
    }

    public Traveller getTraveller() {
        return f();
    }

    @Override
    public String d() {
        return name;
    }

    @Override
    public boolean e() {
        return selected;
    }

    @Override
    public Traveller f() {
        return traveller;
    }
}
