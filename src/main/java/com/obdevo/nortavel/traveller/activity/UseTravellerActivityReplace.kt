/*
 * Edits one traveller record. onCreate takes a Traveller from the "delivery_entity" extra, or a
 * new one if none is given, and fillForm copies its names, certificates, birthday, gender, email
 * and phone into the form. Pickers write choices into views and into the gender, source and
 * traveller.sourceRemarks fields. Picking the staff source opens StaffListActivity, and
 * onActivityResult loads the chosen colleague into the traveller and refills the form. Saving runs
 * validate, which rebuilds the certificates list from whichever certificate sections are visible
 * and copies the form into traveller. submitTraveller then posts it and returns the server's copy
 * as the activity result.
 */
package com.obdevo.nortavel.traveller.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.bigkoo.pickerview.d.e
import com.bigkoo.pickerview.d.g
import com.coder.zzq.smartshow.a.c
import com.google.gson.JsonElement
import com.obdevo.nortavel.R
import com.obdevo.nortavel.applyFor.model.Certificate
import com.obdevo.nortavel.applyFor.model.Traveller
import com.obdevo.nortavel.base.BaseActivity
import com.obdevo.nortavel.net.NetUtils
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber
import com.obdevo.nortavel.staff.activity.StaffListActivity
import com.obdevo.nortavel.staff.model.StaffInfo as Staff
import com.obdevo.nortavel.traveller.TravellerService
import com.obdevo.nortavel.user.UserInfo
import com.obdevo.nortavel.utils.CheckUtils
import com.obdevo.nortavel.utils.CommonUtils
import com.obdevo.nortavel.utils.Constant
import com.obdevo.nortavel.utils.DateUtils
import com.obdevo.nortavel.utils.PreferenceUtils
import com.obdevo.nortavel.view.AllCapTransformationMethod
import com.siberiadante.customdialoglib.EnsureDialog


import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class UseTravellerActivityReplace : BaseActivity() {

    /**
     * The record being edited. onCreate leaves it non-null, and the many traveller!! calls below
     * depend on that. A successful save replaces it with the object parsed from the server
     * response.
     */
    private var traveller: Traveller? = null
    private var userInfo: UserInfo? = null
    /**
     * Read from the "start_type" extra, with 0 when the extra is absent.
     */
    private var startType: Int = 0

    /**
     * Gender code saved into traveller by validate. It starts from traveller.gender in onCreate.
     * fillForm shows 0 and 1 as labels and treats 2 as "not chosen".
     */
    private var gender = 0
    /**
     * Traveller source code: fillForm labels 0 as self and 1 as staff, and gives any other value
     * the "other" label. Only 2 shows the external-type row. It is set by showTypePicker or, for
     * 1, by onActivityResult.
     */
    private var source = 0
    /**
     * Set by validate from each visible certificate section in turn (ID card, passport, Hong Kong
     * and Macau pass, Taiwan pass), so the last visible one wins. For example, with the ID card
     * and passport sections visible it ends as 1.
     */
    private var idType = 0
    private var idNumber: String? = null
    /**
     * A blank Certificate created in onCreate and passed by the certificate type picker. A newly
     * added section therefore opens empty, with its expiry field showing the "请选择" hint because
     * expireDate is null.
     */
    private var certificate: Certificate? = null
    /**
     * Fetched again from the system service on each hideKeyboard call.
     */
    private var inputMethodManager: InputMethodManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_use_traveller_replace)
        // The extra is cast to a nullable type. A missing extra gives a new Traveller, so the form
        // opens with that object's defaults.
        traveller = intent.getSerializableExtra("delivery_entity") as Traveller?
        if (traveller == null) {
            traveller = Traveller()
        }
        certificate = Certificate()
        // Read before fillForm, which looks up views and so must run after setContentView.
        startType = intent.getIntExtra("start_type", 0)
        source = if (this.traveller != null) this.traveller!!.source else 0
        gender = this.traveller!!.gender
        userInfo = PreferenceUtils.getInstance(this).getUserinfo()

        fillForm()
        setupListeners()
    }

    /**
     * Cleared and refilled on each validate. The same list instance is then assigned to
     * traveller.travellerCertificatesList, so clearing it here also empties the traveller's list.
     */
    private val certificates = ArrayList<Certificate>()

    /*点击事件*/
    private fun setupListeners() {
        findViewById<TextView>(R.id.tv_traveller_type).setOnClickListener { showTypePicker() }
        findViewById<TextView>(R.id.please_external_traveller_type).setOnClickListener { showOutSourcePicker() }
        findViewById<TextView>(R.id.tv_traveller_gender).setOnClickListener { showGenderPicker() }
        findViewById<TextView>(R.id.add_certificate).setOnClickListener { showCertificateTypePicker() }
        // Each date field passes itself to showDatePicker, so the chosen date is written back into
        // the field that was tapped.
        findViewById<TextView>(R.id.tv_traveller_valid_until).setOnClickListener {     showDatePicker(findViewById<TextView>(R.id.tv_traveller_valid_until))  }
        findViewById<TextView>(R.id.tv_traveller_valid_until_parent).setOnClickListener {    showDatePicker(findViewById<TextView>(R.id.tv_traveller_valid_until_parent))  }
        findViewById<TextView>(R.id.tv_traveller_valid_until_hkandam_pass).setOnClickListener {  showDatePicker(findViewById<TextView>(R.id.tv_traveller_valid_until_hkandam_pass)) }
        findViewById<TextView>(R.id.tv_traveller_valid_until_tw_pass).setOnClickListener { showDatePicker(findViewById<TextView>(R.id.tv_traveller_valid_until_tw_pass)) }
        findViewById<TextView>(R.id.tv_traveller_birthday).setOnClickListener { showDatePicker(findViewById<TextView>(R.id.tv_traveller_birthday))  }

        // Each delete icon asks for confirmation before hiding its certificate section. validate
        // skips hidden sections, so a hidden section's certificate is not saved.
        findViewById<ImageView>(R.id.delete_certificates).setOnClickListener { showDeleteDialog(this.findViewById<RelativeLayout>(R.id.ll_traveller_valid_until)) }
        findViewById<ImageView>(R.id.delete_passport).setOnClickListener { showDeleteDialog(this.findViewById<RelativeLayout>(R.id.ll_traveller_passport)) }
        findViewById<ImageView>(R.id.delete_hkandam_pass).setOnClickListener { showDeleteDialog(this.findViewById<RelativeLayout>(R.id.ll_traveller_hkandam_pass)) }
        findViewById<ImageView>(R.id.delete_tw_pass).setOnClickListener { showDeleteDialog(this.findViewById<RelativeLayout>(R.id.ll_traveller_tw_pass)) }


        // fillForm relabels this view "保存", so it acts as the save button; save submits only after
        // validate passes.
        findViewById<TextView>(R.id.tv_service_rule).setOnClickListener { save() }
        findViewById<ImageView>(R.id.traveller_delete_im).setOnClickListener { deleteTraveller() }
    }

    /**
     * Called from onCreate and again after a colleague is picked. It only sets text and makes
     * sections visible and never hides anything, so sections already shown stay visible on a
     * refill.
     */
    private fun fillForm() {
        setTitle(R.string.use_traveller_replace)
        findViewById<TextView>(R.id.tv_service_rule).text = "保存"
        findViewById<TextView>(R.id.tv_service_rule).setTextColor(Color.WHITE)
        findViewById<TextView>(R.id.tv_service_rule).typeface = Typeface.DEFAULT_BOLD
        val traveller = this.traveller
        if (traveller == null) {
            return
        }
        findViewById<TextView>(R.id.tv_traveller_type).setText(
                when (traveller.source) {
                    0 -> R.string.traveller_type_self
                    1 -> R.string.traveller_type_staff
                    else -> R.string.traveller_type_other
                })
        // Only source 2 has an external-type row; it shows the stored sourceRemarks.
        if (traveller.source == 2) {
            findViewById<RelativeLayout>(R.id.ll_traveller_external_type).visibility = View.VISIBLE
            findViewById<TextView>(R.id.please_external_traveller_type).text = traveller.sourceRemarks
        }
        findViewById<EditText>(R.id.tv_traveller_en_surname).transformationMethod = AllCapTransformationMethod()
        findViewById<EditText>(R.id.tv_traveller_en_name).transformationMethod = AllCapTransformationMethod()

        // When all three names are null, which is the state onActivityResult leaves after picking
        // a colleague, the fields are cleared and show hints. Otherwise each non-empty name is
        // filled in and empty ones keep their current text.
        if (traveller.enFirstName == null && traveller.enLastName == null && traveller.zhName == null) {
            findViewById<EditText>(R.id.tv_traveller_en_surname).setText("")
            findViewById<EditText>(R.id.tv_traveller_en_name).setText("")
            findViewById<EditText>(R.id.tv_traveller_ch_name).setText("")
            findViewById<EditText>(R.id.tv_traveller_en_surname).hint = "${getString(R.string.tv_traveller_en_surname)}"
            findViewById<EditText>(R.id.tv_traveller_en_name).hint = "${getString(R.string.tv_traveller_en_name)}"
            findViewById<EditText>(R.id.tv_traveller_ch_name).hint = "${getString(R.string.tv_traveller_ch_name)}"
        } else {
            val enFirstName = traveller.enFirstName
            val enLastName = traveller.enLastName
            val zhName = traveller.zhName
            if (!TextUtils.isEmpty(enFirstName)) {
                // English names are uppercased before display; the Chinese name is shown as
                // stored.
                findViewById<EditText>(R.id.tv_traveller_en_name).setText(enFirstName!!.uppercase())
            }
            if (!TextUtils.isEmpty(enLastName)) {
                findViewById<EditText>(R.id.tv_traveller_en_surname).setText(enLastName!!.uppercase())
            }
            if (!TextUtils.isEmpty(zhName)) {
                findViewById<EditText>(R.id.tv_traveller_ch_name).setText(zhName)
            }
        }
        val certificatesList = traveller.travellerCertificatesList
        if (certificatesList != null && certificatesList.size > 0) {
            // Each certificate goes to a section by idType: 1 passport, 2 Hong Kong and Macau
            // pass, 3 Taiwan pass, and 0 or any other value the ID card. Two certificates of the
            // same type write into the same section, so the later one overwrites the earlier.
            for (certificate in certificatesList!!) {
               when( certificate.idType)
               {
                   1 -> fillPassport(certificate)
                   2 -> fillHkPass(certificate)
                   3 -> fillTwPass(certificate)
                else -> fillIdCard(certificate)
               }
            }
        } else {//没有证件列表
            // With no certificate list, the ID card section is shown with the traveller's
            // top-level idNumber.
            findViewById<RelativeLayout>(R.id.ll_traveller_valid_until).visibility = View.VISIBLE
            findViewById<EditText>(R.id.tv_traveller_certificates_number).setText(traveller.idNumber)
        }
        if (!TextUtils.isEmpty(traveller.birthDay)) {
            findViewById<TextView>(R.id.tv_traveller_birthday).text = traveller.birthDay
        }
        // Codes 0 and 1 get labels, 2 keeps the "请选择" hint, and any other value leaves empty text.
        // validate rejects empty gender text.
        if (traveller.gender == 2) {
            findViewById<TextView>(R.id.tv_traveller_gender).hint = "请选择"
        } else {
            findViewById<TextView>(R.id.tv_traveller_gender).text = when (traveller.gender) {
                0 -> getString(R.string.man)
                1 -> getString(R.string.woman)
                else -> ""
            }
        }
        val email: String? = traveller.email
        if (!TextUtils.isEmpty(email)) findViewById<EditText>(R.id.tv_traveller_email).setText(email)

        val phone = traveller.phone
        if (!TextUtils.isEmpty(phone)) findViewById<EditText>(R.id.tv_traveller_phone).setText(phone)
    }
    private fun showDatePicker(view: TextView) {
        hideKeyboard(view)
        // The callback formats the picked date's millisecond time with DateUtils.getCommonDate and
        // replaces each "/" with "-". validate turns "-" back into "/" before parsing the text as
        // "yyyy/MM/dd".
        val pvTime = com.bigkoo.pickerview.b.b(this, g { date, _ ->
            val dateText = DateUtils.getCommonDate(date.time)
            view.text = dateText.replace("/", "-")
        }).a()
        if (pvTime.e()) {
            pvTime.f()
        } else {
            pvTime.d()
        }
    }

    /**
     * Adds a certificate section chosen from the id_types array.
     */
    private fun showCertificateTypePicker() {
        val view: TextView = this.findViewById(R.id.add_certificate)
        this.hideKeyboard(view)
        val idTypes = this.resources.getStringArray(R.array.id_types)
        val pvOptions = com.bigkoo.pickerview.b.a(this, e { options1, _, _, _ ->

            val s = idTypes[options1]
            // The chosen label is matched against these exact strings, so the id_types entries
            // must use the same text. Any other entry falls through to the ID card section.
            when (s) {
                "港澳通行证" -> if (certificate != null) fillHkPass(certificate)
                "台湾通行证" -> if (certificate != null) fillTwPass(certificate)
                "护照" -> if (certificate != null) fillPassport(certificate)
                else -> if (certificate != null) fillIdCard(certificate)
            }
        }).a<String>()

        pvOptions.a(idTypes.asList())
        pvOptions.d()
    }

    //选择证件类型
    private fun fillIdCard(certificate: Certificate?) {
        // The section is made visible before its fields are filled, so it is shown even when
        // certificate is null.
        findViewById<RelativeLayout>(R.id.ll_traveller_valid_until).visibility = View.VISIBLE
        if (certificate != null) {
            this.findViewById<EditText>(R.id.tv_traveller_certificates_number).setText(certificate.idNumber)

                    // A stored expireDate is read as epoch milliseconds and shown as "yyyy/MM/dd".
                    // toLong throws NumberFormatException if the string is not numeric.
                    if(certificate.expireDate==null)
                    {
                        this.findViewById<TextView>(R.id.tv_traveller_valid_until).setText("")
                        this.findViewById<TextView>(R.id.tv_traveller_valid_until).hint = "请选择"
                    }
                    else {
                        this.findViewById<TextView>(R.id.tv_traveller_valid_until).setText(DateUtils.getCustomDate(certificate.expireDate!!.toLong(), "yyyy/MM/dd"))
                    }


        } else {
            // With no certificate: if the traveller has no idNumber and the label for
            // traveller.idType from CommonUtils.getTravellerIdType differs from this section's
            // title, only the "请保持与证件一致" hint is set. Otherwise traveller.idNumber is copied into
            // the field, even when it is null.
            if (this.traveller!!.idNumber == null&& CommonUtils.getTravellerIdType(this.traveller!!.idType) != this.findViewById<TextView>(R.id.traveller_certificates).text.toString())
                this.findViewById<EditText>(R.id.tv_traveller_certificates_number).hint ="请保持与证件一致"
            else
            this.findViewById<EditText>(R.id.tv_traveller_certificates_number).setText(this.traveller!!.idNumber)

        }
    }

    /**
     * Same steps as fillIdCard, applied to the Taiwan pass section and compared against its
     * title_tw_pass label.
     */
    private fun fillTwPass(certificate: Certificate?) {
        findViewById<RelativeLayout>(R.id.ll_traveller_tw_pass).visibility = View.VISIBLE
        if (certificate != null) {
            this.findViewById<EditText>(R.id.tv_traveller_tw_pass_number).setText(certificate.idNumber)
            if(certificate.expireDate==null)
            {
                this.findViewById<TextView>(R.id.tv_traveller_valid_until_tw_pass).setText("")
                this.findViewById<TextView>(R.id.tv_traveller_valid_until_tw_pass).hint = "请选择"
            }
            else {
                this.findViewById<TextView>(R.id.tv_traveller_valid_until_tw_pass).setText(DateUtils.getCustomDate(certificate.expireDate!!.toLong(), "yyyy/MM/dd"))
            }
        } else {
            if (this.traveller!!.idNumber == null&& CommonUtils.getTravellerIdType(this.traveller!!.idType) != this.findViewById<TextView>(R.id.title_tw_pass).text.toString())
                this.findViewById<EditText>(R.id.tv_traveller_tw_pass_number).hint ="请保持与证件一致"
            else
            this.findViewById<EditText>(R.id.tv_traveller_tw_pass_number).setText(this.traveller!!.idNumber)

        }

    }

    /**
     * Same steps as fillIdCard, applied to the passport section and compared against its
     * title_passport label.
     */
    private fun fillPassport(certificate: Certificate?) {
        findViewById<RelativeLayout>(R.id.ll_traveller_passport).visibility = View.VISIBLE
        if (certificate != null) {
            this.findViewById<EditText>(R.id.tv_traveller_passport_number).setText(certificate.idNumber)
            if(certificate.expireDate==null)
            {
                this.findViewById<TextView>(R.id.tv_traveller_valid_until_parent).setText("")
                this.findViewById<TextView>(R.id.tv_traveller_valid_until_parent).hint = "请选择"
            }
            else {
                this.findViewById<TextView>(R.id.tv_traveller_valid_until_parent).setText(DateUtils.getCustomDate(certificate.expireDate!!.toLong(), "yyyy/MM/dd"))
            }
        } else {
            if (this.traveller!!.idNumber == null&& CommonUtils.getTravellerIdType(this.traveller!!.idType) != this.findViewById<TextView>(R.id.title_passport).text.toString())
                this.findViewById<EditText>(R.id.tv_traveller_passport_number).hint ="请保持与证件一致"
            else
            this.findViewById<EditText>(R.id.tv_traveller_passport_number).setText(this.traveller!!.idNumber)

        }
    }

    /**
     * Follows fillIdCard's pattern for the Hong Kong and Macau pass section and its
     * title_hkandam_pass label, but in the no-certificate case it puts traveller.idNumber into the
     * hint rather than the text.
     */
    private fun fillHkPass(certificate: Certificate?) {
        findViewById<RelativeLayout>(R.id.ll_traveller_hkandam_pass).visibility = View.VISIBLE
        if (certificate != null) {
            this.findViewById<EditText>(R.id.tv_traveller_hkandam_pass_number).setText(certificate.idNumber)
            if(certificate.expireDate==null)
            {
                this.findViewById<TextView>(R.id.tv_traveller_valid_until_hkandam_pass).setText("")
                this.findViewById<TextView>(R.id.tv_traveller_valid_until_hkandam_pass).hint = "请选择"
            }
            else {
                this.findViewById<TextView>(R.id.tv_traveller_valid_until_hkandam_pass).setText(DateUtils.getCustomDate(certificate.expireDate!!.toLong(), "yyyy/MM/dd"))
            }
        } else {
            if (this.traveller!!.idNumber == null&& CommonUtils.getTravellerIdType(this.traveller!!.idType) != this.findViewById<TextView>(R.id.title_hkandam_pass).text.toString())
                this.findViewById<EditText>(R.id.tv_traveller_hkandam_pass_number).hint ="请保持与证件一致"
            else
            this.findViewById<EditText>(R.id.tv_traveller_hkandam_pass_number).hint = this.traveller!!.idNumber

        }
    }

    private fun showGenderPicker() {
        val view = findViewById<TextView>(R.id.tv_traveller_gender)
        hideKeyboard(view)
        // The labels come from genders_array, and the picked index is kept as the code.
        val genders = resources.getStringArray(R.array.genders_array)
        val pvOptions = com.bigkoo.pickerview.b.a(this, e { options1, option2, options3, view ->
            val s = genders[options1]
            // The picker index is stored as the gender code, so the order of genders_array must
            // match the codes read in fillForm: 0 man, 1 woman. gender also starts from the
            // traveller and from a picked colleague, and validate saves it as it stands.
            gender = options1
            findViewById<TextView>(R.id.tv_traveller_gender).text = s
        }).a<String>()
        pvOptions.a(genders.asList())
        pvOptions.d()
    }

    /**
     * Picker for the traveller's source, using the sources array.
     */
    private fun showTypePicker() {
        val view = findViewById<TextView>(R.id.tv_traveller_type)
        hideKeyboard(view)
        val sources = resources.getStringArray(R.array.sources)
        val pvOptions = com.bigkoo.pickerview.b.a(this, e { options1, option2, options3, view ->
            val s = sources[options1]
            // Index 1 opens the staff list with start_type -1. The label and the source field are
            // left unchanged here and are set by onActivityResult when a colleague comes back.
            if (options1 == 1) {
                val intent = Intent(this@UseTravellerActivityReplace, StaffListActivity::class.java)
                intent.putExtra("start_type", -1)
                startActivityForResult(intent, Constant.StartResult.CHOOSE_STAFF)
            } else {
                // Any other choice clears bindId, which unbinds a colleague picked earlier, and
                // stores the index as source.
                this@UseTravellerActivityReplace.traveller!!.bindId = null
                findViewById<TextView>(R.id.tv_traveller_type).text = s
                source = options1
            }
            // The external-type row is shown only for index 2. Hiding it also makes validate skip
            // the external-type check.
            if (options1 == 2) {
                findViewById<RelativeLayout>(R.id.ll_traveller_external_type).visibility = View.VISIBLE
            } else {
                findViewById<RelativeLayout>(R.id.ll_traveller_external_type).visibility = View.GONE
            }
        }).a<String>()
        pvOptions.a(sources.asList())
        pvOptions.d()
    }




    /**
     * The picked out_sources label is written straight into traveller.sourceRemarks, before any
     * save, as well as into the view that validate checks.
     */
    private fun showOutSourcePicker() {
        val view = findViewById<TextView>(R.id.please_external_traveller_type)
        hideKeyboard(view)
        val sources = resources.getStringArray(R.array.out_sources)
        val pvOptions = com.bigkoo.pickerview.b.a(this, e { options1, option2, options3, view ->
            val s = sources[options1]
            traveller!!.sourceRemarks = s
            findViewById<TextView>(R.id.please_external_traveller_type).text = s
        }).a<String>()
        pvOptions.a(sources.asList())
        pvOptions.d()
    }

    /**
     * Hides the soft keyboard for the view's window. Only when that call reports a change does it
     * request input for the view and then hide again through the application window token, if the
     * manager is still active.
     */
    private fun hideKeyboard(view: View) {
        inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?

        if (inputMethodManager!!.hideSoftInputFromWindow(view.windowToken, 0)) {
            inputMethodManager!!.showSoftInput(view, 0)
            if (inputMethodManager!!.isActive) {
                inputMethodManager!!.hideSoftInputFromWindow(view.applicationWindowToken, 0)
            }
        }
    }

    /**
     * Reads the whole form and checks fields in a fixed order. At the first failure it passes a
     * string resource to c.a and returns false. It rebuilds the certificates and assigns them to
     * traveller partway through, but copies the other fields into traveller only when every check
     * passes and the checkbox is ticked.
     */
    private fun validate(): Boolean {
        // The external-type text is required only while its row is visible, which is source 2.
        if (this.findViewById<RelativeLayout>(R.id.ll_traveller_external_type).visibility == View.VISIBLE) {
            if (TextUtils.isEmpty(this.findViewById<TextView>(R.id.please_external_traveller_type).text)) {
                c.a(this.getString(R.string.please_external_traveller_type))
                return false
            }
        }

        val chName = this.findViewById<EditText>(R.id.tv_traveller_ch_name).text.toString().trim()

        val enSurname = this.findViewById<EditText>(R.id.tv_traveller_en_surname).text.toString().trim()
        val enName = this.findViewById<EditText>(R.id.tv_traveller_en_name).text.toString().trim()
        // A visible ID card section makes the Chinese name mandatory.
        if (findViewById<RelativeLayout>(R.id.ll_traveller_valid_until).visibility == View.VISIBLE) {
            if (TextUtils.isEmpty(chName)) {
                c.a(this.getString(R.string.please_zh_name))
                return false
            }
        }
        // Outside the ID card case, a Chinese name is enough when an English part is missing.
        // Without it, the message depends on the English fields: surname "A" with an empty given
        // name gives full_name, while both empty gives please_english_name.
        if (TextUtils.isEmpty(enSurname) || TextUtils.isEmpty(enName)) {
            if (TextUtils.isEmpty(chName)) {
                if (TextUtils.isEmpty(enSurname) && TextUtils.isEmpty(enName)) {
                    c.a(this.getString(R.string.please_english_name))
                } else {
                    c.a(this.getString(R.string.full_name))
                }
                return false
            }
        }

        // Cleared first so that saving twice does not duplicate certificates.
        certificates.clear()

        // At least one of the four certificate sections has to be visible.
        if (findViewById<RelativeLayout>(R.id.ll_traveller_valid_until).visibility != View.VISIBLE &&
                findViewById<RelativeLayout>(R.id.ll_traveller_passport).visibility != View.VISIBLE &&
                findViewById<RelativeLayout>(R.id.ll_traveller_hkandam_pass).visibility != View.VISIBLE &&
                findViewById<RelativeLayout>(R.id.ll_traveller_tw_pass).visibility != View.VISIBLE) {

            c.a(this.getString(R.string.certificate_judgment))
            return false
        }

        if (findViewById<RelativeLayout>(R.id.ll_traveller_valid_until).visibility == View.VISIBLE) {//必填项身份证
            val idNumber = this.findViewById<EditText>(R.id.tv_traveller_certificates_number).text.toString().trim()
            if (TextUtils.isEmpty(idNumber)) {
                c.a(this.getString(R.string.document_number_is_required))
                return false
            }
            // An ID card number is exactly 15 or 18 characters after trimming. For example, 18
            // passes and 17 fails. The other certificate types have no length rule.
            if (idNumber.length != 15 && idNumber.length != 18) {
                c.a(this.getString(R.string.invalid_id_format))
                return false
            }

            val validUntil = this.findViewById<TextView>(R.id.tv_traveller_valid_until).text.toString().trim()
            if (TextUtils.isEmpty(validUntil)) {
                c.a(this.getString(R.string.valid_until))
                return false
            }

            //身份证必填项，身份证校验
            if (!TextUtils.isEmpty(idNumber)
                    && idNumber.length == 15 && idNumber.length == 18) {
                if (TextUtils.isEmpty(this.findViewById<EditText>(R.id.tv_traveller_ch_name).text.toString().trim())) {
                    c.a(this.getString(R.string.please_zh_name))
                    return false
                }
            }
            // The ID card certificate stores the field's text converted back to "yyyy/MM/dd" and
            // parsed by DateUtils.getCustomTime, as a string.
            val certificate = Certificate()
            certificate.idType = 0 //证件类型0:身份证;1:护照;2:香港通行证(内地居民往来港澳通行证);3:台湾通行证(大陆居民往来台湾通行证)
            certificate.idTypeName = "身份证"
            certificate.idNumber = idNumber
            //有效期yyyy/MM/dd
            certificate.expireDate = DateUtils.getCustomTime(validUntil.replace("-", "/"), "yyyy/MM/dd").toString()

            certificates.add(certificate)

            // Later visible sections overwrite these two fields.
            idType = certificate.idType
            this.idNumber = idNumber
        } else {//英文名校验
            // Without an ID card section, both English name parts are required even when a Chinese
            // name is given.
            val surname = this.findViewById<EditText>(R.id.tv_traveller_en_surname).text.toString().trim()
            val name = this.findViewById<EditText>(R.id.tv_traveller_en_name).text.toString().trim()
            if (TextUtils.isEmpty(surname) || TextUtils.isEmpty(name)) {
                c.a(this.getString(R.string.please_english_name))
                return false
            }

        }

        // Passport: the number and expiry are required, and so are both English name parts.
        if (findViewById<RelativeLayout>(R.id.ll_traveller_passport).visibility == View.VISIBLE) {//护照
            val passportNumber = this.findViewById<EditText>(R.id.tv_traveller_passport_number).text.toString().trim()
            if (TextUtils.isEmpty(passportNumber)) {
                c.a(this.getString(R.string.document_number_is_required))
                return false
            }

            val passportValidUntil = this.findViewById<TextView>(R.id.tv_traveller_valid_until_parent).text.toString().trim()
            if (TextUtils.isEmpty(passportValidUntil)) {
                c.a(this.getString(R.string.valid_until))
                return false
            }

            //护照是英文名校验
            val surname = this.findViewById<EditText>(R.id.tv_traveller_en_surname).text.toString().trim()
            val name = this.findViewById<EditText>(R.id.tv_traveller_en_name).text.toString().trim()
            if (TextUtils.isEmpty(surname) || TextUtils.isEmpty(name)) {
                c.a(this.getString(R.string.please_english_name))
                return false
            }

            val certificate = Certificate()
            certificate.idType = 1 //证件类型0:身份证;1:护照;2:香港通行证(内地居民往来港澳通行证);3:台湾通行证(大陆居民往来台湾通行证)
            certificate.idTypeName = "护照"
            certificate.idNumber = passportNumber
            //有效期yyyy/MM/dd
            certificate.expireDate = DateUtils.getCustomTime(passportValidUntil.replace("-", "/"), "yyyy/MM/dd").toString()

            certificates.add(certificate)

            idType = certificate.idType
            idNumber = passportNumber
        }

        // Hong Kong and Macau pass: the same three requirements as the passport.
        if (findViewById<RelativeLayout>(R.id.ll_traveller_hkandam_pass).visibility == View.VISIBLE) {//港澳通行证
            val hkAndMacauNumber = this.findViewById<EditText>(R.id.tv_traveller_hkandam_pass_number).text.toString().trim()
            if (TextUtils.isEmpty(hkAndMacauNumber)) {
                c.a(this.getString(R.string.document_number_is_required))
                return false
            }

            val validUntilHkAndMacau = this.findViewById<TextView>(R.id.tv_traveller_valid_until_hkandam_pass).text.toString().trim()
            if (TextUtils.isEmpty(validUntilHkAndMacau)) {
                c.a(this.getString(R.string.valid_until))
                return false
            }

            val surname = this.findViewById<EditText>(R.id.tv_traveller_en_surname).text.toString().trim()
            val name = this.findViewById<EditText>(R.id.tv_traveller_en_name).text.toString().trim()
            if (TextUtils.isEmpty(surname) || TextUtils.isEmpty(name)) {
                c.a(this.getString(R.string.please_english_name))
                return false
            }
            val certificate = Certificate()
            certificate.idType = 2 //证件类型0:身份证;1:护照;2:香港通行证(内地居民往来港澳通行证);3:台湾通行证(大陆居民往来台湾通行证)
            certificate.idTypeName = "港澳通行证"
            certificate.idNumber = hkAndMacauNumber
            certificate.expireDate = DateUtils.getCustomTime(validUntilHkAndMacau.replace("-", "/"), "yyyy/MM/dd").toString()//yyyy/MM/dd
            // The pass name is "given/surname": given "A" and surname "B" give "A/B". The ID card
            // and passport certificates leave name unset.
            certificate.name = "$name/$surname"

            certificates.add(certificate)

            idType = certificate.idType
            idNumber = hkAndMacauNumber
        }

        // Taiwan pass: the same three requirements, and the same "given/surname" name.
        if (findViewById<RelativeLayout>(R.id.ll_traveller_tw_pass).visibility == View.VISIBLE) {//台湾通行证
            val taiwanNumber = this.findViewById<EditText>(R.id.tv_traveller_tw_pass_number).text.toString().trim()
            if (TextUtils.isEmpty(taiwanNumber)) {
                c.a(this.getString(R.string.document_number_is_required))
                return false
            }


            val validUntilTaiwan = this.findViewById<TextView>(R.id.tv_traveller_valid_until_tw_pass).text.toString().trim()
            if (TextUtils.isEmpty(validUntilTaiwan)) {
                c.a(this.getString(R.string.valid_until))
                return false
            }

            val surname = this.findViewById<EditText>(R.id.tv_traveller_en_surname).text.toString().trim()
            val name = this.findViewById<EditText>(R.id.tv_traveller_en_name).text.toString().trim()
            if (TextUtils.isEmpty(surname) || TextUtils.isEmpty(name)) {
                c.a(this.getString(R.string.please_english_name))
                return false
            }
            val certificate = Certificate()
            certificate.idType = 3 //证件类型0:身份证;1:护照;2:香港通行证(内地居民往来港澳通行证);3:台湾通行证(大陆居民往来台湾通行证)
            certificate.idTypeName = "台湾通行证"
            certificate.idNumber = taiwanNumber
            certificate.expireDate = DateUtils.getCustomTime(validUntilTaiwan.replace("-", "/"), "yyyy/MM/dd").toString()
            certificate.name = "$name/$surname"

            certificates.add(certificate)

            idType = certificate.idType
            idNumber = taiwanNumber
        }

        // Assigned before the remaining checks, so traveller keeps the new list even if a later
        // check fails.
        traveller!!.travellerCertificatesList = certificates //需要填写几张就加几个 travellerCertificates add

        //出生日期
        val birthday = this.findViewById<TextView>(R.id.tv_traveller_birthday).text.toString().trim()
        if (TextUtils.isEmpty(birthday)) {
            c.a(this.getString(R.string.birth_date_is_required))
            return false
        }

        //出行人性别
        val gender = this.findViewById<TextView>(R.id.tv_traveller_gender).text.toString().trim()
        if (TextUtils.isEmpty(gender)) {
            c.a(this.getString(R.string.traveller_gender_required))
            return false
        }


        //国籍
        val country = this.findViewById<TextView>(R.id.traveller_nationality).text.toString().trim()
        if (TextUtils.isEmpty(country)) {
            c.a(this.getString(R.string.traveller_nationality_required))
            return false
        }

        //email
        val email = this.findViewById<EditText>(R.id.tv_traveller_email).text.toString().trim()
        if (TextUtils.isEmpty(email)) {
            c.a(this.getString(R.string.email_is_required))
            return false
        } else if (!CheckUtils.isEmail(email)) {
            c.a(this.getString(R.string.invalid_email_format))
            return false
        }

        //手机号码
        val phone = this.findViewById<EditText>(R.id.tv_traveller_phone).text.toString().trim()
        if (TextUtils.isEmpty(phone)) {
            c.a(this.getString(R.string.phone_is_required))
            return false
        } else if (!CheckUtils.isPhone(phone)) {
            c.a(this.getString(R.string.invalid_phone_format))
            return false
        }

        // Index 0 exists here: at least one section is visible, and each visible section either
        // returned false above or added a certificate. It is the first visible one in the order ID
        // card, passport, Hong Kong and Macau pass, Taiwan pass, while the idType and idNumber
        // fields hold the last.
        if (this.findViewById<CheckBox>(R.id.traveller_explain_checkbox).isChecked) {
            //name 和 idNumber 用第一张证件填写
            this.traveller!!.name = this.traveller!!.travellerCertificatesList[0].name
            this.traveller!!.idNumber = this.traveller!!.travellerCertificatesList[0].idNumber
            this.traveller!!.idType = this.traveller!!.travellerCertificatesList[0].idType
            this.traveller!!.name = ""
            this.traveller!!.zhName = chName //就算为空也要置空
            this.traveller!!.enLastName = enSurname
            this.traveller!!.enFirstName = enName
            this.traveller!!.birthDay = birthday
            this.traveller!!.email = email
            this.traveller!!.gender = this.gender
            this.traveller!!.phone = phone
            this.traveller!!.country = country
            // Source 2 shows the external-type row again with the stored sourceRemarks.
            this.traveller!!.source = source
            if (this.source == 2) {
                this.findViewById<RelativeLayout>(R.id.ll_traveller_external_type).visibility = View.VISIBLE
                findViewById<TextView>(R.id.please_external_traveller_type).text = traveller?.sourceRemarks
            }
            return true
        }
        // Reached only when every check passed but the checkbox is unticked; traveller then keeps
        // its old fields, apart from the certificate list assigned above.
        c.a(this.getString(R.string.traveller_explain_checkbox))
        return false

    }

    /**
     * The cancel button has an empty listener. On "确认" the section is hidden and the shared
     * certificates list is cleared, which also empties traveller's certificate list after a
     * validate, until the next validate rebuilds it.
     */
    private fun showDeleteDialog(layout:RelativeLayout) {
       var  dialog= EnsureDialog(this)
       dialog
               .a().a(Gravity.CENTER)
               .a("确定删除证件信息吗", resources.getColor(R.color.account_policy_title))
               .a(false)
               .b("取消", getResources().getColor(R.color.btn_cancel), View.OnClickListener {})
               .a("确认", resources.getColor(R.color.btn_cancel), View.OnClickListener {
                   layout.visibility=View.GONE
                  certificates.clear()
                   dialog.b()
               })
               .c()
    }


    /**
     * Validation has to pass first, because validate is what copies the form into traveller before
     * it is sent.
     */
    private fun save() {
        if (validate())
            submitTraveller()
    }

    /**
     * Deletes by traveller.travellerId with no prompt of its own. On success it returns RESULT_OK
     * with an empty intent and closes, and the subscription is added to subscriptions.
     */
    private fun deleteTraveller() {
        val netUtils = NetUtils.getInstance(this)
        val subscription = netUtils.deleteTraveller(traveller!!.travellerId, object : NetHandleSubscriber(actionHandler, this@UseTravellerActivityReplace) {
            override fun getRequestString(): String {
                return this@UseTravellerActivityReplace.getString(R.string.message_deleting)
            }

            override fun onSuccess(element: JsonElement) {
                val intent = Intent()
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
        subscriptions.add(subscription)
    }

    private fun submitTraveller() {
        val netUtils = NetUtils.getInstance(this)
        // Sends the traveller through TravellerService.saveNew on the IO scheduler and handles the
        // reply on the main thread.
        val subscription = netUtils.retrofit
                .create(TravellerService::class.java)
                .saveNew(traveller)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetHandleSubscriber(actionHandler, this@UseTravellerActivityReplace) {
                    override fun getRequestString(): String {
                        return this@UseTravellerActivityReplace.getString(R.string.message_saving)
                    }

                    override fun onLogicError(code: Int, msg: String, element: JsonElement?) {
                        // Codes 4007, 4006 and 2012 post REQUEST_END, 2007 posts RESULT_NO_MORE,
                        // and each then passes its own string to c.a and returns without calling
                        // super. All other codes go to the inherited handling.
                        when (code) {
                            4007 -> {
                                actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END)
                                c.a(getString(R.string.staff_not_exist))
                                return
                            }
                            4006 -> {
                                actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END)
                                c.a(getString(R.string.non_employees_can_not_operate))
                                return
                            }
                            2012 -> {
                                actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END)
                                c.a(getString(R.string.approach_traveller_limit))
                                return
                            }
                            2007 -> {
                                actionHandler.sendEmptyMessage(Constant.MessageCode.RESULT_NO_MORE)
                                c.a(getString(R.string.traveller_not_found))
                                return
                            }
                        }
                        super.onLogicError(code, msg, element)
                    }

                    override fun onSuccess(element: JsonElement) {
                        // The response replaces the edited traveller and is returned under the
                        // same "delivery_entity" key that onCreate reads.
                        this@UseTravellerActivityReplace.traveller = gson.fromJson(element, Traveller::class.java)
                        val intent = Intent()
                        intent.putExtra("delivery_entity", traveller)
                        setResult(Activity.RESULT_OK, intent)
                        c.a("编辑成功")
                        finish()
                    }
                })
        subscriptions.add(subscription)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful staff pick is handled. The non-null cast fails if the returned extra
        // is missing.
        if (requestCode == Constant.StartResult.CHOOSE_STAFF && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val staffInfo = data.getSerializableExtra("delivery_entity") as Staff
                // The colleague is bound by staffId with source 1, and their name, phone, gender
                // and email are copied. Clearing the three name parts makes fillForm blank the
                // name fields and show hints. The existing certificate list is kept and shown
                // again.
                source = 1
                this.traveller?.bindId = staffInfo.staffId
                this.traveller?.source = 1
                this.traveller?.name = staffInfo.staffUserName
                this.traveller!!.enFirstName = null
                this.traveller?.enLastName = null
                this.traveller?.zhName = null
                this.traveller?.phone = staffInfo.staffUserPhone
                this.traveller?.gender = staffInfo.gender
                gender = staffInfo.gender
                this.traveller?.email = staffInfo.staffUserEmail
                this.traveller?.idType = 0
                Toast.makeText(this, R.string.complete_selected_colleague_info, Toast.LENGTH_SHORT).show()
                fillForm()
            }
        }
        // Every result, including unhandled ones, is also passed to the superclass.
        super.onActivityResult(requestCode, resultCode, data)
    }
}
