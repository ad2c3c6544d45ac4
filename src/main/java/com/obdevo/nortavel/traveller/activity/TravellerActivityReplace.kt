/*
 * Edits one traveller record, either creating a new one or updating the one passed in, with form
 * state held partly in the views and partly in the traveller, travellerType, idType and gender
 * fields. onCreate reads the delivery_entity and start_type extras, builds the list popups that
 * onTouch toggles, and wires the birth-date picker and the name-mode radio group. It then calls
 * fillForm to copy the traveller into the views. On save, validateForm copies the checked inputs
 * back into traveller, and createTraveller (start_type 0) or updateTraveller sends it and returns
 * the server's copy as the activity result. Picking a colleague in StaffListActivity comes back
 * through onActivityResult, which overwrites the traveller and refills the form.
 */
package com.obdevo.nortavel.traveller.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.ListPopupWindow
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import com.google.gson.JsonElement
import com.obdevo.nortavel.R
import com.obdevo.nortavel.applyFor.model.Traveller
import com.obdevo.nortavel.base.BaseActivity
import com.obdevo.nortavel.net.NetUtils
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber
import com.obdevo.nortavel.staff.activity.StaffListActivity
import com.obdevo.nortavel.staff.model.StaffInfo
import com.obdevo.nortavel.traveller.TravellerService
import com.obdevo.nortavel.utils.CheckUtils
import com.obdevo.nortavel.utils.CommonUtils
import com.obdevo.nortavel.utils.Constant
import com.obdevo.nortavel.utils.DateUtils
import com.obdevo.nortavel.utils.RepeatedlyClickUtils
import com.obdevo.nortavel.view.AllCapTransformationMethod
import com.obdevo.nortavel.view.InputLayout
import com.obdevo.nortavel.view.adapter.RoundAdapter
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.Calendar
import java.util.TimeZone

/**
 * Implements View.OnTouchListener so one onTouch method can open the popups for the type, gender,
 * ID type and outer type fields and for the ID type icon.
 */
class TravellerActivityReplace : BaseActivity(), View.OnTouchListener {
    /**
     * The popup fields are all created in onCreate and are non-null afterwards; onTouch and the
     * item listeners rely on that with !!.
     */
    private var typePopup: ListPopupWindow? = null
    private var idTypePopup: ListPopupWindow? = null
    private var genderPopup: ListPopupWindow? = null
    /**
     * Set in onCreate from the delivery_entity extra or to a new Traveller, so each later !! on it
     * assumes onCreate has run; a successful save replaces it with the server's copy.
     */
    private var traveller: Traveller? = null
    /**
     * Position in the sources array: 0 is self, 1 is staff (set only through the staff picker
     * result), 2 is other; validateForm copies it into traveller.source.
     */
    private var travellerType: Int = 0
    /**
     * Position in the id_types array; 0 adds the 15-or-18-character length check and 1 shows and
     * requires the birth date.
     */
    private var idType: Int = 0
    /**
     * Position in the genders array, set by the gender popup or a staff result and copied into
     * traveller.gender by validateForm.
     */
    private var gender: Int = 0
    /**
     * Read from the start_type extra with default 0; 0 means create and uses the create_traveller
     * title, any other value means update and uses the traveller's name as title.
     */
    private var startType: Int = 0
    private var outerTypePopup: ListPopupWindow? = null
    private var birthDatePicker: DatePickerDialog? = null
    /**
     * 是否使用外籍人士输入方式
     */
    private var foreignInput: Boolean = false

    /**
     * Declares no members of its own, so it displays text exactly as AllCapTransformationMethod
     * does; fillForm puts it on the ID number field.
     */
    private class IdNumberTransformation : AllCapTransformationMethod()

    /**
     * 根据输入框构建name

     * @return 不正确时 返回null
     */
    private fun buildName(): String? {
        /**
         * The result is the plain name or, while the last-name row is visible, LAST/NAME; for
         * example last name "doe" and English name "jane" give "DOE/JANE", which fillForm later
         * splits on the same slash.
         */
        var name: String
        //英文模式
        if (foreignInput) {
            // English mode trims and uppercases the input; a blank value returns null, which
            // validateForm reports as a missing name.
            val etNameEn = findViewById<EditText>(R.id.et_traveller_replace_name_en)
            val nameEn = etNameEn.text.toString().trim().uppercase()
            if (TextUtils.isEmpty(nameEn)) {
                return null
            }
            name = nameEn
        } else {
            // Chinese-mode names are only trimmed, so their case is kept.
            val etName = findViewById<EditText>(R.id.et_traveller_replace_name)
            name = etName.text.toString().trim()
            if (TextUtils.isEmpty(name)) {
                return null
            }
        }
        //是否有姓
        val tilLastName = findViewById<InputLayout>(R.id.til_traveller_replace_last_name)
        /**
         * The radio listener shows the last-name row only in foreign mode, so the Chinese path
         * normally skips this; a blank last name makes the whole name invalid.
         */
        if (tilLastName.visibility == View.VISIBLE) {
            val etLastName = findViewById<EditText>(R.id.et_traveller_replace_last_name)
            val lastName = etLastName.text.toString().trim().uppercase()
            if (TextUtils.isEmpty(lastName)) {
                return null
            }
            name = lastName + "/" + name
        }
        return name
    }

    /**
     * 填充表单
     */
    private fun fillForm() {
        val etTravellerType = findViewById<EditText>(R.id.et_traveller_replace_type)
        // With travellerType 0 the self label is shown; otherwise traveller.source 1 gives the
        // staff label and any other value the other label. The same text is compared again at the
        // end of this method.
        etTravellerType.setText(if (travellerType == 0) R.string.traveller_type_self else if (traveller!!.source == 1) R.string.traveller_type_staff else R.string.traveller_type_other)
        //姓名
        val name = traveller!!.name
        if (!TextUtils.isEmpty(name)) {
            // A slash marks a foreign LAST/NAME value as built by buildName; for example
            // "DOE/JANE" puts JANE in the English name and DOE in the last name. Checking the
            // foreign radio fires the listener that shows those rows.
            if (name!!.contains("/")) {
                val group = findViewById<RadioGroup>(R.id.rg_traveller)
                group.check(R.id.rb_traveller_foreign)
                val nameParts = name.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val etNameEn = findViewById<EditText>(R.id.et_traveller_replace_name_en)
                etNameEn.setText(nameParts[1].uppercase())
                val etLastName = findViewById<EditText>(R.id.et_traveller_replace_last_name)
                etLastName.setText(nameParts[0].uppercase())
            } else {
                // Checking the Chinese radio hides the English rows through the listener, unless
                // updateChineseOptionState below forces foreign mode again.
                val group = findViewById<RadioGroup>(R.id.rg_traveller)
                group.check(R.id.rb_traveller_chinese)
                val etName = findViewById<EditText>(R.id.et_traveller_replace_name)
                etName.setText(name)
            }
        } else {
            // With no name both name fields are cleared, and the radio selection is left as it
            // was.
            val etName = findViewById<EditText>(R.id.et_traveller_replace_name)
            etName.setText("")

            val etNameEn = findViewById<EditText>(R.id.et_traveller_replace_name_en)
            etNameEn.setText("")
        }
        //性别
        val etGender = findViewById<EditText>(R.id.et_traveller_replace_gender)
        // Shows the man label when gender is 0; otherwise the woman label only if the traveller's
        // own gender is 1, and an empty field in any other case, which validateForm then rejects
        // as a missing gender.
        etGender.setText(if (gender == 0) getString(R.string.man) else if (traveller!!.gender == 1) getString(R.string.woman) else "")
        //电话号码
        val etPhone = findViewById<EditText>(R.id.et_traveller_replace_phone)
        etPhone.setText(traveller!!.phone)
        //邮箱
        val etEmail = findViewById<EditText>(R.id.et_traveller_replace_email)
        etEmail.setText(traveller!!.email)
        //证件类型
        val etIdType = findViewById<EditText>(R.id.et_traveller_replace_id_type)
        etIdType.setText(CommonUtils.getTravellerIdType(idType))
        // ID type 1 also shows the birth date row and fills it from traveller.birthDay; other
        // types leave that row's visibility unchanged here.
        if (idType == 1) {
            findViewById<InputLayout>(R.id.til_traveller_replace_birth_date).visibility = View.VISIBLE
            findViewById<EditText>(R.id.et_traveller_replace_birth_date).setText(traveller!!.birthDay)
        }
        //证件号码
        val etId = findViewById<EditText>(R.id.et_traveller_replace_id)
        // The transformation changes only how the text is displayed; the stored text keeps its
        // case until validateForm uppercases it. The call to updateChineseOptionState below reads
        // the ID type text set above, so it must stay after that step.
        etId.setTransformationMethod(IdNumberTransformation())
        etId.setText(traveller!!.idNumber)
        //更新中国人身份证的选项状态
        updateChineseOptionState()

        //已选定为其他人
        val et_type = findViewById<EditText>(R.id.et_traveller_replace_type)
        // The match is made on the displayed type text, so it depends on the label set at the top
        // of this method; the outer type row is shown here but never hidden.
        if (et_type.getText().toString() == resources.getString(R.string.traveller_type_other)) {
            //展示输入栏
            val til_traveller_outer_type = findViewById<InputLayout>(R.id.til_traveller_outer_type)
            til_traveller_outer_type.setVisibility(View.VISIBLE)
            //如果有具体值，则展示具体值
            if (!TextUtils.isEmpty(traveller!!.sourceRemarks) && "null" != traveller!!.sourceRemarks) {
                val et_traveller_outer_type = findViewById<EditText>(R.id.et_traveller_outer_type)
                et_traveller_outer_type.setText(traveller!!.sourceRemarks)
            }
        }

    }

    /**
     * Sends traveller to the update call under its travellerId, working on an IO thread and
     * delivering results on the main thread. On success the returned JSON replaces traveller and
     * is returned to the caller with start_type 1 before the screen finishes.
     */
    private fun updateTraveller() {
        val netUtils = NetUtils.getInstance(this)
        val service = netUtils.retrofit.create(TravellerService::class.java)
        val subscriber = service.update(traveller!!.travellerId, traveller).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : NetHandleSubscriber(actionHandler, this) {
            override fun getRequestString(): String {
                return getString(R.string.message_updating)
            }

            override fun onLogicError(responseCode: Int, result: String, obj: JsonElement?) {
                // Codes 2007, 2012, 4007 and 4006 each send a message to actionHandler and show
                // their own toast, with 2007 sending RESULT_NO_MORE and the others REQUEST_END;
                // every other code goes to the base handler.
                when (responseCode) {
                    2007 -> {
                        actionHandler.sendEmptyMessage(Constant.MessageCode.RESULT_NO_MORE)
                        Toast.makeText(this@TravellerActivityReplace, R.string.traveller_not_found, Toast.LENGTH_SHORT).show()
                    }
                    2012 -> {
                        actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END)
                        Toast.makeText(this@TravellerActivityReplace, R.string.deleted_documents_approach_limit, Toast.LENGTH_SHORT).show()
                    }
                    4007 -> {
                        actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END)
                        Toast.makeText(this@TravellerActivityReplace, R.string.staff_not_exist, Toast.LENGTH_SHORT).show()
                    }
                    4006 -> {
                        actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END)
                        Toast.makeText(this@TravellerActivityReplace, R.string.non_employees_can_not_operate, Toast.LENGTH_SHORT).show()
                    }
                    else -> super.onLogicError(responseCode, result, obj)
                }
            }

            override fun onSuccess(obj: JsonElement?) {
                // The server's copy, not the edited form, becomes the result, so the caller also
                // sees any fields the server filled in.
                traveller = gson.fromJson(obj, Traveller::class.java)
                val intent = Intent()
                intent.putExtra("delivery_entity", traveller)
                // Marks the result as an update; the result from createTraveller carries no
                // start_type.
                intent.putExtra("start_type", 1)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
        // The subscription is added to the subscriptions collection inherited from BaseActivity.
        subscriptions.add(subscriber)
    }

    /**
     * Follows the same flow as updateTraveller, but sends the whole traveller to save and shows
     * the saving message; its 2012 case shows approach_traveller_limit instead of
     * deleted_documents_approach_limit.
     */
    private fun createTraveller() {
        val netUtils = NetUtils.getInstance(this)
        val service = netUtils.retrofit.create(TravellerService::class.java)
        val subscriber = service.save(traveller).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : NetHandleSubscriber(actionHandler, this) {
            override fun getRequestString(): String {
                return getString(R.string.message_saving)
            }

            override fun onLogicError(responseCode: Int, result: String, element: JsonElement?) {
                when (responseCode) {
                    2007 -> {
                        actionHandler.sendEmptyMessage(Constant.MessageCode.RESULT_NO_MORE)
                        Toast.makeText(this@TravellerActivityReplace, R.string.traveller_not_found, Toast.LENGTH_SHORT).show()
                    }
                    2012 -> {
                        actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END)
                        Toast.makeText(this@TravellerActivityReplace, R.string.approach_traveller_limit, Toast.LENGTH_SHORT).show()
                    }
                    4007 -> {
                        actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END)
                        Toast.makeText(this@TravellerActivityReplace, R.string.staff_not_exist, Toast.LENGTH_SHORT).show()
                    }
                    4006 -> {
                        actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END)
                        Toast.makeText(this@TravellerActivityReplace, R.string.non_employees_can_not_operate, Toast.LENGTH_SHORT).show()
                    }
                    else -> super.onLogicError(responseCode, result, element)
                }
            }

            override fun onSuccess(element: JsonElement?) {
                traveller = gson.fromJson(element, Traveller::class.java)
                val intent = Intent()
                intent.putExtra("delivery_entity", traveller)
                // The result Intent carries only delivery_entity, so a caller that reads
                // start_type gets its own default value.
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
        subscriptions.add(subscriber)
    }

    /**
     * Checks run in a fixed order (name, phone, birth date, email, ID number, full-width brackets,
     * outer type, gender), and the first failure shows one toast and returns false. Only when all
     * pass are name, ID type, email, gender, phone, source and the uppercased ID number copied
     * into traveller.
     */
    private fun validateForm(): Boolean {
        val name = buildName()
        // buildName returns null for any missing part, so this one message covers a missing
        // Chinese name, English name or last name.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, R.string.name_is_required, Toast.LENGTH_SHORT).show()
            return false
        }

        val phone = findViewById<EditText>(R.id.et_traveller_replace_phone).text.toString().trim()
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, R.string.phone_is_required, Toast.LENGTH_SHORT).show()
            return false
        } else if (!CheckUtils.isPhone(phone)) {
            Toast.makeText(this, R.string.invalid_phone_format, Toast.LENGTH_SHORT).show()
            return false
        }
        //特定证件类型下出生日期为必填，内容是通过日历选择的

        val birth_date = findViewById<EditText>(R.id.et_traveller_replace_birth_date).text.toString().trim()
        val idTypeStr = findViewById<EditText>(R.id.et_traveller_replace_id_type).text.toString().trim()
        // Compares the displayed ID type label with the label for type 1 instead of reading the
        // idType field, so this check follows what the field shows.
        if (idTypeStr == CommonUtils.getTravellerIdType(1)) {
            if (TextUtils.isEmpty(birth_date)) {
                Toast.makeText(this, R.string.birth_date_is_required, Toast.LENGTH_SHORT).show()
                return false
            } else {
                // birthDay is written here, before the later checks run, so it can already be
                // changed when validation then fails.
                traveller!!.birthDay = birth_date
            }
        }
        val email = findViewById<EditText>(R.id.et_traveller_replace_email).text.toString().trim()
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(this, R.string.email_is_required, Toast.LENGTH_SHORT).show()
            return false
        } else if (!CheckUtils.isEmail(email)) {
            Toast.makeText(this, R.string.invalid_email_format, Toast.LENGTH_SHORT).show()
            return false
        }

        val idNumber = findViewById<EditText>(R.id.et_traveller_replace_id).text.toString().trim()
        if (TextUtils.isEmpty(idNumber)) {
            Toast.makeText(this, R.string.document_number_is_required, Toast.LENGTH_SHORT).show()
            return false
        } else if (idType == 0 && idNumber.length != 15 && idNumber.length != 18) {
            Toast.makeText(this, R.string.invalid_id_format, Toast.LENGTH_SHORT).show()
            return false
        }

        //检查姓名中是否存在全角括号
        if (name!!.contains("（") || name.contains("）")) {
            Toast.makeText(this, "出行人信息错误", Toast.LENGTH_LONG).show()
            return false
        }
        val til_traveller_outer_type = findViewById<InputLayout>(R.id.til_traveller_outer_type)

        // The outer type is required only while its row is visible. Its value reaches
        // traveller.sourceRemarks through the outer type popup or the staff result, not through
        // this method.
        if (til_traveller_outer_type.visibility == View.VISIBLE) {
            val et_traveller_outer_type = findViewById<EditText>(R.id.et_traveller_outer_type)
            if (TextUtils.isEmpty(et_traveller_outer_type.text)) {
                Toast.makeText(this, "外部人员类型为必填", Toast.LENGTH_LONG).show()
                return false
            }
        }
        //性别为必填
        val replace_gender = findViewById<EditText>(R.id.et_traveller_replace_gender)
        // The displayed text is checked, not the gender field, so the empty text fillForm can
        // leave fails here even though gender holds a number.
        if (replace_gender.text.isNullOrEmpty()) {
            Toast.makeText(this, "性别为必填", Toast.LENGTH_LONG).show()
            return false
        }
        traveller!!.name = name
        traveller!!.idType = idType
        traveller!!.email = email
        traveller!!.gender = gender
        traveller!!.phone = phone
        traveller!!.source = travellerType
        // The ID number is uppercased only here, matching the capitals the field already displays.
        traveller!!.idNumber = idNumber.trim().uppercase()
        return true
    }

    /**
     * 更新中文选项状态，证件类型不是身份证时，只能使用外文姓名
     */
    fun updateChineseOptionState() {
        // Any non-empty ID type label that lacks the identity-card word forces foreign mode and
        // disables the Chinese radio. An empty label, or one that contains the word, re-enables
        // Chinese without changing the current selection. fillForm and the ID type popup both call
        // this.
        val et_traveller_replace_id_type = findViewById<EditText>(R.id.et_traveller_replace_id_type)
        val rbChinese: RadioButton
        if (!TextUtils.isEmpty(et_traveller_replace_id_type.text) && !findViewById<EditText>(R.id.et_traveller_replace_id_type).text.contains("身份证")) {
            val group = findViewById<RadioGroup>(R.id.rg_traveller)
            group.check(R.id.rb_traveller_foreign)
            rbChinese = findViewById<RadioButton>(R.id.rb_traveller_chinese)
            rbChinese.isEnabled = false
        } else {
            rbChinese = findViewById<RadioButton>(R.id.rb_traveller_chinese)
            rbChinese.isEnabled = true
        }

    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful CHOOSE_STAFF result with data is handled here; every other result goes
        // straight to super.
        if (requestCode == Constant.StartResult.CHOOSE_STAFF && resultCode == Activity.RESULT_OK && data != null) {
            // The cast has no check, so the staff list must return a StaffInfo under
            // delivery_entity.
            val staffInfo = data.getSerializableExtra("delivery_entity") as StaffInfo
            // Staff data overwrites name, phone, gender, email and sets ID type 0, but leaves the
            // ID number and birth date as they were; gender is copied to the field too, so
            // validateForm writes the same value back.
            travellerType = 1
            traveller?.bindId = staffInfo.staffId
            traveller?.source = 1
            traveller?.name = staffInfo.staffUserName
            traveller?.phone = staffInfo.staffUserPhone
            traveller?.gender = staffInfo.gender
            gender = staffInfo.gender
            traveller?.email = staffInfo.staffUserEmail
            traveller?.idType = 0
            Toast.makeText(this, R.string.complete_selected_colleague_info, Toast.LENGTH_SHORT).show()
            // With travellerType and source both 1, fillForm shows the staff label.
            fillForm()
            // staffType 3 switches the display to other with the outsources remark, replacing the
            // staff label fillForm just set, while travellerType and source stay 1.
            if (staffInfo.staffType == 3) {
                val til_traveller_replace_type = findViewById<InputLayout>(R.id.til_traveller_replace_type)
                til_traveller_replace_type.setVisibility(View.VISIBLE)
                val til_traveller_outer_type = findViewById<InputLayout>(R.id.til_traveller_outer_type)

                til_traveller_outer_type.setVisibility(View.VISIBLE)
                val et_traveller_replace_type = findViewById<EditText>(R.id.et_traveller_replace_type)

                et_traveller_replace_type.setText(getString(R.string.traveller_type_other))
                val et_traveller_outer_type = findViewById<EditText>(R.id.et_traveller_outer_type)

                et_traveller_outer_type.setText(getString(R.string.other_traveller_type_outsources))
                traveller!!.sourceRemarks = getString(R.string.other_traveller_type_outsources)
            }
            //如果为公司员工类型，则姓名不可修改，性别、电话、邮箱仅在为空时可修改
            val et_traveller_replace_type = findViewById<EditText>(R.id.et_traveller_replace_type)
            // Compared against the fixed staff label text, so after a staffType 3 pick the field
            // reads other and none of these locks apply. Nothing else in this class re-enables the
            // name field.
            if (et_traveller_replace_type.text.trim().toString() == "公司员工") {
                findViewById<EditText>(R.id.et_traveller_replace_name).setEnabled(false)
                //性别为空时可选择，不为空不可选择
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_traveller_replace_gender).text.toString())) {
                    findViewById<EditText>(R.id.et_traveller_replace_gender).setEnabled(true)
                } else {
                    findViewById<EditText>(R.id.et_traveller_replace_gender).setEnabled(false)
                }

                if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_traveller_replace_phone).text.toString())) {
                    findViewById<EditText>(R.id.et_traveller_replace_phone).setEnabled(true)
                } else {
                    findViewById<EditText>(R.id.et_traveller_replace_phone).setEnabled(false)
                }

                if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_traveller_replace_email).text.toString())) {
                    findViewById<EditText>(R.id.et_traveller_replace_email).setEnabled(true)
                } else {
                    findViewById<EditText>(R.id.et_traveller_replace_email).setEnabled(false)
                }
            }
        }

        // super runs after the staff handling for every result.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The traveller and the three indexes are set before the popups and fillForm use them.
     * fillForm runs last, so its radio checks reach the listener registered here.
     */
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_traveller_replace)
        val entity = intent.getSerializableExtra("delivery_entity")
        // With no delivery_entity a blank Traveller is used, and its source, idType and gender
        // seed the three indexes.
        if (entity != null) {
            traveller = entity as Traveller
        } else {
            traveller = Traveller()
        }
        startType = intent.getIntExtra("start_type", 0)
        travellerType = traveller!!.source
        idType = traveller!!.idType
        gender = traveller!!.gender
        toolbar.setNavigationIcon(R.drawable.close_white)
        // Create mode uses a fixed title; update mode shows the traveller's name.
        title = if (startType == 0) getString(R.string.create_traveller) else traveller!!.name

        val imageView = this.findViewById<ImageView>(R.id.iv_traveller_replace_id_type)
        //点击输入框弹出日历
        val calendar = Calendar.getInstance()
        // The picker opens on the current date in GMT+08, not on any birthDay already in the
        // field.
        calendar.timeZone = TimeZone.getTimeZone("GMT+08")
        // The chosen date is rebuilt at midnight GMT+08, formatted by DateUtils.getCommonDate and
        // has its slashes turned into hyphens; validateForm stores that text as birthDay.
        val onDateSetListener: DatePickerDialog.OnDateSetListener = DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
            birthDatePicker?.dismiss()
            val calendar = Calendar.getInstance()!!
            calendar.timeZone = TimeZone.getTimeZone("GMT+08")
            calendar.set(year, month, dayOfMonth, 0, 0, 0)
            val et_traveller_replace_birth_date = this@TravellerActivityReplace.findViewById<EditText>(R.id.et_traveller_replace_birth_date)
            et_traveller_replace_birth_date.setText(DateUtils.getCommonDate(calendar.getTimeInMillis()).replace("/", "-"))

        }

        // The dialog is created once here and shared through BirthDateClickListener.
        val dialog = DatePickerDialog(this, onDateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH))
        val clickListener = BirthDateClickListener(dialog)
        val et_traveller_replace_birth_date = this.findViewById<EditText>(R.id.et_traveller_replace_birth_date)
        // Not focusable, so the field does not take keyboard input; taps go to the click listener,
        // which toggles the dialog.
        et_traveller_replace_birth_date.setFocusable(false)
        this.findViewById<EditText>(R.id.et_traveller_replace_birth_date).setOnClickListener(clickListener)
        //设置中英文输入切换的事件监听
        val rg_traveller = findViewById<RadioGroup>(R.id.rg_traveller)
        // Keeps foreignInput and the three name rows in step with the radio choice. fillForm and
        // updateChineseOptionState change the choice in code, which also fires this listener.
        rg_traveller.setOnCheckedChangeListener(object:RadioGroup.OnCheckedChangeListener{
             override fun onCheckedChanged(group :RadioGroup?, checkedId: Int){
                if (checkedId==R.id.rb_traveller_chinese){
                    //使用中文输入
                    foreignInput = false
                    var til_traveller_replace_name = this@TravellerActivityReplace.findViewById<InputLayout>(R.id.til_traveller_replace_name)
                    til_traveller_replace_name.setVisibility(View.VISIBLE)
                    var til_traveller_replace_name_en = this@TravellerActivityReplace.findViewById<InputLayout>(R.id.til_traveller_replace_name_en)
                    til_traveller_replace_name_en.setVisibility(View.GONE)
                    var til_traveller_replace_last_name = this@TravellerActivityReplace.findViewById<InputLayout>(R.id.til_traveller_replace_last_name)
                    til_traveller_replace_last_name.setVisibility(View.GONE)
                }else{
                    //使用英文输入
                    foreignInput = true
                    var til_traveller_replace_name = this@TravellerActivityReplace.findViewById<InputLayout>(R.id.til_traveller_replace_name)
                    til_traveller_replace_name.setVisibility(View.GONE)

                    var til_traveller_replace_name_en = this@TravellerActivityReplace.findViewById<InputLayout>(R.id.til_traveller_replace_name_en)
                    til_traveller_replace_name_en.setVisibility(View.VISIBLE)
                    var til_traveller_replace_last_name = this@TravellerActivityReplace.findViewById<InputLayout>(R.id.til_traveller_replace_last_name)
                    til_traveller_replace_last_name.setVisibility(View.VISIBLE)
                }
            }
        })
        //设置姓和名输入框都展示为大写英文
        var et_traveller_replace_name_en = this@TravellerActivityReplace.findViewById<EditText>(R.id.et_traveller_replace_name_en)
        // These transformations only change how the text is displayed; buildName uppercases the
        // stored text when it reads it.
        et_traveller_replace_name_en.setTransformationMethod(AllCapTransformationMethod())
        var et_traveller_replace_last_name = this@TravellerActivityReplace.findViewById<EditText>(R.id.et_traveller_replace_last_name)
        et_traveller_replace_last_name.setTransformationMethod(AllCapTransformationMethod())

        //根据类型声明流行窗 以及相关监听事件
        this.findViewById<EditText>(R.id.et_traveller_replace_type).setOnTouchListener(this)
        this.findViewById<EditText>(R.id.et_traveller_replace_gender).setOnTouchListener(this)
        this.findViewById<EditText>(R.id.et_traveller_replace_id_type).setOnTouchListener(this)
        this.findViewById<EditText>(R.id.et_traveller_outer_type).setOnTouchListener(this)
        imageView.setOnTouchListener(this)

        //定义类型对应的 流行窗
        val typeAdapter = RoundAdapter(this@TravellerActivityReplace, resources.getStringArray(R.array.sources))
        typePopup = ListPopupWindow(this@TravellerActivityReplace)
        typePopup!!.anchorView = this.findViewById<EditText>(R.id.et_traveller_replace_type)
        // The negative offset of one common_layout_size moves the popup up from the default
        // position under its anchor; the other popups use the same offset.
        typePopup!!.verticalOffset = -resources
                .getDimensionPixelOffset(R.dimen.common_layout_size)
        typePopup!!.setAdapter(typeAdapter)
        // Position 1 opens StaffListActivity with start_type -1 and leaves the type field for
        // onActivityResult to set. Positions 0 and 2 set travellerType directly, clear bindId and
        // show the self or other label.
        typePopup!!.setOnItemClickListener { parent, view, position, id ->
            typePopup!!.dismiss()
            if (position == 1) {
                val intent = Intent(this@TravellerActivityReplace, StaffListActivity::class.java)
                intent.putExtra("start_type", -1)
                startActivityForResult(intent, Constant.StartResult.CHOOSE_STAFF)
            } else {
                this@TravellerActivityReplace.travellerType = position
                traveller!!.bindId = null
                this@TravellerActivityReplace.findViewById<EditText>(R.id.et_traveller_replace_type).setText(
                        if (position == 0) R.string.traveller_type_self else R.string.traveller_type_other)
            }
            // The outer type row is shown only for position 2; picking position 1 hides it here,
            // and a staffType 3 result can show it again.
            if (position == 2) {
                findViewById<InputLayout>(R.id.til_traveller_outer_type).visibility = View.VISIBLE
            } else {
                findViewById<InputLayout>(R.id.til_traveller_outer_type).visibility = View.GONE
            }
        }

        //证件类型 流行窗
        val idTypeAdapter = RoundAdapter(this@TravellerActivityReplace, resources.getStringArray(R.array.id_types))
        idTypePopup = ListPopupWindow(this@TravellerActivityReplace)
        idTypePopup!!.anchorView = this.findViewById<EditText>(R.id.et_traveller_replace_id_type)
        idTypePopup!!.verticalOffset = -resources.getDimensionPixelOffset(R.dimen.common_layout_size)
        idTypePopup!!.setAdapter(idTypeAdapter)
        idTypePopup!!.setOnItemClickListener { parent, view, position, id ->
            idTypePopup!!.dismiss()
            // idType is the list position, so the order of the id_types array has to match the
            // numbers fillForm and validateForm test (0 for the length check, 1 for the birth
            // date).
            idType = position
            this@TravellerActivityReplace.findViewById<EditText>(R.id.et_traveller_replace_id_type).setText(idTypeAdapter.getItem(position))
            //选择第二项证件类型时显示出生日期栏目
            if (position == 1) {
                this@TravellerActivityReplace.findViewById<InputLayout>(R.id.til_traveller_replace_birth_date).visibility = View.VISIBLE
            } else {
                this@TravellerActivityReplace.findViewById<InputLayout>(R.id.til_traveller_replace_birth_date).visibility = View.GONE
            }
            //更新中国人身份证的选项状态
            this@TravellerActivityReplace.updateChineseOptionState()
        }

        //性别 流行窗
        val genderAdapter = RoundAdapter(this@TravellerActivityReplace, resources.getStringArray(R.array.genders))
        genderPopup = ListPopupWindow(this@TravellerActivityReplace)
        genderPopup!!.anchorView = this.findViewById<EditText>(R.id.et_traveller_replace_gender)
        genderPopup!!.verticalOffset = -resources.getDimensionPixelOffset(R.dimen.common_layout_size)
        genderPopup!!.setAdapter(genderAdapter)
        genderPopup!!.setOnItemClickListener { parent, view, position, id ->
            genderPopup!!.dismiss()
            // gender follows the genders array order; fillForm shows the man label for 0.
            gender = position
            this@TravellerActivityReplace.findViewById<EditText>(R.id.et_traveller_replace_gender).setText(genderAdapter.getItem(position))
        }
        /**
         * 外部人员类型 流行窗
         */
        val outerTypeAdapter = RoundAdapter(this@TravellerActivityReplace, resources.getStringArray(R.array.out_sources))
        outerTypePopup = ListPopupWindow(this@TravellerActivityReplace)
        outerTypePopup!!.anchorView = this.findViewById<EditText>(R.id.et_traveller_outer_type)
        outerTypePopup!!.verticalOffset = -resources.getDimensionPixelOffset(R.dimen.common_layout_size)
        outerTypePopup!!.setAdapter(outerTypeAdapter)
        outerTypePopup!!.setOnItemClickListener { parent, view, position, id ->
            outerTypePopup!!.dismiss()
            // The chosen outer type goes straight into traveller.sourceRemarks, so it changes the
            // traveller even if validation later fails.
            this@TravellerActivityReplace.findViewById<EditText>(R.id.et_traveller_outer_type).setText(outerTypeAdapter.getItem(position))
            this@TravellerActivityReplace.traveller!!.setSourceRemarks(outerTypeAdapter.getItem(position))
        }
        // Runs after the listeners exist, so its radio checks also update the name rows and
        // foreignInput.
        fillForm()
    }

    /**
     * Toggles the shared date dialog: a tap while it is showing dismisses it, otherwise the tap
     * shows it.
     */
    private class BirthDateClickListener(private val dialog: DatePickerDialog) : View.OnClickListener {
        override fun onClick(v: View) {
            if (dialog.isShowing()) {
                dialog.dismiss()
            } else {
                dialog.show()
            }

        }
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Adds the single save action that onOptionsItemSelected handles.
        menuInflater.inflate(R.menu.simple_save, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // Saving goes ahead only when RepeatedlyClickUtils.isNotFastClick returns true and
        // validateForm passes; startType 0 then creates and any other value updates. super is
        // called for every item.
        if (id == R.id.simple_save && RepeatedlyClickUtils.isNotFastClick()) {
            if (validateForm()) {
                if (startType == 0) {
                    createTraveller()
                } else {
                    updateTraveller()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Acts only on ACTION_UP events that pass the fast-click check, toggling the popup that
        // matches the view. It returns true for every event, so the touched views never receive
        // their own touch handling.
        if (event.action == MotionEvent.ACTION_UP && RepeatedlyClickUtils.isNotFastClick()) {
            val popup: ListPopupWindow
            when (v.id) {
                R.id.et_traveller_replace_type -> popup = typePopup!!
                R.id.et_traveller_replace_id_type, R.id.iv_traveller_replace_id_type -> popup = idTypePopup!!
                R.id.et_traveller_outer_type -> popup = outerTypePopup!!
                R.id.et_traveller_replace_gender -> popup = genderPopup!!
                else -> return true
            }
            if (popup.isShowing) {
                popup.dismiss()
            } else {
                popup.show()
            }
        }
        return true
    }

}
