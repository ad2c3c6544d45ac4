/*
 * Shows one company's staff record: phone, email, custom staff ID and a chip list of bank cards.
 * It submits phone, email and card changes to the server. The StaffInfo must be given through
 * setStaff before initView runs; without it the fields stay empty and no adapter is created.
 * Saving is started from outside by an EventBus ActionEvent carrying R.id.personal_save, while
 * deleting a card saves at once. updateStaff2 sends the request; on success it stores the reply's
 * staff in the cached company, and on failure it resets the screen from the cached current
 * company.
 */
package com.obdevo.nortavel.setting.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseFragment;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.company.BankCard;
import com.obdevo.nortavel.company.config.Company;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.setting.BankCardActivity;
import com.obdevo.nortavel.setting.adapter.BankCardAdapter;
import com.obdevo.nortavel.setting.event.ActionEvent;
import com.obdevo.nortavel.staff.model.StaffInfo;
import com.obdevo.nortavel.utils.CheckUtils;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;
import com.obdevo.nortavel.view.decoration.PlainDecoration;
import com.obdevo.nortavel.zxing.DensityUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 员工信息，点击保存是更新此企业关联的用户基本信息
 */

public class StaffInfoFragment extends BaseFragment {

    private RecyclerView bankCardRecycler;

    private EditText phoneEdit;
    private EditText emailEdit;
    private EditText customStaffIdEdit;

    private BankCardAdapter bankCardAdapter;

    /**
     * Position of the card last opened for editing, -1 until a card is clicked. onActivityResult
     * uses it to replace that card.
     */
    private int selectedCardIndex = -1;
    private StaffInfo staff;

    /**
     * Checks the typed phone, then the email, and returns null after a toast on the first invalid
     * one, so onEvent sends nothing. The custom staff ID is not included. Cards are serialized
     * with gson and parsed back into a JsonArray so they can nest in the JsonObject; the key is
     * left out when the adapter list is null.
     */
    private JsonObject buildInputJson() {
        String phone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone) || !CheckUtils.isPhone(phone)) {
            Toast.makeText(getActivity(), R.string.invalid_phone_format, Toast.LENGTH_SHORT).show();
            return null;
        }
        String email = emailEdit.getText().toString();
        if (TextUtils.isEmpty(email) || !CheckUtils.isEmail(email)) {
            Toast.makeText(getActivity(), R.string.invalid_email_format, Toast.LENGTH_SHORT).show();
            return null;
        }
        JsonObject updateParams = new JsonObject();
        updateParams.addProperty("staffUserPhone", phone);
        updateParams.addProperty("staffUserEmail", email);
        if (bankCardAdapter.getItems() != null) {
            updateParams.add("bankCardList", gson.fromJson(gson.toJson(bankCardAdapter.getItems()), JsonArray.class));
        }
        return updateParams;
    }

    /**
     * Same shape as buildInputJson, but phone and email come from the stored staff rather than the
     * edit fields, and nothing is validated. A card deletion therefore submits the stored contact
     * values plus the remaining cards, leaving unsaved text edits out.
     */
    private JsonObject buildCurrentStaffJson() {
        JsonObject updateParams = new JsonObject();
        updateParams.addProperty("staffUserPhone", staff.getStaffUserPhone());
        updateParams.addProperty("staffUserEmail", staff.getStaffUserEmail());
        if (bankCardAdapter.getItems() != null) {
            updateParams.add("bankCardList", gson.fromJson(gson.toJson(bankCardAdapter.getItems()), JsonArray.class));
        }
        return updateParams;
    }

    @Override
    protected void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_staff_info, container, false);
        bankCardRecycler = (RecyclerView) rootView.findViewById(R.id.rv_staff_info);
        phoneEdit = (EditText) rootView.findViewById(R.id.et_staff_info_phone);
        emailEdit = (EditText) rootView.findViewById(R.id.et_staff_info_email);
        customStaffIdEdit = (EditText) rootView.findViewById(R.id.et_customer_staff_id);

        bankCardRecycler.addItemDecoration(
                new PlainDecoration(getResources().getDimensionPixelOffset(R.dimen.common_padding),
                        0,
                        getResources().getDimensionPixelOffset(R.dimen.common_padding_small),
                        DensityUtils.dp2px(getActivity(), 2.0F),
                        getResources().getDimensionPixelOffset(R.dimen.common_padding),
                        getResources().getDimensionPixelOffset(R.dimen.common_padding)));

        bankCardRecycler.setLayoutManager(
                ChipsLayoutManager.newBuilder(getActivity())
                        .build());

        // Everything below depends on staff. Null or empty values are shown as empty text.
        if (staff != null) {
            phoneEdit.setText(TextUtils.isEmpty(staff.getStaffUserPhone()) ? "" : staff.getStaffUserPhone());
            emailEdit.setText(TextUtils.isEmpty(staff.getStaffUserEmail()) ? "" : staff.getStaffUserEmail());
            customStaffIdEdit.setTextColor(getResources().getColor(R.color.text_enable));
            customStaffIdEdit.setText(TextUtils.isEmpty(staff.getCustomStaffId()) ? "" : staff.getCustomStaffId());

            bankCardAdapter = new BankCardAdapter(getActivity(), staff.getBankCardList(), new BankCardAdapter.OnCardActionListener() {
                // Cards cannot be added here; the button only shows an informational dialog and
                // the list stays unchanged.
                @Override
                public void onAddClick() {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.tips)
                            .setMessage("请联系公司管理员添加、修改银行卡。\n路径:公司管理端-成员管理-目标员工-进入编辑")
                            .setPositiveButton(R.string.i_see, null)
                            .show();
                }

                // Removes the card locally and saves right away. If the request fails, onError
                // reloads the list from the cached company.
                @Override
                public void onDeleteClick(int i) {
                    bankCardAdapter.removeItem(i);
                    updateStaff2(buildCurrentStaffJson());
                }
            });
            bankCardAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onClick(int position) {
                    // Opens BankCardActivity with start_type 2, the clicked card, the whole list,
                    // its index and the staff. The result comes back under BANK_CARD.
                    if (RepeatedlyClickUtils.isNotFastClick()) {
                        selectedCardIndex = position;

                        Intent bankCardIntent = new Intent(getActivity(), BankCardActivity.class);
                        bankCardIntent.putExtra("start_type", 2);
                        bankCardIntent.putExtra("delivery_entity", bankCardAdapter.getBankCard(position));
                        bankCardIntent.putExtra("delivery_entity_sub", bankCardAdapter.getItems());
                        bankCardIntent.putExtra("simple_data", selectedCardIndex);
                        bankCardIntent.putExtra("not_simple_data", staff);
                        startActivityForResult(bankCardIntent, Constant.StartResult.BANK_CARD);
                    }
                }
            });
            bankCardRecycler.setAdapter(bankCardAdapter);
        }
    }

    /**
     * 提交员工信息更新
     */
    public void updateStaff2(JsonObject updateParam) {
        // Sends updateParam for staff.getStaffId(), so staff must be set. getRequestString
        // supplies the message_updating text to the base subscriber.
        subscriptions.add(NetUtils.getInstance(getActivity())
                .updateStaff(staff.getStaffId(),
                        updateParam,
                        new NetHandleSubscriber(handler, getActivity()) {
                            @Override
                            protected String getRequestString() {
                                return getString(R.string.message_updating);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);

                                // On any error the screen is reset from the current company cached
                                // in PreferenceUtils. This discards local card and text changes,
                                // including a card just removed.
                                staff = PreferenceUtils.getInstance(getActivity()).getCurrentCompany().getStaff();
                                bankCardAdapter.resetItems(staff.getBankCardList());
                                emailEdit.setText(staff.getStaffUserEmail());
                                phoneEdit.setText(staff.getStaffUserPhone());
                            }

                            @Override
                            protected void onLogicError(int errCode,
                                                        String errMessage,
                                                        JsonElement root) {
                                // Codes 1001 and 4006 send REQUEST_END and show their own toasts;
                                // other codes use the base handling.
                                switch (errCode) {
                                    case 1001:
                                        handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                                        Toast.makeText(getActivity(), R.string.no_permission_update_staff, Toast.LENGTH_SHORT).show();
                                        break;
                                    case 4006:
                                        handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                                        Toast.makeText(getActivity(), R.string.non_employees_can_not_operate, Toast.LENGTH_SHORT).show();
                                        break;
                                    default:
                                        super.onLogicError(errCode, errMessage, root);
                                        break;
                                }
                            }

                            @Override
                            protected void onSuccess(JsonElement jsonElement) {
                                // The cached company and this fragment's staff field both get the
                                // staff parsed from the reply.
                                Company company = PreferenceUtils.getInstance(getActivity()).getCompany(staff.getCompanyId());
                                StaffInfo updatedStaff = gson.fromJson(jsonElement, StaffInfo.class);
                                company.setStaff(updatedStaff);
                                staff = updatedStaff;
                                PreferenceUtils.getInstance(getActivity()).setCompany(company);
                                Toast.makeText(getActivity(), "保存成功", Toast.LENGTH_SHORT).show();
                            }
                        }));
    }

    /**
     * initView reads staff once, so this must come before the view is created.
     */
    public void setStaff(StaffInfo staff) {
        this.staff = staff;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Constant.StartResult.BANK_CARD:
                    // A returned start_type of 0 appends a new card; any other value replaces the
                    // card at selectedCardIndex. Either change stays local until the next save.
                    if (data.getIntExtra("start_type", 0) == 0) {
                        bankCardAdapter.addItem((BankCard) data.getSerializableExtra("delivery_entity"));
                    } else {
                        bankCardAdapter.setItem(selectedCardIndex, (BankCard) data.getSerializableExtra("delivery_entity"));
                    }
                    break;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Paired with the unregister in onDetach, so ActionEvents reach this fragment only while
        // it is attached, with one registration per attach.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(ActionEvent event) {
        // With no thread mode given, EventBus calls this on the posting thread. Only
        // R.id.personal_save is acted on: it builds the request from the edit fields and stops if
        // validation failed. Other ids are ignored.
        switch (event.getActionId()) {
            case R.id.personal_save:
                JsonObject updateParams = buildInputJson();
                if (updateParams == null) {
                    return;
                }
                updateStaff2(updateParams);
                break;
        }
    }
}
