// Stand-in for the kotlin-android-extensions synthetic views of layout layout_invoice_result (the plug-in does not run here): each id the code uses, found with findViewById.
package kotlinx.android.synthetic.main.layout_invoice_result

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.obdevo.nortavel.R

/**
 * Each access here calls view!!, so it throws while the fragment has no view, and it runs
 * findViewById every time. The kotlin-android-extensions plug-in instead gives null when getView()
 * is null and caches found views per fragment.
 */
val Fragment.layout_invoice_result_success: View get() = view!!.findViewById(R.id.layout_invoice_result_success)
val Fragment.layout_sub_invoice_result_success: View get() = view!!.findViewById(R.id.layout_sub_invoice_result_success)
val Fragment.layout_invoice_result_empty: View get() = view!!.findViewById(R.id.layout_invoice_result_empty)
val Fragment.rv_invoice_result: RecyclerView get() = view!!.findViewById(R.id.rv_invoice_result)
val Fragment.tv_invoice_result_code: TextView get() = view!!.findViewById(R.id.tv_invoice_result_code)
val Fragment.tv_invoice_result_num: TextView get() = view!!.findViewById(R.id.tv_invoice_result_num)
val Fragment.tv_invoice_result_date: TextView get() = view!!.findViewById(R.id.tv_invoice_result_date)
val Fragment.tv_invoice_result_money: TextView get() = view!!.findViewById(R.id.tv_invoice_result_money)
val Fragment.line_invoice_result_seller: View get() = view!!.findViewById(R.id.line_invoice_result_seller)
val Fragment.tv_invoice_result_seller_title: TextView get() = view!!.findViewById(R.id.tv_invoice_result_seller_title)
val Fragment.layout_invoice_result_seller_name: View get() = view!!.findViewById(R.id.layout_invoice_result_seller_name)
val Fragment.tv_invoice_result_seller_name: TextView get() = view!!.findViewById(R.id.tv_invoice_result_seller_name)
val Fragment.layout_invoice_result_seller_tax_code: View get() = view!!.findViewById(R.id.layout_invoice_result_seller_tax_code)
val Fragment.tv_invoice_result_seller_tax_code: TextView get() = view!!.findViewById(R.id.tv_invoice_result_seller_tax_code)
val Fragment.layout_invoice_result_seller_addr: View get() = view!!.findViewById(R.id.layout_invoice_result_seller_addr)
val Fragment.tv_invoice_result_seller_addr: TextView get() = view!!.findViewById(R.id.tv_invoice_result_seller_addr)
val Fragment.layout_invoice_result_seller_bank: View get() = view!!.findViewById(R.id.layout_invoice_result_seller_bank)
val Fragment.tv_invoice_result_seller_bank: TextView get() = view!!.findViewById(R.id.tv_invoice_result_seller_bank)
val Fragment.line_invoice_result_buyer: View get() = view!!.findViewById(R.id.line_invoice_result_buyer)
val Fragment.tv_invoice_result_buyer_title: TextView get() = view!!.findViewById(R.id.tv_invoice_result_buyer_title)
val Fragment.layout_invoice_result_buyer_name: View get() = view!!.findViewById(R.id.layout_invoice_result_buyer_name)
val Fragment.tv_invoice_result_buyer_name: TextView get() = view!!.findViewById(R.id.tv_invoice_result_buyer_name)
val Fragment.layout_invoice_result_buyer_tax_code: View get() = view!!.findViewById(R.id.layout_invoice_result_buyer_tax_code)
val Fragment.tv_invoice_result_buyer_tax_code: TextView get() = view!!.findViewById(R.id.tv_invoice_result_buyer_tax_code)
val Fragment.layout_invoice_result_buyer_addr: View get() = view!!.findViewById(R.id.layout_invoice_result_buyer_addr)
val Fragment.tv_invoice_result_buyer_addr: TextView get() = view!!.findViewById(R.id.tv_invoice_result_buyer_addr)
val Fragment.layout_invoice_result_buyer_bank: View get() = view!!.findViewById(R.id.layout_invoice_result_buyer_bank)
val Fragment.tv_invoice_result_buyer_bank: TextView get() = view!!.findViewById(R.id.tv_invoice_result_buyer_bank)
