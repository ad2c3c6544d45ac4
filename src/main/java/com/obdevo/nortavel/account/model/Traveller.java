package com.obdevo.nortavel.account.model;

import android.text.TextUtils;

import com.obdevo.nortavel.db.bean.TravelDocument;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.ao;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm model for a traveller. Identity for equals and hashCode is travellerId. Getters read
 * through the accessors rather than the fields.
 */
public class Traveller extends RealmObject implements ao{
    private String travellerId;
    private String name;
    private String idNo;
    private int idType;
    private String mobile;
    private String email;
    private int age;
    private String company;
    private String department;
    private int level;
    private String position;
    private RealmList<TravelDocument> documents;

    public Traveller(){
        if(this instanceof RealmObjectProxy){
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }
        // Defaults for a new instance: age 2 and level 0. idType stays at 0 unless it is set.
        age = 2;
        level = 0;
    }

    /**
     * Returns travellerId.
     */
    public String getTravellerId2() {
        return m();
    }

    @Override
    public void a(int i) {
        idType = i;
    }

    @Override
    public void a(String s) {
        travellerId = s;
    }

    public String getName() {
        return n();
    }

    @Override
    public void b(int i) {
        age = i;
    }

    @Override
    public void b(String s) {
        name = s;
    }

    public String getIdNo() {
        return o();
    }

    @Override
    public void c(int i) {
        level = i;
    }

    @Override
    public void c(String s) {
        idNo = s;
    }

    public int getIdType() {
        return p();
    }

    @Override
    public void d(String s) {
        mobile = s;
    }

    public String getMobile() {
        return q();
    }

    @Override
    public void e(String s) {
        email = s;
    }

    /**
     * Matches only an applyFor Traveller with the same travellerId, compared case-sensitively.
     * This instance's travellerId must be non-null or the call throws NullPointerException. Any
     * other object, including another instance of this class, falls back to the superclass.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj instanceof com.obdevo.nortavel.applyFor.model.Traveller){
            return m().equals(((com.obdevo.nortavel.applyFor.model.Traveller)obj).getTravellerId());
        }
        return super.equals(obj);
    }

    public String getEmail() {
        return r();
    }

    @Override
    public void f(String s) {
        company = s;
    }

    public int getAge() {
        return s();
    }

    @Override
    public void g(String s) {
        department = s;
    }

    public String getCompany() {
        return t();
    }

    @Override
    public void h(String s) {
        position = s;
    }

    /**
     * Uses travellerId when it is non-empty, so instances with the same id hash alike. Without an
     * id it falls back to the superclass hash.
     */
    @Override
    public int hashCode() {
        if(!TextUtils.isEmpty(m()))
            return m().hashCode();
        return super.hashCode();
    }

    public String getDepartment() {
        return u();
    }

    public int getLevel() {
        return v();
    }

    public String getPosition() {
        return w();
    }

    public RealmList<TravelDocument> getDocuments() {
        return x();
    }

    @Override
    public String m() {
        return travellerId;
    }

    @Override
    public String n() {
        return name;
    }

    @Override
    public String o() {
        return idNo;
    }

    @Override
    public int p() {
        return idType;
    }

    @Override
    public String q() {
        return mobile;
    }

    @Override
    public String r() {
        return email;
    }

    @Override
    public int s() {
        return age;
    }

    @Override
    public String t() {
        return company;
    }

    @Override
    public String u() {
        return department;
    }

    @Override
    public int v() {
        return level;
    }

    @Override
    public String w() {
        return position;
    }

    @Override
    public RealmList x() {
        return documents;
    }
}
