/*
 * Keeps one Realm, opened with schema version 1, behind a lazily created singleton, and reads
 * stored Account2 records back as Account objects. queryAccounts gets Account2 results for
 * "accountDate", keeps up to the requested number, and converts each through toAccountEntity. That
 * method copies fields one by one under a fixed pairing, including a nested list of customers with
 * their travellers and document values. clearAll runs a Realm.Transaction against the same Realm,
 * and all calls share it through the instance from getInstance.
 */
package com.obdevo.nortavel.db;

import android.text.TextUtils;

import com.obdevo.nortavel.account.model.Account;
import com.obdevo.nortavel.account.model.Account2;
import com.obdevo.nortavel.account.model.AccountCustomer;
import com.obdevo.nortavel.account.model.TravellerSelection;
import com.obdevo.nortavel.applyFor.model.Traveller;
import com.obdevo.nortavel.db.bean.TravelDocument;
import com.obdevo.nortavel.utils.CommonUtils;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.util.ArrayList;

public class RealmHelper {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static RealmHelper instance;
    private Realm realm;

    /**
     * Private so the only way in is getInstance; the Realm is opened here once and held in the
     * field for every later query.
     */
    private RealmHelper() {
        RealmConfiguration config = new RealmConfiguration.Builder().schemaVersion(1L).a().build();
        realm = Realm.getInstance(config);
    }

    /**
     * Builds a new Account from an Account2 by passing each getter into the setter written beside
     * it. The pairing is set by these lines rather than by matching names, so a change to either
     * model has to be reflected here line by line.
     */
    private Account toAccountEntity(Account2 account2) {
        Account account = new Account();

        account.setAccountsId(account2.getAccountsId());
        account.setAccountDate(account2.getAccountDate());
        account.setAccountsType(account2.getStatus());
        account.setAccountsMoney(account2.getTaxAmount());
        account.setExceedReasonId(account2.getPayerName());
        account.setAccountsDescription(account2.getSourceType());
        account.setAccountsEndData(account2.getSourceName());
        account.setAccountsKilometres(account2.getDiscount());
        account.setAccountsRemarks(account2.getSourceId());
        account.setAccountsStartData(account2.getLabel());
        account.setAccountsSumMoney(account2.getScore());
        account.setAuditInfo(account2.getInvoiceTitle());
        account.setCity(account2.getInvoiceUrl());
        account.setCorpAccounts(account2.isReimbursed());
        account.setCorpAccountsNum(account2.getTravellerId());
        account.setCompanyId(account2.getAttachment());
        account.setCreatedAt(account2.getPayerId());
        account.setCurrency(account2.getInvoiceNo());
        account.setFinancialDescription(account2.getCity());
        account.setLocalMoney(account2.getWeight());
        account.setPackageId(account2.getTripId());
        account.setOid(account2.getDepartmentId());
        account.setReimburseId(account2.getExpenseType());
        account.setRoadContent(account2.getCurrency());
        account.setRoadMoney(account2.getAmount());
        account.setStaffId(account2.getAttachmentUrl());
        account.setSubmitMoney(account2.getTotalAmount());
        account.setSubruleId(account2.getCostCenter());
        account.setSubruleInfo(account2.getProjectId());
        account.setUpdatedAt(account2.getPayerPhone());
        account.setUserId(account2.getExpenseName());

        // A null item list stays null on the Account, while an empty list gives an empty customer
        // list.
        if (account2.getItems() == null) {
            account.setCustomerList(null);
        } else {
            ArrayList<AccountCustomer> customerList = new ArrayList<>();

            for (TravellerSelection selection : account2.getItems()) {
                AccountCustomer customer = new AccountCustomer();
                customer.setStaffId(selection.getName());
                customer.setException(selection.isSelected());
                // A selection without a traveller still becomes a customer, just with no traveller
                // set.
                if (selection.getTraveller() != null) {
                    Traveller traveller = new Traveller();
                    traveller.setTravellerId(selection.getTraveller().getTravellerId2());
                    traveller.setUserId(selection.getTraveller().getCompany());
                    traveller.setBindId(selection.getTraveller().getDepartment());
                    traveller.setCreateTime(selection.getTraveller().getPosition());
                    traveller.setEmail(selection.getTraveller().getEmail());
                    traveller.setGender(selection.getTraveller().getAge());
                    traveller.setIdNumber(selection.getTraveller().getIdNo());
                    traveller.setIdType(selection.getTraveller().getIdType());
                    // When the traveller has no documents, images is null rather than an empty
                    // list; otherwise it holds each document's value in the same order.
                    if (CommonUtils.INSTANCE.isListEmpty(selection.getTraveller().getDocuments())) {
                        traveller.setImages(null);
                    } else {
                        ArrayList<String> images = new ArrayList<>();
                        for (TravelDocument document : selection.getTraveller().getDocuments()) {
                            images.add(document.getValue());
                        }
                        traveller.setImages(images);
                    }
                    traveller.setName(selection.getTraveller().getName());
                    traveller.setPhone(selection.getTraveller().getMobile());
                    traveller.setCreateTime(selection.getTraveller().getPosition());
                    traveller.setSource(selection.getTraveller().getLevel());
                    customer.setTraveller(traveller);
                }
                customerList.add(customer);
            }

            account.setCustomerList(customerList);
        }

        account.setFinancAdjustor(account2.getNote());
        account.setFinancialAdjusted(account2.isDraft());
        account.setFinancialDescription(account2.getCity());
        account.setFinancAdjustTime(account2.getCategory());
        account.setTax(account2.getExchangeRate());
        account.setTaxRate(account2.getTaxRate());
        account.setPreTaxTotal(account2.getServiceFee());
        account.setDepthPath(account2.getBankName());
        account.setInvoiceId(account2.getBankAccount());

        // invoiceIdV2 is only written for a non-empty payment method, so for a null or empty one
        // it keeps whatever a new Account starts with.
        if (!TextUtils.isEmpty(account2.getPaymentMethod()))
            account.setInvoiceIdV2(account2.getPaymentMethod());
        account.setDepartDepthPath(account2.getPaymentId());
        account.setNetPrice(account2.getBudget());
        account.setFlightTax(account2.getBalance());
        account.setFlightOilTax(account2.getLimit());
        account.setAlteration(account2.getActualAmount());
        account.setRefund(account2.getRefund());
        account.setService(account2.getDeposit());
        account.setOtherPrice(account2.getSettlement());
        account.setTaxDeduct(account2.getVerified());
        account.setServiceAccount(account2.getLocked());

        return account;
    }

    /**
     * The first call opens the Realm through the private constructor, and every later call returns
     * that same helper.
     */
    public static RealmHelper getInstance() {
        if (instance == null) {
            instance = new RealmHelper();
        }
        return instance;
    }


    /**
     * Returns up to size converted accounts in the order the results are held, or null if the read
     * or a conversion throws, so callers must handle null as well as an empty list.
     */
    public ArrayList<Account> queryAccounts(int size) {
        try {
            RealmResults<Account2> results = realm.where(Account2.class).a("accountDate");
            ArrayList<Account> datas = new ArrayList<>();
            for (int i = 0; i < results.size(); i++) {
                // At most size records are kept. With size 10, indices 0 to 9 give 10 accounts,
                // and a size of 0 or less gives an empty list. The loop still walks every result.
                if (i < size) {
                    Account2 account2 = results.get(i);
                    datas.add(toAccountEntity(account2));
                }
            }

            return datas;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, since the try block otherwise returns the list.
        return null;
    }

    public void clearAll () {
        // The transaction body works on the Realm it is handed as an argument, not on the field.
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.j();
            }
        });
    }
}
