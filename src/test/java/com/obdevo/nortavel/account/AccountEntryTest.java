/*
 * Records expense entries through the calculator screen and checks what the server stores. The
 * tests pick a type in the grid, fill that type's form and answer each picker it opens. Then they
 * save and read the stored entry back from the server store by a field such as trafficNo or
 * accountPolicyId. A picker is answered in two ways. Some return a result intent through answer or
 * returnTo, for which the request has to be peeked before next() takes it. Others choose an item
 * in a popup through pickPopup. Values loaded from the server, such as invoice types, pay accounts
 * and rates, arrive asynchronously and are awaited with waitUntil.
 */
package com.obdevo.nortavel.account;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.activity.AccountCalculatorActivityReplace;
import com.obdevo.nortavel.account.activity.ChooseAccountPolicyActivity;
import com.obdevo.nortavel.account.activity.FlightAccountMoneyDetailInputActivity;
import com.obdevo.nortavel.account.activity.TrainAccountMoneyDetailInputActivity;
import com.obdevo.nortavel.city.CityListReplace2;
import com.obdevo.nortavel.staff.model.StaffInfo;
import com.obdevo.nortavel.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recording an expense entry from the home screen's "记一笔": the type grid, the form of the type, the pickers
 * and the save to the stand-in server.
 */
public class AccountEntryTest extends AccountTestBase {

    /** The staff list answers with a staff of the stand-in's companies.json. */
    Intent staff(String companyId, String staffId) {
        // Builds the result intent of the staff picker. The staff's JSON from the server's company
        // data is mapped onto StaffInfo by Gson and put under the "delivery_entity" extra.
        JsonObject staff = Store.first(server.company(companyId).getAsJsonArray("staffs"), "staffId", staffId);
        return new Intent().putExtra("delivery_entity", new Gson().fromJson(staff, StaffInfo.class));
    }

    /** The invoice types of the entry's type come from the dictionary on the server. */
    private static void invoiceType(AccountCalculatorActivityReplace calc, String type) {
        // The touch is repeated on every poll, because the popup only opens once the dictionary
        // has been loaded from the server.
        waitUntil("the invoice types", () -> {
            touch(calc, R.id.et_account_invoice_type);
            return shadowOf(app()).getLatestPopupWindow() != null && shadowOf(app()).getLatestPopupWindow().isShowing();
        });
        pickPopup(type);
    }

    private void trainEntry(AccountCalculatorActivityReplace calc, String trainNo) throws Exception {
        // Fills the form of a train entry. Price 553 plus service 5 makes the amount 558, the
        // departure and arrival cities are set, and the ticket, invoice type and a photo are
        // added.
        tapText(calc.findViewById(R.id.rv_calculator), "火车");
        touch(calc, R.id.et_account_calculator_sum);
        // The request has to be peeked before next() takes it, because returnTo delivers the price
        // form's result against this intent.
        Intent request = shadowOf(calc).peekNextStartedActivity();
        TrainAccountMoneyDetailInputActivity prices = next(calc, TrainAccountMoneyDetailInputActivity.class);
        type(prices, R.id.et_price, "553");
        type(prices, R.id.et_service, "5");
        menu(prices, R.id.save);
        returnTo(calc, request, prices);
        touch(calc, R.id.et_account_dept);
        // answer returns the intent that opened the city picker; the departure picker is opened
        // with start_type 2.
        assertEquals(2, answer(calc, city("北京", "0,110000")).getIntExtra("start_type", 0));
        touch(calc, R.id.et_account_arrive);
        answer(calc, city("上海", "0,310000"));
        type(calc, R.id.et_travel_information, trainNo);
        type(calc, R.id.et_train_ticket, "E512345678");
        invoiceType(calc, "铁路电子客票");
        attachPhoto(calc);
    }

    @Test
    public void recordsAPersonalTrainEntryForAnotherStaffWithAPhoto() throws Exception {
        AccountCalculatorActivityReplace calc = openCalculator();
        trainEntry(calc, "G7");
        assertEquals(558.0, calc.sumEditText.getMoney(), 0.001);
        assertEquals("个人支付", text(calc, R.id.et_account_pay));
        touch(calc, R.id.et_account_owner);
        // Choosing another staff as owner changes the entry's staffId and its first customer to
        // that staff.
        answer(calc, staff("C100", "S1002"));
        assertEquals("李娜", text(calc, R.id.et_account_owner));

        menu(calc, R.id.account_save);
        waitUntil("the save", () -> calc.isFinishing());
        // Saving a train entry first sends the train number to the validation endpoint, then
        // stores the entry.
        assertTrue(server.requests().contains("POST /platform/open/v1/train/trafficNo/validate"));
        JsonObject entry = stored("trafficNo", "G7").get(0);
        assertEquals(11, entry.get("accountsType").getAsInt());
        assertFalse(entry.get("corpAccounts").getAsBoolean());
        assertEquals("S1002", entry.get("staffId").getAsString());
        assertEquals("S1002", entry.getAsJsonArray("customerList").get(0).getAsJsonObject().get("staffId").getAsString());
        assertEquals(553.0, entry.get("netPrice").getAsDouble(), 0.001);
        assertEquals(5.0, entry.get("service").getAsDouble(), 0.001);
        // The one attached photo is saved as one file reference.
        assertEquals(1, entry.getAsJsonArray("fileRepertories").size());
    }

    @Test
    public void refusesATrainTicketEnteredBeforeAndAnEntryWithoutItsRequiredFields() throws Exception {
        JsonObject earlier = new JsonObject();
        earlier.addProperty("accountsId", "A-EARLIER");
        earlier.addProperty("userId", "U1001");
        earlier.addProperty("staffId", "S1001");
        earlier.addProperty("accountsType", 11);
        earlier.addProperty("trafficNo", "G7");
        // Seeds an entry of the same train number, dated today in Shanghai time, so the validation
        // finds it already recorded.
        earlier.addProperty("accountDate", LocalDate.now(ZoneId.of("Asia/Shanghai")) + " 08:00:00");
        server.store.array("accounts").add(earlier);
        AccountCalculatorActivityReplace calc = openCalculator();
        trainEntry(calc, "G7");
        menu(calc, R.id.account_save);
        waitUntil("the ticket check", () -> server.requests().contains("POST /platform/open/v1/train/trafficNo/validate"));
        waitUntil("the refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("已记过账"));
        assertFalse(calc.isFinishing());
        // Only the seeded entry exists, so the refused entry was not stored.
        assertEquals(1, stored("trafficNo", "G7").size());

        // without its train number the entry is refused on the form
        type(calc, R.id.et_travel_information, "");
        // Taking the request count before saving shows that the form refuses the entry without
        // sending anything. The field's error is a single space, which marks the field without
        // showing a message.
        int asked = server.requests().size();
        menu(calc, R.id.account_save);
        assertEquals(" ", String.valueOf(((TextInputLayout) calc.findViewById(R.id.til_travel_information)).getError()));
        assertEquals(asked, server.requests().size());
    }

    @Test
    public void recordsAnAllowanceFromThePolicyOfTheCity() throws Exception {
        AccountCalculatorActivityReplace calc = openCalculator();
        tapText(calc.findViewById(R.id.rv_calculator), "补助");
        touch(calc, R.id.et_account_city);
        answer(calc, city("上海", "0,310000"));
        touch(calc, R.id.et_account_allowance_type);
        Intent request = shadowOf(calc).peekNextStartedActivity();
        ChooseAccountPolicyActivity policies = next(calc, ChooseAccountPolicyActivity.class);
        List<String> shown = shownTexts(policies.findViewById(R.id.rv_choose_account_policy));
        assertTrue(shown.toString(), shown.contains("出差补助") && shown.contains("伙食包干补助"));
        tapText(policies.findViewById(R.id.rv_choose_account_policy), "出差补助");
        // The policy chosen on the picker comes back as the allowance name. The amount is computed
        // from that policy's daily sum and the date range.
        returnTo(calc, request, policies);
        assertEquals("出差补助", text(calc, R.id.et_account_allowance_name));
        // two calendar days (today and tomorrow, the form's default) at 100 a day
        assertEquals(200.0, calc.sumEditText.getMoney(), 0.001);
        attachPhoto(calc);

        menu(calc, R.id.account_save);
        waitUntil("the save", () -> calc.isFinishing());
        // The allowance is found by its policy id.
        JsonObject entry = stored("accountPolicyId", "C100-AP1").get(0);
        assertEquals(18, entry.get("accountsType").getAsInt());
        assertEquals(200.0, entry.get("accountsSumMoney").getAsDouble(), 0.001);
        assertEquals("上海", entry.get("city").getAsString());
    }

    @Test
    public void thePolicyPickerShowsThePoliciesItFetchesWhenNoneAreHandedIn() {
        enterMain();
        // Opens the picker directly with no policies in the intent, so it has to fetch them
        // itself. enterMain logs in first, which that fetch needs.
        ActivityController<ChooseAccountPolicyActivity> picker = Robolectric.buildActivity(ChooseAccountPolicyActivity.class,
                new Intent(app(), ChooseAccountPolicyActivity.class)).setup();
        waitUntil("the fetched policies", () -> shownTexts(picker.get().findViewById(R.id.rv_choose_account_policy)).contains("出差补助"));
    }

    @Test
    public void findsAnAllowancePolicyByANameWithCapitals() throws Exception {
        // A display name with capitals is searched in lower case, so the match must ignore case.
        Store.first(server.company("C100").getAsJsonArray("accountPolicyList"), "accountsPolicyId", "C100-AP1")
                .addProperty("displayName", "Trip 出差补助");
        AccountCalculatorActivityReplace calc = openCalculator();
        tapText(calc.findViewById(R.id.rv_calculator), "补助");
        touch(calc, R.id.et_account_city);
        answer(calc, city("上海", "0,310000"));
        touch(calc, R.id.et_account_allowance_type);
        ChooseAccountPolicyActivity policies = next(calc, ChooseAccountPolicyActivity.class);
        type(policies, R.id.et_choose_allowance, "trip");
        click(policies, R.id.iv_choose_account_policy_search);
        waitUntil("the policy found", () -> shownTexts(policies.findViewById(R.id.rv_choose_account_policy)).contains("Trip 出差补助"));
    }

    @Test
    public void keepsTheOlderCityHistoryWhenTheCityScreenOpens() throws Exception {
        AccountCalculatorActivityReplace calc = openCalculator();
        // History is stored before the city screen opens. Afterwards it must still be exactly that
        // one entry, not overwritten or extended.
        PreferenceUtils.getInstance(app()).setExpensePlanHistoryHotelData("上海");
        tapText(calc.findViewById(R.id.rv_calculator), "补助");
        touch(calc, R.id.et_account_city);
        next(calc, CityListReplace2.class);
        assertArrayEquals(new String[]{"上海"}, PreferenceUtils.getInstance(app()).getExpensePlanHistoryHotelData());
    }

    @Test
    public void backFromTheFormReturnsToTheTypeGrid() throws Exception {
        AccountCalculatorActivityReplace calc = openCalculator();
        tapText(calc.findViewById(R.id.rv_calculator), "其他");
        assertEquals(View.VISIBLE, calc.findViewById(R.id.til_account_reason).getVisibility());
        // Back from a form hides the pager and shows the type grid again without finishing the
        // activity. A second type can then be picked.
        calc.onBackPressed();
        idle();
        assertEquals(View.GONE, calc.viewPager.getVisibility());
        assertEquals(View.VISIBLE, calc.findViewById(R.id.rv_calculator).getVisibility());
        assertFalse(calc.isFinishing());
        tapText(calc.findViewById(R.id.rv_calculator), "餐饮");
        assertEquals(View.VISIBLE, calc.viewPager.getVisibility());
    }

    @Test
    public void recordsAPlaneEntryWithItsPriceBreakdownCitiesPaymentAndCurrency() throws Exception {
        AccountCalculatorActivityReplace calc = openCalculator();
        tapText(calc.findViewById(R.id.rv_calculator), "飞机");
        assertEquals(View.VISIBLE, calc.viewPager.getVisibility());

        // the amount of a flight is the sum of its price breakdown
        touch(calc, R.id.et_account_calculator_sum);
        Intent request = shadowOf(calc).peekNextStartedActivity();
        FlightAccountMoneyDetailInputActivity prices = next(calc, FlightAccountMoneyDetailInputActivity.class);
        type(prices, R.id.et_price, "1200");
        type(prices, R.id.et_oid_tax, "60");
        type(prices, R.id.et_tax, "50");
        menu(prices, R.id.save);
        returnTo(calc, request, prices);
        // 1200 + 60 + 50 = 1310, the sum of the three prices typed on the breakdown form.
        assertEquals(1310.0, calc.sumEditText.getMoney(), 0.001);

        touch(calc, R.id.et_account_dept);
        answer(calc, city("北京", "0,110000"));
        touch(calc, R.id.et_account_arrive);
        answer(calc, city("上海", "0,310000"));
        type(calc, R.id.et_travel_information, "CA1501");
        type(calc, R.id.et_train_ticket, "7812345678901");
        type(calc, R.id.et_account_remark, "赴沪参加项目评审");
        touch(calc, R.id.et_account_date);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date picker's months are zero-based, so month 10 is shown as 11 in the field.
        date.updateDate(2026, 10, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2026/11/20", text(calc, R.id.et_account_date));

        invoiceType(calc, "机票行程单");

        touch(calc, R.id.et_account_pay);
        // Choosing company payment loads the pay accounts from the server. A second popup lists
        // them, and the test waits until it shows the account to pick.
        pickPopup("公司支付");
        waitUntil("the pay accounts", () -> shadowOf(app()).getLatestPopupWindow().isShowing()
                && find(shadowOf(app()).getLatestPopupWindow().getContentView(), "北辰科技 公务卡") != null);
        pickPopup("北辰科技 公务卡");

        touch(calc, R.id.et_account_currency);
        pickPopup("美元/USD");
        // The converted amount appears once the rate has been fetched, and only its leading digits
        // are compared here.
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
        assertEquals(9312.14, entry.get("accountsSumMoney2").getAsDouble(), 0.001);
        assertEquals("北京", entry.get("accountsStartData").getAsString());
        assertEquals("2026-11-20", entry.get("accountDate").getAsString().substring(0, 10));
        // depthPath stores the arrival city's region path, while accountsStartData holds the
        // departure city's name.
        assertEquals("0,310000", entry.get("depthPath").getAsString());
        assertEquals("机票行程单", entry.get("invoiceType").getAsString());
        assertTrue(entry.get("corpAccounts").getAsBoolean());
        // Paying with that company account stores its package id with the entry.
        assertEquals("C100-PA1", entry.get("packageId").getAsString());
        assertEquals("赴沪参加项目评审", entry.get("accountsRemarks").getAsString());
    }
}
