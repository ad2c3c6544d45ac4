/*
 * Holds one authorization record and lets it travel through an Android Parcel. writeToParcel and
 * the Parcel constructor must keep the same field order, one field after another. The state is
 * stored as its ordinal in a nullable value, so a null state comes back as null. equals and
 * hashCode are written by hand over all seven fields.
 */
package com.obdevo.nortavel.approval

import android.os.Parcel
import android.os.Parcelable

/**
 * @param startedAt 授权开始时间
 * @param expiredAt 授权结束时间
 * @param origin 授权人
 * @param agent 被授权人
 * @param agentContractId 授权 Id
 */
data class Agent(
    val agentContractId: String?,
    var origin: String?,
    var agent: String?,
    var agentContractState: ApprovalState?,
    val createdAt: String?,
    var startedAt: String?,
    var expiredAt: String?
) : Parcelable {
    /**
     * Reads fields in the order writeToParcel writes them. The ordinal is mapped back through
     * ApprovalState.values(), so the enum's declaration order must be the same where the record is
     * written and where it is read.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readValue(Int::class.java.classLoader)?.let { ApprovalState.values()[it as Int] },
        source.readString(),
        source.readString(),
        source.readString()
    )

    override fun describeContents() = 0

    // 逐字段判断相等
    override fun equals(other: Any?): Boolean {
        if (other is Agent) {
            // Two Agents are equal when every field matches.
            return other.agentContractId == agentContractId && other.origin == origin &&
                other.agent == agent && other.agentContractState == agentContractState &&
                other.createdAt == createdAt && other.startedAt == startedAt &&
                other.expiredAt == expiredAt
        }
        // For null or any non-Agent, Any's reference check is always false.
        return super.equals(other)
    }

    override fun hashCode(): Int {
        // Concatenates every field, with null fields written as the text null, so Agents that are
        // equal under equals always get equal hashes.
        return "$agentContractId$origin$agent${agentContractState?.ordinal}$createdAt$startedAt$expiredAt".hashCode()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(agentContractId)
        dest.writeString(origin)
        dest.writeString(agent)
        // writeValue keeps a null state distinct from any ordinal, so readValue can return null.
        dest.writeValue(agentContractState?.ordinal)
        dest.writeString(createdAt)
        dest.writeString(startedAt)
        dest.writeString(expiredAt)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as the static field that the Parcelable framework looks up.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Agent> = object : Parcelable.Creator<Agent> {
            override fun createFromParcel(source: Parcel): Agent = Agent(source)

            override fun newArray(size: Int): Array<Agent?> {
                return arrayOfNulls(size)
            }
        }
    }
}
