// Stand-in for the kotlin-android-extensions synthetic views of layout item_order_list2 (the plug-in does not run here): each id the code uses, found with findViewById.
package kotlinx.android.synthetic.main.item_order_list2.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obdevo.nortavel.R

val View.iv_item_order_list: ImageView get() = findViewById(R.id.iv_item_order_list)
val View.iv_item_order_list_account: ImageView get() = findViewById(R.id.iv_item_order_list_account)
val View.tv_item_order_list_name: TextView get() = findViewById(R.id.tv_item_order_list_name)
val View.tv_item_order_list_state: TextView get() = findViewById(R.id.tv_item_order_list_state)
val View.tv_item_order_list_from_tocity: TextView get() = findViewById(R.id.tv_item_order_list_from_tocity)
val View.tv_item_order_list_airline: TextView get() = findViewById(R.id.tv_item_order_list_airline)
val View.tv_item_order_list_date: TextView get() = findViewById(R.id.tv_item_order_list_date)
val View.tv_item_order_list_money: TextView get() = findViewById(R.id.tv_item_order_list_money)
val View.view_item_order_list_divider2: View get() = findViewById(R.id.view_item_order_list_divider2)
