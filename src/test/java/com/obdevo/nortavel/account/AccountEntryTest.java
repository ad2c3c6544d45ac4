package com.obdevo.nortavel.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.activity.AccountCalculatorActivityReplace;
import com.obdevo.nortavel.account.activity.FlightAccountMoneyDetailInputActivity;
import com.obdevo.nortavel.main.activity.MainReplaceActivity;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recording an expense entry from the home screen's "记一笔": the type grid, the form of the type, the pickers
 * and the save to the stand-in server.
 */
public class AccountEntryTest extends AccountTestBase {

    private AccountCalculatorActivityReplace openCalculator() {
        MainReplaceActivity main = enterMain();
        later();
        click(main, R.id.tv_top_account_fragment_main);
        return next(main, AccountCalculatorActivityReplace.class);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void recordsAPlaneEntryWithItsPriceBreakdownCitiesPaymentAndCurrency() throws Exception {
        AccountCalculatorActivityReplace calc = openCalculator();
        tapText(calc.findViewById(R.id.rv_calculator), "飞机");
        assertEquals(View.VISIBLE, calc.viewPager.getVisibility());

        // the amount of a flight is the sum of its price breakdown
        touch(calc, R.id.et_account_calculator_sum);
        FlightAccountMoneyDetailInputActivity prices = next(calc, FlightAccountMoneyDetailInputActivity.class);
        type(prices, R.id.et_price, "1200");
        type(prices, R.id.et_oid_tax, "60");
        type(prices, R.id.et_tax, "50");
        menu(prices, R.id.save);
        Intent request = shadowOf(calc).getNextStartedActivity();
        shadowOf(calc).receiveResult(request, shadowOf(prices).getResultCode(), shadowOf(prices).getResultIntent());
        idle();
        assertEquals(1310.0, calc.sumEditText.getMoney(), 0.001);

        touch(calc, R.id.et_account_dept);
        answer(calc, city("北京", "0,110000"));
        touch(calc, R.id.et_account_arrive);
        answer(calc, city("上海", "0,310000"));
        type(calc, R.id.et_travel_information, "CA1501");
        type(calc, R.id.et_account_remark, "赴沪参加项目评审");

        touch(calc, R.id.et_account_invoice_type);
        waitUntil("the invoice types", () -> {
            touch(calc, R.id.et_account_invoice_type);
            return shadowOf(app()).getLatestPopupWindow() != null && shadowOf(app()).getLatestPopupWindow().isShowing();
        });
        pickPopup("机票行程单");

        touch(calc, R.id.et_account_pay);
        pickPopup("公司支付");
        waitUntil("the pay accounts", () -> shadowOf(app()).getLatestPopupWindow().isShowing()
                && find(shadowOf(app()).getLatestPopupWindow().getContentView(), "北辰科技 公务卡") != null);
        pickPopup("北辰科技 公务卡");

        touch(calc, R.id.et_account_currency);
        pickPopup("美元/USD");
        waitUntil("the exchange rate", () -> text(calc, R.id.et_account_money2).startsWith("9312"));

        menu(calc, R.id.account_save);
        waitUntil("the save", () -> calc.isFinishing());

        List<JsonObject> saved = stored("trafficNo", "CA1501");
        assertEquals(1, saved.size());
        JsonObject entry = saved.get(0);
        assertEquals(10, entry.get("accountsType").getAsInt());
        assertEquals("U1001", entry.get("userId").getAsString());
        assertEquals("S1001", entry.get("staffId").getAsString());
        assertEquals(1200.0, entry.get("netPrice").getAsDouble(), 0.001);
        assertEquals(1310.0, entry.get("accountsSumMoney").getAsDouble(), 0.001);
        assertEquals("USD", entry.get("currency").getAsString());
        assertEquals(7.1085, entry.get("exchangeRate").getAsDouble(), 0.0001);
        assertEquals("北京", entry.get("accountsStartData").getAsString());
        assertEquals("0,310000", entry.get("depthPath").getAsString());
        assertEquals("机票行程单", entry.get("invoiceType").getAsString());
        assertTrue(entry.get("corpAccounts").getAsBoolean());
        assertEquals("C100-PA1", entry.get("packageId").getAsString());
        assertEquals("赴沪参加项目评审", entry.get("accountsRemarks").getAsString());
    }
}
