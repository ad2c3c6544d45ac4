/*
 * Shows the details of an automatically recognised invoice, which arrives as a Parcelable in the
 * fragment arguments. initView inflates the layout and unpacks the invoice, and onViewCreated then
 * fills the fields. Each seller or buyer row goes through bindRow, which hides rows with no value.
 * A section's title and divider are hidden when none of its rows is visible. The optional line
 * items go into a RecyclerView.
 */
package com.obdevo.nortavel.account.edit

import android.os.Bundle
import android.support.v4.view.ViewCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obdevo.nortavel.R
import com.obdevo.nortavel.base.BaseFragment
import com.obdevo.nortavel.toolkit.invoice.InvoiceDetailAdapter
import com.obdevo.nortavel.toolkit.invoice.entity.InvoiceEntity
import com.obdevo.nortavel.utils.CommonUtils
import com.obdevo.nortavel.view.layoutmanager.FullyLinearLayoutManager
import kotlinx.android.synthetic.main.layout_invoice_result.*

/**
 * 自动识别成功后的结果
 */
class InvoiceResultFragment : BaseFragment() {
    /**
     * 发票
     */
    lateinit var invoice: InvoiceEntity


    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) {
        // 加载指定布局
        rootView = inflater.inflate(R.layout.layout_invoice_result, container, false)

        // 解析发票对象
        invoice = arguments!!.getParcelable("delivery_entity")

    }

    /**
     * 根据发票识别结果动态控制字段展示与填充
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //切换视图
        layout_invoice_result_success.visibility = View.VISIBLE
        // Nested scrolling is turned off for both result containers and for the item list.
        ViewCompat.setNestedScrollingEnabled(layout_invoice_result_success, false)
        ViewCompat.setNestedScrollingEnabled(layout_sub_invoice_result_success, false)
        ViewCompat.setNestedScrollingEnabled(rv_invoice_result, false)
        layout_invoice_result_empty.visibility = View.GONE

        //基本信息设置
        tv_invoice_result_code.text = invoice.invoiceDataCode
        tv_invoice_result_num.text = invoice.invoiceNumber
        CommonUtils.isTextEmpty(invoice.invoiceTypeName)
        // When billingTime is empty the date view keeps whatever text the layout gives it.
        if (!CommonUtils.isTextEmpty(invoice.billingTime))
            tv_invoice_result_date.text = invoice.billingTime
        tv_invoice_result_money.text = invoice.totalTaxSum.toString()

        //销售方信息
        bindRow(layout_invoice_result_seller_name,
                tv_invoice_result_seller_name,
                invoice.salesName)
        bindRow(layout_invoice_result_seller_tax_code,
                tv_invoice_result_seller_tax_code,
                invoice.salesTaxpayerNum)
        bindRow(layout_invoice_result_seller_addr,
                tv_invoice_result_seller_addr,
                invoice.salesTaxpayerAddress)
        bindRow(layout_invoice_result_seller_bank,
                tv_invoice_result_seller_bank,
                invoice.salesTaxpayerBankAccount)
        // bindRow sets each row to either VISIBLE or GONE, so the header and divider hide only
        // when all four values are blank. For example, a blank seller name alone still leaves the
        // title shown.
        if (layout_invoice_result_seller_name.visibility != View.VISIBLE
                && layout_invoice_result_seller_tax_code.visibility != View.VISIBLE
                && layout_invoice_result_seller_addr.visibility != View.VISIBLE
                && layout_invoice_result_seller_bank.visibility != View.VISIBLE) {
            line_invoice_result_seller.visibility = View.GONE
            tv_invoice_result_seller_title.visibility = View.GONE
        } else {
            line_invoice_result_seller.visibility = View.VISIBLE
            tv_invoice_result_seller_title.visibility = View.VISIBLE
        }

        //购买方信息
        bindRow(layout_invoice_result_buyer_name,
                tv_invoice_result_buyer_name,
                invoice.purchaserName)
        bindRow(layout_invoice_result_buyer_tax_code,
                tv_invoice_result_buyer_tax_code,
                invoice.taxpayerNumber)
        bindRow(layout_invoice_result_buyer_addr,
                tv_invoice_result_buyer_addr,
                invoice.taxpayerAddressOrId)
        bindRow(layout_invoice_result_buyer_bank,
                tv_invoice_result_buyer_bank,
                invoice.taxpayerBankAccount)
        if (layout_invoice_result_buyer_name.visibility != View.VISIBLE
                && layout_invoice_result_buyer_tax_code.visibility != View.VISIBLE
                && layout_invoice_result_buyer_addr.visibility != View.VISIBLE
                && layout_invoice_result_buyer_bank.visibility != View.VISIBLE) {
            line_invoice_result_buyer.visibility = View.GONE
            tv_invoice_result_buyer_title.visibility = View.GONE
        } else {
            line_invoice_result_buyer.visibility = View.VISIBLE
            tv_invoice_result_buyer_title.visibility = View.VISIBLE
        }

        //明细信息
        if (invoice.invoiceDetailDataList != null) {
            rv_invoice_result.visibility = View.VISIBLE

            rv_invoice_result.layoutManager = FullyLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            // The `!!` depends on the null check just above.
            val adapter = InvoiceDetailAdapter(activity, invoice.invoiceDetailDataList!!)
            rv_invoice_result.adapter = adapter

            // The cast throws if the parent does not supply margin layout params.
            val params = rv_invoice_result.layoutParams as
                    ViewGroup.MarginLayoutParams
            params.bottomMargin = 0
            // Assigning the params back after changing the margin makes the change apply.
            rv_invoice_result.layoutParams = params
        }
    }

    // Shows the row and sets the text only when CommonUtils.isNotBlank accepts the value.
    // Otherwise the whole row, label included, is GONE, and the text view keeps its previous text.
    private fun bindRow(view: android.view.View, textView: android.widget.TextView, value: String?) {
        if (CommonUtils.isNotBlank(value)) {
            view.visibility = View.VISIBLE
            textView.text = value
        } else {
            view.visibility = View.GONE
        }
    }

}
