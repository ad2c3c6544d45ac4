/*
 * Builds the basic-info page of an expense reimbursement: its name, purpose, project, linked apply
 * document and the company's custom fields. All state is shared through a ReimbursePagerAdapter
 * controller, which must be set with setController before initView runs, because initView reads it
 * straight away. initView fills the views from the controller's Reimburse, then either loads the
 * linked apply or refreshes its row, and fetches the custom fields. The project and apply pickers
 * report back through onActivityResult. The host reads the form back with validate, hasYesField
 * and collectBill.
 */
package com.obdevo.nortavel.reimburse.expense;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.StateApplyActivity;
import com.obdevo.nortavel.applyFor.adapter.CustomParentAdapter;
import com.obdevo.nortavel.applyFor.model.ApplyForDocument;
import com.obdevo.nortavel.applyFor.model.CustomField;
import com.obdevo.nortavel.applyFor.model.FormField;
import com.obdevo.nortavel.applyFor.model.Project;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.base.BaseFragment;
import com.obdevo.nortavel.company.CompanyService;
import com.obdevo.nortavel.company.config.BusinessPurpose;
import com.obdevo.nortavel.company.config.Company;
import com.obdevo.nortavel.companyProject.activity.ProjectSearchActivity;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.reimburse.adapter.ReimbursePagerAdapter;
import com.obdevo.nortavel.reimburse.model.Reimburse;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;
import com.obdevo.nortavel.view.adapter.RoundAdapter;
import com.obdevo.nortavel.view.decoration.CustomSpacingDecoration;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ExpenseBaseInfoFragment extends BaseFragment {

    //intent result
    private static final int ACTIVITY_APPLY_CODE = 225;
    /**
     * Request codes that onActivityResult uses to tell an apply pick apart from a project pick.
     */
    private static final int ACTIVITY_PROJECT_CODE = 226;
    private EditText etProject, etReason, etName, etApply;
    private ReimbursePagerAdapter controller;
    /**
     * editable is true only for reimburse types 0 and 1 and gates every touch action. localTraffic
     * records whether the purpose text equals the local-traffic string and is passed on through
     * controller.setDeliveryFlag.
     */
    private boolean localTraffic, editable;
    private View layoutApply;
    private TextInputLayout inputLayout;
    private TextView tvRelate, tvHint;
    private ImageView imageRelate;
    private CustomParentAdapter fieldAdapter;
    private RecyclerView recyclerIntracompany;
    /**
     * Custom field definitions kept from the last loadCustomFields response, only those whose
     * document type is REIMBURSE_TRAVEL.
     */
    private ArrayList<CustomField> applyDocuments;
    /**
     * Set only after an apply is picked in onActivityResult, so that loadApply stores the fetched
     * apply in the controller; loadApply clears it again afterwards.
     */
    private boolean needRefresh = false;
    /**
     * Cached answer for hasYesField(); refreshFieldAdapter and hasYesField() recompute it.
     */
    private boolean hasYesField;
    private ArrayList<BusinessPurpose> businessPurposes;
    /**
     * True when the current company configures business purposes; findPurpose and collectBill
     * match purpose text against that list only when this is set.
     */
    private boolean hasPurposes;
    private Company company;

    /**
     * 加载关联申请单
     */
    private void loadApply(String applyId) {
        // Fetches the apply by id. Without needRefresh (the initial load from initView), the
        // controller keeps its current apply and only the row is redrawn; after a pick, the
        // fetched apply replaces it.
        subscriptions.add(NetUtils.getInstance(getActivity())
                .getApply(applyId, new NetHandleSubscriber(handler, getActivity()) {
                    @Override
                    protected void onSuccess(JsonElement response) {
                        //申请单信息
                        progressDialog.dismiss();
                        ApplyForDocument apply = gson.fromJson(response, ApplyForDocument.class);
                        if (needRefresh)
                            controller.setApplyFor(apply);
                        refreshApplyView();
                        needRefresh = false;
                    }
                }));
    }

    /**
     * 根据 businessPurposes的 purposes 找到它
     */
    private BusinessPurpose findPurpose(String purposes) {
        // Returns null when the company has no purposes, which includes the case where the popup
        // shows the default resource array.
        if (!hasPurposes || CommonUtils.INSTANCE.isListEmpty(businessPurposes)) {
            return null;
        }
        // Matches on exact purpose text and returns the first hit; disabled purposes are searched
        // too, because this scans the full list.
        for (BusinessPurpose businessPurpose : businessPurposes) {
            if (businessPurpose.getPurposes().equals(purposes)) {
                return businessPurpose;
            }
        }
        return null;
    }


    private void loadCustomFields() {
        // Requests the custom fields for the stored current company id on an io thread and handles
        // the response on the main thread; the empty onStart overrides the base subscriber's start
        // hook.
        subscriptions.add(NetUtils.getInstance(getActivity()).getRetrofit()
                .create(CompanyService.class)
                .customFields(PreferenceUtils.getInstance(getActivity()).getCurrentCompanyId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetHandleSubscriber(handler, getActivity(), false) {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    protected void onLogicError(int code, String error, JsonElement response) {
                        super.onLogicError(code, error, response);
                    }

                    @Override
                    protected void onSuccess(@Nullable JsonElement response) {
                        ArrayList<CustomField> tmp = gson.fromJson(response, new TypeToken<ArrayList<CustomField>>() {
                        }.getType());
                        // The list is rebuilt on every success, so a reload after an apply pick
                        // replaces the previous definitions instead of appending to them.
                        applyDocuments = new ArrayList<>();
                        //  将 REIMBURSE_TRAVEL 类型单据添加到applyDocuments 数组(区分 REIMBURSE_TRAVEL和 REIMBURSE_EXPENSE)
                        for(CustomField customField : tmp) {
                            // The constant is compared first, so a field with no document type is
                            // skipped rather than failing.
                            if("REIMBURSE_TRAVEL".equals(customField.getDocumentType())) {
                                applyDocuments.add(customField);
                            }
                        }
                        refreshFieldAdapter();
                    }
                }));
    }

    // 显示自定义字段，并恢复已填写的值
    private void refreshFieldAdapter() {
        // With no travel definitions nothing is bound. The adapter is built once, from the first
        // list, and reused.
        if (applyDocuments.size() > 0) {
            if (fieldAdapter == null)
                fieldAdapter = new CustomParentAdapter(getActivity(), applyDocuments);
            // Saved field instances on the Reimburse take precedence. hasYesField is recomputed
            // over every value of every saved field; for example, a single field holding ["否","是"]
            // gives true.
            if (controller.getReimburse().getCustomFieldInstances() != null
                    && !CommonUtils.INSTANCE.isListEmpty(controller.getReimburse().getCustomFieldInstances())
                    && controller.getReimburse().getCustomFieldInstances().size() > 0) {
                hasYesField = false;
                for(FormField formField : controller.getReimburse().getCustomFieldInstances()) {
                    for(String str : formField.getFieldValues()) {
                        hasYesField |= str.equals("是");
                    }
                }
                if(!CommonUtils.INSTANCE.isListEmpty(controller.getReimburse().getCustomFieldInstances()))
                    fieldAdapter.restoreValues(controller.getReimburse().getCustomFieldInstances());
            } else {
                // With no saved instances, the adapter is refilled from its own current values, so
                // binding it again keeps what was already entered.
                if (fieldAdapter.collectFormFields(false) != null)
                    fieldAdapter.restoreValues(fieldAdapter.collectFormFields(false));
            }
            recyclerIntracompany.setAdapter(fieldAdapter);
        }
    }

    /**
     * The apply row is hidden when the Reimburse has no company id. Otherwise a linked apply shows
     * its getTxm text together with the tvRelate unlink control, and no apply shows the image with
     * empty text.
     */
    private void refreshApplyView() {
        if (controller.getReimburse() == null
                || TextUtils.isEmpty(controller.getReimburse().getCompanyId())) {
            layoutApply.setVisibility(View.GONE);
        } else {
            layoutApply.setVisibility(View.VISIBLE);
            if (controller.getApplyFor() == null) {
                tvRelate.setVisibility(View.GONE);
                imageRelate.setVisibility(View.VISIBLE);
                etApply.setText("");
            } else {
                tvRelate.setVisibility(View.VISIBLE);
                imageRelate.setVisibility(View.GONE);
                etApply.setText(controller.getApplyFor().getTxm());
            }
        }
        // Makes the activity rebuild its options menu; the null check covers a network callback
        // that arrives after the fragment has detached.
        if (getActivity() != null)
            getActivity().invalidateOptionsMenu();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_expense_base_info, container, false);
        String[] reasons;
        View layoutProject = rootView.findViewById(R.id.layout_expense_project);
        layoutApply = rootView.findViewById(R.id.layout_expense_apply);
        inputLayout = rootView.findViewById(R.id.til_expense_apply);
        etProject = rootView.findViewById(R.id.et_expense_project);
        etReason = rootView.findViewById(R.id.et_expense_reason);
        etName = rootView.findViewById(R.id.et_expense_name);
        etApply = rootView.findViewById(R.id.et_expense_apply);
        recyclerIntracompany = rootView.findViewById(R.id.rv_apply_intracompany);
        // Nested scrolling is turned off so the custom-field list scrolls along with the
        // surrounding layout instead of on its own.
        ViewCompat.setNestedScrollingEnabled(recyclerIntracompany, false);
        recyclerIntracompany.setLayoutManager(new LinearLayoutManager(getActivity()));
        CustomSpacingDecoration decoration = new CustomSpacingDecoration();
        decoration.setTop(getResources().getDimensionPixelSize(R.dimen.common_padding_small));
        recyclerIntracompany.addItemDecoration(decoration);
        tvRelate = rootView.findViewById(R.id.tv_expense_relate);
        tvHint = rootView.findViewById(R.id.tv_expense_hint);
        imageRelate = rootView.findViewById(R.id.imageView3);
        // Only reimburse types 0 and 1 can be edited; every other type leaves the touch listener
        // without any effect.
        editable = controller.getReimburseType() == 0 ||
                controller.getReimburseType() == 1;
        final ListPopupWindow popup = new ListPopupWindow(getActivity());
        company = PreferenceUtils.getInstance(getActivity()).getCurrentCompany();
        if (company != null) {
            //询问公司配置 businessPurposes
            businessPurposes = company.getBusinessPurposesList();
        }
        // hasPurposes is derived from the company configuration; when there is no company,
        // businessPurposes stays null and counts as empty.
        hasPurposes = !(CommonUtils.INSTANCE.isListEmpty(businessPurposes));
        if (!hasPurposes) {
            // 不询问公司配置,使用设备默认配置
            reasons = getResources().getStringArray(R.array.expense_purpose);
        } else {
            // 询问公司配置,拿出enable数据
            ArrayList<BusinessPurpose> enables = new ArrayList<>(businessPurposes.size());
            for(BusinessPurpose businessPurpose : businessPurposes) {
                if (businessPurpose.isEnable())
                    enables.add(businessPurpose);
            }
            reasons = new String[enables.size()];
            for(int i = 0; i < reasons.length; i++) {
                reasons[i] = enables.get(i).getPurposes();
            }
        }
        // A final copy of the array, so the item listener can index into it.
        final String[] items = reasons;
        popup.setAdapter(new RoundAdapter(getActivity(), reasons));
        popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_login));
        popup.setAnchorView(etReason);
        // The negative offset lifts the popup by a small layout size so that it overlaps its
        // anchor field.
        popup.setVerticalOffset(-getResources().getDimensionPixelOffset(R.dimen.common_layout_size_small));
        // Choosing a purpose updates the text and the Reimburse's actionType, then passes the
        // matching BusinessPurpose (null when none matches) to the controller and refreshes the
        // account tab, the delivery flag and the pager.
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup.dismiss();
                etReason.setText(items[position]);
                if (controller.getReimburse() != null)
                    controller.getReimburse().setActionType(items[position]);
                controller.updateAccountBusinessPurpose(findPurpose(items[position]));
                controller.refreshAccountTab();
                localTraffic = etReason.getText().toString().equals(getResources().getString(R.string.type_local_traffic)) ? true : false;
                controller.setDeliveryFlag(localTraffic);
                controller.notifyDataSetChanged();
            }
        });
        // Acts only on ACTION_UP, when the touch is not a rapid repeat and the page is editable.
        // It always returns true, which consumes the touch, so these EditTexts never run their own
        // focus or cursor handling and act as buttons.
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP
                        && RepeatedlyClickUtils.isNotFastClick()
                        && editable) {
                    Intent intent;
                    switch (v.getId()) {
                        case R.id.et_expense_reason:
                            if (popup.isShowing()) {
                                popup.dismiss();
                            } else {
                                popup.show();
                            }
                            break;
                        // The project cannot be changed while an apply is linked; the apply
                        // decides the project.
                        case R.id.et_expense_project:
                            if (controller.getApplyFor() != null) {
                                Toast.makeText(getActivity(), R.string.can_not_change_project_after_choose_apply, Toast.LENGTH_SHORT).show();
                            } else {
                                intent = new Intent(getActivity(), ProjectSearchActivity.class);
                                intent.putExtra("start_type", 1);
                                intent.putExtra("not_simple_data", true);
                                intent.putExtra("just_complex_data", 3);
                                startActivityForResult(intent, ACTIVITY_PROJECT_CODE);
                            }
                            break;
                        case R.id.et_expense_apply:
                            intent = new Intent(getActivity(), StateApplyActivity.class);
                            intent.putExtra("simple_data", "1");
                            startActivityForResult(intent, ACTIVITY_APPLY_CODE);
                            break;
                    }
                }
                return true;
            }
        };
        etApply.setOnTouchListener(touchListener);
        etReason.setOnTouchListener(touchListener);
        etProject.setOnTouchListener(touchListener);
        // On a read-only page, the name field also gets the listener; the listener consumes the
        // touch and does nothing because editable is false, so the name cannot be edited.
        if (!editable) {
            etName.setOnTouchListener(touchListener);
        }
        // Tapping the relate label unlinks the apply and redraws the row and the menu.
        tvRelate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.setApplyFor(null);
                getActivity().invalidateOptionsMenu();
                refreshApplyView();
            }
        });
        // The project row appears only when the Reimburse has a company id. This line assumes
        // getReimburse() is non-null, unlike the checks that follow.
        if (TextUtils.isEmpty(controller.getReimburse().getCompanyId()))
            layoutProject.setVisibility(View.GONE);
        else {
            layoutProject.setVisibility(View.VISIBLE);
            if (controller.getProject() != null) {
                etProject.setText(controller.getProject().getName());
            }
        }
        // A stored applyId is resolved asynchronously and the row is redrawn when it arrives;
        // otherwise the row is drawn at once.
        if (controller.getReimburse() != null && !TextUtils.isEmpty(controller.getReimburse().getApplyId())) {
            loadApply(controller.getReimburse().getApplyId());
        } else {
            refreshApplyView();
        }

        // A saved actionType restores both the purpose and the delivery flag. Otherwise the first
        // offered purpose is only shown as text; it reaches the Reimburse when collectBill reads
        // etReason.
        if (controller.getReimburse() != null && !TextUtils.isEmpty(controller.getReimburse().getActionType())) {
            etReason.setText(controller.getReimburse().getActionType());
            localTraffic = etReason.getText().toString().equals(getResources().getString(R.string.type_local_traffic)) ? true : false;
            controller.setDeliveryFlag(localTraffic);
        } else if (reasons.length > 0) {
            etReason.setText(reasons[0]);
        }
        if (controller.getReimburse() != null && !TextUtils.isEmpty(controller.getReimburse().getReimburseName()))
            etName.setText(controller.getReimburse().getReimburseName());

        // The subtitle shows the reimbursement number, or the "create expense" label while the
        // Reimburse has no number.
        if (controller.getReimburse() == null || TextUtils.isEmpty(controller.getReimburse().getReimburseNum()))
            ((BaseActivity) getActivity()).setSubTitle(getString(R.string.label_create_expense));
        else
            ((BaseActivity) getActivity()).setSubTitle(controller.getReimburse().getReimburseNum());
        tvHint.setVisibility(View.VISIBLE);

        // Custom fields are fetched only when no adapter exists yet; when the view is created
        // again, the existing adapter and its entered values are bound again.
        if (fieldAdapter == null)
            loadCustomFields();
        else {
            refreshFieldAdapter();
        }
    }

    public void setController(ReimbursePagerAdapter controller) {
        this.controller = controller;
    }

    /**
     * Checks run in order and stop at the first failure with a toast: the name (read from the
     * Reimburse when the view was never created), then a project when a company id is set, then
     * the custom fields, where a null from collectFormFields(true) means they are invalid.
     */
    public boolean validate() {
        if (TextUtils.isEmpty(etName == null ? controller.getReimburse().getReimburseName() : etName.getText())) {
            Toast.makeText(getActivity(), R.string.input_expense_name, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!TextUtils.isEmpty(controller.getReimburse().getCompanyId())
                && TextUtils.isEmpty(controller.getReimburse().getProjectId())) {
            Toast.makeText(getActivity(), R.string.choose_project, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (fieldAdapter != null)
            return fieldAdapter.collectFormFields(true) != null;
        return true;
    }

    /**
     * Recomputes the value from the adapter's collected fields, looking only at the first value of
     * each field; for example, fields with first values ["否","是"] give true. When there is no
     * adapter or nothing is collected, the cached value is returned.
     */
    public boolean hasYesField() {
        if (fieldAdapter != null
                && fieldAdapter.collectFormFields(true) != null) {
            hasYesField = false;
            for(Object formField : new ArrayList<>(fieldAdapter.collectFormFields(true))) {
                hasYesField |= ((FormField) formField).getFieldValues().get(0).equals("是");
            }
        }
        return hasYesField;
    }

    /**
     * Writes the form into the controller's own Reimburse and returns that same object. applyId
     * and projectId are set to null when nothing is linked.
     */
    public Reimburse collectBill() {
        Reimburse reimburse = controller.getReimburse();
        reimburse.setReimburseName(etName.getText().toString());
        if (controller.getApplyFor() != null)
            reimburse.setApplyId(controller.getApplyFor().getApplyId());
        else
            reimburse.setApplyId(null);
        if (controller.getProject() != null)
            reimburse.setProjectId(controller.getProject().getCpId());
        else
            reimburse.setProjectId(null);
        // Custom field instances are replaced only when some are collected, so an empty collection
        // leaves the earlier instances in place.
        if (fieldAdapter != null && fieldAdapter.collectFormFields(false) != null) {
            ArrayList<FormField> fields = new ArrayList<>(fieldAdapter.collectFormFields(false));
            if (fields != null && fields.size() > 0)
                reimburse.setCustomFieldInstances(fields);
        }
        String reason = etReason.getText().toString();
        // businessPurposesId is set only when the purpose text matches a configured purpose;
        // otherwise any earlier id stays. actionType is always set to the text.
        if (hasPurposes) {
            for(BusinessPurpose businessPurpose : businessPurposes) {
                if (businessPurpose.getPurposes().equals(reason)) {
                    reimburse.setBusinessPurposesId(businessPurpose.getBusinessPurposesId());
                    break;
                }
            }
        }
        reimburse.setActionType(reason);
        return reimburse;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // A picked apply sets the purpose text and actionType and reloads the custom
                // fields straight away, whichever project branch follows.
                case ACTIVITY_APPLY_CODE:
                    needRefresh = true;
                    final ApplyForDocument applyForDocument = (ApplyForDocument) data
                            .getSerializableExtra("delivery_entity");
                    etReason.setText(applyForDocument.getActionType());
                    controller.getReimburse().setActionType(applyForDocument.getActionType());
                    loadCustomFields();
                    localTraffic = etReason.getText().toString().equals(getResources().getString(R.string.type_local_traffic)) ? true : false;
                    controller.setDeliveryFlag(localTraffic);
                    // With no project chosen yet, the apply's project is adopted without asking.
                    if (TextUtils.isEmpty(controller.getReimburse().getProjectId())) { // 第一次setProject
                        loadApply(applyForDocument.getApplyId());
                        Reimburse reimburse = controller.getReimburse();
                        reimburse.setProjectId(applyForDocument.getProjectId());
                        Project project = new Project();
                        project.setCpId(applyForDocument.getProjectId());
                        project.setName(applyForDocument.getProjectName());
                        etProject.setText(project.getName());
                        controller.setProject(project);
                        controller.setReimburse(reimburse);
                    } else if (!applyForDocument.getProjectId().equals(controller.getReimburse().getProjectId())){ // 关联申请单的ProjectId与已经选择的ProjectId不同
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.project_not_same)
                                .setMessage(R.string.chosen_apply_project_differ_to_expense_change_expense_project_to_apply_project)
                                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        loadApply(applyForDocument.getApplyId());
                                        Reimburse reimburse = controller.getReimburse();
                                        reimburse.setProjectId(applyForDocument.getProjectId());
                                        reimburse.setProjectName(applyForDocument.getProjectName());
                                        Project project = new Project();
                                        project.setCpId(applyForDocument.getProjectId());
                                        project.setName(applyForDocument.getProjectName());
                                        etProject.setText(project.getName());
                                        controller.setProject(project);
                                        controller.setReimburse(reimburse);
                                    }
                                })
                                .setNegativeButton(R.string.cancel,null)
                                .show();
                    } else {// 关联申请单与已经选择的ProjectId是相同
                        // Same project: the apply is only fetched and linked.
                        loadApply(applyForDocument.getApplyId());
                    }
                    break;
                // A picked project replaces the controller's project; collectBill later copies its
                // cpId into the Reimburse.
                case ACTIVITY_PROJECT_CODE:
                    Project project = (Project) data
                            .getSerializableExtra("delivery_entity");
                    controller.setProject(project);
                    etProject.setText(project.getName());
                    break;
            }
        }
    }
}
