/*
 * Shows approval-process steps (ApplyProcess, view type 1) and document change entries
 * (DocumentChangeHistory, view type 2) in one RecyclerView. getItemViewType picks the type from
 * each item's class, and onCreateViewHolder inflates a layout for that type. bindItem then casts
 * both the holder and the item back by the same type number. showAll caps how many rows
 * getItemCount reports. Each change row uses the rotation of its arrow icon as its expanded or
 * collapsed flag.
 */
package com.obdevo.nortavel.applyFor.adapter

import android.content.Context
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.obdevo.nortavel.R
import com.obdevo.nortavel.applyFor.model.ApplyProcess
import com.obdevo.nortavel.applyFor.model.DocumentChangeHistory
import com.obdevo.nortavel.base.BaseRecyclerAdapter
import com.obdevo.nortavel.utils.CommonUtils
import com.obdevo.nortavel.view.CheckAdviceDialog
import java.io.Serializable

class ApprovalAdapter<T : Serializable>(context: Context, list: ArrayList<T>?) : BaseRecyclerAdapter<T, RecyclerView.ViewHolder>(context, list) {

    /**
     * 控制结果显示多少行
     */
    var showAll = false

    override fun bindItem(holder: RecyclerView.ViewHolder, position: Int, item: T) {
        // Only types 1 and 2 are bound here, so an item of any other class gets no binding.
        when (getItemViewType(position)) {
            1 -> {
                holder as ProgressViewHolder
                item as ApplyProcess
                // A state of 1 shows the pass icon, -1 or 2 shows the denied icon, and every other
                // value shows the waiting icon.
                holder.itemView.findViewById<ImageView>(R.id.iv_item_approval).setImageResource(
                        when (item.state) {
                            1 -> R.drawable.apply_status_pass
                            -1, 2 -> R.drawable.apply_status_denied
                            else -> R.drawable.apply_status_wait
                        })

                if (item.content != null) {
                    holder.itemView.findViewById<ImageView>(R.id.iv_item_approval_comment).visibility = View.VISIBLE
                    // Holders are recycled, so the listener is set or cleared on every bind.
                    // Otherwise a step with no comment could still open the comment dialog of a
                    // step bound earlier.
                    holder.itemView.setOnClickListener {
                        CheckAdviceDialog(context, true, item.content).show()
                    }
                } else {
                    holder.itemView.findViewById<ImageView>(R.id.iv_item_approval_comment).visibility = View.GONE
                    holder.itemView.setOnClickListener(null)
                }

                holder.itemView.findViewById<TextView>(R.id.tv_item_approval).visibility = View.GONE
                holder.itemView.findViewById<TextView>(R.id.tv_item_approval_main).text = item.realName
                val sub = holder.itemView.findViewById<TextView>(R.id.tv_item_approval_sub)
                // Falls back from endTime to startTime, then to the literal "无" when both are
                // null.
                sub.text = item.endTime ?: item.startTime ?: "无"
            }

            2 -> {
                holder as ChangedViewHolder
                item as DocumentChangeHistory

                // With an empty contentList, the title and the nested list are not set during this
                // bind.
                if (!CommonUtils.isListEmpty(item.contentList)) {
                    // Each change line containing "结束时间" maps to the time-changed label, and any
                    // other line maps to the itinerary label. distinct leaves one or two labels,
                    // and two labels become the combined title. For example, ["结束时间…", "地点…"]
                    // gives two labels and so the combined title.
                    holder.itemView.findViewById<TextView>(R.id.tv_item_approval_change_title).text = item.contentList.map {
                        if (it.contains("结束时间")) "出行时间已变更" else "行程已变更"
                    }.distinct().run {
                        if (this.size == 2) "出行时间与行程已变更" else this[0]
                    }

                    holder.itemView.findViewById<RecyclerView>(R.id.rv_item_approval_change_changed).adapter = ChangeHistoryAdapter(context, item.contentList)
                    holder.itemView.findViewById<RecyclerView>(R.id.rv_item_approval_change_changed).layoutManager = LinearLayoutManager(context)
                }
                holder.itemView.findViewById<TextView>(R.id.tv_item_approval_change_date).text = item.time

                holder.itemView.setOnClickListener {
                    val iv = holder.itemView.findViewById<ImageView>(R.id.iv_item_approval_changed)
                    val rv = holder.itemView.findViewById<RecyclerView>(R.id.rv_item_approval_change_changed)
                    // A rotation of 90 means collapsed, so a tap flips the arrow to 270 and shows
                    // the nested list, and a second tap reverses it.
                    if (iv.rotation == 90F) {
                        iv.rotation = 270F
                        rv.visibility = View.VISIBLE
                    } else {
                        iv.rotation = 90F
                        rv.visibility = View.GONE
                    }
                }

                // In capped mode, any row whose arrow is not already at 90 gets a simulated tap
                // through the listener set just above, so it binds collapsed. With showAll, the
                // row keeps whatever state it has.
                if (!showAll && holder.itemView.findViewById<ImageView>(R.id.iv_item_approval_changed).rotation != 90F) {
                    holder.itemView.performClick()
                }
            }
        }
    }

    /**
     * With 4 or fewer items, all of them show; with 5 or more, only 3 show. For example, 5 items
     * report 3 rows, while 4 items report 4 rows.
     */
    override fun getItemCount() = if (showAll) super.getItemCount() else if (super.getItemCount() <= 4) super.getItemCount() else 3

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return when (item) {
            is ApplyProcess -> 1
            is DocumentChangeHistory -> 2
            else -> super.getItemViewType(position)
        }
    }

    override fun onCreateViewHolder(group: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_expense_approval, group, false)
            // Type 1 rows get fixed side margins and a fixed height each time they are created.
            with(view.layoutParams as ViewGroup.MarginLayoutParams) {
                leftMargin = context.resources.getDimensionPixelSize(R.dimen.common_padding_small)
                rightMargin = context.resources.getDimensionPixelSize(R.dimen.common_padding_smaller)
                height = context.resources.getDimensionPixelSize(R.dimen.common_layout_size)
                view.layoutParams = this
            }

            view.findViewById<TextView>(R.id.tv_item_approval_sub).setTextColor(ResourcesCompat.getColor(context.resources, R.color.text_enable, null))
            ProgressViewHolder(view)
        } else {
            ChangedViewHolder(LayoutInflater.from(context).inflate(R.layout.item_approval_changed, group, false))
        }
    }

    /**
     * The holder classes add nothing. They exist so that bindItem's cast matches the row type
     * chosen in onCreateViewHolder.
     */
    class ProgressViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class ChangedViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
