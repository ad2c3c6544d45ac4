/*
 * Picks the concrete Order class from the orderType field and hands the same JSON to Gson for that
 * class. A JSON null gives a null Order.
 */
package com.obdevo.nortavel.utils

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.obdevo.nortavel.order.model.CarOrder
import com.obdevo.nortavel.order.model.HotelOrder
import com.obdevo.nortavel.order.model.Order
import com.obdevo.nortavel.order.model.PlaneOrder
import com.obdevo.nortavel.order.model.TrainOrder
import java.lang.reflect.Type

/**
 * Reads an Order as the subclass its orderType names: 1 train, 2 plane, 3 hotel, 4 car; any other
 * type stays a plain Order.
 */
class OrderDeserialize : JsonDeserializer<Order> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Order? {
        if (json.isJsonNull) {
            return null
        }
        // asJsonObject throws when the element is not an object, such as an array or a bare
        // number.
        val orderType = json.asJsonObject.get("orderType")
        // A missing or JSON-null orderType counts as 0.
        val type = if (orderType == null || orderType.isJsonNull) 0 else orderType.asInt
        // Subclasses go through context, so the adapters registered on the calling Gson still
        // apply; the fallback uses a new Gson, which cannot come back into this deserializer for
        // Order.
        return when (type) {
            Order.TYPE_TRAIN -> context.deserialize(json, TrainOrder::class.java)
            Order.TYPE_PLANE -> context.deserialize(json, PlaneOrder::class.java)
            Order.TYPE_HOTEL -> context.deserialize(json, HotelOrder::class.java)
            Order.TYPE_TAXI -> context.deserialize(json, CarOrder::class.java)
            else -> Gson().fromJson(json, Order::class.java)
        }
    }
}
