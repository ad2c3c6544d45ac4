/*
 * Tests turning a plane order billed to the user's company into an expense entry. The first test
 * checks that the detail screen swaps the refund and change row for the entry button. It then
 * checks that the button starts AccountCalculatorActivityReplace with the order and a prefilled
 * Account, and that saving there leaves an entry under the order id in the server's store. The
 * second test switches the current company after the screen has opened and expects a refusal toast
 * with no activity started.
 */
package com.obdevo.nortavel.order;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.activity.AccountCalculatorActivityReplace;
import com.obdevo.nortavel.account.model.Account;
import com.obdevo.nortavel.order.activity.OrderDetailReplaceActivity;
import com.obdevo.nortavel.order.model.Order;
import com.obdevo.nortavel.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An expense entry made from an order; the entry screen itself is the expense area's. */
public class OrderEntryTest extends OrderScreens {

    @Test
    public void aBillableTicketBecomesAnExpenseEntry() {
        OrderDetailReplaceActivity detail = openOrder(PLANE, "OP1002", OrderDetailReplaceActivity.class);
        // billed to the user's company: no refund or change here, the entry button instead
        assertEquals(View.GONE, detail.findViewById(R.id.ll_order_todo).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.fab_order_add_account).getVisibility());

        tap(detail, R.id.fab_order_add_account);
        Intent entry = started(detail);
        assertEquals(AccountCalculatorActivityReplace.class.getName(), entry.getComponent().getClassName());
        // start_type 0 and the two serializable extras are what the entry screen receives: the
        // order under delivery_entity_sub and the prefilled Account under delivery_entity.
        assertEquals(0, entry.getIntExtra("start_type", -1));
        assertEquals("OP1002", ((Order) entry.getSerializableExtra("delivery_entity_sub")).getOid());
        Account account = (Account) entry.getSerializableExtra("delivery_entity");
        assertEquals("OP1002", account.getOid());
        assertEquals(10, account.getAccountsType());
        assertEquals(1090.0, account.getAccountsSumMoney(), 0.001);
        assertEquals(980.0, account.getNetPrice(), 0.001);
        assertEquals("虹桥国际机场", account.getAccountsStartData());
        assertEquals("首都国际机场", account.getAccountsEndData());
        // The same departDepthPath is checked again in the saved entry at the end, which ties the
        // prefilled value to what the save sends.
        assertEquals("0,310000", account.getDepartDepthPath());
        assertEquals("2026-10-20 14:00:00", account.getAccountDate());
        assertEquals("经济舱", account.getAuditInfo());
        // The remarks join the flight number, the package id and the traveller with full-width
        // commas.
        assertEquals("MU5102，com.sscl，出行人：张伟", account.getAccountsRemarks());
        assertTrue(account.isCorpAccounts());
        assertEquals("C100", account.getCompanyId());
        assertEquals("C100-CORP-01", account.getCorpAccountsNum());
        assertEquals("S1001", account.getStaffId());

        // 保存 on the entry screen sends the entry with the departure's place
        AccountCalculatorActivityReplace calc = start(AccountCalculatorActivityReplace.class, entry);
        menu(calc, R.id.account_save);
        // The store is read only after the screen is finishing, that is, after the save.
        waitUntil("the save", calc::isFinishing);
        JsonObject saved = Store.first(server.store.array("accounts"), "oid", "OP1002");
        assertEquals("0,310000", saved.get("departDepthPath").getAsString());
    }

    @Test
    public void anOrderOfAnotherCompanyMakesNoEntryThere() {
        OrderDetailReplaceActivity detail = openOrder(PLANE, "OP1002", OrderDetailReplaceActivity.class);
        // the user has switched to the other company (南湖咨询) meanwhile
        PreferenceUtils.getInstance(app()).setCurrentCompanyId("C200");
        tap(detail, R.id.fab_order_add_account);
        assertEquals("该订单不属于当前公司", ShadowToast.getTextOfLatestToast());
        // No started intent shows that the refusal stops before any navigation.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }
}
