/*
 * Lets the user edit five price fields of a flight expense, filled from an Account passed as
 * "simple_data", and on save returns a new FlightMoneyDetail under "priceDetail" with RESULT_OK.
 */
package com.obdevo.nortavel.account.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.model.Account;
import com.obdevo.nortavel.account.model.FlightMoneyDetail;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.view.MoneyEditText;

/**
 * 机票 输入价格
 */
public class FlightAccountMoneyDetailInputActivity extends BaseActivity {

    /**
     * Each field feeds the FlightMoneyDetail setter of the same name on save.
     */
    private MoneyEditText priceEdit, oilTaxEdit, taxEdit, otherEdit, alterationEdit;
    private Account flightDetail;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_money_detail);
        setTitle(getString(R.string.label_money_detail));

        priceEdit = (MoneyEditText) findViewById(R.id.et_price);

        //设置弹出键盘未输入时默认显示
        priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // The soft keyboard opens as soon as the page shows, so the first field can be typed into
        // at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        oilTaxEdit = (MoneyEditText) findViewById(R.id.et_oid_tax);
        taxEdit = (MoneyEditText) findViewById(R.id.et_tax);
        otherEdit = (MoneyEditText) findViewById(R.id.et_other);
        alterationEdit = (MoneyEditText) findViewById(R.id.et_alteration);
        flightDetail = (Account) getIntent().getSerializableExtra("simple_data");//金额实体
        // When the extra is absent, the fields keep the content of the layout.
        if (flightDetail != null) {
            // Concatenation with "" turns each value into its string form before it is shown.
            priceEdit.setText("" + flightDetail.getNetPrice());
            oilTaxEdit.setText("" + flightDetail.getFlightOilTax());
            taxEdit.setText("" + flightDetail.getFlightTax());
            otherEdit.setText("" + flightDetail.getOtherPrice());
            alterationEdit.setText("" + flightDetail.getAlteration());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.save) {
            // A new object is built from the fields, so the Account passed in is left as it was.
            FlightMoneyDetail priceDetail = new FlightMoneyDetail();
            priceDetail.setNetPrice(priceEdit.getMoney());
            priceDetail.setFlightOilTax(oilTaxEdit.getMoney());
            priceDetail.setFlightTax(taxEdit.getMoney());
            priceDetail.setOtherPrice(otherEdit.getMoney());
            priceDetail.setAlteration(alterationEdit.getMoney());
            Intent intent = new Intent();
            intent.putExtra("priceDetail", priceDetail);
            setResult(Activity.RESULT_OK, intent);
            // The keyboard is hidden before the page finishes.
            closeSoftInput();
            finish();
        }
        // The super call runs for every item, save included.
        return super.onOptionsItemSelected(item);
    }

}
