package com.obdevo.nortavel.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.company.BankCard;

import java.util.ArrayList;

/**
 * Edits one bank card of the staff (start_type 2: the card in delivery_entity, at index
 * simple_data of the list in delivery_entity_sub) or enters a new one (start_type 0). The card
 * goes back as delivery_entity with the same start_type; the caller submits it with its next save.
 */
public class BankCardActivity extends BaseActivity {

    private EditText bankNameEdit;
    private EditText numberEdit;
    private RadioGroup typeGroup;
    private int startType;
    private int index;
    private ArrayList<BankCard> cards;
    private BankCard card;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card);
        bankNameEdit = (EditText) findViewById(R.id.et_bank_card_name);
        numberEdit = (EditText) findViewById(R.id.et_bank_card_number);
        typeGroup = (RadioGroup) findViewById(R.id.rg_bank_card_type);

        startType = getIntent().getIntExtra("start_type", 0);
        index = getIntent().getIntExtra("simple_data", -1);
        cards = (ArrayList<BankCard>) getIntent().getSerializableExtra("delivery_entity_sub");
        card = (BankCard) getIntent().getSerializableExtra("delivery_entity");
        setTitle(startType == 0 ? R.string.bank_card_add : R.string.bank_card_edit, true);
        if (card == null) {
            card = new BankCard();
        } else {
            bankNameEdit.setText(card.getBankName());
            numberEdit.setText(card.getNumber());
        }
        typeGroup.check(card.getType() == 0 ? R.id.rb_bank_card_personal : R.id.rb_bank_card_business);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simple_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.simple_save) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void save() {
        String bankName = bankNameEdit.getText().toString().trim();
        String number = numberEdit.getText().toString().replace(" ", "");
        if (TextUtils.isEmpty(bankName)) {
            Toast.makeText(this, R.string.bank_name_required, Toast.LENGTH_SHORT).show();
            return;
        }
        if (number.length() < 4) {
            Toast.makeText(this, R.string.bank_card_number_invalid, Toast.LENGTH_SHORT).show();
            return;
        }
        if (cards != null) {
            for (int i = 0; i < cards.size(); i++) {
                if (i != index && number.equals(cards.get(i).getNumber())) {
                    Toast.makeText(this, R.string.bank_card_exists, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        card.setBankName(bankName);
        card.setNumber(number);
        card.setType(typeGroup.getCheckedRadioButtonId() == R.id.rb_bank_card_personal ? 0 : 1);
        Intent intent = new Intent();
        intent.putExtra("delivery_entity", card);
        intent.putExtra("start_type", startType);
        setResult(RESULT_OK, intent);
        finish();
    }
}
