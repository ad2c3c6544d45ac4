/*
 * Lets the user edit three price fields of a train expense, filled from an Account passed as
 * "simple_data", and on save returns a new TrainMoneyDetail under "priceDetail" with RESULT_OK.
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
import com.obdevo.nortavel.account.model.TrainMoneyDetail;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.view.MoneyEditText;

/**
 * 火车 输入价格
 */
public class TrainAccountMoneyDetailInputActivity extends BaseActivity {
    /**
     * Each field feeds the TrainMoneyDetail setter of the same name on save.
     */
    private MoneyEditText priceEdit, serviceEdit, alterationEdit;
    private Account trainDetail;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_money_detail);
        setTitle(getString(R.string.label_money_detail));

        priceEdit = (MoneyEditText) findViewById(R.id.et_price);

        //设置弹出键盘未输入时默认显示
        priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // The soft keyboard opens as soon as the page shows, so the price can be typed in at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        serviceEdit = (MoneyEditText) findViewById(R.id.et_service);
        alterationEdit = (MoneyEditText) findViewById(R.id.et_alteration);
        trainDetail = (Account) getIntent().getSerializableExtra("simple_data");//金额实体
        // When the extra is absent, the fields keep the content of the layout.
        if (trainDetail != null) {
            priceEdit.setText("" + trainDetail.getNetPrice());
            serviceEdit.setText("" + trainDetail.getService());
            alterationEdit.setText("" + trainDetail.getAlteration());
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
            TrainMoneyDetail priceDetail = new TrainMoneyDetail();
            priceDetail.setNetPrice(priceEdit.getMoney());
            priceDetail.setService(serviceEdit.getMoney());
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
