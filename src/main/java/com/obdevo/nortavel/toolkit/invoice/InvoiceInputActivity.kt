/*
 * Collects invoice fields for a verification query, shows only the fields that the matched invoice
 * template asks for, and sends the visible ones to the server. onCreate builds two text watchers
 * and wires the parallel field arrays in initViews. It then calls loadTemplates, which fills
 * templates from the server or the preferences cache before restoreFromIntent may prefill the form
 * and submit it. Typing an invoice code, or parsing scanned or passed-in comma-separated text,
 * picks selectedTemplate through findTemplateByCode; updateFieldVisibility then shows or hides
 * fields, and updateSubmitState enables the submit button once every required field is filled. A
 * successful query opens InvoiceResultActivity with the code, the number and the response, and
 * closes this screen.
 */
package com.obdevo.nortavel.toolkit.invoice

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v7.widget.ListPopupWindow
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.Toast

import com.google.gson.JsonObject
import com.obdevo.nortavel.R
import com.obdevo.nortavel.base.BaseActivity
import com.obdevo.nortavel.net.NetUtils
import com.obdevo.nortavel.net.subscriber.CommonSubscriber
import com.obdevo.nortavel.toolkit.invoice.entity.InvoiceOption
import com.obdevo.nortavel.toolkit.invoice.entity.InvoiceType
import com.obdevo.nortavel.utils.CommonUtils
import com.obdevo.nortavel.utils.Constant
import com.obdevo.nortavel.utils.DateUtils
import com.obdevo.nortavel.utils.PreferenceUtils
import com.obdevo.nortavel.utils.RepeatedlyClickUtils
import com.obdevo.nortavel.zxing.activity.CaptureActivity

import kotlinx.android.synthetic.main.activity_invoice_input.*

import java.util.Calendar
import java.util.TimeZone

/**
 * selectedTemplate decides both which inputs show and whether submitting is allowed, and no code
 * can match a template until templates has been loaded.
 */
class InvoiceInputActivity : BaseActivity() {
    /**
     * Stays null until loadTemplates assigns the server list or the cached one; until then
     * findTemplateByCode matches nothing.
     */
    private var templates: ArrayList<InvoiceType>? = null
    /**
     * Set to null by codeWatcher on every code edit and looked up again only once the typed code
     * has at least ten characters.
     */
    private var selectedTemplate: InvoiceType? = null
    /**
     * JSON property names sent in the request and matched against the template's params, kept in
     * the same order as inputLayouts and editTexts.
     */
    private lateinit var fieldKeys: Array<String>
    private lateinit var inputLayouts: Array<TextInputLayout>
    private lateinit var editTexts: Array<EditText>
    /**
     * Rebuilt on every touch-up on the date field, starting from the date already entered.
     */
    private lateinit var datePicker: DatePickerDialog
    /**
     * Built only when the template lists the type field and gives a non-empty option list, and
     * rebuilt on each updateFieldVisibility call.
     */
    private lateinit var typePopup: ListPopupWindow
    /**
     * Option whose key is sent for the type field; it is reset to null on each visibility update
     * and preset to the first option when options exist.
     */
    private var selectedOption: InvoiceOption? = null
    private lateinit var typeAdapter: InvoiceItemAdapter
    /**
     * Attached to every field, so any edit rechecks the submit state.
     */
    private lateinit var fieldWatcher: TextWatcher
    /**
     * Attached only to the code field; it matches the template again and lays out the fields
     * again.
     */
    private lateinit var codeWatcher: TextWatcher

    private fun initViews() {
        // The three arrays must keep the same length and order, because submitQuery and
        // updateSubmitState use one index into all of them, and INDEX_TYPE and INDEX_DATE point at
        // positions 2 and 4.
        fieldKeys = arrayOf(
                FIELD_CODE, FIELD_NUM, FIELD_TYPE, FIELD_MONEY, FIELD_DATE,
                FIELD_SELLER_CODE, FIELD_PASSWORD, FIELD_BUYER_CODE, FIELD_BUYER_NAME, FIELD_TAX,
                FIELD_PHONE, FIELD_CASHIER_NUM, FIELD_INTERNET_NUM, FIELD_CHECK_CODE, FIELD_IDENTIFY_CODE,
                FIELD_MESSAGE_CODE, FIELD_TAX_CODE, FIELD_SEARCH_NUM, FIELD_SEARCH_PASSWORD, FIELD_PIN,
                FIELD_ISSUE_MONEY)
        inputLayouts = arrayOf<TextInputLayout>(til_invoice_code, til_invoice_num, til_invoice_type, til_invoice_money, til_invoice_date,
                til_invoice_seller_code, til_invoice_password, til_invoice_buyer_code, til_invoice_name, til_invoice_tax,
                til_invoice_phone, til_invoice_cashier_num, til_invoice_internet_num, til_invoice_check_code, til_invoice_identify_code,
                til_invoice_message_code, til_invoice_tax_code, til_invoice_search_num, til_invoice_search_code, til_invoice_pin,
                til_invoice_issued_money)
        editTexts = arrayOf<EditText>(et_invoice_code, et_invoice_num, et_invoice_type, et_invoice_money, et_invoice_date,
                et_invoice_seller_code, et_invoice_password, et_invoice_buyer_code, et_invoice_name, et_invoice_tax,
                et_invoice_phone, et_invoice_cashier_num, et_invoice_internet_num, et_invoice_check_code, et_invoice_identify_code,
                et_invoice_message_code, et_invoice_tax_code, et_invoice_search_num, et_invoice_search_code, et_invoice_pin,
                et_invoice_issued_money)

        // Added before the loop so that on the code field codeWatcher runs before fieldWatcher,
        // and updateSubmitState already sees the newly matched template.
        et_invoice_code.addTextChangedListener(codeWatcher)
        for (editText in editTexts) {
            editText.addTextChangedListener(fieldWatcher)
        }
        // Returning true consumes every touch, so the EditText's own touch handling, such as
        // placing the cursor, does not run; only a touch-up opens the picker.
        et_invoice_date.setOnTouchListener { view, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_UP) {
                // Changes the process-wide default time zone, which affects every later formatting
                // that relies on the default, not only this picker.
                TimeZone.setDefault(TimeZone.getTimeZone("GMT+08"))
                val calendar = Calendar.getInstance()
                calendar.timeZone = TimeZone.getTimeZone("GMT+08")
                if (!TextUtils.isEmpty(et_invoice_date.text)) {
                    // Starts the picker on the date already in the field, as parsed by
                    // DateUtils.getAccountTime; an empty field starts on the current day.
                    calendar.timeInMillis = DateUtils.getAccountTime(et_invoice_date.text.toString())
                }
                datePicker = DatePickerDialog(this, R.style.DatePickerTheme,
                        DatePickerDialog.OnDateSetListener { datePicker, year, month, dayOfMonth ->
                            calendar.set(year, month, dayOfMonth)
                            // Writing the chosen day back fires fieldWatcher, so updateSubmitState
                            // runs again.
                            et_invoice_date.setText(DateUtils.getAccountDate(calendar.timeInMillis))
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
                if (!datePicker.isShowing) {
                    datePicker.show()
                } else {
                    datePicker.dismiss()
                }
            }
            true
        }
        btn_invoice_submit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The same gate guards the scan menu item.
                if (RepeatedlyClickUtils.isNotFastClick()) {
                    submitQuery()
                }
            }
        })
    }

    /**
     * Builds the request from each field whose layout is visible, keyed by fieldKeys at the same
     * index, and sends it with queryInvoice.
     */
    private fun submitQuery() {
        val jsonObject = JsonObject()
        jsonObject.addProperty("serviceName", "fpyz.api")
        jsonObject.addProperty("methodName", "queryFp")
        val requestJsonObject = JsonObject()
        requestJsonObject.addProperty("NEW", "1")
        requestJsonObject.addProperty("USERNAME", "user@service.example")
        requestJsonObject.addProperty("PASSWORD", "YOUR_PASSWORD")
        // Hidden fields are left out of the request entirely rather than sent as empty strings.
        for (i in inputLayouts.indices.filter { inputLayouts[it].visibility == View.VISIBLE }) {
            when (i) {
                INDEX_TYPE -> {
                    val item = selectedOption
                    // Sends the selected option's key, not the text shown in the field; with no
                    // option selected, the property is added as a JSON null.
                    requestJsonObject.addProperty(fieldKeys[i], item?.key)
                }
                INDEX_DATE -> {
                    // The displayed date is converted back to yyyyMMdd through DateUtils before
                    // sending.
                    requestJsonObject.addProperty(fieldKeys[i], DateUtils.getCustomDate(DateUtils.getNidingFormat(editTexts[i].text.toString()), "yyyyMMdd"))
                }
                else -> {
                    requestJsonObject.addProperty(fieldKeys[i], editTexts[i].text.toString())
                }
            }
        }
        jsonObject.add("requestJson", requestJsonObject)
        subscriptions.add(NetUtils.getInstance(this).queryInvoice(requestJsonObject,
                object : CommonSubscriber(this, actionHandler) {
                    override fun onSuccess(responseJson: JsonObject) {
                        val intent = Intent(this@InvoiceInputActivity, InvoiceResultActivity::class.java)
                        // Indices 0 and 1 are the invoice code and number fields.
                        intent.putExtra("delivery_entity", editTexts[0].text.toString())
                        intent.putExtra("delivery_entity_sub", editTexts[1].text.toString())
                        intent.putExtra("simple_data", gson.toJson(responseJson))
                        startActivity(intent)
                        // finish closes the input screen, so going back from the result skips it.
                        finish()
                    }
                }
        ))
    }

    /**
     * invoiceUpdate holds the time after which the cached list is stale; before that time the
     * cache is used with no request. Example: a refresh at time T stores T plus 86,400,000 ms, so
     * the next fetch happens a day later.
     */
    private fun loadTemplates() {
        val preferenceUtils = PreferenceUtils.getInstance(this)
        if (preferenceUtils.invoiceUpdate < System.currentTimeMillis()) {
            subscriptions.add(NetUtils.getInstance(this).queryInvoiceList(
                    object : CommonSubscriber(this, actionHandler) {
                        override fun onSuccess(responseJson: JsonObject) {
                            // RtnCode is removed so that the loop below sees only template
                            // entries, each key paired with its text.
                            val jsonElement = responseJson.remove("RtnCode")
                            if (jsonElement.asString == "00") {
                                templates = ArrayList()
                                for ((key, jsonElement) in responseJson.entrySet()) {
                                    val value = jsonElement.asString
                                    // Entries whose value contains "==" are skipped and never
                                    // become templates.
                                    if (value.contains("==")) {
                                        continue
                                    }
                                    templates!!.add(InvoiceType(key, value))
                                }
                                // Only a non-empty list replaces the cache and moves the expiry a
                                // day ahead; a success with no usable entries leaves the old cache
                                // and expiry alone, and templates stays empty for this session.
                                if (!CommonUtils.isListEmpty(templates)) {
                                    PreferenceUtils.getInstance(this@InvoiceInputActivity).invoiceList = templates
                                    PreferenceUtils.getInstance(this@InvoiceInputActivity).invoiceUpdate = System.currentTimeMillis() + 1000L * 60 * 60 * 24
                                }
                            } else {
                                Toast.makeText(this@InvoiceInputActivity, "未获取到最新的发票信息", Toast.LENGTH_SHORT).show()
                                // A non-success code falls back to the cached list without
                                // touching the expiry, so the next launch asks the server again.
                                templates = PreferenceUtils.getInstance(this@InvoiceInputActivity).invoiceList
                            }
                            // Every branch sets templates before calling restoreFromIntent,
                            // because parsing looks templates up in templates.
                            restoreFromIntent()
                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)
                            // A failed request also falls back to the cache and keeps the expiry,
                            // so a later launch retries.
                            templates = PreferenceUtils.getInstance(this@InvoiceInputActivity).invoiceList
                            restoreFromIntent()
                        }
                    }
            ))
        } else {
            templates = PreferenceUtils.getInstance(this).invoiceList
            restoreFromIntent()
        }
    }

    /**
     * Prefills the form from a simple_data extra, which has the same comma-separated form as a
     * scan, then submits at once if the prefilled fields already satisfy the template.
     */
    private fun restoreFromIntent() {
        val simpleData = intent.getStringExtra("simple_data")
        if (!TextUtils.isEmpty(simpleData)) {
            parseInvoiceText(simpleData)
            // performClick goes through the same listener and fast-click gate as a tap.
            if (btn_invoice_submit.isEnabled) {
                btn_invoice_submit.performClick()
            }
        }
    }

    /**
     * Parts 2 to 6 hold the code, number, amount, date and check text; parts 0 and 1 are ignored.
     * Example: "a,b,C,N,A,D,K,," splits into seven parts once trailing empties are dropped, so it
     * passes, while a six-part text changes nothing.
     */
    private fun parseInvoiceText(text: String) {
        val texts = text.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
        if (texts.size < 7) {
            return
        }
        var mCode = texts[2]
        // The template is matched before the fields are filled so that updateFieldVisibility can
        // use it; setting the code text below fires codeWatcher, which matches again and may
        // replace this title.
        selectedTemplate = findTemplateByCode(mCode)
        if (selectedTemplate != null) {
            title = selectedTemplate?.name
        } else {
            setTitle(R.string.label_invoice_input)
        }
        updateFieldVisibility()
        // This setText fires codeWatcher and then fieldWatcher, so selectedTemplate, field
        // visibility and the submit state are all recomputed from this code.
        et_invoice_code.setText(mCode)
        et_invoice_num.setText(texts[3])
        et_invoice_money.setText(texts[4])
        et_invoice_date.setText(DateUtils.getInvoiceDate(texts[5]))
        // Keeps only the last six characters: a 20-character value yields its final 6, and a
        // shorter value is kept whole.
        val mPassword = if (TextUtils.isEmpty(texts[6])) "" else texts[6].takeLast(6)
        et_invoice_check_code.setText(mPassword)
    }

    /**
     * The watchers are created before initViews because initViews attaches them and they are
     * lateinit; loadTemplates runs last because restoreFromIntent needs the arrays and views
     * ready.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invoice_input)
        fieldWatcher = object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                updateSubmitState()
            }
        }
        codeWatcher = object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                selectedTemplate = null
                // A code shorter than ten characters leaves selectedTemplate null and the title
                // unchanged, which hides every field from the type field on and disables
                // submitting.
                if (!TextUtils.isEmpty(editable) && editable.length >= 10) {
                    selectedTemplate = findTemplateByCode(editable.toString())
                    if (selectedTemplate != null) {
                        title = selectedTemplate?.name + "查验"
                    } else {
                        setTitle(R.string.label_invoice_input)
                    }
                }
                updateFieldVisibility()
            }
        }
        // Message for the inherited dialog, set before loadTemplates can start a request.
        dialog.setMessage("正在向票务服务器查询信息")
        initViews()
        loadTemplates()
    }

    /**
     * 根据发票代码匹配发票类型
     */
    private fun findTemplateByCode(code: String): InvoiceType? {
        // The first template that passes maybe(code) wins, and for a ten-character code its
        // matches must also contain the eighth character. Example: code 0440012345 needs matches
        // to contain "3"; codes of any other length skip that extra test. Returns null when
        // templates is null or no template passes.
        return templates?.firstOrNull { it.maybe(code) && if (code.length == 10) it.matches.contains(code.substring(7, 8)) else true }
    }

    private fun updateFieldVisibility() {
        // Starts at INDEX_TYPE, so the code and number fields are never hidden; each later field
        // shows only if the template contains its key, and all of them hide when selectedTemplate
        // is null.
        for (i in INDEX_TYPE until inputLayouts.size) {
            if (selectedTemplate?.contains(fieldKeys[i]) == true) {
                if (inputLayouts[i].visibility == View.GONE) {
                    inputLayouts[i].visibility = View.VISIBLE
                }
                when (i) {
                    INDEX_TYPE -> {
                        // Cleared first, so a template without options leaves nothing selected for
                        // submitQuery.
                        selectedOption = null
                        val parms = selectedTemplate?.getListParm() ?: continue
                        if (CommonUtils.isListEmpty(parms)) {
                            continue
                        }
                        // The adapter and popup are rebuilt on every call, so each code edit that
                        // keeps the type field visible replaces them.
                        typeAdapter = InvoiceItemAdapter(this, parms)
                        typePopup = ListPopupWindow(this)
                        typePopup.anchorView = et_invoice_type
                        // The negative offset moves the popup up by common_layout_size pixels.
                        typePopup.verticalOffset = -resources.getDimensionPixelOffset(R.dimen.common_layout_size)
                        typePopup.setAdapter(typeAdapter)
                        typePopup.setBackgroundDrawable(resources.getDrawable(R.drawable.action_item_background))
                        // Picking an item stores it for submitQuery and shows its value in the
                        // field; the popup is showing during the click, so the toggle dismisses
                        // it.
                        typePopup.setOnItemClickListener { adapterView, view, i, l ->
                            if (typePopup.isShowing) {
                                typePopup.dismiss()
                            } else {
                                typePopup.show()
                            }
                            selectedOption = typeAdapter.getInvoiceItem(i)
                            et_invoice_type.setText(typeAdapter.getInvoiceItem(i)?.value)
                        }
                        // The first option is preselected, because submitQuery reads
                        // selectedOption.
                        typePopup.setSelection(0)
                        selectedOption = typeAdapter.getInvoiceItem(0)
                        // Consuming the touch stops the field's own touch handling, and each touch
                        // toggles the popup instead.
                        et_invoice_type.setOnTouchListener(object : View.OnTouchListener {
                            override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                                if (typePopup.isShowing) {
                                    typePopup.dismiss()
                                } else {
                                    typePopup.show();
                                }
                                return true
                            }
                        })
                    }
                }
            } else if (inputLayouts[i].visibility == View.VISIBLE) {
                // Hidden fields are left out of the request that submitQuery builds.
                inputLayouts[i].visibility = View.GONE
            }
        }
    }

    /**
     * 根据服务器返回的必要字段列表 去更改flag,如果flag不匹配，提交按钮会被设置为不可用
     */
    private fun updateSubmitState() {
        // Stops at the first required field that is empty, so errors on later fields keep their
        // old state until that field is filled. Example: with params FPDM and FPHM and FPHM empty,
        // the button is disabled and only FPHM is marked.
        if (selectedTemplate != null) {
            if (!CommonUtils.isListEmpty(selectedTemplate?.params)) {
                for (fieldValue in selectedTemplate?.params ?: return) {
                    // Template params whose keys have no field in fieldKeys are ignored.
                    val index = fieldKeys.indexOf(fieldValue.key)
                    if (index != -1) {
                        if (TextUtils.isEmpty(editTexts[index].text.toString())) {
                            // A blank " " error turns on the layout's error state with no readable
                            // message, while "" clears it; the type field is always marked, and
                            // other fields only while they have focus.
                            inputLayouts[index].error = if (index == INDEX_TYPE || editTexts[index].isFocused) " " else ""
                            btn_invoice_submit.isEnabled = false
                            return
                        } else {
                            inputLayouts[index].error = ""
                        }

                    }
                }
            }
            // A template with no params, or with all of its params filled, enables submitting.
            btn_invoice_submit.isEnabled = true
            return
        }
        // With no matched template, submitting stays off.
        btn_invoice_submit.isEnabled = false
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.invoice_input, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.invoice_scan -> {
                if (RepeatedlyClickUtils.isNotFastClick()) {
                    // The result comes back through onActivityResult under
                    // Constant.StartResult.SCAN.
                    startActivityForResult(Intent(this, CaptureActivity::class.java), Constant.StartResult.SCAN)
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            // requestCode is not checked, so any OK result is read as a scan; a missing
            // result_type counts as 2, and null data makes the when see null, and both cases end
            // in the failure toast.
            when (data?.getIntExtra("result_type", 2)) {
                1 -> {
                    val result = data!!.getStringExtra("result_string")
                    if (!TextUtils.isEmpty(result)) {
                        // Follows the same path as restoreFromIntent: fill the form from the
                        // scanned text, then submit at once if the fields already satisfy the
                        // template.
                        parseInvoiceText(result)
                        if (btn_invoice_submit.isEnabled) {
                            btn_invoice_submit.performClick()
                        }
                    }
                }
                else -> {
                    Toast.makeText(this, "扫描二维码失败", Toast.LENGTH_SHORT).show()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {

        /**
         * These names serve both as JSON keys in the request and as the keys that a template
         * lists.
         */
        private val FIELD_CODE = "FPDM"
        private val FIELD_NUM = "FPHM"
        private val FIELD_TYPE = "FPLB"
        private val FIELD_MONEY = "FPJE"
        private val FIELD_DATE = "FPRQ"
        private val FIELD_SELLER_CODE = "XFNSRSBH"
        private val FIELD_BUYER_CODE = "GFNSRSBH"
        private val FIELD_BUYER_NAME = "NSRMC"
        private val FIELD_PASSWORD = "FPMM"
        private val FIELD_PHONE = "SJHM"
        private val FIELD_TAX = "SJ"
        private val FIELD_TAX_CODE = "SKM"
        private val FIELD_INTERNET_NUM = "WLFPH"
        private val FIELD_CHECK_CODE = "JYM"
        private val FIELD_IDENTIFY_CODE = "SBM"
        private val FIELD_MESSAGE_CODE = "XXM"
        private val FIELD_CASHIER_NUM = "SKSKJBH"
        private val FIELD_SEARCH_NUM = "CXH"
        private val FIELD_SEARCH_PASSWORD = "CXM"
        private val FIELD_PIN = "YZMHMM"
        private val FIELD_ISSUE_MONEY = "KJJE"

        /**
         * Must equal the positions of the type, money and date fields in the arrays built in
         * initViews.
         */
        private val INDEX_TYPE = 2
        private val INDEX_MONEY = 3
        private val INDEX_DATE = 4
    }
}
