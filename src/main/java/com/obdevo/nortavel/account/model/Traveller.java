/*
 * Realm model for one traveller: an id number and its type, contact details, age, level, company,
 * department and position, plus a list of TravelDocument records. Public getters forward to
 * realmGet$ accessors and realmSet$ overrides write the plain fields, so a Realm proxy subclass
 * can take over storage by overriding them. equals matches travellerId only against the Traveller
 * class from the applyFor.model package. hashCode hashes travellerId when it is set.
 */
package com.obdevo.nortavel.account.model;

import android.text.TextUtils;

import com.obdevo.nortavel.db.bean.TravelDocument;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.TravellerRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class Traveller extends RealmObject implements TravellerRealmProxyInterface {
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
    /**
     * Nothing in this class assigns the list, so getDocuments returns null on a plain instance.
     */
    private RealmList<TravelDocument> documents;

    /**
     * Every new instance starts with age 2 and level 0. These values are written directly to the
     * fields, not through realmSet$, after a proxy has injected its context.
     */
    public Traveller(){
        if(this instanceof RealmObjectProxy){
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }
        age = 2;
        level = 0;
    }

    /**
     * Returns travellerId, the value equals compares and hashCode hashes.
     */
    public String getTravellerId2() {
        return realmGet$travellerId();
    }

    @Override
    public void realmSet$idType(int i) {
        idType = i;
    }

    @Override
    public void realmSet$travellerId(String s) {
        travellerId = s;
    }

    public String getName() {
        return realmGet$name();
    }

    @Override
    public void realmSet$age(int i) {
        age = i;
    }

    @Override
    public void realmSet$name(String s) {
        name = s;
    }

    public String getIdNo() {
        return realmGet$idNo();
    }

    @Override
    public void realmSet$level(int i) {
        level = i;
    }

    @Override
    public void realmSet$idNo(String s) {
        idNo = s;
    }

    public int getIdType() {
        return realmGet$idType();
    }

    @Override
    public void realmSet$mobile(String s) {
        mobile = s;
    }

    public String getMobile() {
        return realmGet$mobile();
    }

    @Override
    public void realmSet$email(String s) {
        email = s;
    }

    @Override
    public boolean equals(Object obj) {
        // Only the Traveller class from the applyFor.model package is compared by id. Another
        // instance of this same class, or null, falls to the superclass. Example: travellerId "t1"
        // against an applyFor Traveller whose getTravellerId() returns "t1" gives true.
        if(obj instanceof com.obdevo.nortavel.applyFor.model.Traveller){
            // Case matters here, so "T1" and "t1" do not match, unlike the case-insensitive id
            // match in Account2.
            return realmGet$travellerId().equals(((com.obdevo.nortavel.applyFor.model.Traveller)obj).getTravellerId());
        }
        return super.equals(obj);
    }

    public String getEmail() {
        return realmGet$email();
    }

    @Override
    public void realmSet$company(String s) {
        company = s;
    }

    public int getAge() {
        return realmGet$age();
    }

    @Override
    public void realmSet$department(String s) {
        department = s;
    }

    public String getCompany() {
        return realmGet$company();
    }

    @Override
    public void realmSet$position(String s) {
        position = s;
    }

    @Override
    public int hashCode() {
        // Uses travellerId's hash when it is neither null nor empty, otherwise the superclass
        // hash. Example: travellerId "t1" gives "t1".hashCode().
        if(!TextUtils.isEmpty(realmGet$travellerId()))
            return realmGet$travellerId().hashCode();
        return super.hashCode();
    }

    public String getDepartment() {
        return realmGet$department();
    }

    public int getLevel() {
        return realmGet$level();
    }

    public String getPosition() {
        return realmGet$position();
    }

    /**
     * realmGet$documents returns a raw RealmList, so this return is an unchecked conversion to
     * RealmList<TravelDocument>.
     */
    public RealmList<TravelDocument> getDocuments() {
        return realmGet$documents();
    }

    @Override
    public String realmGet$travellerId() {
        return travellerId;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$idNo() {
        return idNo;
    }

    @Override
    public int realmGet$idType() {
        return idType;
    }

    @Override
    public String realmGet$mobile() {
        return mobile;
    }

    @Override
    public String realmGet$email() {
        return email;
    }

    @Override
    public int realmGet$age() {
        return age;
    }

    @Override
    public String realmGet$company() {
        return company;
    }

    @Override
    public String realmGet$department() {
        return department;
    }

    @Override
    public int realmGet$level() {
        return level;
    }

    @Override
    public String realmGet$position() {
        return position;
    }

    @Override
    public RealmList realmGet$documents() {
        return documents;
    }
}
