/*
 * Shows a list of orders as RecyclerView rows built from the item_order_list layout, one layout
 * for every order type. onCreateViewHolder hands off to createOrderViewHolder, and
 * onBindViewHolder hands off to bindOrderItem, which sets a click handler and then calls
 * fillOrderView. fillOrderView chooses which views to show from orderType, lets packageId replace
 * the type icon, and then fills the fields every order shares. The item list may be null, in which
 * case the list shows no rows; removeItem changes that same list and tells the RecyclerView about
 * the removal.
 */
package com.obdevo.nortavel.order.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.obdevo.nortavel.R
import com.obdevo.nortavel.base.BaseRecyclerAdapter
import com.obdevo.nortavel.order.model.CarOrder
import com.obdevo.nortavel.order.model.HotelOrder
import com.obdevo.nortavel.order.model.Order
import com.obdevo.nortavel.order.model.PlaneOrder
import com.obdevo.nortavel.order.model.TrainOrder
import com.obdevo.nortavel.utils.AccountUtils
import com.obdevo.nortavel.utils.CommonUtils
import com.obdevo.nortavel.utils.DateUtils

import java.util.ArrayList

/**
 * The items list is kept as given and never copied, so removeItem also changes the caller's list.
 */
class OrderListAdapter<T : Order>(private val context: Context, private var items: ArrayList<T>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Stays null until setOnItemClickListener is called; until then, taps on a row do nothing.
     */
    private var clickListener: BaseRecyclerAdapter.OnItemClickListener? = null

    /**
     * Every branch sets the visibility of every view it switches, because holders are reused: a
     * row last bound as a hotel would otherwise keep its hidden start and end views when it is
     * reused for a flight.
     */
    private fun fillOrderView(holder: OrderViewHolder, position: Int, order: T) {
        // The cast in each branch follows the number: 2 is PlaneOrder, 3 is HotelOrder, 4 is
        // CarOrder, and any other value is treated as TrainOrder.
        when (order.orderType) {

            // Route layout: the start, end and dash views are shown, and the city views are
            // hidden.
            2 -> {

                holder.itemView.findViewById<TextView>(R.id.tv_item_order_list_start).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_item_order_list_end).visibility = View.VISIBLE
                holder.itemView.findViewById<View>(R.id.dash_item_order_list).visibility = View.VISIBLE

                //城市名称，浥尘住宿信息
                holder.itemView.findViewById<TextView>(R.id.tv_item_order_list_city).visibility = View.GONE
                holder.itemView.findViewById<TextView>(R.id.tv_item_order_list_arrive).visibility = View.GONE
                holder.itemView.findViewById<TextView>(R.id.tv_item_order_list_city_name).visibility = View.GONE

                //出发地目的地
                holder.itemView.findViewById<TextView>(R.id.tv_item_order_list_start).text = (order as PlaneOrder).fromPlace
                // After the cast on the line above, order is smart-cast to PlaneOrder, so toPlace
                // is read from PlaneOrder without a second cast.
                holder.itemView.findViewById<TextView>(R.id.tv_item_order_list_end).text = order.toPlace

                //订单类型
                holder.itemView.findViewById<ImageView>(R.id.iv_item_order_list).setImageResource(R.drawable.icon_order_plane)

            }

            // Hotel layout: only city_name is shown, and it holds the hotel name instead of a
            // city.
            3 -> {

                holder.itemView.findViewById<TextView>(R.id.tv_item_order_list_start).visibility = View.GONE
                holder.itemView.findViewById<TextView>(R.id.tv_item_order_list_end).visibility = View.GONE
                holder.itemView.findViewById<View>(R.id.dash_item_order_list).visibility = View.GONE

                holder.itemView.findViewById<TextView>(R.id.tv_item_order_list_city).visibility = View.GONE
                holder.itemView.findViewById<TextView>(R.id.tv_item_order_list_arrive).visibility = View.GONE

                //酒店名字
                holder.itemView.findViewById<TextView>(R.id.tv_item_order_list_city_name).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_item_order_list_city_name).text = (order as HotelOrder).hotelName

                //订单类型
                holder.itemView.findViewById<ImageView>(R.id.iv_item_order_list).setImageResource(R.drawable.icon_order_hotel)

            }

            // Car layout: city and arrive are shown. Only city gets text (the destination); arrive
            // keeps whatever text the layout gives it.
            4 -> {

                holder.itemView.findViewById<TextView>(R.id.tv_item_order_list_start).visibility = View.GONE
                holder.itemView.findViewById<TextView>(R.id.tv_item_order_list_end).visibility = View.GONE
                holder.itemView.findViewById<View>(R.id.dash_item_order_list).visibility = View.GONE

                //城市名称，浥尘住宿信息
                holder.itemView.findViewById<TextView>(R.id.tv_item_order_list_city).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_item_order_list_arrive).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_item_order_list_city_name).visibility = View.GONE

                //目的地
                holder.itemView.findViewById<TextView>(R.id.tv_item_order_list_city).text = (order as CarOrder).toPlace

                //订单类型
                holder.itemView.findViewById<ImageView>(R.id.iv_item_order_list).setImageResource(R.drawable.icon_order_car)

            }

            else -> {

                // Same views as the plane branch, but the order is cast to TrainOrder and gets the
                // train icon.
                holder.itemView.findViewById<TextView>(R.id.tv_item_order_list_start).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_item_order_list_end).visibility = View.VISIBLE
                holder.itemView.findViewById<View>(R.id.dash_item_order_list).visibility = View.VISIBLE

                //城市名称，浥尘住宿信息
                holder.itemView.findViewById<TextView>(R.id.tv_item_order_list_city).visibility = View.GONE
                holder.itemView.findViewById<TextView>(R.id.tv_item_order_list_arrive).visibility = View.GONE
                holder.itemView.findViewById<TextView>(R.id.tv_item_order_list_city_name).visibility = View.GONE

                //出发地目的地
                holder.itemView.findViewById<TextView>(R.id.tv_item_order_list_start).text = (order as TrainOrder).fromPlace
                // Smart cast to TrainOrder from the cast on the line above.
                holder.itemView.findViewById<TextView>(R.id.tv_item_order_list_end).text = order.toPlace

                //订单类型
                holder.itemView.findViewById<ImageView>(R.id.iv_item_order_list).setImageResource(R.drawable.icon_order_train)

            }
        }

        // This runs after the type icon has been set, so a matching package replaces it. For
        // example, a type 3 order whose packageId equals PACKAGE_TC ends up with icon_order_tc
        // instead of icon_order_hotel. There is no else branch, so an unmatched packageId leaves
        // the type icon in place.
        val packageId = order.packageId
        when {
            // Both package constants map to the same icon.
            packageId == Order.PACKAGE_CTRIP ||
                    packageId == Order.PACKAGE_CTRIP_ALT ->
                holder.itemView.findViewById<ImageView>(R.id.iv_item_order_list).setImageResource(R.drawable.icon_order_ctrip)

            packageId == Order.PACKAGE_XINGLUTONG ->
                holder.itemView.findViewById<ImageView>(R.id.iv_item_order_list).setImageResource(R.drawable.icon_order_xinglutong)

            packageId == Order.PACKAGE_SGGL ->
                holder.itemView.findViewById<ImageView>(R.id.iv_item_order_list).setImageResource(R.drawable.icon_order_sggl)

            packageId == Order.PACKAGE_NIDING ->
                holder.itemView.findViewById<ImageView>(R.id.iv_item_order_list).setImageResource(R.drawable.icon_order_niding)

            packageId == Order.PACKAGE_SZZC ->
                holder.itemView.findViewById<ImageView>(R.id.iv_item_order_list).setImageResource(R.drawable.icon_order_szzc)

            packageId == Order.PACKAGE_YGCX ->
                holder.itemView.findViewById<ImageView>(R.id.iv_item_order_list).setImageResource(R.drawable.icon_order_ygcx)

            packageId == Order.PACKAGE_TC ->
                holder.itemView.findViewById<ImageView>(R.id.iv_item_order_list).setImageResource(R.drawable.icon_order_tc)

            packageId == Order.PACKAGE_HZ ->
                holder.itemView.findViewById<ImageView>(R.id.iv_item_order_list).setImageResource(R.drawable.icon_order_hz)

            packageId == Order.PACKAGE_ZIRU ->
                holder.itemView.findViewById<ImageView>(R.id.iv_item_order_list).setImageResource(R.drawable.icon_order_ziru)

        }

        // Name, date, amount and account mark are set for every order type after the type-specific
        // part.
        holder.itemView.findViewById<TextView>(R.id.tv_item_order_list_name).text = order.userName
        // orderTime is first turned into a long, then formatted with the pattern "yy-MM-dd HH:mm".
        holder.itemView.findViewById<TextView>(R.id.tv_item_order_list_date)
                .text = DateUtils.getCustomDate(DateUtils.getLongTime(order.orderTime), "yy-MM-dd HH:mm")
        // The total is formatted, with its symbol, by AccountUtils.getSymbolMoney.
        holder.itemView.findViewById<TextView>(R.id.tv_item_order_list_money).text = AccountUtils.getSymbolMoney(order.total)

        //没有账目ID且来源为1的订单显示标记
        holder.itemView.findViewById<ImageView>(R.id.iv_item_order_list_account).visibility =
                if (CommonUtils.isTextEmpty(order.accountsId) && order.source == 1) View.VISIBLE
                else View.GONE
    }

    /**
     * attachToRoot is false because the RecyclerView attaches the row itself; passing parent still
     * lets the row's layout params be read. viewType is ignored because all rows use one layout.
     */
    fun createOrderViewHolder(parent: ViewGroup, viewType: Int): OrderViewHolder {
        return OrderViewHolder(LayoutInflater.from(context).inflate(R.layout.item_order_list, parent, false))
    }

    /**
     * Uses !! on items, so it must only be called while items is non-null. This holds for binding,
     * because getItemCount reports zero rows when items is null.
     */
    fun getItem(i: Int): T {
        return items!![i]
    }

    fun setOnItemClickListener(onItemClickListener: BaseRecyclerAdapter.OnItemClickListener) {
        clickListener = onItemClickListener
    }

    /**
     * The click handler reads adapterPosition when the tap happens, not the position at bind time.
     * That way the reported index follows the row after earlier rows are removed.
     */
    fun bindOrderItem(holder: OrderViewHolder, position: Int) {
        holder.itemView.setOnClickListener {
            clickListener?.onClick(holder.adapterPosition)
        }
        fillOrderView(holder, position, getItem(position))
    }

    /**
     * Finds the first element equal to t, removes it, and reports that index so the RecyclerView
     * can animate only that row. Does nothing when items is null.
     */
    fun removeItem(t: T) {
        if (items != null) {
            val index = items!!.indexOf(t)
            items!!.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    /**
     * A null list counts as zero rows.
     */
    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    /**
     * The cast holds because onCreateViewHolder only creates OrderViewHolder instances.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindOrderItem(holder as OrderViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createOrderViewHolder(parent, viewType)
    }

    /**
     * Keeps no references to its child views, so fillOrderView looks each one up with findViewById
     * on every bind.
     */
    class OrderViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
