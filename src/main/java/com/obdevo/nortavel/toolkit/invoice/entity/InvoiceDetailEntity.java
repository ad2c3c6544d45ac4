/*
 * Immutable line item of an invoice, one goods row with quantity, unit price, amount, tax rate and
 * tax, that can be passed between Android components as a Parcelable. All values are fixed at
 * construction. The Parcel constructor reads fields in exactly the order writeToParcel writes them
 * (one int, three strings, five doubles), so the two must always change together. equals and
 * hashCode both cover all nine fields and treat doubles by their bit patterns, so equal objects
 * hash alike. InvoiceEntity keeps a list of these and parcels it as JSON.
 */
package com.obdevo.nortavel.toolkit.invoice.entity;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class InvoiceDetailEntity implements Parcelable {

    /**
     * Android looks up this static CREATOR field by name to rebuild instances; its class has a
     * private constructor, so this is the only instance.
     */
    public static final InvoiceDetailCreator CREATOR = new InvoiceDetailCreator();

    // 行号
    private final int lineNum;

    // 货物名称
    private final String goodserviceName;

    // 规格型号
    private final String model;

    // 单位
    private final String unit;

    // 数量
    private final double number;

    // 单价
    private final double price;

    // 金额
    private final double sum;

    // 税率
    private final double taxRate;

    // 税额
    private final double tax;

    /**
     * Values are stored as given; nothing checks that sum matches number times price or that tax
     * matches sum times taxRate.
     */
    public InvoiceDetailEntity(final int lineNum, final String goodserviceName, final String model, final String unit, final double number,
                               final double price, final double sum, final double taxRate, final double tax) {
        this.lineNum = lineNum;
        this.goodserviceName = goodserviceName;
        this.model = model;
        this.unit = unit;
        this.number = number;
        this.price = price;
        this.sum = sum;
        this.taxRate = taxRate;
        this.tax = tax;
    }

    /**
     * Java evaluates constructor arguments left to right, so the reads happen in parameter order,
     * which matches writeToParcel.
     */
    public InvoiceDetailEntity(final Parcel parcel) {
        this(parcel.readInt(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readDouble(), parcel.readDouble()
                , parcel.readDouble(), parcel.readDouble(), parcel.readDouble());
    }


    public final String getGoodserviceName() {
        return this.goodserviceName;
    }

    public final String getModel() {
        return this.model;
    }

    public final String getUnit() {
        return this.unit;
    }

    public final double getNumber() {
        return this.number;
    }

    public final double getPrice() {
        return this.price;
    }

    public final double getSum() {
        return this.sum;
    }

    public final double getTaxRate() {
        return this.taxRate;
    }

    public final double getTax() {
        return this.tax;
    }

    @Override
    public int hashCode() {
        int result = lineNum;
        result = 31 * result + (goodserviceName != null ? goodserviceName.hashCode() : 0);
        result = 31 * result + (model != null ? model.hashCode() : 0);
        result = 31 * result + (unit != null ? unit.hashCode() : 0);
        // Each double is folded like Double.hashCode: its 64 bits are XORed with their upper half
        // and truncated to int, so 1.0 (bits 0x3FF0000000000000) contributes 0x3FF00000.
        long temp = Double.doubleToLongBits(number);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(price);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(sum);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(taxRate);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(tax);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "InvoiceDetailEntity(lineNum=" + lineNum + ", goodserviceName=" + goodserviceName + ", model=" + model + ", unit=" + unit + ", number=" + number + ", price=" + price + ", sum=" + sum + ", taxRate=" + taxRate + ", tax=" + tax + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeInt(this.lineNum);
        parcel.writeString(this.goodserviceName);
        parcel.writeString(this.model);
        parcel.writeString(this.unit);
        parcel.writeDouble(this.number);
        parcel.writeDouble(this.price);
        parcel.writeDouble(this.sum);
        parcel.writeDouble(this.taxRate);
        parcel.writeDouble(this.tax);
    }

    /**
     * The same reference returns true at the end; otherwise every field must match, strings
     * null-safely via Kotlin's Intrinsics.areEqual and doubles via Double.compare, which counts
     * NaN equal to NaN and 0.0 unequal to -0.0, in step with the bit-based hashCode.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this != obj) {
            if (obj instanceof InvoiceDetailEntity) {
                final InvoiceDetailEntity other = (InvoiceDetailEntity)obj;
                if (this.lineNum == other.lineNum) {
                    if (Intrinsics.areEqual(this.goodserviceName, other.goodserviceName)) {
                        if (Intrinsics.areEqual(this.model, other.model)) {
                            if (Intrinsics.areEqual(this.unit, other.unit)) {
                                if (Double.compare(this.number, other.number) == 0) {
                                    if (Double.compare(this.price, other.price) == 0) {
                                        if (Double.compare(this.sum, other.sum) == 0) {
                                            if (Double.compare(this.taxRate, other.taxRate) == 0) {
                                                if (Double.compare(this.tax, other.tax) == 0) {
                                                    return true;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Implements the raw Parcelable.Creator, so the interface methods return Object and delegate
     * to the typed createEntity and createArray.
     */
    public static final class InvoiceDetailCreator implements Parcelable.Creator {
        private InvoiceDetailCreator() {

        }

        public InvoiceDetailEntity createEntity(final Parcel parcel) {
            return new InvoiceDetailEntity(parcel);
        }

        public InvoiceDetailEntity[] createArray(final int size) {
            return new InvoiceDetailEntity[size];
        }

        @Override
        public Object createFromParcel(Parcel parcel) {
            return createEntity(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            // The array is created as InvoiceDetailEntity[], so callers can cast the result to
            // that type.
            return createArray(size);
        }
    }
}
