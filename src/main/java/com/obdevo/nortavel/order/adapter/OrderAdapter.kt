/*
 * Binds a RecyclerView of travel orders, filling each row from an Order whose orderType selects
 * plane, hotel, car or train handling. onCreateViewHolder inflates one shared row layout, and
 * onBindViewHolder attaches a click handler and then calls fillItemView. fillItemView resets every
 * field, fills the type-specific fields, then the shared ones. The adapter keeps its own list
 * reference, changed through setData, addAll, remove and clear, and each of these notifies the
 * RecyclerView. A listener set through setOnItemClickListener receives the row's current adapter
 * position.
 */
package com.obdevo.nortavel.order.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obdevo.nortavel.R
import com.obdevo.nortavel.base.BaseRecyclerAdapter.OnItemClickListener
import com.obdevo.nortavel.order.model.CarOrder
import com.obdevo.nortavel.order.model.HotelOrder
import com.obdevo.nortavel.order.model.Order
import com.obdevo.nortavel.order.model.PlaneOrder
import com.obdevo.nortavel.order.model.TrainOrder
import com.obdevo.nortavel.utils.AccountUtils
import com.obdevo.nortavel.utils.CommonUtils
import com.obdevo.nortavel.utils.DateUtils
import com.obdevo.nortavel.utils.PreferenceUtils
import kotlinx.android.synthetic.main.item_order_list2.view.*

class OrderAdapter<T : Order>(
    private val context: Context,
    private var list: ArrayList<T>?
) : RecyclerView.Adapter<OrderAdapter.OrderViewHolder>() {

    // Optional; while null, row clicks do nothing.
    private var onItemClickListener: OnItemClickListener? = null

    // Replaces any previously set listener.
    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    // Branches on orderType: 2 is plane, 3 is hotel, 4 is car, and every other value is treated as
    // train. Each cast assumes the subclass matches orderType; a mismatch throws
    // ClassCastException.
    private fun fillItemView(holder: OrderViewHolder, i: Int, item: Order) {
        val orderType = item.orderType
        with(holder.itemView) {
            // 先初始化默认值
            tv_item_order_list_name.text = ""
            tv_item_order_list_from_tocity.text = ""
            tv_item_order_list_airline.text = ""
            tv_item_order_list_state.text = ""
            tv_item_order_list_date.text = ""
            tv_item_order_list_money.text = ""
            // Visibility must be restored too, because branches set these views to GONE and a
            // recycled row would otherwise keep them hidden.
            tv_item_order_list_airline.visibility = View.VISIBLE
            tv_item_order_list_date.visibility = View.VISIBLE

            when (orderType) {
                2 -> {// 机票订单
                    val order = item as PlaneOrder
                    tv_item_order_list_from_tocity.text = "${order.fromPlace} - ${order.toPlace}"
                    val flight = order.flight
                    if (flight != null) {
                        // An airlineName of "X Air" and a flightNum of "X123" give "X Air  X123";
                        // with only the number set, the text is just "X123".
                        val stringBuffer = StringBuffer("")
                        if (!TextUtils.isEmpty(flight.airlineName)) {
                            stringBuffer.append(flight.airlineName).append("  ")
                        }
                        if (!TextUtils.isEmpty(flight.flightNum)) {
                            stringBuffer.append(flight.flightNum)
                        }
                        tv_item_order_list_airline.text = stringBuffer.toString()
                    } else {
                        tv_item_order_list_airline.visibility = View.GONE
                    }
                    iv_item_order_list.setImageResource(R.drawable.icon_order_plane)
                    // Orders with a non-empty accountsId and source 1 show no state text. These
                    // are the same orders for which the account icon below stays hidden.
                    if (!CommonUtils.isTextEmpty(item.accountsId) && item.source == 1) {
                        tv_item_order_list_state.text = ""
                    } else {
                        // Only the issuing, refunding and changing states are drawn in
                        // flight_price_color; every other state is plain text.
                        if (item.orderState == Order.PLANE_ISSUING || item.orderState == Order.PLANE_REFUNDING || item.orderState == Order.PLANE_CHANGING) {
                            val spanState = SpannableString(CommonUtils.getOrderState(item.orderState))
                            // The span covers the whole string, from 0 to its length.
                            spanState.setSpan(
                                ForegroundColorSpan(
                                    this@OrderAdapter.context.resources.getColor(
                                        R.color.flight_price_color
                                    )
                                ), 0, spanState.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            tv_item_order_list_state.text = spanState
                        } else {
                            tv_item_order_list_state.text =
                                CommonUtils.getOrderState(item.orderState)
                        }
                    }
                }

                3 -> {// 酒店订单
                    val order = item as HotelOrder
                    tv_item_order_list_from_tocity.text = order.hotelName
                    tv_item_order_list_airline.visibility = View.GONE
                    iv_item_order_list.setImageResource(R.drawable.icon_order_hotel)
                    val preferenceUtils =
                        PreferenceUtils.getInstance(this@OrderAdapter.context)
                    val isOrderFilerSource = preferenceUtils.isOrderFilerSource
                    // A hotel state is shown only for platform orders while the preference flag is
                    // off, and then the date is hidden. Otherwise the state stays empty and the
                    // date stays visible from the reset.
                    if (order.orderPlatform && order.orderType == Order.TYPE_HOTEL && !isOrderFilerSource) {
                        val spanState =
                            SpannableString(CommonUtils.getHotelOrderState(item.orderState))
                        spanState.setSpan(
                            ForegroundColorSpan(
                                this@OrderAdapter.context.resources.getColor(
                                    R.color.flight_price_color
                                )
                            ), 0, spanState.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        tv_item_order_list_state.text = spanState
                        tv_item_order_list_date.visibility = View.GONE
                    }
                }

                4 -> {// 租车订单
                    // After the `as` cast, item is smart-cast to CarOrder, so item.toPlace needs
                    // no second cast. Car rows leave the state field empty.
                    tv_item_order_list_from_tocity.text = "${(item as CarOrder).fromPlace} - ${item.toPlace}"

                    tv_item_order_list_airline.visibility = View.GONE
                    iv_item_order_list.setImageResource(R.drawable.icon_order_car)
                }

                else -> {// 高铁订单
                    // Any orderType other than 2, 3 or 4 reaches this branch, so such items must
                    // be TrainOrder.
                    val order = item as TrainOrder
                    tv_item_order_list_from_tocity.text = "${order.fromPlace} - ${order.toPlace}"
                    val train = order.train
                    if (train != null) {
                        val stringBuffer = StringBuffer("")
                        if (!TextUtils.isEmpty(train.trainNo)) {
                            stringBuffer.append(train.trainNo).append("  ")
                        }
                        if (!TextUtils.isEmpty(train.trainTypeName)) {
                            stringBuffer.append(train.trainTypeName)
                        }
                        tv_item_order_list_airline.text = stringBuffer.toString()
                    } else {
                        tv_item_order_list_airline.visibility = View.GONE
                    }
                    iv_item_order_list.setImageResource(R.drawable.ic_order_train)
                    if (!CommonUtils.isTextEmpty(item.accountsId) && item.source == 1) {
                        tv_item_order_list_state.text = ""
                    } else {
                        val status = (item as TrainOrder).status
                        // Train rows take their state from the status string rather than
                        // orderState. Only the three listed status values are highlighted.
                        if (status != null && (status == "出票中" || status == "退票中" || status == "改签中")) {
                            val spanState = SpannableString(status)
                            spanState.setSpan(
                                ForegroundColorSpan(
                                    this@OrderAdapter.context.resources.getColor(
                                        R.color.flight_price_color
                                    )
                                ), 0, spanState.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            tv_item_order_list_state.text = spanState
                        } else {
                            // Any other status, including null, is set as plain text.
                            tv_item_order_list_state.text = order.status
                        }
                    }
                }
            }

            // 使用 when 处理包ID映射
            val imageRes = when (item.packageId) {
                // A recognised packageId overrides the type icon set above; otherwise the type
                // icon stays.
                Order.PACKAGE_CTRIP,
                Order.PACKAGE_CTRIP_ALT -> R.drawable.icon_order_ctrip

                Order.PACKAGE_XINGLUTONG -> R.drawable.icon_order_xinglutong
                Order.PACKAGE_SGGL -> R.drawable.icon_order_sggl
                Order.PACKAGE_NIDING -> R.drawable.icon_order_niding
                Order.PACKAGE_SZZC -> R.drawable.icon_order_szzc
                Order.PACKAGE_YGCX -> R.drawable.icon_order_ygcx
                Order.PACKAGE_ANTU -> R.drawable.icon_order_antu
                Order.PACKAGE_ZIRU -> R.drawable.icon_order_ziru
                Order.PACKAGE_HZ -> R.drawable.icon_order_hz
                Order.PACKAGE_AIR_CHINA -> R.drawable.air_china
                Order.PACKAGE_AIRHN -> R.drawable.airhn
                Order.PACKAGE_TC -> R.drawable.icon_order_tc
                else -> null
            }

            // A null result leaves the type icon in place.
            imageRes?.let { iv_item_order_list.setImageResource(it) }

            // 设置通用字段
            tv_item_order_list_name.text = item.userName

            // 动态设置出发时间
            val departTime = when (item) {
                is PlaneOrder -> item.depatureTime
                is TrainOrder -> item.depatureTime
                else -> item.orderTime
            }
            // Plane and train rows use their departure time, while hotel and car rows use
            // orderTime. All of them get the same label prefix and are formatted as yyyy-MM-dd
            // HH:mm.
            tv_item_order_list_date.text = "出发时间：" + DateUtils.getCustomDate(
                DateUtils.getLongTime(departTime),
                "yyyy-MM-dd HH:mm"
            )

            // The total is prefixed with a currency symbol by AccountUtils.
            tv_item_order_list_money.text = "合计：" + AccountUtils.getSymbolMoney(item.total)
            // Draws the divider with a software layer instead of a hardware layer.
            view_item_order_list_divider2.setLayerType(View.LAYER_TYPE_SOFTWARE, null)

            // Shown exactly when accountsId is empty and source is 1; in every other case it is
            // hidden.
            iv_item_order_list_account.visibility =
                if (CommonUtils.isTextEmpty(item.accountsId) && item.source == 1) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
        }
    }

    // Throws NullPointerException while the list is null, and IndexOutOfBoundsException for a bad
    // index.
    fun getItem(i: Int): T {
        return list!![i]
    }

    // Clears in place, so a list handed to setData is emptied for its caller too. This still
    // notifies when the list is null.
    fun clear() {
        if (list != null) {
            list!!.clear()
        }
        notifyDataSetChanged()
    }

    // Finds the first element equal to t and notifies only that position, so the rows around it
    // can animate.
    fun remove(t: T) {
        if (list != null) {
            val index = list!!.indexOf(t)
            list!!.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    // Merges through a LinkedHashSet: existing items keep their order, new items are appended, and
    // items equal to existing ones are dropped. For example, [A, B] plus [B, C] gives [A, B, C]. A
    // null argument still leaves a non-null empty list but sends no notification.
    fun addAll(list: ArrayList<T>?) {
        if (this.list == null) {
            this.list = ArrayList<T>()
        }
        if (list == null) {
            return
        }
        val set = LinkedHashSet<T>(this.list!!)
        set.addAll(list)
        this.list = ArrayList<T>(set)
        // The rebuilt list is a new instance and longer, so the whole data set is reported as
        // changed.
        notifyDataSetChanged()
    }

    // Keeps the caller's list without copying it, so later edits made by clear or remove show up
    // in that list.
    fun setData(list: ArrayList<T>) {
        this.list = list
        notifyDataSetChanged()
    }

    // Reports zero while no list has been set.
    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    // The listener reads adapterPosition at click time rather than using i, so it stays correct
    // after items move or are removed. A new click listener is attached on every bind.
    override fun onBindViewHolder(holder: OrderViewHolder, i: Int) {
        holder.itemView.setOnClickListener {
            onItemClickListener?.onClick(holder.adapterPosition)
        }
        fillItemView(holder, i, getItem(i))
    }

    // Every order type uses the same layout, so viewType is not consulted.
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): OrderViewHolder {
        return OrderViewHolder(LayoutInflater.from(context).inflate(R.layout.item_order_list2, parent, false))
    }

    // Row views are reached through Kotlin synthetic properties on itemView, so the holder keeps
    // no fields of its own.
    class OrderViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)
}
