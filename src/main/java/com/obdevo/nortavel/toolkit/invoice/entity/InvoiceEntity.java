/*
 * Mutable record of one invoice header, with type, code and number, check and tax-disk codes,
 * totals, void and bill marks, seller and buyer details, together with its InvoiceDetailEntity
 * rows, passable between Android components as a Parcelable. The constructors chain: the
 * no-argument one sets the four type, code and number strings, the four-string one overwrites
 * them, and the full one sets every other field on top; the Parcel constructor feeds the full one.
 * writeToParcel and the Parcel constructor must keep one field order: ten strings, three doubles,
 * two booleans as ints, ten strings, then the detail list as a single JSON string.
 */
package com.obdevo.nortavel.toolkit.invoice.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.utils.CommonUtils;

import java.util.ArrayList;

public final class InvoiceEntity implements Parcelable {

    /**
     * Holds no state and has a private constructor, so this is its only instance.
     */
    public static final InvoiceEntityCompanion Companion = new InvoiceEntityCompanion();

    /**
     * The anonymous class implements the raw Creator, so createFromParcel returns Object; the
     * typed helpers give InvoiceEntity results.
     */
    public static final Creator<InvoiceEntity> CREATOR = new Creator() {
        public InvoiceEntity createEntity(final Parcel source) {
            return new InvoiceEntity(source);
        }

        public InvoiceEntity[] createArray(final int size) {
            return new InvoiceEntity[size];
        }

        @Override
        public Object createFromParcel(Parcel parcel) {
            return createEntity(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }
    };

    // 发票类型名称
    private String invoiceTypeName;

    // 发票类型代码
    private String invoiceTypeCode;

    // 发票代码
    private String invoiceDataCode;

    // 发票号码
    private String invoiceNumber;

    // 发票ID
    private String invoiceId;

    // userId
    private String userId;

    // accountId
    private String accountId;

    // 校验码
    private String checkCode;

    // 税控码
    private String taxDiskCode;

    // 开票时间
    private String billingTime;

    // 合计税额
    private double totalTaxSum;

    // 合计金额
    private double totalTaxNum;

    // 价税合计
    private double totalAmount;

    // 清单标志
    private boolean isBillMark;

    // 作废标志
    private boolean voidMark;

    // 开票人
    private String goodsClerk;

    // 销售方名称
    private String salesName;

    // 销售方纳税人识别号
    private String salesTaxpayerNum;

    // 销售方地址电话
    private String salesTaxpayerAddress;

    // 销售方开户行及账号
    private String salesTaxpayerBankAccount;

    // 备注
    private String invoiceRemarks;

    // 购方名称
    private String purchaserName;

    // 购方纳税人识别号
    private String taxpayerNumber;

    // 购方地址电话
    private String taxpayerAddressOrId;

    // 购方发开户行及账号
    private String taxpayerBankAccount;

    // 发票详情列表
    private ArrayList<InvoiceDetailEntity> invoiceDetailDataList;

    /**
     * Only these four strings start as empty strings rather than null; the other strings and the
     * detail list stay null, the doubles 0 and the booleans false.
     */
    public InvoiceEntity() {
        this.invoiceTypeName = "";
        this.invoiceTypeCode = "";
        this.invoiceDataCode = "";
        this.invoiceNumber = "";
    }

    /**
     * Arguments are evaluated left to right, so reads follow parameter order, matching
     * writeToParcel. Each boolean comes back as readInt() > 0, so the written 1 gives true and 0
     * gives false. The last string is decoded by Gson with a TypeToken so the elements become
     * InvoiceDetailEntity; when the writer stored null for an empty list, Gson returns null, so an
     * empty list comes back as null rather than an empty list.
     */
    public InvoiceEntity(final Parcel source) {
        this(source.readString(), source.readString(), source.readString(), source.readString(), source.readString(), source.readString(),
                source.readString(), source.readString(), source.readString(), source.readString(), source.readDouble(), source.readDouble(),
                source.readDouble(), source.readInt() > 0, source.readInt() > 0, source.readString(), source.readString(), source.readString(),
                source.readString(), source.readString(), source.readString(), source.readString(), source.readString(), source.readString(), source.readString(),
                (ArrayList<InvoiceDetailEntity>) new Gson().fromJson(source.readString(), new TypeToken<ArrayList<InvoiceDetailEntity>>(){}.getType()));
    }

    /**
     * The defaults from this() are overwritten, so passing null here leaves null, not an empty
     * string.
     */
    public InvoiceEntity(final String invoiceTypeName, final String invoiceTypeCode, final String invoiceDataCode, final String invoiceNumber) {
        this();
        this.invoiceTypeName = invoiceTypeName;
        this.invoiceTypeCode = invoiceTypeCode;
        this.invoiceDataCode = invoiceDataCode;
        this.invoiceNumber = invoiceNumber;
    }

    public InvoiceEntity(String invoiceTypeName, String invoiceTypeCode, String invoiceDataCode, String invoiceNumber, String invoiceId, String userId,
                         String accountId, String checkCode, String taxDiskCode, String billingTime, double totalTaxSum, double totalTaxNum,
                         double totalAmount, boolean isBillMark, boolean voidMark, String goodsClerk, String salesName, String salesTaxpayerNum,
                         String salesTaxpayerAddress, String salesTaxpayerBankAccount, String invoiceRemarks, String purchaserName, String taxpayerNumber,
                         String taxpayerAddressOrId, String taxpayerBankAccount, ArrayList<InvoiceDetailEntity> invoiceDetailDataList) {
        // Going through the four-string constructor also runs the no-argument one, so nulls in the
        // first four arguments replace the empty defaults.
        this(invoiceTypeName, invoiceTypeCode, invoiceDataCode, invoiceNumber);
        this.invoiceId = invoiceId;
        this.userId = userId;
        this.accountId = accountId;
        this.checkCode = checkCode;
        this.taxDiskCode = taxDiskCode;
        this.billingTime = billingTime;
        this.totalTaxSum = totalTaxSum;
        this.totalTaxNum = totalTaxNum;
        this.totalAmount = totalAmount;
        this.isBillMark = isBillMark;
        this.voidMark = voidMark;
        this.goodsClerk = goodsClerk;
        this.salesName = salesName;
        this.salesTaxpayerNum = salesTaxpayerNum;
        this.salesTaxpayerAddress = salesTaxpayerAddress;
        this.salesTaxpayerBankAccount = salesTaxpayerBankAccount;
        this.invoiceRemarks = invoiceRemarks;
        this.purchaserName = purchaserName;
        this.taxpayerNumber = taxpayerNumber;
        this.taxpayerAddressOrId = taxpayerAddressOrId;
        this.taxpayerBankAccount = taxpayerBankAccount;
        // The caller's list is kept by reference, so later changes to it show up in this entity.
        this.invoiceDetailDataList = invoiceDetailDataList;
    }

    public final String getInvoiceTypeName() {
        return this.invoiceTypeName;
    }

    /**
     * Each total is set on its own; nothing recomputes totalAmount from the tax sum and the
     * amount.
     */
    public final void setTotalTaxSum(final double totalTaxSum) {
        this.totalTaxSum = totalTaxSum;
    }

    public final String getInvoiceId() {
        return this.invoiceId;
    }

    public final void setInvoiceTypeName(final String value) {
        this.invoiceTypeName = value;
    }

    public final void setInvoiceDetailDataList(ArrayList<InvoiceDetailEntity> invoiceDetailDataList) {
        this.invoiceDetailDataList = invoiceDetailDataList;
    }

    public final void setBillMark(final boolean isBillMark) {
        this.isBillMark = isBillMark;
    }

    public final String getInvoiceTypeCode() {
        return this.invoiceTypeCode;
    }

    public final void setTotalTaxNum(final double totalTaxNum) {
        this.totalTaxNum = totalTaxNum;
    }

    public final void setInvoiceTypeCode(final String value) {
        this.invoiceTypeCode = value;
    }

    public final void setVoidMark(final boolean voidMark) {
        this.voidMark = voidMark;
    }

    public final String getInvoiceDataCode() {
        return this.invoiceDataCode;
    }

    public final void setTotalAmount(final double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public final void setInvoiceDataCode(final String value) {
        this.invoiceDataCode = value;
    }

    public final String getInvoiceNumber() {
        return this.invoiceNumber;
    }

    public final void setInvoiceNumber(final String value) {
        this.invoiceNumber = value;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setTaxDiskCode(String taxDiskCode) {
        this.taxDiskCode = taxDiskCode;
    }

    public String getBillingTime() {
        return billingTime;
    }

    public void setBillingTime(String billingTime) {
        this.billingTime = billingTime;
    }

    public double getTotalTaxSum() {
        return totalTaxSum;
    }

    public void setGoodsClerk(String goodsClerk) {
        this.goodsClerk = goodsClerk;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setSalesName(String salesName) {
        this.salesName = salesName;
    }

    public String getSalesName() {
        return this.salesName;
    }

    public void setSalesTaxpayerNum(String salesTaxpayerNum) {
        this.salesTaxpayerNum = salesTaxpayerNum;
    }

    public String getSalesTaxpayerNum() {
        return salesTaxpayerNum;
    }

    public void setSalesTaxpayerAddress(String salesTaxpayerAddress) {
        this.salesTaxpayerAddress = salesTaxpayerAddress;
    }

    public String getSalesTaxpayerAddress() {
        return salesTaxpayerAddress;
    }

    public void setSalesTaxpayerBankAccount(String salesTaxpayerBankAccount) {
        this.salesTaxpayerBankAccount = salesTaxpayerBankAccount;
    }

    public String getSalesTaxpayerBankAccount() {
        return salesTaxpayerBankAccount;
    }

    public void setPurchaserName(String purchaserName) {
        this.purchaserName = purchaserName;
    }

    public String getPurchaserName() {
        return purchaserName;
    }

    public void setTaxpayerNumber(String taxpayerNumber) {
        this.taxpayerNumber = taxpayerNumber;
    }

    public String getTaxpayerNumber() {
        return taxpayerNumber;
    }

    public void setTaxpayerAddressOrId(String taxpayerAddressOrId) {
        this.taxpayerAddressOrId = taxpayerAddressOrId;
    }

    public String getTaxpayerAddressOrId() {
        return taxpayerAddressOrId;
    }

    public void setTaxpayerBankAccount(String taxpayerBankAccount) {
        this.taxpayerBankAccount = taxpayerBankAccount;
    }

    public String getTaxpayerBankAccount() {
        return taxpayerBankAccount;
    }

    /**
     * Returns the stored list itself, which may be null.
     */
    public ArrayList<InvoiceDetailEntity> getInvoiceDetailDataList() {
        return invoiceDetailDataList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.invoiceTypeName);
        dest.writeString(this.invoiceTypeCode);
        dest.writeString(this.invoiceDataCode);
        dest.writeString(this.invoiceNumber);
        dest.writeString(this.invoiceId);
        dest.writeString(this.userId);
        dest.writeString(this.accountId);
        dest.writeString(this.checkCode);
        dest.writeString(this.taxDiskCode);
        dest.writeString(this.billingTime);
        dest.writeDouble(this.totalTaxSum);
        dest.writeDouble(this.totalTaxNum);
        dest.writeDouble(this.totalAmount);
        // Booleans go out as 1 or 0 because the Parcel constructor reads them back with readInt.
        dest.writeInt(this.isBillMark ? 1 : 0);
        dest.writeInt(this.voidMark ? 1 : 0);
        dest.writeString(this.goodsClerk);
        dest.writeString(this.salesName);
        dest.writeString(this.salesTaxpayerNum);
        dest.writeString(this.salesTaxpayerAddress);
        dest.writeString(this.salesTaxpayerBankAccount);
        dest.writeString(this.invoiceRemarks);
        dest.writeString(this.purchaserName);
        dest.writeString(this.taxpayerNumber);
        dest.writeString(this.taxpayerAddressOrId);
        dest.writeString(this.taxpayerBankAccount);
        // When CommonUtils reports the list empty, null is written instead of JSON. Gson
        // serializes each detail by its field names, so renaming a field in InvoiceDetailEntity
        // changes this JSON and what older parcels decode into.
        dest.writeString(CommonUtils.INSTANCE.isListEmpty(this.invoiceDetailDataList) ? null : new Gson().toJson(this.invoiceDetailDataList));
    }

    public static final class InvoiceEntityCompanion {
        private InvoiceEntityCompanion() {

        }
    }
}
