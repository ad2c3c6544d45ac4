/*
 * Feeds a RecyclerView from one mixed list in which String items are section headers, StaffInfo
 * items are staff rows and any other item is bound as a Traveller row. Headers use the parent
 * layout, while both row kinds share the list layout. A data observer registered at construction
 * recomputes parentCount and childCount after every change notification, so the range
 * notifications fired by addAll and clear keep the header counts current. onBindViewHolder reads
 * those counts to append an "(n)" suffix to each header while showCount is true.
 */
package com.obdevo.nortavel.applyFor.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.obdevo.nortavel.R
import com.obdevo.nortavel.applyFor.model.Traveller
import com.obdevo.nortavel.staff.model.StaffInfo
import com.obdevo.nortavel.utils.CommonUtils
import java.io.Serializable

/**
 * items may be null; it is then treated as empty until addAll creates it.
 */
open class StaffAdapter(var items: ArrayList<Serializable>?, val context: Context) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var parentClickListener: ParentClickListener? = null
    var childClickListener: ChildClickListener? = null
    /**
     * When false, headers show only their own text and the two counts are ignored.
     */
    var showCount = true
    /**
     * parentCount and childCount use -1 to mean no count; both are written only by the observer
     * below.
     */
    var parentCount = -1
    var childCount = -1

    init {
        // Every notification kind is overridden, so the counts are recomputed before rows are
        // rebound for any structural or content change.
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {

            override fun onChanged() {
                super.onChanged()
                updateCounts()
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                super.onItemRangeChanged(positionStart, itemCount)
                updateCounts()
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
                super.onItemRangeChanged(positionStart, itemCount, payload)
                updateCounts()
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                super.onItemRangeInserted(positionStart, itemCount)
                updateCounts()
            }

            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount)
                updateCounts()
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                super.onItemRangeRemoved(positionStart, itemCount)
                updateCounts()
            }

            private fun updateCounts() {
                val itemCount = this@StaffAdapter.itemCount
                if (itemCount > 0) {
                    // Only the first DEFAULT_STAFF_COUNT positions are scanned for headers; with 3
                    // items end is 2, and with 20 items end is 6.
                    val end = if (itemCount <= DEFAULT_STAFF_COUNT) itemCount - 1 else DEFAULT_STAFF_COUNT - 1
                    val indexs = mutableListOf<Int>()
                    // header positions among the first items, in ascending order
                    for (i in (end downTo 0).reversed()) {
                        if (this@StaffAdapter.getItem(i) is String) {
                            indexs.add(i)
                        }
                    }
                    // For [H, s, s, H, s, s, s, s] headers are found at 0 and 3, so parentCount =
                    // 3 - 1 = 2 and childCount = 8 - 3 - 1 = 4. With a single header, every other
                    // item is counted as a child, and the first group then has no count.
                    if (indexs.size == 1) {
                        childCount = itemCount - 1
                        parentCount = -1
                    } else if (indexs.isNotEmpty()) {
                        parentCount = indexs[1] - 1
                        childCount = itemCount - indexs[1] - 1
                    } else {
                        parentCount = -1
                        childCount = -1
                    }
                } else {
                    parentCount = -1
                    childCount = -1
                }
            }
        })
    }

    /**
     * Appends after the current end and notifies that range, which also triggers updateCounts
     * through the observer.
     */
    fun addAll(staffs: ArrayList<out Serializable>) {
        if (items == null) {
            items = arrayListOf()
        }
        val start = items!!.size
        val count = staffs.size
        for (staff in staffs) {
            items?.add(staff)
        }
        notifyItemRangeInserted(start, count)
    }

    fun clear() {
        // The size is read before the list is emptied, so the removal notice covers every former
        // item.
        val size: Int = items?.let { list ->
            list.size.also {
                list.clear()
            }
        } ?: 0
        // No notification is sent for an empty or null list, so the counts keep their previous
        // values in that case.
        if (size > 0) notifyItemRangeRemoved(0, size)
    }

    fun getItem(position: Int): Serializable? {
        // Returns null when items is null; a position outside the list throws from ArrayList.get.
        return items?.get(position)
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // Type 0 is a header and type 1 is a staff row; every other item, including a null one,
        // becomes type 2 and is later cast to Traveller.
        return when (getItem(position)) {
            is String -> 0
            is StaffInfo -> 1
            else -> 2
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Types 1 and 2 share ChildViewHolder and the list layout; they differ only in which views
        // onBindViewHolder fills.
        return if (viewType == 0) {
            val inflate = LayoutInflater.from(context).inflate(R.layout.item_staff_parent, parent, false)
            ParentViewHolder(inflate)
        } else {
            val inflate = LayoutInflater.from(context).inflate(R.layout.item_staff_list, parent, false)
            ChildViewHolder(inflate)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemType = getItemViewType(position)
        when (itemType) {
            0 -> {
                val item = getItem(position) as String
                val parentHolder = holder as ParentViewHolder
                if (showCount) {
                    when {
                        // Only a header at position 0 shows parentCount, and only when it is
                        // positive; every other header, including a first header with no
                        // parentCount, shows childCount, which may be -1.
                        position <= 0 && parentCount > 0 -> {
                            val spannableString = SpannableStringBuilder(item)
                            spannableString.append("($parentCount)")
                            // The span runs from the end of the header text to the end of the
                            // builder, so only the "(n)" suffix is recoloured.
                            spannableString.setSpan(ForegroundColorSpan(0x61000000), item.length, spannableString.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                            parentHolder.itemView.findViewById<TextView>(R.id.tv_item_staff_parent).text = spannableString
                        }
                        else -> {
                            val spannableString = SpannableStringBuilder(item)
                            spannableString.append("($childCount)")
                            spannableString.setSpan(ForegroundColorSpan(0x61000000), item.length, spannableString.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                            parentHolder.itemView.findViewById<TextView>(R.id.tv_item_staff_parent).text = spannableString
                        }
                    }
                } else {
                    parentHolder.itemView.findViewById<TextView>(R.id.tv_item_staff_parent).text = item
                }
                // The listener is attached only if one is set at bind time, and the click reports
                // the position captured when the row was bound.
                if (parentClickListener != null) {
                    parentHolder.itemView.setOnClickListener { parentClickListener!!.onClick(position, item) }
                }
            }
            1 -> {
                val staffInfo = getItem(position) as StaffInfo
                val childHolder = holder as ChildViewHolder
                childHolder.itemView.findViewById<TextView>(R.id.tv_item_staff_title).text = staffInfo.staffUserName
                childHolder.itemView.findViewById<TextView>(R.id.tv_item_staff_type).text = staffInfo.staffUserDepartment
                if (childClickListener != null) {
                    childHolder.itemView.setOnClickListener { childClickListener!!.onClick(position, staffInfo, itemType) }
                }
                // The divider is hidden on the last row and on any row directly followed by a
                // header, so it separates only consecutive rows within a section.
                if (position == itemCount - 1 || getItemViewType(position + 1) == 0) {
                    childHolder.itemView.findViewById<View>(R.id.divider_item_staff).visibility = View.GONE
                } else {
                    childHolder.itemView.findViewById<View>(R.id.divider_item_staff).visibility = View.VISIBLE
                }
            }
            2 -> {
                // Type 2 items must be Traveller; any other class fails this cast.
                val traveller = getItem(position) as Traveller
                val childHolder = holder as ChildViewHolder
                childHolder.itemView.findViewById<TextView>(R.id.tv_item_staff_title).text = traveller.name
                childHolder.itemView.findViewById<TextView>(R.id.tv_item_staff_subtitle).text = traveller.phone
                childHolder.itemView.findViewById<TextView>(R.id.tv_item_staff_type).text = CommonUtils.getTravellerType(traveller.source)
                // Gender 0 and 1 map to their own strings, and every other value falls back to
                // R.string.other_man.
                childHolder.itemView.findViewById<TextView>(R.id.tv_item_staff_gender).setText(when (traveller.gender) {
                    0 -> R.string.man
                    1 -> R.string.woman
                    else -> R.string.other_man
                })
                childHolder.itemView.findViewById<TextView>(R.id.tv_item_staff_number_type).text = CommonUtils.createTypeString(traveller)
                childHolder.itemView.findViewById<TextView>(R.id.tv_item_staff_number).text = traveller.idNumber

                if (childClickListener != null) {
                    childHolder.itemView.setOnClickListener { childClickListener!!.onClick(position, traveller, itemType) }
                }

                // Traveller rows never show the divider, whatever follows them.
                childHolder.itemView.findViewById<View>(R.id.divider_item_staff).visibility = View.GONE
            }
        }
    }

    interface ChildClickListener {
        fun onClick(position: Int, staff: Serializable, viewType: Int)
    }

    interface ParentClickListener {
        fun onClick(position: Int, prefix: String)
    }

    class ParentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class ChildViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {

        /**
         * Limits how many leading positions updateCounts inspects for headers, so a header after
         * the seventh position is not counted.
         */
        private const val DEFAULT_STAFF_COUNT = 7
    }
}
