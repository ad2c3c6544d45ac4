/*
 * Supplies a ViewPager with one or two fragment pages for a single account entry. Page 0 always
 * edits the account. A second page exists only when the account carries an order id or either of
 * two invoice ids. The constructor fixes the account, start type, order and business purpose,
 * while the four setters fill in extra data. Because getItem copies the current field values into
 * each fragment's Bundle when it creates that fragment, the setters only reach pages created after
 * they are called. getPageTitle labels the second page from the same fields, but with its own
 * test.
 */
package com.obdevo.nortavel.account.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.util.Log;

import com.obdevo.nortavel.account.model.Account;
import com.obdevo.nortavel.account.edit.AccountEditFragment;
import com.obdevo.nortavel.account.edit.InvoiceResultFragment;
import com.obdevo.nortavel.account.edit.OcrResultFragment;
import com.obdevo.nortavel.applyFor.model.Traveller;
import com.obdevo.nortavel.camera.entity.InvoiceOcr;
import com.obdevo.nortavel.company.config.BusinessPurpose;
import com.obdevo.nortavel.order.model.Order;
import com.obdevo.nortavel.order.list.OrderDetailFragment;
import com.obdevo.nortavel.toolkit.invoice.entity.InvoiceEntity;

import java.util.ArrayList;

public class AccountDetailPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * The entry being shown; its oid, invoiceId and invoiceIdV2 decide both the page count and
     * which second page is built.
     */
    private Account accountEntity;
    private InvoiceEntity invoice;
    private Order orderEntity;
    private ArrayList<Traveller> applyList;
    private BusinessPurpose businessPurpose;
    private int startType;
    private InvoiceOcr cameraData;
    private int reimburseType;

    public AccountDetailPagerAdapter(FragmentManager fm, Account accountEntity, int startType, Order orderEntity, BusinessPurpose businessPurpose) {
        super(fm);

        this.accountEntity = accountEntity;
        this.startType = startType;
        this.orderEntity = orderEntity;
        this.businessPurpose = businessPurpose;
    }

    public void setReimburseType(int reimburseType) {
        this.reimburseType = reimburseType;
    }

    public void setCameraData(InvoiceOcr cameraData) {
        this.cameraData = cameraData;
    }

    public void setInvoice(InvoiceEntity invoice) {
        this.invoice = invoice;
    }

    public void setApplyList(ArrayList<Traveller> applyList) {
        this.applyList = applyList;
    }

    @Override
    public int getCount() {
        // TextUtils.isEmpty treats null and "" alike, so one page results only when all three ids
        // are null or empty; for example, oid null and invoiceIdV2 "x" gives 2.
        if (TextUtils.isEmpty(accountEntity.getOid()) && TextUtils.isEmpty(accountEntity.getInvoiceId()) && TextUtils.isEmpty(accountEntity.getInvoiceIdV2())) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public Fragment getItem(int position) {
        // 手动绑定fragment
        switch (position) {
            case 0:
                // The edit page receives every field set so far; applyList, businessPurpose and
                // reimburseType may still be null or 0 if their setters were not called first.
                AccountEditFragment accountEditFragment = new AccountEditFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("delivery_entity", accountEntity);
                bundle.putInt("start_type", startType);
                bundle.putSerializable("not_simple_data", applyList);
                bundle.putSerializable("businessPurpose", businessPurpose);
                bundle.putInt("REIMBURSE_TYPE", reimburseType);
                accountEditFragment.setArguments(bundle);
                return accountEditFragment;
            case 1:
                // Chooses the second page by priority: a non-empty oid wins, then invoiceIdV2, and
                // the last branch is reached when only invoiceId is set.
                if (!TextUtils.isEmpty(accountEntity.getOid())) {
                    //已经绑定过订单，显示订单详情
                    OrderDetailFragment orderDetailFragment = new OrderDetailFragment();
                    Bundle bundle2 = new Bundle();
                    bundle2.putSerializable("delivery_entity", orderEntity);
                    bundle2.putInt("start_type", startType);
                    orderDetailFragment.setArguments(bundle2);
                    return orderDetailFragment;
                } else if (!TextUtils.isEmpty(accountEntity.getInvoiceIdV2())) {
                    OcrResultFragment ocrResultFragment = new OcrResultFragment();
                    Bundle bundle2 = new Bundle();
                    // cameraData stays null here unless setCameraData ran before this page was
                    // created.
                    bundle2.putSerializable("delivery_entity_data", cameraData);
                    bundle2.putSerializable("delivery_entity", accountEntity);
                    ocrResultFragment.setArguments(bundle2);
                    return ocrResultFragment;
                } else {

                    //没有绑定订单，显示发票详情
                    InvoiceResultFragment invoiceResultFragment = new InvoiceResultFragment();
                    Bundle bundle2 = new Bundle();
                    // Unlike the other pages, the invoice goes in as a Parcelable, and it is null
                    // if setInvoice was not called.
                    bundle2.putParcelable("delivery_entity", invoice);
                    invoiceResultFragment.setArguments(bundle2);
                    return invoiceResultFragment;
                }
        }
        // Reached only for positions other than 0 and 1, which getCount never exposes.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "账目详情";
            case 1:
                // The OCR-invoice title needs both cameraData and invoiceIdV2; otherwise the title
                // depends only on whether an invoice was set.
                if (cameraData != null && !TextUtils.isEmpty(accountEntity.getInvoiceIdV2())) {
                    Log.i("AccountDetailAdapter", "关联发票: ");
                    return "关联发票";
                }
                if (invoice == null) {
                    Log.i("AccountDetailAdapter", "关联订单: ");
                    return "关联订单";
                } else {
                    Log.i("AccountDetailAdapter", "关联发票: ");
                    return "关联发票";
                }
            default:
                break;
        }
        // Any other position falls back to the superclass title.
        return super.getPageTitle(position);
    }
}
