/*
 * Lets the user switch delegated approval on or off for one Agent record, pick a staff member to
 * hold it and choose a start and end date, then inserts or updates that record through
 * ApprovalService. onCreate reads the record and its grantee from the launching intent, keeps them
 * as a snapshot and fills the form from a separate working copy. fillAgentFromForm copies the form
 * into the working copy, and validateAndSave checks it before submitAgent sends it. On success the
 * server's record and the chosen staff go back to the caller under the same extra keys onCreate
 * reads. onBackPressed compares the snapshot's state with the working state to decide whether to
 * ask for confirmation.
 */
package com.obdevo.nortavel.setting

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import com.coder.zzq.smartshow.a.c
import com.google.gson.JsonElement
import com.obdevo.nortavel.R
import com.obdevo.nortavel.approval.Agent
import com.obdevo.nortavel.approval.ApprovalService
import com.obdevo.nortavel.approval.ApprovalState
import com.obdevo.nortavel.base.BaseActivity
import com.obdevo.nortavel.net.CommonBean
import com.obdevo.nortavel.net.NetUtils
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber
import com.obdevo.nortavel.staff.activity.StaffListActivity
import com.obdevo.nortavel.staff.model.StaffInfo
import com.obdevo.nortavel.utils.CommonUtils
import com.obdevo.nortavel.utils.Constant
import com.obdevo.nortavel.utils.DateUtils
import com.obdevo.nortavel.utils.PreferenceUtils
import com.obdevo.nortavel.utils.RepeatedlyClickUtils
import java.util.Calendar
import java.util.TimeZone
import kotlinx.android.synthetic.main.activity_approval_grant.*
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ApprovalGrantActivity : BaseActivity(), View.OnClickListener{

    /**
     * Working copy that fillAgentFromForm edits and submitAgent sends; onSuccess replaces it with
     * the server's version when one is returned.
     */
    private var agent: Agent? = null
    /**
     * Snapshot of the record as opened. It stays non-null after onCreate, and an empty
     * agentContractId on it makes submitAgent insert instead of update.
     */
    private var sourceAgent: Agent? = null
    private var initialStaff: StaffInfo? = null
    /**
     * Currently chosen grantee. A visible tv_grant_agent_staff_select label is the marker that
     * this is set, and validateAndSave checks that label, not this field.
     */
    private var grantStaff: StaffInfo? = null

    /**
     * Both pickers are built on first use and reused afterwards, with only their shown date
     * refreshed.
     */
    private var startDatePicker: DatePickerDialog? = null
    private var endDatePicker: DatePickerDialog? = null
    private var confirmDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_approval_grant)
        sourceAgent = intent.getParcelableExtra<Agent>("delivery_entity")
        initialStaff = intent.getSerializableExtra("delivery_entity_sub") as StaffInfo?

        tv_grant_agent_staff.setOnClickListener(this)
        tv_grant_agent_staff_select.setOnClickListener(this)
        switch_grant.setOnCheckedChangeListener { _, isChecked ->
            layout_grant_content.visibility = if (isChecked) View.VISIBLE else View.GONE
        }
        tv_grant_start_time.setOnClickListener {
            // Sets the process default zone before Calendar.getInstance and also sets the zone on
            // the calendar, so the picker opens on the day shown in GMT+08.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+08"))
            val calendar = Calendar.getInstance().apply {
                timeZone = TimeZone.getTimeZone("GMT+08")
                timeInMillis = DateUtils.getCommonTime(tv_grant_start_time.text.toString())
            }
            if (startDatePicker == null) {
                // The month is zero-based, as in Calendar, and set() keeps the time of day from
                // getInstance.
                startDatePicker = DatePickerDialog(this, DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                    TimeZone.setDefault(TimeZone.getTimeZone("GMT+08"))
                    val calendarCallback = Calendar.getInstance().apply {
                        timeZone = TimeZone.getTimeZone("GMT+08")
                        set(year, month, dayOfMonth)
                    }
                    val oldEndTime = DateUtils.getCommonTime(tv_grant_end_time.text.toString())
                    // Keeps start no later than end. If the shown end is a day earlier than the
                    // picked start, both fields get the picked day.
                    if (calendarCallback.timeInMillis > oldEndTime) {
                        tv_grant_start_time.text = DateUtils.getCommonDate(calendarCallback.timeInMillis)
                        tv_grant_end_time.text = tv_grant_start_time.text
                    } else {
                        tv_grant_start_time.text = DateUtils.getCommonDate(calendarCallback.timeInMillis)
                    }
                    startDatePicker?.dismiss()
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
            } else {
                // A reused dialog would otherwise open on the last picked date instead of the one
                // now in the field.
                startDatePicker!!.datePicker.updateDate(calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
            }
            startDatePicker?.show()
        }
        tv_grant_end_time.setOnClickListener {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+08"))
            val calendar = Calendar.getInstance().apply {
                timeZone = TimeZone.getTimeZone("GMT+08")
                timeInMillis = DateUtils.getCommonTime(tv_grant_end_time.text.toString())
            }
            if (endDatePicker == null) {
                endDatePicker = DatePickerDialog(this, DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                    TimeZone.setDefault(TimeZone.getTimeZone("GMT+08"))
                    val calendarCallback = Calendar.getInstance().apply {
                        timeZone = TimeZone.getTimeZone("GMT+08")
                        set(year, month, dayOfMonth)
                    }
                    val oldStartTime = DateUtils.getCommonTime(tv_grant_start_time.text.toString())
                    // Mirror of the start rule: an end picked before the shown start pulls the
                    // start back to the same day.
                    if (calendarCallback.timeInMillis < oldStartTime) {
                        tv_grant_end_time.text = DateUtils.getCommonDate(calendarCallback.timeInMillis)
                        tv_grant_start_time.text = tv_grant_end_time.text
                    } else {
                        tv_grant_end_time.text = DateUtils.getCommonDate(calendarCallback.timeInMillis)
                    }
                    endDatePicker?.dismiss()
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
            } else {
                endDatePicker!!.datePicker.updateDate(calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
            }
            endDatePicker?.show()
        }

        // The switch starts on only when an existing record arrives in the VALID state.
        val isChecked = sourceAgent?.let { it.agentContractState == ApprovalState.VALID } ?: false
        if (sourceAgent != null) {
            // The Gson round trip makes agent and grantStaff separate objects, so edits to them
            // leave sourceAgent and initialStaff as they were for the back-press comparison.
            agent = gson.fromJson(gson.toJson(sourceAgent), Agent::class.java)
            grantStaff = gson.fromJson(gson.toJson(initialStaff), StaffInfo::class.java)

            switch_grant.isChecked = isChecked
            tv_grant_start_time.text = DateUtils.getCommonDate(DateUtils.getLongTime(sourceAgent!!.startedAt))
            tv_grant_end_time.text = DateUtils.getCommonDate(DateUtils.getLongTime(sourceAgent!!.expiredAt))
            val staff = initialStaff
            if (staff != null) {
                tv_grant_agent_staff.visibility = View.GONE
                tv_grant_agent_staff_select.visibility = View.VISIBLE
                tv_grant_agent_staff_select.text = staff.staffUserName
            } else {
                tv_grant_agent_staff.visibility = View.VISIBLE
                tv_grant_agent_staff_select.visibility = View.GONE
            }
        } else {
            // A new record starts in the waiting state with no id, so it can only be inserted.
            agent = Agent(
                    agentContractId = null,
                    origin = null,
                    agent = null,
                    agentContractState = ApprovalState.WAITING_FOR_COMFRIMATION,
                    createdAt = null,
                    startedAt = null,
                    expiredAt = null
            )
            // The copy gives the new record a snapshot with the same values, so later checks on
            // sourceAgent need no separate null case.
            sourceAgent = agent?.copy(
                    agentContractId = agent?.agentContractId,
                    origin = agent?.origin,
                    agent = agent?.agent,
                    agentContractState = agent?.agentContractState,
                    createdAt = agent?.createdAt,
                    startedAt = agent?.startedAt,
                    expiredAt = agent?.expiredAt
            )

            switch_grant.isChecked = false
            val defaultTime = DateUtils.getCommonDate(System.currentTimeMillis())
            tv_grant_start_time.text = defaultTime
            tv_grant_end_time.text = defaultTime
            tv_grant_agent_staff.visibility = View.VISIBLE
            tv_grant_agent_staff_select.visibility = View.GONE
        }

    }

    /**
     * The dialog is built once. Later calls only swap the message, and the positive and negative
     * actions stay the same. Yes runs validateAndSave, and No leaves without saving.
     */
    private fun showConfirmDialog(message: String) {
        if (confirmDialog == null) {
            confirmDialog = AlertDialog.Builder(this)
                    .setTitle(R.string.tips)
                    .setMessage(message)
                    .setPositiveButton(R.string.yes, { _, _ ->
                        validateAndSave()
                    })
                    .setNegativeButton(R.string.not, { dialog, _ ->
                        dialog.dismiss()
                        finish()
                    })
                    .create()
        } else {
            confirmDialog!!.setMessage(message)
        }
        confirmDialog!!.show()
    }

    override fun onBackPressed() {
        // Runs first so agent's state matches the switch before it is compared with the snapshot.
        fillAgentFromForm()
        // A record that was VALID and is now switched off gets a confirmation to close the grant
        // to the original grantee. A switched-off form in any other case just leaves. A
        // switched-on form always asks whether to save.
        if (sourceAgent?.agentContractState == ApprovalState.VALID && agent!!.agentContractState == ApprovalState.WAITING_FOR_COMFRIMATION) {
            showConfirmDialog("您要关闭对${initialStaff!!.staffUserName}的授权么？")
        } else if (!switch_grant.isChecked) {
            super.onBackPressed()
        } else {
            showConfirmDialog("信息已变更，您是否要保存？")
        }
    }

    /**
     * Sets state from the switch. When off, agent.agent keeps its earlier grantee. origin is
     * always the current company's staff id, and the date texts are turned into a start-of-range
     * and end-of-range value.
     */
    private fun fillAgentFromForm() {
        if (switch_grant.isChecked) {
            agent!!.agentContractState = ApprovalState.VALID
            agent!!.agent = grantStaff?.staffId
        } else {
            agent!!.agentContractState = ApprovalState.WAITING_FOR_COMFRIMATION
        }
        val company = PreferenceUtils.getInstance(this).currentCompany
        val staffInfo = company.staff
        agent!!.origin = staffInfo.staffId
        agent!!.startedAt = DateUtils.getLongDate(DateUtils.getCommonTime(tv_grant_start_time.text.toString()))
        agent!!.expiredAt = DateUtils.getLongDateEnd(DateUtils.getCommonTime(tv_grant_end_time.text.toString()))
    }

    private fun validateAndSave() {

        // Saving with the switch off only makes sense when it closes a record that was not already
        // waiting, so anything else gets a toast and stops.
        if (!switch_grant.isChecked) {
            if (sourceAgent == null) {
                Toast.makeText(this, "请开启代理审批再保存", Toast.LENGTH_SHORT).show()
                return
            }
            if (sourceAgent!!.agentContractState == ApprovalState.WAITING_FOR_COMFRIMATION) {
                Toast.makeText(this, "请开启代理审批再保存", Toast.LENGTH_SHORT).show()
                return
            }
        }

        if (switch_grant.isChecked) {
            //校验授权人
            if (tv_grant_agent_staff_select.visibility == View.GONE) {
                Toast.makeText(this, "请选择授权人", Toast.LENGTH_SHORT).show()
                return
            }
        }
        fillAgentFromForm()
        submitAgent()
    }

    private fun submitAgent() {
        // An empty agentContractId on the snapshot means the record was never stored, so it is
        // inserted. Otherwise it is updated by its id.
        val observable: Observable<CommonBean> = if (CommonUtils.isTextEmpty(sourceAgent!!.agentContractId)) {
            NetUtils.getInstance(this).retrofit
                    .create(ApprovalService::class.java).insertAgent(agent!!)
        } else {
            NetUtils.getInstance(this).retrofit
                    .create(ApprovalService::class.java).updateAgent(agent!!, agent!!.agentContractId!!)
        }
        // The request runs on the io scheduler and the callbacks run on the main thread. Adding
        // the subscription to subscriptions ties it to the activity.
        subscriptions.add(observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetHandleSubscriber(actionHandler, this) {

                    override fun onLogicError(status: Int, msg: String?, data: JsonElement?) {
                        // Status 1000 is handled here and every other status goes to the base
                        // handler. REQUEST_END is sent to actionHandler first. Then a switched-on
                        // form or a visible grantee label passes the message the code marks as not
                        // being allowed to choose oneself to c.a and stays open. Otherwise the
                        // save is treated as done and the activity finishes.
                        if (status == 1000) {
                            actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END)
                            if (switch_grant.isChecked || tv_grant_agent_staff_select.visibility != View.GONE) {
                                //不能选择自己
                                c.a("不能选择自己")
                            } else {
                                //保存成功
                                c.a("保存成功")
                                setResult(Activity.RESULT_OK, Intent().apply {
                                    putExtra("delivery_entity", agent)
                                    putExtra("delivery_entity_sub", grantStaff)
                                })
                                finish()
                            }
                        } else {
                            super.onLogicError(status, msg, data)
                        }
                    }

                    override fun onSuccess(data: JsonElement?) {
                        if (data != null) {
                            // If the server returns no body, the locally filled agent is what gets
                            // returned.
                            agent = gson.fromJson<Agent>(data, Agent::class.java)
                        }
                        // The toast text depends on the resulting state: a waiting record gets the
                        // grant-closed message, and any other state gets the saved message.
                        Toast
                                .makeText(this@ApprovalGrantActivity, if (agent?.agentContractState == ApprovalState.WAITING_FOR_COMFRIMATION) "授权已关闭" else "保存成功", Toast.LENGTH_SHORT)
                                .show()
                        setResult(Activity.RESULT_OK, Intent().apply {
                            putExtra("delivery_entity", agent)
                            putExtra("delivery_entity_sub", grantStaff)
                        })
                        finish()
                    }
                }))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    Constant.StartResult.CHOOSE_STAFF -> {
                        // Only a RESULT_OK reply to the CHOOSE_STAFF request changes the grantee.
                        // The selected label is then shown with the staff name.
                        grantStaff = data?.getSerializableExtra("delivery_entity") as StaffInfo
                        tv_grant_agent_staff.visibility = View.GONE
                        tv_grant_agent_staff_select.visibility = View.VISIBLE
                        tv_grant_agent_staff_select.text = grantStaff?.staffUserName
                    }
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.simple_save, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        item?.also {
            when (it.itemId) {
                // The save item runs the same checks as the dialog's Yes button, and the super
                // result is returned either way.
                R.id.simple_save -> validateAndSave()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onClick(v: View?) {
        // Taps that come too close together are ignored.
        if (!RepeatedlyClickUtils.isNotFastClick()) return
        when (v!!.id) {
            R.id.tv_grant_agent_staff -> {
                // Opens the staff list with start_type 5 and expects the choice back in
                // onActivityResult.
                startActivityForResult(Intent(this, StaffListActivity::class.java).apply {
                    putExtra("start_type", 5)
                }, Constant.StartResult.CHOOSE_STAFF)
            }
            R.id.tv_grant_agent_staff_select -> {
                // Tapping the selected name clears the choice. Hiding the label is what makes
                // validateAndSave reject a switched-on save.
                tv_grant_agent_staff_select.visibility = View.GONE
                tv_grant_agent_staff.visibility = View.VISIBLE
                grantStaff = null
            }
        }
    }
}
