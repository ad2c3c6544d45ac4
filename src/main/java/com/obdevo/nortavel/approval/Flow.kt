/*
 * Describes an approval flow for a company and makes it Parcelable. The four ids and timestamps
 * are written as strings, the mode as its ordinal, and the two auditor lists as string lists. The
 * Parcel constructor must read these back in exactly the order writeToParcel writes them.
 */
package com.obdevo.nortavel.approval

import android.os.Parcel
import android.os.Parcelable

/**
 * @param flowId 审批流程 Id 必要参数
 * @param companyId 公司 Id
 * @param createdAt 创建时间
 * @param updatedAt 更新时间
 * @param flowMode 审批流类型
 * @param applyForAuditor 公出审核人的列表
 * @param reimburseAuditor 报销审核人的列表
 */
data class Flow(
    val flowId: String,
    val companyId: String,
    val createdAt: String,
    val updatedAt: String,
    val flowMode: LineMode = LineMode.FREE,
    val applyForAuditor: List<String>?,
    val reimburseAuditor: List<String>?,
) : Parcelable {
    /**
     * Each !! throws if a null string was read. The mode is recovered by ordinal, so the order of
     * LineMode must match on both sides.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        LineMode.values()[source.readInt()],
        source.createStringArrayList(),
        source.createStringArrayList()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(flowId)
        dest.writeString(companyId)
        dest.writeString(createdAt)
        dest.writeString(updatedAt)
        dest.writeInt(flowMode.ordinal)
        // A null list is written with a marker that createStringArrayList reads back as null, so
        // null auditor lists survive the round trip.
        dest.writeStringList(applyForAuditor)
        dest.writeStringList(reimburseAuditor)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Flow> = object : Parcelable.Creator<Flow> {
            override fun createFromParcel(source: Parcel): Flow = Flow(source)

            override fun newArray(size: Int): Array<Flow?> {
                return arrayOfNulls(size)
            }
        }
    }
}
