/*
 * Renders a form of custom fields in a RecyclerView and records the user's answers by adapter
 * position. Each item's type picks one of four layouts: a single-choice popup list, a checkbox
 * list, a free-text input, or a read-only detail list for items that are not CustomField.
 * Listeners set up during binding write answers into selectedValues. restoreValues stages earlier
 * answers in pendingValues, and the next bind of each position moves them into selectedValues and
 * the views. collectFormFields and collectSelectedFields turn selectedValues back into FormField
 * lists, or return null when a required answer is missing or is the added cancel option.
 */
package com.obdevo.nortavel.applyFor.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.ListPopupWindow
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.coder.zzq.smartshow.a.c
import com.obdevo.nortavel.R
import com.obdevo.nortavel.applyFor.model.CustomField
import com.obdevo.nortavel.applyFor.model.FieldType
import com.obdevo.nortavel.applyFor.model.FormField
import com.obdevo.nortavel.base.BaseRecyclerAdapter
import com.obdevo.nortavel.view.adapter.CommonRoundAdapter

/**
 * 专门用于显示自定义字段
 */
class CustomParentAdapter<T : FormField>(context: Context, list: ArrayList<T>) :
    BaseRecyclerAdapter<T, RecyclerView.ViewHolder>(context, list) {
    /**
     * Answers keyed by adapter position. A null value means the field has no answer yet. Keys
     * exist only for positions that were seeded in init or written by a bind-time listener.
     */
    private var selectedValues = HashMap<Int, ArrayList<String>?>(list.size)
    // 恢复的值，在下次绑定对应位置时填入
    private val pendingValues = HashMap<Int, ArrayList<String>?>(list.size)

    init {
        // Each required CustomField is seeded with a null entry, so the collect methods see it and
        // reject it even if the user never opened that row.
        list.forEachIndexed { index, formField ->
            if (formField is CustomField && formField.required) {
                selectedValues[index] = null
            }
        }
    }

    /**
     * Returns the live map itself, so callers that change it also change the adapter's state.
     */
    fun getSelectedValues() = selectedValues

    /**
     * Only entries that are both required and non-null pass the filter, so optional answers are
     * never returned. For example, required A null and optional B ["x"] gives an empty list, not
     * null.
     */
    fun collectSelectedFields(isToastShow: Boolean): List<FormField>? {
        val filterHashMap = selectedValues.filter { (key, value) ->
            val item = getItem(key) as CustomField
            value != null && item.required
        }
        // Results come out in the map's iteration order, not sorted by position.
        val result = filterHashMap.map {
            val item = getItem(it.key) as CustomField
            val item2 = FormField(item.fieldId, item.fieldName, item.orderNum, it.value)
            println("key = ${it.key} & value = ${it.value} when item = ${item.fieldName}")
            // An empty list still fails here. Returning from the whole function stops at the first
            // bad entry.
            if ((it.value == null || it.value?.size == 0) && item.required) {
                if (isToastShow) c.a("请填写${item.fieldName}")
                return null
            }
            //'取消选择'是自己加的选项，如果选了就不通过
            if (it.value?.contains("取消选择") == true) {
                // The text passed to c.a is built from the field name.
                if (isToastShow) c.a("请填写${item.fieldName}")
                return null
            }
            return@map item2
        }
        return result
    }

    /**
     * Positions are found by fieldId. A fieldId with no matching item gives index -1, getOrNull
     * returns null, and the value is dropped. If items share a fieldId, the first one wins.
     */
    fun restoreValues(values: List<FormField>) {
        // The values are only staged here. The views show them when each position is next bound.
        val indexedItems = items.mapIndexed { index, item -> index to item }
        values.forEach { value ->
            val index =
                indexedItems.indexOfFirst { (_, item) -> item.fieldId == value.fieldId }
            indexedItems.getOrNull(index)?.also { (position, _) ->
                pendingValues[position] = value.fieldValues
            }
        }
    }

    /**
     * The view types come from getItemViewType, and anything other than 1 to 3 uses the detail
     * layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            1 -> {
                val inflate = LayoutInflater.from(context)
                    .inflate(R.layout.item_custom_parent_single, parent, false)
                return ViewHolderSingle(inflate)
            }
            2 -> {
                val inflate = LayoutInflater.from(context)
                    .inflate(R.layout.item_custom_parent_multi, parent, false)
                return ViewHolderMulti(inflate)
            }
            3 -> {
                val inflate = LayoutInflater.from(context)
                    .inflate(R.layout.item_custom_parent_text, parent, false)
                return ViewHolderText(inflate)
            }
            else -> {
                val inflate = LayoutInflater.from(context)
                    .inflate(R.layout.item_custom_parent_detail, parent, false)
                return ViewHolderDetail(inflate)
            }
        }
    }

    /**
     * Items that are not CustomField become type 0 (detail). Among CustomField, CHECK_BOX is 2,
     * INPUT is 3, and every other FieldType is single-choice (1).
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return when (item) {
            is CustomField -> {
                when (item.fieldType) {
                    FieldType.CHECK_BOX -> 2
                    FieldType.INPUT -> 3
                    else -> {
                        1
                    }
                }
            }
            else -> {
                0
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun bindItem(holder: RecyclerView.ViewHolder?, position: Int, item: T?) {
        // Each branch rebuilds its listeners on every bind and captures this position, so the
        // newest bind decides which map entry a view writes to.
        when (getItemViewType(position)) {
            1 -> {
                val holderSingle = holder as ViewHolderSingle
                val item = item as CustomField
                // A required field's title gets a trailing star, so "Name" becomes "Name*".
                val title = (item.fieldName + if (item.required) "*" else "")
                val spannableString = SpannableStringBuilder(title)
                holderSingle.itemView.findViewById<TextView>(R.id.tv_custom_single)
                    .setText(spannableString)
                // Index 0 is always the added cancel option. With fieldValues ["A","B"], options
                // is ["取消选择","A","B"], and popup row 2 stores ["B"].
                val options = arrayListOf("取消选择").also { it.addAll(item.fieldValues!!) }
                // Shows the current answer, or the "tap to choose" prompt when there is none.
                holderSingle.itemView.findViewById<TextView>(R.id.sp_custom_single).text =
                    selectedValues[position]?.getOrNull(0) ?: "请点击选择"
                val adapter = CommonRoundAdapter(context, options)
                val popup = ListPopupWindow(context)
                popup.anchorView = holderSingle.itemView.findViewById<TextView>(R.id.sp_custom_single)
                popup.setVerticalOffset(-context.resources.getDimensionPixelOffset(R.dimen.common_layout_size_small))
                popup.setAdapter(adapter)
                // Picking the cancel row clears an optional field. On a required field the cancel
                // text is stored as the answer, and the collect methods reject it.
                popup.setOnItemClickListener { _, _, position2, _ ->
                    if (position2 == 0 && !item.required) {
                        selectedValues[position] = null
                        holderSingle.itemView.findViewById<TextView>(R.id.sp_custom_single).text =
                            "请点击选择"
                    } else {
                        selectedValues[position] = arrayListOf(options[position2])
                        holderSingle.itemView.findViewById<TextView>(R.id.sp_custom_single).text =
                            options[position2]
                    }
                    popup.dismiss()
                }
                // The staged value is applied only if its first entry is one of the options.
                // Otherwise it stays in pendingValues and is checked again on later binds.
                val pendingValue = pendingValues[position]
                val indexOf = pendingValue?.get(0)?.let { options.indexOf(it) } ?: -1
                if (pendingValue != null && indexOf != -1) {
                    holderSingle.itemView.findViewById<TextView>(R.id.sp_custom_single).text =
                        pendingValue[0]
                    selectedValues[position] = pendingValue
                    pendingValues[position] = null
                }
                // The popup opens only when the user clicks the value text, and a click while it
                // is already open does nothing.
                holderSingle.itemView.findViewById<TextView>(R.id.sp_custom_single)
                    .setOnClickListener(PopupShowClickListener(popup))
            }
            2 -> {
                val holderMulti = holder as ViewHolderMulti
                val item = item as CustomField
                val title = (item.fieldName + if (item.required) "*" else "")
                val spannableString = SpannableStringBuilder(title)
                holderMulti.itemView.findViewById<TextView>(R.id.tv_custom_multi)
                    .setText(spannableString)
                // The child adapter reports every change as a whole new list, which replaces this
                // position's answer.
                val mMultiAdapter = CustomMultiAdapter(context, item.fieldValues!!)
                mMultiAdapter.setSelectionListener(object : CustomMultiAdapter.SelectionListener {
                    override fun onSelectionChanged(selectedItems: ArrayList<String>) {
                        selectedValues[position] = selectedItems
                    }
                })
                // The existing answer is checked first. A staged value then overrides it and is
                // consumed.
                selectedValues[position]?.also { mMultiAdapter.setCheckedItems(it) }
                val pendingValue = pendingValues[position]
                pendingValue?.also {
                    mMultiAdapter.setCheckedItems(it)
                    selectedValues[position] = it
                    pendingValues[position] = null
                }
                holderMulti.itemView.findViewById<RecyclerView>(R.id.rv_custom_multi)
                    .adapter = mMultiAdapter
                holderMulti.itemView.findViewById<RecyclerView>(R.id.rv_custom_multi).layoutManager =
                    LinearLayoutManager(context)
            }
            3 -> {
                val holderText = holder as ViewHolderText
                val item = item as CustomField
                val title = (item.fieldName + if (item.required) "*" else "")
                val spannableString = SpannableStringBuilder(title)
                holderText.itemView.findViewById<TextView>(R.id.tv_custom_text)
                    .setText(spannableString)

                // The staged text is read before the watcher is attached and is applied at the end
                // of this branch.
                val pendingText = pendingValues[position]
                holderText.itemView.findViewById<EditText>(R.id.et_custom).hint =
                    "请填写${item.fieldName}"
                // A recycled EditText still holds the watcher from its previous position in its
                // tag. It is removed before setText so the old watcher cannot write this row's
                // text into another row's entry.
                val editText = holderText.itemView.findViewById<EditText>(R.id.et_custom)
                (editText.tag as? TextWatcher)?.also { editText.removeTextChangedListener(it) }
                // The text is set before the new watcher is attached, so showing the stored answer
                // does not fire the watcher.
                editText.setText(selectedValues[position]?.getOrNull(0) ?: "")
                val watcher = object : TextWatcher {
                        override fun afterTextChanged(s: Editable?) {
                            Log.v("TAG", "s = $s")
                            // Clearing the text stores null.
                            selectedValues[position] =
                                s?.toString()?.takeIf { it.isNotEmpty() }?.let { arrayListOf(it) }
                        }

                        override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {
                        }

                        override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                        }
                    }
                // The watcher is kept in the tag so the next bind of this view can detach it.
                editText.addTextChangedListener(watcher)
                editText.tag = watcher

                // This setText fires the new watcher, and the next line then overwrites its result
                // with the staged list.
                pendingText?.also {
                    holderText.itemView.findViewById<EditText>(R.id.et_custom).setText(it[0])
                    selectedValues[position] = it
                    pendingValues[position] = null
                }
            }
            else -> {
                val holderDetail = holder as ViewHolderDetail
                // Display only. This row never reads or writes selectedValues.
                holderDetail.itemView.findViewById<TextView>(R.id.tv_custom_detail)
                    .setText(item!!.fieldName)
                holderDetail.itemView.findViewById<RecyclerView>(R.id.rv_custom_detail).layoutManager =
                    LinearLayoutManager(context)
                holderDetail.itemView.findViewById<RecyclerView>(R.id.rv_custom_detail).adapter =
                    CustomDetailAdapter(context, item.fieldValues)
            }
        }
    }

    /**
     * Unlike collectSelectedFields, this returns answered optional fields as well as required
     * ones, and fails on the first required field that has no answer.
     */
    fun collectFormFields(isToastShow: Boolean): List<FormField>? {
        if (selectedValues == null) {
            c.a(
                if (items.size != 0) {
                    "请填写${this.items[0].fieldName}"
                } else {
                    "基础信息页面，请填写完整"
                }
            )
            return null
        }
        // An entry passes if it has a value or the field is required. Required nulls pass the
        // filter so the check below can reject them.
        val filterHashMap = selectedValues.filter { (key, value) ->
            val item = getItem(key) as CustomField
            value != null || item.required
        }
        // Every entry in the map was written by a CustomField row or seeded in init, so the cast
        // below matches how the map is filled.
        val result = filterHashMap.map {
            val item = getItem(it.key) as CustomField
            val item2 = FormField(item.fieldId, item.fieldName, item.orderNum, it.value)
            println("key = ${it.key} & value = ${it.value} when item = ${item.fieldName}")
            if ((it.value == null || it.value?.size == 0) && item.required) {
                if (isToastShow) c.a("请填写${item.fieldName}")
                return null
            }
            //'取消选择'是自己加的选项，如果选了就不通过
            if (it.value?.contains("取消选择") == true) {
                if (isToastShow) c.a("请填写${item.fieldName}")
                return null
            }
            return@map item2
        }
        return result
    }

    /**
     * Opens the popup only if it is not already showing.
     */
    private class PopupShowClickListener(private val popup: ListPopupWindow) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            if (!popup.isShowing) {
                popup.show()
            }
        }
    }

    /**
     * The view holders carry no fields, and bindItem looks up every child view by id.
     */
    class ViewHolderSingle(view: View) : RecyclerView.ViewHolder(view)

    class ViewHolderMulti(view: View) : RecyclerView.ViewHolder(view)

    class ViewHolderText(view: View) : RecyclerView.ViewHolder(view)

    class ViewHolderDetail(view: View) : RecyclerView.ViewHolder(view)
}
