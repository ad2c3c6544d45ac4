/*
 * Lets the user choose a payer, a payment kind, an amount, a card and a remark for one payment,
 * then hands that payment back to the caller. onCreate builds the payer list from the intent and
 * fills the form, either from a PaymentDetail that was passed in or from a new one. Both the payer
 * spinner and the type radio group call refreshCards. refreshCards rebuilds the shared cards list,
 * and the save handler indexes that list by the card spinner's position, so the two must stay in
 * step. Saving checks the amount, writes the form into the same PaymentDetail and finishes with
 * RESULT_OK.
 */
package com.obdevo.nortavel.reimburse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.company.BankCard;
import com.obdevo.nortavel.reimburse.model.PaymentDetail;
import com.obdevo.nortavel.staff.model.StaffInfo;
import com.obdevo.nortavel.utils.AccountUtils;
import com.obdevo.nortavel.utils.CurrencyUtils;

import java.util.ArrayList;

/**
 * 支付人：one payment of a report, for a staff member ("delivery_entity" is the report's staff,
 * "delivery_entity_sub" the other staff), at most "simple_data" yuan. start_type 1 edits
 * "just_complex_data". The PaymentDetail goes back as "delivery_entity" with the start_type.
 */
public class ReimbursePayerActivity extends BaseActivity {

    private Spinner payerSpinner, cardSpinner;
    private RadioGroup typeGroup;
    private EditText moneyText, remarkText;
    /**
     * Same order as the payer spinner's entries, so a spinner position indexes this list directly.
     */
    private ArrayList<StaffInfo> payers = new ArrayList<>();
    /**
     * Holds the current payer's cards after filtering by type, in the card spinner's order.
     */
    private ArrayList<BankCard> cards = new ArrayList<>();
    /**
     * Edited in place and returned; when one is passed in, its fields fill the form.
     */
    private PaymentDetail payment;
    /**
     * Defaults to 0 when the extra is absent, and then every positive amount fails the limit check
     * on save.
     */
    private double maxMoney;
    /**
     * Not used here; it is passed back unchanged with the result.
     */
    private int startType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reimburse_payer);
        setTitle(getString(R.string.label_payer), true);
        payerSpinner = (Spinner) findViewById(R.id.sp_payer);
        cardSpinner = (Spinner) findViewById(R.id.sp_pay_card);
        typeGroup = (RadioGroup) findViewById(R.id.rg_pay_type);
        moneyText = (EditText) findViewById(R.id.et_pay_money);
        remarkText = (EditText) findViewById(R.id.et_pay_remark);

        Intent intent = getIntent();
        startType = intent.getIntExtra("start_type", 0);
        maxMoney = intent.getDoubleExtra("simple_data", 0);
        // The report's staff is added first, so it sits at position 0, which stays selected when
        // no payer matches the payment.
        StaffInfo current = (StaffInfo) intent.getSerializableExtra("delivery_entity");
        ArrayList<StaffInfo> staffs = (ArrayList<StaffInfo>) intent.getSerializableExtra("delivery_entity_sub");
        if (current != null) {
            payers.add(current);
        }
        if (staffs != null) {
            for (StaffInfo staff : staffs) {
                // Duplicates are dropped using StaffInfo.equals, so the report's staff keeps its
                // first place.
                if (!payers.contains(staff)) {
                    payers.add(staff);
                }
            }
        }
        payment = (PaymentDetail) intent.getSerializableExtra("just_complex_data");
        // A new payment starts at the limit; with a limit of 120.5, the amount field starts at
        // 120.5 formatted.
        if (payment == null) {
            payment = new PaymentDetail();
            payment.setSubtotal(maxMoney);
        }

        ArrayList<String> names = new ArrayList<>();
        int selected = 0;
        for (int i = 0; i < payers.size(); i++) {
            names.add(payers.get(i).getStaffUserName());
            // When several payers match, the last one wins; with no match, position 0 stays
            // selected.
            if (payers.get(i).getStaffId().equals(payment.getStaffId())) {
                selected = i;
            }
        }
        ArrayAdapter<String> payerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        payerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        payerSpinner.setAdapter(payerAdapter);
        payerSpinner.setSelection(selected);

        // Any type other than business card or loan checks the cash button.
        typeGroup.check(payment.getType() == PaymentDetail.TYPE_BUSINESS_CARD ? R.id.rb_pay_business_card
                : payment.getType() == PaymentDetail.TYPE_BORROW_MONEY ? R.id.rb_pay_borrow_money : R.id.rb_pay_cash);
        moneyText.setText(AccountUtils.INSTANCE.getFormatMoney(payment.getSubtotal()));
        remarkText.setText(payment.getRemark());
        // Fills the card spinner for the restored payer and type before the listeners below are
        // attached.
        refreshCards();

        payerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each payer change rebuilds the list, because cards come from the selected staff
                // member.
                refreshCards();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                refreshCards();
            }
        });
    }

    /**
     * With no button checked, the id is -1 and the default branch returns cash.
     */
    private int checkedType() {
        switch (typeGroup.getCheckedRadioButtonId()) {
            case R.id.rb_pay_business_card:
                return PaymentDetail.TYPE_BUSINESS_CARD;
            case R.id.rb_pay_borrow_money:
                return PaymentDetail.TYPE_BORROW_MONEY;
            default:
                return PaymentDetail.TYPE_CASH;
        }
    }

    /**
     * The chosen staff member's cards of the chosen kind: personal cards (type 0) for cash,
     * business cards for the business card; none for a loan write-off.
     */
    private void refreshCards() {
        cards.clear();
        int type = checkedType();
        // Guards the empty list; otherwise the spinner position indexes payers.
        StaffInfo payer = payers.isEmpty() ? null : payers.get(payerSpinner.getSelectedItemPosition());
        if (type != PaymentDetail.TYPE_BORROW_MONEY && payer != null && payer.getBankCardList() != null) {
            for (BankCard card : payer.getBankCardList()) {
                // A card is kept when "is type 0" equals "is cash": cash keeps only type-0 cards,
                // and business card keeps every card of any other type.
                if ((card.getType() == 0) == (type == PaymentDetail.TYPE_CASH)) {
                    cards.add(card);
                }
            }
        }
        ArrayList<String> names = new ArrayList<>();
        int selected = 0;
        for (int i = 0; i < cards.size(); i++) {
            BankCard card = cards.get(i);
            names.add(card.getBankName() + " " + card.getNumber());
            // Selects the card whose number matches the saved card; with no match, the first card
            // stays selected.
            if (payment.getBankCard() != null && TextUtils.equals(card.getNumber(), payment.getBankCard().getNumber())) {
                selected = i;
            }
        }
        ArrayAdapter<String> cardAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        cardAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cardSpinner.setAdapter(cardAdapter);
        cardSpinner.setSelection(selected);
        // Hidden when empty, so a loan write-off or a payer without matching cards offers no card.
        cardSpinner.setVisibility(cards.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            // With no payers there is nothing to index at the spinner position below.
            if (payers.isEmpty()) {
                Toast.makeText(this, "请选择支付人", Toast.LENGTH_SHORT).show();
                return true;
            }
            double money = AccountUtils.INSTANCE.parseFormatMoney(moneyText.getText().toString());
            // Zero, negative or unparsed amounts are rejected, provided parseFormatMoney yields 0
            // or less for them.
            if (money <= 0) {
                Toast.makeText(this, R.string.input_pay_money_first, Toast.LENGTH_SHORT).show();
                return true;
            }
            // With a limit of 100, an entry of 100.01 is rejected and 100 is accepted.
            if (CurrencyUtils.compareTo(money, maxMoney) > 0) {
                Toast.makeText(this, getString(R.string.format_pay_money_over, AccountUtils.INSTANCE.getFormatMoney(maxMoney)), Toast.LENGTH_SHORT).show();
                return true;
            }
            payment.setStaffId(payers.get(payerSpinner.getSelectedItemPosition()).getStaffId());
            payment.setType(checkedType());
            payment.setSubtotal(CurrencyUtils.scale(money));
            // Stores null when the list is empty, which matches the hidden card spinner.
            payment.setBankCard(cards.isEmpty() ? null : cards.get(cardSpinner.getSelectedItemPosition()));
            payment.setRemark(remarkText.getText().toString());
            Intent data = new Intent();
            // The result uses the same key that carried the report's staff in the incoming intent.
            data.putExtra("delivery_entity", payment);
            data.putExtra("start_type", startType);
            setResult(RESULT_OK, data);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
